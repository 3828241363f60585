package com.melvilor.tools;

import com.alpha.surpro.R;
import com.melvilor.survey.record.CalculateType;

import app.cad.entity.PointEntity;

/**
 * The point at length L from A in the direction of A→B turned clockwise by angle a. The height
 * follows the grade of A→B at the foot point.
 */
public class ToolsTwoPointLineAngleCalculateActivity extends ToolsLinePointCalculateActivity
{
	@Override
	protected int getTitleId()
	{
		return R.string.main_menu_tools_coord_calculate_2pt_line_angle;
	}

	@Override
	protected CalculateType getCalculateType()
	{
		return CalculateType.TYPE_CALCULATE_TWO_POINT_LINE_ANGLE;
	}

	@Override
	protected boolean hasValue2()
	{
		return false;
	}

	@Override
	protected int getAngleCount()
	{
		return 1;
	}

	@Override
	protected int[] getLabelIds()
	{
		return new int[] { R.string.string_length_l, 0, R.string.string_angle_a, 0 };
	}

	@Override
	protected PointEntity calculate(double length, double unused)
	{
		double dN = endPoint.x - startPoint.x;
		double dE = endPoint.y - startPoint.y;
		double distance = Math.hypot(dN, dE);
		if (distance < 1e-6)
		{
			return null;
		}
		double azimuth = Math.atan2(dE, dN) + Math.toRadians(angle1);
		PointEntity point = new PointEntity();
		point.x = startPoint.x + length * Math.cos(azimuth);
		point.y = startPoint.y + length * Math.sin(azimuth);
		double along = ((point.x - startPoint.x) * dN + (point.y - startPoint.y) * dE) / distance;
		point.z = startPoint.z + (endPoint.z - startPoint.z) * along / distance;
		return point;
	}
}
