/*
 * Drives the face parts against a recording GL under Robolectric: a whole frame's call order, when
 * textures are uploaded again, the baked weather image, the walkers' trails and the background
 * choice. The tests share the "wallpaperSettings" preferences that ClockRenderer reads, and they
 * write keys with commit so a renderer sees them at once.
 */
package com.telvitec.glclock.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLUtils;

import com.telvitec.glclock.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    private Application context;
    private SharedPreferences prefs;
    private final List<String> calls = new ArrayList<>();
    private GL10 gl;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("wallpaperSettings", Context.MODE_PRIVATE);
        gl = TestSupport.recordingGl(calls);
    }

    /**
     * Counts recorded calls by method name, since the arguments follow the name.
     */
    private long count(String prefix) {
        return calls.stream().filter(call -> call.startsWith(prefix)).count();
    }

    @Test
    public void frameDrawsBackgroundTrailsThenEnabledWeatherAtItsPlace() {
        // Puts the weather at offset (10, -20) with scale 1.5 in pure blue, so its placement can
        // be told apart from the full-screen draws.
        prefs.edit().putString("weather_pos", "10,-20").putFloat("weather_scale", 1.5f)
                .putInt("weather_color", 0xff0000ff).commit();
        ClockRenderer renderer = new ClockRenderer(context);
        // A null config works because the renderer never reads it.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
        renderer.onDrawFrame(gl);
        assertTrue(calls.contains("glOrthof 0.0 480.0 800.0 0.0 -1.0 1.0"));
        // 480 / 2 + 10 = 250 and 800 / 2 - 20 = 380; the scale and the colour must come right
        // after the translation.
        int weather = calls.indexOf("glTranslatef 250.0 380.0 0.0");
        assertEquals("glScalef 1.5 1.5 1.0", calls.get(weather + 1));
        // 0xff0000ff gives red 0, green 0 and blue 255 / 255 = 1.
        assertEquals("glColor4f 0.0 0.0 1.0 1.0", calls.get(weather + 2));
        // Three draws: the background quad, the trail grid and the weather layer.
        assertEquals(3, count("glDrawArrays"));
        // Each push is popped either by the trails or by a layer.
        assertEquals(count("glPushMatrix"), count("glPopMatrix"));

        calls.clear();
        // "weather_enabled" is read on every frame, so the next frame drops the weather's
        // translation and draw without waiting for the listener.
        prefs.edit().putBoolean("weather_enabled", false).commit();
        renderer.onDrawFrame(gl);
        assertEquals(2, count("glDrawArrays"));
        assertEquals(-1, calls.indexOf("glTranslatef 250.0 380.0 0.0"));
    }

    // Each upload sets two texture parameters.
    @Test
    public void weatherTextureIsBakedAgainAfterItsPreferenceChanges() {
        ClockRenderer renderer = new ClockRenderer(context);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
        renderer.onDrawFrame(gl);
        // calls is not cleared after surface creation, so this count includes those uploads as
        // well; three uploads in all.
        assertEquals(3 * 2, count("glTexParameterf"));
        calls.clear();
        renderer.onDrawFrame(gl);
        // An unchanged frame uploads only the trail grid.
        assertEquals(2, count("glTexParameterf"));
        calls.clear();
        // A change to a weather preference makes the next frame upload three times again.
        prefs.edit().putBoolean("weather_fahren", true).commit();
        renderer.onDrawFrame(gl);
        assertEquals(3 * 2, count("glTexParameterf"));
    }

    // Keeps a copy of the last texture uploaded.
    @Implements(GLUtils.class)
    public static class ShadowGLUtils {
        /**
         * Static, so bakeWeather can read it after the layer uploads; it is a copy, so later
         * changes to the uploaded bitmap don't alter it.
         */
        static Bitmap uploaded;

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            uploaded = bitmap.copy(bitmap.getConfig(), false);
        }
    }

    private Bitmap bakeWeather(String value) {
        prefs.edit().putString("weather_val", value).commit();
        // A lone layer with a null second argument is enough to bake its texture and capture it
        // through the shadow.
        WeatherLayer layer = new WeatherLayer(context, null);
        layer.applyPreferences(prefs);
        layer.drawContent(gl);
        return ShadowGLUtils.uploaded;
    }

    // -5 is drawn as 5 with a bar in the margin left of it; 100% humidity as 99.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowGLUtils.class)
    public void weatherNumbersOutsideTwoDigitsStayReadable() {
        // The same layout with values inside and outside two digits: 5 against -5, and 99 against
        // 100.
        Bitmap plain = bakeWeather("2,5,41,99");
        Bitmap outside = bakeWeather("2,-5,23,100");
        int differing = 0;
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                if (plain.getPixel(x, y) != outside.getPixel(x, y)) {
                    // Every differing pixel must lie in the first ten columns, where the minus bar
                    // goes, so the digits themselves match.
                    assertTrue(x < 10);
                    differing++;
                }
            }
        }
        // The bar must actually be drawn.
        assertTrue(differing > 0);
    }

    // One walker alone, so that no other one relights its cells.
    @Test
    public void walkersLightOneCellAFrameAndClearTheirTrails() {
        TrailsElement trails = new TrailsElement(context);
        trails.setSize(480, 800);
        // 480 / 4 = 120 rounds down to 64 cells, and 800 / 4 = 200 rounds down to 128.
        assertEquals(64, trails.sampledWidth);
        assertEquals(128, trails.sampledHeight);
        prefs.edit().putInt("theme", 0xffff0000).commit();
        trails.applyPreferences(prefs);
        PixelDrift walker = trails.walkers[0];
        trails.walkers = new PixelDrift[] {walker};
        List<Integer> trail = new ArrayList<>();
        int returns = 0;
        for (int frame = 0; frame < 2000; frame++) {
            int x = walker.posX, y = walker.posY;
            boolean movingY = walker.movingY;
            trails.drawContent(gl);
            // A flip of movingY marks the frame on which the walker reached home and set out
            // again.
            if (walker.movingY != movingY) {
                returns++;
                // Before that step it stood one cell from its origin.
                assertEquals(1, Math.abs(x - walker.originX) + Math.abs(y - walker.originY));
                // The test expects the new start to lie at least four cells from the origin.
                assertTrue(Math.abs(walker.posX - walker.originX) + Math.abs(walker.posY - walker.originY) >= 4);
                // Reaching home must have cleared every cell of the trail.
                for (int index : trail) {
                    assertEquals(0, trails.cells[index]);
                }
                trail.clear();
            } else {
                // An ordinary frame moves exactly one cell and lights that cell red.
                assertEquals(1, Math.abs(walker.posX - x) + Math.abs(walker.posY - y));
                // 64 is sampledWidth, matching the index that TrailsElement.step computes.
                trail.add(walker.posY * 64 + walker.posX);
                assertEquals(0xffff0000, trails.cells[trail.get(trail.size() - 1)]);
                // Only the last 32 cells stay lit; the 33rd from the end has been cleared.
                if (trail.size() > 32) {
                    assertEquals(0, trails.cells[trail.get(trail.size() - 33)]);
                }
            }
        }
        // Several round trips are expected within 2000 frames.
        assertTrue(returns > 2);
    }

    // Black for "none", the private file for back1.jpg, else the grey sample in the colour's shade.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundFollowsTheSavedChoice() throws Exception {
        Bitmap sample = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Grey is 0x88 per channel, so multiplying by red leaves some red and no green.
        sample.eraseColor(Color.GRAY);
        BackgroundRenderer background = new BackgroundRenderer(context);
        background.setBackground(0xffff0000, "none");
        assertEquals(Color.BLACK, background.render(sample).getPixel(1, 1));
        background.setBackground(0xffff0000, "");
        int shade = background.render(sample).getPixel(1, 1);
        assertNotEquals(0, Color.red(shade));
        assertEquals(0, Color.green(shade));
        Bitmap image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // The picture is written under the same private file name that render reads.
        try (FileOutputStream out = context.openFileOutput("back1.jpg", Context.MODE_PRIVATE)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        background.setBackground(0xffff0000, "back1.jpg");
        // A width of 20, not the sample's 8, shows that the file was used.
        assertEquals(20, background.render(sample).getWidth());
    }
}
