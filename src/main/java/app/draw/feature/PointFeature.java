/*
 * Represents a single surveyed point: it is valid only while exactly one element is held, and its
 * drawing, bounds, hit-testing and stake-out all use that element. Map drawing renders a small
 * circle sized from the canvas, styled drawing passes the screen position to a GisStyle, and
 * drawEntity creates a CAD point plus optional label texts through MxLibDraw. locateStake fills a
 * stake result with the deltas, distance and azimuth from a current position to the point, then
 * replaces the corrected deltas with components relative to the device azimuth.
 */
package app.draw.feature;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.MxDraw.McDbPoint;
import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxLibDraw;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.NumberParser;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.display.DisplayItemFormatter;

import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.map.MapTransform;
import com.melvilor.gis.style.GisStyle;

public class PointFeature extends DrawFeature
{
    @Override
    public void drawElement(Canvas canvas, MapTransform mapTransform, Paint pen, boolean bClosed)
    {
        if (!hasValidData())
            return;

        Point3D pt = getElement(0);
        Point ptScreen = mapTransform.coordToScreen(pt.easting, pt.northing);
        // The radius is 1/240 of the shorter canvas side, e.g. 4.5 px on a 1080×1920 canvas.
        float fRadius = (float)(Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
        canvas.drawCircle(ptScreen.x, ptScreen.y, fRadius, pen);
    }

    @Override
    public boolean isEditable() { return true; }

    @Override
    public boolean resetState()
    {
        // There is no extra state to reset, so this reports false.
        return false;
    }

    @Override
    public boolean refreshBounds()
    {
        recalcBounds();
        return true;
    }

    @Override
    protected void recalcBounds()
    {
        // Only the plan box is set, collapsed onto the point; minZ and maxZ are not touched here.
        if (!hasValidData()) return;
        Point3D pt = elements.get(0);
        minX = maxX = pt.easting;
        minY = maxY = pt.northing;
    }

    @Override
    public boolean hasValidData()
    {
        // Zero or several elements count as invalid, which stops drawing, bounds, hit-testing and
        // staking.
        return elements.size() == 1;
    }

    @Override
    public Point3D getAnchorPoint()
    {
        // Returns the stored element itself, and null when invalid, so getCenter also yields null
        // and drawLabels draws nothing.
        if (hasValidData())
            return elements.get(0);
        return null;
    }

    @Override
    public Point3D getPointAt(double xMin, double xMax, double yMin, double yMax)
    {
        if(!hasValidData())
            return null;

        // With the box collapsed onto the point, intersects reduces to an inclusive
        // point-in-rectangle test, provided refreshBounds has run.
        return intersects(xMin, xMax, yMin, yMax) ? elements.get(0) : null;
    }

    @Override
    public boolean isSmallerThan(double fSize)
    {
        // A point never reports itself as smaller than any threshold, overriding the base extent
        // test.
        return false;
    }

    @Override
    public boolean containsRect(double xMin, double xMax, double yMin, double yMax)
    {
        return false;
    }

    @Override
    public boolean intersectsGeometry(Geometry geometry)
    {
        return false;
    }

    @Override
    public boolean locateStake(double dCoordX, double dCoordY, double dCoordHeight, tagStakeResult theResult)
    {
        if(null == theResult || !hasValidData())
            return false;

        theResult.setName("Pt");

        final Point3D pt = elements.get(0);
        theResult.setDeltaNorth(pt.easting - dCoordX);
        theResult.setDeltaEast(pt.northing - dCoordY);
        theResult.setDeltaHeight(pt.elevation - dCoordHeight);
        theResult.setDesignHeight(pt.elevation);

        // Plan distance only, e.g. the point at (103,104) seen from (100,100) is 5 away.
        double dL = Math.sqrt(Math.pow(pt.easting - dCoordX, 2.0) + Math.pow(pt.northing - dCoordY, 2.0));
        // Azimuth in degrees from atan2 of the stored east delta over the stored north delta,
        // wrapped into 0..360 so −90 becomes 270.
        double dAzimuth = Math.atan2(theResult.getDeltaEast(), theResult.getDeltaNorth()) * 180 / Math.PI;
        if(dAzimuth < 0)
            dAzimuth += 360;

        theResult.setDistance(dL);
        theResult.setAzimuth(dAzimuth);

        // The coordinate system rotation is read in degrees and converted to radians; the deltas
        // are then rotated by that angle.
        double dCoordRotateRad = Math.toRadians(CoordSystemManager2.getInstance().getRotationAngle());
        theResult.setCorrectedDeltaNorth(Math.cos(dCoordRotateRad) * theResult.getDeltaNorth() + Math.sin(dCoordRotateRad) * theResult.getDeltaEast());
        theResult.setCorrectedDeltaEast(-Math.sin(dCoordRotateRad) * theResult.getDeltaNorth() + Math.cos(dCoordRotateRad) * theResult.getDeltaEast());

        // The rotation is converted back to degrees before being subtracted from the azimuth, and
        // the result is normalised by NumberParser.
        theResult.setCorrectedAzimuth(NumberParser.normalizeAngle(theResult.getAzimuth() - dCoordRotateRad / Math.PI * 180));

        double dTargetDistMeter = DisplayItemFormatter.getInstance().getDeviceAzimuth();

        // Azimuth relative to the device azimuth; any value not above zero gets 360 added, so
        // azimuth 30 with device 50 gives −20 → 340, and exactly 0 becomes 360.
        double dAz = theResult.getAzimuth() - dTargetDistMeter;
        if (!(dAz > 0.0)) {
            dAz += 360.0;
        }

        double dDist = theResult.getDistance();

        // Converts to radians and splits the distance into cosine and sine components.
        dAz = (0.0 + dAz) * Math.PI / 180.0;
        double dx = dDist * Math.cos(dAz);
        double dy = dDist * Math.sin(dAz);

        // These replace the rotation-corrected deltas set above, so the result keeps the
        // device-relative components.
        theResult.setCorrectedDeltaNorth(dx);
        theResult.setCorrectedDeltaEast(dy);

        return true;
    }

    @Override
    public boolean fillStakeNode(double dCoordX, double dCoordY, tagStakeNode theNode)
    {
        return false;
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.ENTITY_TYPE_SHP_POINT;
    }

    @Override
    public void drawWithStyle(Canvas canvas, MapTransform mapTransform, GisStyle gisStyle, boolean bDetailed)
    {
        Point3D pt = getElement(0);
        Point ptScreen = mapTransform.coordToScreen(pt.easting, pt.northing);
        gisStyle.drawEntity(canvas, new float[] { (float)ptScreen.x, (float)ptScreen.y });
    }


    @Override
    public long drawEntity(boolean bDrawValue, int nDrawTextFlag)
    {
        // Only emptiness is checked here, so with several elements the first one is drawn.
        if (elements.size() <= 0)
            return 0;

        Point3D pt = elements.get(0);

        // drawPoint receives northing first, then easting, then the elevation only when bDrawValue
        // is set (0 otherwise), all passed through roundDistance.
        long lEntityID = MxLibDraw.drawPoint(roundDistance(pt.northing), roundDistance(pt.easting), (bDrawValue ? roundDistance(pt.elevation) : 0));
        final McDbPoint mcPoint = new McDbPoint(lEntityID);
        mcPoint.setColorIndex(256);

        // Bit 0 of nDrawTextFlag turns on the label texts.
        if((nDrawTextFlag & 1) > 0)
        {
            MxLibDraw.setDrawColor(splitColor(Color.BLACK));

            if (!firstLabel.isEmpty()) {
                // Each label is placed at the point's plan position with a text height of 1.
                long lLabelEntityID = MxLibDraw.drawText(roundDistance(pt.northing), roundDistance(pt.easting), roundDistance(1), firstLabel);

                final McDbText cadText = new McDbText(lLabelEntityID);
                McGePoint3d pos = cadText.position();
                // The label is lifted to the point's elevation only when values are drawn,
                // matching the point entity.
                if (bDrawValue)
                    pos.z = roundDistance(pt.elevation);
                cadText.setPosition(pos);
                cadText.setHeight(1.0);
                cadText.setWidthFactor(1.0);
                cadText.setRotation(0);
                cadText.setHorizontalMode(1);
                cadText.setVerticalMode(1);
            }

            if (!secondLabel.isEmpty()) {
                long lLabelEntityID = MxLibDraw.drawText(roundDistance(pt.northing), roundDistance(pt.easting), roundDistance(1), secondLabel);

                final McDbText cadText = new McDbText(lLabelEntityID);
                McGePoint3d pos = cadText.position();
                if (bDrawValue)
                    pos.z = roundDistance(pt.elevation);
                cadText.setPosition(pos);
                cadText.setHeight(1.0);
                cadText.setWidthFactor(1.0);
                cadText.setRotation(0);
                cadText.setHorizontalMode(1);
                // Set up like the first label except for vertical mode 3 instead of 1, so the two
                // texts anchor differently at the same position.
                cadText.setVerticalMode(3);
            }

        }
        // Returns the point entity's id; label entity ids are not returned.
        return lEntityID;
    }
}
