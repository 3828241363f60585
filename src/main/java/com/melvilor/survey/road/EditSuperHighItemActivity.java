package com.melvilor.survey.road;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.SurerMode;
import com.melvilor.lineroadlib.tagSuperHighItem;

/**
 * Edits one super-elevation item: mileage, slope (entered in percent) and the transition mode.
 */
public class EditSuperHighItemActivity extends RoadItemEditActivity
{
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_edit_super_item;
	}

	@Override
	protected String getItemKey()
	{
		return "SuperHighItem";
	}

	@Override
	protected int[] getInputIds()
	{
		return new int[] { R.id.editText_Mileage, R.id.editText_Value };
	}

	@Override
	protected void showItem(String strItem)
	{
		setTitleText(getString(R.string.title_road_add_height));

		tagSuperHighItem item = new tagSuperHighItem();
		if (null != strItem)
		{
			item.parseString(strItem);
			setDistanceValue(R.id.editText_Mileage, item.getMileage());
			setTextById(R.id.editText_Value, com.melvilor.base.TextUtil.formatDoubleAuto(item.getSlope() * 100.0, true));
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

		tagSuperHighItem item = new tagSuperHighItem();
		item.setMileage(getConvertedValueById(R.id.editText_Mileage));
		item.setSlope(getDoubleValueById(R.id.editText_Value) / 100.0);
		item.setMode(SurerMode.fromValue(((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Mode)).getSelectedId()));
		return item.toString();
	}
}
