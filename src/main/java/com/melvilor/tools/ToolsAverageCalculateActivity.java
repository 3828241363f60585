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
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.record.CalculateRecord;
import com.melvilor.survey.record.CalculateType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextPointSurveyActivity;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

/**
 * The mean of the picked points (from the point library or measured). Save asks for name and code
 * and stores the mean as a calculated point with the picked points as its source.
 * Points: x north, y east, z height, in meters.
 */
public class ToolsAverageCalculateActivity extends CommonBaseActivity implements View.OnClickListener
{
	protected final ArrayList<PointEntity> points = new ArrayList<>();
	private PointEntity resultPoint = null;

	protected int getTitleId()
	{
		return R.string.string_tools_average;
	}

	protected CalculateType getCalculateType()
	{
		return CalculateType.TYPE_CALCULATE_AVERAGE_POINT;
	}

	/** The point from the picked points; null when they give none. */
	protected PointEntity calculate()
	{
		if (points.size() <= 0)
		{
			return null;
		}

		PointEntity point = new PointEntity();
		for (PointEntity item : points)
		{
			point.x += item.x;
			point.y += item.y;
			point.z += item.z;
		}
		point.x /= points.size();
		point.y /= points.size();
		point.z /= points.size();
		return point;
	}

	/** Rows shown under the coordinates of the result. */
	protected void addResultRows(CustomTextViewListLayout resultLayout, UnitType unitType)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_average_calculate);
		setTitleText(getString(getTitleId()));

		setClickListenerById(R.id.button_Library, this);
		setClickListenerById(R.id.button_Survey, this);
		setClickListenerById(R.id.button_Clear, this);
		setClickListenerById(R.id.button_Calculate, this);
		setClickListenerById(R.id.button_Save, this);
		refreshPointList();
	}

	private void refreshPointList()
	{
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		CustomTextViewListLayout pointLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutPoints);
		pointLayout.clearValues();
		for (int i = 0; i < points.size(); i++)
		{
			PointEntity point = points.get(i);
			pointLayout.addDoubleTextView(TextUtil.format2("%d:%s", i + 1, point.name), "",
					TextUtil.format2("%s:%s %s:%s %s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(point.x)),
							getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(point.y)),
							getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(point.z))), "");
		}
	}

	private boolean calculatePoint()
	{
		CustomTextViewListLayout resultLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutResult);
		resultLayout.clearValues();
		resultPoint = calculate();
		if (null == resultPoint)
		{
			showPromptById(R.string.string_prompt_input_value_error);
			return false;
		}

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		resultLayout.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(resultPoint.x)) + unitType.getSuffix());
		resultLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(resultPoint.y)) + unitType.getSuffix());
		resultLayout.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(resultPoint.z)) + unitType.getSuffix());
		addResultRows(resultLayout, unitType);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Library:
		{
			// Cleared so that a selection from an earlier visit is not read back as this one.
			PointLibraryActivityV2.selectedPointIds = null;
			Intent it = new Intent(this, PointLibraryActivityV2.class);
			it.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT_LIST.getValue());
			startActivityForResult(it, R.id.button_Library);
		}
			break;

		case R.id.button_Survey:
		{
			if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT))
			{
				return;
			}
			Intent it = new Intent(this, TextPointSurveyActivity.class);
			it.putExtra("ReturnSurveyPoint", true);
			it.putExtra("SavePointPrompt", true);
			startActivityForResult(it, R.id.button_Survey);
		}
			break;

		case R.id.button_Clear:
			points.clear();
			refreshPointList();
			((CustomTextViewListLayout) findViewById(R.id.viewListLayoutResult)).clearValues();
			break;

		case R.id.button_Calculate:
			calculatePoint();
			break;

		case R.id.button_Save:
			if (calculatePoint())
			{
				Intent it = new Intent(this, InputPointInfoActivity.class);
				it.putExtra("PointName", TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointNameOf(), PointSurveyConfig.getInstance().getPointNameAddStep()));
				it.putExtra("PointCode", "");
				startActivityForResult(it, R.id.button_Save);
			}
			break;

		default:
			break;
		}
	}

	private PointEntity toPointEntity(PointRecord3 pointRecord)
	{
		PointEntity point = new PointEntity();
		point.name = pointRecord.name;
		tagNEhCoord pointCoord = pointRecord.getNehCoord();
		point.x = pointCoord.getNorth();
		point.y = pointCoord.getEast();
		point.z = pointCoord.getHeight();
		return point;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (R.id.button_Library == requestCode && 998 == resultCode)
		{
			if (null == PointLibraryActivityV2.selectedPointIds) return;
			for (Long pointId : PointLibraryActivityV2.selectedPointIds)
			{
				PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(pointId);
				if (null != pointRecord)
				{
					points.add(toPointEntity(pointRecord));
				}
			}
			PointLibraryActivityV2.selectedPointIds = null;
			refreshPointList();
		}
		else if (R.id.button_Survey == requestCode && 998 == resultCode && null != data)
		{
			// A stored point comes back as its id; otherwise the coordinates come as extras.
			long pointId = data.getLongExtra("ObjectID", -1);
			PointRecord3 pointRecord = pointId >= 0 ? ProjectDatabase.getInstance().getPoint(pointId) : null;
			if (null != pointRecord)
			{
				points.add(toPointEntity(pointRecord));
			}
			else
			{
				PointEntity point = new PointEntity();
				point.x = data.getDoubleExtra("PointNorth", 0.0);
				point.y = data.getDoubleExtra("PointEast", 0.0);
				point.z = data.getDoubleExtra("PointHeight", 0.0);
				points.add(point);
			}
			refreshPointList();
		}
		else if (R.id.button_Save == requestCode && null != data && null != resultPoint)
		{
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
			calculateRecord.points.addAll(points);

			ProjectDatabase.getInstance().insertPoint(pointRecord);
			showPromptById(R.string.toast_save_succeed);
		}
	}
}
