package com.melvilor.survey.railway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.software.settings.SystemConfig;

/**
 * Adds railway pegs: one peg by mileage, offset and name ("AddPegMode" 0, with the after-broken-
 * chain flag "BrokenChainAfter"), or pegs at an interval between a start and an end mileage
 * ("AddPegMode" 1, with offset and make type). Returns result code 998.
 */
public class RailwayAddPegActivity extends CommonBaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_railway_add_peg);
		setTitleText(getString(R.string.button_add_peg));

		setClickListenerById(R.id.button_OK, this);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputView);
			bindInputView(R.id.editText_Mileage, inputView);
			bindInputView(R.id.editText_Offset, inputView);
			bindInputView(R.id.editText_StartMileage, inputView);
			bindInputView(R.id.editText_EndMileage, inputView);
			bindInputView(R.id.editText_Interval, inputView);
		}

		// Label id 0 adds one peg, 1 adds pegs at an interval.
		CustomTextViewLayoutSelect selectMode = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Mode);
		selectMode.addLabelWithId(getString(R.string.button_add_peg), 0);
		selectMode.addLabelWithId(getString(R.string.string_add_peg_interval), 1);
		selectMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{
			@Override
			public void onItemSelected(View view, String label, int id)
			{
				setModeVisibility(id);
			}
		});
		selectMode.selectById(0);
		setModeVisibility(0);

		CustomTextViewLayoutSelect selectMakeType = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_MakeType);
		selectMakeType.addLabelWithId(getString(R.string.string_make_type_integral_mark), MakeType.MAKE_TYPE_INTEGRAL_MARK.getValue());
		selectMakeType.addLabelWithId(getString(R.string.string_make_type_integral_space), MakeType.MAKE_TYPE_INTEGRAL_SPACE.getValue());
		selectMakeType.selectById(MakeType.MAKE_TYPE_INTEGRAL_MARK.getValue());

		setDistanceValue(R.id.editText_Mileage, RailwayStakeManager.getInstance().getCurrentMileage());
	}

	private void setModeVisibility(int nMode)
	{
		setVisibilityById(R.id.linearLayout_Single, 0 == nMode ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.linearLayout_Batch, 1 == nMode ? View.VISIBLE : View.GONE);
	}

	@Override
	public void finish()
	{
		View pInputView = findViewById(R.id.inputViewCustom);
		if (pInputView != null && pInputView.getVisibility() == View.VISIBLE)
		{
			pInputView.setVisibility(View.GONE);
		}
		else
		{
			super.finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.button_OK != v.getId())
		{
			return;
		}

		int nMode = ((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Mode)).getSelectedId();
		Intent intent = new Intent();
		intent.putExtra("AddPegMode", nMode);
		intent.putExtra("Offset", getConvertedValueById(R.id.editText_Offset));
		if (0 == nMode)
		{
			if (isTextEmpty(R.id.editText_Mileage))
			{
				return;
			}
			intent.putExtra("Mileage", getConvertedValueById(R.id.editText_Mileage));
			intent.putExtra("BrokenChainAfter", getCheckedById(R.id.checkBox_BrokenChainAfter).booleanValue());
			intent.putExtra("PointName", getTextById(R.id.editText_Name));
		}
		else
		{
			if (isTextEmpty(R.id.editText_StartMileage) || isTextEmpty(R.id.editText_EndMileage))
			{
				return;
			}
			double dInterval = getConvertedValueById(R.id.editText_Interval);
			if (dInterval <= 0.0)
			{
				showPromptById(R.string.string_prompt_stake_peg_Interval_more_than_0);
				return;
			}
			intent.putExtra("StartMileage", getConvertedValueById(R.id.editText_StartMileage));
			intent.putExtra("EndMileage", getConvertedValueById(R.id.editText_EndMileage));
			intent.putExtra("Interval", dInterval);
			intent.putExtra("MakeType", ((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_MakeType)).getSelectedId());
		}

		setResult(998, intent);
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}
}
