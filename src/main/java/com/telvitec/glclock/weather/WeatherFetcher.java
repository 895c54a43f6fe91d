/*
 * Talks to the weather server in two ways. request opens any path as UTF-8 lines and serves both
 * this class and the location search. fetchWeather turns one weather line into the face's
 * four-field value. run, on a loader thread, fetches the weather for the saved "woeid" and stores
 * it under "weather_val", keeping the old value on failure.
 */
package com.telvitec.glclock.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvitec.glclock.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the weather server for a location's weather. An instance is the face's loader: it
 * refreshes "weather_val" for the saved location.
 */
public final class WeatherFetcher implements Runnable {
    // The woeid of the default location, "New York, US".
    private static final String DEFAULT_WOEID = "2459115";

    private final Context context;

    public WeatherFetcher(Context context) {
        this.context = context;
    }

    /**
     * Opens {server}{path}, the server being the "weather_server" setting or the weather_server
     * string. An error status (400 or above) throws.
     */
    public static BufferedReader request(Context context, String path) throws IOException {
        // Read on every call, so a changed server setting applies to the next request.
        String server = context.getSharedPreferences("wallpaperSettings", Context.MODE_PRIVATE)
                .getString("weather_server", context.getString(R.string.weather_server));
        return new BufferedReader(new InputStreamReader(new URL(server + path).openStream(), "UTF-8"));
    }

    /**
     * Returns "layoutId,tempC,tempF,humidity" from the server's "layoutId,tempC,humidity", or null
     * on any failure.
     */
    public static String fetchWeather(String woeid, Context context) {
        try {
            // The woeid is URL-encoded like the search query.
            BufferedReader reader = request(context, "/weather?w=" + URLEncoder.encode(woeid, "UTF-8"));
            // An empty answer makes readLine return null; the resulting exception, like a short
            // line or a non-number, gives null.
            String[] parts = reader.readLine().split(",");
            reader.close();
            int tempC = Integer.parseInt(parts[1]);
            // The product is computed in int before dividing by 5.0, then rounded: -5 gives -45 /
            // 5.0 + 32 = 23, and 21 gives 69.8, stored as 70.
            long tempF = Math.round(tempC * 9 / 5.0 + 32);
            // Parsing the first and last fields before joining them rejects non-numbers, so a bad
            // line is never stored.
            return Integer.parseInt(parts[0]) + "," + tempC + "," + tempF + "," + Integer.parseInt(parts[2]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void run() {
        SharedPreferences prefs = context.getSharedPreferences("wallpaperSettings", Context.MODE_PRIVATE);
        String weather = fetchWeather(prefs.getString("woeid", DEFAULT_WOEID), context);
        if (weather != null) {
            // commit writes synchronously on this thread; a changed value reaches ClockRenderer's
            // listener, which re-reads the settings at the next frame.
            prefs.edit().putString("weather_val", weather).commit();
        }
    }
}
