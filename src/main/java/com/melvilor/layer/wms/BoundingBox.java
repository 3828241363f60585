package com.melvilor.layer.wms;

/**
 * A layer's extent in one reference system (WMS 1.1.1 names it by SRS, 1.3.0 by CRS).
 */
public class BoundingBox {

    public String srs = "";
    public String crs = "";
    public double minX = 0;
    public double minY = 0;
    public double maxX = 0;
    public double maxY = 0;

    /** The reference system the box names, whichever attribute carried it. */
    public String getSrs() {
        return srs.isEmpty() ? crs : srs;
    }

    /** Valid when it names a reference system and has a positive extent. */
    public boolean isValid() {
        return !getSrs().isEmpty() && maxX > minX && maxY > minY;
    }
}
