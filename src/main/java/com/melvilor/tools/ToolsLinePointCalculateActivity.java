package com.melvilor.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.InputPointInfoActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.CalculateRecord;
import com.melvilor.survey.record.CalculateType;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.PointEntity;

/**
 * A point computed from a line A→B and lengths or angles (extend, offset-point, two-line,
 * two-angle and line-angle tools).
 * Calculate shows the point; Save asks for name and code and stores it as a calculated point with
 * A, B and the values as its source. Points: x north, y east, z height, in meters.
 */
public abstract class ToolsLinePointCalculateActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final int[] INPUT_IDS = { R.id.editText_StartNorth, R.id.editText_StartEast, R.id.editText_StartElevation,
			R.id.editText_EndNorth, R.id.editText_EndEast, R.id.editText_EndElevation, R.id.editText_Value1, R.id.editText_Value2,
			R.id.editText_Angle1, R.id.editText_Angle2 };

	protected final PointEntity startPoint = new PointEntity();
	protected final PointEntity endPoint = new PointEntity();
	private PointEntity resultPoint = null;

	/** The angles entered (degrees), for the tools that ask for them. */
	protected double angle1 = 0.0;
	protected double angle2 = 0.0;

	protected abstract int getTitleId();

	protected abstract CalculateType getCalculateType();

	/** Whether the second value is asked for. */
	protected abstract boolean hasValue2();

	protected boolean hasValue1()
	{
		return true;
	}

	/** How many angles are asked for (0 to 2). */
	protected int getAngleCount()
	{
		return 0;
	}

	/** The labels of Value 1, Value 2, Angle 1 and Angle 2, as calculate takes them (0 where not asked). */
	protected abstract int[] getLabelIds();

	/** The point from startPoint, endPoint and the values; null when A and B coincide. */
	protected abstract PointEntity calculate(double value1, double value2);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_line_point_calculate);
		setTitleText(getString(getTitleId()));

		setClickListenerById(R.id.button_Calculate, this);
		setClickListenerById(R.id.button_Save, this);
		setVisibilityById(R.id.editText_Value1, hasValue1() ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Value2, hasValue2() ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Angle1, getAngleCount() > 0 ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Angle2, getAngleCount() > 1 ? View.VISIBLE : View.GONE);
		int[] labelIds = getLabelIds();
		int[] valueIds = { R.id.editText_Value1, R.id.editText_Value2, R.id.editText_Angle1, R.id.editText_Angle2 };
		for (int i = 0; i < valueIds.length; i++)
		{
			if (0 != labelIds[i])
			{
				((CustomEditTextLayout) findViewById(valueIds[i])).setLabel(getString(labelIds[i]));
			}
		}

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			for (int id : INPUT_IDS)
			{
				bindInputView(id, inputView);
			}
		}
	}

	private boolean calculatePoint()
	{
		resultPoint = null;
		CustomTextViewListLayout resultLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutResult);
		resultLayout.clearValues();
		if (isTextEmpty(R.id.editText_StartNorth) || isTextEmpty(R.id.editText_StartEast) || isTextEmpty(R.id.editText_EndNorth)
				|| isTextEmpty(R.id.editText_EndEast) || (hasValue1() && isTextEmpty(R.id.editText_Value1)) || (hasValue2() && isTextEmpty(R.id.editText_Value2))
				|| (getAngleCount() > 0 && isTextEmpty(R.id.editText_Angle1)) || (getAngleCount() > 1 && isTextEmpty(R.id.editText_Angle2)))
		{
			return false;
		}
		startPoint.x = getConvertedValueById(R.id.editText_StartNorth);
		startPoint.y = getConvertedValueById(R.id.editText_StartEast);
		startPoint.z = getConvertedValueById(R.id.editText_StartElevation);
		endPoint.x = getConvertedValueById(R.id.editText_EndNorth);
		endPoint.y = getConvertedValueById(R.id.editText_EndEast);
		endPoint.z = getConvertedValueById(R.id.editText_EndElevation);

		angle1 = getAngleValue(R.id.editText_Angle1);
		angle2 = getAngleValue(R.id.editText_Angle2);
		resultPoint = calculate(hasValue1() ? getConvertedValueById(R.id.editText_Value1) : 0.0, hasValue2() ? getConvertedValueById(R.id.editText_Value2) : 0.0);
		if (null == resultPoint)
		{
			showPromptById(R.string.string_prompt_input_value_error);
			return false;
		}

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		resultLayout.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(resultPoint.x)) + unitType.getSuffix());
		resultLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(resultPoint.y)) + unitType.getSuffix());
		resultLayout.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(resultPoint.z)) + unitType.getSuffix());
		return true;
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.button_Calculate == v.getId())
		{
			calculatePoint();
		}
		else if (R.id.button_Save == v.getId() && calculatePoint())
		{
			Intent it = new Intent(this, InputPointInfoActivity.class);
			it.putExtra("PointName", TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointNameOf(), PointSurveyConfig.getInstance().getPointNameAddStep()));
			it.putExtra("PointCode", "");
			startActivityForResult(it, R.id.button_Save);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (R.id.button_Save != requestCode || null == data || null == resultPoint)
		{
			return;
		}

		PointRecord3 pointRecord = new PointRecord3();
		pointRecord.setPointType(PointType.POINT_TYPE_CALCULATE);
		pointRecord.name = data.getStringExtra("PointName");
		pointRecord.code = data.getStringExtra("PointCode");

		CalculateRecord calculateRecord = (CalculateRecord) pointRecord.plainRecord;
		calculateRecord.coordType = CoordType.TYPE_COORD_NEH;
		calculateRecord.neh.setNorth(resultPoint.x);
		calculateRecord.neh.setEast(resultPoint.y);
		calculateRecord.neh.setHeight(resultPoint.z);
		calculateRecord.blh.copyFrom(CoordSystemManager2.getInstance().nehToBlh(resultPoint.x, resultPoint.y, resultPoint.z));
		calculateRecord.calcType = getCalculateType();
		calculateRecord.points.add(startPoint);
		calculateRecord.points.add(endPoint);
		calculateRecord.value1 = hasValue1() ? getConvertedValueById(R.id.editText_Value1) : 0.0;
		calculateRecord.value2 = hasValue2() ? getConvertedValueById(R.id.editText_Value2) : 0.0;
		// Angles go to value3 and value4, as the point save screen reads them.
		calculateRecord.value3 = angle1;
		calculateRecord.value4 = angle2;

		long pointId = ProjectDatabase.getInstance().insertPoint(pointRecord);
		showPromptById(R.string.toast_save_succeed);
		onPointSaved(pointId);
	}

	protected void onPointSaved(long pointId)
	{
	}
}
