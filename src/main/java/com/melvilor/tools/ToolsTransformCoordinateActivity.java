package com.melvilor.tools;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;

/**
 * Converts one point between latitude/longitude/height and north/east/height with the project's
 * coordinate system (CoordSystemManager2), in either direction.
 */
public class ToolsTransformCoordinateActivity extends CommonBaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_transform_coordinate);
		setTitleText(getString(R.string.main_menu_tools_coord_conversion));

		setClickListenerById(R.id.button_ToPlane, this);
		setClickListenerById(R.id.button_ToGeodetic, this);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Latitude, inputView);
			bindInputView(R.id.editText_Longitude, inputView);
			bindInputView(R.id.editText_Height, inputView);
			bindInputView(R.id.editText_North, inputView);
			bindInputView(R.id.editText_East, inputView);
			bindInputView(R.id.editText_Elevation, inputView);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.button_ToPlane == v.getId())
		{
			if (isTextEmpty(R.id.editText_Latitude) || isTextEmpty(R.id.editText_Longitude))
			{
				return;
			}
			tagNEhCoord coord = CoordSystemManager2.getInstance().blhToNeh(getAngleValue(R.id.editText_Latitude),
					getAngleValue(R.id.editText_Longitude), getConvertedValueById(R.id.editText_Height));
			setDistanceValue(R.id.editText_North, coord.getNorth());
			setDistanceValue(R.id.editText_East, coord.getEast());
			setDistanceValue(R.id.editText_Elevation, coord.getHeight());
		}
		else if (R.id.button_ToGeodetic == v.getId())
		{
			if (isTextEmpty(R.id.editText_North) || isTextEmpty(R.id.editText_East))
			{
				return;
			}
			tagBLHCoord coord = CoordSystemManager2.getInstance().nehToBlh(getConvertedValueById(R.id.editText_North),
					getConvertedValueById(R.id.editText_East), getConvertedValueById(R.id.editText_Elevation));
			setAngleValue(R.id.editText_Latitude, coord.getLatitude());
			setAngleValue(R.id.editText_Longitude, coord.getLongitude());
			setDistanceValue(R.id.editText_Height, coord.getHeight());
		}
	}
}
