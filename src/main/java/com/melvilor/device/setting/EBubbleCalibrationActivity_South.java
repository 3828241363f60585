package com.melvilor.device.setting;

import android.os.Bundle;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;

/**
 * Electronic bubble for South receivers in the Incline_South tilt mode. SouthCommand reads no
 * values from the "$PSIC,AAT" sentences, so there is no reading to show yet.
 */
public class EBubbleCalibrationActivity_South extends CommonBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebubble_calibration);
	}
}
