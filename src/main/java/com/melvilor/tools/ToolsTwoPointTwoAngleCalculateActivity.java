package com.melvilor.tools;

import com.alpha.surpro.R;
import com.melvilor.survey.record.CalculateType;

import app.cad.entity.PointEntity;

/**
 * Angle (forward) intersection: the point seen under angle a at A (from B) and angle b at B (from
 * A), on the right of A→B. The height follows the grade of A→B at the foot point.
 */
public class ToolsTwoPointTwoAngleCalculateActivity extends ToolsLinePointCalculateActivity
{
	@Override
	protected int getTitleId()
	{
		return R.string.main_menu_tools_coord_calculate_2pt_2angle;
	}

	@Override
	protected CalculateType getCalculateType()
	{
		return CalculateType.TYPE_CALCULATE_TWO_POINT_TWO_ANGLE;
	}

	@Override
	protected boolean hasValue1()
	{
		return false;
	}

	@Override
	protected boolean hasValue2()
	{
		return false;
	}

	@Override
	protected int getAngleCount()
	{
		return 2;
	}

	@Override
	protected int[] getLabelIds()
	{
		return new int[] { 0, 0, R.string.string_angle_a, R.string.string_angle_b };
	}

	@Override
	protected PointEntity calculate(double unused1, double unused2)
	{
		double dN = endPoint.x - startPoint.x;
		double dE = endPoint.y - startPoint.y;
		double distance = Math.hypot(dN, dE);
		double sinSum = Math.sin(Math.toRadians(angle1 + angle2));
		if (distance < 1e-6 || Math.abs(sinSum) < 1e-12)
		{
			return null;
		}
		// Law of sines for the length A→P, then along the azimuth of A→B turned by angle a.
		double lengthAP = distance * Math.sin(Math.toRadians(angle2)) / sinSum;
		double azimuth = Math.atan2(dE, dN) + Math.toRadians(angle1);
		PointEntity point = new PointEntity();
		point.x = startPoint.x + lengthAP * Math.cos(azimuth);
		point.y = startPoint.y + lengthAP * Math.sin(azimuth);
		double along = ((point.x - startPoint.x) * dN + (point.y - startPoint.y) * dE) / distance;
		point.z = startPoint.z + (endPoint.z - startPoint.z) * along / distance;
		return point;
	}
}
