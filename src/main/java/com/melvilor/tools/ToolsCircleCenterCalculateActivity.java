package com.melvilor.tools;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.survey.record.CalculateType;

import app.cad.entity.PointEntity;

/**
 * The centre and radius of the circle through three picked points (in plan; the centre takes the
 * mean height). The saved point keeps the three points as its source.
 */
public class ToolsCircleCenterCalculateActivity extends ToolsAverageCalculateActivity
{
	private double radius = 0.0;

	@Override
	protected int getTitleId()
	{
		return R.string.string_tools_circle_center;
	}

	@Override
	protected CalculateType getCalculateType()
	{
		return CalculateType.TYPE_CALCULATE_CIRCLE_CENTER;
	}

	/** Null unless exactly three points are picked and they are not on one line. */
	@Override
	protected PointEntity calculate()
	{
		if (points.size() != 3)
		{
			return null;
		}

		PointEntity a = points.get(0);
		PointEntity b = points.get(1);
		PointEntity c = points.get(2);
		double bx = b.x - a.x, by = b.y - a.y;
		double cx = c.x - a.x, cy = c.y - a.y;
		double d = 2.0 * (bx * cy - by * cx);
		if (Math.abs(d) < 1e-9)
		{
			return null;
		}

		double b2 = bx * bx + by * by;
		double c2 = cx * cx + cy * cy;
		double ux = (cy * b2 - by * c2) / d;
		double uy = (bx * c2 - cx * b2) / d;

		PointEntity center = new PointEntity();
		center.x = a.x + ux;
		center.y = a.y + uy;
		center.z = (a.z + b.z + c.z) / 3.0;
		radius = Math.sqrt(ux * ux + uy * uy);
		return center;
	}

	@Override
	protected void addResultRows(CustomTextViewListLayout resultLayout, UnitType unitType)
	{
		resultLayout.addTextView(getString(R.string.string_radius), TextUtil.formatDouble(unitType.fromMeters(radius)) + unitType.getSuffix());
	}
}
