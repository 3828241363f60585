/*
 * Hosts six road-check pages in a pager that swiping cannot move; a select control switches pages
 * by id. All pages share one road manager, which is the stakeout instance when the RoadStakeout
 * extra is set and the general instance otherwise. Pages report progress and file outcomes through
 * batch-listener callbacks, some from worker threads as RoadCheckCoordinateListFragment does. Each
 * callback posts a numbered message to messageHandler, which toggles the waiting overlay, reloads
 * the page on screen, shows prompts or offers to share an exported file. Activity results and
 * location events go only to the page on screen.
 */
package com.melvilor.survey.road;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.ReadFormatFactory;
import com.melvilor.software.settings.SystemConfig;

import app.event.DisconnectEvent;
import app.event.StationEvent;

import java.io.File;
import java.util.ArrayList;

public class RoadCheckCalculateActivity extends CommonEventBaseFragmentActivity implements ViewPager.OnPageChangeListener, CommonGridBaseFragment.BatchListener 
{
	private CommonFragmentAdapter fragmentAdapter;
	
	private StakeRoadManager 	calculateData = null;
	
    /** 消息处理对象 */
    private Handler messageHandler = new Handler() 
    {
        @Override
        public void handleMessage(android.os.Message msg) 
        {
            switch (msg.what) 
            {
            case 1:
                ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);
                break;

            case 2:
                ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                break;
                
            // The braces give this case its own scope, because case 5 declares another viewPager
            // local in the same switch block.
            case 3:
            {
                ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                
                ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
                // Reloads whichever page is showing, for example the node list after its
                // background calculation posts code 3.
                fragmentAdapter.getItem(viewPager.getCurrentItem()).loadData();
            }
                break;
                
            case 5:
                showPromptById(R.string.string_prompt_import_file_succeed);

                // 导入成功，重新装载当前页数据列表
                ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
                fragmentAdapter.getItem(viewPager.getCurrentItem()).loadData();
                
                ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                break;
                
            case 6:
                showPromptById(R.string.note_import_fail);
                
                ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                break;

            case 7:
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);

				Bundle bundle = msg.getData();
				// A missing or empty path means there is nothing to share, so only the plain
				// success prompt is shown.
				final String sharePath = bundle.getString("FileSharePath");
				if (sharePath != null && sharePath.length() > 0) 
				{
        			LinearLayout linearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);
        			
	        		((TextView)linearLayout.findViewById(R.id.textView_Message)).setText(R.string.string_prompt_export_file_and_share);
	
	        		final CheckBox affirmCheckBox = (CheckBox)linearLayout.findViewById(R.id.checkBox_Affirm);
	        		// The checkbox starts from the stored share-app setting.
	        		affirmCheckBox.setChecked(SystemConfig.getInstance().isExportShareApp());      		
	        		affirmCheckBox.setText(getString(R.string.string_share_third_party_software));
	
	        		MessageDialog messageDialog = new MessageDialog(RoadCheckCalculateActivity.this,
													        			linearLayout,
													        			getString(R.string.string_prompt),
													        			getString(R.string.button_yes),
													        			getString(R.string.button_no));
	        		messageDialog.setListener(new MessageDialog.OnButtonClickListener()
	        		{
						@Override
						public void onPositiveClick(View view, DialogInterface dialog, int which) 
						{
							// The setting is saved only when the user changed the checkbox, so an
							// unchanged Yes writes no config.
							if (SystemConfig.getInstance().isExportShareApp() != affirmCheckBox.isChecked()) 
							{
								SystemConfig.getInstance().setExportShareApp(affirmCheckBox.isChecked());
								SystemConfig.getInstance().saveConfig();
							}

							// With the setting off, the file goes to the in-app upload screen and
							// the handler stops here.
							if(!SystemConfig.getInstance().isExportShareApp())
							{
				                Intent intentShare = new Intent();
				                intentShare.setClass(RoadCheckCalculateActivity.this, ShareDataUploadActivity.class);
				                intentShare.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode());
				                intentShare.putExtra("ShareFilePath", sharePath);
				                
				                startActivity(intentShare);
				                
								return;
							}
							

							// With the setting on, the file is offered to other apps through the
							// system chooser, using the URI from AppHelper.getFileUri.
							Intent intentGpsSuite = new Intent(Intent.ACTION_SEND);  
							intentGpsSuite.setType("*/*");  
							intentGpsSuite.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));
							intentGpsSuite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
							intentGpsSuite.putExtra(Intent.EXTRA_STREAM, AppHelper.getFileUri(RoadCheckCalculateActivity.this, new File(sharePath)));
							startActivity(Intent.createChooser(intentGpsSuite, getTitle()));
						}

						// No does nothing, because the export itself has already succeeded.
						@Override
						public void onNegativeClick(View view, DialogInterface dialog, int which) 
						{							
						}});
					messageDialog.show();
				}
            	else
            	{
                     showPromptById(R.string.string_prompt_export_file_succeed);
            	}
				break;

            case 8:
                showPromptById(R.string.string_prompt_export_file_failed);
                
                ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                break;
                
            default:
                break;
            }
        }
    };
	
	private void initViews()
	{
		// This is the general instance unless RoadStakeout replaces it below.
		calculateData = StakeRoadManager.getInstance();
		
		Intent intent = getIntent();
		boolean roadStakeout = intent.getBooleanExtra("RoadStakeout", false);	
		if(roadStakeout)
		{
			calculateData = RoadManager.getStakeoutInstance();
		}
		
		// Pages are added in a fixed order, and that order is the pager position each select id
		// points at: 0 coordinate list, 1 vertical list, 2 mileage/offset input, 3 coordinate
		// input, 4 multi-mileage list, 5 multi-coordinate list.
		fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());
       
		// 创建元素列表 对象
		RoadCheckCoordinateListFragment coordinateListFragment = new RoadCheckCoordinateListFragment();
		coordinateListFragment.setRoadData(calculateData);
		// Only pages given a batch listener can drive the overlay and prompts; input pages 2 and 3
		// get none.
		coordinateListFragment.setBatchListener(this);
		fragmentAdapter.addFragment(coordinateListFragment);
		
		RoadCheckVerticalCoordinateListFragment verticalCoordinateListFragment = new RoadCheckVerticalCoordinateListFragment();
		verticalCoordinateListFragment.setRoadDesign(calculateData);
		verticalCoordinateListFragment.setBatchListener(this);
		fragmentAdapter.addFragment(verticalCoordinateListFragment);
		
		RoadCheckInputMileageOffsetFragment coordinateInputFragment = new RoadCheckInputMileageOffsetFragment();
		coordinateInputFragment.setRoadCalculator(calculateData);
		fragmentAdapter.addFragment(coordinateInputFragment);
		
		RoadCheckInputCoordinateFragment checkPointInputFragment = new RoadCheckInputCoordinateFragment();
		checkPointInputFragment.setRoadLineCalc(calculateData);
		fragmentAdapter.addFragment(checkPointInputFragment);
		
		RoadCheckMultiMileageListFragment multiCoordinateListFragment = new RoadCheckMultiMileageListFragment();
		multiCoordinateListFragment.setRoadCalculator(calculateData);
		multiCoordinateListFragment.setBatchListener(this);
		fragmentAdapter.addFragment(multiCoordinateListFragment);
		
		RoadCheckMultiCoordinateListFragment multiCheckCoordinateListFragment = new RoadCheckMultiCoordinateListFragment();
		multiCheckCoordinateListFragment.setRoadCalculator(calculateData);
		multiCheckCoordinateListFragment.setBatchListener(this);
		fragmentAdapter.addFragment(multiCheckCoordinateListFragment);

		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(fragmentAdapter);
		// Swiping is turned off when the layout's pager supports it, so only the select control
		// changes pages.
		if (viewPager instanceof NoScrollViewPager) 
		{
			((NoScrollViewPager)viewPager).setNoScroll(true);
		}
		viewPager.addOnPageChangeListener(this);
		
		TabLayout tableLayout = (TabLayout)findViewById(R.id.tabLayout_Fragment);
		// The tabs stay linked to the pager but hidden, because the select control takes their
		// place.
		tableLayout.setupWithViewPager(viewPager);
		tableLayout.setVisibility(View.GONE);
		
		boolean bFlatCurve = getIntent().getBooleanExtra("FlatCurve", false);
		boolean bVerticalCurve = getIntent().getBooleanExtra("VerticalCurve", false);
		
		CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_CalculateMode);
		
		// Flat-curve and vertical-curve modes each add a single entry, so the selector is hidden
		// below.
		if(bFlatCurve)
		{
			setTitleText(getString(R.string.title_road_node_list));	
			customTextViewLayoutSelect.addLabelWithId(getString(R.string.title_road_node_list), 0);
			
		}
		else if(bVerticalCurve)
		{
			setTitleText(getString(R.string.title_road_node_list));	
			customTextViewLayoutSelect.addLabelWithId(getString(R.string.title_road_node_list), 1);
		}
		else
		{
			customTextViewLayoutSelect.addLabelWithId(getString(R.string.string_check_type_mileage_offset), 2);
			customTextViewLayoutSelect.addLabelWithId(getString(R.string.string_check_type_coordinate), 3);
			customTextViewLayoutSelect.addLabelWithId(getString(R.string.title_road_node_list), 4);
			customTextViewLayoutSelect.addLabelWithId(getString(R.string.string_check_type_batch_coordinate), 5);
		}
		
		// The listener is handed the selected entry's id (not its list index), and that id is the
		// pager position.
		customTextViewLayoutSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{
			@Override
			public void onItemSelected(View view, String selectedItem, int itemIndex)
			{
				ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
				viewPager.setCurrentItem(itemIndex);
			}
		});
		// Stakeout data or a PointCheck request opens on coordinate input (id 3); every other case
		// opens on mileage/offset input (id 2).
		if ((calculateData instanceof RoadStakeout) || getIntent().getBooleanExtra("PointCheck", false))
		{
			customTextViewLayoutSelect.selectById(3);
		}
		else
		{
			customTextViewLayoutSelect.selectById(2);
		}
		
		// A single entry leaves nothing to choose, as in the flat-curve and vertical-curve modes.
		if (customTextViewLayoutSelect.getCount() <= 1)
		{
			customTextViewLayoutSelect.setVisibility(View.GONE);
		}
		
		setClickListenerById(R.id.button_Import, new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				startImportFile();
			}
		});

		setClickListenerById(R.id.button_Export, new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				startExportFile();
			}
		});
		
		CustomInputView customInputView = (CustomInputView)findViewById(R.id.inputViewCustom);
		
		if( customInputView != null )
		{
			// Pages get the shared custom input view only once SystemConfig is ready; otherwise
			// none is assigned here.
			if( SystemConfig.getInstance().isReady())
			{
				for (int i = 0; i < fragmentAdapter.getCount(); i++) 
				{
					CommonV4Fragment fragment = fragmentAdapter.getItem(i);
					
					fragment.setInputView(customInputView);
				}
			}
		}
	}

	/** 开始导出文件 **/
	private void startExportFile() 
	{
		Intent intent = new Intent(this, FileSelectActivity.class);
		ArrayList<String> fileNameArrayList = new ArrayList<String>();
		
		// 0. 道路设计文档
		fileNameArrayList.add(TextUtil.format2("%s(*.csv)", getString(R.string.string_road_design_data)));
		// Lets the user type the output file name.
		intent.putExtra("InputNameEnable", true);
		
		// The GEO app id exports under the project's own export folder, and every other app uses
		// the general export path.
		if(AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO)
		{
			intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
		}
		else
		{
			intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
		}
		intent.putStringArrayListExtra("FileFormatList", fileNameArrayList);
		
		// Request code 225 returns through onActivityResult to the page on screen.
		startActivityForResult(intent, 225);
	}

	/** 开始导入文件 **/
	private void startImportFile() 
	{
		Intent intent = new Intent();
	    if(AppHelper.getConfig().isNotMiniSurvey())
	    {
	    	intent.setClass(this, DataFormatImportActivityV2.class);
	    }
	    else
	    {
	    	intent.setClass(this, DataFormatImportActivityV2.class);
	    }

	    // Tells the importer which format the factory currently holds; request code 234 routes the
	    // result back the same way as export.
	    intent.putExtra("DataFormatType", ReadFormatFactory.getInstance().getFormatType().getCode());

		startActivityForResult(intent, 234);
	}

	@Override
	public void onBatchModeChanged(boolean batchSelect)
	{
		// True maps to code 1 (overlay shown) and false to code 2 (overlay hidden).
		messageHandler.sendEmptyMessage(batchSelect ? 1 : 2);
	}

	@Override
	public void onCancelled()
	{
		// Code 3 hides the overlay and reloads the current page, which ends a calculation.
		messageHandler.sendEmptyMessage(3);
	}

    @Override
    public void onDataChanged() 
    {
    	// Goes through the overridden finish below, so an open panel or overlay may be dismissed
    	// instead of the activity closing.
    	finish();
    }
    
    @Override
    public void onSelectAllChanged(boolean allSelect) 
    {
		
    	// True posts 5 (import-success prompt and reload), and false posts 6 (import-failure
    	// prompt).
    	messageHandler.sendEmptyMessage(allSelect ? 5 : 6);
    }

	@Override
	public void onTitleChanged(String newTitle)
	{
	}
    
    @Override
	public void onMessageShown(String fileNameForShare, boolean bSuccessful)
	{
	     // 处理弹出消息
        Bundle bundle = new Bundle();
        bundle.putString("FileSharePath", fileNameForShare);
        
        Message msg = new Message();
        // The path travels in the bundle so that case 7 can decide whether to offer sharing.
        msg.what = bSuccessful ? 7 : 8;
        msg.setData(bundle);
        
        messageHandler.sendMessage(msg);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
		
        // Recomputed on every scroll callback from the current item: the button bar shows on pages
        // 4 and 5 only, and Import shows on page 5 only.
        setVisibilityById(R.id.linearLayout_Button, (viewPager.getCurrentItem() == 4 || viewPager.getCurrentItem() == 5) ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.button_Import, (viewPager.getCurrentItem() == 5) ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void finish()
	{
		// Each call closes at most one layer: first the input panel, then the waiting overlay, and
		// only then the activity, so a visible panel takes an extra call to leave.
		View customInputView = findViewById(R.id.inputViewCustom);
		
		if (customInputView != null && customInputView.getVisibility() == View.VISIBLE) 
		{
			customInputView.setVisibility(View.GONE);
		}
		else if (((CustomWaittingLayout)findViewById(R.id.waittingLayout)).getVisibility() == View.VISIBLE)
		{
			((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
		}
		else
		{
			super.finish();
		}
	}

    @Override
    public void onActivityResult( int requestCode , int resultCode , Intent data )
    {
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
        // The result goes straight to the page on screen. Masking keeps the low 16 bits, so codes
        // such as 225, 234 and 4899 arrive as sent.
        fragmentAdapter.getItem(viewPager.getCurrentItem()).onActivityResult(requestCode & 0xFFFF, resultCode, data);
    }
    
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
	}
	

    @Override
	public void onConfigurationChanged(Configuration newConfig) 
    {
		super.onConfigurationChanged(newConfig);
		
		CustomInputView customInputView = (CustomInputView)findViewById(R.id.inputViewCustom);
		if( customInputView != null )
		{
			if( SystemConfig.getInstance().isReady())
			{
				// The panel is hidden first; pages then get it in landscape and null in any other
				// orientation.
				customInputView.setVisibility(View.GONE);
				
				CustomInputView activeTextInput = null;
				if(AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE )
				{
					activeTextInput = customInputView;
				}
				
				for (int i = 0; i < fragmentAdapter.getCount(); i++) 
				{
					CommonV4Fragment fragment = fragmentAdapter.getItem(i);
					
					fragment.setInputView(activeTextInput);
				}
			}
		}
	}

	@Override
    protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_road_check_calculate);
		
		initViews();
	}

	public void onEventMainThread(DisconnectEvent event) 
    {
        // The event is forwarded only while the coordinate input page is showing; on other pages
        // it has no effect.
        if( event == null )
        {
            return ;
        }

		ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
		if(fragment instanceof RoadCheckInputCoordinateFragment)
		{
			((RoadCheckInputCoordinateFragment) fragment).fillFromDeviceLocation();
		}
    }

    public void onEventMainThread(StationEvent event) 
    {  
    	// A missing event or observation shows the survey-failed prompt whatever page is showing.
    	if( event == null || event.getObservation() == null)
        {
        	showPromptById(R.string.string_prompt_survey_failed);
        	return;
        }

    	ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
		
		if(fragment instanceof RoadCheckInputCoordinateFragment)
		{
			((RoadCheckInputCoordinateFragment) fragment).fillFromLocationSource(event.getObservation());
		}
    }
}
