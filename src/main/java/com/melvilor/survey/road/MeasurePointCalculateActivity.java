package com.melvilor.survey.road;

import android.os.Bundle;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.NoScrollViewPager;

/**
 * Mileage, offset and design height of a measured or entered point on the road being staked out,
 * on a RoadCheckInputCoordinateFragment page.
 */
public class MeasurePointCalculateActivity extends CommonBaseFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_design_map);

		RoadCheckInputCoordinateFragment checkPointInputFragment = new RoadCheckInputCoordinateFragment();
		checkPointInputFragment.setRoadLineCalc(RoadManager.getStakeoutInstance());
		checkPointInputFragment.setInputView((CustomInputView) findViewById(R.id.inputViewCustom));
		setTitleText(getString(R.string.string_road_measure));

		CommonFragmentAdapter adapter = new CommonFragmentAdapter(getSupportFragmentManager());
		adapter.addFragment(checkPointInputFragment);
		NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(adapter);
		viewPager.setNoScroll(true);
	}
}
