package com.melvilor.survey.electric;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.record.PointRecord3;

/**
 * Crossing angle between the stakeout line ("LineAzimuth", its forward direction in degrees) and
 * a crossed object through the point ("PointName", "PointNorth", "PointEast") and a second point
 * picked from the point library. OK returns the angle in degrees as "Angle" with result code 998.
 */
public class CrossingAngleCalculationActivity extends CommonBaseActivity implements View.OnClickListener
{
	private double lineAzimuth = 0.0;
	private double pointNorth = 0.0;
	private double pointEast = 0.0;
	private tagNEhCoord secondPoint = null;

	/**
	 * Angle from the line direction clockwise to the object direction, in [0, 180): the object has
	 * no direction of its own, so 190 and 10 degrees are the same crossing.
	 */
	public static double calculateCrossingAngle(double lineAzimuth, double objectAzimuth)
	{
		return NumberParser.normalizeAngle(objectAzimuth - lineAzimuth) % 180.0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crossing_angle_calculation);

		lineAzimuth = getIntent().getDoubleExtra("LineAzimuth", 0.0);
		pointNorth = getIntent().getDoubleExtra("PointNorth", 0.0);
		pointEast = getIntent().getDoubleExtra("PointEast", 0.0);

		setTextById(R.id.textView_PointName, TextUtil.format2("%s(%s, %s)", getIntent().getStringExtra("PointName"),
				TextUtil.formatDouble(pointNorth), TextUtil.formatDouble(pointEast)));
		setTextById(R.id.textView_LineAzimuth, ProjectManager.getInstance().getAngleFormat().formatWithMode(lineAzimuth));

		CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
		viewListLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(CrossingAngleCalculationActivity.this, PointLibraryActivityV2.class);
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
				startActivityForResult(intent, R.id.viewListLayoutEndPoint);
			}
		});

		setClickListenerById(R.id.button_OK, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (998 != resultCode || null == data || R.id.viewListLayoutEndPoint != requestCode)
		{
			return;
		}

		// A stored point comes back by its id, any other point by its coordinates.
		String strName = "";
		long pointId = data.getLongExtra("ObjectID", -1);
		if (pointId >= 0)
		{
			PointRecord3 point = ProjectDatabase.getInstance().getPoint(pointId);
			if (null == point)
			{
				return;
			}
			strName = point.name;
			secondPoint = point.getNehCoord();
		}
		else
		{
			secondPoint = new tagNEhCoord();
			secondPoint.setNorth(data.getDoubleExtra("PointNorth", 0.0));
			secondPoint.setEast(data.getDoubleExtra("PointEast", 0.0));
		}

		CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
		viewListLayout.clearValues();
		viewListLayout.setName(TextUtil.format2("%s(%s, %s)", strName,
				TextUtil.formatDouble(secondPoint.getNorth()), TextUtil.formatDouble(secondPoint.getEast())));
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() != R.id.button_OK)
		{
			return;
		}

		if (null == secondPoint)
		{
			clearTextById(R.string.string_prompt_select_item);
			return;
		}

		if (NumberParser.calcDistance(pointNorth, pointEast, secondPoint.getNorth(), secondPoint.getEast()) < 0.0001)
		{
			clearTextById(R.string.string_prompt_coordinate_point_equal_error);
			return;
		}

		double objectAzimuth = NumberParser.calcAzimuth(pointNorth, pointEast, secondPoint.getNorth(), secondPoint.getEast());
		Intent intent = new Intent();
		intent.putExtra("Angle", calculateCrossingAngle(lineAzimuth, objectAzimuth));
		setResult(998, intent);
		finish();
	}
}
