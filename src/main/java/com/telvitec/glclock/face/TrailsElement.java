/*
 * Animates trails on a coarse grid. setSize fits an ARGB cell array and a bitmap to the screen and
 * starts the walkers. Each drawContent then moves every walker one cell and lights that cell in
 * the theme colour, copies the cells into the bitmap, uploads it to the single texture and draws
 * it stretched over the screen. applyPreferences must run before drawing; otherwise lit cells get
 * 0 and stay invisible.
 */
package com.telvitec.glclock.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.telvitec.glclock.Quad;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * A grid laid over the screen, a cell per few pixels, in which PixelDrift walkers leave trails of
 * the theme colour. The cells are uploaded as one texture each frame and drawn over the screen.
 */
final class TrailsElement extends ElementLayer {
    private static final int WALKERS = 5;

    // ARGB pixels of the grid, row by row; 0 is an unlit cell.
    int[] cells;
    final Random random = new Random();
    int sampledWidth;
    int sampledHeight;
    PixelDrift[] walkers;
    // The cells' texture image, filled anew each frame.
    private Bitmap grid;
    private Quad quad;
    private int color;

    TrailsElement(Context context) {
        // One texture and no loader; the texture gets its image each frame rather than from
        // resources.
        super(context, 1, null);
    }

    // Power-of-two sizes keep the grid a valid GL ES 1 texture.
    private static int gridSize(int pixels) {
        // 480 pixels give 480 / 4 = 120, rounded down to 64; 800 give 200, so 128. A screen
        // narrower than 64 pixels still gets 16 cells.
        return Math.max(16, Integer.highestOneBit(pixels / 4));
    }

    void setSize(int width, int height) {
        sampledWidth = gridSize(width);
        sampledHeight = gridSize(height);
        // The cells are fresh zeros, so a resize drops every trail.
        cells = new int[sampledWidth * sampledHeight];
        grid = Bitmap.createBitmap(sampledWidth, sampledHeight, Bitmap.Config.ARGB_8888);
        quad = Quad.create(width, height);
        walkers = new PixelDrift[WALKERS];
        for (int i = 0; i < WALKERS; i++) {
            walkers[i] = new PixelDrift(this);
            walkers[i].reset();
        }
    }

    /**
     * Moves the walker one cell back towards its origin and lights that cell, clearing the cell
     * that it lit 32 steps ago. Back at the origin, its trail is cleared and it sets out again.
     */
    private void step(PixelDrift walker) {
        // The walker moves against its step, hence the subtraction. The grid index is row times
        // width plus column, so (3, 2) on a 64-wide grid is 131.
        walker.posX -= walker.stepX;
        walker.posY -= walker.stepY;
        int index = walker.posY * sampledWidth + walker.posX;
        // The ring slot being reused holds the cell lit dirtyIndices.length steps ago; clearing it
        // first keeps each trail at most that long.
        cells[walker.dirtyIndices[walker.count]] = 0;
        cells[index] = color;
        walker.dirtyIndices[walker.count] = index;
        // Wraps the ring index, so with 32 slots the 33rd step reuses slot 0.
        walker.count = (walker.count + 1) % walker.dirtyIndices.length;
        if (walker.posX == walker.originX && walker.posY == walker.originY) {
            walker.clearTrail();
            walker.retarget();
        }
    }

    // Drawn where the renderer has placed it; pops the renderer's matrix like every layer.
    @Override
    public void drawContent(GL10 gl) {
        for (PixelDrift walker : walkers) {
            step(walker);
        }
        // A stride of sampledWidth matches the row layout of cells.
        grid.setPixels(cells, 0, sampledWidth, 0, 0, sampledWidth, sampledHeight);
        // recycle is false because the same bitmap is refilled every frame.
        loadTexture(gl, grid, textures[0], false);
        quad.draw(gl);
        gl.glPopMatrix();
    }

    @Override
    int[] getResourceIds() {
        return new int[0];
    }

    @Override
    boolean applyPreferences(SharedPreferences sharedPreferences) {
        // Only the theme is read; the element colour keys play no part here.
        color = sharedPreferences.getInt("theme", Color.GREEN);
        return false;
    }
}
