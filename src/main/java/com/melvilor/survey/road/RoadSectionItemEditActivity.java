/*
 * Form for a road section item's name, offset and height that returns the entered values with
 * result code 998. In edit mode the fields start from the caller's extras. In add mode the Next
 * button is shown only when no Position was passed, and pressing it sets NextItem in the result.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.software.settings.SystemConfig;

public class RoadSectionItemEditActivity extends CommonBaseActivity implements View.OnClickListener
{
	private void initViews()
	{
		setClickListenerById(R.id.button_Next, this);
		setClickListenerById(R.id.button_OK, this);
		
		CustomInputView inputPoint = (CustomInputView) findViewById(R.id.inputViewCustom);
		// Fields are tied to the on-screen input panel only when the layout has one and
		// SystemConfig is ready.
		if ( null != inputPoint && SystemConfig.getInstance().isReady() )
		{
			bindInputView(R.id.editText_Name, inputPoint);
			bindInputView(R.id.editText_Offset, inputPoint);
			bindInputView(R.id.editText_Elevation, inputPoint);
		}

		if ( getIntent().getBooleanExtra("EditMode", false) )
		{
			setTitleText(getString(R.string.button_edit));
			
			setTextById(R.id.editText_Name, getIntent().getStringExtra("Name"));
			setDistanceValue(R.id.editText_Offset, getIntent().getDoubleExtra("Offset", 0));			
			setDistanceValue(R.id.editText_Elevation, getIntent().getDoubleExtra("Height", 0));
		}
		else
		{
			setTitleText(getString(R.string.button_add));
			
			if ( getIntent().getIntExtra("Position", -1) < 0 )
			{
				setVisibilityById(R.id.button_Next, View.VISIBLE);
			}
		}		
	}

	@Override
	public void finish()
	{
		View inputPointLayout = findViewById(R.id.inputViewCustom);
		// While the input panel is visible, finish only hides it and the activity stays open.
		if ( null != inputPointLayout && inputPointLayout.getVisibility() == View.VISIBLE)
		{
			inputPointLayout.setVisibility(View.GONE);
			return;
		}

		super.finish();	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_road_section_item_edit);
		initViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		SystemConfig.getInstance().getLanguageType().applyLocale(this);		

		// Re-inflating after the locale change rebuilds the views with the new strings; initViews
		// then refills edit-mode fields from the intent, so values typed since are replaced.
		setContentView(R.layout.activity_road_section_item_edit);
		initViews();
	}
	
	@Override
	public void onClick(View view)
	{
		if ( view.getId() == R.id.button_OK || view.getId() == R.id.button_Next )
		{
			Intent intent = new Intent();
			
			intent.putExtra("Name", getTextById(R.id.editText_Name));
			intent.putExtra("Offset", getConvertedValueById(R.id.editText_Offset));
			
			intent.putExtra("Height", getConvertedValueById(R.id.editText_Elevation));
			
			intent.putExtra("NextItem", R.id.button_Next == view.getId());
			
			setResult(998, intent);
			
			// The panel is hidden first so the overridden finish closes the activity instead of
			// only hiding the panel.
			setVisibilityById(R.id.inputViewCustom, View.GONE);
			finish();
		}
	}
}
