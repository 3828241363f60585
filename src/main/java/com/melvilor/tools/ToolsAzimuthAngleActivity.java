package com.melvilor.tools;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

/**
 * Inverse between a start and an end point: azimuth from start to end, horizontal distance, slope
 * distance and height difference.
 */
public class ToolsAzimuthAngleActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final int[] INPUT_IDS = { R.id.editText_StartNorth, R.id.editText_StartEast, R.id.editText_StartElevation,
			R.id.editText_EndNorth, R.id.editText_EndEast, R.id.editText_EndElevation };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_azimuth_angle);
		setTitleText(getString(R.string.main_menu_tools_azimuth_dist));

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
		// Heights may be left empty; then they count as 0.
		if (isTextEmpty(R.id.editText_StartNorth) || isTextEmpty(R.id.editText_StartEast) || isTextEmpty(R.id.editText_EndNorth)
				|| isTextEmpty(R.id.editText_EndEast))
		{
			return;
		}

		double dN = getConvertedValueById(R.id.editText_EndNorth) - getConvertedValueById(R.id.editText_StartNorth);
		double dE = getConvertedValueById(R.id.editText_EndEast) - getConvertedValueById(R.id.editText_StartEast);
		double dH = getConvertedValueById(R.id.editText_EndElevation) - getConvertedValueById(R.id.editText_StartElevation);
		double dHorizontal = Math.sqrt(dN * dN + dE * dE);

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		resultLayout.addTextView(getString(R.string.string_azimuth),
				ProjectManager.getInstance().getAngleFormat().formatDefault(NumberParser.calcAzimuth(0.0, 0.0, dN, dE), true));
		resultLayout.addTextView(getString(R.string.string_tps_horizontal_distance), TextUtil.formatDouble(unitType.fromMeters(dHorizontal)) + unitType.getSuffix());
		resultLayout.addTextView(getString(R.string.string_slope_distance),
				TextUtil.formatDouble(unitType.fromMeters(Math.sqrt(dHorizontal * dHorizontal + dH * dH))) + unitType.getSuffix());
		resultLayout.addTextView(getString(R.string.label_height_diff), TextUtil.formatDouble(unitType.fromMeters(dH)) + unitType.getSuffix());
	}
}
