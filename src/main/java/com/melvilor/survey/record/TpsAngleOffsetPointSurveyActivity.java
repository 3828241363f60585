/*
 * Runs a total-station angle-offset point survey screen. startMeasure asks the instrument for a
 * distance survey, and the StationEvent result fills m_pointData with the observation and the
 * station setup. Later BearingEvent updates change only the offset angles before the coordinates
 * are recalculated. refreshMeasureValues redraws the derived values from m_pointData and is
 * reached through handler messages 0, 1 and 2, so measuring, cancelling and saving share one
 * redraw path. recordPoint checks the name and code, then SavePoint stores the point and either
 * returns its id to the caller or clears the measurement. A draggable record button is hidden
 * while no measurement exists, and its center is saved as a screen fraction and restored later.
 */
package com.melvilor.survey.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.umeng.analytics.MobclickAgent;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.splash.ProgramApplication;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.setting.SurveySettingActivity;

import app.device.link.ConnectListener.ConnectState;
import survey.geometry.PolarObservation;
import survey.geometry.TargetType;
import app.event.BearingEvent;
import app.event.StationEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TpsAngleOffsetPointSurveyActivity  extends CommonEventBaseActivity implements OnClickListener, ToolMenuClickListener {

	/**
	 * True from startMeasure until the StationEvent result arrives or stopMeasure runs; while set,
	 * finish() refuses to close the screen and device keys do not start a second measurement.
	 */
	private boolean m_bMeasuring = false;
	
	/**
	 * Holds the current observation, the offset angles and the computed coordinates; its
	 * gridCoord.hasDrift() is the test used throughout for whether a usable measurement exists.
	 */
	public AngleOffsetRecord	m_pointData = new AngleOffsetRecord();
	
	/**
	 * Read from the "ReturnSurveyPoint" intent extra; when true, a successful save returns the new
	 * record id to the caller and closes the screen instead of staying for the next point.
	 */
	private boolean				m_bReturnSurvey = false;
	
	/**
	 * Time of the last accepted record request, used by recordPoint to ignore taps that come less
	 * than 500 ms apart.
	 */
	private long lastClickTime =0L;
	
	/**
	 * Makes the floating record button both draggable and clickable: a touch that moves no more
	 * than 8 px in either axis counts as a click on release, while a longer move drags the button
	 * within its parent.
	 */
	private void setRecordButtonDragable()
	{
		final ImageButton button = (ImageButton)findViewById(R.id.imageButton_Record);
		button.setOnTouchListener(new OnTouchListener(){
			
			// Raw screen position of the previous touch event; each move step is measured against
			// it and it is reset after each applied step.
			float x = 0f;
			float y = 0f;
			
			// Button center in parent coordinates, taken from the view bounds on touch down and
			// then moved by each drag step.
			float centerX = 0; 
			float centerY = 0; 
			
			boolean bIsMoved = false;
			
			// Layout params are built once per listener and reused on every move, with the size
			// fixed to the dimension resource so only the margins change.
			final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
			final int buttonSizeHalf = buttonSize / 2;
			final RelativeLayout.LayoutParams m_layoutRecordButton = new RelativeLayout.LayoutParams(buttonSize, buttonSize);

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
		         View parent = (View) button.getParent();
				
				switch (event.getAction()) {  
		         case MotionEvent.ACTION_DOWN:
		        	 x = event.getRawX();  
		             y = event.getRawY();
		             
		             bIsMoved = false;
		             
		             // Integer sums divided by 2 give the center; for a 100 px button at left 450,
		             // right 550, centerX is 500.
		             centerX = (button.getLeft() + button.getRight()) / 2; 
		             centerY = (button.getTop() + button.getBottom()) / 2; 
		             
		        	 button.setPressed(true);
		        	 
		        	 break;
		         case MotionEvent.ACTION_MOVE:
		             float dx = event.getRawX() - x;  
		             float dy = event.getRawY() - y;
		             
		             // Movement under the 8 px threshold is treated as finger jitter, so a tap
		             // still reaches onClick on release.
		             if (!bIsMoved && (Math.abs(dx) > 8 || Math.abs(dy) > 8))
		             {
		            	 bIsMoved = true;
		            	 // a dragged button is not moved back to the stored place later
		            	 m_buttonPositioned = true;
		            	 // The anchor is reset at the moment dragging starts so the threshold
		            	 // distance itself is not added and the button does not jump by it.
		            	 x = event.getRawX();  
		                 y = event.getRawY();
		             }
		             
		             if (!bIsMoved)
		            	 break;
		             
		             // A step that would put the center closer than half a button to any parent
		             // edge is dropped entirely, keeping the whole button inside the parent.
		             if (centerX + dx < buttonSizeHalf || (parent.getWidth() - (centerX + dx)) < buttonSizeHalf
		            		 			|| centerY + dy < buttonSizeHalf || (parent.getHeight() - (centerY + dy)) < buttonSizeHalf)
		            	 break;

		             centerX += dx;  
		             centerY += dy;
		             
		             float margin_left = centerX - buttonSize/2;
		             float margin_top = 0;
		             float margin_right = 0;
		             float margin_bottom = 0;
		             
		             // If the box would cross the left edge, the right margin is set so the
		             // remaining box stays centered on centerX.
		             if (margin_left < 0)
		             {
		            	margin_right = parent.getWidth() - centerX * 2;
		            	margin_bottom = 0;
		            	margin_left = 0;
		             }
		             else
		             {
		            	 margin_right = parent.getWidth() - (centerX + buttonSize/2);
		            	 if (margin_right < 0)
		            	 {
				            margin_right = 0;
				            margin_left = parent.getWidth() - (parent.getWidth() - centerX) * 2;
		            	 }
		             }
		             
		             // The vertical margins follow the same rule as the horizontal ones, using the
		             // parent height.
		             margin_top = centerY - buttonSize/2;
		             
		             if (margin_top < 0)
		             {
		            	 margin_bottom = parent.getHeight() - centerY * 2;
		            	 margin_top = 0;
		             }
		             else
		             {
			             margin_bottom = parent.getHeight() - (centerY + buttonSize/2);
			             if (margin_bottom < 0)
			             {
			            	margin_bottom = 0;
			            	margin_top = parent.getHeight() - (parent.getHeight() - centerY) * 2;
			             }
		             }
		             
		             // If the margins leave a non-square box, a square of side equal to the
		             // smaller span is centered on the new center; with a 1000 x 800 parent and
		             // the center at (520, 400), a 100 px button gives margins 470, 350, 430, 350,
		             // which already form a 100 x 100 square.
		             if ((parent.getWidth() - margin_left - margin_right) != (parent.getHeight() - margin_top - margin_bottom))
		             {
		            	 float fRadius = Math.min(parent.getWidth() - margin_left - margin_right,
		            			 				parent.getHeight() - margin_top - margin_bottom) / 2;
		            	 margin_left = centerX - fRadius;
		            	 margin_right = parent.getWidth() - (centerX + fRadius);
		            	 margin_top = centerY - fRadius;
		            	 margin_bottom = parent.getHeight() - (centerY + fRadius);
		             }
		             
		             m_layoutRecordButton.setMargins((int) margin_left, (int) margin_top, (int) margin_right, (int) margin_bottom);
		             
		             button.setLayoutParams(m_layoutRecordButton);  
		             
		             // The anchor moves to the current touch so the next step adds only the new
		             // distance.
		             x = event.getRawX();  
		             y = event.getRawY();
		        	 break;
		         case MotionEvent.ACTION_UP:
		        	 
		        	 // Only a touch that never crossed the drag threshold records a point, so
		        	 // ending a drag does not save anything.
		        	 if (!bIsMoved)
		        	 {
		        		 onClick(button);
		        	 }
		        	 button.setPressed(false);
		        	 
		        	 break;
				
				}
				// Every event is consumed, so the button's own click listener never fires and the
				// click path goes only through onClick(button) above.
				return true;
			}
			
		});
	}
	
	/**
	 * Fills the static parts of the screen from the current settings; it is called again after a
	 * configuration change because setContentView replaces every view.
	 */
	private void InitFormFile()
	{
		findViewById(R.id.linearLayout_Antenna).setOnClickListener(this);

		final CustomInputView input = findViewById(R.id.inputViewCustom);
		// The custom input view is bound to the name and code fields only when the system
		// configuration reports itself ready.
		if (input != null && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_Name, input);
			bindInputView(R.id.editText_Code, input);
		}

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

		TargetType targetType = TpsAntennaSettings.getInstance().type;

		// Antenna summary is the target type name and the target distance in the project length
		// unit; prism and remote-prism targets add the prism constant in mm.
		String strText = targetType.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();

		if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM) {
			strText += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
		}

		setTextById(R.id.textView_AntennaValue, strText);

		CustomLabelLayout labelLayout = findViewById(R.id.labelLayout_OffsetPoint);
		labelLayout.setRightBackground(R.drawable.icon_tps);
		labelLayout.setOnRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startMeasure();

			}
		});
		
		final CustomWaittingLayout waittingLayout = findViewById(R.id.waittingLayout);
		waittingLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				stopMeasure();
			}
		});
		
		TpsOrientationSettings orientationSettings = TpsOrientationSettings.getInstance();

		CustomTextViewListLayout tpsTextView = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_SetupPoint);
		tpsTextView.clearValues();

		// An empty displayTime is taken to mean no station setup yet, so only a placeholder name
		// is shown and no coordinate rows are added.
		if (orientationSettings.displayTime.isEmpty()) {
			tpsTextView.setName( getString(R.string.string_null) );
		}
		else {
			if (!orientationSettings.point.name.isEmpty()) {
				tpsTextView.setName(orientationSettings.point.name);
			}
			else {
				tpsTextView.hideName();
			}

			// The northing and easting rows swap order according to the north-first display
			// setting; point.x is shown as northing and point.y as easting.
			if (SystemConfig.getInstance().isDisplayNorthFirst()) {
				tpsTextView.addTextView( getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(orientationSettings.point.x)) + unitType.getSuffix());
				tpsTextView.addTextView( getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(orientationSettings.point.y)) + unitType.getSuffix());
			}
			else {
				tpsTextView.addTextView( getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(orientationSettings.point.y)) + unitType.getSuffix());
				tpsTextView.addTextView( getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(orientationSettings.point.x)) + unitType.getSuffix());
			}

			tpsTextView.addTextView( getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(orientationSettings.point.z)) + unitType.getSuffix());
			tpsTextView.addTextView( getString(R.string.string_instrument_height), TextUtil.formatDouble(unitType.fromMeters(orientationSettings.targetHeight)) + unitType.getSuffix());

			tpsTextView.addTextView( getString(R.string.string_station_setup_point_time), orientationSettings.displayTime);
			tpsTextView.addTextView( getString(R.string.string_azimuth_diff), angleFormat.formatDefault(orientationSettings.getCorrectedAzimuth(), true));
		}

		CustomToolMenuHorizontal toolMenuHorizontal = findViewById(R.id.tool_menu_bottom);
		toolMenuHorizontal.clearItems();
		toolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
		toolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
		// The measure-mode tool item appears only when the device command layer reports it needs
		// polling.
		if (TpsDeviceCommand.getInstance().needsPolling()) {
			toolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE);
		}

		toolMenuHorizontal.setToolMenuClickListener(this);
		toolMenuHorizontal.refresh();
	}
	
	/**
	 * Returns true only when the connection state is SUCCESS; otherwise it shows a not-connected
	 * toast, so callers can simply return.
	 */
	private boolean isTpsConnected() {
		if (ConnectState.SUCCESS != TpsConnectManager.getInstance().getConnectState()) {
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Saves the current measurement under the given name and code; it does nothing but warn when
	 * no measurement exists, and on success it advances the name and code and either closes with
	 * the record id or clears the measurement.
	 */
	private void SavePoint(String strName, String strCode)
	{
		PointRecord3	pointRecord = null;

		if (!m_pointData.gridCoord.hasDrift()){
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_record_no_finish));
			return;
		}
		
		pointRecord = new PointRecord3(PointType.POINT_TYPE_TPS_ANGLE_OFFSET);
		
		pointRecord.name = strName;
		pointRecord.code = strCode;

		// The record takes a copy of the whole measurement through copyFrom, so the later reset of
		// m_pointData does not clear the stored point.
		pointRecord.tpsRecord.copyFrom(m_pointData);

		// insert record into database
		pointRecord.workMode = WorkMode.WORK_MODE_SURVEY_TPS_OFFSET;
		// The database id returned here decides the outcome below: a negative id plays alarm 2 and
		// keeps the screen and measurement unchanged.
		pointRecord.recordId = ProjectDatabase.getInstance().insertPoint(pointRecord);

		// write to raw save file
		String strRecord = "";
		
		// Date and time header lines go only to the RW5 stream, while the GS coordinate line below
		// is written to both the raw stream and the RW5 stream.
		strRecord += TextUtil.format2("--DT%s\r\n"
				, TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()));
		strRecord += TextUtil.format2("--TM%s\r\n"
				, TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
		RawDataWriter.getInstance().writeRw5Data(strRecord);

		// Coordinates are written in the stored unit with four decimals, followed by the point
		// type label after the "--" marker.
		strRecord = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n"
    			, strName
    			, m_pointData.neCoord.getNorth()
    			, m_pointData.neCoord.getEast()
    			, m_pointData.neCoord.getHeight()
    			, pointRecord.getPointType().getLabel()
    			);

    	RawDataWriter.getInstance().writeRawData(strRecord);
    	// write to raw save file for RW5
    	RawDataWriter.getInstance().writeRw5Data(strRecord);
		
		strRecord = "Initialization time 0,00s\r\n";
    	RawDataWriter.getInstance().writeRawData(strRecord);
		
		if (pointRecord.recordId >= 0)
		{
			StakeoutAlarmManager.getInstance().alertNow(1);
			
			// After a successful save the name and code fields are filled with the next values
			// from SurveyManager for this work mode.
			setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
			setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);

			if (m_bReturnSurvey)
			{
				Intent intentPointSurvey = new Intent();
				intentPointSurvey.putExtra("ObjectID", pointRecord.recordId);
				// Result code 998 with the "ObjectID" extra carries the new record id back to the
				// screen that started this one.
				setResult(998, intentPointSurvey);

				// The input view must be hidden first, because finish() only hides a visible input
				// view and returns without closing the screen.
				setVisibilityById(R.id.inputViewCustom, View.GONE);

				finish();
			}
			else
			{
				if (null != handler)
				{
					// Message 2 resets gridCoord and redraws, which shows "?" everywhere and hides
					// the record button until the next measurement.
					handler.sendEmptyMessage(2);
				}
			}
		}
		else
		{
			StakeoutAlarmManager.getInstance().alertNow(2);
		}
	}
	
	/**
	 * Redraws the measured values from m_pointData; without a measurement every value field shows
	 * "?" and the record button is hidden, so a point cannot be recorded.
	 */
	private void refreshMeasureValues()
	{
		if (m_pointData == null || !m_pointData.gridCoord.hasDrift()) {
			setTextById(R.id.textView_Offset_HA, "?");
			setTextById(R.id.textView_Offset_VA, "?");
			setTextById(R.id.textView_Offset_HD, "?");
			setTextById(R.id.textView_Offset_VD, "?");

			setTextById(R.id.textView_SD, "?");
			setTextById(R.id.textView_HD, "?");
			setTextById(R.id.textView_VD, "?");

			setTextById(R.id.editText_North, "?");
			setTextById(R.id.editText_East, "?");
			setTextById(R.id.editText_Height, "?");

			setVisibilityById(R.id.imageButton_Record, View.GONE);

			return;
		}

		// If no valid grid observation is available, the method returns and the fields keep
		// whatever they showed before.
		PolarObservation observeData = m_pointData.getValidGridCoord();
		if (null == observeData)
		{
			return;
		}

		setVisibilityById(R.id.imageButton_Record, View.VISIBLE);

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		// The live angle fields use the stored observation, with the horizontal angle being the
		// observation bearing plus the stored offset, passed through NormalizeAngle.
		setTextById(R.id.textView_v_angle, angleFormat.formatSigned(observeData.getAdjustedAngle(), AngleFormat.MODE_DEFAULT, 1, true));
		setTextById(R.id.textView_h_angle, angleFormat.formatSigned(NumberParser.normalizeAngle(observeData.getBearing() + m_pointData.getOffset()), AngleFormat.MODE_DEFAULT, 1, true));

		setTextById(R.id.textView_SD, TextUtil.formatDouble(unitType.fromMeters(observeData.distance)) + unitType.getSuffix());
		setTextById(R.id.textView_HD, TextUtil.formatDouble(unitType.fromMeters(observeData.horizontalDistance)) + unitType.getSuffix());
		setTextById(R.id.textView_VD, TextUtil.formatDouble(unitType.fromMeters(observeData.heightDifference)) + unitType.getSuffix());

		// North, east and height come from the coordinates computed by calculateCoordinates,
		// converted from meters to the project unit.
		tagNEhCoord neCoord = m_pointData.getNeCoord();

		setTextById(R.id.editText_North,  TextUtil.formatDouble(unitType.fromMeters(neCoord.getNorth())) + unitType.getSuffix());
		setTextById(R.id.editText_East, TextUtil.formatDouble(unitType.fromMeters(neCoord.getEast())) + unitType.getSuffix());
		setTextById(R.id.editText_Height, TextUtil.formatDouble(unitType.fromMeters(neCoord.getHeight())) + unitType.getSuffix());
	}
	
	/**
	 * Closing is done in stages: a visible input view is hidden first, and a running measurement
	 * blocks closing, so only a later call with neither condition saves the code library and
	 * finishes.
	 */
	@Override
	public void finish()
	{
		View inputView = findViewById(R.id.inputViewCustom);
		if (inputView != null && inputView.getVisibility() == View.VISIBLE) {
			inputView.setVisibility(View.GONE);
			return;
		}

		if (m_bMeasuring) {
			return;
		}

		CodeLibraryManager.getInstance().save();
		
		super.finish();
	}

	/**
	 * The settings item is started for a result with the function id as request code and this
	 * screen's work mode code; any other item goes to the FunctionDispatcher.
	 */
	@Override
	public void onToolMenuClick(View view, int nFunctionId) {
		if (nFunctionId == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId()) {
			Intent settingsIntent = new Intent(this, SurveySettingActivity.class);
			settingsIntent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TPS_OFFSET.getCode());
			startActivityForResult(settingsIntent, nFunctionId);
		} else {
			FunctionDispatcher.getInstance().executeFunction(nFunctionId);
		}
	}
	
	/**
	 * Checks the name, resolves a repeated name with the user and adds a new code to the library
	 * before calling SavePoint; the debounce time is updated only after a measurement is found, so
	 * a tap with no measurement does not start the 500 ms lockout.
	 */
	public void recordPoint()
	{
		if (System.currentTimeMillis() - lastClickTime <500) 
			return;

		if (!m_pointData.gridCoord.hasDrift())
		{
			return;
		}

		lastClickTime = System.currentTimeMillis();

		String strName = "";
		boolean bNameExist = false;
		TextView editTextView = (TextView)findViewById(R.id.editText_Name);
		if (editTextView != null)
		{
			strName = editTextView.getText().toString();

			//check name should not empty
			if (null == strName || strName.isEmpty())
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
				return;
			}

			// check point name is available
			if (TextUtil.containsIllegalChar(strName))
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
				return;
			}

			// check point exist or not
			bNameExist = editTextView != null && PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(strName);
		}

		// prompt if point exist but continue to use
		if (bNameExist)
		{
			MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_point_name_repetition_prompt, R.string.button_continue, R.string.button_cancel);
			messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

				@Override
				public void onPositiveClick(View v, DialogInterface dialog, int which) {
					// The name and code are read again when the user confirms, so edits made while
					// the dialog was open are used.
					String strPointName = "";
					TextView editTextView = (TextView)findViewById(R.id.editText_Name);
					if (editTextView != null)
					{
						strPointName = editTextView.getText().toString();
					}

					String strCode = "";
					CustomEditTextCodeSpinner spinnerCode = (CustomEditTextCodeSpinner)findViewById(R.id.editText_Code);
					if (null != spinnerCode)
					{
						strCode = spinnerCode.getText();
					}

					// add code if not exist
					if (!strCode.isEmpty())
					{
						CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
						// A code is added when there is no current library or the library lacks
						// it, so codes typed by hand become selectable later.
						if (codeLibrary == null || codeLibrary.findCode(strCode) == null) {
							CodeLibraryManager.getInstance().addCode(strCode);
						}
					}
					SavePoint(strPointName, strCode);
				}

				@Override
				public void onNegativeClick(View v, DialogInterface dialog, int which) {
				}
			});
			messageDialog.show();
		}
		else
		{
			String strCode = "";
			CustomEditTextCodeSpinner spinnerCode = (CustomEditTextCodeSpinner)findViewById(R.id.editText_Code);
			if (null != spinnerCode)
			{
				strCode = spinnerCode.getText();
			}

			// add code if not exist
			if (!strCode.isEmpty())
			{
				CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
				if (codeLibrary == null || codeLibrary.findCode(strCode) == null) {
					CodeLibraryManager.getInstance().addCode(strCode);
				}
			}
			SavePoint(strName, strCode);
		}
	}

	//tps测量
	public void startMeasure() {
		if (!isTpsConnected()) {
			return;
		}

		m_pointData.gridCoord.reset();
		m_bMeasuring = true;

		SurveyModeManager.getInstance().startDistanceSurvey();
		refreshMeasureValues();

		setWaitingVisible(true);
	}

	/**
	 * Cancels or ends a measurement: tracking mode is stopped only if a measurement was running,
	 * tracking is always stopped, and message 0 hides the waiting overlay and redraws.
	 */
	public void stopMeasure() {
		if (m_bMeasuring) {
			SurveyModeManager.getInstance().stopTrackingMode();
		}
		
		m_bMeasuring = false;

		SurveyModeManager.getInstance().stopTracking();

		if (null != handler) {
			handler.sendEmptyMessage(0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the offline angle or distance entry screens, a 998 result with data keeps the
		// measurement open for its StationEvent; any other result cancels it.
		if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId() ||
				requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId()) {
			if (resultCode == 998 && data != null) {
			} else {
				stopMeasure();
			}
			return;
		}

		// Only the low 16 bits of the request code are compared, so a request code with upper bits
		// set still matches 1421 and 1111.
		switch (requestCode & 0xFFFF) {
		case 1421:
			{
				UnitType unitType = ProjectManager.getInstance().getLengthUnit();

				TargetType lastTargetType = TpsAntennaSettings.getInstance().type;
				String strText = lastTargetType.getDisplayName() +
						"," +
						TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) +
						unitType.getSuffix();

				if (lastTargetType == TargetType.TYPE_TARGET_PRISM || lastTargetType == TargetType.TYPE_TARGET_REMOTE_PRISM) {
					strText += "," +
							TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) +
							"mm";
				}

				setTextById(R.id.textView_AntennaValue, strText);

				// The antenna settings are copied into the observation's correction and the
				// coordinates are recalculated, so an existing measurement reflects the new target
				// at once.
				m_pointData.gridCoord.correction.copyFrom(TpsAntennaSettings.getInstance());
				m_pointData.calculateCoordinates();

				refreshMeasureValues();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}

		// This check runs after the switch, so request 1111 is also passed to the superclass
		// before the code list is reloaded and the chosen code is applied.
		if (1111 == (requestCode & 0xFFFF)) {
			CustomEditTextCodeSpinner spinnerCode = (CustomEditTextCodeSpinner)findViewById(R.id.editText_Code);
			spinnerCode.reloadCodes();

			if (data != null)
			{
				String strCode = data.getStringExtra("resultValue");
				if (strCode != null)
				{
					// 需要追加时，拼接到已有代码之后
					boolean bAddCode = data.getBooleanExtra("addCode", false);
					// With addCode set, the chosen code is appended after a "/"; an old code
					// "TREE" and a new "POLE" give "TREE/POLE", while an empty old code gives just
					// "POLE".
					if (bAddCode)
					{
						String strOldCode = getTextById(R.id.editText_Code);
						if (!strOldCode.isEmpty())
						{
							strCode = strOldCode + "/" + strCode;
						}
					}
					setTextById(R.id.editText_Code, strCode);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.imageButton_Record:
			recordPoint();
			break;
			
		case R.id.linearLayout_Antenna:
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
			break;

		default:
			break;
		}
	}

	/**
	 * A configuration change rebuilds the whole layout in place, so every step of onCreate that
	 * touches views is repeated. The name and code fields are reset to the next defaults, and the
	 * drag listener is attached again to the new button.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		setContentView(R.layout.activity_tps_angle_offset_point_survey);
		
		InitFormFile();
		
		exchangeViewsById(R.id.editText_North, R.id.editText_East);
		setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
		setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
		
		refreshMeasureValues();
		setRecordButtonDragable();

		// 浮点按键复位
		m_buttonPositioned = false;
		positionRecordButton();
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The dispatcher listener is cleared before the activity is set up.
		FunctionDispatcher.getInstance().setListener(null);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tps_angle_offset_point_survey);

		m_bReturnSurvey = getIntent().getBooleanExtra("ReturnSurveyPoint", false);
		
		InitFormFile();

		exchangeViewsById(R.id.editText_North, R.id.editText_East);
		setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
		setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
		
		focusView(R.id.editText_Name);

		// 记录界面统计
		if (ProgramApplication.initialized && m_bReturnSurvey) {
			HashMap<String, String> hashDataMap = new HashMap<String, String>();
			hashDataMap.put("mode", WorkMode.WORK_MODE_SURVEY_TPS_OFFSET.toString());
			MobclickAgent.onEvent(this, "survey", hashDataMap);
		}

		refreshMeasureValues();
		setRecordButtonDragable();
	}
	

	/**
	 * Stores the record button center as a fraction of the visible window frame; a center at x 540
	 * in a 1080 px wide frame is saved as 0.5, so the place survives a change of screen size.
	 */
	@Override
	protected void onDestroy()
	{
		// 记录按键位置信息
		ImageButton button = (ImageButton)findViewById(R.id.imageButton_Record);
		Rect rect2 = new Rect(); 
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect2);  

		SystemConfig.getInstance().setTextSurveyRecordPercentX((float)((button.getRight() + button.getLeft()) / 2)/rect2.width());
		SystemConfig.getInstance().setTextSurveyRecordPercentY((float)((button.getBottom() + button.getTop()) / 2)/rect2.height());
		SystemConfig.getInstance().saveConfig();
		
		super.onDestroy();
	}
	
	/**
	 * Message 0 hides the waiting overlay and redraws, 1 only redraws, and 2 clears the
	 * measurement and redraws; other values are ignored.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				{
					setWaitingVisible(false);
					refreshMeasureValues();
				}
				break;

			case 1:
				refreshMeasureValues();
				break;

			case 2:
				m_pointData.gridCoord.reset();
				refreshMeasureValues();
				break;
				
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Handles a live BearingEvent: the angle fields always show the current direction and the
	 * corrected azimuth, but the offsets and coordinates are recalculated only when the offset or
	 * angle changes by at least 1e-8.
	 */
	public void onEventMainThread(BearingEvent event) {
		if (null == event) {
			return;
		}

		//持续测量数据
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		setTextById(R.id.textView_v_angle, angleFormat.formatSigned(event.getDirection(), AngleFormat.MODE_DEFAULT, 1, true));
		setTextById(R.id.textView_h_angle, angleFormat.formatSigned(NumberParser.normalizeAngle(event.getAzimuth() + TpsOrientationSettings.getInstance().getCorrectedAzimuth()), AngleFormat.MODE_DEFAULT, 1, true));

		//判断更新有无变化
		if ( Math.abs(m_pointData.offsetX - event.getOffset()) < 1e-8
			&& Math.abs(m_pointData.offsetY - event.getAngle()) < 1e-8) {
			return;
		}

		// offsetX takes the event offset and offsetY the event angle, the same fields the
		// StationEvent handler fills from bearing and zenith angle.
		m_pointData.offsetX = event.getOffset();
		m_pointData.offsetY = event.getAngle();
		m_pointData.calculateCoordinates();

		if (null != handler) {
			handler.sendEmptyMessage(1);
		}
	}
	
	// 监听按键信息
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (AppHelper.isKnownDeviceCode(keyCode)) {
			if (!m_bMeasuring) {
				startMeasure();
			}

			return true;
		}

		ArrayList<FunctionType> listFunctionType = new ArrayList<>();
		listFunctionType.add(FunctionType.FUNCTION_TYPE_POINT_SURVEY);
		listFunctionType.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
		listFunctionType.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
		listFunctionType.add(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING);
		listFunctionType.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);

		FunctionType functionType = ShortcutManager.getInstance().findFunctionByKey(keyCode, listFunctionType);
		if (functionType == FunctionType.FUNCTION_TYPE_SURVEY_SETTING) {
			Intent settingsIntent = new Intent(this, SurveySettingActivity.class);
			settingsIntent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TPS_OFFSET.getCode());
			startActivityForResult(settingsIntent, functionType.getId());

			return true;
		}
		else if (functionType == FunctionType.FUNCTION_TYPE_POINT_SURVEY) {
			//测量
			if (!m_bMeasuring) {
				startMeasure();
			}

			return true;
		}
		else {
			if ((functionType != FunctionType.FUNCTION_TYPE_NULL)) {
				FunctionDispatcher.getInstance().executeFunction(functionType.getId());
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	}

	/**
	 * Set once the saved position has been applied to a measured button, or once a drag starts, so
	 * focus changes do not move the button afterwards.
	 */
	private boolean m_buttonPositioned = false;
	//浮点矫正位置
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		positionRecordButton();
	}

	// restore the saved position of the record button
	private void positionRecordButton() {
		// The saved position is applied at most once per flag reset. The flag is set once the
		// button has been measured, so a later focus change retries until then.
		if (!m_buttonPositioned ) {
			// Turns the saved fractions back into a center in the current visible frame and builds
			// margins around it, clamping each margin at 0 and using the button width for both
			// axes; a saved 0.5 in a 1080 px frame with a 100 px button gives left and right
			// margins of 490.
			final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
			final RelativeLayout.LayoutParams m_layoutRecordButton = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
			ImageButton button = (ImageButton) findViewById(R.id.imageButton_Record);

			Rect rect2 = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect2);

			float centerX = SystemConfig.getInstance().getTextSurveyRecordPercentX() * rect2.width();
			float centerY = SystemConfig.getInstance().getTextSurveyRecordPercentY() * rect2.height();
			// A zero or negative saved center is treated as no saved position, and the default
			// layout is kept.
			if (button.getWidth() > 0 && centerX > 0 && centerY > 0) {
				float margin_left = centerX - button.getWidth() / 2.0f;
				if (margin_left <= 0) {
					margin_left = 0;
				}

				float margin_right = rect2.width() - (centerX + button.getWidth() / 2.0f);
				if (margin_right <= 0) {
					margin_right = 0;
				}

				float margin_top = centerY - button.getWidth() / 2.0f;
				if (margin_top <= 0) {
					margin_top = 0;
				}

				float margin_bottom = rect2.height() - (centerY + button.getWidth() / 2.0f);
				if (margin_bottom <= 0) {
					margin_bottom = 0;
				}

				m_layoutRecordButton.setMargins((int) margin_left, (int) margin_top, (int) margin_right, (int) margin_bottom);
				button.setLayoutParams(m_layoutRecordButton);
				button.forceLayout();
			}
			m_buttonPositioned = button.getWidth() > 0;
		}
	}

	//tps测量过程
	public void onEventMainThread(StationEvent event) {
		if (null == event || null == event.getObservation()) {
			showPromptById(R.string.string_prompt_survey_failed);
			stopMeasure();
			return;
		}

		if (m_bMeasuring) {
			// The flag is cleared before anything else, so a second result for the same
			// measurement is ignored and finish() is no longer blocked.
			m_bMeasuring = false;

			// set observation data
			PolarObservation pt = event.getObservation();
			// Station setup values are applied before the observation is copied, and the offsets
			// start from the measured bearing and zenith angle, so calculateCoordinates first
			// gives the point exactly as measured.
			m_pointData.setPointData(TpsOrientationSettings.getInstance());
			m_pointData.gridCoord.copyFrom(pt);

			//保存测量值
			m_pointData.offsetX = pt.bearing;
			m_pointData.offsetY = pt.zenithAngle;
			m_pointData.calculateCoordinates();

			// v角
			AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
			// The offset fields keep the angles and distances from the measurement itself, while
			// later bearing events update only the live angle fields.
			setTextById(R.id.textView_Offset_VA,  angleFormat.formatSigned(pt.getAdjustedAngle(), AngleFormat.MODE_DEFAULT, 1, true));
			setTextById(R.id.textView_Offset_HA, angleFormat.formatSigned(NumberParser.normalizeAngle(pt.getBearing() + TpsOrientationSettings.getInstance().getCorrectedAzimuth()), AngleFormat.MODE_DEFAULT, 1, true));

			UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			// 距离数据
			setTextById(R.id.textView_Offset_HD, TextUtil.formatDouble(unitType.fromMeters(pt.horizontalDistance)) + unitType.getSuffix());
			setTextById(R.id.textView_Offset_VD, TextUtil.formatDouble(unitType.fromMeters(pt.heightDifference)) + unitType.getSuffix());

			//停止跟随测量
			SurveyModeManager.getInstance().stopTracking();
			if (null != handler) {
				handler.sendEmptyMessage(0);
			}
		}
	}
}
