/*
 * Activity where the user chooses the wallpaper background: plain black, a sample image tinted
 * with a chosen color, or an image of their own, previewed live on pickerLayout. onCreate reads
 * the "back" and "backcolor" entries of the "wallpaperSettings" preferences and picks the starting
 * spinner position. The browse button asks for an image (request 22), which goes to ImageLoadTask.
 * The color button opens ColorPicker (request 25), whose result re-tints the sample. The set
 * button writes the chosen spinner position back to the preferences and closes the activity.
 */
package com.telvitec.glclock.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.telvitec.glclock.BackgroundTools;
import com.telvitec.glclock.R;

import java.io.InputStream;
import java.util.ArrayList;

// Wallpaper background style settings
public final class ImagePicker extends Activity implements AdapterView.OnItemSelectedListener {

  // Main layout container
  RelativeLayout pickerLayout;
  // Options for background
  String[] backValues;
  // Options spinner
  Spinner backSpinner;
  // Spinner UI items
  ArrayAdapter spinnerAdapter;
  // And button to change selected color
  ImageButton colorPickButton;
  
  /**
   * Shown for spinner position 3, and for position 2 when userDrawable is null.
   */
  BitmapDrawable fallbackDrawable;
  // Current user-picked wallpaper
  BitmapDrawable userDrawable;
  // Sample drawable used for tinting color
  private BitmapDrawable sampleDrawable;
  /**
   * Untinted sample kept from onCreate; applyBackground always tints this original, so repeated
   * color changes do not stack on earlier tints.
   */
  private Bitmap sampleBitmap;
  // Selected color
  int backColor;
  // Was default color selected
  boolean useDefaultColor;
  
  /**
   * Stored "back" value: "" when unset, "none" for black, or an image file name; it decides the
   * starting spinner choice.
   */
  String currentBack = "";
  /**
   * The other of the two image file names from currentBack: "back1.jpg" gives "back2.jpg", while
   * "back2.jpg", "" or "none" give "back1.jpg".
   */
  String nextBack;
  
  SharedPreferences prefs;

  /**
   * Only the two known file names are read from app-private storage; any other name, "" and "none"
   * included, returns null without opening a file. Any exception while opening, decoding or
   * closing also yields null, so callers treat it as having no user image.
   */
  private BitmapDrawable loadBackground (String name) {
    // Try to load file
    BitmapDrawable drawable = null;
    if (name.equals("back1.jpg") || name.equals("back2.jpg")) {
      try {
        InputStream inStream = openFileInput(name);
        Bitmap inBitmap = BitmapFactory.decodeStream(inStream);
        inStream.close();
        drawable = new BitmapDrawable(getResources(), inBitmap);
      } catch (Exception ex) {
        drawable = null;
      }
    }
    return drawable;
  }

  /**
   * Rebuilds sampleDrawable from the tinted copy and shows it at once, replacing whatever
   * background the layout had; onItemSelected reuses this drawable for position 1.
   */
  private void applyBackground() {
    Bitmap bmp = BackgroundTools.tintBitmap(sampleBitmap, BackgroundTools.getTint(backColor), false);
    sampleDrawable = new BitmapDrawable(getResources(), bmp);
    pickerLayout.setBackgroundDrawable(sampleDrawable);
  }

  @Override
  protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult( requestCode, resultCode, data); 

    // Cancelled pickers return another code and leave all state unchanged; 22 and 25 match the two
    // startActivityForResult calls in onCreate.
    if (resultCode == RESULT_OK) { 
      if (requestCode == 22) {
        // Image picked, preparing to load
        new ImageLoadTask(this).execute(data.getData());
      } else if (requestCode == 25) { 
        // Color picked
        backColor = data.getExtras().getInt("color");
        // ColorPicker returns the "color" and "default" extras that the color button sent it.
        useDefaultColor = data.getExtras().getBoolean("default");
        applyBackground();
      }
    }
  }
  
  @Override 
  public final void onCreate(Bundle sis) {
    super.onCreate(sis);
    // Layout set-up
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.image_picker);
    
    // Only entries 0 and 1 go into the spinner here; entry 2 is added below only when a saved user
    // image loads.
    backValues = getResources().getStringArray(R.array.ip_backValues);
    pickerLayout = (RelativeLayout) findViewById(R.id.pickerLayout);
    ArrayList<String> spinnerValues = new ArrayList<String>();
    spinnerValues.add(backValues[0]);
    spinnerValues.add(backValues[1]);
    spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerValues);
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    backSpinner = (Spinner) findViewById(R.id.pickerList);
    backSpinner.setAdapter(spinnerAdapter); 
    backSpinner.setOnItemSelectedListener(this);
    colorPickButton = (ImageButton) findViewById(R.id.colorPick);
    colorPickButton.setVisibility(View.GONE);
    // Preferences loading
    prefs = getSharedPreferences("wallpaperSettings", MODE_PRIVATE);
    currentBack = prefs.getString("back", "");
    // Load drawable colorizer
    sampleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample_back);
    sampleDrawable = new BitmapDrawable(getResources(), sampleBitmap);
    // Load user color
    final int color = prefs.getInt("theme", Color.GREEN);
    // When "backcolor" was never stored, the flag is set and backColor falls back to the theme
    // color, which is green if no theme is saved.
    useDefaultColor = !prefs.contains("backcolor");
    backColor = prefs.getInt("backcolor", color);
    // Load user background
    userDrawable = loadBackground(currentBack);
    // The tinted sample is shown first; the branches below may replace it.
    applyBackground();
    
    // Select last option
    if (userDrawable != null) {
      // Adding the third item makes position 2 exist before it is selected.
      spinnerAdapter.add(backValues[2]);
      backSpinner.setSelection(2);
      pickerLayout.setBackgroundDrawable(userDrawable);
    } else if (currentBack.equals("none")) {
      // The spinner stays at its first position, the black option.
      pickerLayout.setBackgroundColor(Color.BLACK);
    } else {
      // Solid color option
      colorPickButton.setVisibility(View.VISIBLE);
      // Any other stored value, "" included, means the solid color option.
      backSpinner.setSelection(1);
    }
    
    // Set-up listeners and next background
    nextBack = currentBack.equals("back1.jpg") ? "back2.jpg" : "back1.jpg";
    findViewById(R.id.browse).setOnClickListener( 
      new View.OnClickListener() {
        public final void onClick(View v) {
          // Pick source intent
          Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
          intent.setType("image/*");
          // Open it
          startActivityForResult(intent, 22);
        }
      });
    findViewById(R.id.setBack).setOnClickListener(
      new View.OnClickListener() {
          @Override
          public final void onClick(View view) {            
            SharedPreferences.Editor editor = prefs.edit();
            // Position 0 stores "none". Position 1 removes "back" and stores backColor unless the
            // default was kept. Position 2 keeps the loaded file name or else stores nextBack.
            switch (backSpinner.getSelectedItemPosition()) {
            case 0:
              editor.putString("back", "none");
              break;
            case 1:
              editor.remove("back");
              // Removing the key rather than storing the theme color means later readers fall back
              // to whatever the theme is at that time.
              if (useDefaultColor) {
                  editor.remove("backcolor");
                } else {
                  editor.putInt("backcolor", backColor);
                }
              break;
            case 2:
              if (userDrawable == null) {
                // Create new user background
                editor.putString("back", nextBack);
              } else {
                // Use current background
                editor.putString("back", currentBack);
              }
              break;
            case 3:
              editor.putString("back", nextBack);
              break;
            }
            // commit writes synchronously, so the values are stored before the activity closes.
            editor.commit();
            finish();
          }
      });

    colorPickButton.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          // Open color picker intent and wait for result
          Intent intent = new Intent(ImagePicker.this, ColorPicker.class);
          // The current color and default flag are sent so the picker opens on them; its reply is
          // read in onActivityResult under request 25.
          intent.putExtra("title", getResources().getString(R.string.ip_backShade));
          intent.putExtra("color", backColor);
          intent.putExtra("default", useDefaultColor);
          startActivityForResult(intent, 25);
        }
      });
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
    // Change background to one of the samples
    colorPickButton.setVisibility(View.GONE);
    switch (position) {
    case 0:
      pickerLayout.setBackgroundColor(Color.BLACK);
      break;
    case 1:
      pickerLayout.setBackgroundDrawable(sampleDrawable);
      colorPickButton.setVisibility(View.VISIBLE);
      break;
    case 3:
      pickerLayout.setBackgroundDrawable(fallbackDrawable);
      break;
    case 2:
      // With no user image loaded, the fallback is shown instead.
      pickerLayout.setBackgroundDrawable(userDrawable != null ? userDrawable : fallbackDrawable);
      break;
    }
  }

  @Override
  public final void onNothingSelected(AdapterView parent) {
    pickerLayout.setBackgroundColor(Color.BLACK);
  }
}
