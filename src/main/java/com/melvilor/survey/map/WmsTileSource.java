/*
 * Serves WMS map tiles to osmdroid. The constructor pulls the WMS version and the CRS or SRS value
 * out of the layer's configUrl, asks TileBboxProjection.forCrs for a matching projection, and
 * keeps configUrl. getTileURLString then appends that projection's formatBbox text for each tile,
 * so the base URL handed to XYTileSource plays no part in these URLs.
 */
package com.melvilor.survey.map;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

import com.melvilor.layer.wms.TileBboxProjection;
import com.melvilor.layer.wms.WmsLayerConfig;

public class WmsTileSource extends XYTileSource {

    private String url = "";
    private TileBboxProjection wmsLayer = null;

    public WmsTileSource(String name, WmsLayerConfig layer) {
        super(
            name,
            2,
            22,
            256,
            "png",
            new String[]{layer.baseUrl}
        );

        String wmsVersion = "";

        // Group 2 is a version such as 1.3.0 and group 7 is the CRS or SRS value up to the next
        // "&"; VERSION must come before CRS/SRS in the URL. "VERSION=1.3.0&...&CRS=EPSG:3857"
        // gives "1.3.0" and "EPSG:3857". Without a match, both strings stay empty.
        Pattern pattern = Pattern.compile("(VERSION=(\\d\\.\\d\\.\\d)).*(((CRS)|(SRS))=([^&]+))");
        Matcher matcher = pattern.matcher(layer.configUrl);

        String crs = "";

        if (matcher.find()) {
            wmsVersion = matcher.group(2);
            crs = matcher.group(7);
        }

        wmsLayer = TileBboxProjection.forCrs(wmsVersion, crs);

        this.url = layer.configUrl;
    }

    @Override
    public String getTileURLString(long tileIndex) {
        // When no projection was produced, every tile URL is an empty string.
        if (null == wmsLayer) {
            return "";
        }

        String str =
            wmsLayer.formatBbox(
                MapTileIndex.getX(tileIndex),
                MapTileIndex.getY(tileIndex),
                MapTileIndex.getZoom(tileIndex)
            );

        // Plain concatenation, so configUrl must already end where the bbox text belongs.
        return String.format("%s%s", url, str);
    }
}
