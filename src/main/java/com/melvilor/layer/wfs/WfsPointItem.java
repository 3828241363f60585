/*
 * Represents a WFS point feature: a CAD point that carries the attribute values of one record from
 * its WfsLayer. The layer supplies the field names and the label field index. The values list
 * holds this record's strings in field order, so index ii in values pairs with getFieldName(ii).
 * drawElement paints the point symbol, and drawLabel writes the label-field value just above it.
 * getLinkedItems builds key/value rows for a detail view: the two horizontal coordinates,
 * elevation, then fid and each non-empty attribute.
 */
package com.melvilor.layer.wfs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cad.symbol.PointStyleView;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.CadPointElement;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.map.MapTransform;

import java.util.ArrayList;

public class WfsPointItem extends CadPointElement {
    // WFS图层
    private WfsLayer feature = null;

    // WFS记录属性
    private ArrayList<String> values = new ArrayList<>();

    /**
     * Keeps a reference to the owning layer, which may be null; in that case getCurrentValue
     * returns an empty string and getLinkedItems adds no attribute rows.
     */
    public WfsPointItem(WfsLayer vectLayer) {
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
        // Returns the internal list itself, not a copy, so changes made through it alter this
        // item's attributes.
        return values;
    }

    // 得到WFS记录当前名称
    public String getCurrentValue() {
        // Yields the value at the layer's label field index, or an empty string when there is no
        // layer or the index falls outside values. For example, index 3 with only 2 values gives
        // "".
        return (this.feature != null && this.feature.labelFieldIndex >= 0
                && this.feature.labelFieldIndex < this.values.size()) ? this.values.get(this.feature.labelFieldIndex)
                                                                      : "";
    }

    // 添加WFS记录属性
    public void addValue(int index, String value) {
        // A negative index appends the value. Any other index inserts it and shifts later values
        // right, and ArrayList throws IndexOutOfBoundsException if the index exceeds the current
        // size.
        if (index < 0) {
            this.values.add(value);
        } else {
            this.values.add(index, value);
        }
    }

    // 绘制当前名称
    public void drawLabel(Canvas canvas, MapTransform mapTransform, Paint paint) {
        ///< 节点无效
        if (!isValid2()) {
            return;
        }

        float fX[] = new float[1];
        float fY[] = new float[1];
        Point3D coord = (Point3D) this.getElement(0);
        // Converts the single vertex's map coordinates into screen pixels, written into the
        // one-element arrays.
        mapTransform.coordToScreenInto(coord.easting, coord.northing, fX, fY);

        // Raises the baseline by 30% of the text size, so with 40 px text the label sits 12 px
        // above the point.
        canvas.drawText(getCurrentValue(), fX[0], fY[0] - paint.getTextSize() * 0.3f, paint);
    }

    @Override
    public ArrayList<NamePair> getLinkedItems() {
        ArrayList<NamePair> buffer = new ArrayList<>();

        ///< 节点无效
        if (!isValid2()) {
            // An invalid node yields an empty list rather than null.
            return buffer;
        }

        Point3D cellCoord = (Point3D) this.getElement(0);
        // Each displayed coordinate passes through fromMeters of the project's length unit before
        // formatting.
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        // This setting only decides which of the two horizontal rows comes first.
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
            NamePair itemDetail = new NamePair();
            itemDetail.key = AppHelper.getStringById(R.string.label_point_detail_north);
            itemDetail.value = TextUtil.formatDouble(unitType.fromMeters(cellCoord.easting));
            buffer.add(itemDetail);

            itemDetail = new NamePair();
            itemDetail.key = AppHelper.getStringById(R.string.label_point_detail_east);
            itemDetail.value = TextUtil.formatDouble(unitType.fromMeters(cellCoord.northing));
            buffer.add(itemDetail);
        } else {
            NamePair itemDetail = new NamePair();
            itemDetail.key = AppHelper.getStringById(R.string.label_point_detail_east);
            itemDetail.value = TextUtil.formatDouble(unitType.fromMeters(cellCoord.northing));
            buffer.add(itemDetail);

            itemDetail = new NamePair();
            itemDetail.key = AppHelper.getStringById(R.string.label_point_detail_north);
            itemDetail.value = TextUtil.formatDouble(unitType.fromMeters(cellCoord.easting));
            buffer.add(itemDetail);
        }

        // The elevation row follows the two horizontal rows in either order.
        NamePair itemDetail = new NamePair();
        itemDetail.key = AppHelper.getStringById(R.string.label_point_detail_elevation);
        itemDetail.value = TextUtil.formatDouble(unitType.fromMeters(cellCoord.elevation));
        buffer.add(itemDetail);

        ///< 记录属性
        if (this.feature != null && this.feature.getFieldCount() > 0) {
            // Adds a header row with a key and no value, separating the geometry rows from the
            // attribute rows.
            itemDetail = new NamePair();
            itemDetail.key = AppHelper.getStringById(R.string.title_layer_element);
            buffer.add(itemDetail);

            itemDetail = new NamePair();
            itemDetail.key = "fid";
            // Joins the layer name and the entity id with a dot, e.g. roads.17.
            itemDetail.value = TextUtil.format2("%s.%d", this.feature.getName(), this.getEntityId());
            buffer.add(itemDetail);

            // Walks the layer's fields in order and pairs each with the value at the same index;
            // rows whose value is empty are left out.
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
        return EntityType.ENTITY_TYPE_WFS_POINT;
    }

    ///< 绘制Vector点
    @Override
    public void drawElement(Canvas canvas, MapTransform mapTransform, Paint paint, boolean bSelected) {
        ///< 节点无效
        if (!isValid2()) {
            return;
        }

        // nColor saves the paint's previous color for restoring; it is only read when the
        // own-color branch below ran.
        int nColor = Color.BLACK;
        ///< 非选择状态下按照节点自己的颜色绘图
        if (color != 0 && !bSelected) {
            nColor = paint.getColor();

            // An element color equal to the transform's point value is swapped for its line value,
            // and any other nonzero color is used as is. Color 0, or a selected element, leaves
            // the paint untouched.
            if (color == mapTransform.getPointDigits()) {
                paint.setColor(mapTransform.getLineDigits());
            } else {
                paint.setColor(color);
            }
        }

        // 计算点在屏幕上的位置
        Point3D CellCoord = (Point3D) this.getElement(0);
        // Writes the screen position into the inherited screenX/screenY arrays rather than local
        // ones.
        mapTransform.coordToScreenInto(CellCoord.easting, CellCoord.northing, this.screenX, this.screenY);

        // Scales the symbol size from CAD settings to screen pixels; style 4 is passed on to the
        // symbol drawer.
        float fSize = mapTransform.toScreenLengthY(CadConfig.getInstance().getPointSymbolSize());
        PointStyleView.drawPointSymbol(canvas, screenX[0], screenY[0], paint, 4, fSize);

        // Restores the caller's paint color so the shared Paint is unchanged for the next element.
        if (color != 0 && !bSelected) {
            paint.setColor(nColor);
        }
    }
}
