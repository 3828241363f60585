package com.melvilor.survey.electric;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;

import app.cad.entity.PointEntity;

/**
 * Picks an inner point of the current electric line (through ElectricLineActivity in its
 * "AngleBisectorPoint" mode) and stakes out the bisector of the line's angle at that point.
 */
public class ElectricAngleBisectorStakeActivity extends CommonBaseActivity implements View.OnClickListener
{
	private PointEntity bisectorPoint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electric_angle_bisector_stakeout);

		CustomTextViewListLayout viewListLayoutPoint = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutBisectorPoint);
		viewListLayoutPoint.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ElectricAngleBisectorStakeActivity.this, ElectricLineActivity.class);
				intent.putExtra("AngleBisectorPoint", true);
				startActivityForResult(intent, R.id.viewListLayoutBisectorPoint);
			}
		});
		setClickListenerById(R.id.button_OK, this);

		// The point staked last is offered again.
		bisectorPoint = ElectricStakeout.getInstance().getCurrentPoint();
		refreshPointView();
	}

	private void refreshPointView()
	{
		CustomTextViewListLayout viewListLayoutPoint = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutBisectorPoint);
		viewListLayoutPoint.clearValues();
		if (bisectorPoint == null)
		{
			viewListLayoutPoint.setName("");
			return;
		}

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		viewListLayoutPoint.setName(bisectorPoint.name);
		viewListLayoutPoint.addLabelTextView(3,
				TextUtil.format2("%s:%.4f", getString(R.string.string_n), unitType.fromMeters(bisectorPoint.x)),
				TextUtil.format2("%s:%.4f", getString(R.string.string_e), unitType.fromMeters(bisectorPoint.y)),
				TextUtil.format2("%s:%.4f", getString(R.string.string_h), unitType.fromMeters(bisectorPoint.z)),
				"");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (998 == resultCode && null != data && R.id.viewListLayoutBisectorPoint == requestCode)
		{
			// The list leaves out the first point of the line, so its position is one less than
			// the line index.
			int nIndex = data.getIntExtra("Position", -1);
			if (nIndex >= 0)
			{
				bisectorPoint = StakeoutDisplay.getInstance().getPoint(nIndex + 1);
				refreshPointView();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() != R.id.button_OK)
		{
			return;
		}

		if (bisectorPoint == null || !ElectricStakeout.getInstance().selectPoint(bisectorPoint))
		{
			clearTextById(R.string.string_tower_not_select);
			return;
		}

		if (getIntent().getBooleanExtra("ReturnToSurveyMain", false))
		{
			setResult(100);
		}
		else
		{
			Intent intent = new Intent(this, MainPointSurveyActivity.class);
			intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_ANGLE_BISECTOR.getCode());
			startActivity(intent);
		}
		finish();
	}
}
