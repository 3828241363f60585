package com.melvilor.setting.correct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;

/**
 * Edits one CAD correction point: the point on the drawing and its known grid coordinate. The
 * point comes in as "ControlPointItem" with "Position", or as a point just picked on the map
 * ("SelectFinish", "PointNorth", "PointEast"). OK returns 998 with the point; the pick button
 * returns 998 with "ReturnToSurveyMain" to have the caller pick a map point.
 */
public class MxCadControlPointActivity extends CommonBaseActivity implements View.OnClickListener
{
	private void initViews()
	{
		CorrectControlPoint point = new CorrectControlPoint();
		String strPoint = getIntent().getStringExtra("ControlPointItem");
		if (null != strPoint && !strPoint.isEmpty())
		{
			point.parse(strPoint);
		}
		else if (getIntent().getBooleanExtra("SelectFinish", false))
		{
			point.mapNorth = getIntent().getDoubleExtra("PointNorth", 0.0);
			point.mapEast = getIntent().getDoubleExtra("PointEast", 0.0);
		}

		setDistanceValue(R.id.editText_MapNorth, point.mapNorth);
		setDistanceValue(R.id.editText_MapEast, point.mapEast);
		setDistanceValue(R.id.editText_KnownNorth, point.knownNorth);
		setDistanceValue(R.id.editText_KnownEast, point.knownEast);

		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_SelectPoint, this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		if (v.getId() == R.id.button_SelectPoint)
		{
			intent.putExtra("ReturnToSurveyMain", true);
		}
		else if (v.getId() == R.id.button_OK)
		{
			CorrectControlPoint point = new CorrectControlPoint();
			point.mapNorth = getConvertedValueById(R.id.editText_MapNorth);
			point.mapEast = getConvertedValueById(R.id.editText_MapEast);
			point.knownNorth = getConvertedValueById(R.id.editText_KnownNorth);
			point.knownEast = getConvertedValueById(R.id.editText_KnownEast);

			intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
			intent.putExtra("ControlPointItem", point.toString());
		}
		else
		{
			return;
		}

		setResult(998, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mxcad_control_point);

		initViews();
	}
}
