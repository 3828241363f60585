package com.melvilor.survey.road;

import com.alpha.surpro.R;
import com.melvilor.lineroadlib.tagIntersectItem;

/**
 * Edits one intersection point of the flat curve. The start point ("StartPoint") takes name,
 * mileage, north and east; the others name, north, east, radius and the spiral lengths.
 */
public class EditCrossPointActivity extends RoadItemEditActivity
{
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_edit_cross_point;
	}

	@Override
	protected String getItemKey()
	{
		return "IntersectItem";
	}

	@Override
	protected int[] getInputIds()
	{
		return new int[] { R.id.editText_Name, R.id.editText_Mileage, R.id.editText_North, R.id.editText_East,
				R.id.editText_Radius, R.id.editText_SpiralIn, R.id.editText_SpiralOut };
	}

	private boolean isStartPoint()
	{
		return getIntent().getBooleanExtra("StartPoint", false);
	}

	@Override
	protected void showItem(String strItem)
	{
		boolean bStartPoint = isStartPoint();
		setVisibilityById(R.id.editText_Mileage, bStartPoint ? android.view.View.VISIBLE : android.view.View.GONE);
		setVisibilityById(R.id.editText_Radius, bStartPoint ? android.view.View.GONE : android.view.View.VISIBLE);
		setVisibilityById(R.id.editText_SpiralIn, bStartPoint ? android.view.View.GONE : android.view.View.VISIBLE);
		setVisibilityById(R.id.editText_SpiralOut, bStartPoint ? android.view.View.GONE : android.view.View.VISIBLE);
		if (null == strItem)
		{
			return;
		}

		tagIntersectItem item = new tagIntersectItem();
		item.parseString(strItem);
		setTextById(R.id.editText_Name, item.getName());
		setDistanceValue(R.id.editText_Mileage, item.getMileage());
		setDistanceValue(R.id.editText_North, item.getNorth());
		setDistanceValue(R.id.editText_East, item.getEast());
		setDistanceValue(R.id.editText_Radius, item.getRadius());
		setDistanceValue(R.id.editText_SpiralIn, item.getSpiralIn());
		setDistanceValue(R.id.editText_SpiralOut, item.getSpiralOut());
	}

	@Override
	protected String readItem()
	{
		if (isAnyEmpty(R.id.editText_North, R.id.editText_East))
		{
			return null;
		}

		// Values the form does not show are kept from the item that was passed in.
		tagIntersectItem item = new tagIntersectItem();
		String strItem = getIntent().getStringExtra(getItemKey());
		if (strItem != null && !strItem.isEmpty())
		{
			item.parseString(strItem);
		}
		item.setName(getTextById(R.id.editText_Name));
		item.setNorth(getConvertedValueById(R.id.editText_North));
		item.setEast(getConvertedValueById(R.id.editText_East));
		if (isStartPoint())
		{
			item.setMileage(getConvertedValueById(R.id.editText_Mileage));
		}
		else
		{
			item.setRadius(getConvertedValueById(R.id.editText_Radius));
			item.setSpiralIn(getConvertedValueById(R.id.editText_SpiralIn));
			item.setSpiralOut(getConvertedValueById(R.id.editText_SpiralOut));
		}
		return item.toString();
	}
}
