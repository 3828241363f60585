package com.melvilor.cad.three_dimensional;

import android.graphics.Color;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.cad.entity.BaseElement;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;

/**
 * A polyline (a triangle's outline, a boundary, an entity) drawn in one colour in the 3D scene,
 * placed in the scene the way PointCloudDrawer places points.
 */
public class ColoredTriangleMesh3D implements GlDrawable {
  private final float horizontalDivisor;
  private final float verticalDivisor;
  private final BoundingBox3D box;
  private float colorRed;
  private float colorGreen;
  private float colorBlue;
  private float colorAlpha;
  private FloatBuffer vertexBuffer = null;
  private int vertexCount = 0;

  public ColoredTriangleMesh3D(float fHorizontalDivisor, float fVerticalDivisor, BoundingBox3D boundingBox3D, int iColor) {
    horizontalDivisor = fHorizontalDivisor;
    verticalDivisor = fVerticalDivisor;
    box = boundingBox3D;
    setColor(iColor);
  }

  public void setColor(int iColor) {
    colorRed = Color.red(iColor) / 255.0f;
    colorGreen = Color.green(iColor) / 255.0f;
    colorBlue = Color.blue(iColor) / 255.0f;
    colorAlpha = Color.alpha(iColor) / 255.0f;
  }

  public void setPolyline(PolylineElement polyline) {
    double minX = box.minX[0], maxX = box.maxX[0];
    double minY = box.minY[0], maxY = box.maxY[0];
    double minZ = box.minZ[0], maxZ = box.maxZ[0];
    double dCenterX = minX + (maxX - minX) / 2.0;
    double dCenterY = minY + (maxY - minY) / 2.0;
    double dCenterZ = minZ + (maxZ - minZ) / 2.0;
    double dDivisorXY = Math.max(maxX - minX, maxY - minY) / horizontalDivisor;
    double dDivisorZ = Math.max(maxX - minX, maxY - minY) / verticalDivisor * box.heightScale;

    int count = polyline.getElementCount();
    float[] vertices = new float[3 * count];
    vertexCount = 0;
    for (int i = 0; i < count; ++i) {
      BaseElement element = polyline.getElement(i);
      if (!(element instanceof Point3D)) {
        continue;
      }
      Point3D pt = (Point3D) element;
      // Same axes as PointCloudDrawer: easting to GL x, northing to GL y, height raised by half
      // the vertical divisor.
      vertices[vertexCount * 3] = (float) ((pt.easting - dCenterX) / dDivisorXY);
      vertices[vertexCount * 3 + 1] = (float) ((pt.northing - dCenterY) / dDivisorXY);
      vertices[vertexCount * 3 + 2] = (float) ((pt.elevation - dCenterZ) / dDivisorZ + verticalDivisor / 2.0f);
      vertexCount++;
    }

    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexCount * 3 * 4);
    byteBuffer.order(ByteOrder.nativeOrder());
    vertexBuffer = byteBuffer.asFloatBuffer();
    vertexBuffer.put(vertices, 0, vertexCount * 3);
    ((Buffer) vertexBuffer).position(0);
  }

  @Override
  public void draw(GL10 gl) {
    if (vertexBuffer == null || vertexCount < 2) {
      return;
    }

    gl.glPushMatrix();
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    gl.glColor4f(colorRed, colorGreen, colorBlue, colorAlpha);
    gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, vertexCount);
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glPopMatrix();
  }
}
