/*
 * Draws a fixed 24 by 12 palette and turns a touch into the colour of the cell under it, storing
 * that colour and passing it to the listener. cellColor serves both drawing and picking, so the
 * colour shown and the colour chosen always agree.
 */
package com.telvitec.glclock.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A palette of hues across and shades down: pale to full in the upper half, full to dark in the
 * lower. A touch takes the colour under the finger.
 */
public class ColorPickerView extends View {
  private static final int COLUMNS = 24;
  private static final int ROWS = 12;

  private final Paint paint = new Paint();
  private OnColorSelectedListener listener;
  private int color;

  public ColorPickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private static int cellColor(int column, int row) {
    // Hue steps 360 / 24 = 15 degrees per column, so column 8 is 120 degrees.
    float[] hsv = {column * 360f / COLUMNS, 1, 1};
    if (row < ROWS / 2) {
      // Rows 0 to 5 raise saturation from 1/6 to full at value 1, so row 0 is the palest.
      hsv[1] = (row + 1f) / (ROWS / 2);
    } else {
      // Rows 6 to 11 lower value from full to 1/6 at full saturation; row 6 equals row 5, both
      // being the pure hue.
      hsv[2] = 1 - (row - ROWS / 2f) / (ROWS / 2);
    }
    return Color.HSVToColor(hsv);
  }

  public void setColor(int color) {
    this.color = color;
  }

  public int getColor() {
    return color;
  }

  public void setOnColorChangedListener(OnColorSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Float sizes let the cells fill a view whose size isn't a multiple of 24 or 12.
    float cellWidth = getWidth() / (float) COLUMNS, cellHeight = getHeight() / (float) ROWS;
    for (int column = 0; column < COLUMNS; column++) {
      for (int row = 0; row < ROWS; row++) {
        paint.setColor(cellColor(column, row));
        canvas.drawRect(column * cellWidth, row * cellHeight, (column + 1) * cellWidth, (row + 1) * cellHeight, paint);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // On a 480-wide view, x = 100 gives column 5, a hue of 75 degrees.
    int column = (int) (event.getX() * COLUMNS / getWidth());
    int row = (int) (event.getY() * ROWS / getHeight());
    // Clamping keeps a touch at the very edge, or outside the view during a drag, on the nearest
    // cell; x equal to the width gives 24, which becomes 23.
    color = cellColor(Math.max(0, Math.min(COLUMNS - 1, column)), Math.max(0, Math.min(ROWS - 1, row)));
    if (listener != null) {
      listener.onColorSelected(color);
    }
    // Consuming every event keeps drag events coming, so the colour follows the finger.
    return true;
  }
}
