/*
 * A straight segment stored as exactly two Point3D entries in elements: start and end. locateStake
 * projects a measured point onto the segment to get station, offset, design height and guidance
 * deltas. fillStakeNode does the reverse, turning a station and offset into a position. buffer
 * samples fillStakeNode at a fixed step, and scale builds a parallel copy. drawEntity exports the
 * segment to MxLibDraw and restores the width and line type it changed. Most methods first check
 * isValid2; fillStakeNode relies on its callers for that.
 */
package app.cad.entity;

import com.MxDraw.McDbLine;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.display.DisplayItemFormatter;

public class LineElement extends PolylineElement2
{
    public LineElement()
    {
    }

    @Override
    public boolean locateStake(double dEasting, double dNorthing, double dElevation, tagStakeResult stakeResult)
    {
        if (null == stakeResult || !isValid2()) {
            return false;
        }

        Point3D stakePoint = new Point3D();
        stakePoint.easting = dEasting;
        stakePoint.northing = dNorthing;
        stakePoint.elevation = dElevation;

        Point3D startPoint = (Point3D) elements.get(0);
        Point3D endPoint = (Point3D) elements.get(1);

        // Azimuths here are in degrees, and the code below moves along the line with easting by
        // cos and northing by sin of the azimuth.
        double dAzimuth = startPoint.azimuthTo(endPoint);

        double dAngle = startPoint.azimuthTo(stakePoint) - dAzimuth;
        // Normalizes the angle between the line and the measured point into (0, 360]; an exact 0
        // becomes 360, which gives the same cos and sin.
        if (dAngle <= 0.0)
        {
            dAngle += 360.0;
        }

        double dAzimuthWidth = startPoint.distanceTo(endPoint);
        double dAzimuthHeight = startPoint.distanceTo(stakePoint);
        double dRadAngle = dAngle * Math.PI / 180.0;

        // Splits the start-to-point distance into an along-line part (station from start) and a
        // perpendicular part (offset). For example, distance 5 at a relative angle of 36.87
        // degrees gives X = 4 and Y = 3, so mileage = start station + 4 and offset = 3.
        double dAzimuthX = dAzimuthHeight * Math.cos(dRadAngle);
        double dAzimuthY = dAzimuthHeight * Math.sin(dRadAngle);

        stakeResult.setMileage(getStartStation() + dAzimuthX);
        stakeResult.setOffset(dAzimuthY);

        double dLineEasting = startPoint.easting + dAzimuthX * Math.cos(dAzimuth * Math.PI / 180.0);
        double dLineNorthing = startPoint.northing + dAzimuthX * Math.sin(dAzimuth * Math.PI / 180.0);
        double dLineElevation = startPoint.elevation;

        // Elevation is interpolated linearly along the segment. The guard skips this for a
        // near-zero-length line, which then keeps the start elevation.
        if (Math.abs(dAzimuthWidth) > 0.0001)
        {
            dLineElevation += (endPoint.elevation - startPoint.elevation) * dAzimuthX / dAzimuthWidth;
        }

        // A negative along-line distance means the point projects before the start and
        // beyond-length means past the end; in both cases the result is flagged out of range and
        // the foot is set to the nearer endpoint.
        if (dAzimuthX < 0.0)
        {
            // 测站在线外
            stakeResult.setOutOfRange(true);
            stakeResult.setFootNorth(startPoint.easting);
            stakeResult.setFootEast(startPoint.northing);
        }
        else if (dAzimuthX > dAzimuthWidth)
        {
            // 测站在线外
            stakeResult.setOutOfRange(true);
            stakeResult.setFootNorth(endPoint.easting);
            stakeResult.setFootEast(endPoint.northing);
        }
        else
        {
            stakeResult.setOutOfRange(false);
        }

        // Deltas are design point on the line minus measured point, so they point from the
        // measured point towards the design point.
        stakeResult.setDeltaNorth(dLineEasting - dEasting);
        stakeResult.setDeltaEast(dLineNorthing - dNorthing);
        stakeResult.setDeltaHeight(dLineElevation - dElevation);

        stakeResult.setDesignHeight(dLineElevation);

        stakeResult.setDistance(NumberParser.calcDistance(0.0, 0.0, stakeResult.getDeltaEast(), stakeResult.getDeltaNorth()));
        stakeResult.setAzimuth(NumberParser.calcAzimuth(0.0, 0.0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));

        stakeResult.setLineAzimuth(dAzimuth);

        //坐标旋转
        double angle = CoordSystemManager2.getInstance().getRotationAngle();
        // The coordinate system rotation angle is in radians (it is used directly in cos/sin and
        // converted to degrees for the azimuth). It rotates the deltas and the bearing into the
        // rotated frame.
        stakeResult.setCorrectedDeltaNorth(Math.cos(angle) * stakeResult.getDeltaNorth() + Math.sin(angle) * stakeResult.getDeltaEast());
        stakeResult.setCorrectedDeltaEast(-Math.sin(angle) * stakeResult.getDeltaNorth() + Math.cos(angle) * stakeResult.getDeltaEast());
        stakeResult.setCorrectedAzimuth(NumberParser.normalizeAngle(stakeResult.getAzimuth() - angle / Math.PI * 180.0));

        //指向计算
        double dAngleForward = DisplayItemFormatter.getInstance().getDeviceAzimuth();

        // The bearing to the target is taken relative to the device heading, then the distance is
        // split into forward (cos) and right (sin) components: distance 10 at a relative 90
        // degrees gives forward about 0 and right 10.
        dAngle = stakeResult.getAzimuth() - dAngleForward;
        if (dAngle <= 0.0)
        {
            dAngle += 360.0;
        }

        double toRightLength = stakeResult.getDistance();
        double dCollimationAngle = dAngle * Math.PI / 180.0 + 0.0;
        double toForwardLength = toRightLength * Math.cos(dCollimationAngle);
        toRightLength = toRightLength * Math.sin(dCollimationAngle);

        stakeResult.setDeltaForward(toForwardLength);
        stakeResult.setDeltaRight(toRightLength);

        return true;
    }

    @Override
    public boolean isValid2()
	{
        // Valid only with exactly two points; fewer or more makes every guarded method bail out.
        return (2 == elements.size());
    }

    @Override
    protected void refreshBounds()
    {
        if (!isValid2())
        {
            return;
        }

        // Bounds are recalculated only once both endpoints exist.
        recalculateBounds();
    }

    @Override
    public boolean onElementsChanged()
    {
        // finishLine() runs only when the base update succeeds.
        if (super.onElementsChanged())
        {
            finishLine();

            return true;
        }

        return false;
    }

    /**
     * Returns the MxLibDraw index of the new line, or 0 when the segment is invalid.
     */
    @Override
    public long drawEntity(boolean bDrawHeight, int nSurfaceIndex)
	{
        if (!isValid2()) return 0;

        // Color 0 leaves the current draw color alone; after drawing, the line is switched to
        // color index 256 instead.
        if (color != 0)
        {
            long[] nColor = splitColor(color);
            MxLibDraw.setDrawColor(nColor);
        }
		MxLibDraw.setLineWidth((float) lineWidth);

        // Codes 1 to 3 choose a named line type; any other code keeps whatever line type is
        // current.
        switch (lineType)
        {
            case 1:
                MxLibDraw.setLineType("DASHED");
                break;
            case 2:
                MxLibDraw.setLineType("DOT");
                break;
            case 3:
                MxLibDraw.setLineType("CENTER");
                break;
        }

        Point3D pt0 = (Point3D) elements.get(0);
        Point3D pt1 = (Point3D) elements.get(1);

        // Coordinates go to the library northing first, then easting, each converted and rounded
        // by roundDistance.
        long nIndex = MxLibDraw.drawLine(
                roundDistance(pt0.northing),
                roundDistance(pt0.easting),
                roundDistance(pt1.northing),
                roundDistance(pt1.easting));

        McDbLine mcDbLine = new McDbLine(nIndex);

        // 3D模式绘图
        if (bDrawHeight)
        {
            McGePoint3d startPoint = mcDbLine.getStartPoint();
            startPoint.z = roundDistance(pt0.elevation);

            mcDbLine.setStartPoint(startPoint);

            McGePoint3d endPoint = mcDbLine.getEndPoint();
            endPoint.z = roundDistance(pt1.elevation);

            mcDbLine.setEndPoint(endPoint);
        }

        // Width is reset, and the line type is reset only if it was changed, so later drawing
        // calls do not inherit this line's style.
        MxLibDraw.setLineWidth(0);
        if (lineType != 0)
        {
            MxLibDraw.setLineType("");
        }

        // 按照图层颜色绘图
        if (color == 0)
        {
            mcDbLine.setColorIndex(256);
        }

        return nIndex;
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.ENTITY_TYPE_LINE;
    }


    @Override
    public BoundedEntity scale(double dWidth)
    {
        // Builds a parallel CadLine shifted by dWidth perpendicular to the segment (azimuth + 90
        // degrees). Both endpoints move by the same vector and keep their elevations; a negative
        // dWidth shifts to the other side. Only the start station is copied. Returns null when
        // invalid.
        if (!isValid2()) return null;

        PolylineElement polylineElement = new CadLine();
        polylineElement.setStartStation(getStartStation());

        Point3D startPoint = (Point3D) elements.get(0);
        Point3D endPoint = (Point3D) elements.get(1);

        double dAngle = startPoint.azimuthTo(endPoint) * Math.PI / 180.0 + Math.PI / 2.0;

        Point3D polygonPoint = new Point3D();
        polygonPoint.easting = startPoint.easting + dWidth * Math.cos(dAngle);
        polygonPoint.northing = startPoint.northing + dWidth * Math.sin(dAngle);
        polygonPoint.elevation = startPoint.elevation;

        polylineElement.addElement(polygonPoint);

        polygonPoint = new Point3D();
        polygonPoint.easting = endPoint.easting + dWidth * Math.cos(dAngle);
        polygonPoint.northing = endPoint.northing + dWidth * Math.sin(dAngle);
        polygonPoint.elevation = endPoint.elevation;

        polylineElement.addElement(polygonPoint);

        return polylineElement;
    }

    @Override
    public BoundedEntity buffer(double dOffset)
    {
        // Despite the name, this densifies rather than offsets. It returns a new polyline holding
        // the start point, a point every dOffset along the centerline, and the end point. For
        // length 10 and step 3 that is stations 3, 6 and 9, giving five points in all.
        if (!isValid2()) return this;

        // Despite its name, this holds the segment length and is used as the loop limit.
        double dStartStation = getTotalLength();

        PolylineElement polylineElement = new PolylineElement();
        polylineElement.setStartStation(getStartStation());
        polylineElement.setColor(color);
        polylineElement.addElement(getElement(0));
        // Stopping 0.0001 short of the length keeps a sample from landing on the end point, which
        // is appended separately.
        for (double dStation = dOffset; dStation < dStartStation - 0.0001; dStation += dOffset)
        {
            tagStakeNode stakeNode = new tagStakeNode();
            if (fillStakeNode(getStartStation() + dStation, 0.0, stakeNode))
            {
                Point3D polygonPoint = new Point3D();
                polygonPoint.easting = stakeNode.getNorth();
                polygonPoint.northing = stakeNode.getEast();
                polygonPoint.elevation = stakeNode.getHeight();

                polylineElement.addElement(polygonPoint);
            }
            else
            {
                break;
            }
        }

        polylineElement.addElement(getElement(1));

        // Lets the new polyline update its derived state now that all points are added.
        polylineElement.onElementsChanged();

        return polylineElement;
    }


    @Override
    public boolean fillStakeNode(double dStation, double dOffset, tagStakeNode outStakeNode)
    {
		// Expects elements to hold both endpoints; buffer checks isValid2 before calling this.
		if (null == outStakeNode) return false;

        Point3D startPoint = (Point3D) elements.get(0);
        Point3D endPoint = (Point3D) elements.get(1);

        double dAzimuth = startPoint.azimuthTo(endPoint);
        double dAzimuthWidth = startPoint.distanceTo(endPoint);

        outStakeNode.setMileage(dStation);
        outStakeNode.setAzimuth(dAzimuth);
        outStakeNode.setOffset(dOffset);

        // The station is made relative to the start station: with start station 100, station 103
        // lies 3 along the line. Stations outside the segment extrapolate along the same
        // direction.
        double dCurrentStation = dStation - getStartStation();

        double dEasting = startPoint.easting + dCurrentStation  * Math.cos(dAzimuth * Math.PI / 180.0);
        double dNorthing = startPoint.northing + dCurrentStation * Math.sin(dAzimuth * Math.PI / 180.0);

        // The offset is applied perpendicular to the line direction, added on the side given by
        // azimuth + 90 degrees.
        outStakeNode.setNorth(dEasting - dOffset * Math.sin(dAzimuth * Math.PI / 180.0));
        outStakeNode.setEast(dNorthing + dOffset * Math.cos(dAzimuth * Math.PI / 180.0));

        double dElevation = startPoint.elevation;

        // Elevation is interpolated linearly by the fraction of length travelled.
        dElevation += (endPoint.elevation - startPoint.elevation) * dCurrentStation / dAzimuthWidth;

        outStakeNode.setHeight(dElevation);

        // The station label uses the project's length unit with two decimals.
        String strStation = TextUtil.format2("%.2f", ProjectManager.getInstance().getLengthUnit().fromMeters(dStation));
        outStakeNode.setMileageText(strStation);

        return true;
    }

    @Override
    public int getSubType() {
        return R.drawable.icon_menu_cad_line;
    }

}
