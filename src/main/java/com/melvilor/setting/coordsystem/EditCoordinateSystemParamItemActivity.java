/*
 * Hosts one coordinate-system parameter editor, chosen by the FragmentType extra, and fills it
 * from string extras of the launching intent. On OK it returns the edited values as string extras
 * with result code 998. onCreate reads the EditProjectParameter flag into running; in that mode
 * the activity listens to CoordSystemManager2 and locks DeviceLinkManager until finish releases
 * both. In that mode, OK on the projection page saves and applies the projection directly.
 * Progress from onEventMainThread and setWaitingVisible goes through one Handler, which is the
 * only place the waiting overlay is changed. finish refuses to close while the overlay is up, and
 * it first dismisses the custom keyboard if that is showing.
 */
package com.melvilor.setting.coordsystem;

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
import com.melvilor.base.CommonEventBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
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
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.software.settings.SystemConfig;

import app.event.LevelEvent;

public class EditCoordinateSystemParamItemActivity extends CommonEventBaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, CoordSystemManager2.CoordinateSystemListener
{
	/**
	 * Holds at most one editor fragment, built in initFragments; onClick, onPageScrolled and
	 * onActivityResult all reach the editor through it.
	 */
	private CommonFragmentAdapter	adapter;
	
	/**
	 * True when launched with EditProjectParameter. It decides whether the manager listener and
	 * device lock are set up and later released, whether OK on the projection page applies changes
	 * directly, and whether progress events are shown.
	 */
	private boolean					running = false;
	
	
	
	/**
	 * Message codes: 1 shows the overlay with the plain wait text, 2 hides it and closes with
	 * result 100, and 3 rewrites the label with the percentage from the Progress bundle entry. The
	 * handler is created as a field during construction, so it is bound to the main thread's
	 * looper.
	 */
	private Handler					handler		= new Handler()
												{
													@Override
													public void handleMessage(Message msg)
													{
														switch (msg.what)
														{
														case 1:
															{
																CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
																waittingLayout.setLabel(getString(R.string.toast_wait));
																waittingLayout.setVisibility(View.VISIBLE);
															}
															break;
														case 2:
															{
																CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
																// The overlay must be hidden before finish is
																// called, because finish returns early while the
																// overlay is visible.
																waittingLayout.setVisibility(View.GONE);
																
																setResult(100);
																finish();
															}
															break;
														case 3:
															{
																CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
																int iLevel = msg.getData().getInt("Progress");
																// For a Progress of 45, the label becomes the wait
																// text followed by 45%.
																waittingLayout.setLabel(TextUtil.format2("%s%d", getString(R.string.toast_wait), iLevel) + "%");
															}
															break;

														default:
															break;
														}

													}

												};

	@Override
	public void setWaitingVisible(boolean bVisible)
	{
		// Only posts a message, so the overlay change runs on the handler's thread whichever
		// thread calls this.
		handler.sendEmptyMessage(bVisible ? 1 : 2);
	}

	public void initFragments()
	{
		setClickListenerById(R.id.button_OK, this);

		adapter = new CommonFragmentAdapter( getSupportFragmentManager());
		
		// 0 ellipsoid, 1 projection, 2 datum, 3 horizontal, 4 vertical, 5 correction, 6 grid; any
		// other value adds no fragment.
		int nType = getIntent().getIntExtra("FragmentType", 0);
		switch (nType)
		{
		case 0:
			adapter.addFragment(new EllipsoidFragment());
			break;
		case 1:
			adapter.addFragment(new ProjectionFragment());
			break;
		case 2:
			adapter.addFragment(new DatumConvertFragment());
			break;
		case 3:
			adapter.addFragment(new HorizontalFragment());
			break;
		case 4:
			adapter.addFragment(new VerticalFragment());
			break;
		case 5:
			{
				CorrectFragment correctFragment = new CorrectFragment();
				// The caller hands its system as it stands (with edits not saved yet), and the
				// correction is calculated in it.
				final String strSystem = getIntent().getStringExtra("CoordinateSystemParameter");
				if (null != strSystem)
				{
					correctFragment.setParameterSource(new CorrectFragment.CoordinateSystemParameterSource()
					{
						@Override
						public tagCoordinateSystemParameter getCoordinateSystemParameter()
						{
							// Parses the string on every call, so each caller gets a new object
							// built from the same snapshot.
							tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
							system.fromString(strSystem);
							return system;
						}
					});
				}
				adapter.addFragment(correctFragment);
			}
			break;
		case 6:
			adapter.addFragment(new GridFragment());
			break;
		default:
			break;
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		viewPager.setCurrentItem(0);

		TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
		mTabLayout.setupWithViewPager(viewPager);

		// Every case adds at most one fragment, so with this switch the tab strip is always
		// hidden.
		if (adapter.getCount() <= 1)
		{
			mTabLayout.setVisibility(View.GONE);
		}

		CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		// The custom keyboard is handed to the fragments only when the layout has it and the
		// system configuration is ready; otherwise no fragment is given one.
		if (null != customInputView && SystemConfig.getInstance().isReady())
		{
			for (int i = 0; i < adapter.getCount(); ++i)
			{
				adapter.getItem(i).setInputView(customInputView);
			}
		}
	}
	
	@Override
	public void finish()
	{
		// 检测等待标志
		View viewWaittingLayout = findViewById(R.id.waittingLayout);
		// Finish is ignored while the waiting overlay shows, so the activity cannot close in the
		// middle of an operation.
		if (null != viewWaittingLayout && viewWaittingLayout.getVisibility() == View.VISIBLE)
		{
			return;
		}
		
		View widgetInputView = findViewById(R.id.inputViewCustom);
		// A visible custom keyboard is dismissed instead of closing the activity; a second finish
		// then closes it.
		if (null != widgetInputView && widgetInputView.getVisibility() == View.VISIBLE)
		{
			widgetInputView.setVisibility(View.GONE);
			return;
		}
		
		// Undoes what onCreate set up in running mode: the listener is detached and the device
		// lock released.
		if ( running)
		{
			CoordSystemManager2.getInstance().setListener(null);
			
			DeviceLinkManager.getInstance().setLocked(false);
		}

		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment fragmentCurrent = adapter.getItem(viewPager.getCurrentItem());
		// When a fragment starts an activity, the support FragmentManager packs the fragment index
		// into the upper 16 bits of the request code. Masking keeps the fragment's own code, so
		// 0x00020005 becomes 5. The result goes to the page currently shown, without calling
		// super.
		int fileRequestCode = requestCode & 0xFFFF;
		fragmentCurrent.onActivityResult(fileRequestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_OK)
		{
			Intent intent = new Intent();
			// FragmentType is echoed back so the caller knows which parameter set is returned.
			intent.putExtra("FragmentType", getIntent().getIntExtra("FragmentType", 0));

			CommonV4Fragment fragment = adapter.getItem(0);
			// Only the first page is read. Invalid input leaves the activity open, with nothing
			// returned.
			if (!fragment.isInputValid())
			{
				return;
			}

			// 关闭输入法
			setVisibilityById(R.id.inputViewCustom, View.GONE);
			
			// Each branch writes its parameter under the same extra key that onPageScrolled read
			// it from, skipping null results. The keyboard was hidden just before, so the finish
			// at the end closes the activity instead of only dismissing the keyboard.
			if (fragment instanceof EllipsoidFragment)
			{
				EllipsoidFragment ellipsoidFragment = (EllipsoidFragment) fragment;
				
				tagEllipsoidParameter ellipsoidParameter = (tagEllipsoidParameter) ellipsoidFragment.getEllipsoidParameter();
				if (null != ellipsoidParameter)
				{
					intent.putExtra("EllipsoidParameter", ellipsoidParameter.toString());
				}
	
				tagItrfParameter itrfParameter = ellipsoidFragment.getItrfParameter();
				if (null != itrfParameter)
				{
					intent.putExtra("ItrfParameter", itrfParameter.toString());
				}
			}
			else if (fragment instanceof ProjectionFragment)
			{
				ProjectionFragment projectionFragment = (ProjectionFragment) fragment;
				
				tagProjectParameter projectParameter = (tagProjectParameter) projectionFragment.getProjectParameter();
				if (null != projectParameter)
				{
					intent.putExtra("ProjectParameter", projectParameter.toString());
				}
					
				// In running mode the projection is saved and applied at once and the activity
				// stays open. It closes with result 100 when message 2 arrives through
				// setWaitingVisible(false).
				if (running)
				{
					CoordSystemManager2.getInstance().saveProjectParameter(projectParameter);
					CoordSystemManager2.getInstance().applyProjectChanges();
					return;
				}
			}
			else if (fragment instanceof DatumConvertFragment)
			{
				DatumConvertFragment datumConvertFragment = (DatumConvertFragment) fragment;
				tagDatumTransformParameter datumTransformParameter = (tagDatumTransformParameter) datumConvertFragment.getDatumTransformParameter();
				if (null != datumTransformParameter)
				{
					intent.putExtra("DatumTransformParameter", datumTransformParameter.toString());
				}
			}
			else if (fragment instanceof HorizontalFragment)
			{
				HorizontalFragment horizontalFragment = (HorizontalFragment) fragment;
				tagHorizontalTransformParameter horizontalTransformParameter = (tagHorizontalTransformParameter) horizontalFragment.getTransformParameter();
				if (null != horizontalTransformParameter)
				{
					intent.putExtra("HorizontalTransformParameter", horizontalTransformParameter.toString());
				}
			}
			else if (fragment instanceof VerticalFragment)
			{
				VerticalFragment verticalFragment = (VerticalFragment) fragment;
				tagVerticalTransformParameter verticalTransformParameter = (tagVerticalTransformParameter) verticalFragment.getVerticalParameter();
				if (null != verticalTransformParameter)
				{
					intent.putExtra("VerticalTransformParameter", verticalTransformParameter.toString());
				}
			}
			else if (fragment instanceof CorrectFragment)
			{
				CorrectFragment correctFragment = (CorrectFragment) fragment;
				tagCorrectParameter correctParameter = (tagCorrectParameter) correctFragment.buildCorrectParameter();
				if (null != correctParameter)
				{
					intent.putExtra("CorrectParameter", correctParameter.toString());
				}
			}
			else if (fragment instanceof GridFragment)
			{
				GridFragment gridFragment = (GridFragment) fragment;
				intent.putExtra("GridFile", gridFragment.getGridFilePath());

				tagVerticalTransformParameter verticalTransformParameter = (tagVerticalTransformParameter) gridFragment.buildParameter();
				if (null != verticalTransformParameter)
				{
					intent.putExtra("VerticalParameter", verticalTransformParameter.toString());
				}
			}
			
			// This is checked after the type chain, so the RTCM flag is added for any editor that
			// extends this class.
			if (fragment instanceof CoordinateSystemCommonFragment)
			{
				CoordinateSystemCommonFragment coordFragment = (CoordinateSystemCommonFragment) fragment;
				intent.putExtra("UseRtcm", coordFragment.isUseRtcm());
			}

			// 998 marks values edited on this page; the running-mode close through message 2 uses
			// 100 instead.
			setResult(998, intent);

			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		int nCount = adapter.getCount();
		for (int i = 0; i < nCount; ++i)
		{
			ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
			CommonV4Fragment fragment = adapter.getItem(viewPager.getCurrentItem());

			fragment.clearState();
		}

		CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != customInputView && SystemConfig.getInstance().isReady())
		{
			customInputView.setVisibility(View.GONE);

			CustomInputView inputView = null;
			// In landscape every fragment gets the custom keyboard; in portrait null is passed, so
			// the fragments have none.
			if (AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			{
				inputView = customInputView;
			}
			for (int i = 0; i < adapter.getCount(); ++i)
			{
				adapter.getItem(i).setInputView(inputView);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_coord_system_param);
		
		// Registration and lock happen before initFragments, and finish undoes both only when this
		// flag is set.
		running = getIntent().getBooleanExtra("EditProjectParameter", false);
		if (running)
		{
			CoordSystemManager2.getInstance().setListener(this);

			DeviceLinkManager.getInstance().setLocked(true);
		}

		// 初始化各控件和fragment
		initFragments();
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}
	
    /**
     * Progress events are ignored outside running mode; otherwise the level is forwarded to the
     * handler as message 3.
     */
    public void onEventMainThread(final LevelEvent event)
    {
		if (!running)
		{
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("Progress", event.getLevel());

		Message msg = new Message();
		msg.what = 3;
		msg.setData(bundle);
		handler.sendMessage(msg);
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Each callback parses fresh parameters from the intent and pushes them into the current
		// page. This is where the page receives the values the caller passed in.
		CommonV4Fragment fragment = adapter.getItem(position);
		if (null != fragment)
		{
			String strTitle = fragment.getTitle();
			setTitleText(strTitle);
		}

		if (fragment instanceof EllipsoidFragment)
		{
			tagEllipsoidParameter ellipsoidParameter = new tagEllipsoidParameter();
			ellipsoidParameter.parseString(getIntent().getStringExtra("EllipsoidParameter"));

			EllipsoidFragment ellipsoidFragment = (EllipsoidFragment) fragment;
			ellipsoidFragment.setEllipsoidParameter(ellipsoidParameter);

			// Unlike the other extras, the ITRF string is applied only when it is present.
			String strItrfParamter = getIntent().getStringExtra("ItrfParameter");
			if (null != strItrfParamter)
			{
				tagItrfParameter itrfParameter = new tagItrfParameter();
				itrfParameter.parseString(strItrfParamter);

				ellipsoidFragment.setItrfParameter(itrfParameter);
			}
		}
		else if (fragment instanceof ProjectionFragment)
		{
			tagProjectParameter projectParameter = new tagProjectParameter();
			projectParameter.parseString(getIntent().getStringExtra("ProjectParameter"));

			ProjectionFragment projectionFragment = (ProjectionFragment) fragment;
			projectionFragment.applyProjectParameter(projectParameter);
		}
		else if (fragment instanceof DatumConvertFragment)
		{
			tagDatumTransformParameter datumTransformParameter = new tagDatumTransformParameter();
			datumTransformParameter.parseString(getIntent().getStringExtra("DatumTransformParameter"));

			DatumConvertFragment datumConvertFragment = (DatumConvertFragment) fragment;
			datumConvertFragment.setDatumTransformParameter(datumTransformParameter);
		}
		else if (fragment instanceof HorizontalFragment)
		{
			tagHorizontalTransformParameter horizontalTransformParameter = new tagHorizontalTransformParameter();
			horizontalTransformParameter.parseString(getIntent().getStringExtra("HorizontalTransformParameter"));

			HorizontalFragment horizontalFragment = (HorizontalFragment) fragment;
			horizontalFragment.setTransformParameter(horizontalTransformParameter);
		}
		else if (fragment instanceof VerticalFragment)
		{
			tagVerticalTransformParameter verticalTransformParameter = new tagVerticalTransformParameter();
			verticalTransformParameter.parseString(getIntent().getStringExtra("VerticalTransformParameter"));

			VerticalFragment verticalFragment = (VerticalFragment) fragment;
			verticalFragment.setVerticalParameter(verticalTransformParameter);
		}
		else if (fragment instanceof CorrectFragment)
		{
			tagCorrectParameter correctParameter = new tagCorrectParameter();
			correctParameter.parseString(getIntent().getStringExtra("CorrectParameter"));

			CorrectFragment correctFragment = (CorrectFragment) fragment;
			correctFragment.fillFromParameter(correctParameter);
		}
		else if (fragment instanceof GridFragment)
		{
			GridFragment gridFragment = (GridFragment) fragment;
			gridFragment.setGridFilePath(getIntent().getStringExtra("GridFile"));
			
			tagVerticalTransformParameter verticalTransformParameter = new tagVerticalTransformParameter();
			verticalTransformParameter.parseString(getIntent().getStringExtra("VerticalParameter"));
			gridFragment.applyParameter(verticalTransformParameter);
		}

		// Both flags default to false when the caller omits them.
		boolean isEditRtcm = getIntent().getBooleanExtra("EditRtcmParameter", false);
		boolean isUseRtcm = getIntent().getBooleanExtra("UseRtcm", false);
		if (fragment instanceof CoordinateSystemCommonFragment)
		{
			CoordinateSystemCommonFragment fragmentRtcm = (CoordinateSystemCommonFragment) fragment;
			fragmentRtcm.setUseRtcm(isEditRtcm, isUseRtcm);
		}
	}

	@Override
	public void onPageSelected(int position)
	{

	}
}
