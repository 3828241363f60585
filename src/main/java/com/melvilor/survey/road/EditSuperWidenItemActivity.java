package com.melvilor.survey.road;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.SurerMode;
import com.melvilor.lineroadlib.tagSuperWidenItem;

/**
 * Edits one super-widening item: mileage, width and the transition mode.
 */
public class EditSuperWidenItemActivity extends RoadItemEditActivity
{
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_edit_super_item;
	}

	@Override
	protected String getItemKey()
	{
		return "SuperWidenItem";
	}

	@Override
	protected int[] getInputIds()
	{
		return new int[] { R.id.editText_Mileage, R.id.editText_Value };
	}

	@Override
	protected void showItem(String strItem)
	{
		setTitleText(getString(R.string.title_road_add_width));

		tagSuperWidenItem item = new tagSuperWidenItem();
		if (null != strItem)
		{
			item.parseString(strItem);
			setDistanceValue(R.id.editText_Mileage, item.getMileage());
			setDistanceValue(R.id.editText_Value, item.getWidth());
		}

		// The label ids are the SurerMode values.
		CustomTextViewLayoutSelect selectMode = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Mode);
		selectMode.addLabelWithId(getString(R.string.string_surer_mode_linear), SurerMode.SURER_MODE_LINEAR.getValue());
		selectMode.addLabelWithId(getString(R.string.string_surer_mode_parabola_3), SurerMode.SURER_MODE_PARABOLA_3.getValue());
		selectMode.addLabelWithId(getString(R.string.string_surer_mode_parabola_4), SurerMode.SURER_MODE_PARABOLA_4.getValue());
		selectMode.selectById(item.getMode().getValue());
	}

	@Override
	protected String readItem()
	{
		if (isAnyEmpty(R.id.editText_Mileage, R.id.editText_Value))
		{
			return null;
		}

		tagSuperWidenItem item = new tagSuperWidenItem();
		item.setMileage(getConvertedValueById(R.id.editText_Mileage));
		item.setWidth(getConvertedValueById(R.id.editText_Value));
		item.setMode(SurerMode.fromValue(((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Mode)).getSelectedId()));
		return item.toString();
	}
}
