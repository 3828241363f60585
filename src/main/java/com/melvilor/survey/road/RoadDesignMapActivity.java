package com.melvilor.survey.road;

import android.os.Bundle;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.NoScrollViewPager;

/**
 * The design drawings (flat curve, vertical curve, cross sections) of the road being staked out,
 * on a RoadPreviewFragment page.
 */
public class RoadDesignMapActivity extends CommonBaseFragmentActivity
{
	private RoadPreviewFragment previewFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_design_map);

		previewFragment = new RoadPreviewFragment();
		previewFragment.setRoadDesign(RoadManager.getInstance());
		previewFragment.setInputView((CustomInputView) findViewById(R.id.inputViewCustom));
		setTitleText(previewFragment.getTitle());

		CommonFragmentAdapter adapter = new CommonFragmentAdapter(getSupportFragmentManager());
		adapter.addFragment(previewFragment);
		NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(adapter);
		viewPager.setNoScroll(true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The page's view exists only after the first layout; drawing is switched on then.
		if (hasFocus)
		{
			previewFragment.setDrawEnabled(true);
			previewFragment.loadData();
		}
	}
}
