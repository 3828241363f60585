package app.cad.tools;

import android.content.Context;

import com.alpha.surpro.R;
import com.melvilor.survey.record.CalculateType;

import app.cad.entity.AngleElement;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;

import java.util.ArrayList;

/**
 * Angle (forward) intersection: the point seen from the first known point at the first angle
 * from the direction to the second point, and from the second known point at the second angle
 * from the direction back to the first. Elements: first point, second point, first angle, second
 * angle (degrees), then an optional name.
 */
public class TwoPointAngleTool extends TwoPointLineTool {

	@Override
	protected ElementType getValueType() {
		return ElementType.ELEMENT_TYPE_ANGLE;
	}

	@Override
	protected String getValuePrompt(Context context) {
		return context.getString(R.string.string_offset_angle);
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_TOOLS_2PT_2ANGLE;
	}

	@Override
	public int getIconResId() {
		return R.drawable.icon_menu_point_calculate_2pt_2angle;
	}

	@Override
	protected CalculateType getCalculateType() {
		return CalculateType.TYPE_CALCULATE_TWO_POINT_TWO_ANGLE;
	}

	@Override
	public ArrayList<Point3D> computeSolutions() {
		if (!isReady()) {
			return new ArrayList<Point3D>();
		}

		return intersectAngles((Point3D) elements.get(0), ((AngleElement) elements.get(2)).angle,
				(Point3D) elements.get(1), ((AngleElement) elements.get(3)).angle);
	}

	/**
	 * The two mirrored points (one on each side of p1->p2) whose triangle with p1 and p2 has the
	 * angle a1 at p1 and a2 at p2 (degrees); none when the angles do not close a triangle. The
	 * height follows the slope from p1 to p2 at the point's projection onto that line.
	 */
	public static ArrayList<Point3D> intersectAngles(Point3D p1, double a1, Point3D p2, double a2) {
		ArrayList<Point3D> listSolution = new ArrayList<Point3D>();

		double d = p1.distanceTo(p2);
		double alpha = Math.toRadians(a1);
		double beta = Math.toRadians(a2);
		if (d < 1e-8 || alpha <= 0 || beta <= 0 || alpha + beta >= Math.PI) {
			return listSolution;
		}

		// sine rule: side from p1 to the point
		double side = d * Math.sin(beta) / Math.sin(alpha + beta);
		double azimuth = Math.atan2(p2.easting - p1.easting, p2.northing - p1.northing);
		double elevation = p1.elevation + (p2.elevation - p1.elevation) * side * Math.cos(alpha) / d;

		for (int sign = 1; sign >= -1; sign -= 2) {
			Point3D point = new Point3D();
			point.northing = p1.northing + side * Math.cos(azimuth + sign * alpha);
			point.easting = p1.easting + side * Math.sin(azimuth + sign * alpha);
			point.elevation = elevation;
			listSolution.add(point);
		}

		return listSolution;
	}
}
