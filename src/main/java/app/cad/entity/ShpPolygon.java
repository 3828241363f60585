/*
 * Represents a polygon read from a shapefile on top of CadPolygon, with the same conversion cache
 * as the point entity but holding a list of converted vertices. getElement serves vertices from
 * the cache only when its size matches the source list. The class adds the closing last-to-first
 * segment to both length figures and places its label at a point found by two scan-line passes.
 * Selection tests whether the middle of the query shape falls inside the outline. Drawing always
 * goes through drawOutline, and the paint is used as a fill brush only when the polygon is
 * selected.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.alpha.surpro.R;
import com.map.shapelib.CDbfReader;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.cad.three_dimensional.BoundingBox3D;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import app.map.MapTransform;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ShpPolygon extends CadPolygon {
	private int styleId = -1;
	private String label = "";
	private CDbfReader dbfReader = null;
	/**
	 * Null, or a size different from elements, means getElement falls back to the raw vertices.
	 */
	private ArrayList<Point3D> convertedVertices = null;
	
	@Override
	protected boolean isFillEnabled() {
		return false;
	}

	public boolean acceptsVertex(int index, Point3D point) {
		return true;
	}
	
	// Midpoint of the outline's crossings with the scan line at the given value
	private double scanLineCenter(double lineEast, Boolean bEast) {
		double dXMin = 0;
		double dXMax = 0;
		
		boolean bValid = false;
		final double dTole = 1e-6;
		// Walks each edge from vertex index to index + 1. With bEast true, x is northing and y is
		// easting; with bEast false the two are swapped.
		for (int index = 0; index < getElementCount() - 1; ++index) {
			Point3D pt0 = (Point3D)getElement(index);
			Point3D pt1 = (Point3D)getElement(index + 1);
			
			double x0 = bEast ? pt0.northing : pt0.easting;
			double y0 = bEast ? pt0.easting : pt0.northing;
			
			double x1 = bEast ? pt1.northing : pt1.easting;
			double y1 = bEast ? pt1.easting : pt1.northing;
			
			// A product at or below the tolerance means the edge's endpoints lie on opposite sides
			// of the scan line, or on it.
			if ((y0 - lineEast) * (y1 - lineEast) <= dTole) {
				// When the x values differ by less than 0.01, x0 is used directly; otherwise x is
				// interpolated, e.g. y0=0, y1=10, line=4, x0=2, x1=12 gives 2+10*0.4=6.
				double x2 = (Math.abs(x0 - x1) < 0.01) ? x0 : x0 + (x1 - x0) * (lineEast - y0) / (y1 - y0);
				
				if (!bValid) {
					dXMin = x2;
					dXMax = x2;
					
					bValid = true;
				} else {
					dXMin = Math.min(dXMin, x2);
					dXMax = Math.max(dXMax, x2);
				}
			}
		}
		
		// With no crossing this returns 0; crossings at 6 and 20 give 13.
		return (dXMin + dXMax) / 2.0;
	}
	
	private Point3D getCenterPoint() {
		// Fewer than three vertices give no center, so drawLabel draws nothing.
		if (elements.size() < 3) {
			return null;
		}
		
		BoundingBox3D oBoundingBox3D = new BoundingBox3D();
		if (!getBoundsInto(oBoundingBox3D, false)) {
			return null;
		}
		
		Point3D pt = new Point3D();
		// Starts from the middle of the bounding box in Y and Z, stored as easting and elevation.
		pt.easting = 0.5 * (oBoundingBox3D.minY[0] + oBoundingBox3D.maxY[0]);
		pt.elevation = 0.5 * (oBoundingBox3D.minZ[0] + oBoundingBox3D.maxZ[0]);
		
		// The first pass finds the northing midway between the crossings at that easting; the
		// second uses that northing to find the easting midway between the crossings on that line.
		pt.northing = scanLineCenter(pt.easting, true);
		pt.easting = scanLineCenter(pt.northing, false);
		
		return pt;
	}

	@Override
	public void updateCoordinates(boolean bForward, CCoordinateConvert oConvert) {
		// The forward branch passes easting as the first argument and stores the projected north
		// in easting and the projected east in northing.
		if (bForward) {
			if (convertedVertices == null) {
				convertedVertices = new ArrayList<>();
				for (int i = 0; i < elements.size(); ++i) {
					Point3D rawPoint = (Point3D) elements.get(i);
					tagNEhCoord rawNeh = CoordSystemManager2.getInstance().blhToNeh(rawPoint.easting, rawPoint.northing, rawPoint.elevation);
					Point3D displayPoint = new Point3D();
					displayPoint.easting = rawNeh.getNorth();
					displayPoint.northing = rawNeh.getEast();
					displayPoint.elevation = rawNeh.getHeight();
					convertedVertices.add(displayPoint);
				}
				recalculateBounds();
			}
			return;
		}

		// A null converter drops the cache and returns to the raw vertices.
		if (oConvert == null) {
			if (convertedVertices != null) {
				convertedVertices = null;
				recalculateBounds();
			}
			return;
		}

		// The work objects are reused across vertices, because every field is set before each
		// conversion.
		if (convertedVertices == null) {
			convertedVertices = new ArrayList<>();
			tagNEhCoord displayNeh = new tagNEhCoord();
			tagBLHCoord blh = new tagBLHCoord();
			for (int i = 0; i < elements.size(); ++i) {
				Point3D rawPoint = (Point3D) elements.get(i);
				displayNeh.setNorth(rawPoint.northing);
				displayNeh.setEast(rawPoint.easting);
				displayNeh.setHeight(rawPoint.elevation);
				oConvert.nehToBlh(displayNeh, blh);
				tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
				Point3D displayPoint = new Point3D();
				displayPoint.northing = neh.getNorth();
				displayPoint.easting = neh.getEast();
				displayPoint.elevation = neh.getHeight();
				convertedVertices.add(displayPoint);
				// Bounds are recomputed after each vertex is added.
				recalculateBounds();
			}
		}
	}

	@Override
	public double get3DLength() {
		double dLength = super.get3DLength();
		
		//首尾相连
		if (elements.size() >= 3) {
			Point3D pt0 = (Point3D)elements.get(0);

			dLength += pt0.distance3DTo(elements.get(elements.size() - 1));
		}
		
		return dLength;
	}

	@Override
	public BaseElement getElement(int index) {
		// An index equal to the vertex count returns the first converted vertex.
		if (convertedVertices != null && convertedVertices.size() == elements.size()) {
			// index equal to the vertex count wraps to the first vertex
			if (convertedVertices.size() == index) {
				return convertedVertices.get(0);
			}
			return convertedVertices.get(index);
		}
		return super.getElement(index);
	}

	public int getStyleId() {
		return styleId;
	}
	
	public void drawLabel(Canvas canvas, MapTransform transform, Paint paint) {
		Point3D pt = getCenterPoint();
		if (pt == null) {
			return;
		}
		
		float[] afScreenX = new float[1];
		float[] afScreenY = new float[1];
		
		// Passes easting as the first coordinate to the transform.
		transform.coordToScreenInto(pt.easting, pt.northing, afScreenX, afScreenY);
		canvas.drawText(label, afScreenX[0], afScreenY[0], paint);
	}

	@Override
	public ArrayList<NamePair> getLinkedItems() {
		ArrayList<NamePair> oList = new ArrayList<>();
		if (!isValid2()) {
			return oList;
		}
		
		UnitType oUnit = ProjectManager.getInstance().getLengthUnit();
		
		NamePair oItem = new NamePair();
		oItem.key = AppHelper.getStringById(R.string.label_cad_is_closed);
		oItem.value = AppHelper.getStringById(isClosed() ? R.string.label_line_close : R.string.label_line_open);
		
		oList.add(oItem);
		
		oItem = new NamePair();
		oItem.key = AppHelper.getStringById(R.string.label_total_length_2d);
		oItem.value = TextUtil.formatDouble(oUnit.fromMeters(getTotalLength())) + oUnit.getSuffix();
		oList.add(oItem);
		
		oItem = new NamePair();
		oItem.key = AppHelper.getStringById(R.string.label_total_length_3d);
		oItem.value = TextUtil.formatDouble(oUnit.fromMeters(get3DLength())) + oUnit.getSuffix();
		oList.add(oItem);
		
		oItem = new NamePair();
		oItem.key = AppHelper.getStringById(R.string.label_area);		
		double dArea = getArea();
		oItem.value = TextUtil.format2("%s%s", 
										TextUtil.formatDouble(oUnit.toAreaUnits(dArea)), 
										oUnit.getAreaSuffix());
		
		if (AppHelper.isMetricUnit()) {
			int nDistanceDecimal = SystemConfig.getInstance().getDistanceDecimal();
			// In metric mode the square-meter area times 0.0015 is added in 亩, so 1000 m² shows
			// 1.5, with three more decimals than the distance setting.
			oItem.value += TextUtil.format2("(%s亩)", TextUtil.formatDouble(dArea * 0.0015, nDistanceDecimal + 3));
		}
		
		oList.add(oItem);

		
		oItem = new NamePair();
		oItem.key = AppHelper.getStringById(R.string.label_vertexes);
		oItem.value = String.valueOf(getElementCount());
		
		oList.add(oItem);
		
		// The attribute rows follow the same rules as the point entity: they are keyed by the
		// entity id as an int, and an empty value becomes a single space.
		if (dbfReader != null && dbfReader.getFieldCount() > 0) {
			NamePair oItemTitle = new NamePair();
			oItemTitle.key = AppHelper.getStringById(R.string.title_layer_element);
			oList.add(oItemTitle);
			
			String strTextEncode = SystemConfig.getInstance().getEffectiveTextEncoding();
			for (int i = 0; i < dbfReader.getFieldCount(); ++i) {
				NamePair oItem1 = new NamePair();
				try {
					oItem1.key = new String(dbfReader.getFieldName(i), strTextEncode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					// 1: integer field, 2: double field, otherwise text
					switch (dbfReader.getFieldType(i)) {
					case 1:
						oItem1.value = Integer.toString(dbfReader.readIntegerAttribute((int)getEntityId(), i));
						break;
					case 2:
						oItem1.value = Double.toString(dbfReader.readDoubleAttribute((int)getEntityId(), i));
						break;

					default:
						oItem1.value = new String(dbfReader.readStringAttribute((int)getEntityId(), i), strTextEncode);
						break;
					}
				} catch (UnsupportedEncodingException e) {
					oItem1.value = "";
				}
				
				if (oItem1.value.isEmpty()) {
					oItem1.value = " ";
				}
				
				oList.add(oItem1);
			}
		}
		
		return oList;
	}
	
	public void setDbfReader(CDbfReader dbfReader) {
		this.dbfReader = dbfReader;
	}
	
	public void setLabel(String label, int styleId) {
		this.styleId = styleId;
		this.label = label;
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_SHP_POLYGON;
	}

	@Override
	public double getTotalLength() {
		double dLength = super.getTotalLength();
		
		//首尾相连
		if (elements.size() >= 3) {
			Point3D pt0 = (Point3D)elements.get(0);

			// Same closing segment as in get3DLength, measured in 2D.
			dLength += pt0.distanceTo(elements.get(elements.size() - 1));
		}
		
		return dLength;
	}

	@Override
	public void onPrepare() {
		// Clearing the cache makes the next updateCoordinates call convert all vertices again.
		convertedVertices = null;
	}

	@Override
	public boolean intersectsGeometry(Geometry oGeometry) {
		// The selected vertex is reset before every hit test.
		selectedIndex = -1;
		Coordinate[] coords = oGeometry.getCoordinates();
		// At least four coordinates are needed; coords 0 and 2 are treated as opposite corners,
		// e.g. (0,0) and (4,2) give the test point (2,1).
		if (coords == null || coords.length < 4) {
			return false;
		}
		
		return containsPoint((coords[0].x + coords[2].x)/2, (coords[0].y + coords[2].y)/2);
	}
	
	@Override
	public void draw(Canvas canvas, MapTransform transform, Paint paint) {
		// A plain draw passes no fill brush.
		drawOutline(canvas, transform, paint, null);
	}
	
	@Override
	public void drawElement(Canvas canvas, MapTransform transform, Paint paint, boolean bSelect) {		
		// When unselected the paint outlines the polygon with no fill; when selected it is used
		// only as the fill brush.
		Paint borderPen = !bSelect ? paint : null;
		Paint fillBrush = bSelect ? paint : null;
		
		drawOutline(canvas, transform, borderPen, fillBrush);
	}
}
