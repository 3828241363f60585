package com.melvilor.device.setting;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;

/**
 * NMEA output screen for Tersus receivers. TersusCommandSet has no output-rate command, so the
 * screen offers nothing to apply.
 */
public class NmeaConfigSettingActivity_Tersus extends CommonBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nmea_config_setting);

		setVisibilityById(R.id.button_Apply, View.GONE);
	}
}
