/*
 * Projects a tile's corners into a planar north/east grid. The tile's Mercator-metre box is
 * converted to degrees, and then its south-west and north-east corners are each passed through a
 * latitude/longitude to north/east conversion by the shared CoordSystemManager2 instance. Both
 * conversions use one input holder and one output holder, so each result must be read before the
 * next call overwrites it. The box comes back with easting before northing: minE,minN,maxE,maxN.
 */
package com.melvilor.layer.wms;

import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

public class Epsg5514BboxFormatter extends TileBboxProjection {
    // Never assigned, so conversions fall back to the current coordinate system
    private CCoordinateConvert converter = null;
    /**
     * Scratch holders reused by every formatBbox call, one for each corner's latitude/longitude
     * input and one for its north/east output.
     */
    private tagBLHCoord blhCoord = new tagBLHCoord();
    private tagNEhCoord nehCoord = new tagNEhCoord();

    public Epsg5514BboxFormatter() {
        if (converter != null) {
            tagCoordinateSystemParameter p = converter.getCoordinateSystemParameter();
            tagEllipsoidParameter ellipsoidParameter = p.getEllipsoidParameter();
            ellipsoidParameter.setSemiMajorAxis(6377397.155);
            ellipsoidParameter.setInverseFlattening(299.1528128);
            p.setEllipsoidParameter(ellipsoidParameter);

            tagProjectParameter projectParameter = p.getProjectParameter();
            projectParameter.setProjectType(ProjectType.PRJ_KROVAK);
            projectParameter.setCentralMeridian(24.833333333);
            projectParameter.setFalseEasting(0);
            projectParameter.setFalseNorthing(0);
            projectParameter.setScale(0.9999);
            projectParameter.setPseudoStandardParallel(78.5);
            projectParameter.setOriginLatitude(49.5);
            projectParameter.setAzimuth(30.28813975);
            p.setProjectParameter(projectParameter);

            tagDatumTransformParameter datumTransformParameter = p.getDatumParameter();
            datumTransformParameter.setType(DatumType.TYPE_DATUM_HELMERT);
            datumTransformParameter.setDx(0);
            datumTransformParameter.setDy(0);
            datumTransformParameter.setDz(0);
            datumTransformParameter.setRx(0);
            datumTransformParameter.setRy(0);
            datumTransformParameter.setRz(0);
            datumTransformParameter.setScale(0);
            p.setDatumParameter(datumTransformParameter);

            tagHorizontalTransformParameter horizontalTransformParameter = p.getHorizontalParameter();
            horizontalTransformParameter.setType(HorizontalTransformType.TYPE_HORIZONTAL_FOUR);
            horizontalTransformParameter.setNorthOffset(0);
            horizontalTransformParameter.setEastOffset(0);
            horizontalTransformParameter.setScale(-1);
            horizontalTransformParameter.setRotation(0);
            p.setHorizontalParameter(horizontalTransformParameter);

            converter.setCoordinateSystemParameter(p);
        }
    }

    @Override
    public String formatBbox(int x, int y, int zoom) {
        double minx = tileToMeters(tileSize * x, zoom);
        double maxy = -tileToMeters(tileSize * y, zoom);
        double maxx = tileToMeters(tileSize * (x + 1), zoom);
        double miny = -tileToMeters(tileSize * (y + 1), zoom);

        // The south-west corner goes first: (minx, miny) converted to degrees.
        blhCoord.setLatitude(toLatitude(miny));
        blhCoord.setLongitude(toLongitude(minx));


        if (converter == null) {
            // The shared CoordSystemManager2 instance writes the result into nehCoord; its three
            // trailing arguments are all passed as 0.
            CoordSystemManager2.getInstance().blhToNeh(blhCoord, nehCoord, 0, 0, 0);
        } else {
            converter.blhToNeh(blhCoord, nehCoord);
        }

        // These values are read now because the north-east conversion below writes into the same
        // nehCoord; reading them later would return the second corner twice.
        double minN = nehCoord.getNorth();
        double minE = nehCoord.getEast();

        // The north-east corner, (maxx, maxy), goes through the same conversion.
        blhCoord.setLatitude(toLatitude(maxy));
        blhCoord.setLongitude(toLongitude(maxx));

        if (converter == null) {
            CoordSystemManager2.getInstance().blhToNeh(blhCoord, nehCoord, 0, 0, 0);
        } else {
            converter.blhToNeh(blhCoord, nehCoord);
        }

        double maxN = nehCoord.getNorth();
        double maxE = nehCoord.getEast();

        // Easting is written before northing for each corner, which keeps the x-then-y layout that
        // the degree formatters without swapped axes also use.
        return minE + "," + minN + "," + maxE + "," + maxN;
    }

}
