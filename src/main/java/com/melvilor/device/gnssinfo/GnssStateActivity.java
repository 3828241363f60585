/*
 * Hosts the GNSS status pages in a tabbed ViewPager: main location, a second location page when
 * dual location is enabled, base station, satellite table and satellite map. The first page shown
 * comes from the "CurrentItem" extra, adjusted when the second location page is not added. Page
 * scrolls, disconnect events, activity results and configuration changes all go to the fragment
 * the adapter holds at the current pager position. The title's right button opens satellite
 * settings and is enabled only on the two satellite pages when the device supports it.
 */
package com.melvilor.device.gnssinfo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.setting.SatelliteSettingActivity;

import app.event.DisconnectEvent;

public class GnssStateActivity extends CommonEventBaseFragmentActivity implements ViewPager.OnPageChangeListener 
{
	/**
	 * Holds the page fragments in pager order; every callback looks up its fragment here by
	 * position.
	 */
	private CommonFragmentAdapter adapter;
	
	@Override
	public void finish() 
	{		
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_state);
		
		CustomActivityTitle customActivityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
		customActivityTitle.setOnRightClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(GnssStateActivity.this, SatelliteSettingActivity.class);
				startActivity(intent);
			}
		});
		
		// For example, without dual location, CurrentItem 2 becomes 1, which is the base page,
		// while 0 stays on the main location page.
		int currentPageIndex = getIntent().getIntExtra("CurrentItem", 0);
		
		adapter = new CommonFragmentAdapter(getSupportFragmentManager());
	    adapter.addFragment(new GnssLocationDetailFragment());
	    if (AppHelper.getConfig().isDualLocationEnabled())
	    {
	    	 adapter.addFragment(new GnssLocation2DetailFragment());
	    }
	    else
	    {
	    	// the second location page is missing, so later pages move down by one
	    	if (currentPageIndex >= 1)
	    	{
	    		--currentPageIndex;
	    	}
	    }
	    adapter.addFragment(new GnssBaseDetailFragment());
	    adapter.addFragment(new SatelliteTableFragment());
	    adapter.addFragment(new SatelliteMapViewFragment());
	    
	    // Set up the ViewPager with the sections adapter & the TabLayout.
 		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
 		viewPager.setAdapter(adapter);
 		viewPager.addOnPageChangeListener(this);
 		viewPager.setCurrentItem(currentPageIndex);
			
 		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);		
 		tabLayout.setupWithViewPager(viewPager);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
		// only the lower 16 bits carry the fragment's own request code
        fragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// After super handles the change, the visible page is told to clear its state.
		super.onConfigurationChanged(newConfig);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
        if(fragment != null) 
        {
            fragment.clearState();
        }
	}
	
	/**
	 * On disconnect, the visible page redraws from whatever the caches now hold.
	 */
	public void onEventMainThread(DisconnectEvent event)
	{
		if (null == event)
		{
			return;
		}
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
	 	CommonV4Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
        if(fragment != null) 
        {
        	fragment.loadData();
        }
	}

		/**
		 * ViewPager calls this while pages move. Each call redraws the page at position and
		 * updates the title button, so pages refresh here and not in onPageSelected.
		 */
		@Override
		public void onPageScrolled(int position, float arg1, int arg2)
		{
			// Ignores positions outside the adapter's range.
			if (position < 0 || position >= adapter.getCount())
			{
				return;
			}
			
			CommonV4Fragment fragment = adapter.getItem(position);
	        if(fragment == null) 
	        {
	            return;
	        }
	        
	        fragment.loadData();
	        
	        CustomActivityTitle customActivityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
			if (null != customActivityTitle)
			{
		        // The right button is enabled only on the satellite table or map page, and only
		        // when DeviceCommand reports satellite setting support.
		        if (DeviceCommand.getInstance().isSatelliteSettingSupported() && (fragment instanceof SatelliteMapViewFragment || fragment instanceof SatelliteTableFragment))
		        {
		        	customActivityTitle.setRightButtonEnable(true);
		        }
		        else
		        {
		        	customActivityTitle.setRightButtonEnable(false);
		        }
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
			
		}

		@Override
		public void onPageSelected(int arg0)
		{
			
		}
}
