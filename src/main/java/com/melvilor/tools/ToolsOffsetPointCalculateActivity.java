package com.melvilor.tools;

import com.alpha.surpro.R;
import com.melvilor.survey.record.CalculateType;

import app.cad.entity.PointEntity;

/**
 * The point at a mileage along A→B (from A) and an offset from the line, positive to the right;
 * the height follows the grade of A→B at that mileage.
 */
public class ToolsOffsetPointCalculateActivity extends ToolsLinePointCalculateActivity
{
	@Override
	protected int getTitleId()
	{
		return R.string.main_menu_tools_coord_calculate_pt_offset;
	}

	@Override
	protected CalculateType getCalculateType()
	{
		return CalculateType.TYPE_CALCULATE_OFFSET_POINT;
	}

	@Override
	protected boolean hasValue2()
	{
		return true;
	}

	@Override
	protected int[] getLabelIds()
	{
		return new int[] { R.string.string_mileage, R.string.string_offset_distance, 0, 0 };
	}

	@Override
	protected PointEntity calculate(double mileage, double offset)
	{
		double dN = endPoint.x - startPoint.x;
		double dE = endPoint.y - startPoint.y;
		double distance = Math.hypot(dN, dE);
		if (distance < 1e-6)
		{
			return null;
		}
		// Unit direction (dN, dE)/d; its right-hand normal is (-dE, dN)/d.
		PointEntity point = new PointEntity();
		point.x = startPoint.x + (dN * mileage - dE * offset) / distance;
		point.y = startPoint.y + (dE * mileage + dN * offset) / distance;
		point.z = startPoint.z + (endPoint.z - startPoint.z) * mileage / distance;
		return point;
	}
}
