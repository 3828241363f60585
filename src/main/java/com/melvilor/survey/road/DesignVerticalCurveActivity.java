/*
 * Edits a road's vertical curve on one page and previews it on a second, both held in a tabbed
 * ViewPager. The preview is given StakeRoadManager as its design source. The handler reloads the
 * preview when it is the current page and the manager reports edits. While the preview is current,
 * swiping and the button row are turned off and only the preview draws. Add starts a new curve
 * item, OK opens RoadCheckCalculateActivity, and Import opens the data-format import screen, whose
 * result feeds a worker that imports the file through RoadSectionFormat and reports by handler
 * codes.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.content.res.Configuration;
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
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.RoadSectionFormat;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;

public class DesignVerticalCurveActivity extends CommonBaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
	private CommonFragmentAdapter adapter;
	
	/**
	 * These are kept as fields so onClick, the handler and onPageScrolled can reach each page
	 * directly and compare the current page with previewFragment.
	 */
	private RoadVerticalCurveFragment     verticalCurveFragment = null;
	private RoadPreviewFragment           previewFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fragment_library);
		setTitleText(getString(R.string.title_road_vertical_curve));
		
		initView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		
		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		
		// Nothing happens if the input view is absent or SystemConfig is not ready. Otherwise the
		// view is hidden, and fragments receive it only in landscape; in any other orientation
		// each fragment gets null.
		if (inputView == null || !SystemConfig.getInstance().isReady() )
		{
			return;			
		}

		inputView.setVisibility(View.GONE);
		
		if (AppHelper.getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE)
		{
			inputView = null;
		}		
			
		// pass the input view to every fragment
		for (int index = 0; index < adapter.getCount(); ++index)
		{
			adapter.getItem(index).setInputView(inputView);			
		}
	}

	private void initView()
	{
		setVisibilityById(R.id.button_Add,  View.VISIBLE);
		setVisibilityById(R.id.button_Import,  View.VISIBLE);
		
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_Import, this);
		
		// Unlike the other design screens, this one shows OK and relabels it Calculate.
		setVisibilityById(R.id.button_OK,  View.VISIBLE);
		setTextById(R.id.button_OK, getString(R.string.button_calculate));
		setVisibilityById(R.id.editText_Name, View.GONE);
		
		//add Fragment
		adapter = new CommonFragmentAdapter(getSupportFragmentManager());		
		verticalCurveFragment = new RoadVerticalCurveFragment();
		adapter.addFragment(verticalCurveFragment);
		
		previewFragment = new RoadPreviewFragment();
		previewFragment.setViewType(2);
		// The preview reads from the same StakeRoadManager singleton whose isEditChange flag
		// triggers a reload in onPageScrolled.
		previewFragment.setRoadDesign(StakeRoadManager.getInstance());

		adapter.addFragment(previewFragment);
		
		NoScrollViewPager myViewPager = (NoScrollViewPager) this.findViewById(R.id.viewPager_Fragment);
		myViewPager.setAdapter(adapter);
		myViewPager.addOnPageChangeListener(this);		
		myViewPager.setCurrentItem(0);
		
		TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tabLayout_Fragment);
		tabLayout.setupWithViewPager(myViewPager);
		
		if (adapter.getCount() <= 1)
		{
			setTitleText(adapter.getItem(0).getTitle());			
			myViewPager.setNoScroll(true);
			tabLayout.setVisibility(View.GONE);
		}		
	}

	private void startCheckCalculate()
	{
		Intent intent = new Intent();
		intent.setClass(this, RoadCheckCalculateActivity.class);
		intent.putExtra("VerticalCurve", true);
		// The check screen is started without asking for a result, so nothing comes back to
		// onActivityResult from it.
		startActivity(intent);		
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

	private void startImport()
	{
		Intent intent = new Intent();
		// The import uses RoadSectionFormat's format code, and the reply arrives in
		// onActivityResult as request 234.
		intent.putExtra("DataFormatType", RoadSectionFormat.getInstance().getFormatType().getCode());
		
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
		ViewPager myViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);

		CommonV4Fragment fragment = adapter.getItem(myViewPager.getCurrentItem());
		// Every result is first forwarded to the page in view, with the request code cut to its
		// low 16 bits.
		fragment.onActivityResult(requestCode&0xFFFF, resultCode, data);

		if (998 == resultCode && null != data)
		{	
			if ((requestCode & 0xFFFF) == 234)
			{
				final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
				final String rootPath = data.getStringExtra("RootPath");
				
				new Thread(new Runnable() 
				{
					@Override
					public void run()
					{
						// Before the overlay is shown, the worker returns silently if the file is
						// missing or RoadLibrary already lists that path, so no prompt is spoken
						// in those cases.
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
							
						handler.sendEmptyMessage(1);

						// On failure, message 6 speaks the failure and hides the overlay; on
						// success, message 5 reloads the curve page and then speaks.
						if (!RoadSectionFormat.getInstance().importFile(formatKeyId, rootPath))						
						{
							handler.sendEmptyMessage(6);
							return;
						}
						
						handler.sendEmptyMessage(5);					
					}
				}).start();
			}
			else if ((requestCode&0xFFFF) == 225)
			{
				data.getIntExtra("FormatKeyId", -1);
				data.getStringExtra("RootPath");

				new Thread(new Runnable() 
				{
					@Override
					public void run()
					{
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
			// Add always targets the curve page; the button row is hidden while the preview is
			// current, so the click comes from the curve page.
			verticalCurveFragment.startNewItemEdit();
		}
		break;
		case R.id.button_Import:
			startImport();
			break;
		case R.id.button_OK:
		{
			startCheckCalculate();
		}
		break;
		}
	}
	
	// 在屏幕滑动未结束的时候一直触发
	public void onPageScrolled(int state, float offset, int offsetPixels)
	{		
		// This is called repeatedly during a swipe. With the preview current, swiping is blocked,
		// the button row is hidden, drawing is enabled only for the preview, and message 3 reloads
		// it when StakeRoadManager reports edits.
		NoScrollViewPager myViewPager = (NoScrollViewPager) this.findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment fragment = adapter.getItem(myViewPager.getCurrentItem());
		myViewPager.setNoScroll(fragment == previewFragment);
		
		setVisibilityById(R.id.linearLayout_Button, (fragment == previewFragment) ? View.GONE : View.VISIBLE);
		
		if (fragment == previewFragment)
		{
			if (StakeRoadManager.getInstance().isEditChange())
			{
				handler.sendEmptyMessage(3);
			}
		}
		
		if (previewFragment != null)
		{
			previewFragment.setDrawEnabled(fragment == previewFragment);
		}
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
	 * The handler is built on the UI thread during construction, so the worker's posts run there.
	 * Code 3 is sent from onPageScrolled itself rather than from a worker.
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
			
			case 3: // reload the preview
			{
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);
				
				// The reload runs on the UI thread between showing and hiding the overlay.
				previewFragment.loadData();
				
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
			}
			break;

			case 5:
			{
				// The curve page reloads after a successful import, before the prompt is spoken.
				verticalCurveFragment.loadData();
				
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
