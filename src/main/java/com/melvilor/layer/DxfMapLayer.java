package com.melvilor.layer;

import android.graphics.Canvas;

import com.melvilor.base.ByteUtils;

import app.cad.entity.BlockReferenceEntity;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CadArcEntity;
import app.cad.entity.CadCircle;
import app.cad.entity.CadEllipse;
import app.cad.entity.CadLayer;
import app.cad.entity.CadLayerImporter;
import app.cad.entity.CadLine;
import app.cad.entity.CadPointElement;
import app.cad.entity.CadTextEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.EntityType;
import app.cad.entity.MTextEntity;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.map.MapTransform;

import java.io.File;
import java.nio.file.Files;

public class DxfMapLayer extends MapLayer
{
    private CadLayerImporter    dxfData = new CadLayerImporter();

    @Override
    public LayerDataType getLayer()
    {
        return LayerDataType.DATA_TYPE_FILE_DXF;
    }

	@Override
	public String getTypeName()
	{
		// The type name shown for a DXF layer is its display name.
		return this.displayName;
	}
	
	@Override
	public boolean load()
	{
		// An already loaded layer returns at once. Otherwise any old data is cleared before the
		// file is read.
		if (this.loaded)
			return true;
		
		this.unload();
		
    	if (loadFile(this.sourcePath))
    	{
    		return true;
    	}
		
		return false;
	}

	/**
	 * Reads the cache the background-layer import writes from the drawing's visible layers: block
	 * count, then per block a header (name, type code, entity count) and its entities (type, colour,
	 * byte length, bytes).
	 */
	private boolean loadFile(String path)
	{
		try
		{
			byte[] data = Files.readAllBytes(new File(path).toPath());
			int offset = 4;
			for (int i = ByteUtils.readInt(data, 0); i > 0; --i)
			{
				int nameLength = ByteUtils.readInt(data, offset + 4);
				CadLayer layer = new CadLayer();
				layer.setLayerName(new String(data, offset + 8, nameLength, "UTF-8"));
				layer.setColor(ByteUtils.readInt(data, offset + 8 + nameLength));
				int count = ByteUtils.readInt(data, offset + 12 + nameLength);
				offset += 4 + ByteUtils.readInt(data, offset);
				for (int j = 0; j < count; ++j)
				{
					int length = ByteUtils.readInt(data, offset + 8);
					BoundedEntity entity = createEntity(EntityType.fromValue(ByteUtils.readInt(data, offset)));
					if (entity != null)
					{
						entity.setColor(ByteUtils.readInt(data, offset + 4));
						byte[] bytes = new byte[length];
						System.arraycopy(data, offset + 12, bytes, 0, length);
						if (entity.loadFromBytes(bytes))
						{
							layer.addEntity(entity);
						}
					}
					offset += 12 + length;
				}
				dxfData.addLayer(layer);
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return dxfData.getLayerCount() > 0;
	}

	/** The entity kinds CadBlockReader makes of a drawing. */
	private static BoundedEntity createEntity(EntityType type)
	{
		switch (type)
		{
			case ENTITY_TYPE_CAD_LINE: return new CadLine();
			case ENTITY_TYPE_CAD_POLYLINE: return new PolylineElement();
			case ENTITY_TYPE_CAD_CIRCLE: return new CadCircle();
			case ENTITY_TYPE_CAD_ARC: return new CadArcEntity();
			case ENTITY_TYPE_CAD_ELLIPSE: return new CadEllipse();
			case ENTITY_TYPE_CAD_MTEXT: return new MTextEntity();
			case ENTITY_TYPE_CAD_TEXT: return new CadTextEntity();
			case ENTITY_TYPE_CAD_POINT: return new CadPointElement();
			case ENTITY_TYPE_CAD_INSERT: return new BlockReferenceEntity();
			default: return null;
		}
	}

	@Override
	public boolean intersectsBox(double[] fMinNorth, double[] fMinEast, double[] fMaxNorth, double[] fMaxEast, boolean ifSelectChanged)
	{
		// A hidden layer returns the flag it was given unchanged.
		if (!this.visible)
			return ifSelectChanged;
		
		return dxfData.mergeExtent(fMinNorth, fMinEast, fMaxNorth, fMaxEast, ifSelectChanged);
	}
    
	@Override
	public
	DrawableElement makeBounds(double minNorth, double minEast, double maxNorth, double maxEast)
	{
		// Picking needs the layer to be both visible and selected.
		if(!this.visible || !this.selected)
			return null;
	
        int nSize = dxfData.getLayerCount();
        // Scans from the last entity, so the one drawn on top is found first.
        for(int i=nSize-1; i >= 0; --i)
        {
        	CadLayer cadEntity =  dxfData.getLayer(i);
        	
        	DrawableElement box = cadEntity.makeBounds(minNorth, minEast, maxNorth, maxEast);
        	
        	if(box != null)
        	{
        		return box;
        	}
        }
        
		return null;
	}

	@Override
	public Point3D findNearestPoint(double minNorth, double minEast, double maxNorth, double maxEast)
	{
		if(!this.visible || !this.selected)
			return null;
	
        int nSize = dxfData.getLayerCount();
        for(int i=nSize-1; i >= 0; --i)
        {
        	CadLayer cadEntity =  dxfData.getLayer(i);
        	
        	Point3D ptFind = cadEntity.findNearestPoint(minNorth, minEast, maxNorth, maxEast);
        	
        	if(ptFind != null)
        	{
        		return ptFind;
        	}
        }
        
		return null;
	}

	@Override
	public void drawSymbol(Canvas canvas, MapTransform transform, float scaleFactor, double[] boundsRect)
	{
		if (!this.visible)
			return;
		
		dxfData.drawLayers(canvas, transform, scaleFactor);
	}

	public void unload()
	{
		this.loaded = false;
		dxfData.clear();
	}

	public CadLayer getEntity(int nIndex)
	{
		return dxfData.getLayer(nIndex);
	}
	
	public int getEntityCount()
	{
		return dxfData.getLayerCount();
	}

	@Override
	public int getTypeCode()
	{
		return -1;
	}

	@Override
	public boolean isVisible()
	{
		return true;
	}
}
