package com.melvilor.cad.mxcad;

import android.graphics.Canvas;

import com.MxDraw.McDbEntity;
import com.melvilor.layer.LayerDataType;

import app.cad.entity.DrawableElement;
import app.cad.entity.EntityBehavior;
import app.cad.entity.Point3D;
import app.map.MapTransform;

/**
 * An entity of the CAD engine's drawing, kept by its handle; the engine draws it itself.
 */
public class MxCadEntity extends EntityBehavior
{
	private final long handle;

	public MxCadEntity(long handle)
	{
		this.handle = handle;
	}

	public McDbEntity getNativeEntity()
	{
		return new McDbEntity(handle);
	}

	@Override
	public void drawSymbol(Canvas canvas, MapTransform mapTransform, float pixels, double[] coordinateConvert)
	{
	}

	@Override
	public DrawableElement makeBounds(double centerE, double centerN, double pixels, double scale)
	{
		return null;
	}

	@Override
	public Point3D findNearestPoint(double centerE, double centerN, double pixels, double scale)
	{
		return null;
	}

	@Override
	public boolean intersectsBox(double[] eastMin, double[] northMin, double[] eastMax, double[] northMax, boolean layerEnabled)
	{
		return false;
	}

	@Override
	public LayerDataType getLayer()
	{
		return LayerDataType.DATA_TYPE_LAYER_DXF;
	}

	@Override
	public boolean isVisible()
	{
		return true;
	}

	/** Colour index of the entity (256 = by layer). */
	@Override
	public int getTypeCode()
	{
		return getNativeEntity().getColorIndex();
	}

	/** Layer name of the entity. */
	@Override
	public String getTypeName()
	{
		return getNativeEntity().layerName();
	}
}
