package com.melvilor.setting.coordsystem;

import com.melvilor.base.AppHelper;
import com.alpha.surpro.R;

/**
 * The vertical page: the vertical part of the grid page (mode, height fitting, TGO balancing and
 * geoid file), handed over as a tagVerticalTransformParameter.
 */
public class VerticalFragment extends GridFragment
{
	public Object getVerticalParameter()
	{
		return buildParameter();
	}

	public void setVerticalParameter(Object parameter)
	{
		applyParameter(parameter);
	}

	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_coord_system_vertical);
	}
}
