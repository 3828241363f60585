package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import app.map.MapTransform;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.UnitType;
import com.melvilor.cad.three_dimensional.BoundingBox3D;
import com.melvilor.project.config.CadConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * The layers of a DXF drawing: reads LAYER, LINE, LWPOLYLINE, POLYLINE and POINT of an ASCII DXF
 * file into CadLayer objects, and draws, bounds and hit-tests them layer by layer.
 */
public class CadLayerImporter
{
	public static abstract class ImportCallback
	{
		public abstract void onTitleChanged(String title);

		public abstract void onSelectAllChanged(boolean bSelect);

		public void onFinish(boolean success) { }

		public void onError(String message) { }
	}

	protected ArrayList<CadLayer> layers = new ArrayList<CadLayer>();

	protected CadLayer selectedLayer = null;

	public int getLayerCount()
	{
		return layers.size();
	}

	public CadLayer getLayer(int index)
	{
		return layers.get(index);
	}

	public boolean addLayer(CadLayer layer)
	{
		layer.index = layers.size();
		return layers.add(layer);
	}

	public CadLayer getCurrentLayer()
	{
		return layers.size() > 0 ? layers.get(0) : null;
	}

	/** The entities of all editable, visible layers (each layer's list is in reverse order). */
	public ArrayList<DrawableElement> getEntities()
	{
		ArrayList<DrawableElement> list = new ArrayList<DrawableElement>();
		for (int i = 0; i < layers.size(); ++i)
		{
			ArrayList<DrawableElement> entities = layers.get(i).getEntities();
			if (entities != null)
				list.addAll(entities);
		}
		return list;
	}

	public void clear()
	{
		layers.clear();
		selectedLayer = null;
	}

	/**
	 * Reads the cache the background-layer import writes from the drawing's visible layers: block
	 * count, then per block a header (name, type code, entity count) and its entities (type, colour,
	 * byte length, bytes).
	 */
	public boolean loadFile(String path, ImportCallback callback)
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
				addLayer(layer);
			}
		}
		catch (Exception e)
		{
			if (callback != null)
				callback.onError(e.getMessage());
			return false;
		}
		return getLayerCount() > 0;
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

	/**
	 * Reads the DXF file and adds its layers (with their entities) to this drawing.
	 * x of the file becomes northing and y easting, in the CAD length unit, as the entities do.
	 */
	public boolean importEntities(String dxfFilePathName, ImportCallback callback)
	{
		ArrayList<String[]> pairs = new ArrayList<String[]>();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dxfFilePathName), "UTF-8"));
			try
			{
				String code;
				while ((code = reader.readLine()) != null)
				{
					String value = reader.readLine();
					if (value == null)
						break;
					pairs.add(new String[]{code.trim(), value.trim()});
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			if (callback != null)
				callback.onError(e.getMessage());
			return false;
		}

		if (callback != null)
			callback.onTitleChanged(dxfFilePathName);

		UnitType unitType = CadConfig.getInstance().getLengthUnit();
		HashMap<String, CadLayer> layerMap = new HashMap<String, CadLayer>();
		for (int i = 0; i < layers.size(); ++i)
			layerMap.put(layers.get(i).getTypeName(), layers.get(i));

		String section = "";
		PolylineElement polyline = null;
		CadLayer polylineLayer = null;
		boolean polylineClosed = false;
		int i = 0;
		while (i < pairs.size())
		{
			String[] pair = pairs.get(i);
			int end = i + 1;
			while (end < pairs.size() && !pairs.get(end)[0].equals("0"))
				++end;
			if (!pair[0].equals("0"))
			{
				i = end;
				continue;
			}
			String type = pair[1];
			if (type.equals("SECTION"))
			{
				section = i + 1 < pairs.size() ? pairs.get(i + 1)[1] : "";
			}
			else if (type.equals("LAYER") && section.equals("TABLES"))
			{
				String name = value(pairs, i, end, "2", null);
				if (name != null && !layerMap.containsKey(name))
				{
					CadLayer layer = new CadLayer();
					layer.setLayerName(name);
					int aci = (int) number(pairs, i, end, "62", 7);
					layer.setColor(aciToColor(Math.abs(aci)));
					layer.setVisible(aci >= 0);
					layer.setEditable(((int) number(pairs, i, end, "70", 0) & 4) == 0);
					layerMap.put(name, layer);
					addLayer(layer);
				}
			}
			else if (section.equals("ENTITIES"))
			{
				CadLayer layer = layerOf(layerMap, value(pairs, i, end, "8", "0"));
				BoundedEntity entity = null;
				if (type.equals("LINE"))
				{
					CadLine line = new CadLine();
					line.addElement(point(unitType, number(pairs, i, end, "10", 0), number(pairs, i, end, "20", 0), number(pairs, i, end, "30", 0)));
					line.addElement(point(unitType, number(pairs, i, end, "11", 0), number(pairs, i, end, "21", 0), number(pairs, i, end, "31", 0)));
					entity = line;
				}
				else if (type.equals("LWPOLYLINE"))
				{
					PolylineElement lwPolyline = new PolylineElement();
					double elevation = number(pairs, i, end, "38", 0);
					double x = 0;
					for (int j = i + 1; j < end; ++j)
					{
						if (pairs.get(j)[0].equals("10"))
							x = parse(pairs.get(j)[1]);
						else if (pairs.get(j)[0].equals("20"))
							lwPolyline.addElement(point(unitType, x, parse(pairs.get(j)[1]), elevation));
					}
					if ((((int) number(pairs, i, end, "70", 0)) & 1) != 0)
						lwPolyline.closePolygon();
					entity = lwPolyline;
				}
				else if (type.equals("POLYLINE"))
				{
					polyline = new PolylineElement();
					polylineLayer = layer;
					polylineClosed = (((int) number(pairs, i, end, "70", 0)) & 1) != 0;
				}
				else if (type.equals("VERTEX") && polyline != null)
				{
					polyline.addElement(point(unitType, number(pairs, i, end, "10", 0), number(pairs, i, end, "20", 0), number(pairs, i, end, "30", 0)));
				}
				else if (type.equals("SEQEND") && polyline != null)
				{
					if (polylineClosed)
						polyline.closePolygon();
					polyline.onElementsChanged();
					polylineLayer.addEntity(polyline);
					polyline = null;
				}
				else if (type.equals("POINT"))
				{
					CadPointElement cadPoint = new CadPointElement();
					cadPoint.addElement(point(unitType, number(pairs, i, end, "10", 0), number(pairs, i, end, "20", 0), number(pairs, i, end, "30", 0)));
					entity = cadPoint;
				}

				if (entity != null)
				{
					int aci = (int) number(pairs, i, end, "62", 256);
					if (aci > 0 && aci < 256)
						entity.color = aciToColor(aci);
					entity.onElementsChanged();
					layer.addEntity(entity);
				}
			}
			i = end;
		}

		if (callback != null)
			callback.onSelectAllChanged(true);
		return true;
	}

	public boolean mergeExtent(double[] minNorth, double[] maxNorth, double[] minEast, double[] maxEast, boolean bFirst)
	{
		for (int i = 0; i < layers.size(); ++i)
			bFirst = layers.get(i).intersectsBox(minNorth, maxNorth, minEast, maxEast, bFirst);
		return bFirst;
	}

	public void drawLayers(Canvas canvas, MapTransform mapTransform, float fScale)
	{
		double[] screenRect = mapTransform.getViewBox();
		for (int i = 0; i < layers.size(); ++i)
			layers.get(i).drawSymbol(canvas, mapTransform, fScale, screenRect);
	}

	public void onDraw(GL10 gl, float fPixScaleFactorU, float fPixScaleFactorV, BoundingBox3D boundingBox, boolean bCadEditing)
	{
		for (int i = 0; i < layers.size(); ++i)
			layers.get(i).drawGl(gl, fPixScaleFactorU, fPixScaleFactorV, boundingBox, bCadEditing);
	}

	/** The point of the top-most layer that lies in the pick box around the screen position. */
	public Point3D findEntityAt(PointF screenPos, MapTransform mapTransform)
	{
		double[] box = mapTransform.getSelectionBox(screenPos.x, screenPos.y, mapTransform.getSymbolSize());
		for (int i = layers.size() - 1; i >= 0; --i)
		{
			Point3D point = layers.get(i).findNearestPoint(box[0], box[2], box[1], box[3]);
			if (point != null)
				return point;
		}
		return null;
	}

	/** The entity of the top-most layer hit at the screen position. */
	public EntityRecord findEntityRecordAt(PointF screenPos, MapTransform mapTransform)
	{
		double[] box = mapTransform.getSelectionBox(screenPos.x, screenPos.y, mapTransform.getSymbolSize());
		for (int i = layers.size() - 1; i >= 0; --i)
		{
			DrawableElement element = layers.get(i).makeBounds(box[0], box[2], box[1], box[3]);
			if (element != null)
			{
				EntityRecord record = new EntityRecord();
				record.geometry = layers.get(i);
				record.bounds = element;
				return record;
			}
		}
		return null;
	}

	/** All entities hit at the screen position, except the given one. */
	public ArrayList<EntityRecord> hitTestEntities(PointF screenPos, MapTransform mapTransform, DrawableElement exclude)
	{
		double[] box = mapTransform.getSelectionBox(screenPos.x, screenPos.y, mapTransform.getSymbolSize());
		ArrayList<EntityRecord> list = findEntitiesIn(box);
		for (int i = list.size() - 1; i >= 0; --i)
		{
			if (list.get(i).bounds == exclude)
				list.remove(i);
		}
		return list;
	}

	/** All entities in the screen rectangle spanned by the two positions. */
	public ArrayList<EntityRecord> findEntitiesInRect(PointF screenPos1, PointF screenPos2, MapTransform mapTransform)
	{
		Rect rect = new Rect((int) Math.min(screenPos1.x, screenPos2.x), (int) Math.min(screenPos1.y, screenPos2.y),
				(int) Math.max(screenPos1.x, screenPos2.x), (int) Math.max(screenPos1.y, screenPos2.y));
		return findEntitiesIn(mapTransform.rectToCoordBounds(rect));
	}

	private ArrayList<EntityRecord> findEntitiesIn(double[] box)
	{
		ArrayList<EntityRecord> list = new ArrayList<EntityRecord>();
		for (int i = layers.size() - 1; i >= 0; --i)
		{
			ArrayList<EntityRecord> found = layers.get(i).findEntitiesIn(box[0], box[2], box[1], box[3]);
			if (found != null)
				list.addAll(found);
		}
		return list;
	}

	private CadLayer layerOf(HashMap<String, CadLayer> layerMap, String name)
	{
		CadLayer layer = layerMap.get(name);
		if (layer == null)
		{
			layer = new CadLayer();
			layer.setLayerName(name);
			layerMap.put(name, layer);
			addLayer(layer);
		}
		return layer;
	}

	private static Point3D point(UnitType unitType, double x, double y, double z)
	{
		Point3D point = new Point3D();
		point.easting = unitType.toMeters(y);
		point.northing = unitType.toMeters(x);
		point.elevation = unitType.toMeters(z);
		return point;
	}

	private static String value(ArrayList<String[]> pairs, int from, int to, String code, String defaultValue)
	{
		for (int j = from + 1; j < to; ++j)
		{
			if (pairs.get(j)[0].equals(code))
				return pairs.get(j)[1];
		}
		return defaultValue;
	}

	private static double number(ArrayList<String[]> pairs, int from, int to, String code, double defaultValue)
	{
		String value = value(pairs, from, to, code, null);
		return value == null ? defaultValue : parse(value);
	}

	private static double parse(String value)
	{
		try
		{
			return Double.parseDouble(value);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** The seven standard AutoCAD colours; other indexes draw in the layer colour (black). */
	private static int aciToColor(int aci)
	{
		switch (aci)
		{
		case 1: return 0xFFFF0000;
		case 2: return 0xFFFFFF00;
		case 3: return 0xFF00FF00;
		case 4: return 0xFF00FFFF;
		case 5: return 0xFF0000FF;
		case 6: return 0xFFFF00FF;
		default: return 0xFF000000;
		}
	}
}
