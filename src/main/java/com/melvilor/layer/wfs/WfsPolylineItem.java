/*
 * Represents a WFS polyline feature: a CAD polyline carrying one record's attribute values from
 * its WfsLayer, which supplies the field names and the label field index. drawLabel places the
 * label-field value at getMidpoint, the middle of the first segment. getLinkedItems builds the
 * detail rows: closed state, 2D and 3D length, area only when closed, vertex count, then fid and
 * each non-empty attribute. Lengths come straight from the base class without an added closing
 * edge.
 */
package com.melvilor.layer.wfs;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.EntityType;
import app.cad.entity.PolylineElement;
import app.cad.entity.Point3D;
import app.map.MapTransform;

import java.util.ArrayList;

public class WfsPolylineItem extends PolylineElement {
    // WFS图层
    private WfsLayer feature = null;

    // WFS记录属性
    private ArrayList<String> values = new ArrayList<>();

    public WfsPolylineItem(WfsLayer vectLayer) {
        this.feature = vectLayer;
    }

    // 设置WFS记录属性
    public void setValues(ArrayList<String> values) {
        // Copies the entries into this item's own list, so later changes to the caller's list do
        // not reach the item.
        this.values.clear();
        this.values.addAll(values);
    }

    // 得到WFS记录属性
    public ArrayList<String> getValues() {
        // Returns the internal list itself, so changes made through it alter this item's
        // attributes.
        return values;
    }

    // 得到WFS记录当前名称
    public String getCurrentValue() {
        // Yields the value at the layer's label field index, or an empty string when there is no
        // layer or the index falls outside values.
        return (this.feature != null && this.feature.labelFieldIndex >= 0
                && this.feature.labelFieldIndex < this.values.size()) ? this.values.get(this.feature.labelFieldIndex)
                                                                      : "";
    }

    public Point3D getMidpoint() {
        // 节点无效
        if (this.elements.size() < 1) {
            // With no vertices there is no midpoint, and drawLabel skips drawing.
            return null;
        }

        if (this.elements.size() < 2) {
            // A single vertex is returned as is, the same object rather than a new point.
            return (Point3D) this.getElement(0);
        }

        Point3D point1 = (Point3D) this.getElement(0);
        Point3D point2 = (Point3D) this.getElement(1);
        Point3D point = new Point3D();
        // Averages only the first two vertices, e.g. (0,0,0) and (4,2,6) give (2,1,3), however
        // long the line is.
        point.easting = (point1.easting + point2.easting) / 2.0;
        point.northing = (point1.northing + point2.northing) / 2.0;
        point.elevation = (point1.elevation + point2.elevation) / 2.0;

        return point;
    }

    // 添加WFS记录属性
    public void addValue(int index, String value) {
        // A negative index appends the value; any other index inserts it, shifting later values,
        // and must not exceed the current size.
        if (index < 0) {
            this.values.add(value);
        } else {
            this.values.add(index, value);
        }
    }

    // 绘制当前名称
    public void drawLabel(Canvas canvas, MapTransform mapTransform, Paint paint) {
        Point3D midpoint = getMidpoint();
        if (midpoint == null) {
            return;
        }

        float fX[] = new float[1];
        float fY[] = new float[1];

        mapTransform.coordToScreenInto(midpoint.easting, midpoint.northing, fX, fY);
        // The text baseline sits exactly at the midpoint, with no offset.
        canvas.drawText(getCurrentValue(), fX[0], fY[0], paint);
    }

    @Override
    public ArrayList<NamePair> getLinkedItems() {
        ArrayList<NamePair> buffer = new ArrayList<>();

        // 节点无效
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
        itemDetail.value = TextUtil.formatDouble(unitType.fromMeters(this.getTotalLength())) + unitType.getSuffix();
        buffer.add(itemDetail);

        itemDetail = new NamePair();
        itemDetail.key = AppHelper.getStringById(R.string.label_total_length_3d);
        itemDetail.value =
                TextUtil.formatDouble(unitType.fromMeters(this.get3DLength())) + unitType.getSuffix();
        buffer.add(itemDetail);

        // Only a closed polyline gets an area row, converted like the polygon's, including the 亩
        // suffix in metric units.
        if (isClosed()) {
            itemDetail = new NamePair();
            itemDetail.key = AppHelper.getStringById(R.string.label_area);
            double dArea = this.getArea();
            itemDetail.value =
                    TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.toAreaUnits(dArea)), unitType.getAreaSuffix());

            // 亩
            if (AppHelper.isMetricUnit()) {
                int nDistanceDecimal = SystemConfig.getInstance().getDistanceDecimal();
                itemDetail.value +=
                        TextUtil.format2("(%s亩)", TextUtil.formatDouble(0.0015 * dArea, nDistanceDecimal + 3));
            }
            buffer.add(itemDetail);
        }

        itemDetail = new NamePair();
        itemDetail.key = AppHelper.getStringById(R.string.label_vertexes);
        // Counts the stored vertices.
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
            // Joins the layer name and the entity id with a dot, e.g. roads.17.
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

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_WFS_POLYLINE;
    }
}
