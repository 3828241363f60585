package com.melvilor.tools;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

/**
 * Included angle at a vertex point, turned clockwise from the direction to the start point to the
 * direction to the end point, with both azimuths.
 */
public class ToolsIncludedAngleActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final int[] INPUT_IDS = { R.id.editText_VertexNorth, R.id.editText_VertexEast, R.id.editText_StartNorth,
			R.id.editText_StartEast, R.id.editText_EndNorth, R.id.editText_EndEast };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_included_angle);
		setTitleText(getString(R.string.main_menu_tools_interstect_angle));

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
		for (int id : INPUT_IDS)
		{
			if (isTextEmpty(id))
			{
				return;
			}
		}

		double dVertexN = getConvertedValueById(R.id.editText_VertexNorth);
		double dVertexE = getConvertedValueById(R.id.editText_VertexEast);
		double dAzimuthStart = NumberParser.calcAzimuth(dVertexN, dVertexE, getConvertedValueById(R.id.editText_StartNorth),
				getConvertedValueById(R.id.editText_StartEast));
		double dAzimuthEnd = NumberParser.calcAzimuth(dVertexN, dVertexE, getConvertedValueById(R.id.editText_EndNorth),
				getConvertedValueById(R.id.editText_EndEast));

		com.melvilor.base.AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		resultLayout.addTextView(getString(R.string.label_start_azimuth), angleFormat.formatDefault(dAzimuthStart, true));
		resultLayout.addTextView(getString(R.string.label_end_azimuth), angleFormat.formatDefault(dAzimuthEnd, true));
		resultLayout.addTextView(getString(R.string.main_menu_tools_interstect_angle),
				angleFormat.formatDefault(NumberParser.normalizeAngle(dAzimuthEnd - dAzimuthStart), true));
	}
}
