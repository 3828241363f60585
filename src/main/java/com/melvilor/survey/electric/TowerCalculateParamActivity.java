package com.melvilor.survey.electric;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.software.settings.SystemConfig;

/**
 * Edits the tower layout options: four or eight stake points ("EightMode"), the spacing
 * ("OALength") and the width ("Width"). OK returns them with result code 998.
 */
public class TowerCalculateParamActivity extends CommonBaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tower_calculate_param);

		CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != customInputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Length, customInputView);
			bindInputView(R.id.editText_Width, customInputView);
		}

		CustomTextViewLayoutSelect layoutSelectMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_CalculateMode);
		layoutSelectMode.addLabelWithId(getString(R.string.string_tower_calculate_mode_four), 0);
		layoutSelectMode.addLabelWithId(getString(R.string.string_tower_calculate_mode_eight), 1);
		layoutSelectMode.selectById(getIntent().getBooleanExtra("EightMode", false) ? 1 : 0);

		setDistanceValue(R.id.editText_Length, getIntent().getDoubleExtra("OALength", 50.0));
		setDistanceValue(R.id.editText_Width, getIntent().getDoubleExtra("Width", 0.0));

		setClickListenerById(R.id.button_OK, this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() != R.id.button_OK)
		{
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("EightMode", ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_CalculateMode)).getSelectedId() == 1);
		intent.putExtra("OALength", getConvertedValueById(R.id.editText_Length));
		intent.putExtra("Width", getConvertedValueById(R.id.editText_Width));
		setResult(998, intent);

		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}

	@Override
	public void finish()
	{
		View viewCustomInput = findViewById(R.id.inputViewCustom);
		if (null != viewCustomInput && viewCustomInput.getVisibility() == View.VISIBLE)
		{
			viewCustomInput.setVisibility(View.GONE);
			return;
		}
		super.finish();
	}
}
