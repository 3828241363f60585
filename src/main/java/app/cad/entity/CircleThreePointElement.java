/*
 * Builds a circle from three picked points and stands in for it. Up to three Point3D elements are
 * collected, and getEntity derives a CadCircle from them by intersecting two perpendicular
 * bisectors. recalculateBounds caches that circle in computed, but keeps it only while valid is
 * set: onElementsChanged sets valid once the element is ready, and resetData clears it. Most
 * drawing, picking, staking and geometry calls forward to the cached circle or to a freshly built
 * one, and return false, null or zero when no circle can be formed. The radius and direction
 * fields are stored in the byte format and handed to the circle as its spacing and style.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import app.map.MapTransform;

import java.util.ArrayList;

public class CircleThreePointElement extends BoundedEntity{

    /**
     * Cached circle. It stays null until recalculateBounds runs with valid set, and fillStakeNode,
     * locateStake and hitTest answer false while it is null.
     */
    private CadCircle computed = null;
    private double startMileage = 0.0;
    /**
     * This is not the geometric radius: getLength and setSpacing read and write it, and getEntity
     * passes it to the built circle through setSpacing.
     */
    protected double radius = 0.0;
    /**
     * getPointCount and setStyle read and write this value, and getEntity passes it to the built
     * circle as its style.
     */
    protected int direction = 0;
    /**
     * Decides whether recalculateBounds keeps the circle it builds or drops it again.
     */
    private boolean valid = false;


    @Override
    protected void recalculateBounds() {
        // Builds the circle on demand so that bounds can be taken even before a circle is cached.
        if (this.computed == null) {
            this.computed = (CadCircle) this.getEntity();
        }
        // The ±1e10 sentinels mark empty bounds, and they stay in place when no circle exists or
        // clipping fails.
        this.minX = this.minY = this.minZ = 10000000000.0;
        this.maxX = this.maxY = this.maxZ = -10000000000.0;
        if (this.computed != null) {
            double[] pdX = new double[1];
            double[] pdY = new double[1];
            double[] pdXMax = new double[1];
            double[] pdYMax = new double[1];
            // clipToRect fills the single-slot arrays with the circle's extents; note the argument
            // order is minX, maxX, minY, maxY.
            if (this.computed.clipToRect(pdX, pdXMax, pdY, pdYMax, false)) {
                this.minX = pdX[0];
                this.minY = pdY[0];
                this.maxX = pdXMax[0];
                this.maxY = pdYMax[0];
            }
        }
        // Without valid, the circle built above is dropped, so an element that is not yet ready
        // never leaves a cache behind.
        if (!this.valid) {
            this.computed = null;
        }
    }

    @Override
    public boolean resetData() {
        // Clearing both fields makes the next successful onElementsChanged rebuild the circle from
        // the current points.
        this.computed = null;
        this.valid = false;
        return true;
    }

    @Override
    public boolean onElementsChanged() {
        // isReady is inherited. While it fails, the cache and the bounds are left as they are.
        if (!this.isReady()) {
            return false;
        }
        // valid must be set before recalculateBounds, or the circle it builds would be discarded.
        // Past this point the method therefore always returns true.
        this.valid = true;
        this.recalculateBounds();
        return this.valid;
    }

    @Override
    public void invalidate() {

    }

    @Override
    public BoundedEntity scale(double dScale) {
        // Scales a newly built circle rather than this element. The result is null when no circle
        // can be formed from the points.
        BoundedEntity pEntity = this.getEntity();
        if (pEntity != null) {
            return pEntity.scale(dScale);
        }
        return null;
    }

    @Override
    public BoundedEntity getEntity() {
        // Fewer than three points give no circle, and any points after the third are ignored.
        if (this.elements.size() < 3) {
            return null;
        }
        Point3D vecP1 = (Point3D) this.elements.get(0);
        Point3D vecP2 = (Point3D) this.elements.get(1);
        Point3D vecP3 = (Point3D) this.elements.get(2);
        double dAngle12 = vecP1.azimuthTo(vecP2);
        double dAngle13 = vecP1.azimuthTo(vecP3);
        // P2 and P3 lying on one line through P1 give no circle.
        if (Math.abs(dAngle13 - dAngle12) < 1.0E-8 || Math.abs(Math.abs(dAngle13 - dAngle12) - 180.0) < 1.0E-8) {
            return null;
        }

        // k1 and k2 are the slopes of two perpendicular bisectors, as northing change per easting
        // change. The point (dMidPoint_E_4, c1) lies on the first bisector and (c2, dMidPoint_N_5)
        // on the second.
        double k1 = 0.;
        double k2 = 0.;
        double c1 = 0.;
        double c2 = 0.;

        double dMidPoint_E_4 = 0.;
        double dMidPoint_N_5 = 0.;

        // A pair whose northings differ by less than 1e-4 would divide by almost zero, so that
        // pair's bisector is avoided. Here P1 and P2 are level, so the bisectors of P2P3 and P1P3
        // are used.
        if (Math.abs(vecP2.northing - vecP1.northing) < 1e-4) {
            k1 = -(vecP2.easting - vecP3.easting) / (vecP2.northing - vecP3.northing);
            k2 = -(vecP1.easting - vecP3.easting) / (vecP1.northing - vecP3.northing);

            c1 = (vecP2.northing + vecP3.northing) / 2.0;
            c2 = (vecP1.easting + vecP3.easting) / 2.0;

            dMidPoint_N_5 = (vecP1.northing + vecP3.northing) / 2.0;
            dMidPoint_E_4 = (vecP2.easting + vecP3.easting) / 2.0;
        }
        else if (Math.abs(vecP3.northing - vecP1.northing) < 1e-4) {
            k1 = -(vecP1.easting - vecP2.easting) / (vecP1.northing - vecP2.northing);
            k2 = -(vecP3.easting - vecP2.easting) / (vecP3.northing - vecP2.northing);

            c1 = (vecP1.northing + vecP2.northing) / 2.0;
            c2 = (vecP2.easting + vecP3.easting) / 2.0;

            dMidPoint_N_5 = (vecP2.northing + vecP3.northing) / 2.0;
            dMidPoint_E_4 = (vecP1.easting + vecP2.easting) / 2.0;

        } else {
            k1 = -(vecP2.easting - vecP1.easting) / (vecP2.northing - vecP1.northing);
            k2 = -(vecP3.easting - vecP1.easting) / (vecP3.northing - vecP1.northing);

            c1 = (vecP2.northing + vecP1.northing) / 2.0;
            c2 = (vecP1.easting + vecP3.easting) / 2.0;

            dMidPoint_N_5 = (vecP1.northing + vecP3.northing) / 2.0;
            dMidPoint_E_4 = (vecP1.easting + vecP2.easting) / 2.0;

        }

        // The new circle takes this element's colour and start station, the radius field as its
        // spacing and the direction field as its style.
        CadCircle pEntity = new CadCircle();
        pEntity.setColor(this.getColor());
        pEntity.setStartStation(this.getStartStation());
        pEntity.setSpacing(this.getLength());
        pEntity.setStyle(this.getPointCount());

        // intersection of the two perpendicular bisectors
        Point3D eleCenter = new Point3D();
        // Solves c1 + k1(E - dMidPoint_E_4) = dMidPoint_N_5 + k2(E - c2) for E. The example gives
        // (-1 - 1 - 1 - 1) / (-1 - 1) = 2.
        eleCenter.easting = (((dMidPoint_N_5 - c1 - c2 * k2) + k1 * dMidPoint_E_4) / (k1 - k2));
        // The northing comes from the first bisector evaluated at that easting. The example gives
        // 1 + (-1)(1) = 0, so the centre is (2,0).
        eleCenter.northing = (c1 + (k1 * (((dMidPoint_N_5 - c1 - c2 * k2) + k2 * dMidPoint_E_4) / (k1 - k2))));
        // The centre's elevation is the plain mean of the three point elevations.
        eleCenter.elevation = (vecP1.elevation + vecP2.elevation + vecP3.elevation) / 3.0;

        pEntity.addElement(eleCenter); //Add CenterPoint

        LengthElement eleLen = new LengthElement();
        // The stored length is the distance from the centre to P1, which is 2 in the example.
        eleLen.length = eleCenter.distanceTo(vecP1);
        pEntity.addElement(eleLen); //Add Length

        // The circle is notified of its two added elements before it is handed back.
        pEntity.onElementsChanged();
        return pEntity;
    }

    @Override
    public boolean applyTransform(double a, boolean bSameGroup) {
        return false;
    }

    @Override
    public double getDistanceTo(Point3D point) {
        // Builds a fresh circle on every call, even when one is cached, and returns 0.0 when none
        // can be formed.
        DrawableElement pEntity = this.getEntity();
        if (pEntity != null) {
            return pEntity.getDistanceTo(point);
        }
        return 0.0;
    }

    @Override
    public BoundedEntity buffer(double dLengthPipe) {
        return null;
    }

    @Override
    public boolean fillStakeNode(double dStartMileage, double dStep, tagStakeNode pStakenode) {
        // Staking uses only the cached circle, so it fails until onElementsChanged has succeeded.
        if (this.computed == null) {
            return false;
        }
        return this.computed.fillStakeNode(dStartMileage, dStep, pStakenode);
    }

    @Override
    public boolean locateStake(double eastern, double northern, double fSearchRadius, tagStakeResult pStakeResult) {
        // Has the same cache requirement as fillStakeNode.
        if (this.computed == null) {
            return false;
        }
        return this.computed.locateStake(eastern, northern, fSearchRadius, pStakeResult);
    }

    @Override
    public ArrayList<tagStakeNode> getStakeNodes() {
        ArrayList<tagStakeNode> stakeNodeList = new ArrayList<tagStakeNode>();
        // The first node, named C, comes from the inherited anchor point. Each stored point
        // follows it as P1, P2, P3.
        Point3D pFirst = this.getAnchorPoint();
        if (pFirst != null) {
            tagStakeNode stakeNode = new tagStakeNode();
            // The node's north setter receives the easting and its east setter the northing, here
            // and for each vertex below.
            stakeNode.setNorth(pFirst.easting);
            stakeNode.setEast(pFirst.northing);
            stakeNode.setHeight(pFirst.elevation);
            stakeNode.setName("C");
            // Every node gets the same -1e10 mileage, which is also the value the bounds use as
            // their lower sentinel.
            stakeNode.setMileage(-10000000000.0);
            stakeNodeList.add(stakeNode);
        }
        for (int iVertex = 0; iVertex < this.getElementCount(); ++iVertex) {
            tagStakeNode stakeNode2 = new tagStakeNode();
            stakeNode2.setName("P" + (iVertex + 1));
            Point3D vertex = (Point3D) this.getElement(iVertex);
            stakeNode2.setNorth(vertex.easting);
            stakeNode2.setEast(vertex.northing);
            stakeNode2.setHeight(vertex.elevation);
            stakeNode2.setMileage(-10000000000.0);
            stakeNodeList.add(stakeNode2);
        }
        return stakeNodeList;
    }

    @Override
    public Point3D projectPoint(Point3D point) {
        // Projects onto a freshly built circle, or returns null when none can be formed.
        DrawableElement pEntity = this.getEntity();
        if (pEntity != null) {
            return pEntity.projectPoint(point);
        }
        return null;
    }

    @Override
    public boolean loadFromBytes(byte[] bytes) {
        // At least 13 bytes are needed, because an 8-byte start mileage and a 4-byte vertex count
        // come first.
        if (null == bytes || bytes.length <= (8 + 4))
        {
            return false;
        }
        int index = 0;
        this.startMileage = this.readDouble(bytes, index);

        index += 8;
        final int vertexCount = this.readInt(bytes, index);

        // Each vertex takes 24 bytes, three doubles for easting, northing and elevation. Three
        // vertices therefore need at least 12 + 72 = 84 bytes.
        if (bytes.length < (index + 4) + (vertexCount * 24)) {
            return false;
        }
        index += 4;
        final int startIndex = index;
        for (int i = 0; i < vertexCount; ++i) {
            // index is recomputed from startIndex on each pass, so it is not advanced after the
            // elevation read.
            index = startIndex + i * 24;
            final Point3D element = new Point3D();
            element.easting = this.readDouble(bytes, index);
            index += 8;
            element.northing = this.readDouble(bytes, index);
            index += 8;
            element.elevation = this.readDouble(bytes, index);
            // Points are appended to the existing element list.
            this.addElement(element);
        }

        // The radius double and the direction int are optional trailers. A buffer that ends right
        // after the vertices leaves both at 0.
        if (bytes.length > startIndex + vertexCount * 24) {
            this.radius = this.readDouble(bytes, startIndex + vertexCount * 24);
        } else {
            this.radius = 0.0;
        }

        if (bytes.length > startIndex + 8 + vertexCount * 24) {
            this.direction = this.readInt(bytes, startIndex + 8 + vertexCount * 24);
        } else {
            this.direction = 0;
        }

        // Rebuilds the cached circle from the loaded points, then clears modified so that loading
        // is not counted as an edit.
        this.onElementsChanged();
        this.modified = false;
        return true;
    }

    @Override
    public byte[] toBytes() {
        int vertexCount = this.elements.size();
        // 12-byte header, 24 bytes per vertex, then 8 for radius and 4 for direction. Three points
        // give 96 bytes, laid out just as loadFromBytes reads them.
        final byte[] bytes = new byte[12 + vertexCount * 24 + 12];
        int index = 0;
        this.writeDouble(this.startMileage, bytes, index);
        index += 8;
        this.writeInt(vertexCount, bytes, index);
        index += 4;
        for (int i = 0; i < vertexCount; ++i) {
            final Point3D element = (Point3D)this.elements.get(i);
            this.writeDouble(element.easting, bytes, index);
            index += 8;
            this.writeDouble(element.northing, bytes, index);
            index += 8;
            this.writeDouble(element.elevation, bytes, index);
            index += 8;
        }
        this.writeDouble(this.radius, bytes, index);
        index += 8;
        this.writeInt(this.direction, bytes, index);
        return bytes;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Keeps the cached circle's colour in step. A circle built later takes the colour from
        // getEntity.
        if (this.computed != null) {
            this.computed.setColor(color);
        }
    }

    @Override
    public void handleTap(Point point, Point3D nSnapPoint, double[] dayVectorNY, Canvas canvas, MapTransform transform, Paint pPaint) {
        // Prefers the cached circle and otherwise builds a temporary one, so taps still work
        // before the element is cached.
        DrawableElement element = (this.computed != null) ? this.computed : this.getEntity();
        if (element != null) {
            element.handleTap(point, nSnapPoint, dayVectorNY, canvas, transform, pPaint);
        }

    }

    @Override
    public void drawElement(Canvas canvas, MapTransform transform, Paint paint, boolean bWithAnchorEntity) {
        // Uses the same cache-or-build fallback as handleTap.
        DrawableElement element = (this.computed != null) ? this.computed : this.getEntity();
        if (element != null) {
            element.drawElement(canvas, transform, paint, bWithAnchorEntity);
        }
    }

    @Override
    public long drawEntity(boolean is3D, int colorMode) {
        // Always builds a new circle instead of using the cache, and returns 0 when none can be
        // formed.
        DrawableElement element = this.getEntity();
        if (element != null) {
            return element.drawEntity(is3D, colorMode);
        }
        return 0L;
    }

    @Override
    public String getDescription(Context context) {
        // Prompts for the next point to pick, based on how many points are already stored. With
        // three or more points the description is empty.
        switch (this.elements.size()) {
            case 0:
                return context.getString(R.string.cad_element_type_first_point);
            case 1:
                return context.getString(R.string.cad_element_type_second_point);
            case 2:
                return context.getString(R.string.cad_element_type_third_point);
            default:
                return "";
        }
    }

    @Override
    public ArrayList<NamePair> getLinkedItems() {
        return new ArrayList<NamePair>();
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_CIRCLE_3P;
    }

    @Override
    public void drawPoints(final Canvas canvas, final MapTransform transform, final Paint paint, final Point3D pCurrentPoint) {
        // The dashed preview appears only while two points are stored and a cursor point is
        // supplied.
        if (this.elements.size() == 2 && pCurrentPoint != null) {
            paint.setPathEffect(new DashPathEffect(new float[] { 8.0f, 8.0f }, 0.0f));
            // A throwaway element holding the two fixed points and the cursor point draws itself.
            // It has no cache, so its drawElement builds the circle on the fly.
            final CircleThreePointElement pLine = new CircleThreePointElement();
            pLine.addElement(this.elements.get(0));
            pLine.addElement(this.elements.get(1));
            pLine.addElement(pCurrentPoint);
            pLine.drawElement(canvas, transform, paint, true);
            paint.setPathEffect(null);
            // The dashed segment runs from the first stored point to the temporary element's
            // anchor point, and it is labelled with that distance.
            final Point3D eleCenter = pLine.getAnchorPoint();
            if (eleCenter != null) {
                final Point3D eleStart = (Point3D)this.elements.get(0);
                final float[] pFloat = transform.coordsToScreen(new double[] { eleStart.easting, eleStart.northing, eleCenter.easting, eleCenter.northing });
                paint.setPathEffect(new DashPathEffect(new float[] { 8.0f, 8.0f }, 0.0f));
                canvas.drawLines(pFloat, paint);
                paint.setPathEffect(null);
                int color = paint.getColor();
                // The label colour comes from transform.getLineDigits. The paint's colour, style
                // and alignment are restored afterwards, so the caller gets its paint back
                // unchanged.
                paint.setColor(transform.getLineDigits());
                final Paint.Style old_style = paint.getStyle();
                final Paint.Align old_align = paint.getTextAlign();
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                // The distance is converted from metres to the project's length unit, given the
                // unit's suffix and centred on the segment's screen midpoint.
                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                double singleLength = eleCenter.distanceTo(this.elements.get(0));
                String strText = TextUtil.formatDoubleAuto(unitType.fromMeters(singleLength), true) + unitType.getSuffix();
                canvas.drawText(strText, (pFloat[0] + pFloat[2]) / 2.0f, (pFloat[1] + pFloat[3]) / 2.0f, paint);

                paint.setStyle(old_style);
                paint.setTextAlign(old_align);
                paint.setColor(color);
            }
        }
        // The parent draws the stored points with no cursor point, because the preview above has
        // already used it.
        super.drawPoints(canvas, transform, paint, null);
    }

    @Override
    public double getStartStation() {
        return this.startMileage;
    }

    @Override
    public ElementType getElementType() {
        // Reports POINT while 0, 1 or 2 points are stored and NULL otherwise, in step with the
        // prompts in getDescription.
        final int count = this.elements.size();
        if (count != 0 && count != 1 && count != 2) {
            return ElementType.ELEMENT_TYPE_NULL;
        }
        return ElementType.ELEMENT_TYPE_POINT;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public BoundedEntity getParent() {
        BoundedEntity pEntity = this.getEntity();
        if (pEntity != null) {
            return pEntity.getParent();
        }
        return null;
    }

    @Override
    public boolean canEditVertices() {
        return false;
    }

    @Override
    public Point3D getPointAt(double dEasting, double dEasting2, double dNorthing, double dNorthing2) {
        // Returns the first stored point that lies strictly inside the easting range (dEasting,
        // dEasting2) and the northing range (dNorthing, dNorthing2). Points on an edge do not
        // match.
        for (int i = 0; i < this.getElementCount(); ++i) {
            Point3D pt = (Point3D) this.getElement(i);
            if (pt.easting > dEasting && pt.easting < dEasting2 && pt.northing > dNorthing && pt.northing < dNorthing2) {
                return pt;
            }
        }
        return null;
    }



    @Override
    public void setSpacing(double spacing) {
        // Changes smaller than 1e-4 are ignored, so they neither touch the cache nor set modified.
        if (Math.abs(this.radius - spacing) < 1e-4) {
            return;
        }
        this.radius = spacing;
        if(this.computed != null)
        {
            // getLength now returns the value just stored, so the cached circle's spacing follows
            // it.
            this.computed.setSpacing(this.getLength());
        }
        modified = true;
    }

    @Override
    public void setStyle(int style) {
        // An unchanged style is a no-op. Otherwise the cached circle's style follows through
        // getPointCount.
        if (this.direction == style) {
            return;
        }
        this.direction = style;
        if(this.computed != null)
        {
            this.computed.setStyle(this.getPointCount());
        }
        modified = true;
    }

    @Override
    public void setStartStation(double startStation)
    {
        // Changes smaller than 1e-4 are ignored. Otherwise only the stored value and modified
        // change.
        if (Math.abs(startStation - this.startMileage) < 1e-4) {
            return;
        }
        this.startMileage = startStation;
        modified = true;
    }

    @Override
    public double getLength() {
        return this.radius;
    }

    @Override
    public int getPointCount() {
        return this.direction;
    }

    @Override
    public boolean isValid2()
    {
        // The element is complete only with exactly three points, and isClosed reuses this test.
        if (elements.size() == 3)
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean intersectsGeometry(Geometry geometry)
    {
        // Without a cache a temporary circle is built, and the answer is false when none can be
        // formed.
        if (this.computed == null)
        {
            final CadCircle pEntity = (CadCircle)this.getEntity();
            if (pEntity != null)
            {
                return pEntity.intersectsGeometry(geometry);
            }

            return false;
        }

        return this.computed.intersectsGeometry(geometry);
    }

    @Override
    public boolean hitTest(tagRect area, double dMaxDistance, double dStartStation, VectorNodeNE pProjection)
    {
        // Hit testing uses only the cached circle and reports no hit until one exists.
        if (null != this.computed)
        {
            return this.computed.hitTest(area, dMaxDistance, dStartStation, pProjection);
        }

        return false;
    }

    @Override
    public boolean isClosed()
    {
        return this.isValid2();
    }

    @Override
    public int getSubType() {
        return R.drawable.icon_menu_cad_circle_3p;
    }
}
