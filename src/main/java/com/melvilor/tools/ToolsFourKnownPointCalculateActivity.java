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
 * Intersection of the lines A→B and C→D. Calculate shows the point; Save asks for name and code
 * and stores it as a calculated point with A, B, C and D as its source. The height is taken along
 * A→B.
 */
public class ToolsFourKnownPointCalculateActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final int[][] POINT_IDS = {
			{ R.id.editText_ANorth, R.id.editText_AEast, R.id.editText_AElevation },
			{ R.id.editText_BNorth, R.id.editText_BEast, R.id.editText_BElevation },
			{ R.id.editText_CNorth, R.id.editText_CEast, R.id.editText_CElevation },
			{ R.id.editText_DNorth, R.id.editText_DEast, R.id.editText_DElevation } };

	private final PointEntity[] points = { new PointEntity(), new PointEntity(), new PointEntity(), new PointEntity() };
	private PointEntity resultPoint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_four_known_point_calculate);
		setTitleText(getString(R.string.main_menu_tools_coord_calculate_4pt));

		setClickListenerById(R.id.button_Calculate, this);
		setClickListenerById(R.id.button_Save, this);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			for (int[] ids : POINT_IDS)
			{
				for (int id : ids)
				{
					bindInputView(id, inputView);
				}
			}
		}
	}

	private boolean calculatePoint()
	{
		resultPoint = null;
		CustomTextViewListLayout resultLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutResult);
		resultLayout.clearValues();
		for (int i = 0; i < POINT_IDS.length; i++)
		{
			if (isTextEmpty(POINT_IDS[i][0]) || isTextEmpty(POINT_IDS[i][1]))
			{
				return false;
			}
			points[i].x = getConvertedValueById(POINT_IDS[i][0]);
			points[i].y = getConvertedValueById(POINT_IDS[i][1]);
			points[i].z = getConvertedValueById(POINT_IDS[i][2]);
		}

		PointEntity a = points[0], b = points[1], c = points[2], d = points[3];
		double abN = b.x - a.x, abE = b.y - a.y, cdN = d.x - c.x, cdE = d.y - c.y;
		double denominator = abN * cdE - abE * cdN;
		// Parallel lines (or a line of zero length) do not meet.
		if (Math.abs(denominator) < 1e-12)
		{
			showPromptById(R.string.string_prompt_input_value_error);
			return false;
		}
		double t = ((c.x - a.x) * cdE - (c.y - a.y) * cdN) / denominator;
		resultPoint = new PointEntity();
		resultPoint.x = a.x + abN * t;
		resultPoint.y = a.y + abE * t;
		resultPoint.z = a.z + (b.z - a.z) * t;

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
		calculateRecord.calcType = CalculateType.TYPE_CALCULATE_FOUR_POINT;
		for (PointEntity point : points)
		{
			calculateRecord.points.add(point);
		}

		ProjectDatabase.getInstance().insertPoint(pointRecord);
		showPromptById(R.string.toast_save_succeed);
	}
}
