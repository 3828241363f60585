/*
 * Holds the tile-to-bounding-box maths the formatters share, and picks a formatter for a given WMS
 * version and CRS code. A subclass computes a tile's edges in metres with tileToMeters and may
 * convert them to degrees with toLongitude and toLatitude.
 */
package com.melvilor.layer.wms;

public abstract class TileBboxProjection {
    protected int tileSize = 256;
    /**
     * This is about 2 * originShift / 256, the metres per pixel at zoom 0, when one 256-pixel tile
     * spans the whole square.
     */
    private double initialResolution = 156543.03392804062;
    private double originShift = 2 * Math.PI * 6378137 / 2.0;

    /**
     * CRS codes are compared case-insensitively. Any code that does not match gets
     * CustomCrsBboxFormatter, which writes Mercator metres.
     */
    public static TileBboxProjection forCrs(String wmsVersion, String srs) {
        if ("EPSG:3857".equalsIgnoreCase(srs)) {
            return new Epsg3857BboxFormatter();
        } else if ("CRS:84".equalsIgnoreCase(srs)) {
            return new Crs84BboxFormatter();
        }

        if ("EPSG:5514".equalsIgnoreCase(srs)) {
            return new Epsg5514BboxFormatter();
        } else if ("EPSG:4326".equalsIgnoreCase(srs) || "EPSG:6706".equalsIgnoreCase(srs)) {
            if (WmsService.VERSION_1_3_0.equalsIgnoreCase(wmsVersion)) {
                return new Epsg4326SwappedBboxFormatter();
            }

            return new Epsg4326BboxFormatter();
        }

        return new CustomCrsBboxFormatter(srs);
    }

    public abstract String formatBbox(int x, int y, int zoom);

    protected double toLatitude(double y) {
        double lat = y / this.originShift * 180.0;
        // This is the inverse spherical Mercator formula: y = originShift gives about 85.0511
        // degrees, and y = 0 gives 0.
        lat = 180 / Math.PI * (2 * Math.atan(Math.exp(lat * Math.PI / 180.0)) - Math.PI / 2.0);

        return lat;
    }

    protected double toLongitude(double x) {
        return x / this.originShift * 180.0;
    }

    /**
     * Pixel 0 maps to -originShift, so values grow eastward from the west edge. Callers negate the
     * result for y because tile rows count down from the north edge. For example, at zoom 1, pixel
     * 256 gives 256 * 78271.517 - 20037508.343, which is about 0.
     */
    protected double tileToMeters(int pixels, int zoom) {
        return pixels * resolutionAtZoom(zoom) - this.originShift;
    }

    protected double resolutionAtZoom(int zoom) {
        return this.initialResolution / (Math.pow(2, zoom));
    }

}
