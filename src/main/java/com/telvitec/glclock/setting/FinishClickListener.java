/*
 * Click handler that closes the owning ColorPicker at once; it saves nothing and sets no result.
 */
package com.telvitec.glclock.setting;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
  // Save color picker reference
  final ColorPicker picker;
  
  FinishClickListener(ColorPicker color_picker) {
    super();
    picker = color_picker;
  }
  
  @Override
  public final void onClick(View v) {
    // Exit without data
    picker.finish();
  }
}
