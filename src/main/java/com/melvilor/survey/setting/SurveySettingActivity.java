/*
 * Builds a tabbed settings screen whose pages depend on a survey work mode. The mode comes from
 * the "SurveyWorkMode" intent extra, or else from SurveyManager's current mode. onCreate sets the
 * layout, then initFragments fills one adapter with a point-record page, at most one mode-specific
 * page and, for most modes, info and menu display pages, and picks the starting tab. The bottom
 * buttons act on whichever page the ViewPager shows, and a page-change listener shows or hides
 * them by page type. OK asks every page to validate and ends the activity with result 998 or 100.
 */
package com.melvilor.survey.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.WorkMode;

public class SurveySettingActivity extends CommonBaseFragmentActivity implements View.OnClickListener
{

    /**
     * Pages in tab order, assigned once in initFragments, so every handler that reads it relies on
     * onCreate having run. Handlers find the shown page by using the ViewPager's current index
     * into this adapter.
     */
    private CommonFragmentAdapter fragmentAdapter;
    
	/**
	 * Asks for confirmation and, on OK, calls resetSettings on the shown page. A page that is not
	 * a SettingFragment is left alone, and Cancel does nothing.
	 */
	private void showClearSettingDialog()
	{
		MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_message_delete_setting, R.string.button_ok, R.string.button_cancel);
		messageDialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View v, DialogInterface dialog, int which)
			{
                ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
                CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
                if (fragment instanceof SettingFragment)
                {
                    ((SettingFragment) fragment).resetSettings();
                }
			}

			@Override
			public void onNegativeClick(View v, DialogInterface dialog, int which) 
			{
			}
		});
		messageDialog.show();
	}

	/**
	 * Same confirmation flow as the clear dialog, but the positive button calls loadSettings on
	 * the shown SettingFragment.
	 */
	private void showDefaultSettingDialog() 
	{
		MessageDialog messageDialog = new MessageDialog(
				this,
				R.string.string_prompt,
				R.string.string_prompt_message_used_default_setting,
                R.string.button_ok,
                R.string.button_cancel);

		messageDialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View v, DialogInterface dialog, int which) 
			{
                ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
				CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
				if(fragment instanceof SettingFragment)
				{
					((SettingFragment)fragment).loadSettings();
				}
			}

			@Override
			public void onNegativeClick(View v, DialogInterface dialog, int which) 
			{
			}
		});
		messageDialog.show();
	}
	
	/**
	 * Every result goes only to the page now shown; other pages never see it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
        CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());

        // The mask keeps the low 16 bits and drops the fragment index that the support library
        // packs above them for requests started from a fragment; e.g. 0x20000 | 5 arrives here and
        // the page receives 5.
        fragment.onActivityResult(0xffff & requestCode, resultCode, data);
	}

	/**
	 * 成员变量的初始化
	 */
	private void initFragments()
	{
        // Wires all five bottom buttons to onClick; their visibility is handled later by the
        // page-change listener.
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Default, this);
        setClickListenerById(R.id.button_Backspace, this);
        setClickListenerById(R.id.button_Add, this);
        setClickListenerById(R.id.button_Clear, this);

		// The intent extra wins; when it is absent, the default is the code of the mode
		// SurveyManager currently holds, which fromCode turns back into a WorkMode.
		WorkMode currentWorkMode = WorkMode.fromCode(getIntent().getIntExtra("SurveyWorkMode", SurveyManager.getInstance().getWorkMode().getCode()));
		
        // Record mode starts as SMOOTH and the chain below takes the first match, so order
        // matters. A TPS device in control-point mode still gets CONTROL because that test comes
        // first. A TPS device in plain WORK_MODE_SURVEY gets TPS_SURVEY even with PPK enabled,
        // since STOP_GO is reached only when no earlier branch matched.
        PointRecordMode pointRecordMode = PointRecordMode.POINT_RECORD_MODE_SMOOTH;

        if (currentWorkMode == WorkMode.WORK_MODE_SURVEY_CONTROL_POINT)
        {
            pointRecordMode =  PointRecordMode.POINT_RECORD_MODE_CONTROL;
        }
        else if (currentWorkMode == WorkMode.WORK_MODE_SURVEY_BASE_POINT)
        {
            pointRecordMode =  PointRecordMode.POINT_RECORD_MODE_BASE_SURVEY;
        }
        else if (currentWorkMode == WorkMode.WORK_MODE_SURVEY_AUTO_POINT)
        {
            pointRecordMode =  PointRecordMode.POINT_RECORD_MODE_CONTINUUM;
        }
        else if (currentWorkMode == WorkMode.WORK_MODE_SURVEY_TPS
                || currentWorkMode == WorkMode.WORK_MODE_SURVEY_TPS_OFFSET
                || AppHelper.isTpsDevice())
        {
            pointRecordMode =  PointRecordMode.POINT_RECORD_MODE_TPS_SURVEY;
        }
        else if (currentWorkMode == WorkMode.WORK_MODE_SURVEY
                && PointSurveyConfig.getInstance().isEnablePPK())
        {
            pointRecordMode =  PointRecordMode.POINT_RECORD_MODE_STOP_GO;
        }
		
        // Pages are added in the order they appear as tabs, and both the start index and the
        // DisplayView index below depend on that order.
        fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());

        int nMainFragmentPosition = 0;

        Bundle bundle = new Bundle();
        // The chosen record mode reaches the record page only through the "mode" argument, as its
        // integer value.
        bundle.putInt("mode", pointRecordMode.getPointRecordValue());
        SettingFragment pointRecordFragment = new SettingRecordItemConfigFragment();
        pointRecordFragment.setArguments(bundle);

        // The record page is left out for CAD edit with survey disabled and for piling stakeout;
        // in every other mode it becomes page 0.
        if (!(currentWorkMode == WorkMode.WORK_MODE_CAD_EDIT && !CadConfig.getInstance().isEnableSurvey())
                && currentWorkMode != WorkMode.WORK_MODE_STAKEOUT_PILING)
        {
            fragmentAdapter.addFragment(pointRecordFragment);
        }

		// Adds at most one mode-specific page; modes not listed here, such as the survey modes,
		// fall to default and add none.
		switch (currentWorkMode) 
		{
			// 公路测量
			case WORK_MODE_STAKEOUT_ROAD:
			{
				SettingRoadStakeoutFragment pointRoadcheckFragment = new SettingRoadStakeoutFragment();
                fragmentAdapter.addFragment(pointRoadcheckFragment);
                // Index 1 is this road page, since the record page was added as page 0 for this
                // mode.
                nMainFragmentPosition = 1;
				break;
			}

			// 铁路测量
			case WORK_MODE_STAKEOUT_RAILWAY:
			{
				SettingRailwayStakeoutFragment surveyRangeFragment = new SettingRailwayStakeoutFragment();
                fragmentAdapter.addFragment(surveyRangeFragment);
				break;
			}
			
			// 点测量
			case WORK_MODE_STAKEOUT_POINT:
			{
				SettingPointStakeoutFragment surveyRangeFragment = new SettingPointStakeoutFragment();
                fragmentAdapter.addFragment(surveyRangeFragment);
				break;
			}

			case WORK_MODE_STAKEOUT_OBJECT:
			{
				SettingObjectStakeoutFragment surveyRangeFragment = new SettingObjectStakeoutFragment();
                fragmentAdapter.addFragment(surveyRangeFragment);
                // Starts on the object page, again at index 1 after the record page.
                nMainFragmentPosition = 1;
				break;
			}

			// 线测量
			case WORK_MODE_STAKEOUT_LINE:
			{
				SettingLineStakeoutFragment surveyRangeFragment = new SettingLineStakeoutFragment();
                fragmentAdapter.addFragment(surveyRangeFragment);
				break;
			}

			// Curve stakeout reuses the line stakeout page.
			case WORK_MODE_STAKEOUT_CURVE:
			{
				SettingLineStakeoutFragment surveyRangeFragment = new SettingLineStakeoutFragment();
                fragmentAdapter.addFragment(surveyRangeFragment);
				break;
			}

			case WORK_MODE_STAKEOUT_TRIANGLE:
			{
				SettingTriangleStakeoutFragment surveyRangeFragment = new SettingTriangleStakeoutFragment();
                fragmentAdapter.addFragment(surveyRangeFragment);
				break;
			}

			case WORK_MODE_STAKEOUT_CATCH_POINT:
			{
				SettingCatchPointStakeoutFragment surveyRangeFragment = new SettingCatchPointStakeoutFragment();
                fragmentAdapter.addFragment(surveyRangeFragment);
				break;
			}

			case WORK_MODE_STAKEOUT_EXCAVATION_LINE:
			{
				SettingExcavationLineStakeoutFragment surveyRangeFragment = new SettingExcavationLineStakeoutFragment();
                fragmentAdapter.addFragment(surveyRangeFragment);
				break;
			}

			// 电力线测量
			case WORK_MODE_STAKEOUT_TOWER:
            // Tower and angle-bisector stakeout share one page type.
            case WORK_MODE_STAKEOUT_ANGLE_BISECTOR:
			{
                SettingElectricTowerStakeFragment surveyRangeFragment = new SettingElectricTowerStakeFragment();
                fragmentAdapter.addFragment(surveyRangeFragment);
				break;
			}

			// 电力线应用测量
			case WORK_MODE_ELECTRIC_SURVEY:
			{
				SettingElectricLineSurveyFragment surveyRangeFragment = new SettingElectricLineSurveyFragment();
                fragmentAdapter.addFragment(surveyRangeFragment);
				break;
			}

            case WORK_MODE_CAD_EDIT:
            {
                fragmentAdapter.addFragment(new SettingCadEditFragment());
                break;
            }

			case WORK_MODE_CAD_FUNCTION:
            // CAD function and mountain stakeout share one page type.
            case WORK_MODE_STAKEOUT_MOUNTAIN:
			{
                fragmentAdapter.addFragment(new SettingMxCadFunctionFragment());
                break;
            }

            case WORK_MODE_STAKEOUT_PILING:
			{
                fragmentAdapter.addFragment(new SettingPilingStakeoutFragment());
				break;
			}

            default:
                break;
		}

        // The point-survey modes listed here (text, control, auto, base, TPS, TPS offset) get
        // neither display page; every other mode gets at least the menu page.
        if (currentWorkMode != WorkMode.WORK_MODE_SURVEY_TEXT
                && currentWorkMode != WorkMode.WORK_MODE_SURVEY_CONTROL_POINT
                && currentWorkMode != WorkMode.WORK_MODE_SURVEY_AUTO_POINT
                && currentWorkMode != WorkMode.WORK_MODE_SURVEY_BASE_POINT
                && currentWorkMode != WorkMode.WORK_MODE_SURVEY_TPS
                && currentWorkMode != WorkMode.WORK_MODE_SURVEY_TPS_OFFSET)
        {
            // CAD edit with survey disabled skips the info page and ends up with only its CAD page
            // and the menu page.
            if (!(currentWorkMode == WorkMode.WORK_MODE_CAD_EDIT && !CadConfig.getInstance().isEnableSurvey()))
            {
			    if (getIntent().getBooleanExtra("DisplayView", false))
                {
                    // With DisplayView set, the start index is the count before the info page is
                    // added, which is the info page's own index. For example, road mode has record
                    // 0 and road 1, so the info page and start tab are both 2.
                    nMainFragmentPosition = fragmentAdapter.getCount();
                }

                // 信息显示设置项
                fragmentAdapter.addFragment(new SettingInfoDisplayFragment());
            }

            // 菜单显示设置项
            fragmentAdapter.addFragment(new SettingMenuDisplayFragment());
        }

        ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
        viewPager.setAdapter(fragmentAdapter);
        // Registered before setCurrentItem below, so a move to a later starting page can already
        // update the buttons.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
                CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());

                // Settings pages always get Default, plus Clear when isConfirmable and Backspace
                // when isTopBarVisible, with Add hidden; any other page shows only Add.
                if (fragment instanceof SettingFragment)
                {
                    SettingFragment settingFragment = (SettingFragment)fragment;

                    if (settingFragment.isConfirmable())
                    {
                        setVisibilityById(R.id.button_Clear, View.VISIBLE);
                    }
                    else
                    {
                        setVisibilityById(R.id.button_Clear, View.GONE);
                    }

                    if (settingFragment.isTopBarVisible())
                    {
                        setVisibilityById(R.id.button_Backspace, View.VISIBLE);
                    }
                    else
                    {
                        setVisibilityById(R.id.button_Backspace, View.GONE);
                    }

                    setVisibilityById(R.id.button_Default, View.VISIBLE);
                    setVisibilityById(R.id.button_Add, View.GONE);
                }
                else
                {
                    setVisibilityById(R.id.button_Clear, View.GONE);

                    setVisibilityById(R.id.button_Backspace, View.GONE);

                    setVisibilityById(R.id.button_Default, View.GONE);
                    setVisibilityById(R.id.button_Add, View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

        });

        // Uses the index chosen above: 0 by default, 1 for road and object stakeout, or the info
        // page when DisplayView is set.
        viewPager.setCurrentItem(nMainFragmentPosition);

        TabLayout tabLayout = findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(viewPager);
        // A single page needs no tab strip, so it is hidden; with no pages it is hidden as well.
        if (fragmentAdapter.getCount() <= 1)
        {
            tabLayout.setVisibility(View.GONE);
        }

		// 设置输入面板
        CustomInputView inputView = (CustomInputView)findViewById(R.id.inputViewCustom);
		// The custom input panel is handed to every page only when the layout contains it and
		// SystemConfig reports ready.
		if (inputView != null && SystemConfig.getInstance().isReady())
        {
            for (int i = 0; i < fragmentAdapter.getCount(); i++)
            {
                fragmentAdapter.getItem(i).setInputView(inputView);
            }
		}
	}

	/**
	 * Each page clears its state first. The input panel is then hidden and handed to every page in
	 * landscape, or taken away by passing null in portrait. Nothing happens to the panel when it
	 * is absent or SystemConfig is not ready.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

		for (int i = 0; i < fragmentAdapter.getCount(); i++)
		{
			fragmentAdapter.getItem(i).clearState();
		}

        CustomInputView inputView = findViewById(R.id.inputViewCustom);
		if (inputView != null && SystemConfig.getInstance().isReady())
        {
            inputView.setVisibility(View.GONE);

            if (AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            {
                for (int i = 0; i < fragmentAdapter.getCount(); i++)
                {
                    fragmentAdapter.getItem(i).setInputView(inputView);
                }
            }
            else
            {
                for (int i = 0; i < fragmentAdapter.getCount(); i++)
                {
                    fragmentAdapter.getItem(i).setInputView(null);
                }
            }
        }

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before initFragments, which looks up the pager, tabs and buttons
		// by id.
		setContentView(R.layout.activity_survey_setting);
		initFragments();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.button_OK:
            {
                // Result 998 when at least one page reports valid input, otherwise 100. Every page is
                // asked, since a page saves its settings when asked.
                boolean bValid = false;
                for (int i = 0; i < fragmentAdapter.getCount(); i++)
                {
                    if (fragmentAdapter.getItem(i).isInputValid() || bValid)
                    {
                        bValid = true;
                    }
                }

                setResult(bValid ? 998 : 100);
				finish();
				break;
            }

			case R.id.button_Default:
			{
				showDefaultSettingDialog();
				break;
			}

			case R.id.button_Clear:
			{
				showClearSettingDialog();
				break;
			}

			// Backspace removes the last item of the shown page, but only when that page is a
			// SettingFragment.
			case R.id.button_Backspace:
			{
                ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
                CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());

                if (fragment instanceof SettingFragment)
                {
                    ((SettingFragment) fragment).removeLastItem();
                }
				break;
			}

			case R.id.button_Add:
			{
                ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
                CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());

                // Add acts only on an attribute page; any other shown page ignores it.
                if (fragment instanceof SettingAttributeFragment)
                {
                    ((SettingAttributeFragment) fragment).addAttribute();
                }

				break;
			}

			default:
				break;
		}
	}

}
