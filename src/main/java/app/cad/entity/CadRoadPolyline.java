/*
 * Models a polyline whose vertices carry CAD bulge factors, so any segment may be a circular arc.
 * When at least one bulge is nonzero and the entity has been calculated, buildRoadDesign turns the
 * vertices and arcs into a coordinate-method StakeRoadManager alignment. Drawing, staking,
 * distance, projection, hit testing and bounds then go through that design, and each override
 * falls back to the plain polyline behaviour of the superclass when no design exists. Vertices are
 * added while the calculated flag is clear; onElementsChanged sets it and builds the design, after
 * which addElement refuses until resetData. Area and scaling go through getParent, a densified
 * plain copy in which arcs become one-degree chords. Points keep CAD x in northing and y in
 * easting, and the design receives them swapped the same way.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.MxDraw.McDbPolyline;
import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.VectorNodeText;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType;
import com.melvilor.lineroadlib.tagNodeNE;
import com.melvilor.lineroadlib.tagNodeText;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.road.StakeRoadManager;

import app.map.MapTransform;

import java.util.ArrayList;

public class CadRoadPolyline extends PolylineElement
{
    /**
     * Alignment built from the vertices by buildRoadDesign; it is null while there is no arc, with
     * fewer than two points, or after resetData, and every override here that checks it then uses
     * the superclass instead.
     */
    private StakeRoadManager      roadDesign      = null;

    /**
     * Closure is kept here rather than in the superclass; closePolygon and loadFromBytes set it
     * and toBytes persists it.
     */
    private boolean     closed          = false;

    /**
     * One bulge per vertex, for the segment that starts at that vertex: 0 is straight, and its
     * magnitude is the sagitta divided by half the chord. The list may be shorter than the vertex
     * list; getArcFactor reads missing entries as 0.
     */
    ArrayList<Double> bulges = new ArrayList<>();

    /**
     * Starts empty and uncalculated, so vertices can be added before onElementsChanged is called.
     */
    public CadRoadPolyline()
    {
        super();
    }

    @Override
    public boolean loadFromBytes(byte[] blob)
    {
        // Blob layout: a 16-byte header (start mileage double, point count int, closed int), then
        // 32 bytes per vertex (easting, northing, elevation and bulge doubles), then an optional
        // line-width double and line-type int. Example: 3 vertices need at least 112 bytes, and
        // toBytes writes 124.
        if (null == blob || blob.length <= 16)
        {
            return false;
        }

        startMileage = readDouble(blob, 0);

        int pointCount = readInt(blob, 8);
        closed = (readInt(blob, 12) == 1);
        // A point count larger than the blob can hold fails here, before any vertex is added.
        if (blob.length < 16 + pointCount * 32)
        {
            return false;
        }

        for (int i = 0; i < pointCount; ++i)
        {
            Point3D point = new Point3D();
            point.easting = readDouble(blob, 16 + i * 32);
            point.northing = readDouble(blob, 24 + i * 32);
            point.elevation = readDouble(blob, 32 + i * 32);
            if (Double.isNaN(point.elevation))
            {
                point.elevation = 0.0;
            }
            // Goes through addElement, which checks the vertex type and refreshes bounds; the
            // bulge is stored at the same index right after.
            addElement(point);

            bulges.add(readDouble(blob, 40 + i * 32));
        }

        // Width and type are optional trailers; blobs without them get width 0 and type 0, which
        // drawEntity treats as no named line type.
        if (blob.length > 16 + pointCount * 32)
        {
            lineWidth = readDouble(blob, 16 + pointCount * 32);
        }
        else
        {
            lineWidth = 0.0;
        }

        if (blob.length > 16 + pointCount * 32 + 8)
        {
            lineType = readInt(blob, 16 + pointCount * 32 + 8);
        }
        else
        {
            lineType = 0;
        }

        // Sets the calculated flag and builds the road design and bounds from the loaded vertices.
        onElementsChanged();

        // Cleared after loading because addElement set it for every vertex.
        modified = false;

        return true;
    }

    @Override
    public int getElementCount()
    {
        // A closed, calculated polyline with at least two points reports one extra element: the
        // first point repeated, served by getElement. Loops over the count therefore also cover
        // the closing segment. Example: 4 points give 5.
        if (elements.size() >= 2 && isValid2() && isClosed())
        {
            return elements.size() + 1;
        }

        return super.getElementCount();
    }

    @Override
    public void setStartStation(double startStation)
    {
        // Keeps an existing design's start mileage in step, so stations from locateStake and
        // fillStakeNode follow the new start without a rebuild.
        super.setStartStation(startStation);
        if (null != roadDesign)
        {
            roadDesign.setStartMileage(startStation);
        }
    }

    @Override
    public boolean closePolygon()
    {
        if (elements.size() < 2)
        {
            return false;
        }

        // Closing needs a real area: three or more points, or two points joined by an arc (a
        // nonzero first bulge); two points with a straight segment would only retrace the same
        // chord.
        if (elements.size() >= 3 || Math.abs(getArcFactor(0)) >= 0.000001)
        {
            closed = true;
        }
        else {
            return false;
        }

        // Rebuilds bounds and design so the segment from the last vertex back to the first is
        // included.
        return onElementsChanged();
    }

    @Override
    public boolean locateStake(double x0, double y0, double z0, tagStakeResult result)
    {
        if (null == roadDesign)
        {
            return super.locateStake(x0, y0, z0, result);
        }

        // Any ErrorType other than SUCCEED is reported as false.
        return (roadDesign.stakeCalculate(x0, y0, z0, result) == ErrorType.SUCCEED);
    }

    @Override
    protected void drawPathSegments(
            Canvas canvas, MapTransform mapTransform, Paint paint, float[] line1, boolean asPath)
    {
        if (null == roadDesign)
        {
            super.drawPathSegments(canvas, mapTransform, paint, line1, asPath);
        }
        else
        {
            // The visible clip rectangle in map coordinates; as the setters show, the array holds
            // minimum east, maximum north, maximum east, minimum north.
            double[] bounds = mapTransform.rectToCoordBounds(canvas.getClipBounds());

            tagRect rectTest = new tagRect();
            rectTest.setMinEast(bounds[0]);
            rectTest.setMaxNorth(bounds[1]);
            rectTest.setMaxEast(bounds[2]);
            rectTest.setMinNorth(bounds[3]);

            VectorNodeNE lineNodeList = new VectorNodeNE();
            // Only the part of the alignment inside the view is fetched, passing the map length of
            // 5 screen units.
            roadDesign.getNodeListInRect(rectTest, mapTransform.toMapLengthY(5.0F), lineNodeList);

            // A single node cannot form a segment, so nothing is drawn.
            if (lineNodeList.size() < 2)
            {
                return;
            }

            double[] vertexPoints = new double[(int) (lineNodeList.size() * 2)];
            for (int k = 0, position = 0; k < lineNodeList.size(); k++)
            {
                tagNodeNE nodeVertex = lineNodeList.get(k);

                // The design holds this class's easting in its north field and northing in its
                // east field (see buildRoadDesign), so reading north then east restores the
                // easting, northing order.
                vertexPoints[position++] = nodeVertex.getNorth();
                vertexPoints[position++] = nodeVertex.getEast();
            }

            float[] ptVertices = mapTransform.coordsToScreen(vertexPoints);

            if (asPath)
            {
                Path path1 = new Path();
                path1.moveTo(ptVertices[0], ptVertices[1]);

                for (int k = 2; k < ptVertices.length; k += 2)
                {
                    path1.lineTo(ptVertices[k], ptVertices[k + 1]);
                }

                canvas.drawPath(path1, paint);
            }
            else
            {
                // Two points are one segment and already in the x0, y0, x1, y1 form drawLines
                // expects.
                if (ptVertices.length == 4)
                {
                    canvas.drawLines(ptVertices, 0, 4, paint);
                }
                else
                {
                    // drawLines wants each segment as four floats, so inner vertices are written
                    // twice: N points (2N floats) become N−1 segments, 4N−4 floats. Example: 3
                    // points give 8 floats, segment 0 from the copy below and segment 1 from the
                    // loop at k = 2.
                    float[] line2 = new float[ptVertices.length * 2 - 4];
                    for (int j = 0; j < 4; ++j)
                    {
                        line2[j] = ptVertices[j];
                    }

                    for (int k = 2; k < ptVertices.length - 3; k += 2)
                    {
                        line2[k * 2 + 0] = ptVertices[k];
                        line2[k * 2 + 1] = ptVertices[k + 1];
                        line2[k * 2 + 2] = ptVertices[k + 2];
                        line2[k * 2 + 3] = ptVertices[k + 3];
                    }

                    canvas.drawLines(line2, paint);
                }
            }
        }
    }

    @Override
    protected void drawVertexNumbers(Canvas canvas, MapTransform mapTransform, float[] cross, Paint paint)
    {
        if (null == roadDesign)
        {
            super.drawVertexNumbers(canvas, mapTransform, cross, paint);
        }
        else
        {
            // Colour and style are saved and restored at the end because the Paint belongs to the
            // caller.
            int oldColor = paint.getColor();
            paint.setColor(mapTransform.getLineDigits());
            Paint.Style oldStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            double[] vertexPoints = new double[2];

            VectorNodeText lineNodeList = new VectorNodeText();
            // Labels come from the design's node text list, not from the stored vertices.
            roadDesign.getNodeTextList(lineNodeList, true, false, false);
            for (int k = 0; k < lineNodeList.size(); k++)
            {
                tagNodeText nodeVertex = lineNodeList.get(k);

                // Same north/east swap as in drawPathSegments.
                vertexPoints[0] = nodeVertex.getNorth();
                vertexPoints[1] = nodeVertex.getEast();
                float[] ptVertices = mapTransform.coordsToScreen(vertexPoints);
                canvas.drawCircle(ptVertices[0], ptVertices[1], 2.0f, paint);

                canvas.drawText(TextUtil.format2("%s", nodeVertex.getText()), ptVertices[0], ptVertices[1], paint);
            }

            paint.setStyle(oldStyle);
            paint.setColor(oldColor);
        }
    }

    @Override
    public boolean addElement(BaseElement e)
    {
        // Once calculated, the vertex list is frozen: new vertices are refused until resetData
        // clears the flag. Vertices of another element type are refused too.
        if (isValid2())
        {
            return false;
        }
        else if (getElementType() != e.getType())
        {
            return false;
        }

        elements.add(e);
        modified = true;
        refreshBounds();
        return true;
    }

    @Override
    public double getArea()
    {
        // Area comes from the densified copy built by getParent, where each arc is replaced by
        // one-degree chords, so arc areas are approximated; fewer than two vertices give 0.
        PolylineElement parent = (PolylineElement) getParent();
        if (null != parent)
        {
            return parent.getArea();
        }

        return 0;
    }

    @Override
    public double get3DArea()
    {
        // Same route as getArea, using the 3D area of the densified copy.
        PolylineElement parent = (PolylineElement) getParent();
        if (null != parent)
        {
            return parent.get3DArea();
        }

        return 0;
    }

    @Override
    public double getArcFactor(int index)
    {
        // Indices past the list, such as the repeated closing vertex or vertices added without a
        // bulge, read as straight.
        return (index < bulges.size()) ? bulges.get(index) : 0;
    }

    @Override
    protected void recalculateBounds()
    {
        // Nothing happens until onElementsChanged has set the calculated flag.
        if (!this.isValid2())
        {
            return;
        }

        // The design is rebuilt on every bounds recalculation, so vertex, bulge and closure
        // changes take effect here.
        roadDesign = buildRoadDesign();

        if (null == roadDesign)
        {
            super.recalculateBounds();
        }
        else
        {
            // With a design only X and Y come from getMapRange; Z keeps these sentinel values, and
            // X and Y keep them too if getMapRange reports failure.
            minZ = +1e10;
            minY = +1e10;
            minX = +1e10;
            maxZ = -1e10;
            maxY = -1e10;
            maxX = -1e10;

            double[] x1 = new double[1];
            double[] x2 = new double[1];
            double[] y1 = new double[1];
            double[] y2 = new double[1];
            if (roadDesign.getMapRange(x1, y1, x2, y2, false))
            {
                minX = x1[0];
                maxX = x2[0];
                minY = y1[0];
                maxY = y2[0];
            }
        }
    }

    @Override
    public double get3DLength()
    {
        double totalLength = 0.0;
        // getElementCount includes the repeated first vertex of a closed, calculated polyline, so
        // the closing segment is counted.
        for (int i = 0; i < getElementCount() - 1; i++)
        {
            Point3D point = (Point3D) getElement(i);

            double lengthValue = point.distance3DTo(getElement(i + 1));

            // The chord here is the 3D distance. Arc length from chord and bulge: half-chord dc,
            // sagitta dh = |bulge|·dc, radius r = (dc²+dh²)/(2dh), length 2r·atan2(dc, r−dh);
            // atan2 gives the right angle past a semicircle, where r−dh is negative. Example:
            // chord 2, bulge 1 gives dc 1, dh 1, r 1, length π.
            double bulge = getArcFactor(i);
            if (Math.abs(bulge) > 0.00000001)
            {
                double dc = lengthValue / 2.0;
                double dh = Math.abs(bulge) * dc;
                double r = (dc * dc + dh * dh) / (2 * dh);

                lengthValue = 2 * r * Math.atan2(dc, r - dh);
            }

            totalLength += lengthValue;
        }

        return totalLength;
    }

    @Override
    public int getSelectedIndex()
    {
        // The road design exposes no selectable vertex, so −1 is returned.
        if (null == roadDesign)
        {
            return super.getSelectedIndex();
        }

        return -1;
    }

    @Override
    public boolean resetData()
    {
        // Dropping the design and the flag lets addElement accept vertices again; the next
        // onElementsChanged rebuilds both.
        roadDesign = null;
        calculated = false;

        return true;
    }

    public StakeRoadManager buildRoadDesign()
    {
        // Without any arc this returns null, and the plain polyline code is used instead.
        if (!hasBulge() || getElementCount() < 2)
        {
            return null;
        }

        StakeRoadManager roadMake = new StakeRoadManager();
        roadMake.setStartMileage(getStartStation());
        roadMake.setRoadDesignType(DesignType.DESIGN_TYPE_COORDINATE);

        for (int i = 0; i < elements.size(); i++)
        {
            // The last vertex starts a segment only when closed; the modulo then wraps point2 to
            // vertex 0.
            if (i + 1 == elements.size() && !isClosed())
            {
                break;
            }

            Point3D point1 = (Point3D) getElement(i);
            Point3D point2 = (Point3D) getElement((i + 1) % elements.size());

            // Zero-length segments are dropped entirely, so any bulge on them is ignored.
            if (point1.isSame(point2))
            {
                // 避免重叠点
                continue;
            }

            // 插入第一个点
            if (i == 0 || roadMake.getCoordinateCount() == 0)
            {
                // The start POINT item goes in before the first segment that is kept, which also
                // covers leading segments skipped as zero-length.
                if (roadMake.getCoordinateCount() == 0)
                {
                    tagCoordinateItem coordinateItem = new tagCoordinateItem();
                    coordinateItem.setType(CoordinateType.COORDINATE_TYPE_POINT);
                    coordinateItem.setNorth(point1.easting);
                    coordinateItem.setEast(point1.northing);
                    roadMake.addCoordinateItem(coordinateItem);
                }
            }

            tagCoordinateItem coordinateItem = new tagCoordinateItem();

            // Each later item describes the segment ending at point2: a line below the threshold,
            // otherwise an arc.
            if (Math.abs(getArcFactor(i)) < 0.00000001)
            {
                coordinateItem.setType(CoordinateType.COORDINATE_TYPE_LINE);
            }
            else
            {
                coordinateItem.setType(CoordinateType.COORDINATE_TYPE_CIRCLE);

                // subAngle is half the central angle. When the sagitta exceeds half the chord the
                // arc is more than a semicircle, and acos(dc/r)+π/2 equals π−asin(dc/r). Example:
                // chord 10, bulge 0.5 gives dc 5, dh 2.5, r 6.25, subAngle asin(0.8) ≈ 0.927, arc
                // length ≈ 11.59.
                double dc = Math.sqrt(Math.pow(point1.easting - point2.easting, 2) + Math.pow(point1.northing - point2.northing, 2)) / 2;
                double dh = Math.abs(getArcFactor(i)) * dc;
                double r = (dc * dc + dh * dh) / (2 * dh);

                double subAngle = (dh > dc) ? Math.acos(dc / r) + Math.PI / 2 : Math.asin(dc / r);
                double angleValue = subAngle * 2 * r;
                coordinateItem.setLength(angleValue);
                coordinateItem.setRadius(r);
                // The flag is true for negative bulges, which in the DXF bulge convention turn
                // clockwise.
                coordinateItem.setDirectionR(getArcFactor(i) < 0.0);
            }
            coordinateItem.setNorth(point2.easting);
            coordinateItem.setEast(point2.northing);
            roadMake.addCoordinateItem(coordinateItem);
        }

        // The design is computed before it is returned; callers store it in roadDesign.
        roadMake.designCalculate(MakeType.MAKE_TYPE_INTEGRAL_SPACE, -1, 0.0);

        return roadMake;
    }

    @Override
    public boolean onElementsChanged()
    {
        // Set first because recalculateBounds returns at once while the flag is clear; that bounds
        // pass then builds the road design.
        calculated = true;

        // 创建道路线
        recalculateBounds();

        return calculated;
    }

    public StakeRoadManager getRoadDesign()
    {
        return roadDesign;
    }

    @Override
    public BaseElement getElement(int index)
    {
        // The valid range comes from getElementCount, so an index equal to the vertex count is
        // reachable only for a closed, calculated polyline, where it returns vertex 0 itself.
        if (index < 0 || index >= this.getElementCount())
        {
            return null;
        }
        else if (isClosed() && elements.size() == index)
        {
            return elements.get(0);
        }

        return super.getElement(index);
    }

    public boolean hasBulge()
    {
        // A single bulge above 1e-8 in magnitude is enough to switch the entity to road-design
        // mode.
        for (int i = 0; i < bulges.size(); i++)
        {
            if (Math.abs(bulges.get(i)) > 0.00000001)
            {
                return true;
            }
        }

        return false;
    }

    public boolean isSimpleArc()
    {
        // A closed pair of vertices with both bulges equal to 1 is two semicircles, a full circle
        // with the two points as a diameter.
        if (elements.size() != 2 || !isClosed())
        {
            return false;
        }

        return (Math.abs(bulges.get(0) - 1) < 0.000001 && Math.abs(bulges.get(1) - 1) < 0.000001);
    }

    public void setBulge(int index, double factor)
    {
        // Pads with straight bulges up to the index, so a later index can be set before earlier
        // ones.
        while (bulges.size() <= index)
        {
            bulges.add(0.0);
        }

        bulges.set(index, factor);
    }

    @Override
    public long drawEntity(boolean supportHeight, int enableSwing)
    {
        // Under two vertices nothing is drawn and 0 is returned.
        if (this.getElementCount() < 2)
        {
            return 0;
        }

        // Colour 0 keeps the library's current draw colour, and the entity then gets colour index
        // 256 below, which in the AutoCAD colour index means ByLayer.
        if (0 != color)
        {
            MxLibDraw.setDrawColor(splitColor(color));
        }

        MxLibDraw.setLineWidth((float) lineWidth);

        // Types 1 to 3 select named line types; 0 and unknown values leave the current one.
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
            case 0:
            default:
                break;
        }

        // For a closed polyline getElementCount includes the repeated first vertex; it is left out
        // of the path, and setClosed adds the closing segment instead.
        int addCount = isClosed() ? 1 : 0;

        Point3D point = (Point3D) getElement(0);
        // Points store CAD x in northing and y in easting (see the McDbPolyline constructor), so
        // northing goes first.
        MxLibDraw.pathMoveTo(roundDistance(point.northing), roundDistance(point.easting));
        for (int i = 1; i < this.getElementCount() - addCount; ++i)
        {
            point = (Point3D) getElement(i);
            MxLibDraw.pathLineTo(roundDistance(point.northing), roundDistance(point.easting));
        }

        long polyLineId = MxLibDraw.drawPathToPolyline();
        McDbPolyline element = new McDbPolyline(polyLineId);
        element.setConstantWidth(lineWidth);

        // Vertex k of the new polyline matches getElement(k); elevations are copied only with
        // supportHeight, bulges always, so arcs reappear in the CAD entity.
        for (int k = 0; k < element.numVerts(); k++)
        {
            if (supportHeight)
            {
                McGePoint3d pt = element.getPointAt(k);
                pt.z = roundDistance(((Point3D) getElement(k)).elevation);
                element.setPointAt(k, pt);
            }

            element.setBulgeAt(k, getArcFactor(k));
        }

        element.setClosed(addCount != 0);

        // Width and line type are reset so later library drawing is not affected.
        MxLibDraw.setLineWidth(0.0f);
        if (lineType != 0)
        {
            MxLibDraw.setLineType("");
        }

        if (0 == color)
        {
            element.setColorIndex(256);
        }

        // Bit 0x02 of enableSwing adds a black length label to each segment.
        if ((enableSwing & 0x02) > 0)
        {
            MxLibDraw.setDrawColor(splitColor(0xFF000000));

            UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

            // Stations start at the start station and advance by each segment's arc length, so
            // fillStakeNode places each label at its segment's middle station.
            double fromStation = getStartStation();
            tagStakeNode stakeNode = new tagStakeNode();

            for (int i = 0; i < this.getElementCount() - 1; ++i)
            {
                Point3D point1 = (Point3D) getElement(i);

                double segmentLength = point1.distanceTo(getElement(i + 1));
                double bulgeFactor = getArcFactor(i);
                if (Math.abs(bulgeFactor) > 0.00000001)
                {
                    double dc = segmentLength / 2;
                    double dh = Math.abs(bulgeFactor) * dc;
                    double r = (dc * dc + dh * dh) / (2 * dh);

                    segmentLength = 2 * r * Math.atan2(dc, r - dh);
                }

                fillStakeNode(fromStation + segmentLength / 2.0, 0.0, stakeNode);
                fromStation += segmentLength;

                // Segments under 0.0001 get no label, but the station has already advanced past
                // them.
                if (segmentLength<0.0001)
                {
                    continue;
                }

                // With supportHeight the label shows the 3D chord, otherwise the 2D arc length;
                // both are converted to the project length unit.
                String textContent = supportHeight ?
                        TextUtil.formatDouble(lengthUnit.fromMeters(point1.distance3DTo(getElement(i + 1)))) + lengthUnit.getSuffix() :
                        TextUtil.formatDouble(lengthUnit.fromMeters(segmentLength)) + lengthUnit.getSuffix();

                // Text height is 5% of the segment length, so short segments get small labels;
                // horizontal mode 1 and vertical mode 2 centre the text on the midpoint node.
                long textID = MxLibDraw.drawText(
                        roundDistance(stakeNode.getEast()),
                        roundDistance(stakeNode.getNorth()),
                        roundDistance(segmentLength * 0.05),
                        textContent);
                McDbText text = new McDbText(textID);
                McGePoint3d pt = text.position();

                if (supportHeight)
                {
                    pt.z = roundDistance((point1.elevation + ((Point3D) getElement(i + 1)).elevation) / 2.0);
                }

                text.setPosition(pt);
                text.setHeight(segmentLength * 0.05);
                text.setWidthFactor(1.0);
                text.setRotation(0.0);
                text.setHorizontalMode(1);
                text.setVerticalMode(2);
            }
        }

        // Bit 0x04 adds perimeter and area labels at the centroid, for closed polylines only.
        if (isClosed() && (enableSwing & 0x04) > 0)
        {
            MxLibDraw.setDrawColor(splitColor(0xFF000000));

            // 显示元素周长和面积
            Point3D centerPoint = getCentroid();
            if (null != centerPoint)
            {
                UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

                String textContent = supportHeight ?
                        TextUtil.formatDouble(lengthUnit.fromMeters(get3DLength())) + lengthUnit.getSuffix() :
                        TextUtil.formatDouble(lengthUnit.fromMeters(getTotalLength())) + lengthUnit.getSuffix();

                // Both labels share the centroid and a height of 5% of the Y extent; vertical mode
                // 1 (bottom) sets the perimeter above the point and mode 3 (top) sets the area
                // below it.
                long textID = MxLibDraw.drawText(
                        roundDistance(centerPoint.northing),
                        roundDistance(centerPoint.easting),
                        roundDistance((maxY - minY) * 0.05),
                        textContent);
                McDbText text = new McDbText(textID);
                McGePoint3d pt = text.position();
                if (supportHeight)
                {
                    pt.z = roundDistance((minZ + maxZ) / 2);
                }
                text.setPosition(pt);
                text.setHeight((maxY - minY) * 0.05);
                text.setWidthFactor(1.0);
                text.setRotation(0.0);
                text.setHorizontalMode(1);
                text.setVerticalMode(1);

                textContent = supportHeight ?
                        TextUtil.formatDouble(lengthUnit.toAreaUnits(get3DArea())) + lengthUnit.getAreaSuffix() :
                        TextUtil.formatDouble(lengthUnit.toAreaUnits(getArea())) + lengthUnit.getAreaSuffix();

                long textID2 = MxLibDraw.drawText(
                        roundDistance(centerPoint.northing),
                        roundDistance(centerPoint.easting),
                        roundDistance((maxY - minY) * 0.05),
                        textContent);
                McDbText text2 = new McDbText(textID2);
                McGePoint3d pt2 = text2.position();
                if (supportHeight)
                {
                    pt2.z = roundDistance((minZ + maxZ) / 2);
                }
                text2.setPosition(pt2);
                text2.setHeight((maxY - minY) * 0.05);
                text2.setWidthFactor(1.0);
                text2.setRotation(0.0);
                text2.setHorizontalMode(1);
                text2.setVerticalMode(3);
            }
        }

        return polyLineId;
    }

    @Override
    public int getSubType()
    {
        return R.drawable.icon_menu_cad_polyline;
    }

    @Override
    public String getDescription(Context context)
    {
        // The prompt depends on whether a first point has been placed yet.
        return elements.size() == 0 ? context.getString(R.string.cad_element_type_first_point) :
                context.getString(R.string.cad_element_type_next_point);
    }

    @Override
    public ArrayList<NamePair> getLinkedItems()
    {
        ArrayList<NamePair> itemList = new ArrayList<>();
        // Stays empty until the entity is calculated.
        if (!this.isValid2())
        {
            return itemList;
        }

        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

        NamePair stationItem = new NamePair();
        stationItem.key = AppHelper.getStringById(R.string.label_length_2d);
        // Only the 2D length is offered, in the project unit with its suffix.
        stationItem.value = TextUtil.formatDouble(lengthUnit.fromMeters(getTotalLength())) + lengthUnit.getSuffix();
        itemList.add(stationItem);

        return itemList;
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.ENTITY_TYPE_CAD_LWPOLYLINE;
    }

    @Override
    public ArrayList<tagStakeNode> getStakeNodes()
    {
        if (null == roadDesign)
        {
            return super.getStakeNodes();
        }

        // 获取所有节点
        ArrayList<tagStakeNode> nodeList = new ArrayList<>();
        // Each node of the design, in the design's own order, is copied into a fresh tagStakeNode.
        for (int k = 0; k < roadDesign.getRoadNodeCount(); k++)
        {
            tagStakeNode node = new tagStakeNode();
            roadDesign.getRoadNodeItem(k, node);
            nodeList.add(node);
        }

        return nodeList;
    }

    @Override
    public double getDistanceTo(Point3D point)
    {
        if (null == roadDesign)
        {
            return super.getDistanceTo(point);
        }

        tagStakeResult stakeResult = new tagStakeResult();
        // When the point can be staked, its perpendicular offset from the alignment is the
        // distance.
        if (locateStake(point.easting, point.northing, point.elevation, stakeResult))
        {
            return Math.abs(stakeResult.getOffset());
        }

        // 找个最近的点
        double nearestDistance = 1.e10;
        // The fallback measures to the nearest vertex, not the nearest point on a segment.
        for (int i = 0; i < getElementCount(); ++i)
        {
            nearestDistance = Math.min(point.distanceTo(getElement(i)), nearestDistance);
        }

        return nearestDistance;
    }

    @Override
    public double getTotalLength()
    {
        double totalLength = 0.0;
        for (int i = 0; i < getElementCount() - 1; i++)
        {
            Point3D point = (Point3D) getElement(i);

            // Same arc formula as get3DLength but on the 2D chord; this is the length that
            // getLinkedItems and the perimeter label show.
            double lengthValue = point.distanceTo(getElement(i + 1));

            double bulge = getArcFactor(i);
            if (Math.abs(bulge) > 0.00000001)
            {
                double dc = lengthValue / 2.0;
                double dh = Math.abs(bulge) * dc;
                double r = (dc * dc + dh * dh) / (2 * dh);

                lengthValue = 2 * r * Math.atan2(dc, r - dh);
            }

            totalLength += lengthValue;
        }

        return totalLength;
    }

    @Override
    public BoundedEntity scale(double factor)
    {
        PolylineElement parent = (PolylineElement) getParent();

        // Scaling runs on the densified plain copy, and that copy's result is returned; fewer than
        // two vertices give null.
        return parent == null ? null : parent.scale(factor);
    }

    @Override
    public Point3D projectPoint(Point3D targetPoint)
    {
        if (null == roadDesign)
        {
            return super.projectPoint(targetPoint);
        }

        Point3D projectPoint = null;

        tagStakeResult stakeResult = new tagStakeResult();
        if (locateStake(targetPoint.easting, targetPoint.northing, targetPoint.elevation, stakeResult))
        {
            projectPoint = new Point3D();
            // The deltas are in design axes, so delta north is added to easting and delta east to
            // northing.
            projectPoint.easting = targetPoint.easting + stakeResult.getDeltaNorth();
            projectPoint.northing = targetPoint.northing + stakeResult.getDeltaEast();
            projectPoint.elevation = targetPoint.elevation + stakeResult.getDeltaHeight();
        }
        else
        {
            // 找个最近的点
            double nearestDistance = 1.e10;
            int nearestIndex = -1;
            // The fallback looks only at stored vertices and returns the stored vertex object
            // itself, not a copy.
            for (int i = 0; i < elements.size(); ++i)
            {
                double distance = ((Point3D) elements.get(i)).distanceTo(targetPoint);
                if (nearestDistance > distance)
                {
                    nearestDistance = distance;
                    nearestIndex = i;
                }
            }

            if (nearestIndex >= 0 && nearestIndex < elements.size())
            {
                projectPoint = (Point3D) elements.get(nearestIndex);
            }
        }

        return projectPoint;
    }

    @Override
    public BoundedEntity getParent()
    {
        // A new plain polyline is built on each call; under two vertices gives null.
        if (getElementCount() < 2)
        {
            return null;
        }
        PolylineElement polyline = new PolylineElement();
        polyline.setColor(getColor());
        polyline.setStartStation(this.getStartStation());
        polyline.setSpacing(getLength());
        polyline.setStyle(getPointCount());
        for (int i = 0; i < getElementCount(); ++i)
        {
            // The same Point3D objects are added, each followed by the interior points of its arc,
            // if any.
            Point3D point = (Point3D) getElement(i);
            polyline.addElement(point);

            double bulge = getArcFactor(i);
            // For an arc segment, the centre comes from the chord azimuth plus the offset hudu,
            // whose sign follows the bulge; then a point is added for each degree of central
            // angle. Example: chord 2, bulge 1 gives r 1 and central angle π, so about 179
            // interior points.
            if (Math.abs(bulge) > 0.0001 && (i + 1) < getElementCount())
            {
                double dc = point.distanceTo(getElement(i + 1)) / 2;
                double dh = Math.abs(bulge) * dc;
                double r = (dc * dc + dh * dh) / (2 * dh);

                // Half the central angle, as in buildRoadDesign.
                double subAngle = (dh > dc) ? Math.acos(dc / r) + Math.PI / 2 : Math.asin(dc / r);
                double hudu = (Math.PI / 2 + subAngle) * ((bulge > 0) ? 1 : -1);

                // azimuthTo is in degrees and is converted to radians here.
                double ang = point.azimuthTo(getElement(i + 1)) * Math.PI / 180 + hudu;

                // 圆弧圆心
                Point3D centerPoint = new Point3D();
                centerPoint.easting = point.easting - Math.cos(ang) * r;
                centerPoint.northing = point.northing - Math.sin(ang) * r;
                centerPoint.elevation = point.elevation;
                // Sweeping starts at one degree and stops before the full angle, so the end
                // vertices are not repeated; the sign reverses the sweep for positive bulges.
                for (double k1 = Math.PI / 180; k1 < subAngle * 2; k1 += Math.PI / 180)
                {
                    Point3D point1 = new Point3D();
                    point1.easting = centerPoint.easting + Math.cos(((bulge > 0) ? -1 : 1) * k1 + ang) * r;
                    point1.northing = centerPoint.northing + Math.sin(((bulge > 0) ? -1 : 1) * k1 + ang) * r;
                    point1.elevation = centerPoint.elevation;
                    polyline.addElement(point1);
                }
            }
        }

        // A closed source gives a closed copy, which also calculates it; an open copy is
        // calculated only if this entity is.
        if (isClosed())
        {
            polyline.closePolygon();
        }
        else if (isValid2())
        {
            polyline.onElementsChanged();
        }

        return polyline;
    }

    @Override
    public BoundedEntity buffer(double distance)
    {
        // Instead of offsetting, this resamples the polyline in place: a point is inserted every
        // distance units of station, arcs keep their curvature through recomputed bulges, and this
        // is returned. Fewer than two points or an uncalculated entity are returned unchanged.
        if (elements.size() < 2 || !isValid2())
        {
            return this;
        }

        ArrayList<BaseElement> elementList = new ArrayList<>();
        ArrayList<Double> bulgeList = new ArrayList<>();

        elementList.add((Point3D) elements.get(0));

        // startStation is the next station to insert; endStation runs to the end of the current
        // segment.
        double startStation = getStartStation() + distance;
        double endStation = getStartStation();
        double lastBulge;
        // One pass per segment, plus the closing segment when closed.
        for (int i = 1; i < elements.size() + (isClosed() ? 1 : 0); ++i)
        {
            Point3D pt = (Point3D) elements.get(i - 1);
            Point3D pt2 = (Point3D) elements.get(i % elements.size());
            double halfLength = pt.distanceTo(pt2) / 2.0;
            double bulge = getArcFactor(i - 1);

            double dh = Math.abs(bulge) * halfLength;
            double r;
            // Arc length uses the same formula as getTotalLength; r stays 0 on straight segments
            // to mark them.
            if (dh > 0.0001)
            {
                r = (halfLength * halfLength + dh * dh) / (2 * dh);

                double sita = Math.atan2(halfLength, r - dh);
                if (sita < 0)
                {
                    sita += Math.PI * 2;
                }

                endStation += sita * 2 * r;
            }
            else
            {
                endStation += halfLength * 2;
                r = 0;
            }

            // Points go in at each station before the segment end, through fillStakeNode, which
            // uses roadDesign when present. Example: a straight segment 25 long from station 0
            // with distance 10 gets points at 10 and 20, and 30 carries over to the next segment.
            for (; startStation < endStation - 0.0001; startStation += distance)
            {
                tagStakeNode node = new tagStakeNode();
                if (!fillStakeNode(startStation, 0, node))
                {
                    break;
                }

                Point3D addPoint1 = new Point3D();
                // Swaps back from design axes.
                addPoint1.easting = node.getNorth();
                addPoint1.northing = node.getEast();
                addPoint1.elevation = node.getHeight();
                if (r > 0.0001)
                {
                    // Bulge of the sub-chord from the previous point: with half-chord d1 on radius
                    // r, the sagitta r−√(r²−d1²) divided by d1, signed as the original bulge. Each
                    // entry goes in with the chord ending at the new point, so bulgeList[k]
                    // belongs to the segment starting at elementList[k].
                    double d1 = addPoint1.distanceTo(elementList.get(elementList.size() - 1)) / 2;
                    lastBulge = Math.signum(bulge) * (r - Math.sqrt(r * r - d1 * d1)) / d1;
                }
                else
                {
                    lastBulge = 0;
                }

                bulgeList.add(lastBulge);
                elementList.add(addPoint1);
            }

            // A station landing on the vertex is skipped, so the vertex is not added twice.
            if (Math.abs(startStation - endStation) < 0.0001)
            {
                startStation += distance;
            }

            // Bulge of the last sub-chord, up to the original end vertex.
            if (r > 0.0001)
            {
                double d2 = pt2.distanceTo(elementList.get(elementList.size() - 1)) / 2;
                lastBulge = Math.signum(bulge) * (r - Math.sqrt(r * r - d2 * d2)) / d2;
            }
            else
            {
                lastBulge = 0;
            }

            bulgeList.add(lastBulge);
            // The closing segment ends at vertex 0, already first in the list, so it is not
            // appended again.
            if (i < elements.size())
            {
                elementList.add(pt2);
            }
        }

        elements.clear();
        elements.addAll(elementList);
        // Bulges are replaced only if the list had entries; with none, all segments stay straight.
        if (bulges.size() > 0)
        {
            bulges.clear();
            bulges.addAll(bulgeList);
        }

        // 立刻重新计算路线
        roadDesign = buildRoadDesign();

        modified = true;

        return this;
    }

    @Override
    public boolean fillStakeNode(double x, double y, tagStakeNode pNode)
    {
        if (null == roadDesign)
        {
            return super.fillStakeNode(x, y, pNode);
        }

        // With a design, the node comes from the design's lookup by mileage, with x as the
        // station.
        return roadDesign.getNodeFormMileage(x, false, y, 90.0, pNode);
    }

    @Override
    public byte[] toBytes()
    {
        // Only stored vertices are written, not the repeated closing point; closure travels as the
        // flag.
        int pointCount = elements.size();

        // 16-byte header, 32 bytes per vertex and 12 for width and type, the layout loadFromBytes
        // reads.
        byte[] buffer = new byte[16 + 32 * pointCount + 12];

        writeDouble(startMileage, buffer, 0);
        writeInt(pointCount, buffer, 8);
        writeInt(closed ? 1 : 0, buffer, 12);
        for (int i = 0; i < pointCount; ++i)
        {
            Point3D point = (Point3D) elements.get(i);
            writeDouble(point.easting, buffer, 16 + i * 32);
            writeDouble(point.northing, buffer, 24 + i * 32);
            writeDouble(point.elevation, buffer, 32 + i * 32);
            writeDouble(getArcFactor(i), buffer, 40 + i * 32);
        }

        writeDouble(lineWidth, buffer, 16 + pointCount * 32);
        writeInt(lineType, buffer, 16 + pointCount * 32 + 8);
        return buffer;
    }

    @Override
    public boolean hitTest(tagRect rect, double station, double sideDistance, VectorNodeNE arcNodes)
    {
        if (null != roadDesign)
        {
            // A nonzero side distance goes to the design's assist-line node query with that
            // distance; otherwise nodes of the alignment inside the rectangle are returned.
            if (Math.abs(sideDistance) > 0.0001)
            {
                return roadDesign.getAssistRoadNodeList(rect, false, -1, sideDistance, station, arcNodes);
            }
            else
            {
                return roadDesign.getNodeListInRect(rect, station, arcNodes);
            }
        }

        return super.hitTest(rect, station, sideDistance, arcNodes);
    }

    @Override
    public void invalidate()
    {
        // The bulge list is first made exactly one per vertex.
        while (bulges.size() < elements.size())
        {
            bulges.add(0.0);
        }
        while (bulges.size() > elements.size())
        {
            bulges.remove(bulges.size() - 1);
        }

        //弧度倒写
        for (int i = 0; i < (bulges.size() - 1) / 2; ++i)
        {
            // Only the first n−1 bulges belong to segments of an open line, so they are mirrored
            // while the last stays in place. Example: [a, b, c, 0] becomes [c, b, a, 0], and the
            // next loop negates all of them.
            Double v = bulges.get(i);

            bulges.set(i, bulges.get(bulges.size() - 2 - i));
            bulges.set(bulges.size() - 2 - i, v);
        }

        //弧度正负取反
        for (int i = 0; i < bulges.size(); ++i)
        {
            // Travelling an arc backwards turns it the other way, so every bulge changes sign.
            bulges.set(i, -bulges.get(i));
        }

        //反写点坐标及高程
        super.invalidate();

        //立刻重新计算路线
        roadDesign = buildRoadDesign();
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public boolean isValid2()
    {
        // True once onElementsChanged has run since construction or the last resetData.
        return calculated;
    }

    @Override
    public boolean canEditVertices()
    {
        // Vertex editing is refused while a road design exists.
        if (null != roadDesign)
        {
            return false;
        }

        return super.canEditVertices();
    }

    @Override
    public boolean intersectsGeometry(Geometry otherGeometry)
    {
        if (null == roadDesign)
        {
            return super.intersectsGeometry(otherGeometry);
        }

        Coordinate[] coordinateList = otherGeometry.getCoordinates();
        // Fewer than four coordinates give false. Only the first and third are used, as opposite
        // corners of the box; in a JTS rectangle polygon these are diagonal.
        if (null == coordinateList || coordinateList.length < 4 || elements.size() < 2)
        {
            return false;
        }

        // 框中心点落在线路范围内，且偏距不超过框对角线的一半
        tagStakeResult stakeResult = new tagStakeResult();
        // Example: corners (0,0) and (10,10) give centre (5,5) and half-diagonal ≈ 7.07; a hit
        // needs a station strictly inside the alignment and an offset of at most 7.07.
        if (ErrorType.SUCCEED == roadDesign.stakeCalculate(
                (coordinateList[0].x + coordinateList[2].x) / 2,
                (coordinateList[0].y + coordinateList[2].y) / 2,
                0.0,
                stakeResult) && (stakeResult.getMileage() > getStartStation())
                    && stakeResult.getMileage() < (getTotalLength() + getStartStation())
                    && Math.abs(stakeResult.getOffset()) <= NumberParser.calcDistance(
                            coordinateList[0].x,
                            coordinateList[0].y,
                            coordinateList[2].x,
                            coordinateList[2].y) / 2)
        {
            return true;
        }

        return false;
    }

    @Override
    public void handleTap(Point point, Point3D coordinate, double[] zoomScale, Canvas canvas, MapTransform mapTransform, Paint paint)
    {
        if (null != roadDesign)
        {
            VectorNodeNE nodeList = new VectorNodeNE();
            // Unlike drawPathSegments, the whole alignment is fetched, not only the visible part.
            roadDesign.getNodeList(mapTransform.toMapLengthY(5.0F), nodeList);

            if (nodeList.size() < 2)
            {
                return;
            }

            int bkColor = 0xFF000000;

            // Colour 0 keeps the paint colour; a colour equal to the point-digit colour is
            // replaced by the line-digit colour.
            if (0 != color)
            {
                bkColor = paint.getColor();
                if (color == mapTransform.getPointDigits())
                {
                    paint.setColor(mapTransform.getLineDigits());
                }
                else
                {
                    paint.setColor(color);
                }
            }

            // N nodes become N−1 segments of four floats; inner nodes are written twice, as the
            // end of one segment and the start of the next. Example: 3 nodes fill indices 0–1, 2–5
            // and 6–7.
            float[] line2 = new float[(int) ((nodeList.size() - 1) * 4)];

            float x1;
            float y1;
            for (int i = 0; i < nodeList.size(); ++i)
            {
                tagNodeNE nodeValue = nodeList.get(i);
                x1 = point.x;
                y1 = point.y;
                if (null != zoomScale)
                {
                    // Each node's offset from the tapped coordinate is divided by the map scale
                    // and added to the tap point; y is negated because screen y grows downward,
                    // and zoomScale, when given, scales each axis.
                    x1 += (float) (((nodeValue.getEast() - coordinate.northing) / mapTransform.getScaleY()) * zoomScale[0]);
                    y1 += (float) (-((nodeValue.getNorth() - coordinate.easting) / mapTransform.getScaleY()) * zoomScale[1]);
                }
                else
                {
                    x1 += (float) ((nodeValue.getEast() - coordinate.northing) / mapTransform.getScaleY());
                    y1 += (float) (-(nodeValue.getNorth() - coordinate.easting) / mapTransform.getScaleY());
                }

                if (i == 0)
                {
                    line2[i * 4 + 0] = x1;
                    line2[i * 4 + 1] = y1;
                }
                else if (i == nodeList.size() - 1)
                {
                    line2[i * 4 - 2] = x1;
                    line2[i * 4 - 1] = y1;
                }
                else
                {
                    line2[i * 4 - 2] = line2[i * 4 + 0] = x1;
                    line2[i * 4 - 1] = line2[i * 4 + 1] = y1;
                }
            }

            canvas.drawLines(line2, paint);

            if (0 != color)
            {
                paint.setColor(bkColor);
            }
        }
        else
        {
            super.handleTap(point, coordinate, zoomScale, canvas, mapTransform, paint);
        }
    }

    public CadRoadPolyline(McDbPolyline polyline)
    {
        // Colour index 256 (ByLayer) leaves color at its default; any other index is read as RGB.
        entityId = polyline.m_lId;
        if (polyline.getColorIndex() != 256)
        {
            int[] rgb = polyline.getColor();
            color = Color.rgb(rgb[0], rgb[1], rgb[2]);
        }
        lineWidth = polyline.getConstantWidth();

        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
        for (int i = 0; i < polyline.numVerts(); i++)
        {
            McGePoint3d pointAt = polyline.getPointAt(i);
            // With UCS enabled, x and y are converted from WCS; z is kept as read.
            if (CadSettings.ucsEnabled)
            {
                double[] ucsPoint = MxFunction.wcsToUcs(pointAt.x, pointAt.y, 0.0);
                pointAt.x = ucsPoint[0];
                pointAt.y = ucsPoint[1];
            }

            Point3D point = new Point3D();
            // CAD y goes to easting and x to northing, converted from the project length unit to
            // metres.
            point.easting = lengthUnit.toMeters(pointAt.y);
            point.northing = lengthUnit.toMeters(pointAt.x);
            point.elevation = lengthUnit.toMeters(pointAt.z);
            if (Double.isNaN(point.elevation))
            {
                point.elevation = 0.0;
            }

            // 与上一个点重合时，用新点替换上一个点
            if (elements.size() > 0)
            {
                // The old vertex and its bulge are removed, so the new vertex's bulge is the one
                // kept.
                if (point.isSame(elements.get(elements.size() - 1)))
                {
                    elements.remove(elements.size() - 1);
                    bulges.remove(bulges.size() - 1);
                }
            }
            // addElement accepts here because the entity is not yet calculated.
            addElement(point);
            bulges.add(polyline.getBulgeAt(i));
        }

        if (polyline.isClosed())
        {
            // closePolygon calls onElementsChanged itself; the call after it runs in every case,
            // so a polyline that cannot close still ends up calculated and open.
            closePolygon();
        }

        onElementsChanged();
    }
}
