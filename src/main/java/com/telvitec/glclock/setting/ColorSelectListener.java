package com.telvitec.glclock.setting;

// Color selection handler
final class ColorSelectListener implements OnColorSelectedListener {
// Save color picker ref
  final ColorPicker picker;
  
  ColorSelectListener(ColorPicker color_picker) {
    super();
    picker = color_picker;
  }
  
  @Override
  public final void onColorSelected(int color) {
    // Runs the custom color listener with no view first, then paints the button in the chosen
    // color.
    picker.customColorListener.onClick(null);
    // Update color button
    picker.customColorView.setBackgroundColor(color);
  }
}
