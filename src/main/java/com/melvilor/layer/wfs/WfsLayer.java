package com.melvilor.layer.wfs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

import app.cad.entity.BoundedEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.EntityBehavior;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.map.MapTransform;
import com.melvilor.layer.LayerDataType;

/**
 * One feature type of a WFS source as a map layer: its attribute field names, the features read
 * from the server, and how they are shown (visible, selectable, colours, transparency and the
 * field whose value labels each feature). The first feature fixes the layer's geometry type.
 */
public class WfsLayer extends EntityBehavior {

    public int borderColor = Color.rgb(102, 255, 102);
    public int fillColor = Color.rgb(102, 204, 255);
    public int transparency = 128;
    public int labelFieldIndex = -1;
    public int labelColor = Color.rgb(255, 102, 51);
    public int textColor = Color.BLACK;

    private final String name;
    private String displayName;
    private boolean visible = true;
    private boolean selectable = true;
    private EntityType entityType = EntityType.ENTITY_TYPE_NULL;
    private ArrayList<String> fieldNames = new ArrayList<>();
    private final ArrayList<BoundedEntity> features = new ArrayList<>();
    private Paint paint = null;
    private Paint textPaint = null;

    public WfsLayer(String name) {
        this.name = name;
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public LayerDataType getLayer() {
        return LayerDataType.DATA_TYPE_FILE_WFS;
    }

    @Override
    public int getTypeCode() {
        return fillColor;
    }

    @Override
    public String getTypeName() {
        return displayName;
    }

    // box selection does not pick single WFS features; the flag passes through unchanged
    @Override
    public boolean intersectsBox(double[] eastMin, double[] northMin, double[] eastMax, double[] northMax, boolean layerEnabled) {
        return layerEnabled;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public int getFieldCount() {
        return fieldNames.size();
    }

    public String getFieldName(int index) {
        return fieldNames.get(index);
    }

    public ArrayList<String> getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(ArrayList<String> fieldNames) {
        this.fieldNames = new ArrayList<>(fieldNames);
    }

    /** Inserts a field name at the index (a negative index appends). */
    public void addField(int index, String fieldName) {
        if (index < 0 || index > fieldNames.size()) {
            fieldNames.add(fieldName);
        } else {
            fieldNames.add(index, fieldName);
        }
    }

    public void addFeature(BoundedEntity feature) {
        if (features.isEmpty()) {
            entityType = feature.getEntityType();
        }
        features.add(feature);
    }

    public int getEntityCount() {
        return features.size();
    }

    public BoundedEntity getEntity(int index) {
        return features.get(index);
    }

    public void clear() {
        features.clear();
    }

    public void drawSymbol(Canvas canvas, MapTransform mapTransform, float density, double[] bound) {
        if (!visible) {
            return;
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2);
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(12 * density);
        }
        for (BoundedEntity feature : features) {
            if (feature instanceof WfsPolygonItem) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor((fillColor & 0x00FFFFFF) | ((transparency & 0xFF) << 24));
                feature.drawElement(canvas, mapTransform, paint, false);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            feature.drawElement(canvas, mapTransform, paint, false);
        }
        if (labelFieldIndex < 0) {
            return;
        }
        textPaint.setColor(labelColor);
        for (BoundedEntity feature : features) {
            if (feature instanceof WfsPointItem) {
                ((WfsPointItem) feature).drawLabel(canvas, mapTransform, textPaint);
            } else if (feature instanceof WfsPolylineItem) {
                ((WfsPolylineItem) feature).drawLabel(canvas, mapTransform, textPaint);
            } else if (feature instanceof WfsPolygonItem) {
                ((WfsPolygonItem) feature).drawLabel(canvas, mapTransform, textPaint);
            }
        }
    }

    /** The top-most feature meeting the box, when the layer is visible and selectable. */
    public DrawableElement makeBounds(double left, double right, double bottom, double top) {
        if (!visible || !selectable) {
            return null;
        }
        for (int i = features.size() - 1; i >= 0; --i) {
            if (features.get(i).intersects(left, right, bottom, top)) {
                return features.get(i);
            }
        }
        return null;
    }

    public Point3D findNearestPoint(double left, double right, double bottom, double top) {
        if (!visible || !selectable) {
            return null;
        }
        for (int i = features.size() - 1; i >= 0; --i) {
            Point3D point = features.get(i).getPointAt(left, right, bottom, top);
            if (point != null) {
                return point;
            }
        }
        return null;
    }
}
