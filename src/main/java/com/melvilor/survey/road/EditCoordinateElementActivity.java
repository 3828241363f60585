package com.melvilor.survey.road;

import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType;

/**
 * Edits one item of a coordinate-element road. The start point ("StartPoint") is a point with its
 * mileage; the others are a point, a line (length) or a circle (radius, length, left or right).
 */
public class EditCoordinateElementActivity extends RoadItemEditActivity
{
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_edit_coordinate_element;
	}

	@Override
	protected String getItemKey()
	{
		return "CoordinateItem";
	}

	@Override
	protected int[] getInputIds()
	{
		return new int[] { R.id.editText_Mileage, R.id.editText_North, R.id.editText_East, R.id.editText_Radius,
				R.id.editText_Length };
	}

	private boolean isStartPoint()
	{
		return getIntent().getBooleanExtra("StartPoint", false);
	}

	private void setTypeVisibility(CoordinateType type)
	{
		setVisibilityById(R.id.editText_Length, CoordinateType.COORDINATE_TYPE_POINT != type ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Radius, CoordinateType.COORDINATE_TYPE_CIRCLE == type ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.viewLayoutSelect_Direction, CoordinateType.COORDINATE_TYPE_CIRCLE == type ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void showItem(String strItem)
	{
		tagCoordinateItem item = new tagCoordinateItem();
		if (null != strItem)
		{
			item.parseString(strItem);
		}

		CustomTextViewLayoutSelect selectType = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_LineType);
		CustomTextViewLayoutSelect selectDirection = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Direction);
		// Left is id 0 and right is id 1.
		selectDirection.addLabel(getString(R.string.string_left));
		selectDirection.addLabel(getString(R.string.string_right));
		selectDirection.selectById(item.isDirectionR() ? 1 : 0);

		setVisibilityById(R.id.editText_Mileage, isStartPoint() ? View.VISIBLE : View.GONE);
		if (isStartPoint())
		{
			selectType.setVisibility(View.GONE);
			setTypeVisibility(CoordinateType.COORDINATE_TYPE_POINT);
		}
		else
		{
			selectType.addLabelWithId(getString(R.string.string_point), CoordinateType.COORDINATE_TYPE_POINT.getValue());
			selectType.addLabelWithId(getString(R.string.string_element_straight_line), CoordinateType.COORDINATE_TYPE_LINE.getValue());
			selectType.addLabelWithId(getString(R.string.string_element_circle_curve), CoordinateType.COORDINATE_TYPE_CIRCLE.getValue());
			selectType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
			{
				@Override
				public void onItemSelected(View view, String label, int id)
				{
					setTypeVisibility(CoordinateType.fromValue(id));
				}
			});
			selectType.selectById(item.getType().getValue());
			setTypeVisibility(item.getType());
		}

		if (null == strItem)
		{
			return;
		}
		setDistanceValue(R.id.editText_Mileage, item.getMileage());
		setDistanceValue(R.id.editText_North, item.getNorth());
		setDistanceValue(R.id.editText_East, item.getEast());
		setDistanceValue(R.id.editText_Radius, item.getRadius());
		setDistanceValue(R.id.editText_Length, item.getLength());
	}

	@Override
	protected String readItem()
	{
		if (isAnyEmpty(R.id.editText_North, R.id.editText_East))
		{
			return null;
		}

		tagCoordinateItem item = new tagCoordinateItem();
		CoordinateType type = CoordinateType.COORDINATE_TYPE_POINT;
		if (!isStartPoint())
		{
			type = CoordinateType.fromValue(((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_LineType)).getSelectedId());
		}
		item.setType(type);
		item.setNorth(getConvertedValueById(R.id.editText_North));
		item.setEast(getConvertedValueById(R.id.editText_East));
		if (isStartPoint())
		{
			item.setMileage(getConvertedValueById(R.id.editText_Mileage));
		}
		if (CoordinateType.COORDINATE_TYPE_POINT != type)
		{
			item.setLength(getConvertedValueById(R.id.editText_Length));
		}
		if (CoordinateType.COORDINATE_TYPE_CIRCLE == type)
		{
			item.setRadius(getConvertedValueById(R.id.editText_Radius));
			item.setDirectionR(1 == ((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Direction)).getSelectedId());
		}
		return item.toString();
	}
}
