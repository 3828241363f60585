/*
 * Lets the user type a horizontal angle, a vertical angle and, unless the caller passes EnterAngle
 * as true, a distance. On OK it returns them to the caller with result code 998. It posts the
 * angles as a bearing event. When a distance was entered, it also posts a PolarObservation as a
 * station event. Cancel closes the screen with no result and no events.
 */
package com.melvilor.device.tps.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.software.settings.SystemConfig;

import app.event.EventPoster;
import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;

public class TpsEnterValueActivity extends CommonBaseActivity
{
	@Override
	public boolean isStandaloneMode()
	{
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tps_enter_value);

		initViews();
	}

	private void initViews()
	{
		// When EnterAngle is missing it defaults to false, so the distance field is shown.
		boolean bEnterAngle = getIntent().getBooleanExtra("EnterAngle", false);
		setVisibilityById(R.id.editText_Distance, bEnterAngle ? View.GONE : View.VISIBLE);

		focusView(R.id.editText_HorizontalAngle);
		EditText angleEditTextLayout = (CustomAngleEditTextLayout) findViewById(R.id.editText_VerticalAngle);
		// In horizontal mode the hint shows a zero angle, so that an empty field reads as level.
		if (SystemConfig.getInstance().getVerticalAngleMode() == AngleMode.TYPE_HORIZONTAL)
		{
			angleEditTextLayout.setHint("0°00′00″");
		}

		setClickListenerById(R.id.button_OK, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmInput();
			}
		});

		setClickListenerById(R.id.button_Cancel, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancelInput();
			}
		});
	}

	private void cancelInput()
	{
		finish();
	}

	private void confirmInput()
	{
		if (isTextEmpty(R.id.editText_HorizontalAngle))
		{
			clearTextById(R.string.string_prompt_input_can_not_none);
			return;
		}

		boolean bEnterAngle = true;
		// The mode is read from whether the distance field is visible, not from the intent, so it
		// matches what the user saw.
		if (getVisibilityById(R.id.editText_Distance) == View.VISIBLE)
		{
			bEnterAngle = false;
			if (isTextEmpty(R.id.editText_Distance))
			{
				clearTextById(R.string.string_prompt_input_can_not_none);
				return;
			}
		}

		double dVertical = getAngleValue(R.id.editText_VerticalAngle);
		// In vertical mode an empty or zero vertical angle becomes 90°. For example, input 0
		// becomes 90.0, which is used both in the result and in the events.
		if (Math.abs(dVertical) < 1e-8 && SystemConfig.getInstance().getVerticalAngleMode() == AngleMode.TYPE_VERTICAL)
		{
			dVertical = 90.0;
		}

		Intent intent = new Intent();
		intent.putExtra("EnterAngle", bEnterAngle);
		intent.putExtra("VerticalAngle", dVertical);
		intent.putExtra("HorizontalAngle", getAngleValue(R.id.editText_HorizontalAngle));
		// Added even in angle-only mode, where the distance field is hidden.
		intent.putExtra("Distance", getConvertedValueById(R.id.editText_Distance));

		// The caller must check for result code 998 to read these extras.
		setResult(998, intent);

		EventPoster.postBearing(dVertical, getAngleValue(R.id.editText_HorizontalAngle));

		// Only a full observation with a distance is posted as a station; angle-only input posts
		// just the bearing above.
		if (!bEnterAngle)
		{
			PolarObservation pt = new PolarObservation();
			pt.setObservation(dVertical, getAngleValue(R.id.editText_HorizontalAngle),
					getConvertedValueById(R.id.editText_Distance));
			EventPoster.postStation(pt);
		}

		finish();
	}

}
