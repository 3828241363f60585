package com.melvilor.survey.curve;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.survey.road.RoadItemEditActivity;

import app.cad.entity.PointEntity;

/**
 * Edits one curve of the curve library: name, type, start mileage, start, middle and end points
 * (north, east, height), radius (negative turns left), start azimuth and spiral length, as
 * CurveStakeoutBase builds the curve from them. The curve travels as its CurveDesign string.
 */
public class EditCurveItemActivity extends RoadItemEditActivity
{
	private static final int[] POINT_IDS = { R.id.editText_StartNorth, R.id.editText_StartEast, R.id.editText_StartHeight,
			R.id.editText_MiddleNorth, R.id.editText_MiddleEast, R.id.editText_MiddleHeight,
			R.id.editText_EndNorth, R.id.editText_EndEast, R.id.editText_EndHeight };

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_edit_curve_item;
	}

	@Override
	protected String getItemKey()
	{
		return "CurveItem";
	}

	@Override
	protected int[] getInputIds()
	{
		return new int[] { R.id.editText_Name, R.id.editText_Mileage, R.id.editText_StartNorth, R.id.editText_StartEast,
				R.id.editText_StartHeight, R.id.editText_MiddleNorth, R.id.editText_MiddleEast, R.id.editText_MiddleHeight,
				R.id.editText_EndNorth, R.id.editText_EndEast, R.id.editText_EndHeight, R.id.editText_Radius,
				R.id.editText_Azimuth, R.id.editText_Length };
	}

	@Override
	protected void showItem(String strItem)
	{
		CurveDesign curve = new CurveDesign();
		if (null != strItem)
		{
			curve.parseFrom(strItem);
		}

		CustomTextViewLayoutSelect selectType = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Type);
		for (CurveType type : CurveType.values())
		{
			selectType.addLabelWithId(type.getLabel(), type.getValue());
		}
		selectType.selectById(curve.type.getValue());

		if (null == strItem)
		{
			return;
		}
		setTextById(R.id.editText_Name, curve.name);
		setDistanceValue(R.id.editText_Mileage, curve.startStation);
		PointEntity[] points = { curve.startSegment, curve.middleSegment, curve.endSegment };
		for (int i = 0; i < points.length; i++)
		{
			setDistanceValue(POINT_IDS[3 * i], points[i].x);
			setDistanceValue(POINT_IDS[3 * i + 1], points[i].y);
			setDistanceValue(POINT_IDS[3 * i + 2], points[i].z);
		}
		setDistanceValue(R.id.editText_Radius, curve.length);
		setAngleValue(R.id.editText_Azimuth, curve.startAzimuth);
		setDistanceValue(R.id.editText_Length, curve.totalLength);
	}

	@Override
	protected String readItem()
	{
		if (isAnyEmpty(R.id.editText_Name, R.id.editText_StartNorth, R.id.editText_StartEast, R.id.editText_EndNorth, R.id.editText_EndEast))
		{
			return null;
		}

		CurveDesign curve = new CurveDesign();
		curve.name = getTextById(R.id.editText_Name);
		curve.type = CurveType.fromValue(((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Type)).getSelectedId());
		curve.startStation = getConvertedValueById(R.id.editText_Mileage);
		PointEntity[] points = { curve.startSegment, curve.middleSegment, curve.endSegment };
		for (int i = 0; i < points.length; i++)
		{
			points[i].x = getConvertedValueById(POINT_IDS[3 * i]);
			points[i].y = getConvertedValueById(POINT_IDS[3 * i + 1]);
			points[i].z = getConvertedValueById(POINT_IDS[3 * i + 2]);
		}
		curve.length = getConvertedValueById(R.id.editText_Radius);
		curve.startAzimuth = getAngleValue(R.id.editText_Azimuth);
		curve.totalLength = getConvertedValueById(R.id.editText_Length);
		return curve.toString();
	}
}
