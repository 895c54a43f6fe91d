/*
 * Handles a tap on one search result: `which` indexes locResults and must be in range. A progress
 * dialog that cannot be cancelled is shown, and LocationValidateTask checks the chosen WOEID by
 * fetching its weather.
 */
package com.telvitec.glclock.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.telvitec.glclock.R;

import java.util.ArrayList;

// Location choice handler
final class LocationChoiceListener implements DialogInterface.OnClickListener {
  // Remembered location and search task
  final LocationSearchTask searchTask;
  private final ArrayList<LocationResult> locResults;
  
  LocationChoiceListener(LocationSearchTask task, ArrayList<LocationResult> locations) {
    super();
    searchTask = task;
    locResults = locations;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    LocationPicker parent = searchTask.picker;
    LocationResult loc = locResults.get(which);
    // Start location validation
    ProgressDialog dlg = ProgressDialog.show(parent.context, "", parent.context.getText(R.string.lp_busy_validating), true, false);
    new LocationValidateTask(parent, dlg, loc).execute(loc.woeid);
  }
}
