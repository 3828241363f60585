package com.melvilor.survey.road;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.tagRoadBridgeItem;

/**
 * Edits one bridge of the road: name, mileage, bridge type, the angle it crosses the road at, its
 * cross slope (in percent), the widths before and after its axis, its lengths left and right of
 * the road and the road elevation on it, as the bridge list shows them.
 */
public class EditRoadBridgeItemActivity extends RoadItemEditActivity
{
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_edit_road_bridge_item;
	}

	@Override
	protected String getItemKey()
	{
		return "RoadBridgeItem";
	}

	@Override
	protected int[] getInputIds()
	{
		return new int[] { R.id.editText_Name, R.id.editText_Mileage, R.id.editText_IntersectAngle, R.id.editText_Slope,
				R.id.editText_FrontWidth, R.id.editText_BackWidth, R.id.editText_LeftLength, R.id.editText_RightLength,
				R.id.editText_Elevation };
	}

	@Override
	protected void showItem(String strItem)
	{
		tagRoadBridgeItem item = new tagRoadBridgeItem();
		if (null != strItem)
		{
			item.parseString(strItem);
		}

		CustomTextViewLayoutSelect selectType = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Type);
		selectType.addLabelWithId(getString(R.string.string_bridge_type_0), 0);
		selectType.addLabelWithId(getString(R.string.string_bridge_type_1), 1);
		selectType.addLabelWithId(getString(R.string.string_bridge_type_2), 2);
		selectType.selectById(item.getBridgeType());

		if (null == strItem)
		{
			return;
		}
		setTextById(R.id.editText_Name, item.getName());
		setDistanceValue(R.id.editText_Mileage, item.getMileage());
		setAngleValue(R.id.editText_IntersectAngle, item.getCrossAngle());
		setTextById(R.id.editText_Slope, TextUtil.formatDoubleAuto(item.getCrossSlope() * 100, true));
		setDistanceValue(R.id.editText_FrontWidth, item.getFrontWidth());
		setDistanceValue(R.id.editText_BackWidth, item.getBackWidth());
		setDistanceValue(R.id.editText_LeftLength, item.getLeftLength());
		setDistanceValue(R.id.editText_RightLength, item.getRightLength());
		setDistanceValue(R.id.editText_Elevation, item.getRoadElevation());
	}

	@Override
	protected String readItem()
	{
		if (isAnyEmpty(R.id.editText_Name, R.id.editText_Mileage))
		{
			return null;
		}

		// Values the form does not show (positions on the road) are kept from the item passed in.
		tagRoadBridgeItem item = new tagRoadBridgeItem();
		String strItem = getIntent().getStringExtra(getItemKey());
		if (strItem != null && !strItem.isEmpty())
		{
			item.parseString(strItem);
		}
		item.setName(getTextById(R.id.editText_Name));
		item.setMileage(getConvertedValueById(R.id.editText_Mileage));
		item.setBridgeType(((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Type)).getSelectedId());
		item.setCrossAngle(getAngleValue(R.id.editText_IntersectAngle));
		item.setCrossSlope(getDoubleValueById(R.id.editText_Slope) / 100.0);
		item.setFrontWidth(getConvertedValueById(R.id.editText_FrontWidth));
		item.setBackWidth(getConvertedValueById(R.id.editText_BackWidth));
		item.setLeftLength(getConvertedValueById(R.id.editText_LeftLength));
		item.setRightLength(getConvertedValueById(R.id.editText_RightLength));
		item.setRoadElevation(getConvertedValueById(R.id.editText_Elevation));
		return item.toString();
	}
}
