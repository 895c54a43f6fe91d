/*
 * Sends a place search to the weather server off the main thread. Back on the main thread, it
 * dismisses the progress dialog and lists the matching names, handing the choice to
 * LocationChoiceListener with the full results. An error and an empty answer end in the same
 * toast.
 */
package com.telvitec.glclock.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvitec.glclock.R;
import com.telvitec.glclock.weather.WeatherFetcher;

import java.io.BufferedReader;
import java.net.URLEncoder;
import java.util.ArrayList;

// Location search task
final class LocationSearchTask extends AsyncTask<String, Void, ArrayList<LocationResult>> {
  private final ProgressDialog dialog;
  final LocationPicker picker;

  LocationSearchTask(LocationPicker locationPicker, ProgressDialog progDialog) {
    super();
    picker = locationPicker;
    dialog = progDialog;
  }

  // The server answers a "woeid<TAB>name" line per match; a failure gives no results.
  @Override
  protected final ArrayList<LocationResult> doInBackground(String... query) {
    ArrayList<LocationResult> results = new ArrayList<LocationResult>();
    try {
      // URL-encoding keeps spaces and symbols in the query, so "new york" is sent as "new+york".
      BufferedReader reader = WeatherFetcher.request(picker.context, "/search?q=" + URLEncoder.encode(query[0], "UTF-8"));
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        // A line without a tab leaves fields[1] missing; the throw lands in the catch, which drops
        // every result already read.
        String[] fields = line.split("\t");
        LocationResult loc = new LocationResult();
        loc.woeid = fields[0];
        loc.locationName = fields[1];
        // Each result keeps the text that was searched for.
        loc.query = query[0];
        results.add(loc);
      }
      reader.close();
    } catch (Exception e) {
      // Partial results are discarded, so the dialog never shows a half-read list.
      results.clear();
    }
    return results;
  }

  @Override
  protected final void onPostExecute(ArrayList<LocationResult> results) {
    // Dismissed first, so the progress dialog goes away on both outcomes.
    dialog.dismiss();
    if (results.isEmpty()) {
      Toast.makeText(picker.context, R.string.lp_error_unknown, Toast.LENGTH_LONG).show();
      return;
    }
    // Names in result order, as LocationChoiceListener picks by index
    String[] names = new String[results.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = results.get(i).locationName;
    }
    new AlertDialog.Builder(picker.context).setItems(names, new LocationChoiceListener(this, results)).show();
  }
}
