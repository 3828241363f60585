/*
 * Lets the user edit rover settings that arrive as Intent extras (elevation mask, differential
 * age, PPK enable, PPK point name and PPK record interval) and hands the edited values back with
 * result code 998. initViews fills the widgets from the extras and hides any field that
 * DeviceCommand reports as unsupported. returnResult reads the same widgets back. onCreate and
 * onConfigurationChanged both inflate the layout and call initViews, so a configuration change
 * reloads the original extras and discards unsaved edits. finish is overridden so that an open
 * custom input view is dismissed first instead of closing the screen.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.SystemConfig;

public class EditRoverBasicParamActivity extends CommonBaseActivity implements View.OnClickListener
{
	
	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);

		// The custom input view is bound to the point-name field only when the layout contains it
		// and SystemConfig reports ready.
		CustomInputView edittextInput = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (edittextInput != null)
		{
			if(SystemConfig.getInstance().isReady())
			{
				bindInputView(R.id.editText_RoverPPKPointName, edittextInput);
			}
		}

		Intent intent = getIntent();
		// If an extra is absent, the defaults are elevation 0, differential age 30, PPK off and
		// interval 0; the point name is then null.
		int nElevationMask = intent.getIntExtra("ElevationMask", 0);
		int nDiffAge = intent.getIntExtra("DiffAge", 30);
		boolean bPPKEnable = intent.getBooleanExtra("PPKEnable", false);
		String strPointName = intent.getStringExtra("PointName");
		int nRecordInterval = intent.getIntExtra("RecordInterval", 0);

		CustomTextViewLayoutSelectEdit editTextRoverCutAngle = (CustomTextViewLayoutSelectEdit) this.findViewById(R.id.editText_RoverCutAngle);
		// These are preset choices; acceptText then shows the incoming value in the field.
		editTextRoverCutAngle.addValueArray(new String[] { "1", "2", "3", "5", "10", "15", "20", "25", "30", "35",
				"40", "45" });
		editTextRoverCutAngle.acceptText(String.valueOf(nElevationMask));

		CustomTextViewLayoutSelectEdit editTextRoverDiffAge = (CustomTextViewLayoutSelectEdit) this.findViewById(R.id.editText_RoverDiffAge);
		editTextRoverDiffAge.addValueArray(new String[] { "30", "60", "90", "120", "240" });
		editTextRoverDiffAge.acceptText(String.valueOf(nDiffAge));

		// Hiding the field does not stop returnResult from reading it, so the incoming value is
		// still returned.
		if (!DeviceCommand.getInstance().isDiffAgeSupported())
		{
			editTextRoverDiffAge.setVisibility(View.GONE);
		}

		CustomTextViewLayoutSelect customTextViewLayoutSelectRoverPPKRecordInterval = (CustomTextViewLayoutSelect) this.findViewById(R.id.layoutSelect_RoverPPKRecordInterval);
		// Each entry's id is its period in milliseconds, and that id is what gets selected and
		// returned; the Hz entries below use 1000 divided by the rate, for example 5HZ gives 200.
		customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("60s", 60000);
		customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("30s", 30000);
		customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("15s", 15000);
		customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("10s", 10000);
		customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("5s", 5000);
		customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("2s", 2000);
		customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("1HZ", 1000);

		// A maxFrequency of zero or less is treated as 5. The thresholds add up in turn, so a rate
		// of 10 adds 2HZ, 5HZ and 10HZ, and the default of 5 stops at 5HZ.
		int nGnssRate = DeviceManager.getInstance().deviceInfo.roverInfo.maxFrequency;
		if (nGnssRate <= 0)
		{
			nGnssRate = 5;
		}

		if (nGnssRate >= 2)
		{
			customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("2HZ", 500);
		}
		if (nGnssRate >= 5)
		{
			customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("5HZ", 200);
		}
		if (nGnssRate >= 10)
		{
			customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("10HZ", 100);
		}
		if (nGnssRate >= 20)
		{
			customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("20HZ", 50);
		}
		if(nGnssRate >= 50)
		{
			customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("50HZ", 20);
		}
		if (nGnssRate >= 100)
		{
			customTextViewLayoutSelectRoverPPKRecordInterval.addLabelWithId("100HZ", 10);
		}

		// Selects the entry whose millisecond id equals the incoming RecordInterval.
		customTextViewLayoutSelectRoverPPKRecordInterval.selectById(nRecordInterval);

		CustomCheckButton customCheckButton = ((CustomCheckButton) this.findViewById(R.id.checkButton_RoverPPK));
		// When PPK is toggled, the point name and record interval are shown only if the box is
		// checked and the device supports that field.
		customCheckButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked)
			{
				setVisibilityById(R.id.editText_RoverPPKPointName, (DeviceCommand.getInstance().isPpkPointNameSupported() && isChecked) ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.layoutSelect_RoverPPKRecordInterval, (DeviceCommand.getInstance().isPpkRecordIntervalSupported() && isChecked) ? View.VISIBLE : View.GONE);
			}
		});

		// When PPK is unsupported, the flag is forced off, so the box stays unchecked and the
		// dependent fields are hidden below.
		if (!DeviceCommand.getInstance().isPpkSupported())
		{
			customCheckButton.setVisibility(View.GONE);

			bPPKEnable = false;
		}

		customCheckButton.setChecked(bPPKEnable);

		// These calls repeat the listener's visibility rule for the initial state, so that state
		// is correct whether or not setChecked fires the listener.
		setVisibilityById(R.id.editText_RoverPPKPointName, (DeviceCommand.getInstance().isPpkPointNameSupported() && bPPKEnable) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.layoutSelect_RoverPPKRecordInterval, (DeviceCommand.getInstance().isPpkRecordIntervalSupported() && bPPKEnable) ? View.VISIBLE : View.GONE);
		
		setTextById(R.id.editText_RoverPPKPointName, strPointName);
	}

	/**
	 * Collects the current widget values into a result Intent under the same extra keys initViews
	 * read, then closes the screen. The input view is hidden before finish because finish only
	 * hides a visible input view and returns without closing.
	 */
	public void returnResult()
	{
		boolean bPPKEnable = getCheckedById(R.id.checkButton_RoverPPK);
		String strPointName = getTextById(R.id.editText_RoverPPKPointName);
		
		CustomTextViewLayoutSelect customTextViewLayoutSelectRoverPPKRecordInterval = (CustomTextViewLayoutSelect) this.findViewById(R.id.layoutSelect_RoverPPKRecordInterval);
		int nRecordInterval = customTextViewLayoutSelectRoverPPKRecordInterval.getSelectedId();

		Intent intent = new Intent();
		intent.putExtra("ElevationMask", this.getIntValueById(R.id.editText_RoverCutAngle));
		intent.putExtra("DiffAge", this.getIntValueById(R.id.editText_RoverDiffAge));
		intent.putExtra("PPKEnable", bPPKEnable);
		intent.putExtra("PointName", strPointName);
		intent.putExtra("RecordInterval", nRecordInterval);
		this.setResult(998, intent);
		
		setVisibilityById(R.id.inputViewCustom, View.GONE);

		this.finish();
	}

	/**
	 * When the custom input view is visible, this call only hides it. The next call, or one made
	 * while the view is hidden or absent, closes the activity.
	 */
	@Override
	public void finish()
	{
		View view = this.findViewById(R.id.inputViewCustom);
		if(view != null && view.getVisibility() == View.VISIBLE)
		{
			view.setVisibility(View.GONE);
			return;
		}
		
		super.finish();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_OK:
			returnResult();
			break;

		default:
			break;
		}
	}

	/**
	 * Reapplies the configured locale and rebuilds the whole layout, so widget state comes back
	 * from the original Intent extras.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_rover_basic_info);
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rover_basic_info);
		initViews();
	}

}
