package com.melvilor.tools;

import com.alpha.surpro.R;
import com.melvilor.survey.record.CalculateType;

import app.cad.entity.PointEntity;

/**
 * Extends the line A→B beyond B by a length; the height follows the grade of A→B.
 */
public class ToolsExtendPointCalculateActivity extends ToolsLinePointCalculateActivity
{
	@Override
	protected int getTitleId()
	{
		return R.string.main_menu_tools_coord_calculate_extend_point;
	}

	@Override
	protected CalculateType getCalculateType()
	{
		return CalculateType.TYPE_CALCULATE_EXTEND_POINT;
	}

	@Override
	protected boolean hasValue2()
	{
		return false;
	}

	@Override
	protected int[] getLabelIds()
	{
		return new int[] { R.string.string_length_l, 0, 0, 0 };
	}

	@Override
	protected PointEntity calculate(double length, double unused)
	{
		double distance = Math.hypot(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
		if (distance < 1e-6)
		{
			return null;
		}
		double ratio = (distance + length) / distance;
		PointEntity point = new PointEntity();
		point.x = startPoint.x + (endPoint.x - startPoint.x) * ratio;
		point.y = startPoint.y + (endPoint.y - startPoint.y) * ratio;
		point.z = startPoint.z + (endPoint.z - startPoint.z) * ratio;
		return point;
	}
}
