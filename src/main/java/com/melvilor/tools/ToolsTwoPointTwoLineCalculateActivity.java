package com.melvilor.tools;

import com.alpha.surpro.R;
import com.melvilor.survey.record.CalculateType;

import app.cad.entity.PointEntity;

/**
 * Distance intersection: the point at length l1 from A and l2 from B, on the right of A→B. The
 * height is that of the foot point on A→B, following its grade.
 */
public class ToolsTwoPointTwoLineCalculateActivity extends ToolsLinePointCalculateActivity
{
	@Override
	protected int getTitleId()
	{
		return R.string.main_menu_tools_coord_calculate_2pt_2ine;
	}

	@Override
	protected CalculateType getCalculateType()
	{
		return CalculateType.TYPE_CALCULATE_TWO_POINT_TWO_LINE;
	}

	@Override
	protected boolean hasValue2()
	{
		return true;
	}

	@Override
	protected int[] getLabelIds()
	{
		return new int[] { R.string.string_length_l1, R.string.string_length_l2, 0, 0 };
	}

	@Override
	protected PointEntity calculate(double length1, double length2)
	{
		double dN = endPoint.x - startPoint.x;
		double dE = endPoint.y - startPoint.y;
		double distance = Math.hypot(dN, dE);
		if (distance < 1e-6)
		{
			return null;
		}
		// Along A→B from A to the foot point, then across to the point; no solution when the
		// circles do not meet.
		double along = (length1 * length1 - length2 * length2 + distance * distance) / (2.0 * distance);
		double across2 = length1 * length1 - along * along;
		if (across2 < 0.0)
		{
			return null;
		}
		double across = Math.sqrt(across2);
		PointEntity point = new PointEntity();
		point.x = startPoint.x + (dN * along - dE * across) / distance;
		point.y = startPoint.y + (dE * along + dN * across) / distance;
		point.z = startPoint.z + (endPoint.z - startPoint.z) * along / distance;
		return point;
	}
}
