/*
 * Gives each face part a set of GL texture names, uploads its drawable resources into them once
 * per GL context, and carries an optional background loader that the renderer starts. Subclasses
 * draw in drawContent and re-read their settings in applyPreferences. loadTexture is shared, and
 * the renderer also uses it for the background.
 */
package com.telvitec.glclock.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * One drawable part of the face with its own textures. The renderer pushes the matrix and places
 * the layer before drawContent, which pops it.
 */
abstract class ElementLayer {
    final Context context;
    // One GL texture name per texture, made by loadTextures.
    final int[] textures;
    // Refreshes the layer's data off the GL thread; may be null.
    final Runnable loader;

    /**
     * textureCount may exceed the resources that getResourceIds lists; the extra names are left
     * for the subclass to fill, as TrailsElement does with its one texture.
     */
    ElementLayer(Context context, int textureCount, Runnable loader) {
        this.context = context;
        this.textures = new int[textureCount];
        this.loader = loader;
    }

    public abstract void drawContent(GL10 gl);

    // Drawables loaded into the first textures, in order.
    abstract int[] getResourceIds();

    abstract boolean applyPreferences(SharedPreferences sharedPreferences);

    final void loadTextures(GL10 gl) {
        // Names are made for all textures, but only the first ids.length get an image here.
        gl.glGenTextures(textures.length, textures, 0);
        int[] ids = getResourceIds();
        for (int i = 0; i < ids.length; i++) {
            // GL keeps its own copy after texImage2D, so each decoded bitmap is recycled at once.
            loadTexture(gl, BitmapFactory.decodeResource(context.getResources(), ids[i]), textures[i], true);
        }
    }

    static void loadTexture(GL10 gl, Bitmap bitmap, int textureName, boolean recycle) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
        // Linear filtering without mipmaps makes the texture complete with level 0 alone.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * Indices follow the order of textures, so resource i is at index i.
     */
    final void bindTexture(GL10 gl, int index) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);
    }
}
