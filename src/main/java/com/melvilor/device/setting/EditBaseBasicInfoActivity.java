/*
 * Lets the user edit one set of station settings (site ID, differential type, PDOP threshold,
 * elevation mask and startup delay) that the caller passes in as intent extras, and hands the
 * edited values back. initViews fills the controls from the extras and hides each one the
 * connected device does not support. It runs after every setContentView, both at creation and
 * after a configuration change. On OK, saveBaseSettings checks the site ID against a limit chosen
 * by the differential type, then returns the same extra keys with result code 998.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class EditBaseBasicInfoActivity extends CommonBaseActivity implements View.OnClickListener
{

	/**
	 * The controls are always filled from the launching intent, not from what was typed. After a
	 * configuration change rebuilds the layout, the fields show the caller's values again.
	 */
	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);

		// 自定义输入法
		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		// Binding is skipped when the layout has no inputViewCustom or when SystemConfig is not
		// ready.
		if (null != inputView && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_BaseID, inputView);
		}

		String strBaseSiteID = getIntent().getStringExtra("BaseSiteID");
		String strBaseDiffType = getIntent().getStringExtra("DiffType");
		// Missing extras fall back to 0.0 and 0. These reach the controls as the strings "0.0" and
		// "0".
		double dPdoP = getIntent().getDoubleExtra("PDOPThreshold", 0.000);
		int nCutAngle = getIntent().getIntExtra("ElevationMask", 0);
		int nDelay = getIntent().getIntExtra("DelayStartup", 0);
		setTextById(R.id.editText_BaseID, strBaseSiteID);

		// The field is only hidden. saveBaseSettings still reads and returns its text, and skips
		// the range check under this same condition.
		if (!DeviceCommand.getInstance().isSupportBaseId()) {
			setVisibilityById(R.id.editText_BaseID, View.GONE);
		}

		// 差分模式
		ArrayList<String> listType = DeviceManager.diffTypes;
		CustomTextViewLayoutSelect layoutSelectType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseDifMode);
		// Clearing first stops a second initViews call from adding the labels twice.
		layoutSelectType.clearItems();

		for (int i = 0; i < listType.size(); ++i) {
			layoutSelectType.addLabel(listType.get(i));
		}
		// This runs after the labels are added, so the incoming type is applied to a filled list.
		layoutSelectType.acceptText(strBaseDiffType);

		// An empty type list leaves nothing to choose, so the selector is hidden. getText in
		// saveBaseSettings then supplies the type.
		if (0 >= listType.size()) {
			layoutSelectType.setVisibility(View.GONE);
		}

		// PDOP门限
		CustomTextViewLayoutSelectEdit textViewLayoutSelectEditPdop = (CustomTextViewLayoutSelectEdit) findViewById(
				R.id.editText_BasePDOP);
		textViewLayoutSelectEditPdop.addValueArray(new String[]{"0.5", "1.0", "2.0", "3.0", "5.0", "10.0", "15.0", "20.0", "50.0", "99.9"});
		// String.valueOf on a double gives forms like "2.0", which match the preset strings. A
		// threshold of 2 arrives as "2.0".
		textViewLayoutSelectEditPdop.acceptText(String.valueOf(dPdoP));

		if (!DeviceCommand.getInstance().isSupportPdop()) {
			textViewLayoutSelectEditPdop.setVisibility(View.GONE);
		}

		// 卫星截止角
		CustomTextViewLayoutSelectEdit textViewLayoutSelectEditCutAngle = (CustomTextViewLayoutSelectEdit) findViewById(
				R.id.editText_BaseCutAngle);
		textViewLayoutSelectEditCutAngle.addValueArray(new String[]{"1", "2", "3", "5", "10", "15", "20", "25", "30", "35", "40", "45"});
		textViewLayoutSelectEditCutAngle.acceptText(String.valueOf(nCutAngle));

		if (!DeviceCommand.getInstance().isSupportElevationMask()) {
			textViewLayoutSelectEditCutAngle.setVisibility(View.GONE);
		}

		// 基站延迟启动
		CustomTextViewLayoutSelectEdit textViewLayoutSelectEditDelay = (CustomTextViewLayoutSelectEdit) findViewById(
				R.id.editText_BaseDelay);
		textViewLayoutSelectEditDelay.addValueArray(new String[]{"1", "2", "3", "5", "10", "15", "20", "25", "30", "60", "120", "180"});
		textViewLayoutSelectEditDelay.acceptText(String.valueOf(nDelay));

		if (!DeviceCommand.getInstance().isSupportDelayStartup()) {
			textViewLayoutSelectEditDelay.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_basic_info);

		initViews();
	}

	/**
	 * Re-applying the locale before setContentView makes the new layout load strings in the
	 * configured language. initViews must follow, because the new views have no listeners or
	 * values yet.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_base_basic_info);

		initViews();
	}

	/**
	 * While the custom input view is visible, a finish call only hides it and the screen stays
	 * open. The next call really finishes.
	 */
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
			saveBaseSettings();
		}
	}

	public void saveBaseSettings()
	{
		CustomTextViewLayoutSelect layoutSelectType = (CustomTextViewLayoutSelect) findViewById(
				R.id.layoutSelect_BaseDifMode);
		// The selected differential type decides which site ID limit applies below.
		String strBaseDiffType = layoutSelectType.getText();

		String strBaseSiteID = getTextById(R.id.editText_BaseID);

		if (DeviceCommand.getInstance().isSupportBaseId()) {
			// && binds tighter than ||, so each line pairs one type with its allowed range. For
			// example, CMR with ID 32 fails because 31 < 32, while RTCM3 with ID 4095 passes. A
			// type not listed here has no limit.
			int id = NumberParser.parseInt(strBaseSiteID);

			if (strBaseDiffType.equalsIgnoreCase("CMR") && (0 > id || 31 < id) ||
				strBaseDiffType.equalsIgnoreCase("RTCM23") && (0 > id || 1023 < id) ||
				strBaseDiffType.equalsIgnoreCase("DGPS") && (0 > id || 1023 < id) ||
				strBaseDiffType.equalsIgnoreCase("RTCM3") && (0 > id || 4095 < id) ||
				strBaseDiffType.equalsIgnoreCase("RTCM30") && (0 > id || 4095 < id) ||
				strBaseDiffType.equalsIgnoreCase("RTCM32") && (0 > id || 4095 < id) ||
				strBaseDiffType.equalsIgnoreCase("RTCM33") && (0 > id || 4095 < id)) {
				// The early return sets no result and does not finish, so the user can correct the
				// ID.
				clearTextById(R.string.string_base_id_over_limit);
				return;
			}
		}

		// These values are read even when their controls are hidden.
		double dPdoP = getDoubleValueById(R.id.editText_BasePDOP);
		int nCutAngle = getIntValueById(R.id.editText_BaseCutAngle);
		int nDelay = getIntValueById(R.id.editText_BaseDelay);

		Intent returnIntent = new Intent();
		returnIntent.putExtra("BaseSiteID", strBaseSiteID);
		returnIntent.putExtra("DiffType", strBaseDiffType);
		returnIntent.putExtra("PDOPThreshold", dPdoP);
		returnIntent.putExtra("ElevationMask", nCutAngle);
		returnIntent.putExtra("DelayStartup", nDelay);
		// 998 is the result code these edit screens use to report confirmed values.
		this.setResult(998, returnIntent);

		// Hiding the input view first lets the finish call below reach super.finish instead of
		// only closing the input view.
		setVisibilityById(R.id.inputViewCustom, View.GONE);

		finish();
	}

}
