/*
 * Holds a shapefile polyline with optional label text, an optional DBF attribute reader and a
 * cached list of converted vertices. updateCoordinates builds that cache once. While the cache's
 * size matches the raw vertex list, the getElement override returns the converted vertex, so the
 * midpoint, the label and inherited code that reads through getElement see converted coordinates
 * while elements keeps the raw ones. onPrepare drops the cache so the next updateCoordinates
 * rebuilds it. getLinkedItems lists the shape's properties followed by the DBF fields of this
 * record.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.map.MapTransform;
import com.alpha.surpro.R;
import com.map.shapelib.CDbfReader;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;

public class ShapefilePolyline extends PolylineElement
{
	/**
	 * Stays at -1 until setLabel is called; drawLabel does not apply it, and callers read it
	 * through getTextSize.
	 */
	private int textSize = -1;
	private String			text = "";

	// Optional attribute reader, listed in getLinkedItems() when attached
	private CDbfReader dbfReader = null;
	
	// Transformed copies of the vertices, used for display while a coordinate transformation is active.
	private java.util.ArrayList<Point3D> convertedVertices = null;

	// Midpoint of the first two vertices, or the only vertex, or null when there is none.
	private Point3D midpoint()
	{
		if (elements.size() < 1)
		{
			return null;
		}
		if (elements.size() < 2)
		{
			return (Point3D) getElement(0);
		}
		// Only the first two vertices are averaged, not the whole polyline; they are read through
		// getElement, so converted vertices are used when cached.
		Point3D p1 = (Point3D) getElement(0);
		Point3D p2 = (Point3D) getElement(1);
		Point3D mid = new Point3D();
		mid.easting = (p1.easting + p2.easting) / 2.0;
		mid.northing = (p1.northing + p2.northing) / 2.0;
		mid.elevation = (p1.elevation + p2.elevation) / 2.0;
		return mid;
	}

	@Override
	public void updateCoordinates(boolean bCoordSystemIsSimple, CCoordinateConvert coordinateConvert)
	{
		// The cache is built only when absent, so a later call with different settings changes
		// nothing until onPrepare clears it.
		if (bCoordSystemIsSimple)
		{
			if (convertedVertices == null)
			{
				convertedVertices = new java.util.ArrayList<>();
				for (int i = 0; i < elements.size(); ++i)
				{
					Point3D p = (Point3D) elements.get(i);
					// The stored easting, northing and elevation are passed in that order as the
					// blhToNeh inputs, and the result's north goes to easting and its east to
					// northing.
					tagNEhCoord mapped = CoordSystemManager2.getInstance().blhToNeh(p.easting, p.northing, p.elevation);

					Point3D np = new Point3D();
					np.easting = mapped.getNorth();
					np.northing = mapped.getEast();
					np.elevation = mapped.getHeight();
					
					convertedVertices.add(np);
				}

				recalculateBounds();
			}
		}
		else
		{
			// Without a converter, the cache is dropped and the bounds recalculated, but only if a
			// cache existed.
			if(coordinateConvert == null)
			{
				if(convertedVertices != null)
				{
					convertedVertices = null;
					recalculateBounds();
				}
			}
			else
			{
				if(convertedVertices == null)
				{
					convertedVertices = new java.util.ArrayList<>();
					// Each raw vertex is converted to latitude, longitude and height with the
					// given converter and then to grid coordinates; the two holders are reused,
					// since their values are read into a new Point3D on each pass.
					tagNEhCoord sourceCoord = new tagNEhCoord();
					tagBLHCoord blhCoord = new tagBLHCoord();
					
					for (int i = 0; i < elements.size(); ++i)
					{
						Point3D p = (Point3D) elements.get(i);
						sourceCoord.setEast(p.easting);
						sourceCoord.setNorth(p.northing);
						sourceCoord.setHeight(p.elevation);
						coordinateConvert.nehToBlh(sourceCoord, blhCoord);
						tagNEhCoord mapped = CoordSystemManager2.getInstance().blhToNeh(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight());

						Point3D np = new Point3D();
						np.easting = mapped.getEast();
						np.northing = mapped.getNorth();
						np.elevation = mapped.getHeight();
						
						convertedVertices.add(np);
					}

					recalculateBounds();
				}
			}
			
		}
	}
	
	@Override
	public EntityType getEntityType() { return EntityType.ENTITY_TYPE_SHP_POLYLINE; }

	@Override
	public void onPrepare()
	{
		// Clearing the cache makes the next updateCoordinates call rebuild it from the raw
		// vertices.
		convertedVertices = null;
	}

	public int getTextSize()
	{
		return textSize;
	}
	
	@Override
	public BaseElement getElement(int index)
	{
		// Return converted point when available and count matches
		if (convertedVertices != null && convertedVertices.size() == elements.size())
		{
			return convertedVertices.get(index);
		}
		// If a vertex was added or removed after caching, the counts differ and raw vertices are
		// returned for every index.
		return super.getElement(index);
	}
	
	public void drawLabel(Canvas canvas, MapTransform mapTransform, Paint paint)
	{
		Point3D ptMid = midpoint();
		if (ptMid == null)
		{
			return;
		}
		float[] px = new float[1];
		float[] py = new float[1];
		mapTransform.coordToScreenInto(ptMid.easting, ptMid.northing,px,py);
		canvas.drawText(text, px[0], py[0], paint);
	}

	/**
	 * Attach a DBF reader whose attributes are listed in getLinkedItems().
	 * Pass null to detach.
	 */
	public void setDbfReader(CDbfReader reader)
	{
		this.dbfReader = reader;
	}
		
	public void setLabel(String label, int textsize)
	{
		textSize = textsize;
		text = label;
	}

	@Override
	public java.util.ArrayList<NamePair> getLinkedItems()
	{
		java.util.ArrayList<NamePair> listAttribute = new java.util.ArrayList<NamePair>();
		
		// An invalid polyline gets an empty list rather than null.
		if (!isValid2())
			return listAttribute;

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		NamePair item;
		
		item = new NamePair();
		item.key = AppHelper.getStringById(R.string.label_cad_is_closed);
		item.value = AppHelper.getStringById(isClosed() ? R.string.label_line_close : R.string.label_line_open);
		listAttribute.add(item);
		
		item = new NamePair();
		item.key = AppHelper.getStringById(R.string.label_total_length_2d);
		item.value = TextUtil.formatDouble(unitType.fromMeters(getTotalLength())) + unitType.getSuffix();
		listAttribute.add(item);
		
		item = new NamePair();
		item.key = AppHelper.getStringById(R.string.label_total_length_3d);
		item.value = TextUtil.formatDouble(unitType.fromMeters(get3DLength())) + unitType.getSuffix();
		listAttribute.add(item);
		
		if (isClosed())
		{
			item = new NamePair();
			item.key = AppHelper.getStringById(R.string.label_area);
			final double dArea = getArea();
			item.value = TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.toAreaUnits(dArea)), unitType.getAreaSuffix());
			if (AppHelper.isMetricUnit())
			{
				// Show as "Chinese mu" (亩), for reference, 1 m*m = 0.0015 亩.
				final int decimalDigits = SystemConfig.getInstance().getDistanceDecimal();
				// For example, 1000 m² shows as 1.5 mu; the mu figure uses three more decimals
				// than the configured distance decimals.
				item.value += TextUtil.format2("(%s亩)", TextUtil.formatDouble(dArea * 0.0015, 3 + decimalDigits));
			}
			listAttribute.add(item);
		}

		item = new NamePair();
		item.key = AppHelper.getStringById(R.string.label_vertexes);
		item.value = String.valueOf(getElementCount());
		listAttribute.add(item);
		
		// List the DBF attributes of this record when a reader with fields is attached.
		if (dbfReader != null && dbfReader.getFieldCount() > 0)
		{
			// A header item with only a key separates the shape's properties from the DBF fields.
			item = new NamePair();
			item.key = AppHelper.getStringById(R.string.title_layer_element);
			listAttribute.add(item);
			String currentTextEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
			for (int field = 0; field < dbfReader.getFieldCount(); ++field)
			{
				NamePair np = new NamePair();
				try {
					// read field name as raw bytes and decode using configured encoding
					byte[] nameBytes = dbfReader.getFieldName(field);
					np.key = new String(nameBytes, currentTextEncoding);
				} catch (java.io.UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					int fieldType = dbfReader.getFieldType(field);
					switch (fieldType)
					{
					case 1:	// integer
						// The record index is the entity id cast to int; field type 1 is read as
						// an integer, 2 as a double, and every other type as bytes decoded with
						// the configured encoding.
						np.value = Integer.toString(dbfReader.readIntegerAttribute((int) getEntityId(), field));
						break;
					case 2:	// float / double
						np.value = Double.toString(dbfReader.readDoubleAttribute((int) getEntityId(), field));
						break;
					default: // treat as string/bytes
						byte[] vbytes = dbfReader.readStringAttribute((int) getEntityId(), field);
						np.value = new String(vbytes, currentTextEncoding);
						break;
					}
				} catch (java.io.UnsupportedEncodingException e) {
					// An unsupported encoding leaves the value empty, and the check below turns an
					// empty value into a single space.
					np.value = "";
				}
				if (np.value.isEmpty())
				{
					np.value = " ";
				}
				
				listAttribute.add(np);
			}
		}

		return listAttribute;
		
	}
}
