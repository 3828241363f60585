/*
 * Builds osmdroid tile URLs for online Google road or satellite layers by appending the tile's x,
 * y and zoom as query parameters to one of the base URLs. The two arrays differ only in the lyrs
 * value. Whichever array is given to the constructor passes through
 * NetworkMapHelper.tileServerUrls before it reaches XYTileSource.
 */
package com.melvilor.survey.map;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

/**
 * Google online map tiles source
 */

public class GoogleTileSource extends XYTileSource {
    public GoogleTileSource(String aName, String[] baseUrls) {
        // Zoom runs from 2 to 22, tiles are 256 pixels square, and the file extension is png.
        super(aName, 2, 22, 256, "png", NetworkMapHelper.tileServerUrls(baseUrls));
    }

    public static final String[] ROADMAP_URLS = {"http://mt0.google.com/vt/lyrs=m&hl=en-US&gl=US&src=app&s=G",
                                                 "http://mt1.google.com/vt/lyrs=m&hl=en-US&gl=US&src=app&s=G",
                                                 "http://mt2.google.com/vt/lyrs=m&hl=en-US&gl=US&src=app&s=G",
                                                 "http://mt3.google.com/vt/lyrs=m&hl=en-US&gl=US&src=app&s=G"};

    public static final String[] SATELLITE_URLS = {"http://mt0.google.com/vt/lyrs=s&hl=en-US&gl=US&src=app&s=G",
                                                   "http://mt1.google.com/vt/lyrs=s&hl=en-US&gl=US&src=app&s=G",
                                                   "http://mt2.google.com/vt/lyrs=s&hl=en-US&gl=US&src=app&s=G",
                                                   "http://mt3.google.com/vt/lyrs=s&hl=en-US&gl=US&src=app&s=G"};

    @Override
    public String getTileURLString(long pMapTileIndex) {
        // The replace chain binds to the suffix literal before the concatenation, so only the
        // suffix's placeholders are filled and the base URL is never scanned. For x = 5, y = 3 and
        // zoom 4, the base gets "&x=5&y=3&z=4" appended.
        return getBaseUrl() + "&x={$x}&y={$y}&z={$z}"
                .replace("{$x}", MapTileIndex.getX(pMapTileIndex) + "")
                .replace("{$y}", MapTileIndex.getY(pMapTileIndex) + "")
                .replace("{$z}", MapTileIndex.getZoom(pMapTileIndex) + "");
    }
}
