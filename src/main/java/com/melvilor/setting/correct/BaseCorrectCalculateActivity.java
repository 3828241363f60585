/*
 * Two-page screen for entering base-correction parameters and calculating a correction from a GNSS
 * point. Calculate reads the calculate page's input, may send the user once to the projection
 * settings if the point's longitude is far from the central meridian, and rejects coincident
 * points or offsets above 1000. Otherwise it opens a result screen with request code 0x00ce. A
 * result code of 100 re-reads the input and saves it into BaseCorrectConfig. OK saves the
 * parameter page's values only when they changed. The static sFirstRun flag of
 * BaseCorrectParameterCalculateActivity is set true on create and false when the screen really
 * closes.
 */
package com.melvilor.setting.correct;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.EditCoordinateSystemActivity;
import com.melvilor.setting.coordsystem.EditCoordinateSystemParamItemActivity;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.SystemConfig;

public class BaseCorrectCalculateActivity extends CommonBaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
	private CommonFragmentAdapter fragmentAdapter;
	private BaseCorrectParamFragment paramFragment = null;
	private BaseCorrectCalculateFragment calculateFragment = null;

	/**
	 * Set once the meridian prompt has been shown, so later Calculate presses in this screen skip
	 * the check.
	 */
	private boolean centralMeridianWarned = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		BaseCorrectParameterCalculateActivity.sFirstRun = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_correct_calculate);
		
		initViews();
	}
	
	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Calculate, this);
		setClickListenerById(R.id.button_Clear, this);
		
		fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());
		paramFragment = new BaseCorrectParamFragment();
		calculateFragment = new BaseCorrectCalculateFragment();

		// 校正参数
		if(paramFragment != null)
		{
			fragmentAdapter.addFragment(paramFragment);
		}
		
		// 校正计算
		if(calculateFragment != null)
		{
			fragmentAdapter.addFragment(calculateFragment);
		}
		
        ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(this);
        
        TabLayout tabLayout = findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(viewPager);
        
        // With both pages added the count is 2, so the tabs stay visible.
        if(fragmentAdapter.getCount() <= 1)
        {
        	tabLayout.setVisibility(View.GONE);
        }

		// 自定义输入法窗口
		CustomInputView inputView = findViewById(R.id.inputViewCustom);
		// Each page gets the custom input view so its fields can use it.
		if (inputView != null && SystemConfig.getInstance().isReady())
		{
			for (int i = 0; i < fragmentAdapter.getCount(); ++i)
			{
				CommonV4Fragment _fragment = fragmentAdapter.getItem(i);
				_fragment.setInputView(inputView);
			}
		}
	}

	private void calculateCorrection()
	{
		if (calculateFragment == null)
		{
			return;
		}

		BaseCorrectData correctData = calculateFragment.readInputData();
		if (correctData == null)
		{
			return;
		}

		// 经度偏离中央子午线超过3度时，提醒设置中央子午线（仅提醒一次）
		if (!centralMeridianWarned)
		{
			double dCentralMeridian = CoordSystemManager2.getInstance().getProjectParameter().getCentralMeridian();
			// e.g. central meridian 117 and longitude 121.5 differ by 4.5, which is more than 3,
			// so for the listed transverse Mercator and Gauss types the user is prompted and the
			// calculation stops.
			if (Math.abs(dCentralMeridian - correctData.gnssCoord.getLongitude()) > 3.0)
			{
				ProjectType projectType = CoordSystemManager2.getInstance().getProjectParameter().getProjectType();
				if (ProjectType.PRJ_UTM == projectType || ProjectType.PRJ_TRANSVERSE_MERCATOR == projectType
					|| ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH == projectType
					|| ProjectType.ProjectType_Gauss_3 == projectType
					|| ProjectType.ProjectType_Gauss_6 == projectType)
				{
					centralMeridianWarned = true;

					AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_setting_central_meridian));

					// 进入坐标系统设置界面
					Intent intent_new = new Intent();
					// Which settings screen opens depends on hasAutoSurveyAzimuth; the item editor
					// gets the current projection parameter as a string.
					if (SystemConfig.getInstance().hasAutoSurveyAzimuth())
					{
						intent_new.setClass(AppHelper.currentActivity, EditCoordinateSystemActivity.class);
					}
					else
					{
						intent_new.putExtra("EditProjectParameter", true);
						intent_new.putExtra("FragmentType", 1);
						intent_new.putExtra("ProjectParameter", CoordSystemManager2.getInstance().getProjectParameter().toString());
						intent_new.setClass(AppHelper.currentActivity, EditCoordinateSystemParamItemActivity.class);
					}

					AppHelper.startActivity(intent_new);
					
					return;
				}
			}
		}

		if (!correctData.hasCorrection())
		{
			// 点位重合
			this.speakResource(R.string.string_prompt_coordinate_point_equal_error);
			return;
		}

		tagNEhCoord offsetCoord = correctData.getCorrection();

		// Horizontal length of the offset, e.g. north 600 and east 800 give 1000, which is not
		// above the limit and is accepted.
		double dOffset = Math.abs(Math.sqrt(offsetCoord.getNorth() * offsetCoord.getNorth() + offsetCoord.getEast() * offsetCoord.getEast()));
		if (dOffset > 1000.0)
		{
			// 偏差过大！
			this.speakResource(R.string.string_prompt_correct_result_error);
			return;
		}

		// 显示校正计算结果
		Intent intent = new Intent(this, BaseCorrectCalculateResultActivity.class);

		intent.putExtra("OffsetNorth", offsetCoord.getNorth());
		intent.putExtra("OffsetEast", offsetCoord.getEast());
		intent.putExtra("OffsetHeight",offsetCoord.getHeight());

		// 0x00ce is the request code matched in onActivityResult.
		this.startActivityForResult(intent, 0x00ce);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// 自定义输入法窗口
		CustomInputView inputView = findViewById(R.id.inputViewCustom);
		if(inputView!=null && SystemConfig.getInstance().isReady())
		{
			// The input view is hidden on every configuration change; outside landscape the pages
			// are given null instead of the view.
			inputView.setVisibility(View.GONE);
			
			if(AppHelper.getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE )
			{
				inputView = null;
			}
			
			for(int i=0;i<fragmentAdapter.getCount();++i)
			{
				CommonV4Fragment _fragment = fragmentAdapter.getItem(i);
				_fragment.setInputView(inputView);
			}
		}
	}
	
	@Override
    public void finish()
	{
		View customInputView = findViewById(R.id.inputViewCustom);
		// While the custom input view is showing, back only hides it; a second call then closes
		// the screen.
		if(customInputView != null && customInputView.getVisibility() == View.VISIBLE)
		{
			customInputView.setVisibility(View.GONE);
		}
		else
		{
			BaseCorrectParameterCalculateActivity.sFirstRun = false;

			super.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode_, int resultCode, Intent data)
	{
		// Only the low 16 bits are compared, so request codes that carry extra high bits still
		// match.
		int requestCode = requestCode_ & 0xFFFF;

		if (requestCode == 0x00ce)
		{
			if (100 == resultCode)
			{
				// 保存校正结果
				BaseCorrectData correctData = calculateFragment.readInputData();
				if (!(correctData == null || correctData.hasCorrection() == false))
				{
					BaseCorrectConfig.getInstance().copyFrom(correctData);
					BaseCorrectConfig.getInstance().save();
					BaseCorrectConfig.getInstance().notifyChanged();
					finish();
				}
			}

			return;
		}

		// Any other result goes to the fragment on the current page.
		ViewPager viewPager = (ViewPager) this.findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment	fragment =fragmentAdapter.getItem(viewPager.getCurrentItem());
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Clear:
			if(paramFragment != null)
			{
				paramFragment.resetParams();

				paramFragment.loadData();
			}
			break;

		case R.id.button_Calculate:
			calculateCorrection();
			break;

		case R.id.button_OK:
			if(paramFragment != null)
			{
				BaseCorrectData correctData = paramFragment.getCorrectParams();

				// 参数没变化，不需要保存参数
				if (!correctData.isSameAs(BaseCorrectConfig.getInstance()))
				{
					BaseCorrectConfig.getInstance().copyFrom(correctData);
					BaseCorrectConfig.getInstance().save();
					BaseCorrectConfig.getInstance().notifyChanged();
				}
			}

			this.setVisibilityById(R.id.inputViewCustom, View.GONE);
			
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
        // Runs on every scroll step: Clear and OK show only on the parameter page, Calculate only
        // on the calculate page.
        ViewPager viewPager = (ViewPager) this.findViewById(R.id.viewPager_Fragment);
        CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
        
        setVisibilityById(R.id.button_Clear, (fragment == paramFragment)?View.VISIBLE:View.GONE);
        setVisibilityById(R.id.button_Calculate, (fragment == calculateFragment)?View.VISIBLE:View.GONE);
        setVisibilityById(R.id.button_OK, (fragment == paramFragment)?View.VISIBLE:View.GONE);
	}

	@Override
	public void onPageSelected(int arg0)
	{
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}
}
