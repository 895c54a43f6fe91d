/*
 * Derives one element's preference key names from a base name and reads its saved offset, falling
 * back to the default passed to the constructor.
 */
package com.telvitec.glclock;

import android.content.SharedPreferences;

/**
 * The preference keys of one face element, and its default centre relative to the screen centre.
 */
public final class ElementKey {
    public final String positionKey;
    public final String enabledKey;
    public final String scaleKey;
    public final String colorKey;
    private final int defaultX;
    private final int defaultY;

    /**
     * For the name "weather" the keys are "weather_pos", "weather_enabled", "weather_scale" and
     * "weather_color".
     */
    ElementKey(String name, int defaultX, int defaultY) {
        positionKey = name + "_pos";
        enabledKey = name + "_enabled";
        scaleKey = name + "_scale";
        colorKey = name + "_color";
        this.defaultX = defaultX;
        this.defaultY = defaultY;
    }

    /**
     * The saved centre {x, y}, from the "x,y" string that OffsetWidget.savePosition writes, else
     * the default.
     */
    public int[] readPosition(SharedPreferences prefs) {
        String position = prefs.getString(positionKey, null);
        if (position == null) {
            return new int[] {defaultX, defaultY};
        }
        // "10,-20" gives {10, -20}; a string without a comma, or with a non-number, throws instead
        // of falling back to the default.
        String[] parts = position.split(",");
        return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }
}
