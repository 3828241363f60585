/*
 * Builds an osmdroid tile source over a list of Autonavi tile hosts. The constructor fixes zoom 0
 * to 18 and 256-pixel png tiles, and each tile URL appends the tile's column, row and zoom to one
 * of the base URLs.
 */
package com.melvilor.survey.map;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

public class AutonaviTileSource extends XYTileSource
{
    public static final String[] satelliteHosts = new String[] {"https://wprd01.is.autonavi.com/appmaptile?style=7&", "https://wprd02.is.autonavi.com/appmaptile?style=7&",
            "https://wprd03.is.autonavi.com/appmaptile?style=7&", "https://wprd04.is.autonavi.com/appmaptile?style=7&"};

    /**
     * Same four hosts as satelliteHosts, differing only in the style parameter; every entry ends
     * with '&' so further query parameters can follow directly.
     */
    public static final String[] roadHosts = new String[] {"https://wprd01.is.autonavi.com/appmaptile?style=6&", "https://wprd02.is.autonavi.com/appmaptile?style=6&",
            "https://wprd03.is.autonavi.com/appmaptile?style=6&", "https://wprd04.is.autonavi.com/appmaptile?style=6&"};

    public AutonaviTileSource(final String aName, final String[] aHosts) {
        super(aName, 0, 18, 256, "png", NetworkMapHelper.tileServerUrls(aHosts));
    }

    @Override
    public String getTileURLString(final long aTileIndex) {
        return getBaseUrl() + "x=" + MapTileIndex.getX(aTileIndex) + "&y=" + MapTileIndex.getY(aTileIndex) + "&z=" + MapTileIndex.getZoom(aTileIndex) + "&lang=zh_cn&size=1&scl=1&ltype=7";
    }

}
