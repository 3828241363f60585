package com.melvilor.setting.correct;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagControlPointItem;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ConvertConfig;
import com.melvilor.setting.coordsystem.CoordSystemLabels;

/**
 * Shows the parameters the calculator found and each control point's residuals, in red above the
 * limits of ConvertConfig. OK returns 100, which makes the caller save the parameters.
 */
public class TransformParameterResultActivity extends CommonBaseActivity implements View.OnClickListener
{
	// Set by TransformParameterActivity before it starts this screen.
	public static ControlPointListEditor calculator = null;

	private void showParameters()
	{
		CustomTextViewListLayout layoutParameter = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Parameter);
		layoutParameter.clearValues();
		if (null == calculator)
		{
			return;
		}

		tagCoordinateSystemParameter parameter = calculator.getParameter();

		tagDatumTransformParameter datum = parameter.getDatumParameter();
		if (datum.getType() != DatumType.TYPE_DATUM_NULL)
		{
			layoutParameter.addTextView(getString(R.string.string_seven_parameter_mode), CoordSystemLabels.getDatumTypeName(datum.getType()));
			layoutParameter.addTextView(getString(R.string.string_seven_parameter_dx), TextUtil.formatDouble(datum.getDx()));
			layoutParameter.addTextView(getString(R.string.string_seven_parameter_dy), TextUtil.formatDouble(datum.getDy()));
			layoutParameter.addTextView(getString(R.string.string_seven_parameter_dz), TextUtil.formatDouble(datum.getDz()));
			// rotations in arc seconds, scale in ppm
			layoutParameter.addTextView(getString(R.string.string_seven_parameter_rx), TextUtil.formatDouble(datum.getRx() * 3600.0));
			layoutParameter.addTextView(getString(R.string.string_seven_parameter_ry), TextUtil.formatDouble(datum.getRy() * 3600.0));
			layoutParameter.addTextView(getString(R.string.string_seven_parameter_rz), TextUtil.formatDouble(datum.getRz() * 3600.0));
			layoutParameter.addTextView(getString(R.string.string_seven_parameter_k), TextUtil.formatDouble(datum.getScale() * 1000000.0));
		}

		tagHorizontalTransformParameter horizontal = parameter.getHorizontalParameter();
		if (horizontal.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
		{
			layoutParameter.addTextView(getString(R.string.string_horizontal_convert_model), CoordSystemLabels.getHorizontalTypeName(horizontal.getType()));
			layoutParameter.addTextView(getString(R.string.string_horizontal_parameter_north), TextUtil.formatDouble(horizontal.getNorthOffset()));
			layoutParameter.addTextView(getString(R.string.string_horizontal_parameter_east), TextUtil.formatDouble(horizontal.getEastOffset()));
			layoutParameter.addTextView(getString(R.string.string_horizontal_parameter_ca), ProjectManager.getInstance().getAngleFormat().formatWithMode(horizontal.getRotation()));
			layoutParameter.addTextView(getString(R.string.string_horizontal_parameter_k), TextUtil.formatFixed(horizontal.getScale(), 10, true));
			layoutParameter.addTextView(getString(R.string.string_horizontal_parameter_org_north), TextUtil.formatDouble(horizontal.getOriginNorth()));
			layoutParameter.addTextView(getString(R.string.string_horizontal_parameter_org_east), TextUtil.formatDouble(horizontal.getOriginEast()));
		}

		tagVerticalTransformParameter vertical = parameter.getVerticalParameter();
		if (vertical.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO)
		{
			layoutParameter.addTextView(getString(R.string.string_vertical_parameter_dh), TextUtil.formatDouble(vertical.getVerBalancing().getDh()));
			layoutParameter.addTextView(getString(R.string.string_vertical_parameter_north_slope), TextUtil.formatDouble(vertical.getVerBalancing().getNorthSlope() * 1000000.0));
			layoutParameter.addTextView(getString(R.string.string_vertical_parameter_east_slope), TextUtil.formatDouble(vertical.getVerBalancing().getEastSlope() * 1000000.0));
		}
		else if (vertical.getMode() != VerticalTransformType.TYPE_VERTUCAL_NULL)
		{
			layoutParameter.addTextView(getString(R.string.title_coord_system_vertical), CoordSystemLabels.getVerticalTypeName(vertical.getMode()));
			layoutParameter.addTextView("A0", TextUtil.formatDouble(vertical.getHeightFit().getA0()));
			layoutParameter.addTextView("A1", TextUtil.formatDouble(vertical.getHeightFit().getA1()));
			layoutParameter.addTextView("A2", TextUtil.formatDouble(vertical.getHeightFit().getA2()));
		}
	}

	private void showResiduals()
	{
		CustomTextViewListLayout layoutPoints = (CustomTextViewListLayout) findViewById(R.id.linearLayout_ControlPoint);
		layoutPoints.clearValues();
		if (null == calculator)
		{
			return;
		}

		double limitH = ConvertConfig.getInstance().getLimitH();
		double limitV = ConvertConfig.getInstance().getLimitV();
		tagControlPointItem item = new tagControlPointItem();
		for (int i = 0; i < calculator.getPointCount(); i++)
		{
			if (!calculator.getPoint(i, item))
			{
				continue;
			}

			String strValue = TextUtil.format2("%s:%s %s:%s",
					getString(R.string.string_hrms), item.isHorizontalUsed() ? TextUtil.formatDouble(item.getHorizontalResidual()) : "-",
					getString(R.string.string_vrms), item.isVerticalUsed() ? TextUtil.formatDouble(item.getVerticalResidual()) : "-");
			boolean over = (item.isHorizontalUsed() && Math.abs(item.getHorizontalResidual()) > limitH)
					|| (item.isVerticalUsed() && Math.abs(item.getVerticalResidual()) > limitV);
			layoutPoints.addColoredTextView(item.getName(), strValue, over ? Color.RED : Color.BLACK);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_OK)
		{
			setResult(100);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transform_parameter_result);

		showParameters();
		showResiduals();

		setClickListenerById(R.id.button_OK, this);
	}
}
