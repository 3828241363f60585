package com.melvilor.cad.mxcad;

import android.graphics.Rect;

import com.MxDraw.McDb3DPolyline;
import com.MxDraw.McDbArc;
import com.MxDraw.McDbBlockReference;
import com.MxDraw.McDbBlockTableRecord;
import com.MxDraw.McDbCircle;
import com.MxDraw.McDbEllipse;
import com.MxDraw.McDbEntity;
import com.MxDraw.McDbLayerTableRecord;
import com.MxDraw.McDbLine;
import com.MxDraw.McDbMText;
import com.MxDraw.McDbPoint;
import com.MxDraw.McDbPolyline;
import com.MxDraw.McDbSpline;
import com.MxDraw.McDbText;
import com.MxDraw.MrxDbgSelSet;
import com.MxDraw.MxFunction;
import com.melvilor.base.UnitType;
import com.melvilor.project.config.CadConfig;

import app.cad.entity.BlockReferenceEntity;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CadArcEntity;
import app.cad.entity.CadBlockEntity;
import app.cad.entity.CadCircle;
import app.cad.entity.CadEllipse;
import app.cad.entity.CadLayer;
import app.cad.entity.CadLine;
import app.cad.entity.CadPointElement;
import app.cad.entity.CadTextEntity;
import app.cad.entity.MTextEntity;
import app.cad.entity.PolylineElement;

import java.util.ArrayList;

/**
 * Reads the drawing open in the CAD engine into the app's own entities: one CadLayer per drawing
 * layer with its entities, and the drawing's named blocks.
 */
public class CadBlockReader
{
	private static CadBlockReader instance = null;

	private final ArrayList<CadLayer> layers = new ArrayList<CadLayer>();
	private final ArrayList<CadBlockEntity> blocks = new ArrayList<CadBlockEntity>();

	public static CadBlockReader getInstance()
	{
		if (instance == null)
		{
			instance = new CadBlockReader();
		}
		return instance;
	}

	public int getLayerCount()
	{
		return layers.size();
	}

	public CadLayer getLayer(int index)
	{
		return layers.get(index);
	}

	public int getBlockCount()
	{
		return blocks.size();
	}

	public CadBlockEntity getBlock(int index)
	{
		return blocks.get(index);
	}

	public void clear()
	{
		layers.clear();
		blocks.clear();
	}

	public void release()
	{
		clear();
		instance = null;
	}

	/**
	 * How the drawing lies against the visible area (screen pixels): 0 when every entity is inside
	 * it, 2 when none is, 1 otherwise.
	 */
	public int checkBounds(Rect viewRect)
	{
		double[] bounds = toBounds(viewRect);
		MrxDbgSelSet selSet = new MrxDbgSelSet();
		selSet.allSelect();

		int inside = 0;
		int total = 0;
		for (int i = 0; i < selSet.size(); i++)
		{
			BoundedEntity entity = createEntity(selSet.at(i));
			if (entity == null)
			{
				continue;
			}
			total++;
			if (entity.intersects(bounds[0], bounds[1], bounds[2], bounds[3]))
			{
				inside++;
			}
		}

		if (inside == total)
		{
			return 0;
		}
		return inside == 0 ? 2 : 1;
	}

	/**
	 * Reads the layers with their entities (importLayer) and the named blocks (importBlock) of the
	 * open drawing; with bounds (screen pixels) only the entities that reach into that area.
	 */
	public boolean importFile(boolean importLayer, boolean importBlock, Rect bounds)
	{
		clear();

		if (importLayer)
		{
			double[] docBounds = bounds == null ? null : toBounds(bounds);

			long[] layerIds = MxFunction.getAllLayer();
			if (layerIds != null)
			{
				for (long layerId : layerIds)
				{
					layers.add(new CadLayer(new McDbLayerTableRecord(layerId)));
				}
			}

			MrxDbgSelSet selSet = new MrxDbgSelSet();
			selSet.allSelect();
			for (int i = 0; i < selSet.size(); i++)
			{
				long id = selSet.at(i);
				BoundedEntity entity = createEntity(id);
				if (entity == null)
				{
					continue;
				}
				if (docBounds != null && !entity.intersects(docBounds[0], docBounds[1], docBounds[2], docBounds[3]))
				{
					continue;
				}

				CadLayer layer = findLayer(new McDbEntity(id).layerName());
				if (layer != null)
				{
					layer.addEntity(entity);
				}
			}
		}

		if (importBlock)
		{
			long[] blockIds = MxFunction.getCurrentDatabase().getBlockTable().getAll();
			if (blockIds != null)
			{
				for (long blockId : blockIds)
				{
					McDbBlockTableRecord record = new McDbBlockTableRecord(blockId);
					long[] entityIds = record.getAllEntity();
					// Model and paper space and anonymous blocks start with '*'.
					if (entityIds != null && entityIds.length > 0 && record.getName().indexOf('*') != 0)
					{
						blocks.add(new CadBlockEntity(record));
					}
				}
			}
		}

		return !layers.isEmpty() || !blocks.isEmpty();
	}

	private CadLayer findLayer(String name)
	{
		for (CadLayer layer : layers)
		{
			if (layer.getTypeName().equals(name == null || name.isEmpty() ? "0" : name))
			{
				return layer;
			}
		}
		return null;
	}

	/**
	 * Screen rectangle as bounds in meters in the order BoundedEntity.intersects takes them: the
	 * easting field's min and max (drawing y, north), then the northing field's (drawing x, east).
	 */
	private double[] toBounds(Rect rect)
	{
		UnitType unitType = CadConfig.getInstance().getLengthUnit();
		double[] p1 = MxFunction.viewToDoc(rect.left, rect.top);
		double[] p2 = MxFunction.viewToDoc(rect.right, rect.bottom);
		return new double[] {
				unitType.toMeters(Math.min(p1[1], p2[1])), unitType.toMeters(Math.max(p1[1], p2[1])),
				unitType.toMeters(Math.min(p1[0], p2[0])), unitType.toMeters(Math.max(p1[0], p2[0])) };
	}

	private static BoundedEntity createEntity(long id)
	{
		switch (MxFunction.getTypeName(id))
		{
		case "McDbLine":
			return new CadLine(new McDbLine(id));
		case "McDbPolyline":
			return new PolylineElement(new McDbPolyline(id));
		case "McDb3dPolyline":
			return new PolylineElement(new McDb3DPolyline(id));
		case "McDbSpline":
			return new PolylineElement(new McDbSpline(id));
		case "McDbCircle":
			return new CadCircle(new McDbCircle(id));
		case "McDbArc":
			return new CadArcEntity(new McDbArc(id));
		case "McDbEllipse":
			return new CadEllipse(new McDbEllipse(id));
		case "McDbMText":
			return new MTextEntity(new McDbMText(id));
		case "McDbText":
			return new CadTextEntity(new McDbText(id));
		case "McDbPoint":
			return new CadPointElement(new McDbPoint(id));
		case "McDbBlockReference":
		{
			McDbBlockReference reference = new McDbBlockReference(id);
			return new BlockReferenceEntity(reference, new CadBlockEntity(new McDbBlockTableRecord(reference.blockTableRecord())));
		}
		default:
			return null;
		}
	}
}
