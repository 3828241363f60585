package com.melvilor.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.CoordRecord;

/**
 * Edits one antenna of AntennaListManager: its name, radius (northing), pole offset (easting) and
 * phase centre offset (elevation), all in meters. The record comes back in the AntennaInfo extra,
 * with the Position extra passed through, under result 998.
 */
public class EditAntennaParamItemActivity extends CommonBaseActivity implements View.OnClickListener
{
	private CoordRecord antennaRecord = new CoordRecord();

	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_Name, inputView);
			bindInputView(R.id.editText_North, inputView);
			bindInputView(R.id.editText_East, inputView);
			bindInputView(R.id.editText_Height, inputView);
		}

		// Without the extra a new antenna starts from an empty record.
		String strAntennaInfo = getIntent().getStringExtra("AntennaInfo");
		if (null != strAntennaInfo) {
			antennaRecord.parse(strAntennaInfo);
		}

		setTextById(R.id.editText_Name, antennaRecord.pointName);
		setFormattedValue(R.id.editText_North, antennaRecord.northing, 4);
		setFormattedValue(R.id.editText_East, antennaRecord.easting, 4);
		setFormattedValue(R.id.editText_Height, antennaRecord.elevation, 4);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_antenna_param_item);

		setTitleText(getString(R.string.string_antenna_param));
		initViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_edit_antenna_param_item);

		initViews();
	}

	@Override
	public void finish()
	{
		View inputView = findViewById(R.id.inputViewCustom);
		if (null != inputView && inputView.getVisibility() == View.VISIBLE) {
			inputView.setVisibility(View.GONE);
		} else {
			super.finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_OK) {
			saveAntenna();
		}
	}

	private void saveAntenna()
	{
		// An empty name aborts the save, leaving the activity open with no result set.
		if (isTextEmpty(R.id.editText_Name)) {
			clearTextById(R.string.string_prompt_input_name_error);
			return;
		}

		antennaRecord.pointName = getTextById(R.id.editText_Name);
		antennaRecord.northing = getDoubleValueById(R.id.editText_North);
		antennaRecord.easting = getDoubleValueById(R.id.editText_East);
		antennaRecord.elevation = getDoubleValueById(R.id.editText_Height);

		Intent intent = new Intent();
		intent.putExtra("AntennaInfo", antennaRecord.toString());
		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
		setResult(998, intent);

		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}
}
