/*
 * Shows a list of stake points drawn on a map view inside a titled fragment whose input always
 * counts as valid. The points may arrive before or after the view exists. setStakePoints stores
 * them and calls loadData, which passes them to the view only once rootView is inflated.
 * onCreateView calls loadData again, so points set earlier still get drawn.
 */
package com.melvilor.project.data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;

import app.cad.entity.PointEntity2;

import java.util.ArrayList;

public class StakePointPreviewFragment extends CommonV4Fragment
{
	private ArrayList<PointEntity2> stakePoints = null;
	
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.stakeout_map_preview);
	}

	@Override
	public boolean isInputValid()
	{
		return true;
	}

	@Override
	public void loadData()
	{
		// setStakePoints may run before onCreateView; the list is kept and drawn later.
		if (null == rootView)
		{
			return;
		}

		DrawStakePointView drawView = rootView.findViewById(R.id.coordinatePointView);
		drawView.setDataList(stakePoints);
		drawView.invalidate();
	}

	public void setStakePoints(ArrayList<PointEntity2> stakePoints)
	{
		this.stakePoints = stakePoints;
		loadData();
	}

	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
		// A view that was already inflated is returned as it is, without inflating a new one or
		// reloading data.
		if(null != rootView)
		{
			return rootView;
		}
		
        rootView = inflater.inflate(R.layout.layout_stake_point_preview, container, false);
		
		loadData();

        return this.rootView;
    }

}
