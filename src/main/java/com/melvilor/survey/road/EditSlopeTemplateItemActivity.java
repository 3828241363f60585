package com.melvilor.survey.road;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.survey.section.SlopeSectionList;

import java.util.ArrayList;

/**
 * Edits one slope template: its name and, on a RoadSlopeItemFragment page, its slope grades for
 * the side and kind given by "SlopeRight" and "SlopeFill". The template travels as
 * "SlopeTemplateItem" with Position echoed and result code 998.
 */
public class EditSlopeTemplateItemActivity extends CommonBaseFragmentActivity implements View.OnClickListener
{
	private RoadSlopeItemFragment slopeItemFragment = null;

	private SlopeSectionList slopeTemplate = new SlopeSectionList();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_slope_template_item);

		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_OK, this);
		bindInputView(R.id.editText_Name, (CustomInputView) findViewById(R.id.inputViewCustom));

		slopeItemFragment = new RoadSlopeItemFragment();
		slopeItemFragment.setSlopeOptions(getIntent().getBooleanExtra("SlopeFill", false), getIntent().getBooleanExtra("SlopeRight", true));

		String strItem = getIntent().getStringExtra("SlopeTemplateItem");
		if (null != strItem && !strItem.isEmpty())
		{
			slopeTemplate.parse(strItem);
			setTextById(R.id.editText_Name, slopeTemplate.name);
			slopeItemFragment.setSlopeItems(slopeTemplate.items);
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
			if (isTextEmpty(R.id.editText_Name))
			{
				return;
			}

			// Other fields of the template (its type) are kept from the one passed in.
			slopeTemplate.name = getViewText(R.id.editText_Name);
			slopeTemplate.items = new ArrayList<>(slopeItemFragment.getSlopeItems());

			Intent intent = new Intent();
			intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
			intent.putExtra("SlopeTemplateItem", slopeTemplate.toString());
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
