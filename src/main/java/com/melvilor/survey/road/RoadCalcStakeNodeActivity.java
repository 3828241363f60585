package com.melvilor.survey.road;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.software.settings.SystemConfig;

/**
 * Adds road stake pegs. "AddPegMode" 0 returns one peg (mileage, after-mileage flag, offset angle,
 * offset and name); 1 returns a start and end mileage for batch generation, after storing the
 * interval, the make type and, for the point list ("RoadStakeMode" point), the side offsets in
 * RoadStakeoutConfig. Both return result code 998 with AddPegMode echoed.
 */
public class RoadCalcStakeNodeActivity extends CommonBaseActivity implements View.OnClickListener
{
	private int addPegMode = 0;

	private boolean isPointMode()
	{
		return getIntent().getIntExtra("RoadStakeMode", -1) == com.melvilor.lineroadlib.RoadStakeType.ROAD_STAKE_TYPE_POINT.getValue();
	}

	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputView);
			bindInputView(R.id.editText_Mileage, inputView);
			bindInputView(R.id.editText_OffsetAngle, inputView);
			bindInputView(R.id.editText_Offset, inputView);
			bindInputView(R.id.editText_StartMileage, inputView);
			bindInputView(R.id.editText_EndMileage, inputView);
			bindInputView(R.id.editText_Interval, inputView);
			bindInputView(R.id.editText_LeftOffset, inputView);
			bindInputView(R.id.editText_RightOffset, inputView);
		}

		addPegMode = getIntent().getIntExtra("AddPegMode", 0);
		setVisibilityById(R.id.linearLayout_Single, 0 == addPegMode ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.linearLayout_Batch, 1 == addPegMode ? View.VISIBLE : View.GONE);
		// Only the point list keeps the offset of a single peg and makes side points in a batch.
		setVisibilityById(R.id.editText_Offset, isPointMode() ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_LeftOffset, isPointMode() ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_RightOffset, isPointMode() ? View.VISIBLE : View.GONE);

		setAngleValue(R.id.editText_OffsetAngle, 90.0);
		setDistanceValue(R.id.editText_StartMileage, RoadManager.getInstance().getMileageMin());
		setDistanceValue(R.id.editText_EndMileage, RoadManager.getInstance().getMileageMax());

		RoadStakeoutConfig config = RoadStakeoutConfig.getInstance();
		setDistanceValue(R.id.editText_Interval, config.getMileageInterval());
		setDistanceValue(R.id.editText_LeftOffset, config.getRoadLeftOffset());
		setDistanceValue(R.id.editText_RightOffset, config.getRoadRightOffset());

		CustomTextViewLayoutSelect selectMakeType = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_MakeType);
		selectMakeType.addLabelWithId(getString(R.string.string_make_type_integral_mark), MakeType.MAKE_TYPE_INTEGRAL_MARK.getValue());
		selectMakeType.addLabelWithId(getString(R.string.string_make_type_integral_space), MakeType.MAKE_TYPE_INTEGRAL_SPACE.getValue());
		selectMakeType.selectById(config.getMakeType().getValue());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_calc_stake_node);

		initViews();
	}

	@Override
	public void finish()
	{
		View pInputView = findViewById(R.id.inputViewCustom);
		if (pInputView != null && pInputView.getVisibility() == View.VISIBLE)
		{
			pInputView.setVisibility(View.GONE);
		}
		else
		{
			super.finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.button_OK != v.getId())
		{
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("AddPegMode", addPegMode);
		if (0 == addPegMode)
		{
			if (isTextEmpty(R.id.editText_Mileage))
			{
				return;
			}
			intent.putExtra("Mileage", getConvertedValueById(R.id.editText_Mileage));
			intent.putExtra("AfterMileage", getCheckedById(R.id.checkBox_AfterMileage).booleanValue());
			intent.putExtra("OffsetAngle", getAngleValue(R.id.editText_OffsetAngle));
			intent.putExtra("Offset", getConvertedValueById(R.id.editText_Offset));
			intent.putExtra("PointName", getTextById(R.id.editText_Name));
		}
		else
		{
			if (isTextEmpty(R.id.editText_StartMileage) || isTextEmpty(R.id.editText_EndMileage) || isTextEmpty(R.id.editText_Interval))
			{
				return;
			}
			RoadStakeoutConfig config = RoadStakeoutConfig.getInstance();
			config.setMakeType(MakeType.fromValue(((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_MakeType)).getSelectedId()));
			config.setMileageInterval(getConvertedValueById(R.id.editText_Interval));
			if (isPointMode())
			{
				config.setRoadLeftOffset(getConvertedValueById(R.id.editText_LeftOffset));
				config.setRoadRightOffset(getConvertedValueById(R.id.editText_RightOffset));
			}
			config.save();

			intent.putExtra("StartMileage", getConvertedValueById(R.id.editText_StartMileage));
			intent.putExtra("EndMileage", getConvertedValueById(R.id.editText_EndMileage));
		}

		setResult(998, intent);
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(R.layout.activity_road_calc_stake_node);
		initViews();
	}
}
