/*
 * Places a point at a given distance from a base point, turned by a given angle from the direction
 * toward a reference point, and saves it as a calculated survey point. The inherited elements list
 * holds, at indices 0 to 3, the base point, the reference point, a LengthElement and an
 * AngleElement; an optional name TextElement sits at index 4. computeSolutions turns these into
 * one or two candidates that mirror each other about the base-to-reference direction.
 * getNearestSolution picks the candidate nearest refPoint. drawElements previews each input stage,
 * and commit saves the chosen candidate through saveRecord.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.CalculateRecord;
import com.melvilor.survey.record.CalculateType;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.AngleElement;
import app.cad.entity.BaseElement;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.LengthElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.TextElement;
import app.map.MapTransform;

import java.util.ArrayList;
import java.util.Calendar;

public class TwoPointLineAngleTool extends CadTool{
	/**
	 * A point tapped after the four inputs, used only to choose between candidates. It is kept
	 * outside elements and cleared when removal drops the tool below four items.
	 */
	private Point3D refPoint = null;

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
		// With only the base point present, a null element copies the base as the reference, so
		// computeSolutions keeps azimuth zero. At any other count, a null is accepted without
		// change.
		if (element == null) {
			if (getElementCount() == 1) {
				elements.add(elements.get(0));
			}
			return true;
		}

        // After four inputs, a tapped point selects a candidate instead of being appended, and a
        // TextElement is appended as the name.
        if (isReady()) {
            if (element instanceof Point3D) {
                refPoint = (Point3D)element;
                return true;
            }

            if (element instanceof TextElement) {
                elements.add(element);
                return true;
            }
        }

		return super.addElement(element);
	}

	@Override
	public boolean removeLastElement() {
		// The base class result is ignored and true is returned. refPoint is dropped below four
		// items so an old choice cannot steer the solutions built from new inputs.
		super.removeLastElement();

		if (!isReady()) {
			refPoint = null;
		}

		return true;
	}

	@Override
	public ElementType getElementType() {
		// The order is two points, a length, then an angle. With the feature flag on, the name is
		// requested at four items and a solution choice at five or six. With it off, the solution
		// choice comes at four or five.
		switch (elements.size()) {
		case 0:
		case 1:
			return ElementType.ELEMENT_TYPE_POINT;

		case 2:
			return ElementType.ELEMENT_TYPE_LENGTH;

		case 3:
			return ElementType.ELEMENT_TYPE_ANGLE;

		default:
			if (CadConfig.getInstance().isFeatureEnabled()) {
				switch (elements.size()) {
				case 4:
					return ElementType.ELEMENT_TYPE_TEXT;
				case 5:
				case 6:
					return ElementType.ELEMENT_TYPE_SELECT_SOL;
				}
			} else {
				switch (elements.size()) {
				case 4:
				case 5:
					return ElementType.ELEMENT_TYPE_SELECT_SOL;
				}
			}

			return ElementType.ELEMENT_TYPE_NULL;
		}
	}

	@Override
	public String getPromptText(Context context) {
		switch (elements.size()) {
		case 0:
			return context.getString(R.string.label_base_point);

		case 1:
			return context.getString(R.string.cad_element_type_reference_point);

		case 2:
			return context.getString(R.string.string_distance);

		case 3:
			return context.getString(R.string.string_offset_angle);

		default:
			if (CadConfig.getInstance().isFeatureEnabled()) {
				switch (elements.size()) {
				case 4: {
					return context.getString(R.string.string_point_name);
				}
				case 5:
				case 6: {
					// More than one candidate asks for a choice, and exactly one offers finishing.
					// computeSolutions runs again for each check.
					if (computeSolutions().size() > 1) {
						return context.getString(R.string.cad_element_type_select_solution);
					}

					if (computeSolutions().size() > 0) {
						return context.getString(R.string.cad_element_type_can_finish);
					}

					return context.getString(R.string.cad_element_type_no_solution);
				}
				}
			} else {
				switch (elements.size()) {
				case 4:
				case 5: {
					if (computeSolutions().size() > 1) {
						return context.getString(R.string.cad_element_type_select_solution);
					}

					if (computeSolutions().size() > 0) {
						return context.getString(R.string.cad_element_type_can_finish);
					}

					return context.getString(R.string.cad_element_type_no_solution);
				}
				}
			}

			return "";
		}
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_TOOLS_2PT_LINE_ANGLE;
	}

	@Override
	public boolean isReady() {
		return elements.size() >= 4;
	}

	@Override
	public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D mouse) {
		super.drawElements(canvas, mapTransform, paint, mouse);
		int nOldColor = paint.getColor();

		paint.setColor(Color.RED);
		float fOldLineWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(AppHelper.dpToPx(2));
		final float fOldTextSize = paint.getTextSize();
		// Text size scales with the smaller canvas side divided by 240. A 480 by 800 canvas gives
		// fScale 2, so labels start at 16 px.
		float fScale = (float)(Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
		paint.setTextSize(8.0f * fScale);

		// 绘制从起点到参考点的延长线.
		if (elements.size() >= 2) {
			Point3D basePoint1 = (Point3D)elements.get(0);
			Point3D basePoint2 = (Point3D)elements.get(1);
			Point ptScreen1 = mapTransform.coordToScreen(basePoint1.northing, basePoint1.easting);
			Point ptScreen2 = mapTransform.coordToScreen(basePoint2.northing, basePoint2.easting);
			paint.setPathEffect(new DashPathEffect(new float[] { 8, 8 }, 0));
			// When base and reference coincide there is no direction, so the dashed guide runs
			// from the base straight up to the top edge of the canvas.
			if (basePoint2.isSame(basePoint1)) {
				canvas.drawLine(ptScreen1.x, ptScreen1.y, ptScreen1.x, 0, paint);
			} else {
				if (elements.size() >= 2) {
					canvas.drawLine(ptScreen1.x, ptScreen1.y, ptScreen2.x, ptScreen2.y, paint);

					// While the distance is being requested, the base-to-reference distance is
					// shown at the segment midpoint, converted from metres to the project length
					// unit.
					if (elements.size() == 2) {
						int nOldDigitColor = paint.getColor();
						paint.setColor(mapTransform.getLineDigits());
						paint.setTextSize(12.0f * fScale);
						Paint.Style nOldStyle = paint.getStyle();
						Paint.Align nOldAlign = paint.getTextAlign();
						paint.setStyle(Paint.Style.FILL);
						paint.setTextAlign(Paint.Align.CENTER);
						UnitType nUnitType = ProjectManager.getInstance().getLengthUnit();
						canvas.drawText(TextUtil.formatDoubleAuto(nUnitType.fromMeters(basePoint1.distanceTo(basePoint2)), true) + nUnitType.getSuffix(), (ptScreen1.x + ptScreen2.x) / 2, (ptScreen1.y + ptScreen2.y) / 2, paint);
	
						paint.setStyle(nOldStyle);
						paint.setTextAlign(nOldAlign);
						paint.setColor(nOldDigitColor);
					}
				}
			}

			// The dash effect is cleared here so that the later preview and solution lines are
			// solid.
			paint.setPathEffect(null);

			// With the length entered but no angle yet, the preview runs along the reference
			// direction at angle zero. Its elevation follows the base-to-reference slope:
			// elevations of 10 and 20 m, 100 m apart, with a length of 50 m give 15 m.
			if (elements.size() == 3) {
				double fLength = ((LengthElement)elements.get(2)).length;
				double dAngle = 0;
				double fAz = 0.0f;
				double fHeightTan = basePoint1.elevation;
				if (!basePoint1.isSame(basePoint2)) {
					fAz = basePoint1.azimuthTo(basePoint2) * Math.PI / 180.0;
					double fTan2 = fLength / basePoint1.distanceTo(basePoint2);

					fHeightTan = basePoint1.elevation + (basePoint2.elevation - basePoint1.elevation) * fTan2;
				}

				Point3D basePoint3 = new Point3D();

				basePoint3.northing = basePoint1.northing + fLength * Math.cos(dAngle + fAz);
				basePoint3.easting = basePoint1.easting + fLength * Math.sin(dAngle + fAz);
				basePoint3.elevation = fHeightTan;
				Point ptScreen3 = mapTransform.coordToScreen(basePoint3.northing, basePoint3.easting);
				canvas.drawLine(ptScreen1.x, ptScreen1.y, ptScreen3.x, ptScreen3.y, paint);
			}
		}

		ArrayList<Point3D> listSol = computeSolutions();

		if (listSol != null) {
			Paint.Style nOldStyle = paint.getStyle();
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(AppHelper.dpToPx(12));

			Point3D defaultSolution = getNearestSolution();

			int nColor = paint.getColor();

			if (defaultSolution != null) {
				paint.setColor(Color.RED);

				Point3D basePoint3 = (Point3D)elements.get(0);
				Point ptScreen1 = mapTransform.coordToScreen(basePoint3.northing, basePoint3.easting);
				Point ptScreen2 = mapTransform.coordToScreen(defaultSolution.northing, defaultSolution.easting);
				canvas.drawLine(ptScreen1.x, ptScreen1.y, ptScreen2.x, ptScreen2.y, paint);
			}

			// Each other candidate is drawn in translucent grey with a one-based "Sol." label. The
			// chosen candidate is skipped when its north and east differences sum to under 1e-4,
			// and it is drawn last so its highlight sits on top.
			for (int i = listSol.size() - 1; i >= 0; i--) {
				Point3D point3D = listSol.get(i);

				if (defaultSolution != null && Math.abs(defaultSolution.northing - point3D.northing) + Math.abs(defaultSolution.easting - point3D.easting) < 1e-4) {
					continue;
				}

				float[] coord = mapTransform.coordsToScreen(new double[]{point3D.northing, point3D.easting});

				paint.setColor(0xbf888888);
				canvas.drawCircle(coord[0], coord[1], pointRadius, paint);
				canvas.drawText("Sol." + (i + 1), coord[0] + pointRadius, coord[1], paint);

				paint.setColor(nColor);
				canvas.drawCircle(coord[0], coord[1], pointRadius * 1.0f / 4, paint);
			}

			if (defaultSolution != null) {
				Point ptScreen = mapTransform.coordToScreen(defaultSolution.northing, defaultSolution.easting);

				paint.setColor(highlightColor);
				canvas.drawCircle(ptScreen.x, ptScreen.y, pointRadius, paint);
				canvas.drawText(getPointName(), ptScreen.x + pointRadius, ptScreen.y, paint);
				paint.setColor(nColor);
				canvas.drawCircle(ptScreen.x, ptScreen.y, pointRadius * 1.0f / 4, paint);
			}

			paint.setStyle(nOldStyle);
		}

		// Colour, width and text size are restored here. The style is restored inside the solution
		// block, the only place that changes it.
		paint.setColor(nOldColor);
		paint.setStrokeWidth(fOldLineWidth);
		paint.setTextSize(fOldTextSize);
	}

	@Override
	public boolean commit() {
		// Returns false when there is no solution, otherwise the result of saveRecord.
		Point3D pointResult = getNearestSolution();

		if (pointResult != null) {
			return saveRecord(getPointName(), pointResult);
		}

		return false;
	}

	@Override
	public int getIconResId() {
		return R.drawable.icon_menu_point_calculate_2pt_line_angle;
	}

	@Override
	public void setBaseEntity(BoundedEntity boundedEntity) {
	}

	@Override
	public boolean isIncomplete() {
		return false;
	}

	/**
	 * Returns null only before four inputs. Without refPoint, the +angle candidate at index 0 is
	 * used. Otherwise the closest candidate wins; the loop runs backwards with a strict
	 * comparison, so a tie keeps the later index.
	 */
	public Point3D getNearestSolution() {
		ArrayList<Point3D> listSolution = computeSolutions();

		if (listSolution.size() <= 0) {
			return null;
		}

		int nIndex = 0;
		if (refPoint != null) {
			double dMin = 1e10;
			for (int i = listSolution.size() - 1; i >= 0; i--) {
				double d = refPoint.distanceTo(listSolution.get(i));

				if (d < dMin) {
					dMin = d;
					nIndex = i;
				}
			}
		}

		return listSolution.get(nIndex);
	}

	/**
	 * Each candidate is base + length × (cos(az ± a), sin(az ± a)) as north and east, with az and
	 * a converted from degrees. For example, az 0, length 10 and angle 90 give offsets of E +10
	 * and E −10.
	 */
	public ArrayList<Point3D> computeSolutions() {
		ArrayList<Point3D> listSolution = new ArrayList<Point3D>();

		if (!isReady()) {
			return listSolution;
		}

		Point3D basePoint1 = (Point3D)elements.get(0);
		Point3D basePoint2 = (Point3D)elements.get(1);
		double fLength = ((LengthElement)elements.get(2)).length;
		double dAngle = ((AngleElement)elements.get(3)).angle * Math.PI / 180.0;
		double fAz = 0.0f;
		double fHeightTan = basePoint1.elevation;
		if (!basePoint1.isSame(basePoint2)) {
			fAz = basePoint1.azimuthTo(basePoint2) * Math.PI / 180.0;
			// The height uses the base-to-reference grade at the along-line distance cos(a) ×
			// length, so both candidates share one elevation. At 90 degrees the factor is zero and
			// the base elevation is kept.
			double fTan2 = Math.cos(dAngle) * fLength / basePoint1.distanceTo(basePoint2);

			fHeightTan = basePoint1.elevation + (basePoint2.elevation - basePoint1.elevation) * fTan2;
		}

		Point3D basePoint3 = new Point3D();

		basePoint3.northing = basePoint1.northing + fLength * Math.cos(dAngle + fAz);
		basePoint3.easting = basePoint1.easting + fLength * Math.sin(dAngle + fAz);
		basePoint3.elevation = fHeightTan;

		listSolution.add(basePoint3);

		// A near-zero angle yields a single candidate, because its mirror would coincide with it.
		if (Math.abs(dAngle) > 1e-8) {
			basePoint3 = new Point3D();
			basePoint3.northing = basePoint1.northing + fLength * Math.cos(-dAngle + fAz);
			basePoint3.easting = basePoint1.easting + fLength * Math.sin(-dAngle + fAz);
			basePoint3.elevation = fHeightTan;

			listSolution.add(basePoint3);
		}

		return listSolution;
	}

	/**
	 * Stores the result with its BLH conversion and the inputs needed to repeat the calculation,
	 * inserts the record into the database and writes the raw files. Only the database outcome is
	 * returned.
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

		if (this.elements.size() >= 4) {
			calculateData.calcType = CalculateType.TYPE_CALCULATE_TWO_POINT_LINE_ANGLE;

			// Measured Point 1
			Point3D point1 = (Point3D) this.elements.get(0);
			PointEntity pointcalc = new PointEntity();
			pointcalc.x = point1.northing;
			pointcalc.y = point1.easting;
			pointcalc.z = point1.elevation;
			calculateData.points.add(pointcalc);

			// Measured Point 2
			if (!(calculateData.lineFlag = this.elements.get(0).isSame(this.elements.get(1))))
			{
				Point3D point2 = (Point3D) this.elements.get(1);
				PointEntity pointcalc2 = new PointEntity();
				pointcalc2.x = point2.northing;
				pointcalc2.y = point2.easting;
				pointcalc2.z = point2.elevation;
				calculateData.points.add(pointcalc2);
			}

			// 距离
			calculateData.value1 = ((LengthElement) this.elements.get(2)).length;

			// 参考角度
			ArrayList<Point3D> listSolution = computeSolutions();
			// The angle is stored negated when the saved point matches the mirrored second
			// candidate, so the sign records which side was chosen.
			if (listSolution.size() > 1 && point.isSame(listSolution.get(1))) {
				calculateData.value3 = -((AngleElement) this.elements.get(3)).angle;
			}
			else
			{
				calculateData.value3 = ((AngleElement) this.elements.get(3)).angle;
			}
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

		// Values are written with four decimals: a northing of 1234.56789 becomes "N 1234.5679".
		strLine = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
				strPointName, calculateData.neh.getNorth(), calculateData.neh.getEast(),
				calculateData.neh.getHeight(), calculateData.calcType.getLabel());
		// The point line goes to both outputs. The date header goes to RW5 only and the
		// initialization line to raw only.
		RawDataWriter.getInstance().writeRawData(strLine);
		RawDataWriter.getInstance().writeRw5Data(strLine);
		RawDataWriter.getInstance().writeRawData(
				"Initialization time 0,00s\r\n");

		return bResult;
	}
}
