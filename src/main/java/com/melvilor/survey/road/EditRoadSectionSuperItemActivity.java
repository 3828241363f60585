package com.melvilor.survey.road;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.lineroadlib.tagSuperHighItem;
import com.melvilor.lineroadlib.tagSuperWidenItem;

import java.util.ArrayList;

/**
 * Edits the super-elevation and super-widening lists of one standard section item on two pages.
 * The lists come in and go back as "SuperHighItems" and "SuperWidenItems" string arrays, with
 * Position echoed and result code 998.
 */
public class EditRoadSectionSuperItemActivity extends CommonBaseFragmentActivity implements View.OnClickListener
{
	private CommonFragmentAdapter adapter = null;

	private RoadSectionSuperHighFragment superHighFragment = null;

	private RoadSectionSuperWidenFragment superWidenFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_road_section_super_item);

		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_OK, this);

		ArrayList<tagSuperHighItem> superHighItems = new ArrayList<tagSuperHighItem>();
		String[] strItems = getIntent().getStringArrayExtra("SuperHighItems");
		for (int i = 0; null != strItems && i < strItems.length; ++i)
		{
			tagSuperHighItem item = new tagSuperHighItem();
			item.parseString(strItems[i]);
			superHighItems.add(item);
		}
		ArrayList<tagSuperWidenItem> superWidenItems = new ArrayList<tagSuperWidenItem>();
		strItems = getIntent().getStringArrayExtra("SuperWidenItems");
		for (int i = 0; null != strItems && i < strItems.length; ++i)
		{
			tagSuperWidenItem item = new tagSuperWidenItem();
			item.parseString(strItems[i]);
			superWidenItems.add(item);
		}

		superHighFragment = new RoadSectionSuperHighFragment();
		superHighFragment.setSuperHighItems(superHighItems);
		superWidenFragment = new RoadSectionSuperWidenFragment();
		superWidenFragment.setSuperWidenItems(superWidenItems);

		adapter = new CommonFragmentAdapter(getSupportFragmentManager());
		adapter.addFragment(superHighFragment);
		adapter.addFragment(superWidenFragment);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(adapter);
		((TabLayout) findViewById(R.id.tabLayout_Fragment)).setupWithViewPager(viewPager);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Add:
			if (adapter.getItem(((ViewPager) findViewById(R.id.viewPager_Fragment)).getCurrentItem()) == superHighFragment)
			{
				superHighFragment.startAddItem();
			}
			else
			{
				superWidenFragment.startAddItem();
			}
			break;

		case R.id.button_OK:
		{
			ArrayList<tagSuperHighItem> superHighItems = superHighFragment.getSuperHighItems();
			String[] strHighItems = new String[superHighItems.size()];
			for (int i = 0; i < strHighItems.length; ++i)
			{
				strHighItems[i] = superHighItems.get(i).toString();
			}
			ArrayList<tagSuperWidenItem> superWidenItems = superWidenFragment.getSuperWidenItems();
			String[] strWidenItems = new String[superWidenItems.size()];
			for (int i = 0; i < strWidenItems.length; ++i)
			{
				strWidenItems[i] = superWidenItems.get(i).toString();
			}

			Intent intent = new Intent();
			intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
			intent.putExtra("SuperHighItems", strHighItems);
			intent.putExtra("SuperWidenItems", strWidenItems);
			setResult(998, intent);
			finish();
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The pages start their editors through this activity; the result goes to the page shown.
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		adapter.getItem(viewPager.getCurrentItem()).onActivityResult(0xFFFF & requestCode, resultCode, data);
	}
}
