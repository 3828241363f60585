/*
 * Lists every cached satellite as one row view, rebuilding the rows on each loadData call from the
 * latest snapshot in LiveLocationCache. Row views are kept in itemViews and reused by position
 * across refreshes, so new rows are created only when the list grows and surplus ones are dropped
 * when it shrinks.
 */
package com.melvilor.device.gnssinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.AppHelper;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.tagSatelliteInfo;
import com.melvilor.nmeaparse.tagSatelliteInfoListItem;
import com.melvilor.nmeaparse.tagVectorSatelliteInfoList;

import java.util.ArrayList;

public class SatelliteTableFragment extends CommonV4Fragment
{
	/**
	 * Pool of row views where index i shows satellite i; it lasts across refreshes for the
	 * fragment's lifetime.
	 */
	ArrayList<View> 	itemViews = new ArrayList<>();
	
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_gnss_info_sate);
	}

	@Override
	public boolean isInputValid()
	{
		return true;
	}

	@Override
	public void loadData()
	{
		if (rootView == null)
		{
			return;
		}
		
		tagSatelliteInfoListItem cmdBaseSolutionItem = LiveLocationCache.getInstance().getSatelliteInfo();
		if (cmdBaseSolutionItem == null)
		{
			return;
		}
		
		LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.linearLayout_Value);
		
		tagVectorSatelliteInfoList satelliteInfoList = cmdBaseSolutionItem.getSatelliteInfoList();

		{
			// Every entry of the snapshot is copied into a plain list before the rows are built.
			ArrayList<tagSatelliteInfo> satelliteGroupData = new ArrayList<tagSatelliteInfo>();  
			for(int i = 0; i < satelliteInfoList.size(); i++)
			{
				{
					satelliteGroupData.add(satelliteInfoList.get(i));
				}
			}
			
			// get Item View
			{
				// Existing rows are reused in order, and a new row is created only once the index
				// passes the end of the pool.
				for(int index = 0; index < satelliteGroupData.size(); index++)
				{
					SateItemView sateItemView = null;
					if(index < itemViews.size())
					{
						sateItemView = (SateItemView)itemViews.get(index);
					}
					else
					{
						sateItemView = new SateItemView(linearLayout.getContext());
						itemViews.add(sateItemView);
					}
					
					sateItemView.setGnssSateInfo(satelliteGroupData.get(index));
				}
				
				// Trims the pool to the list length. For example, 5 pooled rows and 3 satellites
				// removes index 3 twice, leaving rows 0 to 2.
				while(itemViews.size() > satelliteInfoList.size())
				{
					itemViews.remove((int) satelliteInfoList.size());
				}
				
				// The container is cleared and refilled so its children match the pool in order.
				linearLayout.removeAllViews();
				for(int index = 0; index < itemViews.size(); index++)
				{
					linearLayout.addView(itemViews.get(index));
				}
			}
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (rootView != null)
			return rootView;

		// No rows are built here; they appear on the first loadData after inflation.
		rootView = inflater.inflate(R.layout.fragment_data_list, container, false);

		return rootView;
	}	
}
