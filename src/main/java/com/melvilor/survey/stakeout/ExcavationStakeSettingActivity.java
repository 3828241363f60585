/*
 * Edits three excavation stakeout parameters: a signed offset, a slope and a height. They are
 * shared with the ElementStakeoutController singleton and persisted in the "Excavation_Config"
 * preferences. On create, saved values are pushed into the controller only when it has no conical
 * scale yet. loadSettingsToViews then fills the fields from the controller and wires listeners so
 * ExcavationLineView previews the signed offset as it is edited. The OK button runs saveSettings,
 * which validates the fields, writes the preferences, updates the controller, returns result 100
 * and finishes.
 */
package com.melvilor.survey.stakeout;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.software.settings.SystemConfig;

public class ExcavationStakeSettingActivity extends CommonBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stakeout_excavation_setting);

		// A conical scale with magnitude below 0.0001 counts as unset; only then are saved values
		// restored, so a value already held by the controller wins over the preferences.
		if (Math.abs(ElementStakeoutController.getInstance().getConicalScale()) < 0.0001)
		{
			SharedPreferences pref = getSharedPreferences("Excavation_Config", MODE_PRIVATE);
			// Values are stored as floats and widened to double; the slope defaults to 0.50 when
			// it was never saved.
			double dStakeOffset = pref.getFloat("ExcavationOffset", 0.00f);
			double dSlope = pref.getFloat("ExcavationSlope", 0.50f);
	
			double dHeight = pref.getFloat("ExcavationHeight", 0.00f);
			
			// A zero stored offset leaves the controller untouched, so a saved slope and height
			// are never restored on their own.
			if (Math.abs(dStakeOffset) > 0.0001)
			{
				ElementStakeoutController.getInstance().setConicalParams(dStakeOffset, dSlope, dHeight);	
			}
		}
		
		loadSettingsToViews();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		// Re-inflating the layout after the locale change replaces every view and drops their
		// listeners, so loadSettingsToViews must run again to rebind and refill them.
		setContentView(R.layout.activity_stakeout_excavation_setting);
		
		loadSettingsToViews();
	}
	
	@Override
	public void finish()
	{
		// While the custom input view is showing, a finish call only hides it and returns, so the
		// activity closes on the next call.
		View dataInputView = findViewById(R.id.inputViewCustom);
		if(dataInputView != null && dataInputView.getVisibility() == View.VISIBLE)
		{
			dataInputView.setVisibility(View.GONE);
			return;
		}
		
		super.finish();
	}
	/**
	 * The preview is seeded from the controller's signed conical scale and line data. The three
	 * fields are bound to the shared input view only when SystemConfig is ready. Listeners are
	 * attached before the field values are written.
	 */
	private void loadSettingsToViews() {
		((ExcavationLineView)findViewById(R.id.excavationLineView)).setExcavationOffset(ElementStakeoutController.getInstance().getConicalScale());
		((ExcavationLineView)findViewById(R.id.excavationLineView)).setEntityPolyline(ElementStakeoutController.getInstance().getLineData());

		CustomInputView customInputLayout = (CustomInputView)findViewById(R.id.inputViewCustom);
		if (customInputLayout != null )
		{
			if (SystemConfig.getInstance().isReady())
			{
				bindInputView(R.id.editText_ExcavationOffset, customInputLayout);				

				bindInputView(R.id.editText_ExcavationSlope, customInputLayout);				

				bindInputView(R.id.editText_ExcavationHeight, customInputLayout);				
			}
		}
		
		((CustomEditTextLayout)findViewById(R.id.editText_ExcavationOffset)).setOnTextChanged(new CustomEditTextLayout.TextChangeListener() {
			
			@Override
			public void onChanged() {
				// The preview offset is the field value, negated when "left" is checked: a field
				// of 2.5 gives -2.5 on the left and 2.5 on the right.
				double dLength = getConvertedValueById(R.id.editText_ExcavationOffset);
				if (getCheckedById(R.id.radio_excavation_left))
				{
					dLength *= -1.0;
				}
				((ExcavationLineView)findViewById(R.id.excavationLineView)).setExcavationOffset(dLength);
			}
		});
		
		((RadioButton)findViewById(R.id.radio_excavation_left)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// This reads the left button's current state rather than the isChecked argument,
				// so it computes the same signed value as the text listener.
				double dLength = getConvertedValueById(R.id.editText_ExcavationOffset);
				if (getCheckedById(R.id.radio_excavation_left))
				{
					dLength *= -1.0;
				}
				((ExcavationLineView)findViewById(R.id.excavationLineView)).setExcavationOffset(dLength);
			}
		});

		setDistanceValue(R.id.editText_ExcavationHeight, ElementStakeoutController.getInstance().getConicalStartValue());
		setDistanceById(R.id.editText_ExcavationSlope, ElementStakeoutController.getInstance().getConicalRatio());
		// The field holds only the magnitude; the sign is carried by the left radio button, which
		// is checked here only for a negative scale.
		setDistanceValue(R.id.editText_ExcavationOffset, Math.abs(ElementStakeoutController.getInstance().getConicalScale()));
		if(ElementStakeoutController.getInstance().getConicalScale() < 0.0)
		{
			setCheckedById(R.id.radio_excavation_left, true);
		}

		setClickListenerById(R.id.button_OK, this);
	}

	private void saveSettings() {
		// An empty offset, or a slope whose magnitude is below 0.01 (for example 0.005), shows an
		// error prompt and saves nothing.
		if (isTextEmpty(R.id.editText_ExcavationOffset))
		{
			clearTextById(R.string.string_prompt_input_value_error);
			return;
		}

		double dConicalSlope = getDoubleValueById(R.id.editText_ExcavationSlope);
		if (Math.abs(dConicalSlope) < 0.01)
		{
			clearTextById(R.string.string_prompt_input_value_error);
			return;
		}
		
		// The offset and height go through getConvertedValueById, while the slope is read raw with
		// getDoubleValueById.
		double dStakeOffset = getConvertedValueById(R.id.editText_ExcavationOffset);
		if (getCheckedById(R.id.radio_excavation_left))
		{
			dStakeOffset *= -1.0;
		}

		dConicalSlope = getDoubleValueById(R.id.editText_ExcavationSlope);

		double dHeight = getConvertedValueById(R.id.editText_ExcavationHeight);

		String strNodeTag = "Excavation_Config";

		SharedPreferences settings = getSharedPreferences(strNodeTag, MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		// The values are narrowed to float under the same keys that onCreate reads back.
		ed.putFloat("ExcavationOffset", (float)dStakeOffset);
		ed.putFloat("ExcavationSlope", (float)dConicalSlope);
		ed.putFloat("ExcavationHeight", (float)dHeight);
		ed.commit();

		ElementStakeoutController.getInstance().setConicalParams(dStakeOffset, dConicalSlope, dHeight);
		setResult(100);
		// The input view must be hidden first; otherwise the overridden finish would only hide it
		// and leave the activity open.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_OK:
			saveSettings();			
			break;

		default:
			break;
		}
	}

}
