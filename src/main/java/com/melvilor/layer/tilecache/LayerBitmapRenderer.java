/*
 * Draws one layer's whole-layer bitmap onto a map canvas, cropped to the part that falls inside
 * the visible clip. drawLayer first calls computeDrawRects, which converts the clip rectangle to
 * map coordinates, clamps it to the layer's MapExtent, and fills the shared srcRect and destRect
 * fields. The bitmap is then drawn from srcRect into destRect. loadBitmap fetches the bitmap from
 * a TileSource once and keeps it until releaseBitmap recycles it.
 */
package com.melvilor.layer.tilecache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.map.MapTransform;

public class LayerBitmapRenderer {
  private Rect destRect = new Rect(); // 绘制目标矩形
  private Rect srcRect = new Rect(); // 绘制源矩形
  private Bitmap bitmap = null; // 当前显示的Bitmap

  private MapExtent mapExtent = null;

  LayerBitmapRenderer(MapExtent me) {
    bitmap = null;
    mapExtent = me;
  }

  /**
   * Returns false when nothing should be drawn. Otherwise srcRect holds the pixel window in the
   * bitmap and destRect holds its screen position for this transform.
   */
  private boolean computeDrawRects(MapTransform mapTransform, Rect clipRect) {
    double dViewMinX;
    double dViewMaxX;

    double dViewMinY;
    double dViewMaxY;
    {
      double[] rotatedBounds = mapTransform.rectToCoordBounds(clipRect);
      dViewMinX = rotatedBounds[1];
      dViewMinY = rotatedBounds[2];
      dViewMaxX = rotatedBounds[3];
      dViewMaxY = rotatedBounds[0];
    }

    // Clamping X to the layer extent keeps srcRect within the bitmap's columns.
    dViewMinX = Math.max(this.mapExtent.minX, dViewMinX);
    dViewMaxX = Math.min(this.mapExtent.maxX, dViewMaxX);

    dViewMinY = Math.min(this.mapExtent.minY, dViewMinY);
    dViewMaxY = Math.max(this.mapExtent.maxY, dViewMaxY);

    // 与图层范围无交集时不绘制
    if (dViewMinX - dViewMaxX > 1e-6 || dViewMaxY - dViewMinY > 1e-6) {
      return false;
    }

    float[] leftX = new float[1];
    float[] topY = new float[1];
    mapTransform.coordToScreenInto(dViewMinY, dViewMinX, leftX, topY);

    float[] rightX = new float[1];
    float[] bottomY = new float[1];
    mapTransform.coordToScreenInto(dViewMaxY, dViewMaxX, rightX, bottomY);
    destRect.left = (int) leftX[0];
    destRect.top = (int) topY[0];
    destRect.right = (int) rightX[0];
    destRect.bottom = (int) bottomY[0];

    // A map coordinate becomes a bitmap pixel by the fraction of the extent it covers. With width
    // 1000, minX 0, maxX 500 and dViewMinX 100, left is 1000*100/500 = 200.
    srcRect.left =
        (int)
            ((this.mapExtent.width) * (dViewMinX - this.mapExtent.minX)
                / (this.mapExtent.maxX - this.mapExtent.minX));
    srcRect.top =
        (int)
            ((this.mapExtent.height) * (dViewMinY - this.mapExtent.minY)
                / (this.mapExtent.maxY - this.mapExtent.minY));
    srcRect.right =
        (int)
            ((this.mapExtent.width) * (dViewMaxX - this.mapExtent.minX)
                / (this.mapExtent.maxX - this.mapExtent.minX));
    srcRect.bottom =
        (int)
            ((this.mapExtent.height) * (dViewMaxY - this.mapExtent.minY)
                / (this.mapExtent.maxY - this.mapExtent.minY));

    // Integer truncation can make both edges equal. Moving left back one pixel, for example from
    // 200 to 199 when right is 200, keeps a one-pixel source instead of an empty one. An edge
    // already at 0 is left alone.
    if (srcRect.width() == 0 && srcRect.left > 0) {
      srcRect.left = srcRect.left - 1;
    }
    if (srcRect.height() == 0 && srcRect.top > 0) {
      srcRect.top = srcRect.top - 1;
    }

    return true;
  }

  public void drawLayer(Canvas canvas, MapTransform mapTransform, Rect clipRect) {
    // The rectangles are shared fields, so they must be recomputed for this transform before every
    // draw.
    if (!computeDrawRects(mapTransform, clipRect)) return;

    // 在Canvas上绘制切片图像
    if (bitmap != null) {
      Paint paint = new Paint();
      canvas.drawBitmap(bitmap, srcRect, destRect, paint);
    }
  }

  /**
   * Fetches only when no bitmap is held, so repeated calls reuse the same bitmap. A null source
   * leaves the state unchanged. Returns whether a bitmap is now available.
   */
  public boolean loadBitmap(TileSource tileSourceDb) {
    if (bitmap == null && tileSourceDb != null)
      bitmap = tileSourceDb.loadTile(mapExtent.layerName);

    return (bitmap != null);
  }

  public String getLayerName() {
    return mapExtent.layerName;
  }

  /**
   * The field is cleared after recycling, so the next loadBitmap fetches a fresh bitmap rather
   * than drawing a recycled one.
   */
  public void releaseBitmap() {
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
      bitmap = null;
    }
  }
}
