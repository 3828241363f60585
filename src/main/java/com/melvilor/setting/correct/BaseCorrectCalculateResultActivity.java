/*
 * Shows the north, east and height offsets passed in the intent and lets the user accept them.
 * When BaseCorrect is true, which is the default, the base-change check button is shown, and a
 * horizontal offset above 1000 is drawn in red and blocks acceptance. Accepting writes that button
 * back to BaseCorrectConfig and finishes with result 100.
 */
package com.melvilor.setting.correct;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.software.settings.BaseCorrectConfig;

public class BaseCorrectCalculateResultActivity extends CommonBaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_correct_calculate_result);
	
		double offsetNorth		= getIntent().getDoubleExtra("OffsetNorth", 0.0);
		double offsetEast		= getIntent().getDoubleExtra("OffsetEast", 0.0);
				
		setDistanceValue(R.id.editText_OffsetNorth, offsetNorth);
		setDistanceValue(R.id.editText_OffsetEast, offsetEast);
		setDistanceValue(R.id.editText_OffsetHeight, getIntent().getDoubleExtra("OffsetHeight", 0.0));
		
		int textColor = Color.BLACK;
		boolean bBaseCorrect = getIntent().getBooleanExtra("BaseCorrect", true);
		if(bBaseCorrect)
		{
			setVisibilityById(R.id.checkButton_DisplayBaseChanged, View.VISIBLE);
			setCheckedById(R.id.checkButton_DisplayBaseChanged, BaseCorrectConfig.getInstance().isCheckBaseUpdate());
			
			// Horizontal length of the offset: north 800 and east 700 give about 1063, which
			// exceeds 1000 and turns the text red.
			if(Math.abs(Math.sqrt(offsetNorth*offsetNorth + offsetEast*offsetEast)) > 1000)
			{
				textColor = Color.RED;
			}
		}

		((CustomEditTextLayout)findViewById(R.id.editText_OffsetNorth)).setTextColor(textColor);
		((CustomEditTextLayout)findViewById(R.id.editText_OffsetEast)).setTextColor(textColor);
		((CustomEditTextLayout)findViewById(R.id.editText_OffsetHeight)).setTextColor(textColor);		
				
		setClickListenerById(R.id.button_OK, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The values are re-read from the intent rather than captured from onCreate; both
				// reads give the same numbers.
				double offsetNorth		= getIntent().getDoubleExtra("OffsetNorth", 0.0);
				double offsetEast		= getIntent().getDoubleExtra("OffsetEast", 0.0);
				boolean bBaseCorrect = getIntent().getBooleanExtra("BaseCorrect", true);
				if(bBaseCorrect)
				{
					if(Math.abs(Math.sqrt(offsetNorth*offsetNorth + offsetEast*offsetEast)) > 1000)
					{
						showPromptDialog(getString(R.string.string_prompt_correct_result_error));
						return;
					}
				}
				
				// The config is written only when the button is visible and its state differs from
				// the stored one.
				if (getVisibilityById(R.id.checkButton_DisplayBaseChanged) == View.VISIBLE && BaseCorrectConfig.getInstance().isCheckBaseUpdate() != getCheckedById(R.id.checkButton_DisplayBaseChanged))
				{
					BaseCorrectConfig.getInstance().setCheckBaseUpdate(getCheckedById(R.id.checkButton_DisplayBaseChanged));
				}
				
				setResult(100);				
				finish();
			}
		});
	}
}
