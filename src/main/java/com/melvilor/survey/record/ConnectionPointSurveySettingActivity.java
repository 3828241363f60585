/*
 * A dialog for choosing how points are recorded automatically and for editing the limits of that
 * mode. The screen reads the shared PointRecordParams from RecordPointConfig and maps filterMode
 * onto three radio buttons: 0 is time interval, 1 is distance interval, 2 is stop-a-while. Each
 * radio's checked handler shows only that mode's input rows. OK writes the mode and all four
 * values back into the same config object, saves it to file and returns result code 100.
 */
package com.melvilor.survey.record;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.setting.SurveySettingActivity;
import com.melvilor.survey.WorkMode;

public class ConnectionPointSurveySettingActivity extends CommonBaseActivity implements OnClickListener, OnCheckedChangeListener
{
	private WindowManager.LayoutParams			originalWindowParams = null;
	
	private void initViews()
	{
		// Filled from the same config object that OK later modifies and saves, so the screen shows
		// the stored values.
		PointRecordParams config = RecordPointConfig.getInstance().getContinuumCondition();
		
		((RadioButton)findViewById(R.id.radio_button_time_interval)).setOnCheckedChangeListener(this);
		
		((RadioButton)findViewById(R.id.radio_button_dist_interval)).setOnCheckedChangeListener(this);
		// Listeners are attached before setChecked, so preselecting a radio also runs
		// onCheckedChanged and sets which rows are visible.
		if (config.filterMode == 1)
		{
			((RadioButton)findViewById(R.id.radio_button_dist_interval)).setChecked(true);
		}
		
		((RadioButton)findViewById(R.id.radio_button_stop_a_while)).setOnCheckedChangeListener(this);
		// Stop-a-while is preselected only if its radio is visible and the stored mode is 2.
		if (View.VISIBLE == ((RadioButton)findViewById(R.id.radio_button_stop_a_while)).getVisibility() && config.filterMode == 2)
		{
			((RadioButton)findViewById(R.id.radio_button_stop_a_while)).setChecked(true);
		}
		
		CustomTextViewLayoutSelectEdit pSurveyStepTime = (CustomTextViewLayoutSelectEdit) findViewById(
				R.id.linearLayout_Record_Step_Time);
		pSurveyStepTime.setUnit("s");
		pSurveyStepTime.addValueArray(new String[] { "0.2", "0.5", "1", "2", "3", "5", "10", "15" });
		// smoothCount holds the time step in seconds and is formatted for display.
		pSurveyStepTime.acceptText(TextUtil.formatDoubleAuto(config.smoothCount, true));
		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		CustomTextViewLayoutSelectEdit pSurveyStepLength = (CustomTextViewLayoutSelectEdit) findViewById(
				R.id.linearLayout_Record_Step_Length);
		pSurveyStepLength.addValueArray(new String[] { "0.2", "0.5", "1", "2", "3", "5", "10", "15" });
		// Distances are stored in meters and shown in the project's length unit; the same
		// conversion is applied to the wait limit below.
		pSurveyStepLength.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(config.smoothDistance), true));
		
		CustomTextViewLayoutSelectEdit pStopWhileTime = (CustomTextViewLayoutSelectEdit) findViewById(
				R.id.linearLayout_Record_Wait_Time);
		pStopWhileTime.setUnit("s");
		pStopWhileTime.addValueArray(new String[] { "3", "5", "8", "10", "15" });
		// The wait time comes from smoothEpochs, and OK reads it back as an integer.
		pStopWhileTime.acceptText(TextUtil.formatDoubleAuto(config.smoothEpochs, true));
		
		CustomTextViewLayoutSelectEdit pStopWhileExcursion = (CustomTextViewLayoutSelectEdit) findViewById(
				R.id.linearLayout_Record_Wait_Limit);
		pStopWhileExcursion.addValueArray(new String[] { "0.05", "0.08", "0.1", "0.15", "0.2", "0.5" });
		pStopWhileExcursion.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(config.smoothThreshold), true));
		
		CustomActivityTitle customActivityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
		customActivityTitle.setOnRightClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The title's right button opens the general survey settings in auto-point work
				// mode, without closing this dialog.
				Intent intent = new Intent(ConnectionPointSurveySettingActivity.this,
						SurveySettingActivity.class);
				intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_AUTO_POINT.getCode());
				startActivity(intent);
			}
		});
		customActivityTitle.setBackVisibility(View.INVISIBLE);
		
		setClickListenerById(R.id.button_Cancel, this);
		setClickListenerById(R.id.button_OK, this);
		
		applyDialogLayout();
	}
	
	/**
	 * adjust layout of dialog
	 */
	private void applyDialogLayout()
	{
		Display d = getWindowManager().getDefaultDisplay();
		Point p = new Point();
		d.getSize(p);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		originalWindowParams = new WindowManager.LayoutParams();
		originalWindowParams.copyFrom(params);
		// The dialog takes 95% of the display width and dims the screen behind it to 0.2.
		params.width = (int) (p.x * 0.95);
		params.dimAmount = 0.2f;
		getWindow().setAttributes(params);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// These radios are unchecked by hand, so when one becomes checked the handler clears the
		// other two and at most one stays checked.
		Boolean bChecked= Boolean.FALSE;
		
		switch(buttonView.getId())
		{
		case R.id.radio_button_time_interval:
			if (isChecked)
			{
				setCheckedById(R.id.radio_button_dist_interval, bChecked);
				setCheckedById(R.id.radio_button_stop_a_while, bChecked);
				setVisibilityById(R.id.linearLayout_Record_Step_Time, View.VISIBLE);
				setVisibilityById(R.id.linearLayout_Record_Step_Length, View.GONE);
				setVisibilityById(R.id.linearLayout_Record_Wait_Time, View.GONE);
				setVisibilityById(R.id.linearLayout_Record_Wait_Limit, View.GONE);
			}
			break;

		case R.id.radio_button_dist_interval:
			if (isChecked)
			{
				setCheckedById(R.id.radio_button_time_interval, bChecked);
				setCheckedById(R.id.radio_button_stop_a_while, bChecked);				
				setVisibilityById(R.id.linearLayout_Record_Step_Time, View.GONE);
				setVisibilityById(R.id.linearLayout_Record_Step_Length, View.VISIBLE);
				setVisibilityById(R.id.linearLayout_Record_Wait_Time, View.GONE);
				setVisibilityById(R.id.linearLayout_Record_Wait_Limit, View.GONE);
			}
			break;

		case R.id.radio_button_stop_a_while:
			if (isChecked)
			{
				setCheckedById(R.id.radio_button_time_interval, bChecked);
				setCheckedById(R.id.radio_button_dist_interval, bChecked);
				setVisibilityById(R.id.linearLayout_Record_Step_Time, View.GONE);
				setVisibilityById(R.id.linearLayout_Record_Step_Length, View.GONE);
				setVisibilityById(R.id.linearLayout_Record_Wait_Time, View.VISIBLE);
				setVisibilityById(R.id.linearLayout_Record_Wait_Limit, View.VISIBLE);
			}
			break;
			
		default:
			break;
		}		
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
			{
				PointRecordParams config = RecordPointConfig.getInstance().getContinuumCondition();
				
				// Stop-a-while is tested first and sets mode 2. Otherwise the distance radio
				// decides between 1 and 0, so with neither checked the mode falls back to time
				// interval.
				if (((RadioButton) findViewById(R.id.radio_button_stop_a_while)).isChecked())
				{
					config.filterMode = 2;
				}
				else
				{
					config.filterMode = (((RadioButton) findViewById(R.id.radio_button_dist_interval)).isChecked()) ? 1 : 0;
				}
				// All four values are saved whatever the mode, including those in hidden rows.
				config.smoothCount = ((CustomTextViewLayoutSelectEdit) findViewById(
						R.id.linearLayout_Record_Step_Time)).getDoubleValue();
				config.smoothDistance = ((CustomTextViewLayoutSelectEdit) findViewById(
						R.id.linearLayout_Record_Step_Length)).getUnitDoubleValue();
				
				config.smoothEpochs = ((CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Record_Wait_Time)).getIntValue();
				config.smoothThreshold = ((CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Record_Wait_Limit)).getUnitDoubleValue();
				
				// The shared config has already been changed in place; saving writes it to file,
				// and after Cancel no such write takes place.
				RecordPointConfig.getInstance().saveToFile();
				
				setResult(100);
			}
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_auto_survey_config);

		initViews();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (originalWindowParams != null)
		{
			// Restores the window attributes captured before the dialog resize.
			getWindow().setAttributes(originalWindowParams);
		}
	}
	
	@Override
	public boolean isStandaloneMode()
	{
		return true;
	}
}
