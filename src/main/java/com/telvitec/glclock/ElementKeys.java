/*
 * Holds one ElementKey per face element, each default being a pixel offset from the screen centre
 * with y pointing down.
 */
package com.telvitec.glclock;

/**
 * The keys of every face element. The default centres keep each element on a 480x800 screen.
 */
public final class ElementKeys {
    /**
     * On a 480x800 screen, whose centre is (240, 400), the clock sits at (240, 160) and the
     * weather at (240, 672).
     */
    public static final ElementKey CLOCK = new ElementKey("clock", 0, -240);
    public static final ElementKey COMPASS = new ElementKey("compass", -150, -30);
    public static final ElementKey CPU = new ElementKey("cpu", 0, -30);
    public static final ElementKey BATTERY = new ElementKey("battery", 150, -30);
    public static final ElementKey RAM = new ElementKey("ram", -150, 106);
    public static final ElementKey CALENDAR = new ElementKey("calendar", 80, 106);
    public static final ElementKey WEATHER = new ElementKey("weather", 0, 272);

    private ElementKeys() {
    }
}
