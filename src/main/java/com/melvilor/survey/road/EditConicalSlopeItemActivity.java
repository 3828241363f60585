package com.melvilor.survey.road;

import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.tagConicalSlopeItem;

/**
 * Edits one conical slope: name, mileage, location type, intersect angle, top offset and heights,
 * and the slope given either as ratios (slope mode 1) or as horizontal and vertical distances.
 */
public class EditConicalSlopeItemActivity extends RoadItemEditActivity
{
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_edit_conical_slope_item;
	}

	@Override
	protected String getItemKey()
	{
		return "ConicalSlopeItem";
	}

	@Override
	protected int[] getInputIds()
	{
		return new int[] { R.id.editText_Name, R.id.editText_Mileage, R.id.editText_IntersectAngle, R.id.editText_TopOffset,
				R.id.editText_TopHeight, R.id.editText_Height, R.id.editText_SlopeHorizontal, R.id.editText_SlopeVertical };
	}

	private void setSlopeModeVisibility(int nSlopeMode)
	{
		// The two fields hold ratios in slope mode 1 and distances otherwise.
		if (1 == nSlopeMode)
		{
			setTextById(R.id.textView_SlopeHorizontal, getString(R.string.string_slope_button_slope_horizontal));
			setTextById(R.id.textView_SlopeVertical, getString(R.string.string_slope_button_slope_vertical));
		}
		else
		{
			setTextById(R.id.textView_SlopeHorizontal, getString(R.string.string_slope_button_distance_horizontal));
			setTextById(R.id.textView_SlopeVertical, getString(R.string.string_slope_button_distance_vertical));
		}
	}

	@Override
	protected void showItem(String strItem)
	{
		tagConicalSlopeItem item = new tagConicalSlopeItem();
		if (null != strItem)
		{
			item.parseString(strItem);
		}

		CustomTextViewLayoutSelect selectLocation = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_LocationType);
		selectLocation.addLabelWithId(getString(R.string.string_location_type_0), 0);
		selectLocation.addLabelWithId(getString(R.string.string_location_type_1), 1);
		selectLocation.addLabelWithId(getString(R.string.string_location_type_2), 2);
		selectLocation.addLabelWithId(getString(R.string.string_location_type_3), 3);
		selectLocation.selectById(item.getLocationType());

		CustomTextViewLayoutSelect selectSlopeMode = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_SlopeMode);
		selectSlopeMode.addLabelWithId(getString(R.string.string_slope_button_distance_horizontal), 0);
		selectSlopeMode.addLabelWithId(getString(R.string.string_slope_button_slope_horizontal), 1);
		selectSlopeMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{
			@Override
			public void onItemSelected(View view, String label, int id)
			{
				setSlopeModeVisibility(id);
			}
		});
		selectSlopeMode.selectById(1 == item.getSlopeMode() ? 1 : 0);
		setSlopeModeVisibility(item.getSlopeMode());

		if (null == strItem)
		{
			return;
		}
		setTextById(R.id.editText_Name, item.getName());
		setDistanceValue(R.id.editText_Mileage, item.getMileage());
		setCheckedById(R.id.checkBox_MileageBack, item.isMileageBack());
		setAngleValue(R.id.editText_IntersectAngle, item.getIntersectAngle());
		setDistanceValue(R.id.editText_TopOffset, item.getTopOffset());
		setDistanceValue(R.id.editText_TopHeight, item.getTopHeight());
		setDistanceValue(R.id.editText_Height, item.getHeight());
		if (1 == item.getSlopeMode())
		{
			setTextById(R.id.editText_SlopeHorizontal, com.melvilor.base.TextUtil.formatDoubleAuto(item.getSlopeHorizontal(), true));
			setTextById(R.id.editText_SlopeVertical, com.melvilor.base.TextUtil.formatDoubleAuto(item.getSlopeVertical(), true));
		}
		else
		{
			setDistanceValue(R.id.editText_SlopeHorizontal, item.getDistanceHorizontal());
			setDistanceValue(R.id.editText_SlopeVertical, item.getDistanceVertical());
		}
	}

	@Override
	protected String readItem()
	{
		if (isAnyEmpty(R.id.editText_Name, R.id.editText_Mileage, R.id.editText_SlopeHorizontal, R.id.editText_SlopeVertical))
		{
			return null;
		}

		// Values the form does not show (positions on the road) are kept from the item passed in.
		tagConicalSlopeItem item = new tagConicalSlopeItem();
		String strItem = getIntent().getStringExtra(getItemKey());
		if (strItem != null && !strItem.isEmpty())
		{
			item.parseString(strItem);
		}
		item.setName(getTextById(R.id.editText_Name));
		item.setMileage(getConvertedValueById(R.id.editText_Mileage));
		item.setMileageBack(getCheckedById(R.id.checkBox_MileageBack));
		item.setLocationType(((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_LocationType)).getSelectedId());
		item.setIntersectAngle(getAngleValue(R.id.editText_IntersectAngle));
		item.setTopOffset(getConvertedValueById(R.id.editText_TopOffset));
		item.setTopHeight(getConvertedValueById(R.id.editText_TopHeight));
		item.setHeight(getConvertedValueById(R.id.editText_Height));
		int nSlopeMode = ((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_SlopeMode)).getSelectedId();
		item.setSlopeMode(nSlopeMode);
		if (1 == nSlopeMode)
		{
			item.setSlopeHorizontal(getDoubleValueById(R.id.editText_SlopeHorizontal));
			item.setSlopeVertical(getDoubleValueById(R.id.editText_SlopeVertical));
		}
		else
		{
			item.setDistanceHorizontal(getConvertedValueById(R.id.editText_SlopeHorizontal));
			item.setDistanceVertical(getConvertedValueById(R.id.editText_SlopeVertical));
		}
		return item.toString();
	}
}
