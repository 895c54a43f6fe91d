/*
 * Drives each settings activity with Robolectric and checks what it leaves behind: the intent it
 * starts, the values it writes into the "wallpaperSettings" preferences, or the result it returns
 * to its caller. The tests read and set package-visible fields of the pickers (checkbox, spinner,
 * seek bar, focused widget) directly instead of going through the screen.
 */
package com.telvitec.glclock.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;

import com.telvitec.glclock.R;
import com.telvitec.glclock.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  private SharedPreferences prefs;

  @Before
  public void setUp() {
    prefs = RuntimeEnvironment.getApplication().getSharedPreferences("wallpaperSettings", Context.MODE_PRIVATE);
  }

  /**
   * setup() runs the activity through create, start and resume, so its views and initial state are
   * ready when it is returned.
   */
  private static ColorPicker colorPicker(Intent intent) {
    return Robolectric.buildActivity(ColorPicker.class, intent).setup().get();
  }

  /**
   * Sends the touch straight to the activity's own onTouchEvent rather than through the view tree,
   * so the activity's handler does the hit testing; down time, event time and meta state are all
   * zero.
   */
  private static void touch(Activity activity, int action, int x, int y) {
    activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  @Test
  public void settingsListOpensEachScreen() {
    ClockSettings settings = Robolectric.buildActivity(ClockSettings.class).setup().get();
    PreferenceScreen screen = settings.getPreferenceScreen();
    Class<?>[] screens = {ColorPicker.class, ImagePicker.class, OffsetPicker.class};
    for (int i = 0; i < screens.length; i++) {
      // getNextStartedActivity takes each intent off the queue, so every pass sees only the one
      // its own click started.
      screen.onItemClick(settings.getListView(), null, i, 0);
      Intent started = shadowOf(settings).getNextStartedActivity();
      assertEquals(screens[i].getName(), started.getComponent().getClassName());
      // Only the first entry is checked for a key extra: it must open the colour picker on
      // "theme".
      if (i == 0) {
        assertEquals("theme", started.getStringExtra("key"));
      }
    }
    assertTrue(screen.getPreference(3) instanceof LocationPicker);
    assertEquals("weather_fahren", screen.getPreference(4).getKey());
  }

  @Test
  public void themeColourIsTakenFromThePaletteAndSaved() {
    ColorPicker picker = colorPicker(new Intent().putExtra("key", "theme").putExtra("title", "Theme"));
    assertTrue(picker.sameAsThemeBox.isChecked());
    View palette = picker.findViewById(R.id.color_picker);
    // A touch on the palette at (1,1) picks a colour there and must untick the "same as theme"
    // box.
    palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    assertFalse(picker.sameAsThemeBox.isChecked());
    picker.findViewById(R.id.done).performClick();
    int saved = prefs.getInt("theme", 0);
    assertEquals(picker.colorPickerView.getColor(), saved);
    assertNotEquals(Color.GREEN, saved);
    assertTrue(picker.isFinishing());
  }

  // An element key is removed when it follows the theme; without a key the colour goes back.
  @Test
  public void colourGoesWhereTheKeySays() {
    // A stored colour means the element does not follow the theme, so the box starts unticked.
    prefs.edit().putInt("weather_color", Color.BLUE).commit();
    ColorPicker element = colorPicker(new Intent().putExtra("key", "weather_color"));
    assertFalse(element.sameAsThemeBox.isChecked());
    // Ticking the box and pressing done deletes the element's key instead of writing a colour.
    element.sameAsThemeBox.performClick();
    element.findViewById(R.id.done).performClick();
    assertFalse(prefs.contains("weather_color"));

    // Without a key the colour and "default" flag given in the intent come back unchanged as a
    // RESULT_OK result.
    ColorPicker caller = colorPicker(new Intent().putExtra("color", 0xff123456).putExtra("default", false));
    caller.findViewById(R.id.done).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
    assertEquals(0xff123456, shadowOf(caller).getResultIntent().getIntExtra("color", 0));
    assertFalse(shadowOf(caller).getResultIntent().getBooleanExtra("default", true));
  }

  @Test
  public void setSavesBlackOrTheChosenShade() {
    ImagePicker picker = Robolectric.buildActivity(ImagePicker.class).setup().get();
    assertEquals(1, picker.backSpinner.getSelectedItemPosition());
    // A colour result is fed in directly; "set" then saves it as "backcolor" and writes no "back"
    // key.
    picker.onActivityResult(25, Activity.RESULT_OK, new Intent().putExtra("color", Color.RED));
    picker.findViewById(R.id.setBack).performClick();
    assertEquals(Color.RED, prefs.getInt("backcolor", 0));
    assertFalse(prefs.contains("back"));
    picker.backSpinner.setSelection(0);
    picker.findViewById(R.id.setBack).performClick();
    assertEquals("none", prefs.getString("back", null));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void browsedImageBecomesTheNextBackground() throws Exception {
    ImagePicker picker = Robolectric.buildActivity(ImagePicker.class).setup().get();
    Uri text = Uri.parse("content://texts/1");
    // Bytes that are no image must show ip_error and add no entry, so the adapter keeps its two
    // entries.
    shadowOf(picker.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("text".getBytes()));
    picker.onActivityResult(22, Activity.RESULT_OK, new Intent().setData(text));
    TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals(picker.getString(R.string.ip_error), ShadowToast.getTextOfLatestToast());
    assertEquals(2, picker.spinnerAdapter.getCount());

    Uri uri = Uri.parse("content://images/1");
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A blank 30 by 20 bitmap written as PNG gives real image bytes; PNG ignores the quality of
    // 100.
    Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
    picker.onActivityResult(22, Activity.RESULT_OK, new Intent().setData(uri));
    // The new image becomes the third entry, is selected, and is copied into the app's files as
    // back1.jpg, the name "set" then saves.
    TestSupport.await(() -> picker.spinnerAdapter.getCount() == 3);
    assertEquals(picker.backValues[2], picker.spinnerAdapter.getItem(2));
    assertEquals(2, picker.backSpinner.getSelectedItemPosition());
    assertTrue(new File(picker.getFilesDir(), "back1.jpg").exists());
    picker.findViewById(R.id.setBack).performClick();
    assertEquals("back1.jpg", prefs.getString("back", null));
  }

  @Test
  public void draggedWidgetKeepsItsCentreAndTheControlsChangeIt() {
    OffsetPicker picker = Robolectric.buildActivity(OffsetPicker.class).setup().get();
    int x = picker.centerX, y = picker.centerY + 272;
    touch(picker, MotionEvent.ACTION_DOWN, x, y);
    assertEquals(View.VISIBLE, picker.controlsView.getVisibility());
    OffsetWidget weather = picker.focusedWidget;
    touch(picker, MotionEvent.ACTION_MOVE, x + 5, y - 5);
    // The finger starts 272 below the centre and ends 10 right and 10 up, so the saved "10,262" is
    // that end point measured from the centre: 10, and 272 minus 10.
    touch(picker, MotionEvent.ACTION_UP, x + 10, y - 10);
    assertEquals("10,262", prefs.getString("weather_pos", null));

    picker.enableToggle.performClick();
    assertFalse(prefs.getBoolean("weather_enabled", true));
    picker.zoomSeek.setProgress(15);
    // setProgress does not call onStopTrackingTouch, which only a user drag triggers, so the
    // widget's handler is called by hand to save the scale.
    weather.onStopTrackingTouch(picker.zoomSeek);
    assertEquals(2f, prefs.getFloat("weather_scale", 1), 0);
    picker.findViewById(R.id.op_color).performClick();
    assertEquals("weather_color", shadowOf(picker).getNextStartedActivity().getStringExtra("key"));
    // Writing the colour straight to the preferences must be enough for the widget's SRC_ATOP
    // filter to follow it.
    prefs.edit().putInt("weather_color", Color.BLUE).commit();
    assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP), weather.getColorFilter());

    touch(picker, MotionEvent.ACTION_DOWN, picker.centerX + 200, picker.centerY - 390);
    assertEquals(View.GONE, picker.controlsView.getVisibility());
    // Reset still clears the weather widget's position, enabled flag and scale after the controls
    // are hidden.
    picker.findViewById(R.id.op_reset).performClick();
    assertFalse(prefs.contains("weather_pos") || prefs.contains("weather_enabled") || prefs.contains("weather_scale"));
  }
}
