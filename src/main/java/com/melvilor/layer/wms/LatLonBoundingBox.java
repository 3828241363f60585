package com.melvilor.layer.wms;

/**
 * A layer's extent in longitude (x) and latitude (y) degrees.
 */
public class LatLonBoundingBox {

    public double minX = 0;
    public double minY = 0;
    public double maxX = 0;
    public double maxY = 0;
}
