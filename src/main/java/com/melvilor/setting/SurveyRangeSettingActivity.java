/*
 * Edits the list of boundary points that define the survey range. The points are loaded from
 * SurveyRangeManager into a list fragment, a second tab previews them, and the OK button writes
 * the edited list back and saves it. Import, export and point-library selection run through other
 * activities started for a result. Import and export then run on a background thread and report
 * back through the handler, whose message codes toggle the waiting overlay and refresh the list.
 * Closing goes through finish, which leaves batch mode first and asks before discarding changes.
 */
package com.melvilor.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.project.config.SurveyRangeManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.format.CadRangeFormat;
import com.melvilor.project.format.DataFormatExportActivity;
import com.melvilor.project.format.DataFormatExportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.PointFileFormat2;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

public class SurveyRangeSettingActivity extends CommonBaseFragmentActivity
       implements OnClickListener, ViewPager.OnPageChangeListener, CoordinateListFragment.ProcessListener
{
	private CoordinateListFragment						listFragment			= null;
	private CoordinateRangePreviewFragment				previewFragment			= null;

	private CommonFragmentAdapter						fragmentAdapter			= null;
	
	// 创建一个Handler
	private Handler										handler					= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
				{
					((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);
				}
				break;
				
				case 2:
				{
					((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
					
					if (listFragment != null)
					{
						listFragment.loadData();
					}
				}
				break;
				
				case 3:
				{
					((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
					
					if (listFragment != null)
					{
						listFragment.clearBatchMode();
					}
				}
				break;
			
				case 5:	// 导入成功
				{
					speakResource(R.string.string_prompt_import_file_succeed);
					((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
					if (listFragment != null)
					{
						listFragment.loadData();
					}
				}
				break;
				
				case 6:	// 导入失败
				{
					speakResource(R.string.note_import_fail);
					((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				}
				break;
				
				case 7:	// 导出成功
				{
					speakResource(R.string.string_prompt_export_file_succeed);
					((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				}
				break;

				case 8:	// 导出失败
				{
					speakResource(R.string.string_prompt_export_file_failed);
					((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				}
				break;
				
				default:
					break;
			}
		}
		
	};
	
	private void initViews()
	{
		this.setClickListenerById(R.id.button_OK, this);
		
		this.setClickListenerById(R.id.button_Library, this);
		this.setClickListenerById(R.id.button_Add, this);
		this.setClickListenerById(R.id.button_Import, this);
		this.setClickListenerById(R.id.button_Export, this);
		
		// The export button stays hidden; export is reached from the title bar's right button
		// instead.
		this.setVisibilityById(R.id.button_Export, View.GONE);
		
		listFragment = new CoordinateListFragment(this, 2);
		listFragment.setShareEnabled(true);
		listFragment.replaceCoordinates(SurveyRangeManager.getInstance().getPoints());
		
		fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());
		
		previewFragment = new CoordinateRangePreviewFragment(this);
		// The preview is given the same coordinate list that the list fragment edits.
		previewFragment.setPreviewData(listFragment.getCoordinates());
		
		fragmentAdapter.addFragment(listFragment); 
		fragmentAdapter.addFragment(previewFragment);
		
		NoScrollViewPager pagerFragment = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
		pagerFragment.setAdapter(fragmentAdapter);
		pagerFragment.addOnPageChangeListener(this);
		// Page 0 is the list and page 1 is the preview, matching the order in which the fragments
		// were added to the adapter.
		pagerFragment.setCurrentItem(0);
		
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(pagerFragment);
        
        CustomActivityTitle customActivityTitle = (CustomActivityTitle)findViewById(R.id.customActivityTitle);
        customActivityTitle.setRightButtonEnable(true);
        customActivityTitle.setOnRightClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exportData();
			}
		});
	}
	
	private void exportData()
	{
		// An empty list reports export failure at once instead of opening the export screen.
		if (listFragment.getCoordinates().size() < 1)
		{
			speakResource(R.string.string_prompt_export_file_failed);
			return ;
		}
		
		// The points are handed to the shared format object before the export screen opens.
		// Request code 225 is matched in onActivityResult.
		PointFileFormat2.getInstance().setPoints(listFragment.getCoordinates());
		
		Intent intent = new Intent();
		intent.putExtra("DataFormatType", PointFileFormat2.getInstance().getFormatType().getCode());
		if (AppHelper.getConfig().isNotMiniSurvey())
		{
			intent.setClass(SurveyRangeSettingActivity.this, DataFormatExportActivityV2.class);
		}
		else
		{
			intent.setClass(SurveyRangeSettingActivity.this, DataFormatExportActivity.class);
		}
		
		SurveyRangeSettingActivity.this.startActivityForResult(intent, 225);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	//CoordinateListFragment.ProcessListener
	@Override
	public void onBatchModeChanged(boolean isBatchMode)
	{
		// Entering batch mode shows the waiting overlay; leaving it hides the overlay and reloads
		// the list.
		handler.sendEmptyMessage(isBatchMode ? 1 : 2);		
	}
	
	@Override
	public void onDone()
	{
		handler.sendEmptyMessage(3);
	}

	@Override
	public void finish()
	{
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
		// On the list tab, an active batch mode is ended first and the screen stays open.
		if (listFragment == fragmentAdapter.getItem(viewPager.getCurrentItem()))
		{
			if (listFragment.clearBatchMode())
			{
				return;
			}
		}

		// While the waiting overlay is shown, an import or export may be running, so closing is
		// ignored.
		if (((CustomWaittingLayout)findViewById(R.id.waittingLayout)).getVisibility() == View.VISIBLE)
		{
			return;
		}
		
		if (listFragment.isModified())
		{
			MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_data_change_cinfirm_save, R.string.button_save, R.string.button_no);
			dialog.setListener(new MessageDialog.OnButtonClickListener()
			{
				@Override
				public void onPositiveClick(View view, DialogInterface dialog, int whichButton)
				{
					// Save runs the same path as the OK button, which stores the points and then
					// calls finish again.
					onClick(findViewById(R.id.button_OK));
				}
				
				@Override
				public void onNegativeClick(View view, DialogInterface dialog, int whichButton)
				{
					finishActivity();
				}
			});
			
			dialog.show();
		}
		else
		{
			finishActivity();
		}
	}

	// 定义自己的结束事件
	protected void finishActivity()
	{
		// Calls the base finish directly, skipping the checks in the overridden finish.
		super.finish();
	}
	
	// 接受activity返回的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
		// Masking with 0xFFFF keeps only the low 16 bits of the request code, so codes such as 234
		// and 225 still compare equal if upper bits are set.
		fragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
		
		// Only result code 998 with data starts an import or export. Any other request code, such
		// as the point library's 237, is only forwarded to the fragment.
		if (998 == resultCode)
		{
			if (null == data)
			{
				return;
			}
			
			if (234 == (requestCode & 0xFFFF))	// 导入数据
			{
				final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
				final String rootPath = data.getStringExtra("RootPath");
				
				// The overlay is shown before the worker starts, and message 5 or 6 hides it when
				// the import ends.
				handler.sendEmptyMessage(1);
				new Thread(new Runnable()
		        {
		            @Override
		            public void run()
		            {
		            	CadRangeFormat.getInstance().importFile(formatKeyId, rootPath);

		            	ArrayList<PointEntity> points = CadRangeFormat.getInstance().getPoints();
		            	
		            	// The list is replaced only when the import yields at least one point. An
		            	// empty result leaves the list unchanged and reports failure.
		            	if (listFragment != null && points.size() > 0)
		            	{
		            		listFragment.clearCoordinates();
		            		listFragment.addCoordinates(points);
		            	}
		            	
		            	handler.sendEmptyMessage(points.size() > 0 ? 5 : 6);
		            }
				}).start();
			}
			else if (225 == (requestCode & 0xFFFF)) // 导出数据
			{
				final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
				final String rootPath = data.getStringExtra("RootPath");
				
				handler.sendEmptyMessage(1);
				new Thread(new Runnable()
		        {
		            @Override
		            public void run()
		            {
		            	// The points are set again when the result arrives, so the export writes
		            	// the list as it stands at that moment. The boolean from checkValue
		            	// selects message 7 or 8.
		            	PointFileFormat2.getInstance().setPoints(listFragment.getCoordinates());
		            	
		            	boolean bResult = PointFileFormat2.getInstance().checkValue(formatKeyId, rootPath);
		            	
		            	handler.sendEmptyMessage(bResult ? 7 : 8);
		            }		            
				}).start();
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_Add:

				if (listFragment != null)
				{
					listFragment.launchCoordinateInput();
				}

				break;
				
			case R.id.button_Import:	// 导入数据
			{
				Intent intent = new Intent();
				intent.putExtra("DataFormatType", CadRangeFormat.getInstance().getFormatType().getCode());
				if (AppHelper.getConfig().isNotMiniSurvey())
				{
					intent.setClass(SurveyRangeSettingActivity.this, DataFormatImportActivityV2.class);
				}
				else
				{
					intent.setClass(SurveyRangeSettingActivity.this, DataFormatImportActivityV2.class);
				}
				
				this.startActivityForResult(intent, 234);
			}
			break;
			
			case R.id.button_Export:	// 导出数据
			{
				exportData();
			}
			break;
			
			case R.id.button_Library:
				
				// The static selection is cleared before the library opens in list-select mode.
				// Its result comes back under request code 237.
				PointLibraryActivityV2.selectedPointIds = null;
				Intent intent = new Intent();
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT_LIST.getValue());
				intent.setClass(SurveyRangeSettingActivity.this, PointLibraryActivityV2.class);
				this.startActivityForResult(intent, 237);
				break;
				
			case R.id.button_OK:
				// The manager is cleared and refilled only when the list was edited. Result 100 is
				// set in either case before closing.
				if (listFragment.isModified())
				{
					listFragment.replaceCoordinates(listFragment.getCoordinates());
					SurveyRangeManager.getInstance().clear();
					SurveyRangeManager.getInstance().addPoints(listFragment.getCoordinates());
					
					SurveyRangeManager.getInstance().saveConfig();
				}
				
				setResult(100);
				finish();
				break;
				
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_range_setting);
		
		initViews();
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		NoScrollViewPager viewPager = (NoScrollViewPager)findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
		
		// The add, library and import buttons appear only on the list page. Swiping is turned off
		// while the preview is shown.
		this.setVisibilityById(R.id.button_Add, fragment == listFragment ? View.VISIBLE : View.GONE);
		this.setVisibilityById(R.id.button_Library, fragment == listFragment ? View.VISIBLE : View.GONE);
		this.setVisibilityById(R.id.button_Import, fragment == listFragment ? View.VISIBLE : View.GONE);
		
		viewPager.setNoScroll(fragment == previewFragment);
		
		if (fragment == previewFragment)
		{
			// The preview is refreshed from the list each time it becomes the current page, so
			// edits made on the list tab show up there.
			previewFragment.setPreviewData(listFragment.getCoordinates());
			previewFragment.loadData();
		}
		
		CustomActivityTitle customActivityTitle = (CustomActivityTitle)findViewById(R.id.customActivityTitle);
		// On the preview page the right title button reads save but is disabled. On the list page
		// it reads export and is enabled.
		customActivityTitle.setRightButtonText(getString(fragment == previewFragment ? R.string.button_save : R.string.button_export));
		customActivityTitle.setRightButtonEnable(fragment == listFragment ? true : false);
	}

	@Override
	public void onPageSelected(int arg0)
	{

	}
}
