package com.melvilor.survey.road;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.tagSlopeCrossSectionItem;
import com.melvilor.lineroadlib.tagSlopeItem;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

/**
 * Edits one slope cross section: its mileage and, on a RoadSlopeItemFragment page, its slope
 * grades for the side and kind given by "SlopeRight" and "SlopeFill". The item travels as
 * "SlopeCrossSectionItem" with Position echoed and result code 998.
 */
public class EditSlopeCrossSectionItemActivity extends CommonBaseFragmentActivity implements View.OnClickListener
{
	private RoadSlopeItemFragment slopeItemFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_slope_cross_section_item);

		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_OK, this);
		bindInputView(R.id.editText_Mileage, (CustomInputView) findViewById(R.id.inputViewCustom));

		slopeItemFragment = new RoadSlopeItemFragment();
		slopeItemFragment.setSlopeOptions(getIntent().getBooleanExtra("SlopeFill", false), getIntent().getBooleanExtra("SlopeRight", true));

		String strItem = getIntent().getStringExtra("SlopeCrossSectionItem");
		if (null != strItem && !strItem.isEmpty())
		{
			tagSlopeCrossSectionItem item = new tagSlopeCrossSectionItem();
			item.parseString(strItem);
			setDoubleTextById(R.id.editText_Mileage, ProjectManager.getInstance().getLengthUnit().fromMeters(item.getMileage()));

			ArrayList<tagSlopeItem> slopeItems = new ArrayList<tagSlopeItem>();
			for (int i = 0; i < item.getSlopeCount(); ++i)
			{
				slopeItems.add(item.getSlope(i));
			}
			slopeItemFragment.setSlopeItems(slopeItems);
		}

		CommonFragmentAdapter adapter = new CommonFragmentAdapter(getSupportFragmentManager());
		adapter.addFragment(slopeItemFragment);
		NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(adapter);
		viewPager.setNoScroll(true);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Add:
			slopeItemFragment.startAddItem();
			break;

		case R.id.button_OK:
		{
			if (isTextEmpty(R.id.editText_Mileage))
			{
				return;
			}

			tagSlopeCrossSectionItem item = new tagSlopeCrossSectionItem();
			UnitType unitType = ProjectManager.getInstance().getLengthUnit();
			item.setMileage(unitType.toMeters(readDouble(R.id.editText_Mileage)));
			for (tagSlopeItem slopeItem : slopeItemFragment.getSlopeItems())
			{
				item.addSlope(slopeItem);
			}

			Intent intent = new Intent();
			intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
			intent.putExtra("SlopeCrossSectionItem", item.toString());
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

		// The slope page starts its editor through this activity and takes the result back.
		slopeItemFragment.onActivityResult(0xFFFF & requestCode, resultCode, data);
	}
}
