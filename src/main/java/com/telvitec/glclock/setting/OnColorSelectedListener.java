/*
 * Callback that receives the chosen color as one ARGB int.
 */
package com.telvitec.glclock.setting;

public interface OnColorSelectedListener {
  void onColorSelected(int argb);
}
