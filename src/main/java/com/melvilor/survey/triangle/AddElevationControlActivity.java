package com.melvilor.survey.triangle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.software.settings.SystemConfig;

/**
 * Adds or edits an elevation-control plane of the surface library: "DataType" 1 is a datum point
 * with slope and cross slope, 2 a datum point and a first point with cross slope, 3 a datum point
 * and two points. Slopes are entered in percent. The plane travels as "NetTriangleItem" (the
 * model's string form) with "Position" and "DataType", result code 998.
 */
public class AddElevationControlActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final int[] INPUT_IDS = { R.id.editText_Name, R.id.editText_DatumNorth, R.id.editText_DatumEast,
			R.id.editText_DatumHeight, R.id.editText_Slope, R.id.editText_CrossSlope, R.id.editText_FirstNorth, R.id.editText_FirstEast,
			R.id.editText_FirstHeight, R.id.editText_SecondNorth, R.id.editText_SecondEast, R.id.editText_SecondHeight };

	private int dataType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_elevation_control);

		setClickListenerById(R.id.button_OK, this);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			for (int id : INPUT_IDS)
			{
				bindInputView(id, inputView);
			}
		}

		dataType = getIntent().getIntExtra("DataType", 1);
		String strItem = getIntent().getStringExtra("NetTriangleItem");
		if (null != strItem && !strItem.isEmpty())
		{
			TriangleNetModel item = new TriangleNetModel();
			item.parseString(strItem);
			dataType = item.sourceType;
			setTextById(R.id.editText_Name, item.surfaceName);
			setDistanceValue(R.id.editText_DatumNorth, item.datum.getNorth());
			setDistanceValue(R.id.editText_DatumEast, item.datum.getEast());
			setDistanceValue(R.id.editText_DatumHeight, item.datum.getHeight());
			setTextById(R.id.editText_Slope, TextUtil.formatDoubleAuto(item.datum.getSlope() * 100.0, true));
			setTextById(R.id.editText_CrossSlope, TextUtil.formatDoubleAuto(item.datum.getCrossSlope() * 100.0, true));
			setDistanceValue(R.id.editText_FirstNorth, item.firstPoint.getNorth());
			setDistanceValue(R.id.editText_FirstEast, item.firstPoint.getEast());
			setDistanceValue(R.id.editText_FirstHeight, item.firstPoint.getHeight());
			setDistanceValue(R.id.editText_SecondNorth, item.secondPoint.getNorth());
			setDistanceValue(R.id.editText_SecondEast, item.secondPoint.getEast());
			setDistanceValue(R.id.editText_SecondHeight, item.secondPoint.getHeight());
		}

		setVisibilityById(R.id.editText_Slope, 1 == dataType ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_CrossSlope, 3 != dataType ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.linearLayout_FirstPoint, 1 != dataType ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.linearLayout_SecondPoint, 3 == dataType ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.button_OK != v.getId() || isTextEmpty(R.id.editText_Name) || isTextEmpty(R.id.editText_DatumNorth)
				|| isTextEmpty(R.id.editText_DatumEast) || isTextEmpty(R.id.editText_DatumHeight))
		{
			return;
		}

		TriangleNetModel item = new TriangleNetModel();
		item.sourceType = dataType;
		item.surfaceName = getTextById(R.id.editText_Name);
		item.datum.setNorth(getConvertedValueById(R.id.editText_DatumNorth));
		item.datum.setEast(getConvertedValueById(R.id.editText_DatumEast));
		item.datum.setHeight(getConvertedValueById(R.id.editText_DatumHeight));
		item.datum.setSlope(getDoubleValueById(R.id.editText_Slope) / 100.0);
		item.datum.setCrossSlope(getDoubleValueById(R.id.editText_CrossSlope) / 100.0);
		item.firstPoint.setNorth(getConvertedValueById(R.id.editText_FirstNorth));
		item.firstPoint.setEast(getConvertedValueById(R.id.editText_FirstEast));
		item.firstPoint.setHeight(getConvertedValueById(R.id.editText_FirstHeight));
		item.secondPoint.setNorth(getConvertedValueById(R.id.editText_SecondNorth));
		item.secondPoint.setEast(getConvertedValueById(R.id.editText_SecondEast));
		item.secondPoint.setHeight(getConvertedValueById(R.id.editText_SecondHeight));

		Intent intent = new Intent();
		intent.putExtra("DataType", dataType);
		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
		intent.putExtra("NetTriangleItem", item.toString());
		setResult(998, intent);
		finish();
	}
}
