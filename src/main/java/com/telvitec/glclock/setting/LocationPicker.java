/*
 * Preference dialog for choosing the weather location, backed by "wallpaperSettings". The search
 * button starts LocationSearchTask with the typed query. A later LocationValidateTask stores the
 * choice and calls refreshLocationText and setSummary here.
 */
package com.telvitec.glclock.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvitec.glclock.R;

// Location picker dialog
public class LocationPicker extends DialogPreference implements View.OnClickListener {
  
  final Context context;
  final SharedPreferences prefs;
  
  private EditText txt_lock_search;
  private View dlg_view;

  public LocationPicker (Context context, AttributeSet attrs) {
    super(context, attrs);
    
    this.context = context;
    prefs = this.context.getSharedPreferences("wallpaperSettings", Context.MODE_PRIVATE);
    // Remove extra buttons
    this.setPositiveButtonText(null);
    // Show saved location
    setSummary(prefs.getString("user_location", "New York, US"));
  }

  /**
   * Needs dlg_view, so it works only after onBindDialogView. weather_val is comma-split and field
   * 1 or 2 is picked by the Fahrenheit flag; with the defaults "2,35,94,68" it shows "New York, US
   * (35ºC)", or "(94ºF)".
   */
  final void refreshLocationText() {
    String userLoc = prefs.getString("user_location", "New York, US");
    String temps = prefs.getString("weather_val", "2,35,94,68");
    TextView txt_cur_location = (TextView) dlg_view.findViewById(R.id.txt_cur_location);
    boolean isFahren = prefs.getBoolean("weather_fahren", false);
    String[] tmpArray = temps.split(",");
    txt_cur_location.setText(userLoc + " (" + (
      isFahren ? tmpArray[2] + "\u00baF" : tmpArray[1] + "\u00baC") + ")");
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    
    // Find interface items
    dlg_view = view;
    txt_lock_search = (EditText) view.findViewById(R.id.txt_lock_search);
    view.findViewById(R.id.but_search).setOnClickListener(this);    
    refreshLocationText();
  }

  @Override
  public void onClick(View v) {
    // Perform search (validation will occur on finish)
    String query = txt_lock_search.getText().toString();
    
    // Skip empty search
    if (!query.equals("")) {
      
      ProgressDialog dialog = ProgressDialog.show(context, "", 
        context.getText(R.string.lp_busy_searching), true, false);
      new LocationSearchTask(this, dialog).execute(query);
    }
  }

  @Override
  protected void showDialog(Bundle state) {
    super.showDialog(state);
  }
}
