package com.melvilor.survey.road;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.lineroadlib.tagRoadSectionItem;

/**
 * Edits one standard section item on a RoadSectionItemFragment page. The item travels as
 * "RoadSectionItem"; OK and Next return result code 998 with Position echoed, and Next also sets
 * NextItem.
 */
public class EditRoadSectionItemActivity extends CommonBaseFragmentActivity implements View.OnClickListener
{
	private RoadSectionItemFragment itemFragment = null;

	private tagRoadSectionItem inputItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_road_section_item);
		setTitleText(getString(getIntent().hasExtra("RoadSectionItem") ? R.string.button_edit : R.string.button_add));

		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Next, this);
		// Next is offered only when appending, i.e. without a Position.
		setVisibilityById(R.id.button_Next, getIntent().getIntExtra("Position", -1) < 0 ? View.VISIBLE : View.GONE);

		itemFragment = new RoadSectionItemFragment();
		String strItem = getIntent().getStringExtra("RoadSectionItem");
		if (null != strItem && !strItem.isEmpty())
		{
			inputItem = new tagRoadSectionItem();
			inputItem.parseString(strItem);
			itemFragment.setSectionItem(inputItem);
		}
		itemFragment.setInputView((CustomInputView) findViewById(R.id.inputViewCustom));

		CommonFragmentAdapter adapter = new CommonFragmentAdapter(getSupportFragmentManager());
		adapter.addFragment(itemFragment);
		NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(adapter);
		viewPager.setNoScroll(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		itemFragment.loadData();
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.button_OK != v.getId() && R.id.button_Next != v.getId())
		{
			return;
		}

		// The fragment refuses a width below 0.0001.
		tagRoadSectionItem item = itemFragment.buildSectionItem();
		if (null == item)
		{
			return;
		}
		// The form has no type and style; an edited item keeps its own.
		if (null != inputItem)
		{
			item.setType(inputItem.getType());
			item.setStyle(inputItem.getStyle());
		}

		Intent intent = new Intent();
		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
		intent.putExtra("RoadSectionItem", item.toString());
		intent.putExtra("NextItem", R.id.button_Next == v.getId());
		setResult(998, intent);
		finish();
	}
}
