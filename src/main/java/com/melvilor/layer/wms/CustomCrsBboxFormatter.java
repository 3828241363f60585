/*
 * Formats a tile's bounding box for any CRS code the factory does not match; the output is the
 * same spherical Mercator metre box the EPSG:3857 formatter gives.
 */
package com.melvilor.layer.wms;

public class CustomCrsBboxFormatter extends TileBboxProjection {
    private String crsCode = "";

    public CustomCrsBboxFormatter(String crsCode) {
        this.crsCode = crsCode;
    }

    @Override
    public String formatBbox(int x, int y, int zoom) {
        double minx = tileToMeters(tileSize * x, zoom);
        double maxy = -tileToMeters(tileSize * y, zoom);
        double maxx = tileToMeters(tileSize * (x + 1), zoom);
        double miny = -tileToMeters(tileSize * (y + 1), zoom);

        this.crsCode.equalsIgnoreCase("epsg:2108");

        return minx + "," + miny + "," + maxx + "," + maxy;
    }
}
