/*
 * Edits a road design held by the StakeRoadManager singleton across a file check page and a
 * preview page, then saves it to a .rob file or discards it. Background work posts numbered
 * messages to messageHandler, which runs on the main thread and shows or hides the waiting layout,
 * speaks results or opens RoadCheckCalculateActivity. Leaving goes through finish, which first
 * hides the custom keyboard, refuses while waiting, and asks to save when the manager reports
 * edits. saveRoad and discardAndFinish end through super.finish, so that prompt does not run
 * again.
 */
package com.melvilor.survey.road;

import android.content.DialogInterface;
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
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;

/**
 * 道路设计
 */
public class RoadDesignActivity extends CommonBaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
	private CommonFragmentAdapter	pagerAdapter;

	/**
	 * Compared by identity in onPageScrolled to tell whether the preview page is the active one.
	 */
	private RoadPreviewFragment	previewFragment	= null;

	// 消息队列
	private Handler	messageHandler	= new Handler()
	{

		@Override
		public void handleMessage(Message type)
		{
			// Codes 1 and 2 show and hide the waiting layout; 5 to 8 speak an import or export
			// result and hide it; 9 only speaks the calculation error, leaving the layout to the
			// message sent after it.
			switch (type.what)
			{
			case 1:
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);
				break;
			case 2:
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				break;

			case 3:
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);
				// Recalculates with interval -1.0 on the main thread, then reloads the preview
				// from the manager's new nodes.
				StakeRoadManager.getInstance().designCalculate(MakeType.MAKE_TYPE_INTEGRAL_MARK, -1.0, 0.0);
				previewFragment.loadData();
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				break;
				
			case 5:
				speakResource(R.string.string_prompt_import_file_succeed);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				break;

			case 6:
				speakResource(R.string.note_import_fail);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				break;

			case 7:
				speakResource(R.string.string_prompt_export_file_succeed);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				break;

			case 8:
				speakResource(R.string.string_prompt_export_file_failed);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				break;

			case 9:
				speakResource(R.string.string_prompt_line_calculate_error);
				break;
				
			case 10:
				
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				
				// Sent by the check button's thread after designCalculate returns SUCCEED or
				// ERROR_TYPE_LENGTH_INVALID.
				Intent checkIntent = new Intent();
				checkIntent.setClass(RoadDesignActivity.this, RoadCheckCalculateActivity.class);
				startActivity(checkIntent);
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common_fragment_library);
		setTitleText(getString(R.string.title_road_design));
		initViews();
	}

	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Add, this);

		setVisibilityById(R.id.button_Add, View.VISIBLE);

		setTextById(R.id.button_Add, getString(R.string.button_check));
		setTextById(R.id.button_OK, getString(R.string.button_save));
		setTextById(R.id.editText_Name, StakeRoadManager.getInstance().getRoadName());

		pagerAdapter = new CommonFragmentAdapter(getSupportFragmentManager());

		RoadCheckFileFragment desighFragment = new RoadCheckFileFragment();
		pagerAdapter.addFragment(desighFragment);

		previewFragment = new RoadPreviewFragment();
		previewFragment.setRoadDesign(StakeRoadManager.getInstance());
		pagerAdapter.addFragment(previewFragment);

		NoScrollViewPager pager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(this);
		pager.setCurrentItem(0);

		TabLayout layout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
		layout.setupWithViewPager(pager);

		// With a single page, its title becomes the activity title, and swiping and tabs are
		// turned off.
		if (pagerAdapter.getCount() <= 1)
		{
			setTitleText(pagerAdapter.getItem(0).getTitle());
			pager.setNoScroll(true);
			layout.setVisibility(View.GONE);
		}

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		// Every page gets the same custom input view, but only when it exists and SystemConfig is
		// ready.
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputView);

			for (int i = 0; i < pagerAdapter.getCount(); ++i)
			{
				pagerAdapter.getItem(i).setInputView(inputView);
			}
		}
	}

	/**
	 * 保存道路
	 */
	private void saveRoad()
	{
		String strPath = getViewText(R.id.editText_Name);
		if (null != strPath && !strPath.isEmpty())
		{
			if (TextUtil.containsIllegalChar(strPath))
			{
				speakResource(R.string.string_prompt_name_error);
				requestFocusById(R.id.editText_Name);
				return;
			}

			// The checks run in order: a non-empty name, no illegal characters, then at least one
			// design item; each failure speaks a prompt and keeps the activity open.
			if (StakeRoadManager.getInstance().getDesignItemCount() <= 0)
			{
				speakResource(R.string.toast_road_input_flat_curve);
				return;
			}

			StakeRoadManager.getInstance().setRoadName(strPath);

			// A Position below zero, including the -1 default when the extra is absent, means a
			// new road; otherwise the caller's filePath is overwritten.
			int nPosition = getIntent().getIntExtra("Position", -1);

			Intent intent = new Intent();
			intent.putExtra("Position", nPosition);
			if (0 > nPosition)
			{
				RoadFileItem roadFileItem = new RoadFileItem();
				roadFileItem.filePath = TextUtil.format2("@/%s.rob", strPath);
				// Example: for the name A, if A.rob exists the loop tries A_1.rob, then A_2.rob,
				// until it finds a path that does not exist.
				int i = 0;
				while ((new File(roadFileItem.getFullPath())).exists())
				{
					++i;
					roadFileItem.filePath = TextUtil.format2("@/%s_%d.rob", strPath, i);
				}

				StakeRoadManager.getInstance().saveFile(roadFileItem.getFullPath());
				intent.putExtra("filePath", roadFileItem.getFullPath());
			}
			else
			{
				intent.putExtra("filePath", getIntent().getStringExtra("filePath"));
				StakeRoadManager.getInstance().saveFile(getIntent().getStringExtra("filePath"));
			}

			// The caller receives result code 998 with Position and filePath; super.finish skips
			// the unsaved-edit prompt, and the manager is not cleared on this path.
			setResult(998, intent);

			// 结束
			super.finish();
		}
		else
		{
			// 提示错误
			speakResource(R.string.string_prompt_input_name_null);
			requestFocusById(R.id.editText_Name);
		}
	}

	@Override
	public void finish()
	{
		// 查找自定义键盘
		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && View.VISIBLE == inputView.getVisibility())
		{
			inputView.setVisibility(View.GONE);
			// 仅隐藏键盘
			return;
		}

		// 防止等待窗口显示的时候退出
		if (View.VISIBLE == ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).getVisibility())
		{
			return;
		}

		// Saving goes through onClick so it gets the same validation as the save button; if
		// validation fails, the activity stays open.
		if (StakeRoadManager.getInstance().isEditChange())
		{
			MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.dialog_message_save_road, R.string.button_save,
					R.string.button_no);
			dialog.setListener(new MessageDialog.OnButtonClickListener()
			{

				@Override
				public void onPositiveClick(View dialogView, DialogInterface dialog, int which)
				{
					RoadDesignActivity.this.onClick(findViewById(R.id.button_OK));
				}

				@Override
				public void onNegativeClick(View dialogView, DialogInterface dialog, int which)
				{
					discardAndFinish();
				}
			});
			dialog.show();
		}
		else
		{
			discardAndFinish();
		}
	}

	private void discardAndFinish()
	{
		// Drops the unsaved design from the shared manager before super.finish ends the activity
		// without the checks above.
		StakeRoadManager.getInstance().clear();

		// 结束
		super.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment activeFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
		// Requests started from a fragment carry the fragment's index in the upper 16 bits, so
		// only the low 16 bits are passed to the current page.
		activeFragment.onActivityResult(0xFFFF & requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_OK:
			saveRoad();
			break;

		case R.id.button_Add:

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ErrorType errorType = null;
					// Example: if designCalculate returns ERROR_TYPE_LENGTH_INVALID, message 9
					// speaks the error and message 10 still opens the check screen; any other
					// failure sends 9 and then 2 to hide the waiting layout.
					messageHandler.sendEmptyMessage(1);
					errorType = StakeRoadManager.getInstance().designCalculate(MakeType.MAKE_TYPE_INTEGRAL_MARK, -1.0, 0.0);

					if (ErrorType.SUCCEED != errorType)
					{
						messageHandler.sendEmptyMessage(9);
					}

					if ( (ErrorType.SUCCEED == errorType) || (ErrorType.ERROR_TYPE_LENGTH_INVALID == errorType))
					{
						messageHandler.sendEmptyMessage(10);
					}
					else
					{
						messageHandler.sendEmptyMessage(2);
					}
				}
			}).start();

			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			inputView.setVisibility(View.GONE);
			// 竖屏时不使用自定义键盘
			if (Configuration.ORIENTATION_LANDSCAPE != AppHelper.getScreenOrientation())
			{
				inputView = null;
			}
			bindInputView(R.id.editText_Name, inputView);

			for (int i = 0; i < pagerAdapter.getCount(); ++i)
			{
				pagerAdapter.getItem(i).setInputView(inputView);
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		// 当前活动的是哪个view
		NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment activeFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
		// While the preview page is active, swiping is locked and the button bar is hidden.
		viewPager.setNoScroll((activeFragment == previewFragment));
		setVisibilityById(R.id.linearLayout_Button, (activeFragment == previewFragment) ? View.GONE : View.VISIBLE);

		// The road is recalculated only when edits are pending or no nodes exist yet, and the
		// check repeats on each scroll callback.
		if ((activeFragment == previewFragment) && (StakeRoadManager.getInstance().isEditChange() || (StakeRoadManager.getInstance().getRoadNodeCount() <= 0)))
		{
			// 计算道路
			messageHandler.sendEmptyMessage(3);
		}
		
		if (previewFragment != null) {
			// Drawing is enabled only while the preview page is active.
			previewFragment.setDrawEnabled((activeFragment == previewFragment));
		}
	}

	@Override
	public void onPageSelected(int pos)
	{
	}

}
