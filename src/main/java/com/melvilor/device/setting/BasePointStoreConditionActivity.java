/*
 * Edits the conditions a base-station survey point must meet before it is stored, and edits the
 * shared antenna height. The screen opens with the serialized PointRecordParams passed in under
 * "RecordStoreCondition" and fills one selector or edit field per parameter. Choosing a solution
 * type loads a set of preset limits. OK rebuilds the params from the fields and returns them under
 * the same key. The antenna row round-trips through SettingRoverAntennaActivity and writes to the
 * shared AntennaConfig instance. The "WorkModeConfig" extra is read in onCreate before initView,
 * because initView and saveAndFinish both branch on it.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.PointRecordMode;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;

public class BasePointStoreConditionActivity extends CommonBaseActivity implements View.OnClickListener, CustomTextViewLayoutSelect.OnItemSelectListener
{
	/**
	 * When true, the save-to-library checkbox and the survey settings block are hidden, and
	 * saveAndFinish leaves RecordPointConfig untouched. It is set only in onCreate, before
	 * initView runs.
	 */
	private boolean	workModeConfig	= false;
	
	private void initView()
	{
		setClickListenerById(R.id.button_Default, this);
		setClickListenerById(R.id.button_OK, this);

		setClickListenerById(R.id.linearLayout_Antenna, this);

		// The fields start from the caller's values, not from the base-survey defaults that
		// resetToDefault uses.
		PointRecordParams recordParams = new PointRecordParams();
		recordParams.parse(getIntent().getStringExtra("RecordStoreCondition"));

		CustomTextViewLayoutSelect linearLayout_SolutionType = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_SolutionType);
		linearLayout_SolutionType.setOnItemSelectListener(this);
		// Each label's id is the FixType value, so selectById here and
		// FixType.fromValue(getSelectedId()) in saveAndFinish use the same numbers.
		linearLayout_SolutionType.addLabelWithId(getString(R.string.string_solution_single), FixType.FIX_TYPE_GPS.getValue());
		linearLayout_SolutionType.addLabelWithId(getString(R.string.string_solution_dgnss), FixType.FIX_TYPE_DGPS.getValue());
		linearLayout_SolutionType.addLabelWithId(getString(R.string.string_solution_float), FixType.FIX_TYPE_FRTK.getValue());
		linearLayout_SolutionType.addLabelWithId(getString(R.string.string_solution_fixed), FixType.FIX_TYPE_FIXED.getValue());
		linearLayout_SolutionType.selectById(recordParams.fixType.getValue());

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewLayoutSelectEdit linearLayout_HRMS = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_HRMS);
		// The preset strings are plain numbers offered in whatever unit is displayed; they are not
		// converted the way the loaded value is.
		linearLayout_HRMS.addValueArray(new String[]{"0.02", "0.05", "0.1", "0.2", "0.5", "1", "2", "5", "10"});
		// Tolerances are held in meters and shown in the project's length unit; saveAndFinish
		// reads them back with getUnitDoubleValue.
		linearLayout_HRMS.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(recordParams.horizontalTolerance), true));

		CustomTextViewLayoutSelectEdit linearLayout_VRMS = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_VRMS);
		linearLayout_VRMS.addValueArray(new String[]{"0.02", "0.05", "0.1", "0.2", "0.5", "1", "2", "5", "10"});
		linearLayout_VRMS.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(recordParams.verticalTolerance), true));

		CustomTextViewLayoutSelectEdit linearLayout_PDOP = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_PDOP);
		linearLayout_PDOP.addValueArray(new String[]{"2", "3", "5", "10", "30", "50", "100"});
		// PDOP has no unit, so it is shown without conversion and read back with the plain
		// getDoubleValue.
		linearLayout_PDOP.acceptText(TextUtil.formatDoubleAuto(recordParams.pdopLimit, true));

		CustomTextViewLayoutSelectEdit linearLayout_Delayed = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Delayed);
		linearLayout_Delayed.addValueArray(new String[]{AppHelper.getStringById(R.string.string_not_limit), "5", "10", "15", "20", "30", "60"});
		// A limit of zero or below means no limit. It is shown as the not-limit label, which is
		// also the first preset, instead of as a number.
		if (recordParams.minSatellites <= 0)
		{
			linearLayout_Delayed.acceptText(AppHelper.getStringById(R.string.string_not_limit));
		}
		else
		{
			linearLayout_Delayed.acceptText(TextUtil.formatInt(recordParams.minSatellites));
		}

		// The field ids do not match the param names: "Delayed" holds minSatellites,
		// "Record_Delay" holds diffAge and "Smooth_Count" holds recordInterval. saveAndFinish and
		// resetToDefault use the same pairing, so any change must be made in all three places.
		CustomTextViewLayoutSelectEdit linearLayout_Record_Delay = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Record_Delay);
		linearLayout_Record_Delay.addValueArray(new String[]{"0", "5", "10", "15", "20", "30"});
		linearLayout_Record_Delay.acceptText(TextUtil.formatInt(recordParams.diffAge));

		CustomTextViewLayoutSelectEdit linearLayout_Smooth_Count = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Smooth_Count);
		linearLayout_Smooth_Count.addValueArray(new String[]{"1", "2", "5", "10", "15", "20", "30", "60", "120", "180"});
		linearLayout_Smooth_Count.acceptText(TextUtil.formatInt(recordParams.recordInterval));
		
		// 存储站是否自动保存到点记录
		setCheckedById(R.id.checkButton_SaveSurveyPoint, RecordPointConfig.getInstance().isBaseSurveySaveToLibrary());

		// 天线高显示
		{
			// The shared instance is returned, so a change made to it in onActivityResult is seen
			// by every other user of AntennaConfig.
			AntennaHeight antennaHeight = AntennaConfig.getInstance();
			// With type display on, the text is height, unit suffix, then the type label in
			// brackets. Otherwise it is the entered height, "+", the difference between the
			// calculated and the entered height, then the suffix. For example, an entered 1.5 with
			// a calculated 1.58 shows 1.5, then +, then the 0.08 difference.
			setTextById(R.id.textView_AntennaValue, AppHelper.getConfig().isAntennaTypeDisplayed() ? 
					TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), 
							unitType.getSuffix(), antennaHeight.getHeightType().getLabel()) : 
						TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), 
								TextUtil.formatDouble(unitType.fromMeters(antennaHeight.getCalculatedHeight() - antennaHeight.getHeightValue())), unitType.getSuffix()));
		}
		
		// The views are hidden after they are filled. The checkbox still holds a value, but
		// saveAndFinish does not read it in this mode.
		if(workModeConfig)
		{
			setVisibilityById(R.id.checkButton_SaveSurveyPoint, View.GONE);
			setVisibilityById(R.id.linearLayout_SurveySettings, View.GONE);
		}
	}
	
	/**
	 * Loads the base-survey record mode defaults rather than the caller's values, and pushes them
	 * into the fields. The preset lists added in initView are left as they are, and the antenna
	 * height is not reset. The save-to-library checkbox returns to checked.
	 */
	public void resetToDefault()
	{
		PointRecordParams recordParams = new PointRecordParams();
		recordParams.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_BASE_SURVEY);

		CustomTextViewLayoutSelect linearLayout_SolutionType = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_SolutionType);
		linearLayout_SolutionType.selectById(recordParams.fixType.getValue());
		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewLayoutSelectEdit linearLayout_HRMS = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_HRMS);
		linearLayout_HRMS.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(recordParams.horizontalTolerance), true));

		CustomTextViewLayoutSelectEdit linearLayout_VRMS = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_VRMS);
		linearLayout_VRMS.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(recordParams.verticalTolerance), true));

		CustomTextViewLayoutSelectEdit linearLayout_PDOP = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_PDOP);
		linearLayout_PDOP.acceptText(TextUtil.formatDoubleAuto(recordParams.pdopLimit, true));

		CustomTextViewLayoutSelectEdit linearLayout_Delayed = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Delayed);
		if (recordParams.minSatellites <= 0)
		{
			linearLayout_Delayed.acceptText(AppHelper.getStringById(R.string.string_not_limit));
		}
		else
		{
			linearLayout_Delayed.acceptText(TextUtil.formatInt(recordParams.minSatellites));
		}

		CustomTextViewLayoutSelectEdit linearLayout_Record_Delay = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Record_Delay);
		linearLayout_Record_Delay.acceptText(TextUtil.formatInt(recordParams.diffAge));

		CustomTextViewLayoutSelectEdit linearLayout_Smooth_Count = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Smooth_Count);
		linearLayout_Smooth_Count.acceptText(TextUtil.formatInt(recordParams.recordInterval));
		
		// 存储站是否自动保存到点记录
		setCheckedById(R.id.checkButton_SaveSurveyPoint, true);
	}

	/**
	 * Starts from the base-survey mode defaults, so any PointRecordParams member without a field
	 * on screen takes the mode default rather than the caller's original value. Every field on
	 * screen then overwrites its member.
	 */
	public void saveAndFinish()
	{
		PointRecordParams recordParams = new PointRecordParams();
		recordParams.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_BASE_SURVEY);
		recordParams.fixType = FixType.fromValue(((CustomTextViewLayout) findViewById(R.id.linearLayout_SolutionType)).getSelectedId());
		// The unit-aware getter pairs with the fromMeters conversion used when the field was
		// filled; PDOP and the integer fields use plain getters.
		recordParams.horizontalTolerance = ((CustomTextViewLayout) findViewById(R.id.linearLayout_HRMS)).getUnitDoubleValue();
		recordParams.verticalTolerance = ((CustomTextViewLayout) findViewById(R.id.linearLayout_VRMS)).getUnitDoubleValue();
		recordParams.pdopLimit = ((CustomTextViewLayout) findViewById(R.id.linearLayout_PDOP)).getDoubleValue();
		recordParams.minSatellites = ((CustomTextViewLayout) findViewById(R.id.linearLayout_Delayed)).getIntValue();
		recordParams.diffAge = ((CustomTextViewLayout) findViewById(R.id.linearLayout_Record_Delay)).getIntValue();
		recordParams.recordInterval = ((CustomTextViewLayout) findViewById(R.id.linearLayout_Smooth_Count)).getIntValue();

		// The checkbox choice is persisted only outside work-mode configuration. saveToFile
		// follows the setter so the choice survives a restart.
		if(!workModeConfig)
		{
			// 存储站自动保存到点记录
			RecordPointConfig.getInstance().setBaseSurveySaveToLibrary(getCheckedById(R.id.checkButton_SaveSurveyPoint));
			RecordPointConfig.getInstance().saveToFile();
		}

		Intent intent = new Intent();
		intent.putExtra("RecordStoreCondition", recordParams.toString());
		// The result code is 998, not RESULT_OK, so the caller must test for 998. The key matches
		// the one read in initView, so the caller can pass the string back in unchanged.
		setResult(998, intent);
		finish();
	}

	@Override
	public void onItemSelected(View v, String text, int id)
	{
		// An id that matches none of the four fix types leaves every field unchanged.
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		// The presets only replace HRMS, VRMS, PDOP and the satellite limit. The record delay and
		// smoothing count keep their current values. The tolerances are given in meters and shown
		// in the project's distance unit.
		if (id == FixType.FIX_TYPE_GPS.getValue())
		{
			((CustomTextViewLayout) findViewById(R.id.linearLayout_HRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(10), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_VRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(20), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_PDOP)).acceptText("10");
			((CustomTextViewLayout) findViewById(R.id.linearLayout_Delayed)).acceptText(AppHelper.getStringById(R.string.string_not_limit));
		}
		else if (id == FixType.FIX_TYPE_DGPS.getValue())
		{
			((CustomTextViewLayout) findViewById(R.id.linearLayout_HRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(3), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_VRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(5), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_PDOP)).acceptText("10");
			((CustomTextViewLayout) findViewById(R.id.linearLayout_Delayed)).acceptText("5");
		}
		else if (id == FixType.FIX_TYPE_FRTK.getValue())
		{
			((CustomTextViewLayout) findViewById(R.id.linearLayout_HRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.5), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_VRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(1), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_PDOP)).acceptText("5");
			((CustomTextViewLayout) findViewById(R.id.linearLayout_Delayed)).acceptText("5");
		}
		else if (id == FixType.FIX_TYPE_FIXED.getValue())
		{
			((CustomTextViewLayout) findViewById(R.id.linearLayout_HRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.05), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_VRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.1), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_PDOP)).acceptText("3");
			((CustomTextViewLayout) findViewById(R.id.linearLayout_Delayed)).acceptText("5");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only the low 16 bits of the request code are compared, so 1421 still matches when higher
		// bits are set on it. The result code is not checked.
		if (1421 == (0xFFFF & requestCode))
		{
			// A null intent leaves the antenna type, height and bound point as they were.
			if(intent == null)
			{
				return;
			}

			AntennaHeight antennaHeight = AntennaConfig.getInstance();
			// A missing type extra passes -1 to fromCode, and a missing height becomes 0.0. Both
			// are written to the shared instance before the point check below.
			antennaHeight.setHeightType(AntennaType.fromCode(intent.getIntExtra("AntennaMeasureType", -1)));
			antennaHeight.setHeightValue(intent.getDoubleExtra("AntennaMeasureHeight", 0.0));

			CoordRecord coordRecord = new CoordRecord();
			coordRecord.parse(intent.getStringExtra("AntennaInfo"));

			// 保存天线设置绑定点信息
			if(!coordRecord.pointName.equals(AntennaConfig.getInstance().getAntenna().pointName))
			{
				if(coordRecord.pointName.equals(DeviceManager.getInstance().deviceInfo.baseInfo.pointName))
				{
					// 选中的是当前基站点时不绑定
					AntennaConfig.getInstance().setAntenna(null);
				}
				else
				{
					// Binding to any point other than the current base station point stores the
					// parsed record as the antenna's point.
					AntennaConfig.getInstance().setAntenna(coordRecord);
				}

				// 保存到文件
				AntennaConfig.getInstance().save();
			}

			UnitType unitType = ProjectManager.getInstance().getLengthUnit();
			// This repeats the display format from initView, but the offset here comes from
			// calcHeightWith(null) rather than getCalculatedHeight. Keep the two in step when
			// changing the text.
			setTextById(R.id.textView_AntennaValue, AppHelper.getConfig().isAntennaTypeDisplayed() ? 
					TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), 
							unitType.getSuffix(), antennaHeight.getHeightType().getLabel()) : 
						TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), 
								TextUtil.formatDouble(unitType.fromMeters(antennaHeight.calcHeightWith(null) - antennaHeight.getHeightValue())), unitType.getSuffix()));
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	// 处理按钮点击
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_OK:
			saveAndFinish();
			break;

		case R.id.button_Default:
			resetToDefault();
			break;

		case R.id.linearLayout_Antenna:
		{
			// Passes the current type code, height and serialized antenna point, which are the
			// same three keys that onActivityResult reads back.
			Intent intent = new Intent();
			intent.setClass(this, SettingRoverAntennaActivity.class);
			intent.putExtra("AntennaMeasureType", AntennaConfig.getInstance().getHeightType().getCode());
			intent.putExtra("AntennaMeasureHeight", AntennaConfig.getInstance().getHeightValue());
			intent.putExtra("AntennaInfo", AntennaConfig.getInstance().getAntenna().toString());
			// 1421 must stay equal to the request code tested in onActivityResult.
			startActivityForResult(intent, 1421);
		}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById and setXById call in
		// it needs these views.
		setContentView(R.layout.activity_base_point_store_condition);
		
		// Read before initView, because initView hides the checkbox and settings block when this
		// is true.
		workModeConfig = getIntent().getBooleanExtra("WorkModeConfig", false);

		initView();
	}
}
