/*
 * Background task that fetches weather for a chosen WOEID. It then stores the result and closes
 * the location dialog, or shows an error and leaves the dialog open.
 */
package com.telvitec.glclock.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvitec.glclock.R;
import com.telvitec.glclock.weather.WeatherFetcher;

// Location validation task
final class LocationValidateTask  extends AsyncTask<String, Void, String> {
  private final ProgressDialog dialog;
  private final LocationResult location;  
  final LocationPicker picker;
  
  LocationValidateTask(LocationPicker locationPicker, ProgressDialog progDialog, LocationResult locRef) {
    super();
    picker = locationPicker;
    dialog = progDialog;
    location = locRef;
  }
  
  @Override
  protected final String doInBackground(String... woeid) {
    // Only the first WOEID passed to execute is used.
    return WeatherFetcher.fetchWeather(woeid[0], picker.context);
  }
  
  @Override
  protected final void onPostExecute(String weatherData) {
    // The progress dialog is dismissed on both outcomes.
    dialog.dismiss();
    // Show error or save location
    if (weatherData == null) {
      Toast.makeText(picker.context, R.string.lp_error_unknown, 
          Toast.LENGTH_LONG).show();
    } else {
      // Complete successful search (data was returned)
      picker.prefs.edit().putString("weather_val", weatherData)
        .putString("user_location", location.locationName)
        .putString("woeid", location.woeid).commit();
      // Update text and close
      picker.refreshLocationText();
      // Text and summary are updated after the commit, because refreshLocationText reads the
      // values just stored.
      picker.setSummary(location.locationName);
      picker.getDialog().cancel();
    }
  }
}
