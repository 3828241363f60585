package com.melvilor.setting.correct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.coordconvert.tagControlPointItem;
import com.melvilor.software.settings.SystemConfig;

/**
 * Edits one control point of the parameter calculation: its name, the GNSS coordinate (latitude,
 * longitude and height, or north, east and height for a plane GNSS point), the known local
 * coordinate and whether it takes part horizontally and vertically. The point goes in and out as
 * the "ControlPointItem" string, with "Position" echoed and result 998.
 */
public class EditTransformParameterPointActivity extends CommonBaseActivity implements View.OnClickListener
{
	private final tagControlPointItem item = new tagControlPointItem();

	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);

		CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != customInputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, customInputView);
			bindInputView(R.id.editText_GlobalLatitude, customInputView);
			bindInputView(R.id.editText_GlobalLongitude, customInputView);
			bindInputView(R.id.editText_GlobalHeight, customInputView);
			bindInputView(R.id.editText_LocalNorth, customInputView);
			bindInputView(R.id.editText_LocalEast, customInputView);
			bindInputView(R.id.editText_LocalHeight, customInputView);
		}

		String strItem = getIntent().getStringExtra("ControlPointItem");
		if (null != strItem && !strItem.isEmpty())
		{
			item.parseString(strItem);
		}
		else
		{
			// a new point takes part in both fits
			item.setPlaneGnss(getIntent().getBooleanExtra("PlaneGnss", false));
			item.setHorizontalUsed(true);
			item.setVerticalUsed(true);
		}

		setTextById(R.id.editText_Name, item.getName());
		if (item.isPlaneGnss())
		{
			setDistanceValue(R.id.editText_GlobalLatitude, item.getGlobalLatitude());
			setDistanceValue(R.id.editText_GlobalLongitude, item.getGlobalLongitude());
		}
		else
		{
			setAngleValue(R.id.editText_GlobalLatitude, item.getGlobalLatitude());
			setAngleValue(R.id.editText_GlobalLongitude, item.getGlobalLongitude());
		}
		setDistanceValue(R.id.editText_GlobalHeight, item.getGlobalHeight());
		setDistanceValue(R.id.editText_LocalNorth, item.getLocalNorth());
		setDistanceValue(R.id.editText_LocalEast, item.getLocalEast());
		setDistanceValue(R.id.editText_LocalHeight, item.getLocalHeight());
		setCheckedById(R.id.checkButton_HorizontalUsed, item.isHorizontalUsed());
		setCheckedById(R.id.checkButton_VerticalUsed, item.isVerticalUsed());
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() != R.id.button_OK)
		{
			return;
		}

		if (getTextById(R.id.editText_Name).isEmpty())
		{
			clearTextById(R.string.string_prompt_name_error);
			return;
		}

		item.setName(getTextById(R.id.editText_Name));
		if (item.isPlaneGnss())
		{
			item.setGlobalLatitude(getConvertedValueById(R.id.editText_GlobalLatitude));
			item.setGlobalLongitude(getConvertedValueById(R.id.editText_GlobalLongitude));
		}
		else
		{
			item.setGlobalLatitude(getAngleValue(R.id.editText_GlobalLatitude));
			item.setGlobalLongitude(getAngleValue(R.id.editText_GlobalLongitude));
		}
		item.setGlobalHeight(getConvertedValueById(R.id.editText_GlobalHeight));
		item.setLocalNorth(getConvertedValueById(R.id.editText_LocalNorth));
		item.setLocalEast(getConvertedValueById(R.id.editText_LocalEast));
		item.setLocalHeight(getConvertedValueById(R.id.editText_LocalHeight));
		item.setHorizontalUsed(getCheckedById(R.id.checkButton_HorizontalUsed));
		item.setVerticalUsed(getCheckedById(R.id.checkButton_VerticalUsed));

		Intent intent = new Intent();
		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
		intent.putExtra("ControlPointItem", item.toString());
		setResult(998, intent);

		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transform_parameter_point);

		initViews();
	}
}
