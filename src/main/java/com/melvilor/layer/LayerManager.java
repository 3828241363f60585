/*
 * Keeps the ordered list of file and WFS map layers for the current project and stores it in
 * ConfigMapLayer.ini in the project config folder. loadLayers rebuilds the list from that file,
 * building a layer for each entry by its data type and adding it through addLayer, which loads the
 * layer and rewrites the file; remove and both moves also save. Drawing goes through the list in
 * order, so later layers paint over earlier ones. Touch picking turns a screen point into a
 * selection box and asks the layers for a hit box or a nearest point. One IniFile object serves
 * for both reading and writing.
 */
package com.melvilor.layer;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.layer.tilecache.TileLayer;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import app.cad.entity.DrawableElement;
import app.cad.entity.EntityBehavior;
import app.cad.entity.EntityRecord;
import app.cad.entity.Point3D;
import app.map.MapTransform;

import java.util.ArrayList;

public class LayerManager
{
	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	@SuppressLint("UseSparseArrays")
	public static LayerManager getInstance()
	{
		if(m_instance == null)
		{
			m_instance = new LayerManager();
		}
		return m_instance;
	}

	/**
	 * 加载文件图层
	 * 
	 * @return Boolean
	 */
	public boolean loadLayers()
	{
		// The list starts empty, so the path match below can only find layers made earlier in this
		// same loop, from duplicate entries in the file.
		m_listMapLayer.clear();
		
		// 文件路径
		String str	= ProjectManager.getInstance().getProjectConfigPath() + "/ConfigMapLayer.ini";
		
		// With no readable file, the defaults are installed and false is returned; only one app
		// configuration has defaults, so any other configuration ends with an empty list.
		if (!m_configFile.load(str) )
		{
			loadDefaultLayers();
			return false;
		}
		
		// 数据文件版本
		m_configFile.getString("[Version]");

		int nLayerItemCount	= m_configFile.getInt("[LayerItemCount]");

		// Entries in the file are numbered from 1, so loop index i=0 reads keys such as
		// [DataType1].
		for (int i = 0; i < nLayerItemCount; ++i)
		{
			String strFileName	= m_configFile.getString(TextUtil.format2("[LayerPathName%d]", i+1));
			LayerDataType dataType = LayerDataType.fromCode(m_configFile.getInt(TextUtil.format2("[DataType%d]", i+1)));

			MapLayer pMapLayer	= null;
			boolean bInsertNewLayer = false;

			for(int a = 0; a < m_listMapLayer.size(); ++a)
			{
				// Paths match without regard to case. A match with a different data type breaks
				// out with no layer, so a new one is built, and addLayer then turns it away as a
				// duplicate path.
				if(strFileName.equalsIgnoreCase(m_listMapLayer.get(a).sourcePath))
				{
					if (dataType == m_listMapLayer.get(a).getLayer())
					{
						pMapLayer	= m_listMapLayer.get(a);
					}

					break;
				}
			}

			if(pMapLayer == null)
			{
				bInsertNewLayer	= true;

				// A data type with no case here leaves the layer null, and the entry is skipped.
				switch (dataType)
				{
					case DATA_TYPE_FILE_IMAGE:
						pMapLayer	= new TileLayer();
						break;
					case DATA_TYPE_FILE_DXF:
						pMapLayer	= new DxfMapLayer();
						break;
					case DATA_TYPE_FILE_TXT:
						pMapLayer	= new VectorFileLayer();
						break;
					case DATA_TYPE_FILE_SHP:
						pMapLayer	= new ShapefileLayer();
						break;
					case DATA_TYPE_FILE_WFS:
						pMapLayer	= new WfsFileLayer();
						break;
				}
			}

			if (pMapLayer != null)
			{
				pMapLayer.sourcePath = strFileName;
				if(bInsertNewLayer)
				{
					// A reused layer keeps the name from its first entry, while every other
					// setting below is overwritten by the later entry.
					pMapLayer.displayName = m_configFile.getString(TextUtil.format2("[LayerName%d]", i+1));
				}
				pMapLayer.visible = m_configFile.getBoolean(TextUtil.format2("[Display%d]", i+1));
				pMapLayer.borderColor = m_configFile.getInt(TextUtil.format2("[BorderColor%d]", i+1));
				pMapLayer.fillColor	= m_configFile.getInt(TextUtil.format2("[FillColor%d]", i+1));
				pMapLayer.fillTransparency = m_configFile.getInt(TextUtil.format2("[FillTransparency%d]", i+1), 50);
				pMapLayer.labelIndex = m_configFile.getInt(TextUtil.format2("[LabelIndex%d]", i+1));
				pMapLayer.labelColor	= m_configFile.getInt(TextUtil.format2("[LabelColor%d]", i+1));

				pMapLayer.selected	= m_configFile.getBoolean(TextUtil.format2("[LayerSelect%d]", i+1));
				pMapLayer.setConfig(m_configFile.getString(TextUtil.format2("[LayerConfig%d]", i+1)));

				if (bInsertNewLayer)
				{
					// addLayer loads the layer and saves through the same IniFile. The count and
					// all keys for this and earlier entries have already been read by then, so the
					// reads must stay before this call. A layer that fails to load is dropped and
					// disappears from the file at the next save.
					addLayer(pMapLayer);
				}
			}
		}

		return true;
	}

	/**
	 * 保存图层
	 */
	public void saveLayers()
	{
		// 文件路径
		String str	= ProjectManager.getInstance().getProjectConfigPath() + "/ConfigMapLayer.ini";
		
		// 数据文件版本
		m_configFile.setString("[Version]", "V1.0.0");
		// The count and the keys for each entry are rewritten from the current list; keys with
		// higher numbers left from a longer list are not removed here, but the count limits what
		// loadLayers reads.
		m_configFile.setInt("[LayerItemCount]", m_listMapLayer.size());

		for (int i = 0; i < m_listMapLayer.size(); ++i)
		{
			MapLayer pMapLayer	= m_listMapLayer.get(i);

			m_configFile.setInt(TextUtil.format2("[DataType%d]", i+1), pMapLayer.getLayer().getCode());
			m_configFile.setString(TextUtil.format2("[LayerPathName%d]", i+1), pMapLayer.sourcePath);
			m_configFile.setString(TextUtil.format2("[LayerName%d]", i+1), pMapLayer.displayName);
			m_configFile.setInt(TextUtil.format2("[Display%d]", i+1), (pMapLayer.visible ? 1 : 0));
			m_configFile.setInt(TextUtil.format2("[BorderColor%d]", i+1), pMapLayer.borderColor);
			m_configFile.setInt(TextUtil.format2("[FillColor%d]", i+1), pMapLayer.fillColor);
			m_configFile.setInt(TextUtil.format2("[FillTransparency%d]", i+1), pMapLayer.fillTransparency);
			m_configFile.setInt(TextUtil.format2("[LabelIndex%d]", i+1), pMapLayer.labelIndex);
			m_configFile.setInt(TextUtil.format2("[LabelColor%d]", i+1), pMapLayer.labelColor);

			m_configFile.setBoolean(TextUtil.format2("[LayerSelect%d]", i+1), pMapLayer.selected);
			m_configFile.setString(TextUtil.format2("[LayerConfig%d]", i+1), pMapLayer.getConfig());
		}

		m_configFile.save(str);
	}

	/**
	 * 删除图层
	 */
	public boolean removeLayer(int nItemIndex)
	{
		if (nItemIndex < 0 || nItemIndex >= m_listMapLayer.size())
		{
			return false;
		}
		
		// A WFS layer's cache is deleted before the layer leaves the list.
		if (m_listMapLayer.get(nItemIndex) instanceof WfsFileLayer)
		{
			WfsFileLayer layerShape = (WfsFileLayer) m_listMapLayer.get(nItemIndex);
			layerShape.deleteCache();
		}

		m_listMapLayer.remove(nItemIndex);

		saveLayers();

		return true;
	}

	// 上移图层
	public boolean moveLayerUp(int nItemIndex)
	{
		if (nItemIndex < 1 || nItemIndex >= m_listMapLayer.size())
		{
			return false;
		}
		
		// Swaps the item with the one above it: for [A,B,C] and index 2, B is removed to give
		// [A,C], then inserted at 2 to give [A,C,B].
		MapLayer backupItem = m_listMapLayer.get(nItemIndex - 1);
		
		m_listMapLayer.remove(nItemIndex - 1);
		m_listMapLayer.add(nItemIndex, backupItem);
		
		saveLayers();
		
		return true;
	}

	// 下移图层
	public boolean moveLayerDown(int nItemIndex)
	{
		// The last item cannot move down, which is why size - 1 is the upper limit.
		if (nItemIndex < 0 || nItemIndex >= m_listMapLayer.size() - 1)
		{
			return false;
		}
		
		MapLayer backupItem = m_listMapLayer.get(nItemIndex);
		// For [A,B,C] and index 0, A is removed to give [B,C] and put back at 1 to give [B,A,C].
		m_listMapLayer.remove(nItemIndex);
		m_listMapLayer.add(nItemIndex + 1, backupItem);
		
		saveLayers();
		
		return true;
	}
	
	public MapLayer getLayer(int i)
	{

		if (i >= 0 && i < m_listMapLayer.size())
		{
			return m_listMapLayer.get(i);
		}
		
		return null;
	}
	
	// 添加图层
	public boolean addLayer(MapLayer layer)
	{

		for(int i=0; i<m_listMapLayer.size(); ++i)
		{
			// 去除重复的文件
			if (m_listMapLayer.get(i).sourcePath.compareToIgnoreCase(layer.sourcePath) == 0)
			{
				return false;
			}
		}
		
		// Only layers that load successfully join the list, and each successful add saves the
		// whole file.
		if (!layer.load())
		{
			return false;
		}

		m_listMapLayer.add(layer);
		saveLayers();

		return true;
	}

	// 添加WFS图层
	public void addWfsLayer(String strInfo)
	{
		StringSplitter layerSplitter = new StringSplitter();
		// The info is split on the pipe character: field 0 becomes the display name, and field 1
		// serves as both the source path and the config string.
		layerSplitter.split(strInfo, "\\|");

		WfsFileLayer pWfsLayer = new WfsFileLayer();
		pWfsLayer.sourcePath = layerSplitter.getString(1);
		pWfsLayer.displayName = layerSplitter.getString(0);
		pWfsLayer.setConfig(layerSplitter.getString(1));

		// The result is dropped, so the caller is not told about a duplicate path or a failed
		// load.
		addLayer(pWfsLayer);
	}
	
	public void	   releaseWfsLayers()
	{
		for(int i=0; i < m_listMapLayer.size(); ++i)
		{
			if (m_listMapLayer.get(i) instanceof WfsFileLayer)
			{
				WfsFileLayer layer = (WfsFileLayer)m_listMapLayer.get(i);
				layer.deleteCache();
			}
		}
	}
	
	public boolean hasWfsFeatures()
	{
		// Adds up the feature counts of all WFS layers and reports true when the sum is above
		// zero.
		int nTotalCount = 0;
		for(int i=0; i < m_listMapLayer.size(); ++i)
		{
			if (m_listMapLayer.get(i) instanceof WfsFileLayer)
			{
				WfsFileLayer layer = (WfsFileLayer)m_listMapLayer.get(i);
				nTotalCount	+= layer.getTotalCount();
			}
		}
		
		return nTotalCount > 0;
	}
	
	public boolean hasWfsLayer()
	{
		for(int i=0; i < m_listMapLayer.size(); ++i)
		{
			if (m_listMapLayer.get(i) instanceof WfsFileLayer)
				return true;
		}
		
		return false;
	}
	
	// 绘制图层
	public void drawLayers(Canvas canvas, final MapTransform mapTransform, float fScaleFactor)
	{
		if (null == mapTransform)
			return;

		if (mapTransform.getViewBounds() == null)
			return;

		// The survey screen's CAD panel draws them too: nothing hands these layers to the CAD
		// engine, which draws only the opened drawing and the CAD layers.
		double[] xyDrawRect = mapTransform.rectToCoordBounds(canvas.getClipBounds());
		
		// The clip area in map coordinates goes to every layer, and drawing in list order puts
		// later layers on top.
		for(int i=0; i < m_listMapLayer.size(); ++i)
		{
			m_listMapLayer.get(i).drawSymbol(canvas,  mapTransform, fScaleFactor, xyDrawRect);
		}
	}
	
	public boolean filterLayers(double[] xMin, double[] yMin, double[] xMax, double[] yMax, boolean insertSymbol)
	{
		// The flag is passed from layer to layer: each one gets the previous layer's result and
		// the same bound arrays, so any change a layer makes to the arrays is seen by the next.
		boolean ifSelectChanged	= insertSymbol;

		for(int i=0; i< m_listMapLayer.size(); ++i)
		{
			ifSelectChanged	= m_listMapLayer.get(i).intersectsBox(xMin, yMin, xMax, yMax, ifSelectChanged);
		}
		return ifSelectChanged;
	}
	
	public EntityRecord findLayerAt(final PointF touchPoint, final MapTransform transform)
	{
		if (null == transform)
			return null;

		if (transform.getViewBounds() == null)
			return null;

		if (transform instanceof CadSettings)
			return null; // Cad模式下不显示矢量图层

		float pickradius	= transform.getSymbolSize();
		
		double[] selectRect	= transform.getSelectionBox(touchPoint.x, touchPoint.y, pickradius);
		
		for(int i=0; i<m_listMapLayer.size(); ++i)
		{
			EntityBehavior layer	= m_listMapLayer.get(i);

			// The box is read as min north, max north, min east, max east. Layers are tried from
			// the first in the list, and the first non-null box is returned together with its
			// layer.
			DrawableElement bounds = layer.makeBounds(selectRect[0], selectRect[2], selectRect[1], selectRect[3]);
			if (bounds != null)
			{
				EntityRecord entityRecord	= new EntityRecord();

				entityRecord.geometry	= layer;
				entityRecord.bounds	= bounds;

				return entityRecord;
			}
		}

		return null;
	}
	
	public Point3D findLayerItemAt(final PointF touchPoint, final MapTransform transform)
	{
		if (null == transform)
			return null;

		if (transform.getViewBounds() == null)
			return null;

		if (transform instanceof CadSettings)
			return null; // Cad模式下不显示矢量图层

		// While the navigation marker has moved, a fixed radius of 6 dp replaces the symbol size.
		float pickradius = NavigationMarkerDrawer.isMoved()? AppHelper.dpToPx(6) : transform.getSymbolSize();
		
		double[] selectRect	= transform.getSelectionBox(touchPoint.x, touchPoint.y, pickradius);
		
		// The search runs from the last layer down, so the layer drawn on top is asked first.
		for(int i=m_listMapLayer.size()-1; i >= 0; --i)
		{
			MapLayer layer = m_listMapLayer.get(i);
			
			Point3D ptFind = layer.findNearestPoint(selectRect[0], selectRect[2], selectRect[1], selectRect[3]);
			if (ptFind != null)
			{
				return ptFind;
			}
		}

		return null;
	}

	public int getLayerCount()
	{
		return m_listMapLayer.size();
	}

	public void refreshShapeLayers()
	{
		for(int i=0; i< m_listMapLayer.size(); ++i)
		{
			if (m_listMapLayer.get(i) instanceof ShapefileLayer)
			{
				ShapefileLayer layerShape = (ShapefileLayer)m_listMapLayer.get(i);
				layerShape.refreshEntities();
			}
		}
	}
	
    public void updateWfsBounds(double xMin, double xMax, double yMin, double yMax)
    {
    	// Both corners are converted from plane to geographic coordinates, then the min and max
    	// are taken on each axis, so the request box is ordered no matter which corner comes out
    	// larger.
    	tagBLHCoord minBlPoint = CoordSystemManager2.getInstance().nehToBlh(xMin, yMin, 0);
    	tagBLHCoord maxBlPoint = CoordSystemManager2.getInstance().nehToBlh(xMax, yMax, 0);
    	
        for(int i=0; i< m_listMapLayer.size(); ++i)
        {
            if (m_listMapLayer.get(i) instanceof WfsFileLayer)
            {
            	WfsFileLayer layerWfs = (WfsFileLayer)m_listMapLayer.get(i);
            	layerWfs.downloadFeatures(Math.min(minBlPoint.getLatitude(), maxBlPoint.getLatitude()), Math.min(minBlPoint.getLongitude(), maxBlPoint.getLongitude()), Math.max(minBlPoint.getLatitude(), maxBlPoint.getLatitude()), Math.max(minBlPoint.getLongitude(), maxBlPoint.getLongitude()));
            }
        }
    }
	
    /**
     * 加载默认图层
     */
    private void loadDefaultLayers()
    {
		// Only one app configuration has defaults: two WFS layers are built, loaded and added
		// directly rather than through addLayer, so there is no duplicate check and no save here.
		switch (AppHelper.getConfig())
    	{
			case APP_ID_SURVEY_K_PAD:
				{
					m_listMapLayer.clear();
					
					WfsFileLayer pWfsLayer = new WfsFileLayer();
					pWfsLayer.sourcePath = "https://api.vworld.kr/ned/wfs/getLgstspSpceWFS?SERVICE=WFS&REQUEST=GetFeature&VERSION=1.1.0&DOMAIN=https://client.example/&KEY=YOUR_VWORLD_API_KEY&srsName=EPSG:4326&TYPENAME=dt_d007";
					pWfsLayer.displayName = "지적도근점";
					pWfsLayer.setConfig("dt_d007,dt_d007,1,1,-10027162,-10040065,80,5,-39373");
					pWfsLayer.load();
					m_listMapLayer.add(pWfsLayer);
					
					pWfsLayer = new WfsFileLayer();
					pWfsLayer.sourcePath = "http://api.vworld.kr/req/wfs?SERVICE=WFS&REQUEST=GetFeature&VERSION=1.1.0&EXCEPTIONS=text/xml&OUTPUT=GML2&domain=https://client.example/&key=YOUR_VWORLD_API_KEY&srsName=EPSG:4326&TYPENAME=lp_pa_cbnd_bubun";
					pWfsLayer.displayName = "연속지적도";
					pWfsLayer.setConfig("lp_pa_cbnd_bubun,연속지적도,1,1,-10027162,-10040065,80,1,-39373");
					pWfsLayer.load();
					m_listMapLayer.add(pWfsLayer);
				}
				break;
		}
    }

    /**
     * 图层集合
     */
    private ArrayList<MapLayer>               m_listMapLayer = new ArrayList<MapLayer>();
	/**
	 * 图层配置文件
	 */
	private IniFile  m_configFile = new IniFile();

	static LayerManager	m_instance;
}
