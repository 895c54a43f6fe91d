/*
 * Resets the color preview: customColorView shows picker2 and sameAsThemeBox is unchecked, the
 * same pairing PickerToggleListener uses for an unchecked box.
 */
package com.telvitec.glclock.setting;

import android.view.View;

import com.telvitec.glclock.R;

// Reset handler
final class PickerResetListener implements View.OnClickListener {
  // Save color picker reference
  final ColorPicker picker;
  
  PickerResetListener(ColorPicker color_picker) {
    super();
    picker = color_picker;
  }
    
  @Override
  public final void onClick(View v) {
    picker.customColorView.setImageResource(R.drawable.picker2);
    picker.sameAsThemeBox.setChecked(false);
  }
}
