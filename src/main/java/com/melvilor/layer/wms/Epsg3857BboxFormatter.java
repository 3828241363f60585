/*
 * Formats a tile's bounding box in spherical Mercator metres as west,south,east,north; at zoom 1,
 * tile (1,0) covers roughly 0,0 to 20037508.34,20037508.34, the north-east quarter.
 */
package com.melvilor.layer.wms;

public class Epsg3857BboxFormatter extends TileBboxProjection {
    @Override
    public String formatBbox(int x, int y, int zoom) {
        double minx = tileToMeters(tileSize * x, zoom);
        double maxy = -tileToMeters(tileSize * y, zoom);
        double maxx = tileToMeters(tileSize * (x + 1), zoom);
        double miny = -tileToMeters(tileSize * (y + 1), zoom);

        return minx + "," + miny + "," + maxx + "," + maxy;
    }
}
