/*
 * Formats a tile's bounding box in degrees with latitude first, as south,west,north,east; the
 * factory picks it for EPSG:4326 and EPSG:6706 under WMS 1.3.0.
 */
package com.melvilor.layer.wms;

public class Epsg4326SwappedBboxFormatter extends TileBboxProjection {
    @Override
    public String formatBbox(int x, int y, int zoom) {
        double minx = tileToMeters(tileSize * x, zoom);
        double maxy = -tileToMeters(tileSize * y, zoom);
        double maxx = tileToMeters(tileSize * (x + 1), zoom);
        double miny = -tileToMeters(tileSize * (y + 1), zoom);

        minx = toLongitude(minx);
        miny = toLatitude(miny);
        maxx = toLongitude(maxx);
        maxy = toLatitude(maxy);

        return miny + "," + minx + "," + maxy + "," + maxx;
    }
}
