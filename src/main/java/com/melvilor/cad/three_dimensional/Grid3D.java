package com.melvilor.cad.three_dimensional;

import android.graphics.Color;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A helper grid in the z = 0 plane, centred on the origin: countX by countY cells on each side of
 * the axes, cellSize GL units apart, drawn as GL_LINES in one colour.
 */
public class Grid3D implements GlDrawable {
  private final float lineWidth;
  private final int vertexCount;
  private final FloatBuffer vertexBuffer;

  private final float colorRed;
  private final float colorGreen;
  private final float colorBlue;
  private final float colorAlpha;

  public Grid3D(float cellSize, int countX, int countY, int iLineWidth, int iColor) {
    lineWidth = iLineWidth;

    float halfX = cellSize * countX;
    float halfY = cellSize * countY;
    int lines = (2 * countX + 1) + (2 * countY + 1);
    float[] vertices = new float[lines * 2 * 3];
    int n = 0;
    // Lines along y, one per x step from -halfX to halfX.
    for (int i = -countX; i <= countX; ++i) {
      float x = i * cellSize;
      vertices[n++] = x; vertices[n++] = -halfY; vertices[n++] = 0.0f;
      vertices[n++] = x; vertices[n++] = halfY;  vertices[n++] = 0.0f;
    }
    // Lines along x, one per y step from -halfY to halfY.
    for (int j = -countY; j <= countY; ++j) {
      float y = j * cellSize;
      vertices[n++] = -halfX; vertices[n++] = y; vertices[n++] = 0.0f;
      vertices[n++] = halfX;  vertices[n++] = y; vertices[n++] = 0.0f;
    }
    vertexCount = n / 3;

    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
    byteBuffer.order(ByteOrder.nativeOrder());
    vertexBuffer = byteBuffer.asFloatBuffer();
    vertexBuffer.put(vertices);
    ((Buffer) vertexBuffer).position(0);

    colorRed = Color.red(iColor) / 255.0f;
    colorGreen = Color.green(iColor) / 255.0f;
    colorBlue = Color.blue(iColor) / 255.0f;
    colorAlpha = Color.alpha(iColor) / 255.0f;
  }

  @Override
  public void draw(GL10 gl) {
    gl.glPushMatrix();
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    gl.glColor4f(colorRed, colorGreen, colorBlue, colorAlpha);
    gl.glLineWidth(lineWidth);
    gl.glDrawArrays(GL10.GL_LINES, 0, vertexCount);
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glPopMatrix();
  }
}
