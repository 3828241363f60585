/*
 * Edits the options for staking points along a line: whether to stake points, automatic staking, a
 * stake mileage within the line's range, a cross-section slope in percent, a signed offset, an
 * interval, 2D or 3D length, and the point calculation mode. The valid range comes from the intent
 * extras MinMileage plus Length, or Length3D when 3D is selected. initViews fills the views from
 * LineStakeoutConfig, LineStakeout and the intent. The OK button runs applySettings, which
 * validates the input and saves the persistent options to LineStakeoutConfig and StakeoutSettings.
 * It then returns the per-point values in a result intent with code 998.
 */
package com.melvilor.survey.stakeout;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.project.config.LineStakeoutConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;

public class LineStakeoutSettingActivity extends CommonBaseActivity implements View.OnClickListener {
	
	/**
	 * These fields are the inclusive mileage range checked by applySettings. The end is recomputed
	 * whenever the 2D/3D radio changes.
	 */
	double mileageStart = 0.0;
	double mileageEnd = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_stakeout_line_setting_point);
		
		initViews();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		setContentView(R.layout.activity_stakeout_line_setting_point);
		
		initViews();
	}
	
	@Override
	public void finish()
	{
		View dataInputView = findViewById(R.id.inputViewCustom);
		if(dataInputView != null && dataInputView.getVisibility() == View.VISIBLE)
		{
			dataInputView.setVisibility(View.GONE);
			return;
		}
		
		super.finish();
	}
	
	private void initViews()
	{
		mileageStart = getIntent().getDoubleExtra("MinMileage", 0.0);
		// For example, MinMileage 100 and Length 50 give the range 100 to 150; a StakeMileage of
		// 160 is out of range and reset to 100.
		mileageEnd = mileageStart + getIntent().getDoubleExtra("Length", 0.0);
		double dStakeMileage = getIntent().getDoubleExtra("StakeMileage", 0.00f);
		if(dStakeMileage < mileageStart || dStakeMileage > mileageEnd)
		{
			dStakeMileage = mileageStart;
		}
		// The toggle listener shows or hides the parameter block. Visibility is also set
		// explicitly below from the saved flag, independent of the listener.
		boolean bStakePoint = LineStakeoutConfig.getInstance().isStakePoint();
		((CustomCheckButton)findViewById(R.id.checkButton_StakePoint)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(Button checkBoxButton, boolean bIsChecked) {
				setVisibilityById(R.id.linearLayout_Param, bIsChecked ? View.VISIBLE : View.GONE);
			}
		});
		((CustomCheckButton)findViewById(R.id.checkButton_StakePoint)).setChecked(bStakePoint);
		
		// When the config hides the slope field, applySettings skips it and returns a slope of 0.
		if (AppHelper.getConfig().isCrossSectionSlopeHidden())
		{
			setVisibilityById(R.id.editText_CrossSectionSlope, View.GONE);
		}
		setVisibilityById(R.id.linearLayout_Param, bStakePoint ? View.VISIBLE : View.GONE);
		
		boolean bAutoStakePoint = getIntent().getBooleanExtra("AutoStakePoint", false);
		
		((CustomCheckButton)findViewById(R.id.checkButton_AutoStakePoint)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(Button checkBoxButton, boolean bIsChecked) {
				// A checked auto option hides the mileage field, because applySettings then skips
				// the mileage range check.
				setVisibilityById(R.id.editText_Mileage, bIsChecked ? View.GONE : View.VISIBLE);
			}
		});
		
		// On TPS devices the auto option is hidden and forced off, so applySettings always reads
		// it as unchecked there.
		if(AppHelper.isTpsDevice())
		{
			((CustomCheckButton)findViewById(R.id.checkButton_AutoStakePoint)).setVisibility(View.GONE);
			bAutoStakePoint = false;
		}
		((CustomCheckButton)findViewById(R.id.checkButton_AutoStakePoint)).setChecked(bAutoStakePoint);
		
		setClickListenerById(R.id.button_OK, this);
		
		CustomInputView customInputLayout = (CustomInputView)findViewById(R.id.inputViewCustom);
		if (customInputLayout != null )
		{
			if (SystemConfig.getInstance().isReady())
			{
				bindInputView(R.id.editText_Mileage, customInputLayout);

				bindInputView(R.id.editText_CrossSectionSlope, customInputLayout);
				
				bindInputView(R.id.editText_Interval, customInputLayout);
				
				bindInputView(R.id.editText_Offset, customInputLayout);
			}
		}
		
		// The label shows the valid range in the project's mileage format, for example "(100~150)"
		// after the mileage string.
		MileageType mileageType = SystemConfig.getInstance().getMileageType();	
		((CustomEditTextLayout)findViewById(R.id.editText_Mileage)).setLabel(
				TextUtil.format2("%s(%s~%s)", getString(R.string.string_mileage), mileageType.format(mileageStart), mileageType.format(mileageEnd)));
		
		((RadioButton)findViewById(R.id.radio_button_3d)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					// Switching between 3D and 2D moves only the range end. The current field
					// value is read, the label is rebuilt, and the value is written back in the
					// new state.
					mileageEnd = mileageStart + getIntent().getDoubleExtra("Length3D", 0.0);
				}
				else
				{
					mileageEnd = mileageStart + getIntent().getDoubleExtra("Length", 0.0);
				}
				
				double dStakeMileage = getConvertedValueById(R.id.editText_Mileage);		
				MileageType mileageType = SystemConfig.getInstance().getMileageType();	
				((CustomEditTextLayout)findViewById(R.id.editText_Mileage)).setLabel(
						TextUtil.format2("%s(%s~%s)", getString(R.string.string_mileage), mileageType.format(mileageStart), mileageType.format(mileageEnd)));
				
				setDistanceValue(R.id.editText_Mileage, dStakeMileage);
			}
		});
		
		
		// The slope is kept as a fraction and shown as a percent: 0.02 displays as 2, and
		// applySettings multiplies by 0.01 to return it.
		setDistanceById(R.id.editText_CrossSectionSlope, LineStakeout.getInstance().getSlope() * 100.0);
		double dStakeOffset = LineStakeout.getInstance().getOffset();
		// The magnitude goes in the field and a negative offset checks "left", matching the sign
		// applySettings restores.
		setDistanceValue(R.id.editText_Offset, Math.abs(dStakeOffset));
		if(dStakeOffset < 0.0)
		{
			setCheckedById(R.id.radio_button_left, true);
		}

		// The mileage is written before the 3D radio is checked, so the radio listener, when it
		// fires, rereads this value against the 3D range.
		setDistanceValue(R.id.editText_Mileage, dStakeMileage);
		
		double dInterval = LineStakeoutConfig.getInstance().getStakeInterval();		
		((CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_Interval)).addValueArray(new String[]{"2", "5", "10", "20", "25", "50", "100", "200"});
		setDistanceValue(R.id.editText_Interval, dInterval);
    
		if (LineStakeoutConfig.getInstance().isSlopeDistance())
		{
			setCheckedById(R.id.radio_button_3d, true);
		}
		
		// 放样点计算方式
		CustomTextViewLayoutSelect layoutMakeType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_CalculateMode);
		// Items are cleared because initViews runs again after a configuration change and would
		// otherwise add duplicates.
		layoutMakeType.clearItems();
		layoutMakeType.addLabelWithId(getString(R.string.string_make_type_integral_mark), MakeType.MAKE_TYPE_INTEGRAL_MARK.getValue());
		layoutMakeType.addLabelWithId(getString(R.string.string_make_type_integral_space), MakeType.MAKE_TYPE_INTEGRAL_SPACE.getValue());

		// Choosing a mode reapplies the mileage field's visibility from the auto option, keeping
		// both controls consistent.
		layoutMakeType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
			@Override
			public void onItemSelected(View v, String strValue, int nId) {

				CustomCheckButton checkBoxAutoPoint = (CustomCheckButton) (findViewById(R.id.checkButton_AutoStakePoint));

				setVisibilityById(R.id.editText_Mileage,
						checkBoxAutoPoint.isChecked() ? View.GONE : View.VISIBLE);
			}
		});

		layoutMakeType.selectById(LineStakeoutConfig.getInstance().getMakeType().getValue());
	}
	
	private void applySettings()
	{
		// An interval is required only while its container is visible.
		if (getVisibilityById(R.id.linearLayout_Interval) == View.VISIBLE && isTextEmpty(R.id.editText_Interval))
		{
			clearTextById(R.string.string_prompt_input_can_not_none);
			return;			
		}
		
		double dCrossSectionSlope = 0.0;
		//横断面设计
		if (((CustomEditTextLayout)findViewById(R.id.editText_CrossSectionSlope)).getVisibility() == View.VISIBLE)
		{
			dCrossSectionSlope = getDoubleValueById(R.id.editText_CrossSectionSlope) * 0.01;
		}
		
		double dStakeOffset = getConvertedValueById(R.id.editText_Offset);
		if (getCheckedById(R.id.radio_button_left))
		{
			dStakeOffset *= -1.0;
		}
		
		boolean bAutoPoint = getCheckedById(R.id.checkButton_AutoStakePoint);
		
		boolean bStakePoint = getCheckedById(R.id.checkButton_StakePoint);
		double dStakeMileage = getConvertedValueById(R.id.editText_Mileage);
		double dStakeInterval = getConvertedValueById(R.id.editText_Interval);
		MakeType makeType = MakeType.fromValue(((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_CalculateMode)).getSelectedId());

		if (bStakePoint)
		{
			// A tolerance of 0.001 applies at both ends: with a range of 100 to 150, 150.0005
			// passes and 150.002 is rejected. The check is skipped in auto mode.
			if ( false == bAutoPoint && (dStakeMileage - mileageStart < -0.001 || dStakeMileage - mileageEnd > 0.001))
			{
				clearTextById(R.string.string_prompt_mileage_out_of_range);
				return;
			}

			// Intervals below 0.1 are rejected only when points are staked; otherwise the value is
			// saved as entered.
			if (dStakeInterval < 0.1)
			{
				clearTextById(R.string.string_prompt_stake_peg_Interval_more_than_0);
				return;			
			}
		}

		// The auto flag is stored as StakeoutSettings' arrow setting; the mileage, offset and
		// slope are not saved here and only travel in the result intent.
		StakeoutSettings.getInstance().setArrowEnabled(bAutoPoint);
		
		LineStakeoutConfig.getInstance().setStakePoint(bStakePoint);
		LineStakeoutConfig.getInstance().setMakeType(makeType);
		LineStakeoutConfig.getInstance().setStakeInterval(dStakeInterval);
		LineStakeoutConfig.getInstance().setSlopeDistance(getCheckedById(R.id.radio_button_3d));
		LineStakeoutConfig.getInstance().save();
		
		Intent data = new Intent();
		// Position is echoed back from the launching intent, or -1 if it was absent.
		data.putExtra("Position", getIntent().getIntExtra("Position", -1));
		data.putExtra("AutoStakePoint", bAutoPoint);
		data.putExtra("StakePoint", bStakePoint);
		data.putExtra("StakeMileage", dStakeMileage);
		data.putExtra("StakeOffset", dStakeOffset);
		data.putExtra("CrossSectionSlope", dCrossSectionSlope);
		data.putExtra("MakeType", makeType.getValue());
		data.putExtra("StakeInterval", dStakeInterval);

		setResult(998, data);
		// Hiding the input view first keeps the overridden finish from swallowing this call.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_OK:
			applySettings();
			
			break;

		default:
			break;
		}
	}

}
