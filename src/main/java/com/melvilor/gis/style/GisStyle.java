package com.melvilor.gis.style;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.melvilor.base.ByteUtils;

import app.cad.entity.EntityType;

/**
 * Drawing style of a GIS layer: one kind per geometry type. Its byte form starts with the entity
 * type code, so fromBytes can pick the kind back.
 */
public abstract class GisStyle {

	public interface OnStyleChangeListener {
		void onStyleChanged(GisStyle style);
	}

	private OnStyleChangeListener listener = null;

	public abstract View createView(Context context);

	public abstract EntityType getEntityType();

	public abstract int getDisplayColor();

	/** Draws the geometry whose screen points are x0,y0,x1,y1... */
	public abstract void drawEntity(Canvas canvas, float[] points);

	public abstract void drawPreview(Canvas canvas);

	public abstract byte[] toBytes();

	public abstract void fromBytes(byte[] bValue);

	public void setOnStyleChangeListener(OnStyleChangeListener listener) {
		this.listener = listener;
	}

	protected void notifyChanged() {
		if (listener != null) {
			listener.onStyleChanged(this);
		}
	}

	/** A default style of the geometry type; null for a type without style. */
	public static GisStyle create(EntityType entityType) {
		if (entityType == null) {
			return null;
		}
		switch (entityType) {
		case ENTITY_TYPE_POINT:
			return new PointStyle();
		case ENTITY_TYPE_POLYLINE:
			return new PolylineStyleView();
		case ENTITY_TYPE_POLYGON:
			return new FillStyle();
		default:
			return null;
		}
	}

	/** The style a byte form describes, or null when it names no geometry type. */
	public static GisStyle parse(byte[] bValue) {
		if (bValue == null || bValue.length < 4) {
			return null;
		}
		GisStyle style = create(EntityType.fromValue(ByteUtils.readInt(bValue, 0)));
		if (style != null) {
			style.fromBytes(bValue);
		}
		return style;
	}
}
