/*
 * Exercises the location preference and the weather fetch against a local WeatherServer started
 * once for the class. Each test points the app's "weather_server" setting at that server, drives
 * LocationPicker's search dialog or WeatherFetcher, and then checks what lands in the
 * "wallpaperSettings" preferences, the picker's summary or the latest toast.
 */
package com.telvitec.glclock.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.telvitec.glclock.R;
import com.telvitec.glclock.TestSupport;
import com.telvitec.glclock.weather.WeatherFetcher;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WeatherServer;

// Runs against the stub weather server, as the README starts it.
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
  private static HttpServer server;
  private Application context;
  private SharedPreferences prefs;
  private LocationPicker picker;

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 lets the system pick a free port; setUp reads the real one back through getAddress().
    server = WeatherServer.start(0);
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
  }

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    prefs = context.getSharedPreferences("wallpaperSettings", Context.MODE_PRIVATE);
    // Robolectric gives every test fresh preferences, so the server address is written again
    // before each test; commit() stores it before the settings activity is built.
    prefs.edit().putString("weather_server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
  }

  /**
   * Opens the settings activity, shows the location dialog, types the query and presses search. It
   * returns once the search has settled: the latest alert dialog is no longer a ProgressDialog, or
   * a toast has appeared. The picker is kept in the field so tests can poll its dialog afterwards.
   */
  private Dialog search(String query) throws Exception {
    ClockSettings settings = Robolectric.buildActivity(ClockSettings.class).setup().get();
    picker = (LocationPicker) settings.findPreference("location");
    picker.showDialog(null);
    Dialog dialog = picker.getDialog();
    ((EditText) dialog.findViewById(R.id.txt_lock_search)).setText(query);
    dialog.findViewById(R.id.but_search).performClick();
    TestSupport.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
        || ShadowToast.getTextOfLatestToast() != null);
    return dialog;
  }

  @Test
  public void pickedLocationIsValidatedAndSaved() throws Exception {
    // An empty query must leave the search dialog itself as the latest alert dialog, so neither a
    // progress dialog nor a result list was opened for it.
    Dialog dialog = search("");
    assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

    ((EditText) dialog.findViewById(R.id.txt_lock_search)).setText("NEW");
    dialog.findViewById(R.id.but_search).performClick();
    TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
    AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
    // The server matches names by case-insensitive substring and lists them in its table's order,
    // so "NEW" can match several places; Newcastle must be the second.
    assertEquals("Newcastle upon Tyne, GB", shadowOf(list).getItems()[1]);
    shadowOf(list).clickOnItem(1);
    TestSupport.await(() -> picker.getDialog() == null);
    assertEquals("Newcastle upon Tyne, GB", prefs.getString("user_location", null));
    assertEquals("30079", prefs.getString("woeid", null));
    assertEquals("4,3,37,90", prefs.getString("weather_val", null));
    assertEquals("Newcastle upon Tyne, GB", picker.getSummary());
  }

  // A search with no match, and a choice whose weather can't be fetched, save nothing.
  @Test
  public void failedSearchOrValidationSavesNothing() throws Exception {
    search("atlantis");
    assertEquals(context.getString(R.string.lp_error_unknown), ShadowToast.getTextOfLatestToast());

    // Clears the earlier toast so the await inside the next search cannot end on it and waits for
    // the result list instead.
    ShadowToast.reset();
    search("paris");
    AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
    // The server setting is moved off the running server only after the results arrived, so the
    // search works but the weather check for the chosen place cannot connect.
    prefs.edit().putString("weather_server", "http://127.0.0.1:1").commit();
    shadowOf(list).clickOnItem(0);
    TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals(context.getString(R.string.lp_error_unknown), ShadowToast.getTextOfLatestToast());
    assertFalse(prefs.contains("woeid") || prefs.contains("weather_val"));
  }

  @Test
  public void weatherIsFetchedInTheFaceFormat() {
    assertEquals("3,12,54,81", WeatherFetcher.fetchWeather("44418", context));
    // Woeid "1" is expected to be missing from the server's table, which then answers 404, and the
    // fetcher must turn that into null.
    assertNull(WeatherFetcher.fetchWeather("1", context));
  }

  // With no saved location the loader fetches the default one, New York.
  @Test
  public void loaderRefreshesTheSavedLocationsWeather() {
    new WeatherFetcher(context).run();
    assertEquals("2,21,70,64", prefs.getString("weather_val", null));
    // A woeid the server can't answer for: the second run must leave the previous reading in place
    // rather than clear or overwrite it.
    prefs.edit().putString("woeid", "1").commit();
    new WeatherFetcher(context).run();
    assertEquals("2,21,70,64", prefs.getString("weather_val", null));
  }
}
