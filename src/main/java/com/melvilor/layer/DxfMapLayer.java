/*
 * Wraps a CAD importer so a DXF file behaves as one map layer: load reads the file at sourcePath
 * into the importer, and drawing, extent merging, picking and nearest-point search are handed to
 * the importer or its sub-layers. A hidden layer draws nothing and leaves the extent alone, and
 * picking also needs the layer to be selected. Sub-layers are searched from the last index down,
 * and the first hit wins.
 */
package com.melvilor.layer;

import android.graphics.Canvas;

import app.cad.entity.CadLayer;
import app.cad.entity.CadLayerImporter;
import app.cad.entity.DrawableElement;
import app.cad.entity.Point3D;
import app.map.MapTransform;

public class DxfMapLayer extends MapLayer
{
    /**
     * Holds every parsed sub-layer; unload clears it and load fills it again.
     */
    private CadLayerImporter    dxfData = new CadLayerImporter();

    @Override
    public LayerDataType getLayer()
    {
        return LayerDataType.DATA_TYPE_FILE_DXF;
    }

	@Override
	public String getTypeName()
	{
		return this.displayName;
	}
	
	@Override
	public boolean load()
	{
		// A loaded layer is not read twice; unload resets the flag so the next load reads the file
		// again.
		if (this.loaded)
			return true;
		
		this.unload();
		
    	if (dxfData.loadFile(this.sourcePath, null))
    	{
    		this.loaded = true;
    		return true;
    	}
		
		return false;
	}

	@Override
	public boolean intersectsBox(double[] fMinNorth, double[] fMinEast, double[] fMaxNorth, double[] fMaxEast, boolean ifSelectChanged)
	{
		// A hidden layer hands back the incoming flag without calling mergeExtent, so it neither
		// widens the extent nor changes the result.
		if (!this.visible)
			return ifSelectChanged;
		
		return dxfData.mergeExtent(fMinNorth, fMinEast, fMaxNorth, fMaxEast, ifSelectChanged);
	}
    
	@Override
	public
	DrawableElement makeBounds(double minNorth, double minEast, double maxNorth, double maxEast)
	{
		if(!this.visible || !this.selected)
			return null;
	
        int nSize = dxfData.getLayerCount();
        // Walks from the last sub-layer down and returns the first non-null box, so the sub-layer
        // with the highest index wins.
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
		return this.visible;
	}
}
