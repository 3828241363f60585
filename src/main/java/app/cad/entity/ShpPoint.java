/*
 * Represents a point read from a shapefile and keeps its source vertex in elements, with an
 * optional converted copy in convertedVertex. While that copy exists, getElement and
 * getAnchorPoint return it instead of the source vertex. updateCoordinates builds the copy once,
 * clears it when no converter is given, and onPrepare drops it so the next call rebuilds it.
 * Drawing, the label and the property list all read the point through getElement(0), so they show
 * whichever vertex is current. Attribute rows come from the attached CDbfReader, selected by the
 * entity id.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alpha.surpro.R;
import com.map.shapelib.CDbfReader;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cad.symbol.PointStyleView;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import app.map.MapTransform;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ShpPoint extends CadPointElement {
	/**
	 * Stays -1 until setLabel supplies a style.
	 */
	private int styleId = -1;
	private String label = "";
	private CDbfReader dbfReader = null;
	/**
	 * Null means the raw vertex in elements is used; non-null overrides it for getElement and
	 * getAnchorPoint.
	 */
	private Point3D convertedVertex = null;

	public int getStyleId() {
		return styleId;
	}

	@Override
	public void updateCoordinates(boolean bForward, CCoordinateConvert oConvert) {
		// The forward branch reads the stored vertex as latitude in northing, longitude in easting
		// and height in elevation, and projects it with the current coordinate system.
		if (bForward) {
			// The cache is built only once, so repeated forward calls do nothing until onPrepare
			// or a null-converter call clears it.
			if (convertedVertex == null) {
				Point3D rawPoint = (Point3D) elements.get(0);
				tagNEhCoord rawNeh = CoordSystemManager2.getInstance().blhToNeh(rawPoint.northing, rawPoint.easting, rawPoint.elevation);
				convertedVertex = new Point3D();
				convertedVertex.northing = rawNeh.getNorth();
				convertedVertex.easting = rawNeh.getEast();
				convertedVertex.elevation = rawNeh.getHeight();
				// Bounds are recomputed each time the cache is set or cleared.
				recalculateBounds();
			}
			return;
		}

		// A null converter means a return to the raw coordinates.
		if (oConvert == null) {
			if (convertedVertex != null) {
				convertedVertex = null;
				recalculateBounds();
			}
			return;
		}

		// The raw grid values are taken back to latitude, longitude and height with the given
		// converter, then projected again in the current system.
		if (convertedVertex == null) {
			Point3D rawPoint = (Point3D) elements.get(0);
			tagNEhCoord displayNeh = new tagNEhCoord();
			displayNeh.setNorth(rawPoint.northing);
			displayNeh.setEast(rawPoint.easting);
			displayNeh.setHeight(rawPoint.elevation);
			tagBLHCoord blh = new tagBLHCoord();
			oConvert.nehToBlh(displayNeh, blh);
			tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
			convertedVertex = new Point3D();
			convertedVertex.northing = neh.getNorth();
			convertedVertex.easting = neh.getEast();
			convertedVertex.elevation = neh.getHeight();
			recalculateBounds();
		}
	}
	
	public void drawLabel(Canvas canvas, MapTransform transform, Paint paint) {
		if (!isValid2()) {
			return;
		}
		
		float[] afScreenX = new float[1];
		float[] afScreenY = new float[1];
		
		Point3D pt = (Point3D)getElement(0);
		transform.coordToScreenInto(pt.northing, pt.easting, afScreenX, afScreenY);
		// The text baseline is raised by 30% of the text size, so with 20 px text it sits 6 px
		// above the point.
		canvas.drawText(label, afScreenX[0], afScreenY[0] - paint.getTextSize() * 0.3f, paint);
	}
	
	public void setDbfReader(CDbfReader dbfReader) {
		this.dbfReader = dbfReader;
	}
	
	public void setLabel(String label, int styleId) {
		this.styleId = styleId;
		this.label = label;
	}

	@Override
	public BaseElement getElement(int index) {
		// The index is ignored while the cache exists, because the entity has a single vertex.
		if (convertedVertex != null) {
			return convertedVertex;
		}
		return super.getElement(index);
	}

	@Override
	public Point3D getAnchorPoint() {
		if (convertedVertex != null) {
			return convertedVertex;
		}
		return super.getAnchorPoint();
	}

	@Override
	public ArrayList<NamePair> getLinkedItems() {
		// Rows are the north and east coordinates in the configured order, then elevation, then a
		// heading and one row per attribute field.
		ArrayList<NamePair> oList = new ArrayList<>();
		if (!isValid2()) {
			return oList;
		}
		
		Point3D pt = (Point3D)getElement(0);
		
		UnitType oUnit = ProjectManager.getInstance().getLengthUnit();
		
		if (SystemConfig.getInstance().isDisplayNorthFirst()) {
			NamePair oItem = new NamePair();
			oItem.key = AppHelper.getStringById(R.string.label_point_detail_north);
			oItem.value = TextUtil.formatDouble(oUnit.fromMeters(pt.northing));
			oList.add(oItem);
			
			oItem = new NamePair();
			oItem.key = AppHelper.getStringById(R.string.label_point_detail_east);
			oItem.value = TextUtil.formatDouble(oUnit.fromMeters(pt.easting));
			oList.add(oItem);
		} else {
			NamePair oItem = new NamePair();
			oItem.key = AppHelper.getStringById(R.string.label_point_detail_east);
			oItem.value = TextUtil.formatDouble(oUnit.fromMeters(pt.easting));
			oList.add(oItem);
			
			oItem = new NamePair();
			oItem.key = AppHelper.getStringById(R.string.label_point_detail_north);
			oItem.value = TextUtil.formatDouble(oUnit.fromMeters(pt.northing));
			oList.add(oItem);
		}
		
		NamePair oItem1 = new NamePair();
		oItem1.key = AppHelper.getStringById(R.string.label_point_detail_elevation);
		oItem1.value = TextUtil.formatDouble(oUnit.fromMeters(pt.elevation));
		oList.add(oItem1);
		
		// The attribute block is added only when a reader with at least one field is attached.
		if (dbfReader != null && dbfReader.getFieldCount() > 0) {
			NamePair oItemTitle = new NamePair();
			oItemTitle.key = AppHelper.getStringById(R.string.title_layer_element);
			oList.add(oItemTitle);
			
			String strTextEncode = SystemConfig.getInstance().getEffectiveTextEncoding();
			for (int i = 0; i < dbfReader.getFieldCount(); ++i) {
				NamePair oItem = new NamePair();
				try {
					// If the configured encoding is unsupported, the key is left unset and only
					// the stack trace is printed.
					oItem.key = new String(dbfReader.getFieldName(i), strTextEncode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					// 1: integer field, 2: double field, otherwise text
					switch (dbfReader.getFieldType(i)) {
					case 1:
						// The attribute row is chosen by the entity id cast to int.
						oItem.value = Integer.toString(dbfReader.readIntegerAttribute((int)getEntityId(), i));
						break;
					case 2:
						oItem.value = Double.toString(dbfReader.readDoubleAttribute((int)getEntityId(), i));
						break;

					default:
						oItem.value = new String(dbfReader.readStringAttribute((int)getEntityId(), i), strTextEncode);
						break;
					}
				} catch (UnsupportedEncodingException e) {
					oItem.value = "";
				}
				
				// An empty value becomes a single space, including values cleared after an
				// unsupported encoding.
				if (oItem.value.isEmpty()) {
					oItem.value = " ";
				}
				
				oList.add(oItem);
			}
		}
		
		return oList;
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_SHP_POINT;
	}

	@Override
	public void onPrepare() {
		// Dropping the cache makes the next updateCoordinates call convert the vertex again.
		convertedVertex = null;
	}

	@Override
	public void drawElement(Canvas canvas, MapTransform transform, Paint paint, boolean bSelect) {
		if (!isValid2()) {
			return;
		}
		
		int colorBackup = Color.BLACK;
		// A custom color applies only when color is nonzero and the point is not selected;
		// otherwise the paint keeps its current color.
		if (color != 0 && !bSelect) {
			colorBackup = paint.getColor();
			
			// A color equal to transform.getPointDigits() is replaced by transform.getLineDigits()
			// before drawing.
			if (color == transform.getPointDigits()) {
				paint.setColor(transform.getLineDigits());
			} else {
				paint.setColor(color);
			}
		}
		
		Point3D pt = (Point3D)getElement(0);
		// Writes into the inherited screenX and screenY arrays.
		transform.coordToScreenInto(pt.northing, pt.easting, screenX, screenY);
		
		// The configured symbol size is a map length, scaled to pixels with the vertical scale.
		float fSize = transform.toScreenLengthY(CadConfig.getInstance().getPointSymbolSize());
		
		PointStyleView.drawPointSymbol(canvas, screenX[0], screenY[0], paint, CadConfig.getInstance().getPointStyle(), fSize);
		
		// Restores the color saved above, so the shared paint is left as it was received.
		if (color != 0 && !bSelect) {
			paint.setColor(colorBackup);
		}
	}
}
