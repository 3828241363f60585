/*
 * Lets the user edit a recording flag, point name and record interval passed as intent extras, and
 * returns them with result code 998. The interval list maps each label to a period in
 * milliseconds. The faster entries are added only up to the device's maximum frequency. The check
 * button controls whether the name and interval controls are visible, and each also needs device
 * support. The layout is rebuilt after a configuration change, and finish first closes the custom
 * input view if it is open.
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
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.SystemConfig;

public class EditPPKRecordParamActivity extends CommonBaseActivity implements View.OnClickListener
{

	/**
	 * Values come from the launching intent each time, so a rebuilt layout shows the caller's
	 * values again.
	 */
	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);

		// 自定义输入法
		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_PPKPointName, inputView);
		}

		boolean bEnablePPK = getIntent().getBooleanExtra("PPKEnable", false);
		String strPointName = getIntent().getStringExtra("PointName");
		int nRecordInterval = getIntent().getIntExtra("RecordInterval", 0);

		CustomTextViewLayoutSelect layoutSelectType = (CustomTextViewLayoutSelect) findViewById(
				R.id.layoutSelect_PPKRecordInterval);

		// Each ID is the period between records in milliseconds: "60s" is 60000, and a rate in Hz
		// maps to 1000 divided by that rate, so "5HZ" is 200.
		layoutSelectType.addLabelWithId("60s", 60000);
		layoutSelectType.addLabelWithId("30s", 30000);
		layoutSelectType.addLabelWithId("15s", 15000);
		layoutSelectType.addLabelWithId("10s", 10000);
		layoutSelectType.addLabelWithId("5s", 5000);
		layoutSelectType.addLabelWithId("2s", 2000);
		layoutSelectType.addLabelWithId("1HZ", 1000);

		// maxFrequency is compared with rates in Hz. A value of 0 or less is treated as 5, which
		// offers rates up to 5HZ.
		int nMaxUpdateRate = DeviceManager.getInstance().deviceInfo.roverInfo.maxFrequency;
		if (0 >= nMaxUpdateRate) {
			nMaxUpdateRate = 5;
		}

		// Each higher rate needs a larger maximum. For example, a maximum of 10 adds 2HZ, 5HZ and
		// 10HZ but not 20HZ.
		if (nMaxUpdateRate >= 2) {
			layoutSelectType.addLabelWithId("2HZ", 500);
		}

		if (nMaxUpdateRate >= 5) {
			layoutSelectType.addLabelWithId("5HZ", 200);
		}

		if (nMaxUpdateRate >= 10) {
			layoutSelectType.addLabelWithId("10HZ", 100);
		}

		if (nMaxUpdateRate >= 20) {
			layoutSelectType.addLabelWithId("20HZ", 50);
		}

		if (nMaxUpdateRate >= 50) {
			layoutSelectType.addLabelWithId("50HZ", 20);
		}

		if (nMaxUpdateRate >= 100) {
			layoutSelectType.addLabelWithId("100HZ", 10);
		}

		// An interval that matches no ID, such as the default 0, matches none of the entries added
		// above.
		layoutSelectType.selectById(nRecordInterval);

		CustomCheckButton checkButton = (CustomCheckButton) findViewById(R.id.checkButton_PPK);
		// The listener keeps both controls in step when the box is toggled. Visibility is also set
		// directly below, so the starting state does not depend on whether setChecked calls this
		// listener.
		checkButton.setOnCheckedChangeListener(
			new CustomCheckButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(Button compoundButton, boolean checked)
				{
					// A control shows only when the device supports that field and the box is
					// checked.
					setVisibilityById(R.id.editText_PPKPointName,
							(DeviceCommand.getInstance().supportsPpkPointName() && checked) ? View.VISIBLE :
									View.GONE);
					setVisibilityById(R.id.layoutSelect_PPKRecordInterval,
							(DeviceCommand.getInstance().supportsPpkRecordInterval() && checked) ? View.VISIBLE :
									View.GONE);
				}
			});

		checkButton.setChecked(bEnablePPK);
		setVisibilityById(R.id.editText_PPKPointName,
				(DeviceCommand.getInstance().supportsPpkPointName() && bEnablePPK) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.layoutSelect_PPKRecordInterval,
				(DeviceCommand.getInstance().supportsPpkRecordInterval() && bEnablePPK) ? View.VISIBLE : View.GONE);
		// The name is filled even while hidden, and saveRecordParams returns it either way.
		setTextById(R.id.editText_PPKPointName, strPointName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppk_record_info);

		// 静态模式下修改标题和勾选按钮文字
		if (DeviceCommand.getInstance().isStaticMode()) {
			setTitleText(getString(R.string.main_menu_device_working_mode_static));
			setTextById(R.id.checkButton_PPK, getString(R.string.string_enabled));
		}

		initViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_ppk_record_info);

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
			saveRecordParams();
		}
	}

	public void saveRecordParams()
	{
		boolean bEnablePPK = getCheckedById(R.id.checkButton_PPK);
		String strPointName = getTextById(R.id.editText_PPKPointName);

		CustomTextViewLayoutSelect layoutSelectType = (CustomTextViewLayoutSelect) findViewById(
				R.id.layoutSelect_PPKRecordInterval);
		// This is the millisecond ID of the chosen entry, not its label.
		int nRecordInterval = layoutSelectType.getSelectedId();

		Intent returnIntent = new Intent();
		returnIntent.putExtra("PPKEnable", bEnablePPK);
		returnIntent.putExtra("PointName", strPointName);
		returnIntent.putExtra("RecordInterval", nRecordInterval);
		this.setResult(998, returnIntent);

		// Hiding the input view first lets finish really close the screen.
		setVisibilityById(R.id.inputViewCustom, View.GONE);

		finish();
	}
}
