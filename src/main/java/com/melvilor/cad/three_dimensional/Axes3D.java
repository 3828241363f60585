package com.melvilor.cad.three_dimensional;

import android.graphics.Color;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The x (east), y (north) and z (height) axes, each a line of the given length from an origin in
 * the z = 0 plane, in its own colour.
 */
public class Axes3D implements GlDrawable {
  private final float length;
  private final int[] colors;
  private final FloatBuffer vertexBuffer;
  private float originX;
  private float originY;

  public Axes3D(float fLength, int iColorX, int iColorY, int iColorZ, float fOriginX, float fOriginY) {
    length = fLength;
    colors = new int[]{iColorX, iColorY, iColorZ};
    vertexBuffer = ByteBuffer.allocateDirect(6 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    setOrigin(fOriginX, fOriginY);
  }

  public synchronized void setOrigin(float fOriginX, float fOriginY) {
    originX = fOriginX;
    originY = fOriginY;

    float[] vertices = {
        originX, originY, 0.0f, originX + length, originY, 0.0f,
        originX, originY, 0.0f, originX, originY + length, 0.0f,
        originX, originY, 0.0f, originX, originY, length};
    ((Buffer) vertexBuffer).position(0);
    vertexBuffer.put(vertices);
    ((Buffer) vertexBuffer).position(0);
  }

  @Override
  public synchronized void draw(GL10 gl) {
    gl.glPushMatrix();
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    gl.glLineWidth(3.0f);
    for (int i = 0; i < 3; ++i) {
      gl.glColor4f(Color.red(colors[i]) / 255.0f, Color.green(colors[i]) / 255.0f,
          Color.blue(colors[i]) / 255.0f, Color.alpha(colors[i]) / 255.0f);
      gl.glDrawArrays(GL10.GL_LINES, 2 * i, 2);
    }
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glPopMatrix();
  }
}
