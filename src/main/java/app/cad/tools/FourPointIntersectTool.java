/*
 * Computes where two lines cross and saves that point as a calculated survey point. The first line
 * runs through the first two picked points and the second through the next two. Picks sit in the
 * inherited elements list at indices 0 to 3, and an optional TextElement at index 4 carries the
 * point name. drawElements and getNearestSolution both reload the two LineModel fields from those
 * picks each time they run. commit hands the intersection to saveRecord, which writes the database
 * record and the raw data files.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.CalculateRecord;
import com.melvilor.survey.record.CalculateType;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.TextElement;
import app.map.MapTransform;

import java.util.Calendar;

public class FourPointIntersectTool extends CadTool{
	/**
	 * Reused holder for the line through picks 0 and 1. It is created lazily and reloaded by
	 * setFromPoints before every use, both when drawing and when solving.
	 */
	private LineModel firstLine = null;
	/**
	 * Same role for the line through picks 2 and 3.
	 */
	private LineModel secondLine = null;

	/**
	 * Uses the label of the TextElement at index 4 once one exists, and the tool's default name
	 * before that. If index 4 holds another element type, the cast throws and the name becomes an
	 * empty string.
	 */
	private String getPointName() {
		if (elements.size() > 4)
		{
			try
			{
				return ((TextElement) elements.get(4)).label;
			}
			catch (Exception e)
			{
				return "";
			}
		}
		else
		{
			return getDefaultName();
		}
	}

	@Override
	public boolean addElement(BaseElement element) {
        // After the fourth point, a TextElement is appended directly as the name entry at index 4.
        // Any other element, or a text given earlier, takes the inherited path.
        if (isReady()) {
            if (element instanceof TextElement) {
                elements.add(element);
                return true;
            }
        }

		return super.addElement(element);
	}

	@Override
	public ElementType getElementType() {
		// Four point picks come first. A name text is requested only when the CAD feature flag is
		// on and exactly four items exist; after that nothing more is asked for.
		switch (elements.size()) {
		case 0:
		case 1:
		case 2:
		case 3:
			return ElementType.ELEMENT_TYPE_POINT;
		default:
			if (CadConfig.getInstance().isFeatureEnabled() && elements.size() == 4) {
				return ElementType.ELEMENT_TYPE_TEXT;
			}
			return ElementType.ELEMENT_TYPE_NULL;
		}
	}

	@Override
	public String getPromptText(Context context) {
		// With the feature flag on, the name is requested at four items and finishing is offered
		// at five. With it off, finishing is offered at four. Any other count shows an empty
		// prompt.
		switch (elements.size()) {
		case 0:
			return context.getString(R.string.cad_element_type_first_point);

		case 1:
			return context.getString(R.string.cad_element_type_second_point);

		case 2:
			return context.getString(R.string.cad_element_type_third_point);

		case 3:
			return context.getString(R.string.cad_element_type_fourth_point);

		default:
			if (CadConfig.getInstance().isFeatureEnabled()) {
				switch (elements.size()) {
				case 4: {
					return context.getString(R.string.string_point_name);
				}
				case 5: {
					return context.getString(R.string.cad_element_type_can_finish);
				}
				}
			} else {
				if (elements.size() == 4) {
					return context.getString(R.string.cad_element_type_can_finish);
				}
			}

			return "";
		}
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_TOOLS_4_POINTS_INTERSECT_POINT;
	}

	@Override
	public boolean isReady() {
		return elements.size() >= 4;
	}

	@Override
	public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D mouse) {
		super.drawElements(canvas, mapTransform, paint, mouse);

		// After two picks, the first line is stretched across the view and its defining segment is
		// drawn over it in red.
		if (elements.size() >= 2) {
			if (firstLine == null) {
				firstLine = new LineModel();
			}

			if (firstLine.setFromPoints((Point3D)elements.get(0), (Point3D)elements.get(1))) {
				// The screen corners are converted to map coordinates to get the east range that
				// bounds the extended line.
				tagNEhCoord ptTopLeft = mapTransform.toCoord(0, 0);
				tagNEhCoord ptBottomRight = mapTransform.toCoord(canvas.getWidth(), canvas.getHeight());

				// For line type 3, the point built from getYForX(0) and the left-edge east is
				// projected, and a line spanning the full canvas width is drawn at its screen y.
				if (firstLine.getLineType() == 3) {
					float fX1 = (float)firstLine.getYForX(0);
					double fY1 = ptTopLeft.getEast();

					Point ptScreen1 = mapTransform.coordToScreen(fX1, fY1);
					canvas.drawLine(0, ptScreen1.y, canvas.getWidth(), ptScreen1.y, paint);
				} else if (firstLine.getLineType() == 2) {
					float fY1 = (float)firstLine.getXForY(0);
					double fX1 = ptTopLeft.getNorth();

					Point ptScreen1 = mapTransform.coordToScreen(fX1, fY1);
					canvas.drawLine(ptScreen1.x, 0, ptScreen1.x, canvas.getHeight(), paint);
				} else if (firstLine.getLineType() == 1) {
					float fX1 = (float)firstLine.getYForX(ptTopLeft.getEast());
					double fY1 = ptTopLeft.getEast();
					float fX2 = (float)firstLine.getYForX(ptBottomRight.getEast());
					double fY2 = ptBottomRight.getEast();

					Point ptScreen1 = mapTransform.coordToScreen(fX1, fY1);
					Point ptScreen2 = mapTransform.coordToScreen(fX2, fY2);
					canvas.drawLine(ptScreen1.x, ptScreen1.y, ptScreen2.x, ptScreen2.y, paint);
				}
			}

			Point3D point1 = (Point3D)elements.get(0);
			Point3D point2 = (Point3D)elements.get(1);

			// Colour and width are saved and restored so the red 2 dp segment does not change
			// later drawing that uses the shared Paint.
			int nOldColor = paint.getColor();
			float fOldWidth = paint.getStrokeWidth();
			paint.setStrokeWidth(AppHelper.dpToPx(2));
			paint.setColor(Color.RED);

			Point ptScreen1 = mapTransform.coordToScreen(point1.northing, point1.easting);
			Point ptScreen2 = mapTransform.coordToScreen(point2.northing, point2.easting);
			canvas.drawLine(ptScreen1.x, ptScreen1.y, ptScreen2.x, ptScreen2.y, paint);

			paint.setStrokeWidth(fOldWidth);
			paint.setColor(nOldColor);
		}

		// Once picks 2 and 3 exist, the second line gets the same extension and red segment.
		if (elements.size() >= 4) {
			if (secondLine == null) {
				secondLine = new LineModel();
			}
			if (secondLine.setFromPoints((Point3D)elements.get(2), (Point3D)elements.get(3))) {
				tagNEhCoord ptTopLeft = mapTransform.toCoord(0, 0);
				tagNEhCoord ptBottomRight = mapTransform.toCoord(canvas.getWidth(), canvas.getHeight());

				if (secondLine.getLineType() == 3) {
					float fX1 = (float)secondLine.getYForX(0);
					double fY1 = ptTopLeft.getEast();

					Point ptScreen1 = mapTransform.coordToScreen(fX1, fY1);
					canvas.drawLine(0, ptScreen1.y, canvas.getWidth(), ptScreen1.y, paint);
				} else if (secondLine.getLineType() == 2) {
					float fY1 = (float)secondLine.getXForY(0);
					double fX1 = ptTopLeft.getNorth();

					Point ptScreen1 = mapTransform.coordToScreen(fX1, fY1);
					canvas.drawLine(ptScreen1.x, 0, ptScreen1.x, canvas.getHeight(), paint);
				} else if (secondLine.getLineType() == 1) {
					float fX1 = (float)secondLine.getYForX(ptTopLeft.getEast());
					double fY1 = ptTopLeft.getEast();
					float fX2 = (float)secondLine.getYForX(ptBottomRight.getEast());
					double fY2 = ptBottomRight.getEast();

					Point ptScreen1 = mapTransform.coordToScreen(fX1, fY1);
					Point ptScreen2 = mapTransform.coordToScreen(fX2, fY2);
					canvas.drawLine(ptScreen1.x, ptScreen1.y, ptScreen2.x, ptScreen2.y, paint);
				}
			}

			Point3D point1 = (Point3D)elements.get(2);
			Point3D point2 = (Point3D)elements.get(3);

			int nOldColor = paint.getColor();
			float fOldWidth = paint.getStrokeWidth();
			paint.setStrokeWidth(AppHelper.dpToPx(2));
			paint.setColor(Color.RED);

			Point ptScreen1 = mapTransform.coordToScreen(point1.northing, point1.easting);
			Point ptScreen2 = mapTransform.coordToScreen(point2.northing, point2.easting);
			canvas.drawLine(ptScreen1.x, ptScreen1.y, ptScreen2.x, ptScreen2.y, paint);

			paint.setStrokeWidth(fOldWidth);
			paint.setColor(nOldColor);
		}

		// The intersection, when there is one, is marked with a highlight circle, the point name
		// beside it and an inner dot a quarter of pointRadius across (8 px gives 2 px).
		if (isReady()) {
			Point3D defaultSolution = getNearestSolution();

			if (defaultSolution != null) {
				int nColor = paint.getColor();
				float textSize = paint.getTextSize();
				Paint.Style nOldStyle = paint.getStyle();
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(AppHelper.dpToPx(12));

				Point ptScreen = mapTransform.coordToScreen(defaultSolution.northing, defaultSolution.easting);

				paint.setColor(highlightColor);
				canvas.drawCircle(ptScreen.x, ptScreen.y, pointRadius, paint);
				canvas.drawText(getPointName(), ptScreen.x + pointRadius, ptScreen.y, paint);
				paint.setColor(nColor);
				canvas.drawCircle(ptScreen.x, ptScreen.y, pointRadius * 1.0f / 4, paint);

				paint.setStyle(nOldStyle);
				paint.setTextSize(textSize);
				paint.setColor(nColor);
			}
		}
	}

	@Override
	public boolean commit() {
		// Returns false when the points do not give two lines or the intersection is null. The
		// result of saveRecord is returned otherwise.
		Point3D pointResult = getNearestSolution();

		if (pointResult != null) {
			return saveRecord(getPointName(), pointResult);
		}
		return false;
	}

	@Override
	public int getIconResId() {
		return R.drawable.icon_menu_point_calculate_4pt;
	}

	@Override
	public void setBaseEntity(BoundedEntity boundedEntity) {
	}

	@Override
	public boolean isIncomplete() {
		return false;
	}

	/**
	 * Returns null before four picks or when setFromPoints rejects either pair. Otherwise it
	 * returns whatever intersect gives, so there is a single candidate.
	 */
	public Point3D getNearestSolution() {
		if (!isReady()) {
			return null;
		}

		if (firstLine == null) {
			firstLine = new LineModel();
		}

		if (!firstLine.setFromPoints((Point3D)elements.get(0), (Point3D)elements.get(1))) {
			return null;
		}

		if (secondLine == null) {
			secondLine = new LineModel();
		}
		if (!secondLine.setFromPoints((Point3D)elements.get(2), (Point3D)elements.get(3))) {
			return null;
		}

		return firstLine.intersect(secondLine);
	}

	/**
	 * Stores the NEH result with its BLH conversion from the current coordinate system and
	 * attaches the four picks. It inserts the record into the project database and appends lines
	 * to the raw data files. Only the database outcome is returned; the file writes run either
	 * way.
	 */
	public boolean saveRecord(String strPointName, Point3D point) {
		PointRecord3 pointData = new PointRecord3();
		pointData.name = strPointName;
		pointData.code = "";
		pointData.setPointType(PointType.POINT_TYPE_CALCULATE);

		CalculateRecord calculateData = (CalculateRecord) pointData.plainRecord;
		calculateData.coordType = CoordType.TYPE_COORD_NEH;
		calculateData.neh.setNorth(point.northing);
		calculateData.neh.setEast(point.easting);
		calculateData.neh.setHeight(point.elevation);
		tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(point.northing,
				point.easting, point.elevation);
		calculateData.blh.copyFrom(blhCoord);

		// Picks are stored in pick order, with x as northing, y as easting and z as elevation, so
		// the two lines can be rebuilt from points 0–1 and 2–3.
		if (this.elements.size() >= 4) {
			calculateData.calcType = CalculateType.TYPE_CALCULATE_FOUR_POINT;

			// Measured Point 1
			Point3D point1 = (Point3D) this.elements.get(0);
			PointEntity pointcalc = new PointEntity();
			pointcalc.x = point1.northing;
			pointcalc.y = point1.easting;
			pointcalc.z = point1.elevation;
			calculateData.points.add(pointcalc);

			// Measured Point 2
			Point3D point2 = (Point3D) this.elements.get(1);
			PointEntity pointcalc2 = new PointEntity();
			pointcalc2.x = point2.northing;
			pointcalc2.y = point2.easting;
			pointcalc2.z = point2.elevation;
			calculateData.points.add(pointcalc2);

			// Measured Point 3
			Point3D point3 = (Point3D) this.elements.get(2);
			PointEntity pointcalc3 = new PointEntity();
			pointcalc3.x = point3.northing;
			pointcalc3.y = point3.easting;
			pointcalc3.z = point3.elevation;
			calculateData.points.add(pointcalc3);

			// Measured Point 4
			Point3D point4 = (Point3D) this.elements.get(3);
			PointEntity pointcalc4 = new PointEntity();
			pointcalc4.x = point4.northing;
			pointcalc4.y = point4.easting;
			pointcalc4.z = point4.elevation;
			calculateData.points.add(pointcalc4);
		}

		// 保存数据到数据库
		boolean bResult = (ProjectDatabase.getInstance().insertPoint(pointData) >= 0);

		// 保存到原始记录文件
		String strLine = TextUtil.format2(
				"--DT%s\r\n--TM%s\r\n",
				TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance()
						.getTime()), TextUtil.formatDate("HH:mm:ss", Calendar
						.getInstance().getTime()));
		RawDataWriter.getInstance().writeRw5Data(strLine);

		tagNEhCoord neh = calculateData.neh;
		// Values are written with four decimals, so a northing of 1234.56789 appears as "N
		// 1234.5679". The line ends with the calculation type's label.
		strLine = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
				strPointName, neh.getNorth(), neh.getEast(),
				neh.getHeight(), calculateData.calcType.getLabel());
		// The point line goes to both outputs. The date and time header above goes to the RW5
		// output only, and the initialization line below goes to the raw output only.
		RawDataWriter.getInstance().writeRawData(strLine);
		RawDataWriter.getInstance().writeRw5Data(strLine);
		RawDataWriter.getInstance().writeRawData(
				"Initialization time 0,00s\r\n");

		return bResult;
	}
}
