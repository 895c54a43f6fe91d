/*
 * Turns the grey background sample into a shade of a chosen colour. getTint builds a multiplying
 * colour filter, and tintBitmap draws a bitmap through any filter onto a fresh ARGB_8888 bitmap of
 * the same size; BackgroundRenderer uses the two together for its tinted case.
 */
package com.telvitec.glclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Shades the grey background sample with a colour.
 */
public final class BackgroundTools {

    private BackgroundTools() {
    }

    // Multiplies each pixel by the opaque colour, so grey turns into a shade of it.
    public static ColorFilter getTint(int color) {
        // The OR sets alpha to 255, so 0x00ff0000 acts as 0xffff0000. Under MULTIPLY a grey 0x88
        // channel times 0xff red stays 0x88, while green and blue drop to 0.
        return new PorterDuffColorFilter(color | 0xff000000, PorterDuff.Mode.MULTIPLY);
    }

    // Returns a new tinted bitmap, recycling the source when asked.
    public static Bitmap tintBitmap(Bitmap source, ColorFilter tint, boolean recycle) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(tint);
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        // The source is recycled only after the draw has read it; with recycle true the caller
        // must not touch source again.
        if (recycle) {
            source.recycle();
        }
        return result;
    }
}
