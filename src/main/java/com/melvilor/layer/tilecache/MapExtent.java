/*
 * Plain holder for a layer's map-coordinate bounds, bitmap pixel size and name.
 */
package com.melvilor.layer.tilecache;

public class MapExtent {
  public double minX;
  public double minY;
  public double maxX;
  public double maxY;
  public int width;
  public int height;
  public String layerName;
}
