package com.melvilor.survey.road;

import com.alpha.surpro.R;
import com.melvilor.lineroadlib.tagVtcSectionItem;

/**
 * Edits one change point of the vertical curve: mileage, height and either the radius or the curve
 * length. A new item takes "InputCurveLength" as its default curve length.
 */
public class EditVerticalCurveItemActivity extends RoadItemEditActivity
{
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_edit_vertical_curve_item;
	}

	@Override
	protected String getItemKey()
	{
		return "VtcSectionItem";
	}

	@Override
	protected int[] getInputIds()
	{
		return new int[] { R.id.editText_Mileage, R.id.editText_Height, R.id.editText_Radius, R.id.editText_CurveLength };
	}

	@Override
	protected void showItem(String strItem)
	{
		if (null == strItem)
		{
			if (getIntent().hasExtra("InputCurveLength"))
			{
				setCheckedById(R.id.checkBox_CurveLengthMode, getIntent().getDoubleExtra("InputCurveLength", 0.0) > 0);
				setDistanceValue(R.id.editText_CurveLength, getIntent().getDoubleExtra("InputCurveLength", 0.0));
			}
			return;
		}

		tagVtcSectionItem item = new tagVtcSectionItem();
		item.parseString(strItem);
		setDistanceValue(R.id.editText_Mileage, item.getMileage());
		setCheckedById(R.id.checkBox_AfterMileage, item.isAfterMileage());
		setDistanceValue(R.id.editText_Height, item.getHeight());
		setDistanceValue(R.id.editText_Radius, item.getRadius());
		setDistanceValue(R.id.editText_CurveLength, item.getCurveLength());
		setCheckedById(R.id.checkBox_CurveLengthMode, item.isCurveLengthMode());
	}

	@Override
	protected String readItem()
	{
		if (isAnyEmpty(R.id.editText_Mileage, R.id.editText_Height))
		{
			return null;
		}

		tagVtcSectionItem item = new tagVtcSectionItem();
		item.setMileage(getConvertedValueById(R.id.editText_Mileage));
		item.setAfterMileage(getCheckedById(R.id.checkBox_AfterMileage));
		item.setHeight(getConvertedValueById(R.id.editText_Height));
		item.setRadius(getConvertedValueById(R.id.editText_Radius));
		item.setCurveLength(getConvertedValueById(R.id.editText_CurveLength));
		item.setCurveLengthMode(getCheckedById(R.id.checkBox_CurveLengthMode));
		return item.toString();
	}
}
