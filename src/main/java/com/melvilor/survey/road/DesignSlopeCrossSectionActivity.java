/*
 * Edits road slope cross-sections on four pages of RoadSlopeCrossSectionFragment, one for each
 * pair of flags passed to setSlopeOptions, shown in a tabbed ViewPager. Add starts a new item on
 * the current page. Every activity result is forwarded to the page in view. A result with request
 * code 234 and result 998 starts a worker that checks the returned path and posts codes to a
 * UI-thread handler, which shows or hides a waiting overlay and speaks a prompt.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.NoScrollViewPager;

import java.io.File;

public class DesignSlopeCrossSectionActivity extends CommonBaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
	/**
	 * Pages are held in the order they are added, with the flag pairs (false,false), (false,true),
	 * (true,false) and (true,true) as given to setSlopeOptions.
	 */
	private CommonFragmentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fragment_library);
		setTitleText(getString(R.string.title_road_slope));
		
		initView();
	}

	private void initView()
	{
		// Only Add is shown; listeners are still set on OK and Import, but a view set to GONE gets
		// no touches.
		setVisibilityById(R.id.button_Add,  View.VISIBLE);
		setVisibilityById(R.id.button_Import,  View.GONE);
		setVisibilityById(R.id.button_OK,  View.GONE);
		
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_Import, this);
		
		setVisibilityById(R.id.editText_Name, View.GONE);
		
		//add Fragment
		adapter = new CommonFragmentAdapter(getSupportFragmentManager());		
		RoadSlopeCrossSectionFragment roadSectionFragmentLF = new RoadSlopeCrossSectionFragment();
		roadSectionFragmentLF.setSlopeOptions(false, false);
		adapter.addFragment(roadSectionFragmentLF);

		RoadSlopeCrossSectionFragment roadSectionFragmentLB = new RoadSlopeCrossSectionFragment();
		roadSectionFragmentLB.setSlopeOptions(false, true);
		adapter.addFragment(roadSectionFragmentLB);

		RoadSlopeCrossSectionFragment roadSectionFragmentRF = new RoadSlopeCrossSectionFragment();
		roadSectionFragmentRF.setSlopeOptions(true, false);
		adapter.addFragment(roadSectionFragmentRF);
		
		RoadSlopeCrossSectionFragment roadSectionFragmentRB = new RoadSlopeCrossSectionFragment();
		roadSectionFragmentRB.setSlopeOptions(true, true);
		adapter.addFragment(roadSectionFragmentRB);
		
		NoScrollViewPager myViewPager = (NoScrollViewPager) this.findViewById(R.id.viewPager_Fragment);
		myViewPager.setAdapter(adapter);
		myViewPager.addOnPageChangeListener(this);		
		myViewPager.setCurrentItem(0);
		
		TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tabLayout_Fragment);
		tabLayout.setupWithViewPager(myViewPager);
		
		// This runs only when the adapter holds a single page: the tabs are hidden, swiping is
		// blocked and the window takes that page's title.
		if (adapter.getCount() <= 1)
		{
			setTitleText(adapter.getItem(0).getTitle());			
			myViewPager.setNoScroll(true);
			tabLayout.setVisibility(View.GONE);
		}		
	}

	@Override
	public void finish()
	{
		// Closing is refused while the overlay is visible, which lasts from message 1 until a
		// message that hides it.
		if (((CustomWaittingLayout) findViewById(R.id.waittingLayout)).getVisibility() == View.VISIBLE)
		{			
			return;
		}
		
		super.finish();
	}

	private void onImportClick()
	{
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ViewPager myViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);

		// Results are forwarded with the request code cut to its low 16 bits, so 0x100EA reaches
		// the page as 234.
		CommonV4Fragment fragment = adapter.getItem(myViewPager.getCurrentItem());
		fragment.onActivityResult(requestCode&0xFFFF, resultCode, data);

		if (998 == resultCode && null != data)
		{	
			if ((requestCode & 0xFFFF) == 234)
			{
				data.getIntExtra("FormatKeyId", -1);
				// Of the result extras, only RootPath is kept for the worker.
				final String rootPath = data.getStringExtra("RootPath");
				
				new Thread(new Runnable() 
				{
					@Override
					public void run()
					{
						// The worker stops silently, sending no message and so leaving the overlay
						// unchanged, when the path does not exist or RoadLibrary already has an
						// item for it.
						File file = new File(rootPath);
						if (!file.exists())
						{
							return;
						}
						
						//项目下已经存在该文件
						if (null != RoadLibrary.getInstance().findItem(rootPath))							
						{
							return;
						}
							
						// Messages 1 and then 5 show the overlay and then speak success and hide
						// it again.
						handler.sendEmptyMessage(1);
						
						handler.sendEmptyMessage(5);
					}
				}).start();
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Add:
		{
			// Add reaches the current page by a cast to RoadSlopeCrossSectionFragment, so every
			// page in the adapter must be of that type.
			NoScrollViewPager myViewPager = (NoScrollViewPager) this.findViewById(R.id.viewPager_Fragment);
			((RoadSlopeCrossSectionFragment)(adapter.getItem(myViewPager.getCurrentItem()))).startAddItem();
			
		}
		break;
		case R.id.button_Import:
			onImportClick();
			break;
		}
	}
	
	// 在屏幕滑动未结束的时候一直触发
	public void onPageScrolled(int state, float offset, int offsetPixels)
	{		
		// This is called repeatedly during a swipe; it only looks up the current page.
		NoScrollViewPager myViewPager = (NoScrollViewPager) this.findViewById(R.id.viewPager_Fragment);
		adapter.getItem(myViewPager.getCurrentItem());
	}
	
	// 滑动停止时触发，arg0代表显示第几个
	public void onPageSelected(int arg0)
	{	
	}
	
	
	// 状态改变时触发
	public void onPageScrollStateChanged(int arg0)
	{
	}
	
	/**
	 * The handler is built on the UI thread during construction, so posts from the worker run
	 * there. Code 1 shows the overlay; codes 2, 5, 6, 7 and 8 hide it, and the last four first
	 * speak a prompt.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1: //show progress bar
			{
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);				
			}
			break;
			case 2: // hide progress bar
			{		
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
			}
			break;
			
			case 3:
			{
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);
				
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
			}
			break;

			case 5:
			{
				speakResource(R.string.string_prompt_import_file_succeed);
				
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
			}
			break;
			case 6:
			{
				speakResource(R.string.note_import_fail);
				
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
			}
			break;
			case 7:
			{
				speakResource(R.string.string_prompt_export_file_succeed);
				
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
			}
			break;
			case 8:
			{
				speakResource(R.string.string_prompt_export_file_failed);
				
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
			}
			break;
			default:
				break;
			}
		}
	};	
	
}
