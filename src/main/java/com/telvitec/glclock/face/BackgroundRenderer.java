/*
 * Produces the background bitmap from the saved choice. setBackground stores the colour and the
 * choice string, and render picks black, a stored picture or the tinted sample. ClockRenderer
 * calls both whenever settings change and then uploads the result.
 */
package com.telvitec.glclock.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.telvitec.glclock.BackgroundTools;

import java.io.InputStream;

/**
 * Makes the background that the "back" and "backcolor" settings choose, as ImagePicker saves
 * them.
 */
public final class BackgroundRenderer {
    private final Context context;
    private int color;
    /**
     * Starts as the empty string, so render falls to the tinted case before any setBackground; it
     * must not be null, because render calls equals on it.
     */
    private String back = "";

    public BackgroundRenderer(Context context) {
        this.context = context;
    }

    public void setBackground(int color, String back) {
        this.color = color;
        this.back = back;
    }

    /**
     * Black for "none", the private file for back1.jpg or back2.jpg, else the sample tinted with
     * the colour. A file that can't be read gives the tinted sample too.
     */
    public Bitmap render(Bitmap sample) {
        if (back.equals("none")) {
            // Sized like the sample, so this case matches the tinted one.
            Bitmap black = Bitmap.createBitmap(sample.getWidth(), sample.getHeight(), Bitmap.Config.ARGB_8888);
            black.eraseColor(Color.BLACK);
            return black;
        }
        if (back.equals("back1.jpg") || back.equals("back2.jpg")) {
            try {
                // Only these two names are read from the app's private files.
                InputStream in = context.openFileInput(back);
                Bitmap image = BitmapFactory.decodeStream(in);
                in.close();
                // decodeStream returns null for data it can't decode, and that case also ends in
                // the tinted sample.
                if (image != null) {
                    return image;
                }
            } catch (Exception e) {
                // Falls through to the tinted sample.
            }
        }
        return BackgroundTools.tintBitmap(sample, BackgroundTools.getTint(color), false);
    }
}
