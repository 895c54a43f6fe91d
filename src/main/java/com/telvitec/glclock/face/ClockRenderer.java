/*
 * Renders the wallpaper on the GL thread in three stages that GLSurfaceView calls in order:
 * onSurfaceCreated builds the layers and their textures, onSurfaceChanged sets a pixel projection
 * and the full-screen quads, and onDrawFrame draws each frame. Settings come from the
 * "wallpaperSettings" preferences. A change only sets a flag; the next frame re-reads the settings
 * and rebuilds the background texture on the GL thread. Each layer's loader runs on its own thread
 * at creation, and again on the first frame an hour or more later.
 */
package com.telvitec.glclock.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.telvitec.glclock.ElementKey;
import com.telvitec.glclock.ElementKeys;
import com.telvitec.glclock.Quad;
import com.telvitec.glclock.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the face: the background, the trails, then each element at its saved place, scale and
 * colour, in screen pixels with y pointing down.
 */
public final class ClockRenderer implements GLSurfaceView.Renderer,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * One hour in milliseconds, 3,600,000, measured on elapsedRealtime so that wall-clock changes
     * don't shift it.
     */
    private static final long LOAD_PERIOD = 60 * 60 * 1000;
    // The background texture's size: GL ES 1 takes powers of two.
    private static final int BACK_SIZE = 512;

    private final Context context;
    private final SharedPreferences prefs;
    private final BackgroundRenderer background;
    /**
     * Parallel to layers: keys[i] holds the preferences of layers[i], so a new layer needs its key
     * at the same index.
     */
    private final ElementKey[] keys = {ElementKeys.WEATHER};
    private final int[] backTexture = new int[1];
    private ElementLayer[] layers;
    private TrailsElement trails;
    private Quad backQuad;
    private int width;
    private int height;
    private long lastLoad;
    // Set on the main thread by a settings change, read on the GL thread.
    private volatile boolean prefsChanged;

    public ClockRenderer(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("wallpaperSettings", Context.MODE_PRIVATE);
        background = new BackgroundRenderer(context);
    }

    // A new GL context has no textures, so every layer is made anew.
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        trails = new TrailsElement(context);
        layers = new ElementLayer[] {new WeatherLayer(context, this)};
        trails.loadTextures(gl);
        for (ElementLayer layer : layers) {
            layer.loadTextures(gl);
        }
        // Only the name is made here; the image arrives with the first applyPreferences.
        gl.glGenTextures(1, backTexture, 0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // Additive: the black of a layer's texture leaves what is below it.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        // Forces the first frame to read the settings and upload the background, since a new
        // context has neither.
        prefsChanged = true;
        prefs.registerOnSharedPreferenceChangeListener(this);
        startLoaders();
    }

    private void startLoaders() {
        // Set before the threads start, so the hourly check in onDrawFrame counts from this call.
        lastLoad = SystemClock.elapsedRealtime();
        for (ElementLayer layer : layers) {
            if (layer.loader != null) {
                // A fresh thread per call keeps loaders off the GL thread. WeatherFetcher reports
                // back by writing a preference, which the listener turns into a prefsChanged
                // frame.
                new Thread(layer.loader).start();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Swapping bottom and top puts y = 0 at the top, so positions are screen pixels with y
        // down, as Quad's texture rows expect.
        gl.glOrthof(0, width, height, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Both depend on the size, so a rotation rebuilds the trail grid and restarts its walkers.
        trails.setSize(width, height);
        backQuad = Quad.create(width, height);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // No GL call can be made from the listener's thread, so the work waits for onDrawFrame.
        prefsChanged = true;
    }

    private void applyPreferences(GL10 gl) {
        trails.applyPreferences(prefs);
        for (ElementLayer layer : layers) {
            layer.applyPreferences(prefs);
        }
        // The background colour is "backcolor", else the theme, else green.
        background.setBackground(prefs.getInt("backcolor", prefs.getInt("theme", Color.GREEN)), prefs.getString("back", ""));
        // The sample is decoded afresh each time and scaled to 512 by 512 whatever its size.
        // loadTexture recycles the scaled copy, and the next line recycles the unscaled one.
        Bitmap back = background.render(BitmapFactory.decodeResource(context.getResources(), R.drawable.sample_back));
        ElementLayer.loadTexture(gl, Bitmap.createScaledBitmap(back, BACK_SIZE, BACK_SIZE, true), backTexture[0], true);
        back.recycle();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (prefsChanged) {
            // Cleared before applying, so a change that arrives during applyPreferences sets the
            // flag again and is read on the next frame.
            prefsChanged = false;
            applyPreferences(gl);
        }
        if (SystemClock.elapsedRealtime() - lastLoad >= LOAD_PERIOD) {
            startLoaders();
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // White leaves the background and the trails in their own colours.
        gl.glColor4f(1, 1, 1, 1);
        // The background and the trails both cover the screen, centred; the trails pop the matrix.
        gl.glPushMatrix();
        gl.glTranslatef(width / 2f, height / 2f, 0);
        // Quad draws with whatever texture is bound, so the background texture is bound just
        // before it.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, backTexture[0]);
        backQuad.draw(gl);
        trails.drawContent(gl);
        // An element without its own colour takes the theme.
        int theme = prefs.getInt("theme", Color.GREEN);
        for (int i = 0; i < layers.length; i++) {
            ElementKey key = keys[i];
            // A disabled element pushes nothing, so pushes and pops stay paired.
            if (!prefs.getBoolean(key.enabledKey, true)) {
                continue;
            }
            int[] position = key.readPosition(prefs);
            float scale = prefs.getFloat(key.scaleKey, 1);
            int color = prefs.getInt(key.colorKey, theme);
            gl.glPushMatrix();
            // With "weather_pos" set to "10,-20" on 480x800 this is (250, 380); the scale then
            // applies about that centre.
            gl.glTranslatef(width / 2f + position[0], height / 2f + position[1], 0);
            gl.glScalef(scale, scale, 1);
            // The colour multiplies the layer's texels; its alpha is ignored and set to 1.
            gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1);
            // drawContent pops the matrix pushed above.
            layers[i].drawContent(gl);
        }
    }
}
