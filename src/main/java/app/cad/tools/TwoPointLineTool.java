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
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.TextElement;
import app.map.MapTransform;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Distance intersection: the points at the first distance from the first known point and at the
 * second distance from the second. Elements: first point, second point, first distance, second
 * distance, then an optional name. A point picked once ready chooses between the two solutions.
 */
public class TwoPointLineTool extends CadTool {
	protected Point3D refPoint = null;

	private String getPointName() {
		if (elements.size() > 4) {
			try {
				return ((TextElement) elements.get(4)).label;
			} catch (Exception e) {
				return "";
			}
		} else {
			return getDefaultName();
		}
	}

	@Override
	public boolean addElement(BaseElement element) {
		if (isReady()) {
			if (element instanceof Point3D) {
				refPoint = (Point3D) element;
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
		super.removeLastElement();

		if (!isReady()) {
			refPoint = null;
		}

		return true;
	}

	@Override
	public ElementType getElementType() {
		switch (elements.size()) {
		case 0:
		case 1:
			return ElementType.ELEMENT_TYPE_POINT;
		case 2:
		case 3:
			return getValueType();
		default:
			if (CadConfig.getInstance().isFeatureEnabled() && elements.size() == 4) {
				return ElementType.ELEMENT_TYPE_TEXT;
			}
			return ElementType.ELEMENT_TYPE_SELECT_SOL;
		}
	}

	/** Type of the third and fourth elements. */
	protected ElementType getValueType() {
		return ElementType.ELEMENT_TYPE_LENGTH;
	}

	@Override
	public String getPromptText(Context context) {
		switch (elements.size()) {
		case 0:
			return context.getString(R.string.cad_element_type_first_point);
		case 1:
			return context.getString(R.string.cad_element_type_second_point);
		case 2:
		case 3:
			return getValuePrompt(context);
		default:
			if (CadConfig.getInstance().isFeatureEnabled() && elements.size() == 4) {
				return context.getString(R.string.string_point_name);
			}

			if (computeSolutions().size() > 1) {
				return context.getString(R.string.cad_element_type_select_solution);
			}

			if (computeSolutions().size() > 0) {
				return context.getString(R.string.cad_element_type_can_finish);
			}

			return context.getString(R.string.cad_element_type_no_solution);
		}
	}

	protected String getValuePrompt(Context context) {
		return context.getString(R.string.string_distance);
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_TOOLS_2PT_2LINE;
	}

	@Override
	public boolean isReady() {
		return elements.size() >= 4;
	}

	@Override
	public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D mouse) {
		super.drawElements(canvas, mapTransform, paint, mouse);

		ArrayList<Point3D> listSol = computeSolutions();
		if (listSol.size() <= 0) {
			return;
		}

		int nColor = paint.getColor();
		float fTextSize = paint.getTextSize();
		Paint.Style nOldStyle = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(AppHelper.dpToPx(12));

		Point3D defaultSolution = getNearestSolution();
		Point3D basePoint1 = getKnownPoint(0);
		Point3D basePoint2 = getKnownPoint(1);
		Point ptScreen1 = mapTransform.coordToScreen(basePoint1.northing, basePoint1.easting);
		Point ptScreen2 = mapTransform.coordToScreen(basePoint2.northing, basePoint2.easting);
		Point ptScreen = mapTransform.coordToScreen(defaultSolution.northing, defaultSolution.easting);

		paint.setColor(Color.RED);
		canvas.drawLine(ptScreen1.x, ptScreen1.y, ptScreen.x, ptScreen.y, paint);
		canvas.drawLine(ptScreen2.x, ptScreen2.y, ptScreen.x, ptScreen.y, paint);

		// The other solutions are drawn grey with their 1-based index, the chosen one on top.
		for (int i = listSol.size() - 1; i >= 0; i--) {
			Point3D point3D = listSol.get(i);
			if (Math.abs(defaultSolution.northing - point3D.northing) + Math.abs(defaultSolution.easting - point3D.easting) < 1e-4) {
				continue;
			}

			Point ptSol = mapTransform.coordToScreen(point3D.northing, point3D.easting);
			paint.setColor(0xbf888888);
			canvas.drawCircle(ptSol.x, ptSol.y, pointRadius, paint);
			canvas.drawText("Sol." + (i + 1), ptSol.x + pointRadius, ptSol.y, paint);
			paint.setColor(nColor);
			canvas.drawCircle(ptSol.x, ptSol.y, pointRadius * 1.0f / 4, paint);
		}

		paint.setColor(highlightColor);
		canvas.drawCircle(ptScreen.x, ptScreen.y, pointRadius, paint);
		canvas.drawText(getPointName(), ptScreen.x + pointRadius, ptScreen.y, paint);
		paint.setColor(nColor);
		canvas.drawCircle(ptScreen.x, ptScreen.y, pointRadius * 1.0f / 4, paint);

		paint.setStyle(nOldStyle);
		paint.setTextSize(fTextSize);
		paint.setColor(nColor);
	}

	@Override
	public boolean commit() {
		Point3D pointResult = getNearestSolution();

		if (pointResult != null) {
			return saveRecord(getPointName(), pointResult);
		}
		return false;
	}

	@Override
	public int getIconResId() {
		return R.drawable.icon_menu_point_calculate_2pt_2line;
	}

	@Override
	public void setBaseEntity(BoundedEntity boundedEntity) {
	}

	@Override
	public boolean isIncomplete() {
		return false;
	}

	/** The solution nearest to the picked point; the first one without a pick. */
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

	public ArrayList<Point3D> computeSolutions() {
		if (!isReady()) {
			return new ArrayList<Point3D>();
		}

		return intersectCircles((Point3D) elements.get(0), ((LengthElement) elements.get(2)).length,
				(Point3D) elements.get(1), ((LengthElement) elements.get(3)).length);
	}

	/**
	 * Points at distance r1 from p1 and r2 from p2: none when the circles do not meet, one when
	 * they touch, else two (left of p1->p2 first). The height follows the slope from p1 to p2 at
	 * the point's projection onto that line.
	 */
	public static ArrayList<Point3D> intersectCircles(Point3D p1, double r1, Point3D p2, double r2) {
		ArrayList<Point3D> listSolution = new ArrayList<Point3D>();

		double dN = p2.northing - p1.northing;
		double dE = p2.easting - p1.easting;
		double d = Math.sqrt(dN * dN + dE * dE);
		if (d < 1e-8 || r1 < 0 || r2 < 0 || d > r1 + r2 + 1e-8 || d < Math.abs(r1 - r2) - 1e-8) {
			return listSolution;
		}

		// a: distance from p1 to the foot on p1->p2, h: offset from the line
		double a = (r1 * r1 - r2 * r2 + d * d) / (2 * d);
		double h = Math.sqrt(Math.max(0.0, r1 * r1 - a * a));
		double footN = p1.northing + a * dN / d;
		double footE = p1.easting + a * dE / d;
		double elevation = p1.elevation + (p2.elevation - p1.elevation) * a / d;

		Point3D point = new Point3D();
		point.northing = footN + h * dE / d;
		point.easting = footE - h * dN / d;
		point.elevation = elevation;
		listSolution.add(point);

		if (h > 1e-8) {
			point = new Point3D();
			point.northing = footN - h * dE / d;
			point.easting = footE + h * dN / d;
			point.elevation = elevation;
			listSolution.add(point);
		}

		return listSolution;
	}

	/** The first (0) or second (1) known point. */
	protected Point3D getKnownPoint(int index) {
		return (Point3D) elements.get(index);
	}

	protected CalculateType getCalculateType() {
		return CalculateType.TYPE_CALCULATE_TWO_POINT_TWO_LINE;
	}

	/**
	 * Stores the result with the two known points, then writes the raw-data logs. Returns whether
	 * the database insert succeeded.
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
		calculateData.calcType = getCalculateType();

		for (int i = 0; i < 2; i++) {
			Point3D known = getKnownPoint(i);
			PointEntity pointcalc = new PointEntity();
			pointcalc.x = known.northing;
			pointcalc.y = known.easting;
			pointcalc.z = known.elevation;
			calculateData.points.add(pointcalc);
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
		strLine = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
				strPointName, neh.getNorth(), neh.getEast(),
				neh.getHeight(), calculateData.calcType.getLabel());
		RawDataWriter.getInstance().writeRawData(strLine);
		RawDataWriter.getInstance().writeRw5Data(strLine);
		RawDataWriter.getInstance().writeRawData(
				"Initialization time 0,00s\r\n");

		return bResult;
	}
}
