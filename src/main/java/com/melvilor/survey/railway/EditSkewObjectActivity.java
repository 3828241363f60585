package com.melvilor.survey.railway;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.software.settings.SystemConfig;

/**
 * Edits one skew object of the library: its description and its two edge points and width point.
 * Mileage, angle, width and length follow from the points against the railway line. "EditMode"
 * with "Position" edits that library entry; otherwise a new one is added. Returns result code 998.
 */
public class EditSkewObjectActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final int[] POINT_IDS = { R.id.editText_Edge1North, R.id.editText_Edge1East, R.id.editText_Edge2North,
			R.id.editText_Edge2East, R.id.editText_WidthNorth, R.id.editText_WidthEast };

	private boolean editMode = false;
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_skew_object);
		setTitleText(getString(R.string.button_edit));

		setClickListenerById(R.id.button_OK, this);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputView);
			for (int id : POINT_IDS)
			{
				bindInputView(id, inputView);
			}
		}

		editMode = getIntent().getBooleanExtra("EditMode", false);
		position = getIntent().getIntExtra("Position", -1);
		if (editMode && position >= 0 && position < SkewObjectLibrary.getInstance().getCount())
		{
			SkewObject object = SkewObjectLibrary.getInstance().getObject(position);
			setTextById(R.id.editText_Name, object.description);
			setDistanceValue(R.id.editText_Edge1North, object.getEdgePoint1().x);
			setDistanceValue(R.id.editText_Edge1East, object.getEdgePoint1().y);
			setDistanceValue(R.id.editText_Edge2North, object.getEdgePoint2().x);
			setDistanceValue(R.id.editText_Edge2East, object.getEdgePoint2().y);
			setDistanceValue(R.id.editText_WidthNorth, object.getWidthPoint().x);
			setDistanceValue(R.id.editText_WidthEast, object.getWidthPoint().y);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.button_OK != v.getId())
		{
			return;
		}
		for (int id : POINT_IDS)
		{
			if (isTextEmpty(id))
			{
				return;
			}
		}

		SkewObject object = new SkewObject();
		object.description = getTextById(R.id.editText_Name);
		object.getEdgePoint1().x = getConvertedValueById(R.id.editText_Edge1North);
		object.getEdgePoint1().y = getConvertedValueById(R.id.editText_Edge1East);
		object.getEdgePoint2().x = getConvertedValueById(R.id.editText_Edge2North);
		object.getEdgePoint2().y = getConvertedValueById(R.id.editText_Edge2East);
		object.getWidthPoint().x = getConvertedValueById(R.id.editText_WidthNorth);
		object.getWidthPoint().y = getConvertedValueById(R.id.editText_WidthEast);
		// Coinciding edge points give no axis.
		if (!object.calculate(RailwayStakeManager.getInstance()))
		{
			showPromptById(R.string.string_prompt_input_value_error);
			return;
		}

		if (editMode && position >= 0 && position < SkewObjectLibrary.getInstance().getCount())
		{
			SkewObjectLibrary.getInstance().setObject(position, object);
		}
		else
		{
			SkewObjectLibrary.getInstance().addObject(object);
		}

		setResult(998);
		finish();
	}
}
