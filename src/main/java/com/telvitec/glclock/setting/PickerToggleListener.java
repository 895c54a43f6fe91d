/*
 * Keeps the preview image matched to sameAsThemeBox on each click: a checked box shows picker1 and
 * an unchecked one shows picker2, the same as PickerResetListener's reset state.
 */
package com.telvitec.glclock.setting;

import android.view.View;

import com.telvitec.glclock.R;

// Toggle listener
final class PickerToggleListener implements View.OnClickListener {
  // Save color picker reference
  final ColorPicker picker;
  
  PickerToggleListener(ColorPicker color_picker) {
    super();
    picker = color_picker;
  }
  
  @Override
  public final void onClick(View v) {
    if (picker.sameAsThemeBox.isChecked()) {
      picker.customColorView.setImageResource(R.drawable.picker1);
    } else {
      picker.customColorView.setImageResource(R.drawable.picker2);
    }
  }
}
