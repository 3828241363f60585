/*
 * Shows live satellite data as a sky map view stacked with a signal-strength bar view, plus an
 * optional info panel. onCreateView inflates the layout once and calls initViews. initViews wires
 * a tap handler on the map that changes the two views' layout weights, and one shared listener on
 * the constellation checkboxes. Any checkbox change pushes the current selection to both views and
 * calls loadData. loadData reads the latest satellite list from LiveLocationCache and hands that
 * same list to both views, and does nothing until the view exists and a snapshot is cached.
 */
package com.melvilor.device.gnssinfo;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.CustomInfoView;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.CommandParseType;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.tagSatelliteInfoListItem;
import com.melvilor.nmeaparse.tagVectorSatelliteInfoList;
import com.melvilor.survey.display.DisplayItemType;

import java.util.ArrayList;

public class SatelliteMapViewFragment extends CommonV4Fragment
{
	// 0 : 图+柱; 1: 图 ; 2 柱;
	private int								viewMode = 0;
	
	/**
	 * Every lookup goes through rootView, so this must run after inflation; onCreateView calls it
	 * once, right after inflating.
	 */
	private void initViews()
	{
		((SateMapView)rootView.findViewById(R.id.sate_map_view)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 如果是横屏不做响应
				if(AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				{
					return;
				}
				SateMapView sateMapView = (SateMapView)rootView.findViewById(R.id.sate_map_view);
				SateSnrView sateSnrView = (SateSnrView)rootView.findViewById(R.id.sate_snr_view);
				
				try
				{
					LinearLayout.LayoutParams sateMapLayoutParams = null;
					LinearLayout.LayoutParams sateSnrLayoutParams = null;
					
					// Height 0 lets each view's size come from its weight alone. From the start
					// value 0, the first tap reaches the last branch and sets mode 1 with weights
					// 3:1, giving the map three quarters of the space. The next tap sees mode 1
					// and restores 1:1 with mode 0.
					if(viewMode == 1)
					{
						viewMode = 0;
						sateMapLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
						sateSnrLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
					}
					else if(viewMode == 1)
					{
						viewMode = 2;
						sateMapLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
						sateSnrLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3);
					}
					else
					{
						viewMode = 1;
						sateMapLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3);						
						sateSnrLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
					}
					
					sateMapView.setLayoutParams(sateMapLayoutParams);
					sateSnrView.setLayoutParams(sateSnrLayoutParams);
				}
				catch(Exception e)
				{	
				}
			}
		});
		
		// One listener is shared by every checkbox. Whichever box changes, it rereads all seven
		// system boxes so both views get the full current selection, then calls loadData to redraw
		// with it.
		final CompoundButton.OnCheckedChangeListener onSystemChecked = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				((SateMapView)rootView.findViewById(R.id.sate_map_view)).setSystemVisibility(getCheckedValue(R.id.checkBox_BD), 
						getCheckedValue(R.id.checkBox_GPS),
						getCheckedValue(R.id.checkBox_GLN),
						getCheckedValue(R.id.checkBox_GAL),
						getCheckedValue(R.id.checkBox_SBAS),
						getCheckedValue(R.id.checkBox_QZSS),
						getCheckedValue(R.id.checkBox_IGNSS));

				((SateSnrView)rootView.findViewById(R.id.sate_snr_view)).setSystemFilter(getCheckedValue(R.id.checkBox_BD),
						getCheckedValue(R.id.checkBox_GPS),
						getCheckedValue(R.id.checkBox_GLN),
						getCheckedValue(R.id.checkBox_GAL),
						getCheckedValue(R.id.checkBox_SBAS),
						getCheckedValue(R.id.checkBox_QZSS),
						getCheckedValue(R.id.checkBox_IGNSS));
				
				loadData();
			}
		};
		
		// The four main systems get the same colors their satellites use on the map; QZSS, SBAS,
		// IGNSS and Other all share the inactive color.
		CheckBox checkBox = (CheckBox)rootView.findViewById(R.id.checkBox_BD);
		checkBox.setTextColor(SateMapView.bdsColor);
		checkBox.setOnCheckedChangeListener(onSystemChecked);
		checkBox = (CheckBox)rootView.findViewById(R.id.checkBox_GPS);
		checkBox.setTextColor(SateMapView.gpsColor);
		checkBox.setOnCheckedChangeListener(onSystemChecked);
		checkBox = (CheckBox)rootView.findViewById(R.id.checkBox_GLN);
		checkBox.setTextColor(SateMapView.glonassColor);
		checkBox.setOnCheckedChangeListener(onSystemChecked);
		checkBox = (CheckBox)rootView.findViewById(R.id.checkBox_GAL);
		checkBox.setTextColor(SateMapView.galileoColor);
		checkBox.setOnCheckedChangeListener(onSystemChecked);
		
		checkBox = (CheckBox)rootView.findViewById(R.id.checkBox_QZSS);
		checkBox.setTextColor(SateMapView.inactiveColor);
		checkBox.setOnCheckedChangeListener(onSystemChecked);
		checkBox = (CheckBox)rootView.findViewById(R.id.checkBox_SBAS);
		checkBox.setTextColor(SateMapView.inactiveColor);
		checkBox.setOnCheckedChangeListener(onSystemChecked);
		checkBox = (CheckBox)rootView.findViewById(R.id.checkBox_IGNSS);
		checkBox.setTextColor(SateMapView.inactiveColor);
		checkBox.setOnCheckedChangeListener(onSystemChecked);
		checkBox = (CheckBox)rootView.findViewById(R.id.checkBox_Other);
		checkBox.setTextColor(SateMapView.inactiveColor);
		checkBox.setOnCheckedChangeListener(onSystemChecked);
		
		// The panel may be absent from this layout, hence the null check. It is made visible only
		// when assist is enabled; otherwise it keeps the visibility given by the layout.
		CustomInfoView customInfoView = (CustomInfoView)rootView.findViewById(R.id.custom_display_info_view);
		if(customInfoView != null)
		{
			ArrayList<Integer> arrayList = new ArrayList<Integer>();
			arrayList.add(DisplayItemType.DISPLAY_ITEM_TYPE_SOLUTION_STATUS.getCode());
			arrayList.add(DisplayItemType.DISPLAY_ITEM_TYPE_DIFF_DELAY.getCode());
			arrayList.add(DisplayItemType.DISPLAY_ITEM_TYPE_LAT.getCode());
			arrayList.add(DisplayItemType.DISPLAY_ITEM_TYPE_LON.getCode());
			arrayList.add(DisplayItemType.DISPLAY_ITEM_TYPE_ALT.getCode());
			arrayList.add(DisplayItemType.DISPLAY_ITEM_TYPE_UTC_TIME.getCode());
			
			customInfoView.setItems(arrayList);
			
			if(AppHelper.getConfig().isAssistEnabled())
			{
				customInfoView.setVisibility(View.VISIBLE);
			}	
		}

		// hide the system settings for AllyNav "096" models
		if (DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_ALLYNAV && "096".equals(DeviceManager.getInstance().deviceInfo.stationAlias.substring(4, 7)))
		{
			setViewVisibility(R.id.linearLayout_Setting, View.GONE);
		}
	}	
	
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_gnss_info_sate_map);
	}

	@Override
	public boolean isInputValid()
	{
		return true;
	}

	/**
	 * Returns quietly before inflation or before any satellite snapshot is cached. Otherwise both
	 * views receive the same list object, so map and bars draw from one snapshot.
	 */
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

		tagVectorSatelliteInfoList satelliteInfoList = cmdBaseSolutionItem.getSatelliteInfoList();
		((SateMapView) rootView.findViewById(R.id.sate_map_view)).setResource(satelliteInfoList);
		((SateSnrView) rootView.findViewById(R.id.sate_snr_view)).setResource(satelliteInfoList);
		
		final CustomInfoView customInfoView = (CustomInfoView)rootView.findViewById(R.id.custom_display_info_view);
		// The panel is asked to redraw only while it is shown.
		if(customInfoView != null && customInfoView.getVisibility() == View.VISIBLE)
		{
			customInfoView.invalidate();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The first inflated view is kept and returned on later calls, so initViews and its
		// listeners are set up only once per fragment instance.
		if (rootView != null)
			return rootView;

		rootView = inflater.inflate(R.layout.fragment_state_sate_view, container, false);

		initViews();

		return rootView;
	}

	/**
	 * Nothing is reset here; viewMode and the checkbox selection keep their values.
	 */
	@Override
	public void clearState()
	{
	}
}
