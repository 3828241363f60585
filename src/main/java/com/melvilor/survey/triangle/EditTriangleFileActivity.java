/*
 * Edits a triangulated surface built from two coordinate lists, main points and boundary points,
 * with a 3D preview, all paged in a ViewPager over the static triangleFileData model. Opening with
 * an existing model reloads it from file on a worker thread and then builds the pages; otherwise
 * the editor starts with two empty lists. Showing the preview while a list is modified rebuilds
 * the triangle net in the background and sets needRecalculate, and OK then copies lists and
 * triangles into the model and saves it as binary. Worker threads report back through uiHandler
 * message codes, and import or LandXML export results come back through onActivityResult.
 */
package com.melvilor.survey.triangle;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.cloud.FunctionType;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.PointFileFormat2;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.CoordinateListFragment;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.trianglelib.CTriangleNetCalculate;
import com.melvilor.trianglelib.tagTriangleItem;

import app.cad.entity.PointEntity;

import java.io.File;
import java.util.ArrayList;

public class EditTriangleFileActivity extends CommonBaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, CoordinateListFragment.ProcessListener
{
	/**
	 * Static model shared with the caller. If it is non-null when this activity is created, it is
	 * treated as an existing file to reload. exitEditor empties it with clear() but leaves the
	 * reference set.
	 */
	public static TriangleNetModel	triangleFileData = null;
	private CommonFragmentAdapter	pagerAdapter;
	private CoordinateListFragment	firstListFragment = null;
	private CoordinateListFragment	secondListFragment = null;
	private TriangleNetPreviewFragment	previewFragment = null;
	
	/**
	 * Set only by handler message 4 after the lists are re-synced for a new net. OK saves to the
	 * model only while it is true and then resets it. finish() asks before leaving while it is
	 * true.
	 */
	private boolean					needRecalculate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fragment_library);
		
		setTitleText(getString(R.string.string_elevation_control_type_triangle_file));

		initControls();
	}

	@Override
	public void onPageSelected(int arg0)
	{

	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	/**
	 * Also fires while the pager settles after setCurrentItem, so it is where button visibility
	 * follows the page. Add, Library and Import show only on the two list pages. Export shows only
	 * off those pages, and only when lists exist. Swiping is locked on the preview so drags reach
	 * the 3D view.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
		
		setVisibilityById(R.id.button_Add, (currentFragment == firstListFragment || currentFragment == secondListFragment) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.button_Library, (currentFragment == firstListFragment || currentFragment == secondListFragment) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.button_Import, (currentFragment == firstListFragment || currentFragment == secondListFragment) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.button_Export, (firstListFragment != null && (currentFragment != firstListFragment && currentFragment != secondListFragment)) ? View.VISIBLE : View.GONE);
		viewPager.setNoScroll(currentFragment == previewFragment);
		
		// Message 4 is sent on every scroll callback that lands on the preview while either list
		// reports changes.
		if (currentFragment == previewFragment && ((firstListFragment != null && firstListFragment.isModified()) || (secondListFragment != null && secondListFragment.isModified())))
		{
			uiHandler.sendEmptyMessage(4);
		}
	}
	
	/**
	 * Activity-level touches reach the 3D preview only when it is the current page. Default
	 * handling still runs afterwards.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
		if (currentFragment instanceof TriangleNetPreview3DFragment)
		{
			((TriangleNetPreview3DFragment) currentFragment).handleTouch(event);
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	public void onBatchModeChanged(boolean isBatchMode)
	{
		// Code 1 shows the waiting layout. Code 2 hides it and reloads both lists.
		uiHandler.sendEmptyMessage(isBatchMode ? 1 : 2);
	}
	
	@Override
	public void onDone()
	{
		uiHandler.sendEmptyMessage(3);
	}
	
	/**
	 * The custom keypad is bound to the name field only when its view exists and the system config
	 * is ready.
	 */
	private void initControls()
	{
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Library, this);
		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_Import, this);
		setClickListenerById(R.id.button_Export, this);
		
		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (inputView != null && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputView);
		}
		
		if (triangleFileData != null)
		{
			setTextById(R.id.editText_Name, triangleFileData.surfaceName);

			// Pages are built later, by message -1, after the file has been reloaded off the UI
			// thread.
			uiHandler.sendEmptyMessage(0);
		}
		else
		{
			triangleFileData = new TriangleNetModel();

			firstListFragment = new CoordinateListFragment(this);
			// The second list, made with argument 2, holds the boundary (aux) points in
			// refreshFragments and when saving.
			secondListFragment = new CoordinateListFragment(this, 2);
			
			refreshFragments();
		}
	}
	
	/**
	 * Builds a fresh adapter and a fresh preview on each call. List pages sit at index 0 and 1 and
	 * the preview at index 2; OK depends on that order. Lists are created here only if the model
	 * has points and a fragment is missing. An existing model with no points at all gets the
	 * preview page alone.
	 */
	protected void refreshFragments()
	{
		if ((triangleFileData.points.size() > 0 || triangleFileData.auxPoints.size() > 0) && (firstListFragment == null || secondListFragment == null))
		{
			firstListFragment = new CoordinateListFragment(this);
			firstListFragment.replaceCoordinates(triangleFileData.points);
			secondListFragment = new CoordinateListFragment(this, 2);
			secondListFragment.replaceCoordinates(triangleFileData.auxPoints);
		}
		
		pagerAdapter = new CommonFragmentAdapter(getSupportFragmentManager());
		
		previewFragment = new TriangleNetPreview3DFragment();
		previewFragment.setPoints(triangleFileData.points);
		previewFragment.setBoundaryPoints(triangleFileData.auxPoints);
		previewFragment.setTriangles(triangleFileData.getTriangles());

		if (firstListFragment != null)
		{
			setVisibilityById(R.id.button_Add, View.VISIBLE);
			setVisibilityById(R.id.button_Library, View.VISIBLE);
			setVisibilityById(R.id.button_Import, View.VISIBLE);
			
			pagerAdapter.addFragment(firstListFragment);
			pagerAdapter.addFragment(secondListFragment);
		}
		
		pagerAdapter.addFragment(previewFragment);
		
		NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
		tabLayout.setupWithViewPager(viewPager);
		// With the preview as the only page, its title becomes the screen title, and the tabs and
		// swiping are turned off.
		if ( pagerAdapter.getCount() <= 1 )
		{
			setTitleText(pagerAdapter.getItem(0).getTitle());
			viewPager.setNoScroll(true);
			tabLayout.setVisibility(View.GONE);
		}
		else if (triangleFileData.points.size() <= 0 && triangleFileData.auxPoints.size() > 0)
		{
			viewPager.setCurrentItem(1);
		}
	}

	/**
	 * Calls super.finish() directly, which skips the prompts in the overridden finish().
	 */
	private void exitEditor()
	{
		triangleFileData.clear();
		
		super.finish();
	}
	
	/**
	 * Back handling is checked in order, and each step consumes the close. An open keypad is
	 * hidden first. Then batch mode on the current list page is left. A visible waiting layout,
	 * meaning background work is running, blocks closing. Only after that does it exit or ask to
	 * save.
	 */
	@Override
	public void finish()
	{
		View inputLayout = findViewById(R.id.inputViewCustom);
		if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE)
		{
			inputLayout.setVisibility(View.GONE);
			
			return;
		}
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		if (firstListFragment == pagerAdapter.getItem(viewPager.getCurrentItem()))
		{
			if (firstListFragment.clearBatchMode())
			{
				return;
			}
		}
		else if (secondListFragment == pagerAdapter.getItem(viewPager.getCurrentItem()))
		{
			if (secondListFragment.clearBatchMode())
			{
				return;
			}
		}
		
		if (((CustomWaittingLayout) findViewById(R.id.waittingLayout)).getVisibility() == View.VISIBLE)
		{
			return;
		}
		
		// Leaves without asking when no recalculation is pending and no list reports edits.
		if (!needRecalculate && (firstListFragment == null || !firstListFragment.isModified()) && (secondListFragment == null || !secondListFragment.isModified()))
		{
			exitEditor();
			return;
		}
		
		MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_data_change_cinfirm_save, R.string.button_save, R.string.button_no, false);
		messageDialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View v, DialogInterface dialog, int whichClicked)
			{
				// The first OK may only speak a name error, jump to the preview, or save. Saving
				// resets needRecalculate, so the second OK runs only if the name is filled and the
				// first call stopped before the save step.
				onClick(findViewById(R.id.button_OK));
				
				if (!isTextEmpty(R.id.editText_Name) && needRecalculate)
				{
					onClick(findViewById(R.id.button_OK));
				}
			}

			@Override
			public void onNegativeClick(View v, DialogInterface dialog, int whichClicked)
			{
				exitEditor();
			}
		});
		messageDialog.show();
	}
	

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		// Forwarded first so fragments handle their own results, including the 237 point-library
		// result, which has no branch here. Masking with 0xffff drops the upper 16 bits that
		// fragment-started requests carry. For example, (1 << 16) + 234 = 65770 masks back to 234.
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		final CommonV4Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
		currentFragment.onActivityResult(requestCode & 0xffff, resultCode, data);
		
		// 998 is treated as the success code; this activity also returns 998 from OK.
		if (998 == resultCode && data != null)
		{
			if ((requestCode & 0xffff) == 234)
			{
				final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
				final String strRootPath = data.getStringExtra("RootPath");
				
				// The import goes to whichever list page was current when the result arrived. A
				// non-empty import replaces that whole list, and an empty one leaves it untouched.
				// Message 5 reports success and 6 reports failure.
				uiHandler.sendEmptyMessage(1);
				if (firstListFragment == currentFragment)
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							PointFileFormat2.getInstance().importFile(formatKeyId, strRootPath);
	
							ArrayList<PointEntity> pointList = PointFileFormat2.getInstance().getPoints();
							
							if (firstListFragment != null && pointList.size() > 0 )
							{
								firstListFragment.clearCoordinates();
								firstListFragment.addCoordinates(pointList);
							}
							
							uiHandler.sendEmptyMessage((pointList.size() > 0) ? 5: 6);
						}
					}).start();
				}
				else if (secondListFragment == currentFragment)
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							PointFileFormat2.getInstance().importFile(formatKeyId, strRootPath);
	
							ArrayList<PointEntity> pointList = PointFileFormat2.getInstance().getPoints();
							
							if (secondListFragment != null && pointList.size() > 0 )
							{
								secondListFragment.clearCoordinates();
								secondListFragment.addCoordinates(pointList);
							}
							
							uiHandler.sendEmptyMessage((pointList.size() > 0) ? 5: 6);
						}
					}).start();
				}
			}
			else if ((requestCode & 0xffff) == 225)
			{
				data.getIntExtra("FormatKeyId", -1);
				// RootPath is used as the full output file path. Its extra also travels in the
				// bundle so message 7 can offer to share the file.
				final String strRootPath = data.getStringExtra("RootPath");
	
				uiHandler.sendEmptyMessage(1);
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						boolean success = saveToFile(strRootPath);	
						
						Bundle bundle = new Bundle();
						bundle.putString("FileSharePath", strRootPath);
						Message message = new Message();
						message.what = success ? 7 : 8;
						message.setData(bundle);		
		
						uiHandler.sendMessage(message);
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
		case R.id.button_OK:
			{
				// A name is required before anything else happens. The error is spoken and the
				// editor stays open.
				if (isTextEmpty(R.id.editText_Name))
				{
					speakResource(R.string.string_prompt_input_name_error);
					return;
				}
				
				// Edited lists must be triangulated first. Jumping to page 2, the preview,
				// triggers message 4, and the user presses OK again to save.
				if (firstListFragment != null && firstListFragment.isModified()
						|| secondListFragment != null && secondListFragment.isModified())
				{
					ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
					viewPager.setCurrentItem(2);
					return;
				}
				
				triangleFileData.surfaceName = getViewText(R.id.editText_Name);
				
				// A new model is named after the surface. A counter is added while the resolved
				// path exists: if Road.tnb and Road_1.tnb exist, the path becomes Road_2.tnb.
				if (triangleFileData.filePath.isEmpty())
				{
					triangleFileData.filePath = TextUtil.format2("@/%s.tnb", triangleFileData.surfaceName);
					
					int i = 0;
					while (new File(triangleFileData.getFilePath()).exists())
					{
						triangleFileData.filePath = TextUtil.format2("@/%s_%d.tnb", triangleFileData.surfaceName, ++i);
					}
				}
				
				// The model is written only after a rebuild. Triangles come from the preview,
				// which message 4 filled. resetFileHash runs before saveBinary so the stored hash
				// matches the new content.
				if (firstListFragment != null && needRecalculate)
				{
					needRecalculate = false;
					
					triangleFileData.points.clear();
					triangleFileData.points.addAll(firstListFragment.getCoordinates());
					triangleFileData.auxPoints.clear();
					triangleFileData.auxPoints.addAll(secondListFragment.getCoordinates());
					triangleFileData.setTriangles(previewFragment.getTriangles());
					
					triangleFileData.resetFileHash();
					triangleFileData.saveBinary();
				}
				
				// 998 is returned even when nothing was saved.
				setResult(998);
				
				// The keypad is hidden first; otherwise finish() would only close it and return.
				setVisibilityById(R.id.inputViewCustom, View.GONE);
				
				finish();
			}
			break;
			
		case R.id.button_Add:
			{
				ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
				// Opens coordinate entry on the list page that is currently shown. On the preview
				// the button does nothing.
				if (firstListFragment == pagerAdapter.getItem(viewPager.getCurrentItem()))
				{
					firstListFragment.launchCoordinateInput();
				}
				else if (secondListFragment == pagerAdapter.getItem(viewPager.getCurrentItem()))
				{
					secondListFragment.launchCoordinateInput();
				}
			}
			break;
			
		case R.id.button_Library:
			{
				// Clears the static selection before opening the library in list-select mode.
				PointLibraryActivityV2.selectedPointIds = null;
				Intent intent = new Intent();
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT_LIST.getValue());			
				intent.setClass(this, PointLibraryActivityV2.class);
				startActivityForResult(intent, 237);
			}
			break;
			
		case R.id.button_Import:
			{
				Intent intent = new Intent();
				// The current point format type preselects the importer. The result comes back as
				// request 234.
				intent.putExtra("DataFormatType", PointFileFormat2.getInstance().getFormatType().getCode());
	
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
			break;
			
		case R.id.button_Export:
			{
				// Export needs both list fragments, because saveToFile reads them.
				if (firstListFragment == null)
				{
					return;
				}
				
	    	    Intent intent = new Intent(this, FileSelectActivity.class);
	    	    ArrayList<String> listFileFormat = new ArrayList<String>();
	    	    intent.putExtra("InputNameEnable", true);

				String	strFormatName = TextUtil.format2("%s(*.XML)", getString(R.string.label_format_name_landxml));
	    	    
    	    	listFileFormat.add(strFormatName);
	    	    
	    	    // The export root folder depends on the app configuration. LandXML is the only
	    	    // format offered, and the chosen file returns as request 225.
	    	    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO)
	    	    {
					intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
	    	    }
	    	    else
	    	    {
					intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
	    	    }
	    	    intent.putStringArrayListExtra("FileFormatList", listFileFormat);
	    	    startActivityForResult(intent, 225);
			}
			break;
			
		default:
			break;
		}
	}
	

    /**
     * Exports the current lists and preview triangles, not triangleFileData, so unsaved edits are
     * included. The temporary model is cleared after the LandXML write, and the write result is
     * returned.
     */
    private boolean saveToFile(String strFilePath)
    {
    	TriangleNetModel	landXmlFile = new TriangleNetModel();
    	
    	landXmlFile.surfaceName = getViewText(R.id.editText_Name);
    	landXmlFile.points.addAll(firstListFragment.getCoordinates());
    	landXmlFile.auxPoints.addAll(secondListFragment.getCoordinates());
    	landXmlFile.setTriangles(previewFragment.getTriangles());
    	
    	boolean bResult = landXmlFile.saveLandXml(strFilePath);
    	landXmlFile.clear();
    	
    	return bResult;
    }
    
	/**
	 * The keypad is hidden on rotation and rebound only in landscape. Binding null in portrait
	 * detaches it from the name field.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (inputView != null && SystemConfig.getInstance().isReady())
		{
			inputView.setVisibility(View.GONE);
			bindInputView(R.id.editText_Name, AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? inputView : null);
		}
	}
	
	/**
	 * UI-thread dispatcher for worker results. 0 starts a reload, and -1 builds the pages after
	 * it. 1 shows the waiting layout. 2, 3, 5, 6, 7 and 8 each hide it, and 4 starts a rebuild.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// The waiting layout is shown before reloadFromFile. Message -1 then
						// builds the pages, and 2 hides the waiting layout again and loads the
						// lists.
						uiHandler.sendEmptyMessage(1);
						triangleFileData.reloadFromFile();
						
						uiHandler.sendEmptyMessage(-1);
					}
				}).start();
				break;
				
			case -1:
				refreshFragments();
				uiHandler.sendEmptyMessage(2);
				break;

			case 1:
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);
				break;
			
			case 2:
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				if (firstListFragment != null)
				{
					firstListFragment.loadData();
					secondListFragment.loadData();
				}
				break;

			// Sent from onDone: ends batch mode on both lists once their work is finished.
			case 3:
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				if (firstListFragment != null)
				{
					firstListFragment.clearBatchMode();
					secondListFragment.clearBatchMode();
				}
				break;
				
			case 4:
				// Each list re-applies its own coordinates and reloads its view. The flag then
				// marks the model as needing to be saved.
				if (firstListFragment != null)
				{
					firstListFragment.replaceCoordinates(firstListFragment.getCoordinates());
					firstListFragment.loadData();
					secondListFragment.replaceCoordinates(secondListFragment.getCoordinates());
					secondListFragment.loadData();
					needRecalculate = true;
				}
				
				// Rebuild the triangle net from the edited point lists in the background
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						uiHandler.sendEmptyMessage(1);
	
						if (firstListFragment != null)
						{
							ArrayList<PointEntity> listPoint = firstListFragment.getCoordinates();
							ArrayList<PointEntity> listBoundaryPoint = secondListFragment.getCoordinates();
							
							// The first list supplies the triangulation vertices and the second
							// supplies the boundary. The triangles are copied out by index after
							// calculate().
							CTriangleNetCalculate triangleNet = new CTriangleNetCalculate();
							for (PointEntity point : listPoint)
							{
								triangleNet.addPoint(point.x, point.y, point.z);
							}
							
							for (PointEntity point : listBoundaryPoint)
							{
								triangleNet.addBoundaryPoint(point.x, point.y, point.z);
							}
							triangleNet.calculate();
							
							ArrayList<tagTriangleItem>	listTriangle = new ArrayList<tagTriangleItem>();
							for (int i = 0; i < triangleNet.getTriangleCount(); ++i)
							{
								listTriangle.add(triangleNet.getTriangle(i));
							}
							
							// The preview receives the same list objects that were triangulated,
							// so what it shows matches what OK saves.
							previewFragment.setPoints(listPoint);
							previewFragment.setBoundaryPoints(listBoundaryPoint);
							previewFragment.setTriangles(listTriangle);
						}
						
						// Sent after the rebuild, even without lists, so the waiting layout is
						// always hidden.
						uiHandler.sendEmptyMessage(2);
					}
				}).start();
				break;
			
			case 5:
				speakResource(R.string.string_prompt_import_file_succeed);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				if (firstListFragment != null)
				{
					firstListFragment.loadData();
					secondListFragment.loadData();
				}
				break;

			case 6:
				speakResource(R.string.note_import_fail);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				break;
			
			case 7:
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				{
					Bundle bundle = msg.getData();
					final String strSharePathFile = bundle.getString("FileSharePath");
					
					// An empty or missing path skips the share dialog and only announces success.
					if ( strSharePathFile != null && strSharePathFile.length() > 0 )
					{
						LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);
						
						TextView textView =  (TextView) dialogLayout.findViewById(R.id.textView_Message);
				        textView.setText(R.string.string_prompt_export_file_and_share);
				        final CheckBox checkBox =  (CheckBox) dialogLayout.findViewById(R.id.checkBox_Affirm);
				        // The checkbox starts from the saved share preference. Below, the
				        // preference is saved only when the user changed it.
				        checkBox.setChecked(SystemConfig.getInstance().isExportShareApp());
				        checkBox.setText(getString(R.string.string_share_third_party_software));
				        
					    MessageDialog	dlg = new MessageDialog(EditTriangleFileActivity.this, dialogLayout, EditTriangleFileActivity.this.getString(R.string.string_prompt), getString(R.string.button_yes), getString(R.string.button_no));
					    dlg.setListener(new MessageDialog.OnButtonClickListener() {				
							@Override
							public void onPositiveClick(View v, DialogInterface dialog, int whichClicked)
							{
								if (SystemConfig.getInstance().isExportShareApp() != checkBox.isChecked())
								{
									SystemConfig.getInstance().setExportShareApp(checkBox.isChecked());
									SystemConfig.getInstance().saveConfig();
								}
								
								// With third-party sharing off, the file goes to the in-app upload
								// screen instead.
								if (!SystemConfig.getInstance().isExportShareApp())
								{
									Intent intent = new Intent();
									intent.setClass(EditTriangleFileActivity.this, ShareDataUploadActivity.class);
									intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode());
									intent.putExtra("ShareFilePath", strSharePathFile);
									startActivity(intent);
									
									return;
								}
								
								// The system chooser shares the file through a Uri from
								// AppHelper.getFileUri. FLAG_ACTIVITY_NEW_TASK is set on the send
								// intent.
								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("*/*");
								shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));
								shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								shareIntent.putExtra(Intent.EXTRA_STREAM, AppHelper.getFileUri(EditTriangleFileActivity.this, new File(strSharePathFile)));
								startActivity(Intent.createChooser(shareIntent, getTitle()));
							}

							@Override
							public void onNegativeClick(View v, DialogInterface dialog, int whichClicked)
							{

							}
						});
					    dlg.show();
					}
					else
					{
						speakResource(R.string.string_prompt_export_file_succeed);
					}
				}
				break;
				
			// Export failure is spoken and the waiting layout is hidden. No dialog is shown.
			case 8:
				speakResource(R.string.string_prompt_export_file_failed);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
		}

	};
}
