package com.melvilor.setting.correct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.project.config.ConvertConfig;
import com.melvilor.setting.coordsystem.CoordSystemLabels;

/**
 * Chooses the models of the parameter calculation (datum, horizontal, vertical), the residual
 * limits and which current parameters are kept, saved in ConvertConfig. OK returns 998 with
 * "RetainSeven", "RetainHorizontal" and "RetainVertical", which starts the calculation.
 */
public class TransformParameterSettingActivity extends CommonBaseActivity implements View.OnClickListener
{
	private void initViews()
	{
		ConvertConfig config = ConvertConfig.getInstance();

		CustomTextViewLayoutSelect datumSelect = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Datum_Mode);
		for (DatumType type : DatumType.values())
		{
			datumSelect.addLabelWithId(CoordSystemLabels.getDatumTypeName(type), type.getValue());
		}
		datumSelect.selectById(config.getDatumType().getValue());

		CustomTextViewLayoutSelect horizontalSelect = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Horizontal_Mode);
		for (HorizontalTransformType type : HorizontalTransformType.values())
		{
			horizontalSelect.addLabelWithId(CoordSystemLabels.getHorizontalTypeName(type), type.getValue());
		}
		horizontalSelect.selectById(config.getHorizontalType().getValue());

		CustomTextViewLayoutSelect verticalSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Vertical_Mode);
		for (VerticalTransformType type : VerticalTransformType.values())
		{
			verticalSelect.addLabelWithId(CoordSystemLabels.getVerticalTypeName(type), type.getValue());
		}
		verticalSelect.selectById(config.getVerticalType().getValue());

		setDistanceValue(R.id.editText_LimitH, config.getLimitH());
		setDistanceValue(R.id.editText_LimitV, config.getLimitV());

		// the point counts tell how many points each fit would have
		setTextById(R.id.textView_PointCount, String.valueOf(getIntent().getIntExtra("PlanePointCount", 0))
				+ "/" + getIntent().getIntExtra("HeightPointCount", 0));

		setClickListenerById(R.id.button_OK, this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() != R.id.button_OK)
		{
			return;
		}

		ConvertConfig config = ConvertConfig.getInstance();
		config.setDatumType(DatumType.fromValue(((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Datum_Mode)).getSelectedId()));
		config.setHorizontalType(HorizontalTransformType.fromValue(((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Horizontal_Mode)).getSelectedId()));
		config.setVerticalType(VerticalTransformType.fromValue(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Vertical_Mode)).getSelectedId()));
		config.setLimitH(getConvertedValueById(R.id.editText_LimitH));
		config.setLimitV(getConvertedValueById(R.id.editText_LimitV));
		config.saveConfig();

		Intent intent = new Intent();
		intent.putExtra("RetainSeven", getCheckedById(R.id.checkButton_RetainSeven));
		intent.putExtra("RetainHorizontal", getCheckedById(R.id.checkButton_RetainHorizontal));
		intent.putExtra("RetainVertical", getCheckedById(R.id.checkButton_RetainVertical));
		setResult(998, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transform_parameter_setting);

		initViews();
	}
}
