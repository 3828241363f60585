/*
 * Turns a tile's x, y and zoom into a WMS bounding box in degrees, written longitude first:
 * west,south,east,north.
 */
package com.melvilor.layer.wms;

public class Crs84BboxFormatter extends TileBboxProjection {
    @Override
    public String formatBbox(int x, int y, int zoom) {
        double minx = tileToMeters(tileSize * x, zoom);
        double maxy = -tileToMeters(tileSize * y, zoom);
        double maxx = tileToMeters(tileSize * (x + 1), zoom);
        double miny = -tileToMeters(tileSize * (y + 1), zoom);

        // The corners are the same spherical Mercator metres the EPSG:3857 formatter returns,
        // converted here to degrees.
        minx = toLongitude(minx);
        miny = toLatitude(miny);
        maxx = toLongitude(maxx);
        maxy = toLatitude(maxy);

        return minx + "," + miny + "," + maxx + "," + maxy;
    }
}
