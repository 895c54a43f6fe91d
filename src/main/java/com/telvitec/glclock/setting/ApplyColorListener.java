package com.telvitec.glclock.setting;

import android.view.View;
import android.widget.Toast;

import com.telvitec.glclock.R;

// Apply clicked
final class ApplyColorListener implements View.OnClickListener {
  // Save color picker reference
  final ColorPicker picker;
  
  ApplyColorListener(ColorPicker color_picker) {
    super();
    picker = color_picker;
  }
  
  /**
   * Closes only when the color validates. Otherwise the picker stays open and shows an error
   * toast.
   */
  @Override
  public final void onClick(View v) {
    // Save the color; close only when it was stored
    if (picker.saveColor()) {
      picker.finish();
    } else {
      // Show error toast
      Toast.makeText(picker.getApplicationContext(), R.string.cp_error, Toast.LENGTH_LONG).show();
    }
  }
}
