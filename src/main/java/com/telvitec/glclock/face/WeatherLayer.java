/*
 * Renders a weather readout as one textured quad. applyPreferences reads a comma-separated weather
 * string and a unit flag, and marks the texture stale when either changes. On the next frame,
 * drawContent composes a 256x256 bitmap from layout icons, a two-digit temperature, a two-digit
 * humidity and unit icons, then uploads it to texture slot 0. Every frame it binds that texture,
 * draws the quad and pops the GL matrix.
 */
package com.telvitec.glclock.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telvitec.glclock.R;
import com.telvitec.glclock.Quad;
import com.telvitec.glclock.weather.WeatherFetcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

final class WeatherLayer extends ElementLayer {
    private static WeatherFetcher sharedLoader;
    private final Quad quad;
    private String weatherValue;
    private boolean fahrenheit;
    private boolean loaded;

    public WeatherLayer(Context context, ClockRenderer clockRenderer) {
        // The fetcher is built on the first construction, kept in a static field and handed to
        // every later instance.
        super(context, 1, sharedLoader == null ? (sharedLoader = new WeatherFetcher(context)) : sharedLoader);
        fahrenheit = false;
        weatherValue = "";
        loaded = false;
        quad = Quad.create(256, 256);
    }

    private static Rect parseRect(String[] coords) {
        return new Rect(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]),
                Integer.parseInt(coords[2]), Integer.parseInt(coords[3]));
    }

    /**
     * Reads raw icon_def. Its first line lists source rectangles as l,t,r,b separated by
     * semicolons. Each later line is a layout whose text before # lists entries idx-pos:pos, where
     * pos is either four coordinates for a full destination or x,y for the source moved there.
     * Each returned group holds the source first, then its destinations.
     */
    private ArrayList<ArrayList<Rect>> loadLayout(int id) {
        String layoutLine;

        BufferedReader reader = new BufferedReader(new InputStreamReader(
            this.context.getResources().openRawResource(R.raw.icon_def)));
        try {
            String[] rectDefs = reader.readLine().split(";");
            ArrayList<Rect> rects = new ArrayList<Rect>();
            for (String rectDef : rectDefs) {
                rects.add(parseRect(rectDef.split(",")));
            }

            // Keeps the layout line numbered id, counting from zero after the rectangle line; id 2
            // reads three lines while counting down 2, 1, 0. Running out of lines leaves null, and
            // that or any parse error yields an empty list.
            while (true) {
                layoutLine = reader.readLine();
                if (layoutLine == null || id <= 0) break;
                id--;
            }
            reader.close();
            String[] iconDefs = layoutLine.split("#")[0].trim().split(";");
            ArrayList<ArrayList<Rect>> result = new ArrayList<ArrayList<Rect>>();
            for (String iconDef : iconDefs) {
                String[] parts = iconDef.split("-");
                Rect sourceRect = rects.get(Integer.parseInt(parts[0]));
                String[] positions = parts[1].split(":");
                ArrayList<Rect> group = new ArrayList<Rect>();
                group.add(sourceRect);
                for (String pos : positions) {
                    String[] coords = pos.split(",");
                    if (coords.length > 3) {
                        group.add(parseRect(coords));
                    } else {
                        Rect offsetRect = new Rect(sourceRect);
                        offsetRect.offsetTo(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]));
                        group.add(offsetRect);
                    }
                }
                result.add(group);
            }
            return result;
        } catch (Exception e) {
            return new ArrayList<ArrayList<Rect>>();
        }
    }

    /**
     * Digits are 30x30 cells: 0 to 7 run along the top row from y 1, and 8 and 9 sit on a row 32
     * lower. For example, 9 gives (30,33,60,63), and 7 loses one column on the right.
     */
    private static Rect digitRect(int value) {
        Rect r = new Rect(0, 1, 30, 31);
        if (value < 8) {
            r.offset(value * 30, 0);
        } else {
            r.offset((value - 8) * 30, 32);
        }
        if (value == 7) {
            r.right--;
        }
        return r;
    }

    @Override
    public final void drawContent(GL10 gl) {
        if (!loaded) {
            // The fields are layout id, temperature, Fahrenheit temperature and humidity, as in
            // the default 2,35,94,68.
            String[] parts = weatherValue.split(",");

            Bitmap iconBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.weather);
            Bitmap texBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(texBitmap);

            // Starting at 10 puts the number row at y 15 or lower even when no icon is drawn.
            int maxBottom = 10;
            ArrayList<ArrayList<Rect>> icons = loadLayout(Integer.parseInt(parts[0]));
            for (int i = 0; i < icons.size(); i++) {
                ArrayList<Rect> group = icons.get(i);
                for (int j = 1; j < group.size(); j++) {
                    canvas.save();
                    Rect dest = group.get(j);
                    // A destination whose bottom lies above its top is drawn mirrored: the canvas
                    // flips around the rectangle's vertical middle and the rectangle is set
                    // upright. save and restore confine the flip to this one icon.
                    if (dest.bottom < dest.top) {
                        canvas.scale(1.0F, -1.0F, 0.0F, (dest.top + dest.bottom) / 2);
                        dest = new Rect(dest.left, dest.bottom, dest.right, dest.top);
                    }
                    maxBottom = Math.max(maxBottom, dest.bottom);
                    canvas.drawBitmap(iconBitmap, group.get(0), dest, null);
                    canvas.restore();
                }
            }

            int temp = Integer.parseInt(!fahrenheit ? parts[1] : parts[2]);
            // Only two digits fit each number, so both are held to 0-99.
            int humidity = Math.min(Integer.parseInt(parts[3]), 99);

            maxBottom += 5;
            Bitmap digitsBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.digits);
            // Temperature digits fill x 10 to 70, and the unit icon fills 70 to 110.
            Rect dest = new Rect(10, maxBottom, 40, maxBottom + 30);
            // A temperature below zero gets a minus bar in the margin left of its digits.
            if (temp < 0) {
                Paint minus = new Paint();
                minus.setColor(Color.WHITE);
                canvas.drawRect(1, maxBottom + 13, 9, maxBottom + 17, minus);
            }
            // The sign is already drawn, so only the magnitude remains: -7 shows as 0 and 7, and
            // 123 shows as 99.
            temp = Math.min(Math.abs(temp), 99);
            canvas.drawBitmap(digitsBitmap, digitRect(temp / 10), dest, null);
            dest.offset(30, 0);
            canvas.drawBitmap(digitsBitmap, digitRect(temp % 10), dest, null);

            Rect iconSrc = new Rect(310, 30, 350, 60);
            if (fahrenheit) {
                iconSrc.offset(0, -30);
            }
            canvas.drawBitmap(iconBitmap, iconSrc, new Rect(70, maxBottom, 110, maxBottom + 30), null);

            // Humidity digits fill x 156 to 216 and its icon fills 216 to 256, ending at the
            // texture's right edge.
            dest.offsetTo(156, maxBottom);
            canvas.drawBitmap(digitsBitmap, digitRect(humidity / 10), dest, null);
            dest.offset(30, 0);
            canvas.drawBitmap(digitsBitmap, digitRect(humidity % 10), dest, null);

            iconSrc.offsetTo(310, 60);
            canvas.drawBitmap(iconBitmap, iconSrc, new Rect(216, maxBottom, 256, maxBottom + 30), null);

            digitsBitmap.recycle();
            iconBitmap.recycle();

            loadTexture(gl, texBitmap, this.textures[0], true);
            loaded = true;
        }
        bindTexture(gl, 0);
        this.quad.draw(gl);
        // Pops one matrix from the GL stack, so a matching push must come before drawContent.
        gl.glPopMatrix();
    }

    @Override
    final int[] getResourceIds() {
        return new int[0];
    }

    @Override
    final boolean applyPreferences(SharedPreferences sharedPreferences) {
        String val = sharedPreferences.getString("weather_val", "2,35,94,68");
        boolean fahrenheit = sharedPreferences.getBoolean("weather_fahren", false);
        // A new value or unit clears loaded, so the next drawContent recomposes the texture.
        if ((val != this.weatherValue) || fahrenheit != this.fahrenheit) {
            loaded = false;
            weatherValue = val;
            this.fahrenheit = fahrenheit;
        }
        return false;
    }
}
