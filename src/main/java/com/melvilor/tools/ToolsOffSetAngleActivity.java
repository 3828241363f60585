package com.melvilor.tools;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

/**
 * Polar point: from a base point along an azimuth by a horizontal distance, with a height
 * difference.
 */
public class ToolsOffSetAngleActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final int[] INPUT_IDS = { R.id.editText_StartNorth, R.id.editText_StartEast, R.id.editText_StartElevation,
			R.id.editText_Azimuth, R.id.editText_Distance, R.id.editText_HeightDiff };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_offset_angle);
		setTitleText(getString(R.string.main_menu_tools_angle_offset));

		setClickListenerById(R.id.button_Calculate, this);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			for (int id : INPUT_IDS)
			{
				bindInputView(id, inputView);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.button_Calculate != v.getId())
		{
			return;
		}
		CustomTextViewListLayout resultLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutResult);
		resultLayout.clearValues();
		if (isTextEmpty(R.id.editText_StartNorth) || isTextEmpty(R.id.editText_StartEast) || isTextEmpty(R.id.editText_Azimuth)
				|| isTextEmpty(R.id.editText_Distance))
		{
			return;
		}

		double dAzimuth = Math.toRadians(getAngleValue(R.id.editText_Azimuth));
		double dDistance = getConvertedValueById(R.id.editText_Distance);
		double dNorth = getConvertedValueById(R.id.editText_StartNorth) + dDistance * Math.cos(dAzimuth);
		double dEast = getConvertedValueById(R.id.editText_StartEast) + dDistance * Math.sin(dAzimuth);
		double dHeight = getConvertedValueById(R.id.editText_StartElevation) + getConvertedValueById(R.id.editText_HeightDiff);

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		resultLayout.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(dNorth)) + unitType.getSuffix());
		resultLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(dEast)) + unitType.getSuffix());
		resultLayout.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(dHeight)) + unitType.getSuffix());
	}
}
