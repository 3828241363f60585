package com.melvilor.setting.coordsystem;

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
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagCorrectParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.software.settings.SystemConfig;

/**
 * Edits a whole coordinate system on one page per parameter group. With "CoordSystemLibrary" it
 * edits the system passed as "CoordinateSystemParameter" (without one, a copy of the project's
 * system) and returns it with "Position" and result 998; without, it edits the project's system
 * and applies it, returning 100.
 */
public class EditCoordinateSystemActivity extends CommonBaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, CoordSystemManager2.CoordinateSystemListener, CorrectFragment.CoordinateSystemParameterSource
{
	private CommonFragmentAdapter adapter;

	private final tagCoordinateSystemParameter parameter = new tagCoordinateSystemParameter();

	private boolean library = false;

	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
			if (msg.what == 1)
			{
				waittingLayout.setLabel(getString(R.string.toast_wait));
				waittingLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				waittingLayout.setVisibility(View.GONE);
				setResult(100);
				finish();
			}
		}
	};

	@Override
	public void setWaitingVisible(boolean bVisible)
	{
		handler.sendEmptyMessage(bVisible ? 1 : 2);
	}

	private void initFragments()
	{
		setClickListenerById(R.id.button_OK, this);
		setTextById(R.id.editText_Name, parameter.getName());

		adapter = new CommonFragmentAdapter(getSupportFragmentManager());
		adapter.addFragment(new EllipsoidFragment());
		adapter.addFragment(new ProjectionFragment());
		adapter.addFragment(new DatumConvertFragment());
		adapter.addFragment(new HorizontalFragment());
		adapter.addFragment(new GridFragment());
		CorrectFragment correctFragment = new CorrectFragment();
		// the correction page calculates in the system as edited here, not in the saved one
		correctFragment.setParameterSource(this);
		adapter.addFragment(correctFragment);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(adapter.getCount());
		viewPager.setCurrentItem(0);

		TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
		mTabLayout.setupWithViewPager(viewPager);

		CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != customInputView && SystemConfig.getInstance().isReady())
		{
			for (int i = 0; i < adapter.getCount(); ++i)
			{
				adapter.getItem(i).setInputView(customInputView);
			}
		}
	}

	/**
	 * Fills a page from the system being edited; the pages keep "not modified" until filled.
	 */
	private void fillFragment(CommonV4Fragment fragment)
	{
		if (fragment instanceof EllipsoidFragment)
		{
			((EllipsoidFragment) fragment).setEllipsoidParameter(parameter.getEllipsoidParameter());
			((EllipsoidFragment) fragment).setItrfParameter(parameter.getItrfParameter());
		}
		else if (fragment instanceof ProjectionFragment)
		{
			((ProjectionFragment) fragment).applyProjectParameter(parameter.getProjectParameter());
		}
		else if (fragment instanceof DatumConvertFragment)
		{
			((DatumConvertFragment) fragment).setDatumTransformParameter(parameter.getDatumParameter());
		}
		else if (fragment instanceof HorizontalFragment)
		{
			((HorizontalFragment) fragment).setTransformParameter(parameter.getHorizontalParameter());
		}
		else if (fragment instanceof GridFragment)
		{
			((GridFragment) fragment).setGridFilePath(parameter.getHorizontalParameter().getGridFile());
			((GridFragment) fragment).applyParameter(parameter.getVerticalParameter());
		}
		else if (fragment instanceof CorrectFragment)
		{
			((CorrectFragment) fragment).fillFromParameter(parameter.getCorrectParameter());
		}
	}

	/**
	 * The system being edited, with what the pages hold now.
	 */
	@Override
	public tagCoordinateSystemParameter getCoordinateSystemParameter()
	{
		collectFragments();
		return parameter;
	}

	/**
	 * Takes the values of every page that was changed into the system being edited.
	 */
	private boolean collectFragments()
	{
		for (int i = 0; i < adapter.getCount(); ++i)
		{
			CommonV4Fragment fragment = adapter.getItem(i);
			if (!fragment.isInputValid())
			{
				return false;
			}

			if (fragment instanceof EllipsoidFragment)
			{
				Object ellipsoid = ((EllipsoidFragment) fragment).getEllipsoidParameter();
				if (null != ellipsoid)
				{
					parameter.setEllipsoidParameter((tagEllipsoidParameter) ellipsoid);
				}
				tagItrfParameter itrf = ((EllipsoidFragment) fragment).getItrfParameter();
				if (null != itrf)
				{
					parameter.setItrfParameter(itrf);
				}
			}
			else if (fragment instanceof ProjectionFragment)
			{
				Object project = ((ProjectionFragment) fragment).getProjectParameter();
				if (null != project)
				{
					parameter.setProjectParameter((tagProjectParameter) project);
				}
			}
			else if (fragment instanceof DatumConvertFragment)
			{
				Object datum = ((DatumConvertFragment) fragment).getDatumTransformParameter();
				if (null != datum)
				{
					parameter.setDatumParameter((tagDatumTransformParameter) datum);
				}
			}
			else if (fragment instanceof HorizontalFragment)
			{
				Object horizontal = ((HorizontalFragment) fragment).getTransformParameter();
				if (null != horizontal)
				{
					parameter.setHorizontalParameter((tagHorizontalTransformParameter) horizontal);
				}
			}
			else if (fragment instanceof GridFragment)
			{
				Object vertical = ((GridFragment) fragment).buildParameter();
				if (null != vertical)
				{
					parameter.setVerticalParameter((tagVerticalTransformParameter) vertical);
					parameter.getHorizontalParameter().setGridFile(((GridFragment) fragment).getGridFilePath());
				}
			}
			else if (fragment instanceof CorrectFragment)
			{
				Object correct = ((CorrectFragment) fragment).buildCorrectParameter();
				if (null != correct)
				{
					parameter.setCorrectParameter((tagCorrectParameter) correct);
				}
			}
		}

		return true;
	}

	@Override
	public void finish()
	{
		View viewWaittingLayout = findViewById(R.id.waittingLayout);
		if (null != viewWaittingLayout && viewWaittingLayout.getVisibility() == View.VISIBLE)
		{
			return;
		}

		View widgetInputView = findViewById(R.id.inputViewCustom);
		if (null != widgetInputView && widgetInputView.getVisibility() == View.VISIBLE)
		{
			widgetInputView.setVisibility(View.GONE);
			return;
		}

		if (!library)
		{
			CoordSystemManager2.getInstance().setListener(null);
		}

		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment fragmentCurrent = adapter.getItem(viewPager.getCurrentItem());
		fragmentCurrent.onActivityResult(requestCode & 0xFFFF, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() != R.id.button_OK || !collectFragments())
		{
			return;
		}

		String name = getViewText(R.id.editText_Name);
		if (name.isEmpty())
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
			return;
		}
		parameter.setName(name);

		setVisibilityById(R.id.inputViewCustom, View.GONE);

		if (library)
		{
			Intent intent = new Intent();
			intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
			intent.putExtra("CoordinateSystemParameter", parameter.toString());
			setResult(998, intent);
			finish();
			return;
		}

		// the project's system: applied in the background, closing when the listener reports done
		CoordSystemManager2.getInstance().setCoordinateSystemParameter(parameter);
		CoordSystemManager2.getInstance().applyProjectChanges();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_coord_system);

		library = getIntent().getBooleanExtra("CoordSystemLibrary", false);
		String strParameter = getIntent().getStringExtra("CoordinateSystemParameter");
		if (null != strParameter)
		{
			parameter.fromString(strParameter);
		}
		else
		{
			// a new system, in the library too, starts from the project's system
			parameter.copyFrom(CoordSystemManager2.getInstance().getCoordinateSystemParameter());
		}

		if (!library)
		{
			CoordSystemManager2.getInstance().setListener(this);
		}

		initFragments();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		CommonV4Fragment fragment = adapter.getItem(position);
		if (null != fragment)
		{
			setTitleText(fragment.getTitle());
			if (fragment instanceof CoordinateSystemCommonFragment && !((CoordinateSystemCommonFragment) fragment).isModified())
			{
				fillFragment(fragment);
			}
		}
	}

	@Override
	public void onPageSelected(int position)
	{

	}
}
