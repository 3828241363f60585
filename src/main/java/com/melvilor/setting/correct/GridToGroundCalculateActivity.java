package com.melvilor.setting.correct;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.software.settings.ScaleFactorManager;

/**
 * Grid to ground: for a point's latitude, longitude and height, the elevation scale, the grid
 * scale of the projection and their product, the combined scale factor. The point becomes the
 * project's grid to ground.
 */
public class GridToGroundCalculateActivity extends CommonBaseActivity implements View.OnClickListener
{
	private final ScaleFactorManager calibration = ScaleFactorManager.getInstance();

	private void showResult()
	{
		CustomTextViewListLayout layoutResult = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
		layoutResult.clearValues();
		layoutResult.addTextView(getString(R.string.string_elevation_scale_factor), TextUtil.formatFixed(calibration.pointScale, 10, true));
		layoutResult.addTextView(getString(R.string.string_grid_scale_factor), TextUtil.formatFixed(calibration.gridScale, 10, true));
		layoutResult.addTextView(getString(R.string.string_combined_scale_factor), TextUtil.formatFixed(calibration.combinedScale, 10, true));
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() != R.id.button_Calculate)
		{
			return;
		}

		calibration.coordinate.setLatitude(getAngleValue(R.id.editText_Latitude));
		calibration.coordinate.setLongitude(getAngleValue(R.id.editText_Longitude));
		calibration.coordinate.setHeight(getConvertedValueById(R.id.editText_Height));
		calibration.updateScale();
		calibration.save();
		calibration.notifyChanged();
		showResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_grid_to_ground);

		setTitleText(getString(R.string.string_grid_to_ground));
		setClickListenerById(R.id.button_Calculate, this);
		showResult();
	}
}
