/*
 * Represents a WFS polygon feature: a CAD polygon carrying one record's attribute values, with its
 * WfsLayer giving the field names and the label field index. Both length totals add the edge from
 * the last vertex back to the first, and these totals feed the detail rows. getLabelPoint picks a
 * label position with two scanline passes over the edges, and drawLabel writes the label there.
 * intersectsGeometry tests the centre of a selection rectangle against the polygon. Drawing goes
 * through drawOutline only, with fill reported as disabled.
 */
package com.melvilor.layer.wfs;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cad.three_dimensional.BoundingBox3D;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.BaseElement;
import app.cad.entity.CadPolygon;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.map.MapTransform;

import java.util.ArrayList;

public class WfsPolygonItem extends CadPolygon {
    // WFS图层
    private WfsLayer feature = null;

    // WFS记录属性
    private ArrayList<String> values = new ArrayList<>();

    public WfsPolygonItem(WfsLayer vectLayer) {
        this.feature = vectLayer;
    }

    @Override
    public double get3DLength() {
        // With three or more vertices, adds the straight 3D distance from the first vertex to the
        // last to the base result, closing the ring; with fewer vertices the base value is kept.
        double dDist3D = super.get3DLength();

        if (this.elements.size() >= 3) {
            Point3D firstPoint = (Point3D) this.elements.get(0);
            BaseElement lastPoint = this.elements.get(this.elements.size() - 1);

            dDist3D += firstPoint.distance3DTo(lastPoint);
        }

        return dDist3D;
    }

    // 设置WFS记录属性
    public void setValues(ArrayList<String> values) {
        this.values.clear();
        this.values.addAll(values);
    }

    // 得到WFS记录属性
    public ArrayList<String> getValues() {
        return values;
    }

    // 得到WFS记录当前名称
    public String getCurrentValue() {
        return (this.feature != null && this.feature.labelFieldIndex >= 0
                && this.feature.labelFieldIndex < this.values.size()) ? this.values.get(this.feature.labelFieldIndex)
                                                                      : "";
    }

    /**
     * Returns null when no position can be found; drawLabel then draws nothing.
     */
    public Point3D getLabelPoint() {
        /// < 节点无效
        if (this.elements.size() < 3) {
            return null;
        }

        // 计算外包矩形
        BoundingBox3D aabb = new BoundingBox3D();
        if (!this.getBoundsInto(aabb, false)) {
            return null;
        }

        // dX is the centre of the bounding box on its X axis and dZ the centre on its Z axis; dZ
        // becomes the elevation.
        double dX = (aabb.minX[0] + aabb.maxX[0]) / 2.0;
        double dZ = (aabb.minZ[0] + aabb.maxZ[0]) / 2.0;
        Point3D point = new Point3D();
        point.northing = dX;
        point.elevation = dZ;

        // The first pass scans along a constant northing equal to dX and takes the midpoint of the
        // crossed eastings. The second pass scans at that easting and takes the midpoint of the
        // crossed northings, overwriting the northing set above.
        point.easting = scanlineMidpoint(dX, true);
        point.northing = scanlineMidpoint(point.easting, false);

        return point;
    }

    // 求扫描线与各边交点范围的中点
    private double scanlineMidpoint(double dY, Boolean bIsEasting) {
        // Both ends stay 0 when no edge meets the line, so the result is then 0.
        double dXMin = 0.0d;
        double dXMax = 0.0d;
        boolean bFound = false;

        // Pairs each vertex with the next and wraps the last back to the first, so every edge of
        // the closed ring is checked.
        for (int ii = 0; ii < this.getElementCount(); ++ii) {
            Point3D point1 = (Point3D) this.getElement(ii);
            Point3D point2 = (Point3D) this.getElement((ii + 1) % this.getElementCount());

            // With bIsEasting true, X reads easting and Y reads northing; false swaps them, so the
            // same loop scans in the other direction.
            double dPoint1X = bIsEasting ? point1.easting : point1.northing;

            double dPoint1Y = bIsEasting ? point1.northing : point1.easting;

            double dPoint2X = bIsEasting ? point2.easting : point2.northing;

            double dPoint2Y = bIsEasting ? point2.northing : point2.easting;

            // A non-positive product means the edge touches or straddles the scan line; the 1e-6
            // slack also admits endpoints lying on it.
            if ((dPoint1Y - dY) * (dPoint2Y - dY) <= 1.0E-6d) {
                double dX = dPoint1X;

                // Edges whose X ends differ by under 0.01 use the first endpoint's X; others
                // interpolate linearly, e.g. edge (0,0)-(10,10) scanned at Y=5 gives X=5.
                if (!(Math.abs(dPoint1X - dPoint2X) < 0.01d)) {
                    dX += (dPoint2X - dPoint1X) * (dY - dPoint1Y) / (dPoint2Y - dPoint1Y);
                }

                if (!bFound) {
                    bFound = true;
                    dXMin = dX;
                    dXMax = dX;
                } else {
                    dXMin = Math.min(dXMin, dX);
                    dXMax = Math.max(dXMax, dX);
                }
            }
        }

        // Take the square (0,0),(10,0),(10,10),(0,10) scanned at northing 5: the side edges give
        // 10 and 0, the top and bottom are skipped, and the result is 5.
        return (dXMin + dXMax) / 2.0;
    }

    @Override
    public ArrayList<NamePair> getLinkedItems() {
        ArrayList<NamePair> buffer = new ArrayList<>();

        ///< 节点无效
        if (!isValid2()) {
            // An invalid node yields an empty list rather than null.
            return buffer;
        }

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        NamePair itemDetail = new NamePair();
        itemDetail.key = AppHelper.getStringById(R.string.label_cad_is_closed);
        itemDetail.value = AppHelper.getStringById(isClosed() ? R.string.label_line_close : R.string.label_line_open);
        buffer.add(itemDetail);

        itemDetail = new NamePair();
        itemDetail.key = AppHelper.getStringById(R.string.label_total_length_2d);
        // Calls the overridden getTotalLength, so this value includes the closing edge.
        itemDetail.value = TextUtil.formatDouble(unitType.fromMeters(this.getTotalLength())) + unitType.getSuffix();
        buffer.add(itemDetail);

        itemDetail = new NamePair();
        itemDetail.key = AppHelper.getStringById(R.string.label_total_length_3d);
        itemDetail.value =
                TextUtil.formatDouble(unitType.fromMeters(this.get3DLength())) + unitType.getSuffix();
        buffer.add(itemDetail);

        itemDetail = new NamePair();
        itemDetail.key = AppHelper.getStringById(R.string.label_area);
        double dArea = this.getArea();
        // A polygon always shows its area, whatever isClosed returns.
        itemDetail.value = TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.toAreaUnits(dArea)),
                unitType.getAreaSuffix());

        // 亩
        if (AppHelper.isMetricUnit()) {
            int nDistanceDecimal = SystemConfig.getInstance().getDistanceDecimal();
            // Multiplies the raw area by 0.0015 to give 亩, e.g. 1000 gives 1.5, printed with three
            // more decimals than distances.
            itemDetail.value += TextUtil.format2("(%s亩)", TextUtil.formatDouble(0.0015 * dArea, nDistanceDecimal + 3));
        }
        buffer.add(itemDetail);

        itemDetail = new NamePair();
        itemDetail.key = AppHelper.getStringById(R.string.label_vertexes);
        itemDetail.value = String.valueOf(this.getElementCount());

        buffer.add(itemDetail);

        ///< 记录属性
        if (this.feature != null && this.feature.getFieldCount() > 0) {
            // Adds a header row with a key and no value before the fid and attribute rows.
            itemDetail = new NamePair();
            itemDetail.key = AppHelper.getStringById(R.string.title_layer_element);
            buffer.add(itemDetail);

            itemDetail = new NamePair();
            itemDetail.key = "fid";
            itemDetail.value = TextUtil.format2("%s.%d", this.feature.getName(), this.getEntityId());
            buffer.add(itemDetail);

            // Pairs each field with the value at the same index; rows whose value is empty are
            // left out.
            for (int ii = 0; ii < this.feature.getFieldCount(); ++ii) {
                itemDetail = new NamePair();
                itemDetail.key = this.feature.getFieldName(ii);
                if (ii < this.values.size()) {
                    itemDetail.value = this.values.get(ii);
                }

                if (!itemDetail.value.isEmpty()) {
                    buffer.add(itemDetail);
                }
            }
        }

        return buffer;
    }

    // 添加WFS记录属性
    public void addValue(int index, String value) {
        if (index < 0) {
            this.values.add(value);
        } else {
            this.values.add(index, value);
        }
    }

    // 绘制当前名称
    public void drawLabel(Canvas canvas, MapTransform mapTransform, Paint paint) {
        // Draws nothing when there is no label point, that is with fewer than three vertices or no
        // bounds.
        Point3D labelPoint = getLabelPoint();
        if (labelPoint == null) {
            return;
        }

        float fX[] = new float[1];
        float fY[] = new float[1];
        mapTransform.coordToScreenInto(labelPoint.easting, labelPoint.northing, fX, fY);
        // Unlike the point label, the text baseline sits exactly at the label point.
        canvas.drawText(getCurrentValue(), fX[0], fY[0], paint);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_WFS_POLYGON;
    }

    @Override
    protected boolean isFillEnabled() {
        // Reports fill as disabled for WFS polygons.
        return false;
    }

    @Override
    public double getTotalLength() {
        double dDist = super.getTotalLength();

        if (this.elements.size() >= 3) {
            Point3D firstPoint = (Point3D) this.elements.get(0);
            BaseElement lastPoint = this.elements.get(this.elements.size() - 1);

            dDist += firstPoint.distanceTo(lastPoint);
        }

        return dDist;
    }

    @Override
    public boolean intersectsGeometry(Geometry geometry) {
        // Clears any previous selected index before testing.
        this.selectedIndex = -1;
        final Coordinate aabbGeoometryCoordinates[] = geometry.getCoordinates();
        // Geometries with fewer than four coordinates never count as a hit.
        if (aabbGeoometryCoordinates == null || aabbGeoometryCoordinates.length < 4) {
            return false;
        }

        // Coordinates 0 and 2 are averaged, e.g. (0,0) and (4,2) give (2,1); only that one point
        // is tested with containsPoint.
        double dScreenX = (aabbGeoometryCoordinates[0].x + aabbGeoometryCoordinates[2].x) / 2.0d;
        double dScreenY = (aabbGeoometryCoordinates[0].y + aabbGeoometryCoordinates[2].y) / 2.0d;

        return containsPoint(dScreenX, dScreenY);
    }

    @Override
    public void draw(Canvas canvas, MapTransform mapTransform, Paint paint) {
        // Plain drawing passes the paint in the first drawOutline paint slot and null in the
        // second.
        drawOutline(canvas, mapTransform, paint, null);
    }

    @Override
    public void drawElement(Canvas canvas, MapTransform mapTransform, Paint paint, boolean bSelected) {
        // Unselected items pass the paint in the first slot and selected ones in the second, so
        // drawOutline receives the two states differently.
        drawOutline(canvas, mapTransform, bSelected ? null : paint, bSelected ? paint : null);
    }
}
