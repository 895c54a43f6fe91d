/*
 * Keeps a rectangle's vertex and texture-coordinate arrays in direct buffers and draws it as a
 * four-vertex triangle strip at the current matrix.
 */
package com.telvitec.glclock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured rectangle centred on the origin, drawn with the bound texture. Texture row 0 is at
 * the top, for a projection with y pointing down.
 */
public final class Quad {
    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;

    private Quad(float[] vertexData) {
        vertices = buffer(vertexData);
        // Each texture coordinate pairs with the vertex at the same index, so (0, 0) lands on the
        // (-x, -y) corner, which is the top left when y points down.
        texCoords = buffer(new float[] {0, 0, 0, 1, 1, 0, 1, 1});
    }

    private static FloatBuffer buffer(float[] data) {
        // GL reads client arrays from native memory, hence a direct buffer in native byte order at
        // 4 bytes per float; position(0) rewinds it so drawing starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    public static Quad create(int width, int height) {
        float x = width / 2f, y = height / 2f;
        // create(480, 800) spans -240..240 across and -400..400 down.
        return new Quad(new float[] {-x, -y, -x, y, x, -y, x, y});
    }

    public void draw(GL10 gl) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }
}
