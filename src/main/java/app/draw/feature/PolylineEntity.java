/*
 * Models a polyline made of surveyed vertices (easting, northing, elevation) and serves screen
 * drawing, hit testing, JTS geometry, CAD output and stakeout along the line. Vertices live in the
 * inherited elements list. Adding or removing the last vertex drops the cached geometry, so
 * buildGeometry rebuilds from the current vertices. Screen drawing flattens the vertices into
 * easting, northing arrays, maps them through MapTransform and draws them as separate segments,
 * while drawEntity writes the path and optional labels into the MxLibDraw document. Stationing
 * starts at getStartStation and adds distanceTo segment lengths: fillStakeNode maps a station and
 * offset to a point, and locateStake maps a measured point back, calling fillStakeNode to sign
 * vertex offsets. The finished flag is set by refreshBounds or loadBounds, cleared by resetState
 * and reported by hasValidData.
 */
package app.draw.feature;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.MxDraw.McDb3DPolyline;
import com.MxDraw.McDbPolyline;
import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxLibDraw;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.gis.style.GisStyle;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.display.DisplayItemFormatter;

import app.cad.entity.EntityType;
import app.cad.entity.IdPointElement;
import app.cad.entity.Point3D;
import app.map.MapTransform;

import java.util.ArrayList;

/**
 * Vertices are read through getElement(i) and the inherited elements list; many methods return
 * early, or return false, with fewer than two vertices, since a line needs at least one segment.
 */
public class PolylineEntity extends DrawFeature
{
    /**
     * Easting, northing doubles reused by drawElement between calls; set to null when the line
     * drops below two vertices.
     */
    private double[] coordCache;

    /**
     * Segment endpoint floats for Canvas.drawLines, reused by drawElement while the screen float
     * count stays the same.
     */
    private float[] drawBuffer;

    /**
     * Cached result of buildGeometry; addElement and removeLastElement reset it to null so the
     * next call rebuilds it.
     */
    Geometry geometry = null;

    /**
     * True once the line has been completed by refreshBounds or loaded by loadBounds; resetState
     * clears it and hasValidData returns it.
     */
    protected boolean  finished = false;

    //投影到线段上: alongDistance 为沿线距离, offset 为垂距
    private boolean projectOntoSegment(Point3D ptStart, Point3D ptEnd, Point3D point, double[] alongDistance, double[] offset) {
        // Angles are in degrees. The angle between the segment and the start-to-point ray gives
        // along = d·cos and offset = d·sin. Example: a 30 degree difference and d = 10 give along
        // 8.66 and offset 5.0, with the sign coming from the sine. Results go out through
        // one-element arrays.
        double fAzimuth = ptStart.azimuthTo(ptEnd);
        double fDeltaAzimuth = ptStart.azimuthTo(point) - fAzimuth;
        // Folds a zero or negative difference into (0, 360]; cosine and sine are unchanged by the
        // 360 shift.
        if (!(fDeltaAzimuth > 0.0)) {
            fDeltaAzimuth += 360.0;
        }
        double fDistance = ptStart.distanceTo(point);
        double fRadian = fDeltaAzimuth * Math.PI / 180.0;
        alongDistance[0] = Math.cos(fRadian) * fDistance;
        offset[0] = fDistance * Math.sin(fRadian);
        // True only when the foot of the perpendicular lies on the segment, allowing 1e-6 past
        // either end; both outputs are written even when false.
        return !(alongDistance[0] + 1e-06 < 0.0) && !(alongDistance[0] > ptStart.distanceTo(ptEnd) + 1e-06);
    }

    @Override
    public Point3D getPointAt(double minEasting, double maxEasting, double minNorthing, double maxNorthing) {
        // Returns the first vertex, in order, lying strictly inside the box; a point on an edge
        // does not match, and null means no vertex is inside.
        for (int i = 0; i < getElementCount(); ++i) {
            Point3D point = getElement(i);
            if (point.easting > minEasting && point.easting < maxEasting) {
                if (point.northing > minNorthing && point.northing < maxNorthing) {
                    return point;
                }
            }
        }

        return null;
    }

    @Override
    public boolean addElement(IdPointElement element) {
        // The cached geometry is dropped before the change so buildGeometry cannot return a shape
        // that lacks this vertex.
        geometry = null;
        return super.addElement(element);
    }

    @Override
    public boolean removeLastElement() {
        // Same cache reset as addElement, so the removed vertex does not linger in the geometry.
        geometry = null;
        return super.removeLastElement();
    }

    /**
     * Two vertices make one segment, the least a line needs; isValid uses the same test.
     */
    public boolean hasMinVertices() {
        return  (elements.size() >= 2);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_SHP_POLYLINE;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Returns null with no vertices. One vertex gives POINT, a closed line (isClosed) gives
     * POLYGON, and anything else gives LINESTRING, written as easting northing pairs.
     */
    public Geometry buildGeometry() {
        if (elements.size() < 1) {
            return null;
        }

        // Returns the cached shape when there is one; a failed parse leaves the cache null, so the
        // next call tries again.
        if (geometry != null) {
            return geometry;
        }

        GeometryFactory geometryFactory = new GeometryFactory();

        WKTReader reader = new WKTReader(geometryFactory);

        String szEntity = "";
        // Example: open vertices (1, 2) and (3, 4) give the text LINESTRING (1.0 2.0,3.0 4.0),
        // with each coordinate written by Double.toString.
        if (1 == elements.size()) {
            szEntity += "POINT (";
        }
        else {
            if (isClosed()) {
                szEntity += "POLYGON((";
            } else {
                szEntity += "LINESTRING (";
            }
        }

        for (int i = 0; i < getElementCount(); ++i) {
            if (0 != i) {
                szEntity += ",";
            }
            szEntity += Double.toString(getElement(i).easting) + " ";
            szEntity += Double.toString(getElement(i).northing);
        }

        if (isClosed()) {
            // In this branch there are at least four vertices, because isClosed needs more than
            // three. The first vertex is written once more after the last one before the ring text
            // is ended with two parentheses.
            if (elements.size() >= 3) {
                szEntity += ",";
                szEntity += Double.toString(getElement(0).easting) + " ";
                szEntity += Double.toString(getElement(0).northing);
            }
            szEntity += "))";
        }
        else {
            szEntity += ")";
        }

        // WKTReader.read throws on malformed text; the exception is dropped and geometry stays
        // null, so callers must handle a null result.
        try {
            geometry = reader.read(szEntity);
        } catch (Exception e) {

        }

        return geometry;
    }

    /**
     * Returns the z part of the cross product of (a − c) and (b − c); its sign tells which side of
     * the line from c through a the point b lies on, and zero means on it. Example: a = (1, 0), b
     * = (0, 1), c = (0, 0) gives 1·1 − 0·0 = 1.
     */
    private double crossProduct(double ax, double ay, double bx, double by, double cx, double cy)
    {
        double abx = ax - cx;
        double aby = ay - cy;
        double acx = bx - cx;
        double acy = by - cy;


        return abx*acy - acx*aby;
    }

    //判断两条线段是否相交(含端点接触)

    protected boolean segmentsIntersect(Point3D pLineStart, Point3D pLineEnd, double x1, double y1, double x3, double y3)
    {
        // A bounding box test comes first: if the boxes of the two segments miss each other on
        // either axis, the segments cannot meet. Strict less-than lets boxes that share only an
        // edge or corner go on to the side tests.
        if (Math.max(pLineStart.easting, pLineEnd.easting) < Math.min(x1, x3)) {
            return false;
        }

        if (Math.max(x1, x3) < Math.min(pLineStart.easting, pLineEnd.easting)) {
            return false;
        }

        if (Math.max(pLineStart.northing, pLineEnd.northing) < Math.min(y1, y3)) {
            return false;
        }


        if (Math.max(y1, y3) < Math.min(pLineStart.northing, pLineEnd.northing)) {
            return false;
        }


        // The operand order makes this product negative only when (x1, y1) and (x3, y3) lie
        // strictly on the same side of the line through the polyline segment, which rules out a
        // crossing; a zero from a touching end lets the test pass.
        if (crossProduct(x1, y1, pLineEnd.easting, pLineEnd.northing, pLineStart.easting, pLineStart.northing)*
            crossProduct(pLineEnd.easting, pLineEnd.northing, x3, y3, pLineStart.easting, pLineStart.northing)< 0) {
            return false;
        }

        // The same test with the roles swapped: both polyline endpoints strictly on one side of
        // the line through (x1, y1) and (x3, y3) means no crossing.
        if (crossProduct(pLineStart.easting, pLineStart.northing, x3, y3, x1, y1)*
                crossProduct(x3, y3, pLineEnd.easting, pLineEnd.northing, x1, y1)< 0) {
            return false;
        }

        // Both side tests passed, so the segments cross or touch; collinear segments with
        // overlapping boxes also end here, because every cross product is zero.
        return true;
   }


    @Override
    public boolean containsRect(double top, double bottom, double left, double right) {
        // Each segment is tested against the two diagonals built from the arguments, (top, left)
        // to (bottom, right) and (bottom, left) to (top, right), with the first value of each pair
        // passed as the easting. A hit needs a segment to cross or touch one of those diagonals.
        for (int i = 0; i < getElementCount() - 1; ++i) {
            if (segmentsIntersect(getElement(i), getElement(i + 1), top, left, bottom, right)) {
                return true;
            }
            if (segmentsIntersect(getElement(i), getElement(i + 1), bottom, left, top, right)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean intersectsGeometry(Geometry pGeometry) {
        // Only the first four coordinates are read, as the corners of a quadrilateral such as a
        // rectangular polygon ring, which JTS returns with its first corner repeated at the end;
        // fewer than four cannot form both diagonals.
        Coordinate[] points = pGeometry.getCoordinates();
        if (points == null || points.length < 4) {
            return false;
        }

        if (elements.size() < 2) {
            return false;
        }

        for (int i = 0; i < getElementCount() - 1; ++i) {
            // Diagonals 0–2 and 1–3 of that quadrilateral; a segment counts only if it crosses or
            // touches one of them.
            if (segmentsIntersect(getElement(i), getElement(i + 1), points[0].x, points[0].y, points[2].x, points[2].y)) {
                return true;
            }

            if (segmentsIntersect(getElement(i), getElement(i + 1), points[1].x, points[1].y, points[3].x, points[3].y)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isValid() {
        // Valid only means at least one segment; the finished flag plays no part here.
        if (hasMinVertices()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean resetState() {
        // Only the flag is reset; the vertices stay as they are.
        finished = false;
        return true;
    }

    @Override
    public boolean hasValidData() {
        return finished;
    }

    @Override
    public boolean refreshBounds() {
        // A line with fewer than two vertices cannot be finished; the flag is left unchanged and
        // false is returned.
        if (elements.size() < 2) {
            return false;
        }
        // The flag is set before recalcBounds runs and is returned afterward.
        finished = true;
        recalcBounds();
        return finished;
    }

    @Override
    public Point3D getCenter() {
        // The centre is the midpoint of the first segment only, not of the whole line. Vertices
        // (0, 0, 10) and (4, 2, 20) give (2, 1, 15), whatever vertices follow.
        if (elements.size() >=2) {
            Point3D ptStart = getElement(0);
            Point3D ptEnd = getElement(1);

            Point3D ptCenter = new Point3D();
            ptCenter.easting = (ptStart.easting + ptEnd.easting) / 2.0;
            ptCenter.northing = (ptStart.northing + ptEnd.northing) / 2.0;
            ptCenter.elevation = (ptStart.elevation + ptEnd.elevation) / 2.0;
            return  ptCenter;
        }
        else if (elements.size() >= 1) {
            // With one vertex, the stored element itself is returned, not a new point, so changing
            // the result moves that vertex.
            return elements.get(0);
        }

        return null;
    }

    @Override
    public Point3D getAnchorPoint() {
        // Open lines of three or more vertices have no anchor; closed lines and lines of one or
        // two vertices use the inherited anchor.
        if (!isClosed() && getElementCount() > 2) {
            return null;
        }

        return super.getAnchorPoint();
    }

    @Override
    public double getValueAt(Point3D point) {
        // Sums the segment lengths, then adds the gap from the last vertex to point, as for a
        // segment still being drawn. Example at equal elevations: vertices (0, 0) and (3, 4) give
        // 5, and a point 3 away from (3, 4) gives 8. A null point or an empty line returns the sum
        // alone.
        double length = 0.0f;

        for (int i = 0; i < getElementCount() - 1; ++i) {
            length += getElement(i).distanceTo(getElement(i + 1));
        }

        if (point == null || getElementCount() <= 0) {
            return length;
        }

        length += point.distanceTo(getElement(getElementCount() - 1));

        return length;
    }

    @Override
    public double getTotalValue() {
        // Same walk as getTotalLength, but with distance3DTo; drawEntity uses this value for 3D
        // output.
        double length = 0.0f;

        for (int i = 0; i < getElementCount() - 1; ++i) {
            length += getElement(i).distance3DTo(getElement(i + 1));
        }

        return length;
    }

    @Override
    public double getTotalLength() {
        // Length along the vertices using distanceTo, the same distance that stationing in
        // fillStakeNode and locateStake adds up.
        double length = 0.0f;

        for (int i = 0; i < getElementCount() - 1; ++i) {
            length += getElement(i).distanceTo(getElement(i + 1));
        }

        return length;
    }

    @Override
    public void drawWithStyle(Canvas canvas, MapTransform mapTransform, GisStyle style, boolean showLabel) {
        if (elements.size() < 2) {
            return;
        }

        // Vertices are flattened to easting, northing pairs so that MapTransform converts them all
        // in one call, and the style draws the screen array it returns.
        double buffer[] = new double[getElementCount() * 2];
        for (int i = 0; i < getElementCount(); ++i) {
            Point3D  ptTemp = getElement(i);
            buffer[i*2 + 0] = ptTemp.easting;
            buffer[i*2 + 1] = ptTemp.northing;
        }

        float faScreen[] = mapTransform.coordsToScreen(buffer);

        style.drawEntity(canvas, faScreen);
    }


    @Override
    public void drawElement(Canvas canvas, MapTransform mapTransform, Paint paint, boolean showLabel) {
        // Clearing the cache here makes the next call that draws allocate a fresh array.
        if (elements.size() < 2) {
            coordCache = null;
            return;
        }

        int numPoints = getElementCount();
        // The cache is reallocated only when the vertex count changes, or after it was cleared for
        // having fewer than two vertices; its values are refilled on every call.
        if (coordCache == null || coordCache.length != numPoints * 2) {
            coordCache = new double[numPoints * 2];
        }

        for(int i=0;i<numPoints;++i) {
            Point3D  ptTemp = getElement(i);
            coordCache[i*2 + 0] = ptTemp.easting;
            coordCache[i*2 + 1] = ptTemp.northing;
        }

        // buffer.count is the number of valid floats, two per point, and only that many are read
        // from buffer.values.
        MapTransform.PointBuffer buffer = mapTransform.coordsToScreenBuffer(coordCache);

        // Four floats already form one segment, start and end, in the layout drawLines expects.
        if (buffer.count == 4) {
            canvas.drawLines(buffer.values, 0, 4, paint);
        }
        else {
            // drawLines takes separate segments of four floats each, so n points need 4(n − 1) =
            // 2·count − 4 floats, and every inner point is written twice.
            if (drawBuffer == null || drawBuffer.length != (buffer.count * 2 - 4)) {
                drawBuffer = new float[buffer.count * 2 - 4];
            }

            for(int i=0;i <4; ++i) {
                drawBuffer[i] = buffer.values[i];
            }

            // Each step copies point i/2 and the point after it into the next segment slot.
            // Example: three points give count 6 and 8 floats; the copy above fills p0 and p1,
            // step i = 2 writes p1 and p2 into slots 4 to 7, and i = 4 stops the loop because 4 <
            // 3 is false.
            for(int i=2;i < buffer.count - 3; i += 2) {
                drawBuffer[i*2 + 0] = buffer.values[i];
                drawBuffer[i*2 + 1] = buffer.values[i + 1];

                drawBuffer[i*2 + 2] = buffer.values[i + 2];
                drawBuffer[i*2 + 3] = buffer.values[i + 3];
            }

            canvas.drawLines(drawBuffer, paint);
        }
    }

    @Override
    public void drawHighlight(Canvas canvas, MapTransform mapTransform, Paint paint) {
        if (elements.size() < 2) {
            return;
        }

        double buffer[] = new double[getElementCount() * 2];
        for(int i=0;i<getElementCount();++i) {
            Point3D  ptTemp = getElement(i);
            buffer[i*2 + 0] = ptTemp.easting;
            buffer[i*2 + 1] = ptTemp.northing;
        }

        float faScreen[] = mapTransform.coordsToScreen(buffer);

        // Vertices are drawn at twice the stroke width, then the width is halved again, which
        // gives the caller's paint back its old width.
        paint.setStrokeWidth(paint.getStrokeWidth() * 2.0f);
        canvas.drawPoints(faScreen, paint);
        paint.setStrokeWidth(paint.getStrokeWidth() / 2.0f);

        if (faScreen.length == 4) {
            canvas.drawLines(faScreen, paint);
        }
        else {
            // Same segment layout as drawElement, but a new array is allocated on every call; this
            // local hides the field of the same name.
            float drawBuffer[] = new float[faScreen.length * 2 - 4];

            for(int i=0;i <4; ++i) {
                drawBuffer[i] = faScreen[i];
            }

            for(int i=2;i < faScreen.length - 3; i += 2) {
                drawBuffer[i*2 + 0] = faScreen[i];
                drawBuffer[i*2 + 1] = faScreen[i + 1];

                drawBuffer[i*2 + 2] = faScreen[i + 2];
                drawBuffer[i*2 + 3] = faScreen[i + 3];
            }

            canvas.drawLines(drawBuffer, paint);
        }

        //绘制节点序号
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);

        // A closed line repeats its first vertex at the end, so that copy gets no number of its
        // own; numbers start at 1 and sit 3 screen units right of each vertex.
        int numVerts = getElementCount();
        if (isClosed()) {
            numVerts--;
        }
        for (int i = 0; i < numVerts; i++) {
            canvas.drawText("" + (i + 1), faScreen[2 * i] + 3, faScreen[2 * i + 1], paint);
        }

        // The caller's style is restored because the same Paint is used for later drawing.
        paint.setStyle(oldStyle);
    }

    @Override
    public void drawNodes(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D point) {
        // The existing segments are drawn first, then the dashed preview.
        drawElement(canvas, mapTransform, paint, true);

        if (elements.size() > 0 && point != null)
        {
            // Dashes of 8 on and 8 off mark the segment from the last vertex to the pending point.
            PathEffect effect = new DashPathEffect(new float[] { 8, 8 }, 0) ;
            paint.setPathEffect(effect);
            double point1[] = new double[4];
            Point3D pLast = elements.get(elements.size() - 1);
            point1[0] = pLast.easting;
            point1[1] = pLast.northing;

            point1[2] = point.easting;
            point1[3] = point.northing;
            float temppoint1[] = mapTransform.coordsToScreen(point1);
            // The preview is skipped when the two screen points are 100000 or more apart, measured
            // as the sum of the x and y differences.
            if (Math.abs(temppoint1[2]-temppoint1[0])+Math.abs(temppoint1[3]-temppoint1[1])< 100000){
                canvas.drawLine(temppoint1[0], temppoint1[1], temppoint1[2], temppoint1[3], paint);
            }

            // The dash effect is removed so that later drawing with this Paint is solid again.
            paint.setPathEffect(null);
        }

        // The inherited drawNodes runs last, with null in place of the pending point.
        super.drawNodes(canvas, mapTransform, paint, null);
    }

    @Override
    public long drawEntity(boolean bIs3dEntity, int nLabelDisplayMode) {
        // Returns the id of the CAD polyline it creates, or 0 when there are fewer than two
        // vertices and nothing is written.
        if (getElementCount() < 2) {
            return 0;
        }

        // Closure here only needs the first vertex to equal the last, at any count. The repeated
        // last vertex is then left out of the path, and closure is set on the CAD entity instead.
        boolean bIsClosed = (elements.get(0).equals(elements.get(elements.size() - 1)));

        long polyID = 0;

        if (!bIs3dEntity) {
            Point3D  ptStart = getElement(0);

            // The path calls pass northing before easting, and each coordinate goes through
            // roundDistance first.
            MxLibDraw.pathMoveTo(roundDistance(ptStart.northing), roundDistance(ptStart.easting));
            for(int i=1;i<getElementCount() - (bIsClosed ? 1 : 0);++i) {
                ptStart = getElement(i);
                MxLibDraw.pathLineTo(roundDistance(ptStart.northing), roundDistance(ptStart.easting));
            }

            polyID = MxLibDraw.drawPathToPolyline();

            McDbPolyline polylineTemp = new McDbPolyline( polyID);

            if (bIs3dEntity) {
                McGePoint3d  ptTemp;
                for (int i = 0; i < polylineTemp.numVerts(); ++i) {
                    ptTemp = polylineTemp.getPointAt(i);
                    ptTemp.z = roundDistance(getElement(i).elevation);
                    polylineTemp.setPointAt(i, ptTemp);
                }
            }

            // A PolygonEntity is always closed in CAD, even when its last vertex differs from its
            // first.
            polylineTemp.setClosed(bIsClosed || (this instanceof  PolygonEntity));

            polylineTemp.setColorIndex(256);
        }
        else {
            Point3D  ptStart = getElement(0);

            MxLibDraw.pathMoveTo3D(roundDistance(ptStart.northing), roundDistance(ptStart.easting), roundDistance(ptStart.elevation));
            for(int i=1;i<getElementCount() - (bIsClosed ? 1 : 0);++i) {
                ptStart = getElement(i);
                MxLibDraw.pathLineTo3D(roundDistance(ptStart.northing), roundDistance(ptStart.easting), roundDistance(ptStart.elevation));
            }

            polyID = MxLibDraw.drawPathTo3DPolyline();

            McDb3DPolyline polylineTemp = new McDb3DPolyline( polyID);
            if (bIsClosed || (this instanceof  PolygonEntity)) {
                polylineTemp.makeClosed();
            }
            else {
                polylineTemp.makeOpen();
            }

            polylineTemp.setColorIndex(256);
        }

        // Bit 1 of nLabelDisplayMode adds the two feature labels at getCenter, bit 2 adds segment
        // lengths, and bit 4 adds the total length, plus an area value for a closed line. Bits
        // combine, so 5 draws the first and third kinds.
        if ((nLabelDisplayMode & 1) > 0) {
            //绘制中点标注
            Point3D point = getCenter();
            // Label height is 5% of the larger side of the inherited bounds, so a 200 by 80 box
            // gives 10.
            double fTextSize =  Math.max(maxX - minX, maxY - minY) * 0.05;

            // Both labels share the same insertion point and height; only the vertical mode
            // differs, 1 here and 3 for the second.
            if (!firstLabel.isEmpty())
            {
                long textId = MxLibDraw.drawText(roundDistance(point.northing), roundDistance(point.easting), roundDistance(fTextSize), firstLabel);

                McDbText textTemp = new McDbText( textId);
                McGePoint3d ptInsert = textTemp.position();
                // z is set only for 3D output; 2D text keeps the position MxLibDraw gave it.
                if (bIs3dEntity) {
                    ptInsert.z = roundDistance(point.elevation);
                }
                textTemp.setPosition(ptInsert);
                textTemp.setHeight(fTextSize);
                textTemp.setWidthFactor(1.0f);
                textTemp.setRotation(0.0f);

                textTemp.setHorizontalMode(1);
                textTemp.setVerticalMode(1);
            }

            if (!secondLabel.isEmpty())
            {
                long textId = MxLibDraw.drawText(roundDistance(point.northing), roundDistance(point.easting), roundDistance(fTextSize), secondLabel);

                McDbText textTemp = new McDbText( textId);
                McGePoint3d ptInsert = textTemp.position();
                if (bIs3dEntity) {
                    ptInsert.z = roundDistance(point.elevation);
                }
                textTemp.setPosition(ptInsert);
                textTemp.setHeight(fTextSize);
                textTemp.setWidthFactor(1.0f);
                textTemp.setRotation(0.0f);

                textTemp.setHorizontalMode(1);
                textTemp.setVerticalMode(3);

            }
        }

        if ((nLabelDisplayMode & 2) > 0) {
            //绘制分段长度
            MxLibDraw.setDrawColor(splitColor(0xFF000000));

            UnitType lengthUnitType = ProjectManager.getInstance().getLengthUnit();
            // Stations start at getStartStation and grow by each segment's length, as in
            // fillStakeNode, so each label is placed at the mid-station of its segment.
            double fStartStation = getStartStation();
            tagStakeNode stakeNode = new tagStakeNode();
            // An open line or a closed ring runs one step fewer than its vertex count; an unclosed
            // PolygonEntity runs one step more than that.
            for (int j = 0; j < getElementCount() - (bIsClosed || !(this instanceof PolygonEntity) ? 1 : 0); ++j) {
                Point3D ptStart = getElement(j);
                double dDistance = ptStart.distanceTo(getElement(j+1));

                // The midpoint is found at zero offset before the station advances, and the
                // station advances before the short-segment skip, so later labels stay on their
                // own segments.
                fillStakeNode(fStartStation + dDistance / 2.0, 0.0f, stakeNode);
                fStartStation += dDistance;

                // Segments shorter than 0.0001, such as repeated vertices, get no label.
                if (dDistance < 0.0001) {
                    continue;
                }

                String szLength = "";
                if (bIs3dEntity) {
                    // In 3D the text shows the distance3DTo length, while placement and text size
                    // still use the distanceTo length.
                    szLength = TextUtil.formatDouble(lengthUnitType.fromMeters(getElement(j).distance3DTo(getElement(j + 1)))) + lengthUnitType.getSuffix();
                }
                else{
                    szLength = TextUtil.formatDouble(lengthUnitType.fromMeters(dDistance)) + lengthUnitType.getSuffix();
                }

                // Text height is 5% of the segment length, so a 40 unit segment gets height 2.
                double fTextSize = dDistance * 0.05;

                long textId = MxLibDraw.drawText(roundDistance(stakeNode.getNorth()), roundDistance(stakeNode.getEast()), roundDistance(fTextSize), szLength);
                McDbText textTemp = new McDbText( textId);
                McGePoint3d ptInsert = textTemp.position();
                if (bIs3dEntity) {
                    ptInsert.z = roundDistance((getElement(j).elevation + getElement(j + 1).elevation) / 2.0);
                }
                textTemp.setPosition(ptInsert);
                textTemp.setHeight(fTextSize);
                textTemp.setWidthFactor(1.0f);
                textTemp.setRotation(0.0f);

                textTemp.setHorizontalMode(1);
                textTemp.setVerticalMode(2);
            }
        }

        if ((nLabelDisplayMode & 4) > 0) {
            //绘制长度和面积
            double fTextSize =  Math.max(maxX - minX, maxY - minY) * 0.05;

            MxLibDraw.setDrawColor(splitColor(0xFF000000));

            UnitType lengthUnitType = ProjectManager.getInstance().getLengthUnit();
            String szValue = "";
            if (bIs3dEntity) {
                szValue = TextUtil.formatDouble(lengthUnitType.fromMeters(getTotalValue())) + lengthUnitType.getSuffix();
            }
            else{
                szValue = TextUtil.formatDouble(lengthUnitType.fromMeters(getTotalLength())) + lengthUnitType.getSuffix();
            }

            // A closed ring gets two texts at the centre of its bounds, the length and a value
            // with the area suffix, stacked by vertical modes 1 and 3. An open line gets only its
            // length, at the last vertex, and only when it has three or more vertices.
            if (isClosed()) {
                long textId = MxLibDraw.drawText(roundDistance((maxY + minY) / 2.0f), roundDistance((maxX + minX) / 2.0f), roundDistance(fTextSize), szValue);
                McDbText textTemp = new McDbText( textId);

                McGePoint3d ptInsert = textTemp.position();
                if (bIs3dEntity) {
                    ptInsert.z = roundDistance((minZ + maxZ) / 2.0f);
                }
                textTemp.setPosition(ptInsert);
                textTemp.setHeight(fTextSize);
                textTemp.setWidthFactor(1.0f);
                textTemp.setRotation(0.0f);

                textTemp.setHorizontalMode(1);
                textTemp.setVerticalMode(1);

                if (bIs3dEntity) {
                    szValue = TextUtil.formatDouble(lengthUnitType.fromMeters(getEndValue())) + lengthUnitType.getAreaSuffix();
                }
                else{
                    szValue = TextUtil.formatDouble(lengthUnitType.fromMeters(getStartValue())) + lengthUnitType.getAreaSuffix();
                }

                textId = MxLibDraw.drawText(roundDistance((maxY + minY) / 2.0f), roundDistance((maxX + minX) / 2.0f), roundDistance(fTextSize), szValue);
                textTemp = new McDbText( textId);

                ptInsert = textTemp.position();
                if (bIs3dEntity) {
                    ptInsert.z = roundDistance((minZ + maxZ) / 2.0f);
                }
                textTemp.setPosition(ptInsert);
                textTemp.setHeight(fTextSize);
                textTemp.setWidthFactor(1.0f);
                textTemp.setRotation(0.0f);

                textTemp.setHorizontalMode(1);
                textTemp.setVerticalMode(3);
            }
            else {
                if (getElementCount() > 2) {
                    Point3D point = getElement(getElementCount() - 1);
                    long textId = MxLibDraw.drawText(roundDistance(point.northing), roundDistance(point.easting), roundDistance(fTextSize), szValue);
                    McDbText textTemp = new McDbText( textId);
                    McGePoint3d ptInsert = textTemp.position();
                    if (bIs3dEntity) {
                        ptInsert.z = roundDistance(point.elevation);
                    }
                    textTemp.setPosition(ptInsert);
                    textTemp.setHeight(fTextSize);
                    textTemp.setWidthFactor(1.0f);
                    textTemp.setRotation(0.0f);

                    textTemp.setHorizontalMode(1);
                    textTemp.setVerticalMode(2);
                }
            }
        }

        // The returned id is that of the polyline; the label texts are not part of it.
        return polyID;
    }

    @Override
    public boolean fillStakeNode(double fDistance, double fOffset, tagStakeNode node) {
        // Stations below the start station cannot be placed; stations past the end are handled
        // after the loop.
        if (fDistance < getStartStation() ||  (elements.size() < 2)) {
            return false;
        }

        if (node == null) {
            return false;
        }

        //桩号
        double length = getStartStation();

        // Closure here means first equals last at any vertex count, unlike isClosed, which needs
        // more than three vertices.
        boolean bIsClosed = (elements.get(0).equals(elements.get(elements.size() - 1)));

        // The segment count follows the same rule as the length labels in drawEntity, and length
        // holds the station of each segment's start.
        for (int i=0;i<getElementCount() - (bIsClosed || !(this instanceof PolygonEntity) ? 1 : 0);++i) {
            Point3D  ptStart = getElement(i);
            Point3D  ptEnd = getElement(i+1);
            double dDistance = ptStart.distanceTo(ptEnd);

            // A tolerance of 0.001 at both ends lets a station at a vertex match the earlier
            // segment first, since segments are tried in order. Example: a segment starting at
            // station 100 that is 50 long catches 99.999 to 150.001, so a request for 150 lands
            // here and not on the next segment.
            if (length - 0.001 < fDistance && fDistance < length + dDistance + 0.001) {
                double fAzimuth = ptStart.azimuthTo(ptEnd);

                node.setMileage(fDistance);
                node.setAzimuth(fAzimuth);
                node.setOffset(fOffset);


                //偏移位置
                double fRadian = fAzimuth * Math.PI / 180.0;

                // Moves (fDistance − length) along the segment, using cos for easting and sin for
                // northing, then shifts fOffset at right angles: easting by −sin·offset and
                // northing by +cos·offset.
                double fOffsetEasting = ptStart.easting + Math.cos(fRadian) * (fDistance - length);
                double fOffsetNorthing = ptStart.northing + Math.sin(fRadian) * (fDistance - length);

                fOffsetEasting -= Math.sin(fRadian)*fOffset;
                fOffsetNorthing += Math.cos(fRadian)*fOffset;

                node.setEast(fOffsetEasting);
                node.setNorth(fOffsetNorthing);


                //高程
                double fElevation = ptStart.elevation + (ptEnd.elevation - ptStart.elevation)*(fDistance - length) / dDistance;

                // Elevation is linear along the segment: station 120 on a segment starting at 100,
                // 50 long, rising from 10 to 20, gives 10 + 10·20/50 = 14.
                node.setHeight(fElevation);

                // The mileage text is the station in the project length unit, with two decimals.
                node.setMileageText(TextUtil.format2("%.2f", ProjectManager.getInstance().getLengthUnit().fromMeters(fDistance)));
                return true;
            }

            length = length + dDistance;
        }


        if (length < fDistance) {

            // Past the end of a closed ring, the station is wrapped by the ring length and the
            // search runs again. Example: start 0 and perimeter 40 turn station 90 into 50 and
            // then 10.
            if (isClosed())
            {
                double fTotalLength = length - getStartStation();
                while(length < fDistance)
                {
                    fDistance -= fTotalLength;
                }
                return fillStakeNode(fDistance, fOffset, node);
            }
            else
            {
                // On an open line, the point is extended past the end vertex along the direction
                // of the last segment.
                Point3D  ptStart = getElement(getElementCount() - 2);
                Point3D  ptEnd = getElement(getElementCount() - 1);
                double dDistance = ptStart.distanceTo(ptEnd);

                double fAzimuth = ptStart.azimuthTo(ptEnd);

                node.setMileage(fDistance);
                node.setAzimuth(fAzimuth);
                node.setOffset(fOffset);

                //偏移位置
                double fRadian = fAzimuth * Math.PI / 180.0;

                double fOffsetEasting = ptEnd.easting + Math.cos(fRadian) * (fDistance - length);
                double fOffsetNorthing = ptEnd.northing + Math.sin(fRadian) * (fDistance - length);

                fOffsetEasting -= Math.sin(fRadian)*fOffset;
                fOffsetNorthing += Math.cos(fRadian)*fOffset;

                node.setEast(fOffsetEasting);
                node.setNorth(fOffsetNorthing);


                //高程
                double fElevation = ptEnd.elevation + (ptEnd.elevation - ptStart.elevation)*(fDistance - length) / dDistance;

                // The grade of the last segment carries on: with a last segment 10 long rising 2,
                // a station 5 past the end gives the end elevation plus 2·5/10 = 1.
                node.setHeight(fElevation);

                node.setMileageText(TextUtil.format2("%.2f", ProjectManager.getInstance().getLengthUnit().fromMeters(fDistance)));
                return true;
            }
        }

        return false;
    }


    @Override
    public boolean locateStake(double fCoordE, double fCoordN, double fCoordZ, tagStakeResult stakeResult) {
        // Finds where a measured point sits against the line and fills stakeResult with the
        // nearest station, a signed offset and the design-minus-measured deltas. Returns false
        // with no result object or fewer than two vertices.
        if (stakeResult == null) {
            return false;
        }

        if (elements.size() < 2) {
            return false;
        }

        Point3D      ptCoord = new Point3D();
        ptCoord.easting = fCoordE;
        ptCoord.northing = fCoordN;
        ptCoord.elevation = fCoordZ;

        //搜索最近的线段

        stakeResult.setOffset(10000000000.0);
        // With the offset started at 1e10 above, the first candidate found replaces it; index −1
        // means no candidate yet.
        stakeResult.setIndex(-1);
        double fDistance = 0.0;
        double fGradientDistance = 0.0;
        boolean bFound = false;

        int nIndex = -1;
        double[]   ptReturnE = new double[1];
        double[]   ptReturnN = new double[1];

        // fStation holds the station of the current segment's start vertex and advances at the
        // bottom of the loop.
        double fStation = getStartStation();

        for (int i=0;i<getElementCount() - 1;++i) {
            Point3D  ptStart = getElement(i);
            Point3D  ptEnd = getElement(i+1);
            //计算点在线段上的投影

            if ( projectOntoSegment(ptStart, ptEnd, ptCoord, ptReturnE, ptReturnN)) {
                // A projection inside the segment wins when its perpendicular offset is smaller
                // than the best so far. Example: a segment starting at station 130 with along 12
                // gives mileage 142.
                if (Math.abs(ptReturnN[0]) < Math.abs(stakeResult.getOffset())) {
                    nIndex = i;
                    stakeResult.setIndex(nIndex);
                    fGradientDistance = ptReturnN[0];
                    fDistance = ptReturnE[0] + fStation;

                    stakeResult.setMileage(fDistance);
                    stakeResult.setOffset(fGradientDistance);

                    double fAzimuth = ptStart.azimuthTo(ptEnd) * Math.PI / 180.0;
                    // Foot of the perpendicular, using cos and sin the same way as fillStakeNode,
                    // with elevation interpolated along the segment.
                    double temp_x = ptStart.easting + ptReturnE[0] * Math.cos(fAzimuth);
                    double temp_y = ptStart.northing + ptReturnE[0] * Math.sin(fAzimuth);
                    double temp_z = ptStart.elevation + (ptEnd.elevation - ptStart.elevation) * ptReturnE[0] / ptStart.distanceTo(ptEnd);

                    // Deltas are design minus measured, so they point from the measured point to
                    // the line.
                    stakeResult.setDeltaEast(temp_x - fCoordE);
                    stakeResult.setDeltaNorth(temp_y - fCoordN);
                    stakeResult.setDeltaHeight(temp_z - fCoordZ);

                    stakeResult.setDesignHeight(temp_z);

                    stakeResult.setDistance(NumberParser.calcDistance(0.0f, 0.0f, stakeResult.getDeltaEast(), stakeResult.getDeltaNorth()));
                    stakeResult.setAzimuth(NumberParser.calcAzimuth(0.0f, 0.0f, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));

                    bFound = true;
                }
            }

            // Inner vertices, each the start of segment i, are also candidates by straight
            // distance, which covers points beyond the outer side of a bend where no projection
            // lands. The first and last vertices are never tested here.
            if (i != 0) {

                //判断端点是否在附近
                ptReturnN[0] = ptCoord.distanceTo(ptStart);
                if (Math.abs(ptReturnN[0]) < Math.abs(stakeResult.getOffset())) {
                    nIndex = i;
                    stakeResult.setIndex(nIndex);
                    stakeResult.setMileage(fStation);

                    //判断点在线左侧还是右侧
                    tagStakeNode stakeNode = new tagStakeNode();

                    // To sign the offset, a trial point is placed at this vertex's station with
                    // offset +d, taking the earlier segment's direction because fillStakeNode
                    // matches that segment first. If the measured point is farther than d from it,
                    // the point is taken to lie on the other side and d is negated.
                    if (fillStakeNode(fStation, ptReturnN[0], stakeNode)) {

                        if (Math.sqrt(Math.pow(fCoordE - stakeNode.getEast(), 2) + Math.pow(fCoordN - stakeNode.getNorth(), 2)) > ptReturnN[0]) {
                            ptReturnN[0] = -ptReturnN[0];
                        }
                    }

                    stakeResult.setOffset(ptReturnN[0]);

                    stakeResult.setDeltaEast(ptStart.easting - fCoordE);
                    stakeResult.setDeltaNorth(ptStart.northing - fCoordN);
                    stakeResult.setDeltaHeight(ptStart.elevation - fCoordZ);

                    stakeResult.setDesignHeight(ptStart.elevation);

                    stakeResult.setDistance(NumberParser.calcDistance(0.0f, 0.0f, stakeResult.getDeltaEast(), stakeResult.getDeltaNorth()));
                    stakeResult.setAzimuth(NumberParser.calcAzimuth(0.0f, 0.0f, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));

                    bFound = true;
                }
            }

            fStation = fStation + ptStart.distanceTo(ptEnd);
        }

        //计算理论设计坐标
        double fRotation = CoordSystemManager2.getInstance().getRotationAngle();
        // The deltas are rotated by the coordinate system angle in radians, and the azimuth is
        // corrected by the same angle converted to degrees and normalized.
        double fDesignDe = stakeResult.getDeltaEast() * Math.cos(fRotation) + stakeResult.getDeltaNorth() * Math.sin(fRotation);
        double fDesignDn = -stakeResult.getDeltaEast() * Math.sin(fRotation) + stakeResult.getDeltaNorth() * Math.cos(fRotation);

        stakeResult.setCorrectedDeltaEast(fDesignDe);
        stakeResult.setCorrectedDeltaNorth(fDesignDn);

        stakeResult.setCorrectedAzimuth(NumberParser.normalizeAngle(stakeResult.getAzimuth() - (fRotation / Math.PI) * 180.0));

        // A match is dropped when the measured point is nearer to either end vertex than the
        // absolute offset.
        if (bFound) {
            double fElevationExpand = ptCoord.distanceTo(getElement(0));

            if (fElevationExpand < Math.abs(stakeResult.getOffset())) {
                bFound = false;
            }

            fElevationExpand = ptCoord.distanceTo(getElement(getElementCount() - 1));
            if (fElevationExpand < Math.abs(stakeResult.getOffset())) {
                bFound = false;
            }
        }

        if (bFound) {
            // The horizontal distance is split into forward and side parts against the device
            // azimuth, with the difference folded into (0, 360]. Example: distance 10 at a 60
            // degree difference gives forward 5 and side 8.66.
            double fSurveyElevation = DisplayItemFormatter.getInstance().getDeviceAzimuth();
            double fEalpsedAzimuth = (stakeResult.getAzimuth() - fSurveyElevation);
            if (!(fEalpsedAzimuth > 0)) {
                fEalpsedAzimuth += 360;
            }

            //按参考方位分解距离
            double deltaAzimuth = 0.0;
            double x = stakeResult.getDistance() * Math.cos(fEalpsedAzimuth * Math.PI / 180.0 + deltaAzimuth);
            double y = stakeResult.getDistance() * Math.sin(fEalpsedAzimuth * Math.PI / 180.0 + deltaAzimuth);

            stakeResult.setDeltaForward(x);
            stakeResult.setSideDistance(y);
        }

        return bFound;

    }


    @Override
    public void loadBounds(byte[] bytes)
    {
        // After loading, the line counts as finished, the same state refreshBounds leaves.
        super.loadBounds(bytes);

        finished = true;
    }

    public boolean isClosed() {
        // Closed needs four or more vertices with the last equal to the first, so a triangle is A,
        // B, C, A, and three points such as A, B, A count as open. drawEntity and fillStakeNode
        // use their own looser first-equals-last test.
        if (elements.size() <= 3) {
            return false;
        }

        Point3D ptFirst = elements.get(0);
        ArrayList<IdPointElement> points = elements;
        return ptFirst.equals(points.get(points.size() - 1));
    }
}
