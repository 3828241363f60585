package com.melvilor.cad.three_dimensional;

import android.graphics.Color;

import app.cad.entity.PointEntity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a fixed list of points as GL_POINTS in one colour, scaled so the bounding box's longer
 * horizontal side spans horizontalDivisor GL units.
 */
public class PointCloudDrawer implements GlDrawable {
  private float     horizontalDivisor  = 10.0f; //水平分辨率
  private float     verticalDivisor    = 5.0f; //竖直分辨率
    
  private float[]   vertices;
  private FloatBuffer  vertexBuffer;

  private float colorRed   = 0.0f;
  private float colorGreen = 0.0f;
  private float colorBlue  = 0.0f;
  private float colorAlpha = 1.0f;

  private ArrayList<PointEntity>  points = null;

  private double   maxX;
  private double   minX;

  private double   maxY;
  private double   minY;

  private double   minZ;
  private double   maxZ;

  private float    heightScale     = 1.0f;
  
  public PointCloudDrawer(float fHorizontalDivisor, float fVerticalDivisor, BoundingBox3D boundingBox3D, int iColor) {
    this.horizontalDivisor = fHorizontalDivisor;
    this.verticalDivisor = fVerticalDivisor;

    maxX = boundingBox3D.maxX[0];
    minX = boundingBox3D.minX[0];
    maxY = boundingBox3D.maxY[0];
    minY = boundingBox3D.minY[0];
    minZ = boundingBox3D.minZ[0];
    maxZ = boundingBox3D.maxZ[0];
    heightScale = boundingBox3D.heightScale;

    // Channels are 0..255 and become the 0..1 range glColor4f expects, e.g. alpha 128 gives about
    // 0.502.
    colorRed = Color.red(iColor) / 255.0f;
    colorGreen = Color.green(iColor) / 255.0f;
    colorBlue = Color.blue(iColor) / 255.0f;
    colorAlpha = Color.alpha(iColor) / 255.0f;
  }
  
  public float[] getVertices() {
    return vertices;
  }
  
  public String getPointLabel(int index) {
    if (null == points || index < 0 || index >= points.size()) {
      // Also returned when setPoints has not yet been given any points.
      return "Error";
    }
    
    return points.get(index).name;
  }
  
  public void setPoints(ArrayList<PointEntity> listPoints) {
    
    points = listPoints;
    
    // An empty or null list still replaces points, which makes draw skip. The old vertices and
    // buffer are kept.
    if (null == points || 0 == points.size()) {
      return;
    }

    double dCenterX = minX + (maxX - minX) / 2.0;
    double dCenterY = minY + (maxY - minY) / 2.0;
    double dCenterZ = minZ + (maxZ - minZ) / 2.0;
    
    int iCount = points.size();
    vertices = new float[3 * iCount];
    double dSpanX = maxX - minX;
    double dSpanY = maxY - minY;
    
    // Example: X 0..200, Y 0..100, horizontalDivisor 10 gives a divisor of 20, so the longer side
    // maps to -5..5. A zero span on both axes gives a zero divisor and non-finite coordinates.
    double dDivisorXY = Math.max(dSpanX, dSpanY) / horizontalDivisor;
    double dDivisorZ = Math.max(dSpanX, dSpanY) / verticalDivisor * heightScale;
    
    for (int i = 0; i < iCount; ++i) {
      PointEntity pt = points.get(i);
      // The point's y (east) feeds GL x and its x (north) feeds GL y, each offset by the centre of
      // its own box axis. Vertex i comes from points.get(i), so getPointLabel(i) names it.
      vertices[i * 3 + 0] = (float) ((pt.y - dCenterY) / dDivisorXY);
      vertices[i * 3 + 1] = (float) ((pt.x - dCenterX) / dDivisorXY);
      // Example: span 200, verticalDivisor 5, heightScale 1 gives dDivisorZ 40. Z 0..40 maps to
      // -0.5..0.5, and adding 2.5 shifts it to 2..3.
      vertices[i * 3 + 2] = (float) ((pt.z - dCenterZ) / dDivisorZ + verticalDivisor / 2.0f);
    }

    // a float has 4 bytes so we allocate for each coordinate 4 bytes
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
    // GL reads this memory directly, so the buffer must be direct and in native byte order.
    byteBuffer.order(ByteOrder.nativeOrder());

    // allocates the memory from the byte buffer
    vertexBuffer = byteBuffer.asFloatBuffer();

    // fill the vertexBuffer with the vertices
    vertexBuffer.put(vertices);
    
    // set the cursor position to the beginning of the buffer
    ((Buffer) vertexBuffer).position(0);    
  }
  
  @Override
  public void draw(GL10 gl) {
    // if our points are not ready we cant draw
    if (null == points || 0 == points.size()) {
      return;
    }
    
    // push the model view matrix onto the stack so that we cant mess it up
    gl.glPushMatrix();
    
    // set the vertex pointer to our vertex buffer
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    
    // set the current color for the points
    gl.glColor4f(colorRed, colorGreen, colorBlue, colorAlpha);

    gl.glPointSize(20.0f); // 设置有效的点显示宽度
    // One vertex per three floats equals the point count.
    gl.glDrawArrays(GL10.GL_POINTS, 0, vertices.length / 3);
    
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

    // restore the model view matrix to prevent contaminating it
    gl.glPopMatrix();
  }
}
