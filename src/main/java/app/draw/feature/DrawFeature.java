/*
 * Holds a drawable feature as an ordered list of id points with a cached
 * easting/northing/elevation bounding box, and gives subclasses shared geometry, drawing and
 * binary encoding. Subclasses decide through hasValidData when the data counts as usable, and that
 * check gates bounds recalculation, clipping and the outline drawn by drawNodes. The bounds fields
 * change only when recalcBounds runs (or loadBounds reads them), so code that adds or removes
 * elements must call refreshBounds before relying on the anchor point, intersection or clipping
 * results. encodeBounds/loadBounds and encodeElements/decodeElements are paired byte layouts that
 * persist the box and the points.
 */
package app.draw.feature;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.gis.style.GisStyle;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;

import app.cad.entity.DrawableElement;
import app.cad.entity.IdPointElement;
import app.cad.entity.Point3D;
import app.cad.entity.TransectPointElement;
import app.map.MapTransform;

import java.util.ArrayList;

public abstract class DrawFeature extends DrawableElement
{
    protected ArrayList<IdPointElement> elements = new ArrayList<>();

    /**
     * The box starts inverted (min huge, max hugely negative) so the first point seen by
     * recalcBounds replaces both ends; until then getAnchorPoint yields (0,0,0) and intersects is
     * false for any rectangle inside ±1e10.
     */
    protected double minX =  1e10;
    protected double maxX = -1e10;
    protected double minY =  1e10;
    protected double maxY = -1e10;
    protected double minZ =  1e10;
    protected double maxZ = -1e10;

    /**
     * Both default to empty strings because drawLabels calls isEmpty on them.
     */
    protected String firstLabel  = "";
    protected String secondLabel = "";

    /**
     * Completeness and validity both defer to the subclass's hasValidData.
     */
    public boolean isComplete()   { return hasValidData(); }
    @Override
    public boolean isValid()      { return hasValidData(); }
    /**
     * The value queries all return 0 at this level.
     */
    public double  getStartValue(){ return 0; }
    public double  getEndValue()  { return 0; }
    public double  getTotalValue(){ return 0; }
    public double  getValueAt(Point3D pt){ return 0; }

    public int getElementCount() { return elements.size(); }
    public IdPointElement getElement(int idx) { return elements.get(idx); }
    public String getFirstLabel() { return firstLabel; }
    public String getSecondLabel() { return secondLabel; }

    public void setFirstLabel(String v)  { firstLabel  = v; }
    public void setSecondLabel(String v) { secondLabel = v; }


    /**
     * Always appends and returns true; the cached bounds are not touched, so refreshBounds must
     * follow before bounds-based queries.
     */
    public boolean addElement(IdPointElement ele)
    {
        elements.add(ele);
        return true;
    }

    /**
     * Returns false on an empty list; as with addElement, the bounds stay as they were until
     * refreshed.
     */
    public boolean removeLastElement()
    {
        if (elements.size() <= 0) return false;
        elements.remove(elements.size() - 1);
        return true;
    }

    /**
     * Does nothing when the subclass reports invalid data, leaving the previous box; otherwise
     * resets the sentinels and widens over every element, e.g. points (1,5,0) and (3,2,4) give X
     * 1..3, Y 2..5, Z 0..4.
     */
    protected void recalcBounds()
    {
        if (!hasValidData()) return;

        minX = 1e10; maxX = -1e10;
        minY = 1e10; maxY = -1e10;
        minZ = 1e10; maxZ = -1e10;
        for (int i = 0; i < elements.size(); i++) {
            Point3D pt = elements.get(i);
            minX = Math.min(minX, pt.easting);
            maxX = Math.max(maxX, pt.easting);
            minY = Math.min(minY, pt.northing);
            maxY = Math.max(maxY, pt.northing);
            minZ = Math.min(minZ, pt.elevation);
            maxZ = Math.max(maxZ, pt.elevation);
        }
    }

    public abstract boolean resetState();

    public abstract boolean refreshBounds();

    /**
     * Subclass state is reset before the points are cleared; the bounds fields keep their last
     * values.
     */
    public void reset()
    {
        resetState();
        elements.clear();
    }

    public void releaseResources() {}

    public abstract boolean hasValidData();


    /**
     * Delegates to getAnchorPoint, so a subclass override there (PointFeature's returns null when
     * invalid) changes the centre as well.
     */
    public Point3D getCenter()
    {
        return getAnchorPoint();
    }

    // Nearest point of the vertex chain (a single vertex for a point), elevation taken along the
    // segment.
    @Override
    public Point3D projectPoint(Point3D point)
    {
        if (elements.isEmpty() || point == null)
        {
            return null;
        }

        Point3D nearest = new Point3D();
        nearest.copyFrom(elements.get(0));
        // Walks each consecutive pair; with a single element the body never runs and that vertex
        // is returned.
        for (int i = 0; i + 1 < elements.size(); i++)
        {
            Point3D a = elements.get(i);
            Point3D b = elements.get(i + 1);
            double dE = b.easting - a.easting;
            double dN = b.northing - a.northing;
            double len2 = dE * dE + dN * dN;
            // t projects the query point onto segment a→b in plan only; a degenerate segment
            // (length² below 1e-12) uses t = 0 to avoid dividing by zero. Example: a=(0,0),
            // b=(10,0), point (4,3) gives t = 40/100 = 0.4.
            double t = len2 < 1e-12 ? 0 : ((point.easting - a.easting) * dE + (point.northing - a.northing) * dN) / len2;
            // Clamping keeps the foot on the segment: point (15,3) would give t = 1.5, clamped to
            // 1, which is b itself.
            t = Math.max(0, Math.min(1, t));

            Point3D foot = new Point3D();
            foot.easting = a.easting + t * dE;
            foot.northing = a.northing + t * dN;
            // Elevation is interpolated with the same t, e.g. elevations 100 and 110 at t = 0.4
            // give 104.
            foot.elevation = a.elevation + t * (b.elevation - a.elevation);
            // Strict less-than keeps the earlier candidate when two feet are equally close.
            if (foot.distanceTo(point) < nearest.distanceTo(point))
            {
                nearest = foot;
            }
        }
        return nearest;
    }

    @Override
    public double getDistanceTo(Point3D point)
    {
        Point3D nearest = projectPoint(point);
        // With no projection (empty list or null point) the distance is Double.MAX_VALUE, so such
        // a feature loses any nearest-distance comparison.
        return nearest == null ? Double.MAX_VALUE : nearest.distanceTo(point);
    }

    @Override
    public Point3D getAnchorPoint()
    {
        Point3D pt = new Point3D();
        // Midpoint of the cached box, so it is only as current as the last bounds refresh.
        pt.easting  = (minX + maxX) / 2;
        pt.northing = (minY + maxY) / 2;
        pt.elevation = (minZ + maxZ) / 2;
        return pt;
    }

    public boolean isSmallerThan(double threshold)
    {
        // Compares the larger plan extent with the threshold: a box 4 wide and 2 tall is smaller
        // than 5 but not smaller than 4.
        return Math.max(maxX - minX, maxY - minY) < threshold;
    }

    @Override
    public boolean intersects(double xMin, double xMax, double yMin, double yMax)
    {
        // Axis-aligned overlap test; rectangles that only touch along an edge count as
        // intersecting because the comparisons are strict.
        return !(maxX < xMin || minX > xMax || maxY < yMin || minY > yMax);
    }

    // Writes the bounds into the arrays, or widens them when bMerge is set.
    @Override
    public boolean clipToRect(double[] xMin, double[] xMax, double[] yMin, double[] yMax, boolean bMerge)
    {
        // With no valid data the arrays are left untouched and bMerge is echoed back, so a merge
        // pass keeps reporting success while a first, non-merging call reports false.
        if (!hasValidData()) return bMerge;

        // The arrays act as one-element out parameters; only index 0 is written.
        if (!bMerge) {
            xMin[0] = minX;
            yMin[0] = minY;
            xMax[0] = maxX;
            yMax[0] = maxY;
        } else {
            xMin[0] = Math.min(xMin[0], minX);
            xMax[0] = Math.max(xMax[0], maxX);
            yMin[0] = Math.min(yMin[0], minY);
            yMax[0] = Math.max(yMax[0], maxY);
        }
        return true;
    }

    @Override
    public boolean hitTest(tagRect rect, double curScaleNE, double curScaleHeight, VectorNodeNE node)
    {
        return false;
    }

    @Override
    public boolean isNativeCreated()
    {
        return false;
    }


    public void drawNodes(Canvas canvas, MapTransform mapTransform, Paint pen, Point3D curNode)
    {
        // The caller's pen colour and style are saved here and restored after the loop so the
        // shared Paint comes back unchanged.
        int nColorOld = pen.getColor();
        int nNodeColor = Color.parseColor("#DEff9900");

        Paint.Style oldStyle = pen.getStyle();
        pen.setStyle(Paint.Style.FILL);

        // Six density-independent pixels converted to screen pixels, so node size stays constant
        // across displays.
        final float fRadius = AppHelper.dpToPx(6);

        for (int i = 0; i < elements.size(); i++) {
            Point3D pt = elements.get(i);
            float[] ptMap = mapTransform.coordsToScreen(new double[]{pt.easting, pt.northing});
            pen.setColor(nNodeColor);
            // Each node is a filled circle in the fixed node colour with a quarter-radius dot in
            // the pen's original colour on top.
            canvas.drawCircle(ptMap[0], ptMap[1], fRadius, pen);
            pen.setColor(nColorOld);
            canvas.drawCircle(ptMap[0], ptMap[1], fRadius / 4, pen);
        }
        pen.setColor(nColorOld);
        pen.setStyle(oldStyle);

        // The feature outline is drawn after the nodes, and only once the subclass has valid data.
        if (hasValidData())
            drawElement(canvas, mapTransform, pen, true);
    }

    public abstract void drawWithStyle(Canvas canvas, MapTransform mapTransform, GisStyle style, boolean onlySelected);

    @Override
    public long drawEntity(boolean bDrawHeight, int nDrawTextFlag)
    {
        return 0;
    }

    @Override
    public void drawHighlight(Canvas canvas, MapTransform mapTransform, Paint pen)
    {
        drawElement(canvas, mapTransform, pen, true);
    }

    public void drawLabels(Canvas canvas, MapTransform mapTransform, Paint pen)
    {
        Point3D centerPoint = getCenter();
        if (centerPoint == null) return;

        // One-element arrays that receive the screen x and y from coordToScreenInto.
        float[] ptScreen = new float[1];
        float[] ptScreenY = new float[1];
        mapTransform.coordToScreenInto(centerPoint.easting, centerPoint.northing, ptScreen, ptScreenY);
        float fPosY = ptScreenY[0];
        // With both labels present the first is raised by half a text size so the pair straddles
        // the centre; e.g. text size 20 at centre y 300 puts the first at 290 and the second at
        // 310.
        if (!firstLabel.isEmpty() && !secondLabel.isEmpty())
            fPosY -= pen.getTextSize() / 2;
        canvas.drawText(firstLabel, ptScreen[0], fPosY, pen);

        // The second label moves down a line only when a first label exists; otherwise it sits at
        // the centre.
        if (!firstLabel.isEmpty())
            fPosY += pen.getTextSize();
        canvas.drawText(secondLabel, ptScreen[0], fPosY, pen);
    }


    public byte[] encodeBounds()
    {
        // Six 8-byte doubles, X then Y then Z, each as min then max, in the same order loadBounds
        // reads them.
        byte[] bytes = new byte[48];
        ByteUtils.writeDouble(minX, bytes, 0);
        ByteUtils.writeDouble(maxX, bytes, 8);
        ByteUtils.writeDouble(minY, bytes, 16);
        ByteUtils.writeDouble(maxY, bytes, 24);
        ByteUtils.writeDouble(minZ, bytes, 32);
        ByteUtils.writeDouble(maxZ, bytes, 40);
        return bytes;
    }

    // Version 1 stores id points (28 bytes each), version 2 transect points (52 bytes each).
    public byte[] encodeElements()
    {
        int nDataVer = 1;
        int nEleLength = 28;
        // The format is chosen from the first element alone; when it is a TransectPointElement
        // every element must be one, since each is cast below.
        if (elements.size() > 0 && elements.get(0) instanceof TransectPointElement) {
            nEleLength = 52;
            nDataVer = 2;
        }

        // A 4-byte version header followed by fixed-size records; e.g. 3 id points need 4 + 3×28 =
        // 88 bytes.
        byte[] bytes = new byte[elements.size() * nEleLength + 4];
        ByteUtils.writeInt(nDataVer, bytes, 0);
        int pos = 4;
        if (nDataVer == 2) {
            for (int i = 0; i < elements.size(); i++, pos += nEleLength) {
                TransectPointElement ele = (TransectPointElement) elements.get(i);
                // Record layout: id int at 0, easting/northing/elevation doubles at 4/12/20, then
                // station/offset/height at 28/36/44.
                ByteUtils.writeInt(ele.pointId, bytes, pos);
                ByteUtils.writeDouble(ele.easting, bytes, pos + 4);
                ByteUtils.writeDouble(ele.northing, bytes, pos + 12);
                ByteUtils.writeDouble(ele.elevation, bytes, pos + 20);
                ByteUtils.writeDouble(ele.station, bytes, pos + 28);
                ByteUtils.writeDouble(ele.offset, bytes, pos + 36);
                ByteUtils.writeDouble(ele.height, bytes, pos + 44);
            }
        } else {
            for (int i = 0; i < elements.size(); i++, pos += nEleLength) {
                IdPointElement ele = elements.get(i);
                ByteUtils.writeInt(ele.pointId, bytes, pos);
                ByteUtils.writeDouble(ele.easting, bytes, pos + 4);
                ByteUtils.writeDouble(ele.northing, bytes, pos + 12);
                ByteUtils.writeDouble(ele.elevation, bytes, pos + 20);
            }
        }

        return bytes;
    }

    public void loadBounds(byte[] bytes)
    {
        // Buffers with only the 32-byte plan box are accepted; Z bounds are read only when 16 more
        // bytes follow, else they keep their current values.
        if (bytes.length < 32) return;
        int pos = 0;
        minX = ByteUtils.readDouble(bytes, pos); pos += 8;
        maxX = ByteUtils.readDouble(bytes, pos); pos += 8;
        minY = ByteUtils.readDouble(bytes, pos); pos += 8;
        maxY = ByteUtils.readDouble(bytes, pos); pos += 8;
        if (pos + 16 > bytes.length) return;
        minZ = ByteUtils.readDouble(bytes, pos); pos += 8;
        maxZ = ByteUtils.readDouble(bytes, pos);
    }

    /**
     * Appends to the existing list without clearing it or refreshing bounds; trailing bytes
     * shorter than a full record are ignored, and a buffer under 4 bytes changes nothing.
     */
    public void decodeElements(byte[] bytes)
    {
        if (bytes.length < 4) return;

        int nDataVer = ByteUtils.readInt(bytes, 0);
        int pos = 4;
        if (nDataVer == 1) {
            // Reads while a whole 28-byte record remains after pos.
            for (; bytes.length - pos >= 28; pos += 28) {
                IdPointElement ele = new IdPointElement();
                ele.pointId = ByteUtils.readInt(bytes, pos);
                ele.easting = ByteUtils.readDouble(bytes, pos + 4);
                ele.northing = ByteUtils.readDouble(bytes, pos + 12);
                ele.elevation = ByteUtils.readDouble(bytes, pos + 20);
                addElement(ele);
            }
        } else if (nDataVer == 2) {
            for (; bytes.length - pos >= 52; pos += 52) {
                TransectPointElement ele = new TransectPointElement();
                ele.pointId = ByteUtils.readInt(bytes, pos);
                ele.easting = ByteUtils.readDouble(bytes, pos + 4);
                ele.northing = ByteUtils.readDouble(bytes, pos + 12);
                ele.elevation = ByteUtils.readDouble(bytes, pos + 20);
                ele.station = ByteUtils.readDouble(bytes, pos + 28);
                ele.offset = ByteUtils.readDouble(bytes, pos + 36);
                ele.height = ByteUtils.readDouble(bytes, pos + 44);
                addElement(ele);
            }
        } else {
            // Records without a point id: 24 bytes each
            for (; bytes.length - pos >= 24; pos += 24) {
                // Any header other than 1 or 2 is read in this layout, and pointId keeps the value
                // IdPointElement starts with.
                IdPointElement ele = new IdPointElement();
                ele.easting = ByteUtils.readDouble(bytes, pos);
                ele.northing = ByteUtils.readDouble(bytes, pos + 8);
                ele.elevation = ByteUtils.readDouble(bytes, pos + 16);
                addElement(ele);
            }
        }
    }
}
