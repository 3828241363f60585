/*
 * Dialog-sized screen that edits a stake-generation mode and a mileage interval and hands both
 * back to the caller. initViews puts the MakeType and MileageInterval extras into the radio
 * buttons and the interval field, then narrows and dims the window. OK packs the chosen values
 * into a result intent under the same extra keys, while Cancel finishes without setting a result.
 * The window attributes in force before narrowing are copied so that onDestroy can put them back.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.lineroadlib.MakeType;

public class RoadCalculateParamSettingActivity extends CommonBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{	
    /**
     * Snapshot of the window attributes from before setDialogWindowSize changes them; it stays
     * null until that method runs, which onDestroy checks.
     */
    private WindowManager.LayoutParams 	originalWindowParams = null;
	
	private void initViews()
	{
		((RadioButton) findViewById(R.id.radio_button_integral_mark)).setOnCheckedChangeListener(this);		
		// Kept in a local because it gets the listener and may also be checked below.
		RadioButton objRadioButtonIntegralSpace = ((RadioButton) findViewById(R.id.radio_button_integral_space)); 
		objRadioButtonIntegralSpace.setOnCheckedChangeListener(this);
		
		Intent intent = getIntent();
		// A missing MakeType extra falls back to integral mark, so only an explicit other value
		// checks the integral-space button.
		if (MakeType.fromValue(intent.getIntExtra("MakeType", MakeType.MAKE_TYPE_INTEGRAL_MARK.getValue())) != MakeType.MAKE_TYPE_INTEGRAL_MARK)
		{
			objRadioButtonIntegralSpace.setChecked(true);
		}

		((CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_Interval)).addValueArray(new String[]{"2","5","10","20","25","50","100","200"});
		// With no MileageInterval extra the field starts at 0.
		setDistanceValue(R.id.editText_Interval, getIntent().getDoubleExtra("MileageInterval", 0));
		
		setClickListenerById(R.id.button_Cancel, this);
		setClickListenerById(R.id.button_OK, this);
		
		CustomActivityTitle customActivityTitle = (CustomActivityTitle)findViewById(R.id.customActivityTitle);
		// The title bar shows no back arrow, which leaves OK and Cancel as the buttons for
		// leaving.
		customActivityTitle.setBackVisibility(View.INVISIBLE);
		
		setDialogWindowSize();
	}
	
	private void setDialogWindowSize()
	{
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Copied before the width is changed, because params is the same object that is changed
		// and passed back below.
		originalWindowParams = new WindowManager.LayoutParams();
		originalWindowParams.copyFrom(params);		

		// The cast truncates: a 1080 px display gives 1026, and a 1000 px display gives 950.
		params.width = (int) (size.x * 0.95);		
		
		params.dimAmount = 0.2f;
		
		getWindow().setAttributes(params);
	}

	@Override
	public boolean isStandaloneMode() 
	{
		return true;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.button_Cancel:
			finish();
			break;

		case R.id.button_OK:

			RadioButton objRadioButtonIntegralSpace = ((RadioButton) findViewById(R.id.radio_button_integral_space));
			
			// Integral mark is the default, and the integral-space button overrides it.
			MakeType makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;
			if(objRadioButtonIntegralSpace.isChecked())
			{
				makeType = MakeType.MAKE_TYPE_INTEGRAL_SPACE;
			}

			Intent intent = new Intent();
			intent.putExtra("MakeType", makeType.getValue());
			// Uses the same key initViews reads, so the caller can reopen this screen with the
			// returned values.
			intent.putExtra("MileageInterval", getConvertedValueById(R.id.editText_Interval));
			
			// The caller must match result code 998, because only this path sets a result intent.
			setResult(998, intent);
			finish();
			
			break;
			
		default:
			break;
		}		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
    	switch (buttonView.getId()) 
		{
		case R.id.radio_button_dist_interval:
			if(isChecked)
			{
				setVisibilityById(R.id.linearLayout_Record_Step_Time, View.GONE);
				setVisibilityById(R.id.linearLayout_Record_Step_Length, View.VISIBLE);
			}
			break;
			
		case R.id.radio_button_time_interval:
			if(isChecked)
			{
				setVisibilityById(R.id.linearLayout_Record_Step_Time, View.VISIBLE);
				setVisibilityById(R.id.linearLayout_Record_Step_Length, View.GONE);
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_road_calculate_param_setting);

		initViews();
	}
	

    @Override
    protected void onDestroy()
    {
		super.onDestroy();

		// Null means the window was never resized, so there is nothing to restore.
		if (originalWindowParams != null) 
        {
            Window window = getWindow();
            window.setAttributes(originalWindowParams);
        }
    }
}
