/*
 * Lets the user edit the conditions a surveyed point must meet before it is stored: solution type,
 * horizontal and vertical tolerance, PDOP limit and the value kept in minSatellites. The
 * conditions arrive as a serialized PointRecordParams string in the "RecordStoreCondition" extra.
 * initView parses that string into the widgets. Picking a solution type or pressing Default
 * overwrites the widgets with preset values. OK calls saveCondition, which writes the widgets back
 * into a freshly parsed copy and returns it under the same extra key with result code 998.
 * Tolerances are kept in meters and shown in the project's length unit.
 */
package com.melvilor.custom;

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
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.survey.PointRecordMode;

public class PointStoreConditionActivity extends CommonBaseActivity implements View.OnClickListener, CustomTextViewLayoutSelect.OnItemSelectListener
{
	/**
	 * Wires both buttons, then fills every widget from the incoming params. The listener is set
	 * before any item is selected, so whether selectById here also fires onItemSelected depends on
	 * the widget. If it does, the type's presets would overwrite the tolerances read from the
	 * params.
	 */
	private void initView()
	{
		setClickListenerById(R.id.button_Default, this);
		setClickListenerById(R.id.button_OK, this);

		PointRecordParams recordParams = new PointRecordParams();
		recordParams.parse(getIntent().getStringExtra("RecordStoreCondition"));

		CustomTextViewLayoutSelect linearLayout_SolutionType = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_SolutionType);
		linearLayout_SolutionType.setOnItemSelectListener(this);
		// Each label is registered with its FixType value as its id, so selectById and
		// getSelectedId work in FixType values rather than list positions.
		linearLayout_SolutionType.addLabelWithId(getString(R.string.string_solution_single), FixType.FIX_TYPE_GPS.getValue());
		linearLayout_SolutionType.addLabelWithId(getString(R.string.string_solution_dgnss), FixType.FIX_TYPE_DGPS.getValue());
		linearLayout_SolutionType.addLabelWithId(getString(R.string.string_solution_float), FixType.FIX_TYPE_FRTK.getValue());
		linearLayout_SolutionType.addLabelWithId(getString(R.string.string_solution_fixed), FixType.FIX_TYPE_FIXED.getValue());

		linearLayout_SolutionType.selectById(recordParams.fixType.getValue());

		// 设置单位
		final UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewLayoutSelectEdit linearLayout_HRMS = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_HRMS);
		linearLayout_HRMS.addValueArray(new String[] { "0.02", "0.05", "0.1", "0.2", "0.5", "1", "2", "5", "10" });
		// Stored meters are converted to the project unit only for display. saveCondition reads
		// them back with getUnitDoubleValue.
		linearLayout_HRMS.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(recordParams.horizontalTolerance), true));

		CustomTextViewLayoutSelectEdit linearLayout_VRMS = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_VRMS);
		linearLayout_VRMS.addValueArray(new String[] { "0.02", "0.05", "0.1", "0.2", "0.5", "1", "2", "5", "10" });
		linearLayout_VRMS.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(recordParams.verticalTolerance), true));

		CustomTextViewLayoutSelectEdit linearLayout_PDOP = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_PDOP);
		linearLayout_PDOP.addValueArray(new String[] { "2", "3", "5", "10", "30", "50", "100" });
		// PDOP has no length unit, so its value is shown without unit conversion.
		linearLayout_PDOP.acceptText(TextUtil.formatDoubleAuto(recordParams.pdopLimit, true));

		CustomTextViewLayoutSelectEdit linearLayout_Delayed = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Delayed);
		// The first choice is the "not limit" label instead of a number. It matches the text shown
		// when minSatellites is zero or below.
		linearLayout_Delayed.addValueArray(new String[] { AppHelper.getStringById(R.string.string_not_limit), "5", "10", "15", "20", "30", "60" });
		linearLayout_Delayed.setUnit("s");
		// The "s" unit is shown only when a positive limit is set, so it is never attached to the
		// "not limit" label.
		linearLayout_Delayed.setUnitVisible(recordParams.minSatellites > 0);
		if (recordParams.minSatellites <= 0)
		{
			linearLayout_Delayed.acceptText(AppHelper.getStringById(R.string.string_not_limit));
		}
		else
		{
			linearLayout_Delayed.acceptText(TextUtil.formatInt(recordParams.minSatellites));
		}
	}

	/**
	 * Fills the widgets with the defaults of a PointRecordParams after applying the smooth record
	 * mode. The incoming intent values are ignored. Nothing is saved until OK is pressed.
	 */
	public void setDefaultCondition()
	{
		PointRecordParams recordParams = new PointRecordParams();
		recordParams.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_SMOOTH);

		CustomTextViewLayoutSelect linearLayout_SolutionType = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_SolutionType);
		linearLayout_SolutionType.selectById(recordParams.fixType.getValue());

		// 设置单位
		final UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewLayoutSelectEdit linearLayout_HRMS = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_HRMS);
		linearLayout_HRMS.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(recordParams.horizontalTolerance), true));

		CustomTextViewLayoutSelectEdit linearLayout_VRMS = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_VRMS);
		linearLayout_VRMS.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(recordParams.verticalTolerance), true));

		CustomTextViewLayoutSelectEdit linearLayout_PDOP = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_PDOP);
		linearLayout_PDOP.acceptText(TextUtil.formatDoubleAuto(recordParams.pdopLimit, true));

		CustomTextViewLayoutSelectEdit linearLayout_Delayed = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Delayed);
		linearLayout_Delayed.setUnitVisible(recordParams.minSatellites > 0);
		if (recordParams.minSatellites <= 0)
		{
			linearLayout_Delayed.acceptText(AppHelper.getStringById(R.string.string_not_limit));
		}
		else
		{
			linearLayout_Delayed.acceptText(TextUtil.formatInt(recordParams.minSatellites));
		}
	}

	/**
	 * Starts from the incoming values. Any PointRecordParams fields not edited here keep those
	 * values, before the five edited fields overwrite theirs.
	 */
	public void saveCondition()
	{
		// The intent string is parsed again instead of reusing the one from initView. Because the
		// object is built fresh from the same string each time, Default only changes the widgets
		// and never the base object.
		PointRecordParams recordParams = new PointRecordParams();
		recordParams.parse(getIntent().getStringExtra("RecordStoreCondition"));

		// The selected id is a FixType value, because initView registered each label with one, so
		// fromValue maps it straight back.
		recordParams.fixType = FixType.fromValue(((CustomTextViewLayout) findViewById(R.id.linearLayout_SolutionType)).getSelectedId());
		// Tolerances go through the unit-aware getter, while PDOP and the Delayed value are read
		// as plain numbers.
		recordParams.horizontalTolerance = ((CustomTextViewLayout) findViewById(R.id.linearLayout_HRMS)).getUnitDoubleValue();
		recordParams.verticalTolerance = ((CustomTextViewLayout) findViewById(R.id.linearLayout_VRMS)).getUnitDoubleValue();
		recordParams.pdopLimit = ((CustomTextViewLayout) findViewById(R.id.linearLayout_PDOP)).getDoubleValue();
		recordParams.minSatellites = ((CustomTextViewLayout) findViewById(R.id.linearLayout_Delayed)).getIntValue();

		Intent intent = new Intent();
		intent.putExtra("RecordStoreCondition", recordParams.toString());
		// Result code 998 is the same code TpsVerificationAddActivity uses. The caller tells them
		// apart by request code, not by this value.
		setResult(998, intent);
		finish();
	}

	/**
	 * The layout must be set before initView, because initView looks up every widget by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_store_condition);
		initView();
	}

	/**
	 * Choosing a solution type overwrites all four fields with that type's presets. Tolerance
	 * presets are in meters and shown in the project's distance unit, as in initView.
	 */
	@Override
	public void onItemSelected(View view, String strLabel, int index)
	{
		// The branch is picked by comparing index with the FixType values. An index that matches
		// none of them leaves all widgets unchanged. For example, choosing fixed sets HRMS to 0.05
		// m and VRMS to 0.1 m, both converted through fromMeters, PDOP to 3 and Delayed to 5 with
		// its unit shown.
		final UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		if (index == FixType.FIX_TYPE_GPS.getValue())
		{
			((CustomTextViewLayout) findViewById(R.id.linearLayout_HRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(10), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_VRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(20), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_PDOP)).acceptText("10");
			// Single-point solutions get no limit, so the unit is hidden together with the "not
			// limit" text. The other three types use 5 with the unit visible.
			CustomTextViewLayout linearLayout_Delayed = (CustomTextViewLayout) findViewById(R.id.linearLayout_Delayed);
			linearLayout_Delayed.setUnitVisible(false);
			linearLayout_Delayed.acceptText(AppHelper.getStringById(R.string.string_not_limit));
		}
		else if (index == FixType.FIX_TYPE_DGPS.getValue())
		{
			((CustomTextViewLayout) findViewById(R.id.linearLayout_HRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(3), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_VRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(5), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_PDOP)).acceptText("10");
			CustomTextViewLayout linearLayout_Delayed = (CustomTextViewLayout) findViewById(R.id.linearLayout_Delayed);
			linearLayout_Delayed.setUnitVisible(true);
			linearLayout_Delayed.acceptText("5");
		}
		else if (index == FixType.FIX_TYPE_FRTK.getValue())
		{
			((CustomTextViewLayout) findViewById(R.id.linearLayout_HRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.5), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_VRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(1), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_PDOP)).acceptText("5");
			CustomTextViewLayout linearLayout_Delayed = (CustomTextViewLayout) findViewById(R.id.linearLayout_Delayed);
			linearLayout_Delayed.setUnitVisible(true);
			linearLayout_Delayed.acceptText("5");
		}
		else if (index == FixType.FIX_TYPE_FIXED.getValue())
		{
			((CustomTextViewLayout) findViewById(R.id.linearLayout_HRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.05), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_VRMS)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.1), true));
			((CustomTextViewLayout) findViewById(R.id.linearLayout_PDOP)).acceptText("3");
			CustomTextViewLayout linearLayout_Delayed = (CustomTextViewLayout) findViewById(R.id.linearLayout_Delayed);
			linearLayout_Delayed.setUnitVisible(true);
			linearLayout_Delayed.acceptText("5");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is mapped back to the id of the widget that started the editing
		// activity. Only the Delayed widget needs extra handling after its value changes.
		int resId = CustomTextViewLayout.lookupMappedValue(requestCode);

		switch (resId)
		{
		case R.id.linearLayout_Delayed:
			CustomTextViewLayoutSelectEdit linearLayout_Delayed = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Delayed);
			// A value of zero or below is shown as the "not limit" label, the same as initView
			// shows for a minSatellites of zero or below.
			if (linearLayout_Delayed.getIntValue() <= 0)
			{
				linearLayout_Delayed.acceptText(AppHelper.getStringById(R.string.string_not_limit));
			}

			// The unit visibility is recomputed from the current value, so "s" appears only beside
			// a positive number.
			linearLayout_Delayed.setUnitVisible(linearLayout_Delayed.getIntValue() > 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.button_Default:
			setDefaultCondition();
			break;
	
		case R.id.button_OK:
			saveCondition();
			break;
	
		default:
			break;
		}
	}
}
