package com.melvilor.device.setting;

import android.os.Bundle;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.TiltSurveyDevice;

import app.event.PointEvent;

/**
 * Electronic bubble of the Tersus tilt sensor. Each "#bubdata" record that TiltSurveyDevice parses
 * posts a PointEvent; the screen then shows the tilt angle and its direction computed from that
 * reading.
 */
public class EBubbleCalibrationActivity_Tersus extends CommonEventBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebubble_calibration);

		showBubble();
	}

	private void showBubble()
	{
		setTextById(R.id.textView_BubblePitch, getString(R.string.string_ebubble_pitch, TextUtil.format2("%.2f", TiltSurveyDevice.computeAngularDistance())));
		setTextById(R.id.textView_BubbleHeading, getString(R.string.string_ebubble_heading, TextUtil.format2("%.2f", TiltSurveyDevice.computeAzimuthOffset())));
	}

	public void onEventMainThread(PointEvent event)
	{
		if (event == null)
		{
			return;
		}

		showBubble();
	}
}
