/*
 * Edits a road's standard cross-section on two pages, the left side and the right side, each a
 * RoadSectionFragment held by one CommonFragmentAdapter inside a tabbed ViewPager. Add appends an
 * item to the current page. The title's right button toggles the side through the fragment. Import
 * opens the data-format import screen with request code 234, and its result starts a worker thread
 * that replaces the current side's sections in StakeRoadManager with the parsed items. For request
 * 225 the worker copies that side's items into RoadStandardSectionFormat and checks them against
 * the chosen file. Workers report only by numbered handler messages, which the UI thread turns
 * into the waiting overlay, a reload and a spoken prompt.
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
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.lineroadlib.tagRoadSectionItem;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.RoadStandardSectionFormat;

import java.util.ArrayList;

public class DesignRoadSectionActivity extends CommonBaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
	/**
	 * Index 0 is the left-side page and index 1 the right-side page, in the order initView adds
	 * them.
	 */
	private CommonFragmentAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fragment_library);
		setTitleText(getString(R.string.title_road_standard_section));
		
		initView();
	}

	private void initView()
	{
		// The shared layout carries buttons for several screens; only Add and Import are shown
		// here, while OK and the name field are hidden.
		setVisibilityById(R.id.button_Add,  View.VISIBLE);
		setVisibilityById(R.id.button_Import,  View.VISIBLE);
		setVisibilityById(R.id.button_OK,  View.GONE);
		
		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_Import, this);
		
		setVisibilityById(R.id.editText_Name, View.GONE);

		CustomActivityTitle customActivityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
		customActivityTitle.setRightButtonText(getString(R.string.button_symmetry));
		customActivityTitle.setRightButtonEnable(true);
		// When toggleSide returns true, the pager moves to the other page: (0 + 1) % 2 = 1 and (1
		// + 1) % 2 = 0, so with two pages it flips between the sides.
		customActivityTitle.setOnRightClickListener(new View.OnClickListener() 
		{
			@Override			
			public void onClick(View v) 
			{
				NoScrollViewPager myViewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
				if (((RoadSectionFragment)(adapter.getItem(myViewPager.getCurrentItem()))).toggleSide())
				{
					myViewPager.setCurrentItem((myViewPager.getCurrentItem() + 1) % 2);						
				}
			}
		});

		//add Fragment
		adapter = new CommonFragmentAdapter(getSupportFragmentManager());		
		RoadSectionFragment roadSectionFragmentL = new RoadSectionFragment();
		// The import worker later reads isRightSide from this flag to decide which side of
		// StakeRoadManager it clears and refills.
		roadSectionFragmentL.setRightSide(false);
		adapter.addFragment(roadSectionFragmentL);
		
		RoadSectionFragment roadSectionFragmentR = new RoadSectionFragment();
		roadSectionFragmentR.setRightSide(true);
		adapter.addFragment(roadSectionFragmentR);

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
		// While the overlay is visible, a worker thread is still running and will post to handler,
		// so closing is refused until a message hides the overlay.
		if (((CustomWaittingLayout) findViewById(R.id.waittingLayout)).getVisibility() == View.VISIBLE)
		{			
			return;
		}
		
		super.finish();
	}

	private void startImport()
	{
		Intent intent = new Intent();
		// The format code tells the import screen which format to read; its answer comes back
		// through onActivityResult with request code 234.
		intent.putExtra("DataFormatType", RoadStandardSectionFormat.getInstance().getFormatType().getCode());
		
		if (AppHelper.getConfig().isNotMiniSurvey())
		{
			intent.setClass(this, DataFormatImportActivityV2.class);
		}
		else
		{
			intent.setClass(this, DataFormatImportActivityV2.class);
		}
		startActivityForResult(intent, 234);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is first forwarded to the page in view, with the request code cut to its
		// low 16 bits; for example, 0x100EA & 0xFFFF = 234.
		ViewPager myViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);

		CommonV4Fragment fragment = adapter.getItem(myViewPager.getCurrentItem());
		fragment.onActivityResult(requestCode&0xFFFF, resultCode, data);

		// Only result code 998 with data carries a format id and a root path; any other result
		// ends after the forwarding above.
		if (998 == resultCode && null != data)
		{	
			if ((requestCode & 0xFFFF) == 234)
			{
				// -1 stands in for a missing FormatKeyId extra and is passed to importFile as it
				// is.
				final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
				final String rootPath = data.getStringExtra("RootPath");
				
				new Thread(new Runnable() 
				{
					@Override
					public void run()
					{
						// Message 1 shows the overlay, which also blocks finish until message 5 or
						// 6 hides it again.
						handler.sendEmptyMessage(1);

						// On a failed parse, StakeRoadManager has not been touched yet; message 6
						// speaks the failure and hides the overlay.
						if (!RoadStandardSectionFormat.getInstance().importFile(formatKeyId, rootPath))
						{
							handler.sendEmptyMessage(6);
							return;
						}
						
						ArrayList<tagRoadSectionItem> listItem = RoadStandardSectionFormat.getInstance().getItems();
						
						// The side is read from the page that was current when the import was
						// started, not when the worker reaches this point.
						if (fragment instanceof RoadSectionFragment)
						{
							boolean bRightSide = ((RoadSectionFragment)fragment).isRightSide();
							
							// The side is cleared first, so the import replaces that side's
							// sections rather than adding to them; an empty item list leaves the
							// side empty.
							StakeRoadManager.getInstance().clearRoadSection(bRightSide);
							
							//添加横断面									
							for (int i = 0; i < listItem.size(); ++i)
							{									
								StakeRoadManager.getInstance().addRoadSectionItem(bRightSide, listItem.get(i));
							}
						}
						
						// Message 5 reloads the page in view and speaks success; it is also sent
						// when the page is not a RoadSectionFragment.
						handler.sendEmptyMessage(5);						
					}
				}).start();
			}
			else if ((requestCode&0xFFFF) == 225)
			{
				// Request 225 runs the other way: the current side's sections are read out of
				// StakeRoadManager and given to RoadStandardSectionFormat before checkValue tests
				// them against the chosen file.
				final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
				final String rootPath = data.getStringExtra("RootPath");

				new Thread(new Runnable() 
				{
					@Override
					public void run()
					{
						handler.sendEmptyMessage(1);
						
						NoScrollViewPager myViewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
						CommonV4Fragment fragment = adapter.getItem(myViewPager.getCurrentItem());
						if (fragment instanceof RoadSectionFragment)
						{
							ArrayList<tagRoadSectionItem> listItem = new ArrayList<tagRoadSectionItem>();
							boolean bRightSide = ((RoadSectionFragment)fragment).isRightSide();
							// Each index fills a new tagRoadSectionItem, so the list holds one
							// object per section on that side; with zero sections, setItems
							// receives an empty list.
							for (int i = 0; i < StakeRoadManager.getInstance().getRoadSectionCountOnSide(bRightSide); ++i)
							{
								tagRoadSectionItem item = new tagRoadSectionItem();
								StakeRoadManager.getInstance().getRoadSectionItem(bRightSide, i, item);
								listItem.add(item);
							}
							
							RoadStandardSectionFormat.getInstance();
							RoadStandardSectionFormat.getInstance().setItems(listItem);
						}
						
						//检查指定文件
						boolean b = RoadStandardSectionFormat.getInstance().checkValue(formatKeyId, rootPath);
						
						// The check result picks the prompt: 7 speaks export success and 8 speaks
						// export failure, and both hide the overlay.
						handler.sendEmptyMessage(b ? 7 : 8);					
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
			NoScrollViewPager myViewPager = (NoScrollViewPager) this.findViewById(R.id.viewPager_Fragment);
			((RoadSectionFragment)(adapter.getItem(myViewPager.getCurrentItem()))).appendItem();

		}
		break;
		case R.id.button_Import:
			startImport();
			break;
		}
	}
	
	// 在屏幕滑动未结束的时候一直触发
	public void onPageScrolled(int state, float offset, int offsetPixels)
	{		
		// This callback fires repeatedly during a swipe, so the current page reloads its data on
		// every call.
		NoScrollViewPager myViewPager = (NoScrollViewPager) this.findViewById(R.id.viewPager_Fragment);
		adapter.getItem(myViewPager.getCurrentItem()).loadData();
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
	 * The handler is created during activity construction with no Looper argument, so
	 * handleMessage runs on the UI thread. Worker threads only post codes to it: 1 and 2 show and
	 * hide the overlay, 5 and 6 end an import, and 7 and 8 end a check.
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
				NoScrollViewPager myViewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
				// Reloading the page in view shows the sections the worker has just stored.
				adapter.getItem(myViewPager.getCurrentItem()).loadData();
				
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
