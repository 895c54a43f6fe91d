/*
 * Full-screen activity where the user drags the seven wallpaper elements over a preview of the
 * current background to set where they sit. onTouchEvent turns a press on a widget into a drag:
 * the widget follows moves and saves its position on release, while a press on empty space clears
 * the selection. The reset button clears every widget's stored values and restarts the activity.
 * The activity also listens for preference changes and recolors the widget mapped to a changed
 * key.
 */
package com.telvitec.glclock.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telvitec.glclock.ElementKeys;
import com.telvitec.glclock.R;
import com.telvitec.glclock.face.BackgroundRenderer;

import java.util.ArrayList;
import java.util.HashMap;

// Element offset picker
public final class OffsetPicker extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Hit testing walks this list in order, so where widgets overlap the earlier one gets the touch.
   */
  ArrayList<OffsetWidget> widgets;
  /**
   * Only keys present here cause a widget to recolor on a preference change.
   */
  final HashMap<String, OffsetWidget> widgetsByKey = new HashMap<String, OffsetWidget>();
  
  private String dragHint;
  /**
   * Raw screen position of the press that started the drag; each move is measured from it.
   */
  private float touchStartX;
  private float touchStartY;
  /**
   * Non-null only between a press on a widget and the release.
   */
  private OffsetWidget draggedWidget = null;
  /**
   * One toast is reused, so each new message replaces the one on screen.
   */
  Toast infoToast;
  
  Bitmap widgetBitmap;
  int themeColor;
  
  AbsoluteLayout container;
  // Screen center and dimensions
  int centerX;
  int centerY;
  int screenWidth;
  int screenHeight;
  String colorHint;
  // Selected widget
  OffsetWidget focusedWidget;
  
  View controlsView;
  ToggleButton enableToggle;
  SeekBar zoomSeek;
  
  Context appContext;
  SharedPreferences prefs;
 
  @Override
  public final void onCreate(Bundle sis) {
    super.onCreate(sis);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.offset_picker);
    appContext = getApplicationContext();
    
    container = (AbsoluteLayout) findViewById(R.id.op_container);
    prefs = getSharedPreferences("wallpaperSettings", MODE_PRIVATE);
    focusedWidget = null;
    
    controlsView = findViewById(R.id.lyt_controls);
    enableToggle = (ToggleButton) findViewById(R.id.tgl_enable);
    zoomSeek = (SeekBar) findViewById(R.id.seek_zoom);
    
    Display disp = getWindowManager().getDefaultDisplay();
    screenWidth = disp.getWidth();
    centerX = screenWidth / 2;
    screenHeight = disp.getHeight();
    centerY = screenHeight / 2;
    
    themeColor = prefs.getInt("theme", Color.GREEN);
    widgetBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.widget_all);
    
    // Load and apply background
    BackgroundRenderer back = new BackgroundRenderer(appContext);
    // With no "backcolor" stored, the theme color is used, which is the same fallback ImagePicker
    // uses.
    back.setBackground(prefs.getInt("backcolor", themeColor), prefs.getString("back", ""));
    Bitmap gradBitmap = back.render(BitmapFactory.decodeResource(getResources(), R.drawable.sample_back));
    container.setBackgroundDrawable(new BitmapDrawable(gradBitmap));
    Resources res = getResources();
    dragHint = res.getString(R.string.wp_drag);
    colorHint = res.getString(R.string.wp_color_change);
    // Init widget list
    widgets = new ArrayList<OffsetWidget>();
    // Initialize widgets
    widgets.add(new OffsetWidget(this, 280, 280, 0, 0, ElementKeys.CLOCK, res.getString(R.string.wp_clock)));
    widgets.add(new OffsetWidget(this, 128, 128, 280, 0, ElementKeys.COMPASS, res.getString(R.string.wp_compass)));
    widgets.add(new OffsetWidget(this, 128, 128, 408, 0, ElementKeys.CPU, res.getString(R.string.wp_cpu)));
    widgets.add(new OffsetWidget(this, 128, 128, 280, 280, ElementKeys.BATTERY, res.getString(R.string.wp_battery)));
    widgets.add(new OffsetWidget(this, 128, 128, 408, 280, ElementKeys.RAM, res.getString(R.string.wp_ram)));
    widgets.add(new OffsetWidget(this, 258, 128, 280, 128, ElementKeys.CALENDAR, res.getString(R.string.wp_calendar)));
    widgets.add(new OffsetWidget(this, 256, 256, 0, 280, ElementKeys.WEATHER, res.getString(R.string.wp_weather)));
    
    // All widgets are cleared in a single commit; the activity then finishes and starts its own
    // intent, so the widgets are built again from their defaults.
    findViewById(R.id.op_reset).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        SharedPreferences.Editor editor = prefs.edit();
        // Reset each widget to default
        for (OffsetWidget widget : widgets) {
          widget.clearPrefs(editor);
        }
        editor.commit();
        // Restart the activity
        Intent i = getIntent();
        finish();
        startActivity(i);
      }
    });
    
    findViewById(R.id.op_color).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Does nothing until a widget has been focused by a touch.
        if (focusedWidget != null) {
          focusedWidget.openColorPicker();
        }
      }
    });
    
    findViewById(R.id.op_finish).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Close the activity
        finish();
      }
    });
    
    // Balanced by the unregister in onDestroy, so the preferences stop calling this activity once
    // it is gone.
    prefs.registerOnSharedPreferenceChangeListener(this);
    
    // Show help toast
    infoToast = Toast.makeText(getApplicationContext(), R.string.wp_info, Toast.LENGTH_LONG);
    infoToast.show();
  }
  
  @Override
  protected final void onDestroy() {
    prefs.unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // The containsKey check keeps keys of other settings from reaching a null lookup.
    if (widgetsByKey.containsKey(key)) {
      widgetsByKey.get(key).applyColor();
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // Start dragging
    if (event.getAction() == MotionEvent.ACTION_DOWN && draggedWidget == null) {
      // The first widget containing the raw screen point wins, and the loop stops there.
      for (OffsetWidget widget : widgets) {
        // Select widget on touch
        if (widget.containsPoint((int) event.getRawX(), (int) event.getRawY())) {
          draggedWidget = widget;
          touchStartX = event.getRawX();
          touchStartY = event.getRawY();
          // Show toast
          infoToast.setText(dragHint + " " + draggedWidget.label);
          infoToast.setDuration(Toast.LENGTH_SHORT);
          infoToast.show();
          // Select this widget
          widget.select();
          break;
        }
      }
      // Deselect current widget
      if (draggedWidget == null) {
        // A press on empty space removes the highlight, hides the controls and cancels the toast.
        if (focusedWidget != null) focusedWidget.setBackgroundResource(0);
        focusedWidget = null;
        controlsView.setVisibility(View.GONE);
        infoToast.cancel();
      }
    }
    // Moving
    final int moveX = (int) (event.getRawX() - touchStartX);
    final int moveY = (int) (event.getRawY() - touchStartY);
    // Stop dragging
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (draggedWidget != null) {
        // Place widget
        draggedWidget.shift(moveX, moveY);
        // The position is saved only on release; moves in between are just shown.
        draggedWidget.savePosition();
        draggedWidget = null;
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      // Ghost movment
      if (draggedWidget != null) {
        draggedWidget.move(moveX, moveY);
      }
    }
    // Returns false for every event.
    return false;
  }
}
