/*
 * Measures three total-station sightings A, B and C, combines them in offsetData into one point,
 * shows that point's angles, distances and north/east/height, and stores it with a name and code.
 * A measurement starts in measureOffset, which resets one slot, raises that slot's flag, starts a
 * distance survey and posts message 0 to show the waiting layer. The StationEvent handler clears
 * the flag, copies the observation into the slot and into gridCoord, recalculates and posts
 * message 1 to hide the layer again. BearingEvent updates refresh the live angles and, once the
 * record is complete, the grid bearing and zenith. The record button can be dragged; its centre is
 * saved as fractions of the window in onDestroy and put back after the window gains focus.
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
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.SystemConfig;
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

public class TpsPlaneOffsetPointSurveyActivity extends CommonEventBaseActivity implements View.OnClickListener, ToolMenuClickListener
{
	/// 瞄准A点
	private boolean			    measuringOffsetA = false;

	/// 瞄准B点
	private boolean			    measuringOffsetB = false;

	/// 瞄准C点
	private boolean			    measuringOffsetC = false;

	/**
	 * Holds the three sightings, the grid observation and the computed coordinates;
	 * refreshResults, saveOffsetPoint and both event handlers all read and change this one
	 * instance.
	 */
	public ThreePointRecord offsetData = new ThreePointRecord();
	
	/// 是否跳转测量视图 
	private boolean				returnSurveyPoint = false;
	
	/// 上次按钮点击时间
	private long lastClickTime = 0;

    /**
     * False until the record button has been placed at its saved position or dragged by hand;
     * while false, each focus change retries the placement.
     */
    private boolean layoutDone  = false;
	
	/**
	 * Reads the connection state from the TPS connect manager; anything other than SUCCESS shows a
	 * toast and returns false, so callers must stop without starting a survey.
	 */
	private boolean isDeviceConnected()
	{
		//通讯未打开
		if(ConnectState.SUCCESS != com.melvilor.device.tps.command.TpsConnectManager.getInstance().getConnectState())
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			return false;
		}
		
		return true;
	}

	private void setupRecordButtonTouch()
	{
		// The listener takes over every touch on the record button, so a tap must be turned into
		// onClick by hand in ACTION_UP, and a drag moves the button by changing its margins.
		ImageButton imageButton_Record = (ImageButton)(findViewById(R.id.imageButton_Record));
	    imageButton_Record.setOnTouchListener(new View.OnTouchListener() {
	    	 //手指 上次触摸屏幕的位置
	        float   lastRawX;
	        // Raw screen position of the last accepted touch; a move that is rejected at the
	        // parent edge does not update it, so the next offset is measured from the last place
	        // the button really moved to.
	        float   lastRawY;
	        // The button is laid out as a square of this size, so half of it is the radius used
	        // for the edge tests below.
	        final int iButtonWidth = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
	        float centerX = 0;
	        float centerY = 0;
	        // A finger must move more than 8 px on one axis before the gesture counts as a drag;
	        // below that, lifting the finger is treated as a click.
	        final int iButtonMinimalDistance = 8;
	        final int iRadius = iButtonWidth / 2;
	        boolean isMove = false;
	        // Reused for every move; each move writes all four margins into it before it is
	        // applied.
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iButtonWidth, iButtonWidth);
	        
	        @Override
	        public boolean onTouch(View v, MotionEvent event)
	        {
	        	// The parent's width and height bound the drag, so it is read fresh on each event.
	        	View parent = (View) imageButton_Record.getParent();
	        	
	            switch (event.getAction())
	            {
	            	case MotionEvent.ACTION_DOWN:
	            	{
		            	lastRawX = event.getRawX();
		            	lastRawY = event.getRawY();
		            	
		            	isMove = false;
		            	
		            	// Centre from the current layout, in whole pixels because the sum is
		            	// divided as int; the drag moves this centre rather than the left/top
		            	// corner.
		            	centerX = (imageButton_Record.getLeft() + imageButton_Record.getRight()) / 2;
		            	centerY = (imageButton_Record.getTop() + imageButton_Record.getBottom()) / 2;
		            	
		            	imageButton_Record.setPressed(true);
		            }
	            	break;
	            	
	            	case MotionEvent.ACTION_MOVE:
	            	{
	            		float fOffsetX = event.getRawX() - lastRawX;
	            		float fOffsetY = event.getRawY() - lastRawY;
	            		
	            		if(!isMove)
	            		{
	            			//只有移动超过一定距离后，才认为有移动操作
	            			if(Math.abs(fOffsetX)>iButtonMinimalDistance || Math.abs(fOffsetY)>iButtonMinimalDistance)
	            			{
	            				isMove = true;
	            				// a dragged button is not moved back to the stored place later
	            				layoutDone = true;
	            				
		                		// The offset already worked out for this event is still applied
		                		// below, so the button jumps to catch up with the finger by the
		                		// full distance moved so far.
		                		lastRawX = event.getRawX();
		                		lastRawY = event.getRawY();
	            			}
	            		}
	            		
	            		if(isMove)
	            		{
	            			//已经移出父容器了
		            		if (centerX + fOffsetX < iRadius || centerX + fOffsetX + iRadius > parent.getWidth())
		            		{
		            			break;
		            		}
		            		if (centerY + fOffsetY < iRadius || centerY + fOffsetY + iRadius > parent.getHeight())
		            		{
		            			break;
		            		}

		            		centerY += fOffsetY;
		            		centerX += fOffsetX;
		            		
		            		// Margins on all four sides pin the square in the parent; for example
		            		// parent 1080 wide, centre 540, width 120 gives left 480 and right
		            		// 480.
		            		float leftMargin = centerX - iButtonWidth / 2;
		            		float topMargin = centerY - iButtonWidth / 2;
		            		float rightMargin = parent.getWidth() - (centerX + iButtonWidth / 2);
		            		float bottomMargin = parent.getHeight() - (centerY + iButtonWidth / 2);
		            		
		            		if(leftMargin<0)
		            		{
		            			// When the left side would cross the edge, the right margin is set
		            			// so the box stays centred on centerX, and the box shrinks.
		            			leftMargin = 0;
		            			rightMargin = parent.getWidth() - centerX * 2;
		            		}
		            		else if(rightMargin<0)
		            		{
		            			rightMargin = 0;
		            			leftMargin = parent.getWidth() - (parent.getWidth() - centerX) * 2;
		            		}
		            		
		            		if(topMargin<0)
		            		{
		            			topMargin = 0;
		            			bottomMargin = parent.getHeight() - centerY * 2;
		            		}
		            		else if(bottomMargin<0)
		            		{
		            			bottomMargin = 0;
		            			topMargin = parent.getHeight() - (parent.getHeight() - centerY) * 2;
		            		}
		            		
		            		//保持按钮为正方形
		            		if(parent.getWidth() - leftMargin - rightMargin != parent.getHeight() - topMargin - bottomMargin)
		            		{
								float sqrSize = Math.min(parent.getWidth() - leftMargin - rightMargin, parent.getHeight() - topMargin - bottomMargin);

                                leftMargin = centerX - sqrSize / 2;
                                rightMargin = parent.getWidth() - (centerX + sqrSize / 2);
                                topMargin = centerY - sqrSize / 2;
                                bottomMargin = parent.getHeight() - (centerY + sqrSize / 2);
							}

		            		//允许移动
		            		layoutParams.setMargins((int)leftMargin, (int)topMargin, (int)rightMargin, (int)bottomMargin);
		            		
		            		imageButton_Record.setLayoutParams(layoutParams);
		            		
	                		// The reference point moves only after an accepted move, so the next
	                		// offset is counted from here.
	                		lastRawX = event.getRawX();
	                		lastRawY = event.getRawY();
	            		}
	            	}
	            	break;
	            	
	            	case MotionEvent.ACTION_UP:
	            	{
	            		// A gesture that never passed the 8 px threshold is a tap and goes through
	            		// the same onClick path as other views.
	            		if(!isMove)
	            		{
	            			//当前操作为点击时
	            			onClick(imageButton_Record);
		                }
	            		
	            		imageButton_Record.setPressed(false);
	            	}
	            	break;
	            }

	            // Returning true consumes the whole gesture, so the button never gets its own
	            // click callback.
	            return true;
	        }
	    });        
	}
	
	/**
	 * Places the record button at the position saved in onDestroy, stored as fractions of the
	 * visible window frame. It needs the button's real width, so it is called from
	 * onWindowFocusChanged. layoutDone is set once the button has been measured, so a zero width
	 * is retried at the next focus change; a non-positive saved fraction leaves the layout position.
	 */
	private void layoutRecordButton()
	{
		//调整布局
        if(!layoutDone)
        {
            // Example: saved fractions 0.5 and 0.5, frame 1080 by 1920, button 120 wide give a
            // centre of 540,960 and margins 480 left, 480 right, 900 top and 900 bottom.
            final int iButtonWidth = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iButtonWidth, iButtonWidth);

            ImageButton imageButton_Record  = (ImageButton)(findViewById(R.id.imageButton_Record));
            
            Rect outRect = new Rect();
            // The fractions were saved against this same visible frame in onDestroy, so the same
            // frame is used to turn them back into pixels.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            
            float fX = com.melvilor.software.settings.SystemConfig.getInstance().getTextSurveyRecordPercentX() * outRect.width();
            float fY = com.melvilor.software.settings.SystemConfig.getInstance().getTextSurveyRecordPercentY() * outRect.height();

            // A button that has not been measured yet has width 0 and is left alone; a saved
            // fraction of 0 or less also keeps the layout from the XML.
            if(imageButton_Record.getWidth() > 0 && fX > 0 && fY > 0)
            {
                float leftMargin = fX - imageButton_Record.getWidth() / 2.0f;
                leftMargin = leftMargin > 0 ? leftMargin : 0;

                float rightMargin = outRect.width() - (fX + imageButton_Record.getWidth() / 2.0f);
                rightMargin = rightMargin > 0 ? rightMargin : 0;

                float topMargin = fY - imageButton_Record.getWidth() / 2.0f;
                topMargin = topMargin > 0 ? topMargin : 0;

                float bottomMargin = outRect.height() - (fY + imageButton_Record.getWidth() / 2.0f);
                bottomMargin = bottomMargin > 0 ? bottomMargin : 0;

                params.setMargins((int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);
                imageButton_Record.setLayoutParams(params);
                imageButton_Record.forceLayout();
            }

            // Set from the width alone, so once the button has been measured no later focus change
            // moves it again, even when no saved position was used.
            layoutDone = imageButton_Record.getWidth() > 0;
		}
	}
	
	private void setupViews()
	{
		// Tapping the antenna row opens the prism settings through the function dispatcher; see
		// onClick.
		findViewById(R.id.linearLayout_Antenna).setOnClickListener(this);
		
		CustomInputView inputView = (CustomInputView)findViewById(R.id.inputViewCustom);
		// The on-screen input view is bound to the name and code fields only when the system
		// config reports ready.
		if(null!=inputView && com.melvilor.software.settings.SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputView);
			bindInputView(R.id.editText_Code, inputView);
		}

		UnitType  activeUnit = ProjectManager.getInstance().getLengthUnit();

		AngleFormat  activeAngleFormat = ProjectManager.getInstance().getAngleFormat();

		// The antenna line reads target type, then target height in the project length unit; prism
		// targets add the prism constant in millimetres. onActivityResult rebuilds the same text
		// after the settings screen returns.
		TargetType targetType = com.melvilor.software.settings.TpsAntennaSettings.getInstance().type;
		
		String	strAntennaValue =  targetType.getDisplayName();
		strAntennaValue += ",";
		strAntennaValue += TextUtil.formatDoubleAuto(activeUnit.fromMeters(com.melvilor.software.settings.TpsAntennaSettings.getInstance().getDistance()), true);
		strAntennaValue += activeUnit.getSuffix();
		if(targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM)
		{
			strAntennaValue +=",";
			strAntennaValue += TextUtil.formatDoubleAuto(com.melvilor.software.settings.TpsAntennaSettings.getInstance().getConstant(), true);
			strAntennaValue += "mm";
		}
		
		setTextById(R.id.textView_AntennaValue, strAntennaValue);

		final CustomLabelLayout customLabelLayout_MeasurePointA = (CustomLabelLayout)findViewById(R.id.labelLayout_OffsetAPoint);
		customLabelLayout_MeasurePointA.setRightBackground(R.drawable.icon_tps);
		// The right-hand icon of each label row starts a measurement of that slot: 0 for A, 1 for
		// B, 2 for C.
		customLabelLayout_MeasurePointA.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				measureOffset(0);
			}
		});
		
		final CustomLabelLayout customLabelLayout_MeasurePointB = (CustomLabelLayout)findViewById(R.id.labelLayout_OffsetBPoint);
		customLabelLayout_MeasurePointB.setRightBackground(R.drawable.icon_tps);
		customLabelLayout_MeasurePointB.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				measureOffset(1);
			}
		});
		
		final CustomLabelLayout customLabelLayout_MeasurePointC = (CustomLabelLayout)findViewById(R.id.labelLayout_OffsetCPoint);
		customLabelLayout_MeasurePointC.setRightBackground(R.drawable.icon_tps);
		customLabelLayout_MeasurePointC.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				measureOffset(2);
			}
		});
			
		//点击等待界面时取消测量
		CustomWaittingLayout customWaittingLayout = (CustomWaittingLayout)findViewById(R.id.waittingLayout);
		// A tap anywhere on the waiting layer stops the running measurement and hides the layer
		// through message 1.
		customWaittingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				cancelMeasure();
			}
		});
		
		com.melvilor.software.settings.Backsight posttSight = com.melvilor.software.settings.TpsOrientationSettings.getInstance();
		CustomTextViewListLayout setupPointView = (CustomTextViewListLayout)findViewById(R.id.viewListLayout_SetupPoint);
		setupPointView.clearValues();
		
		// An empty displayTime is treated as no station set up, and the panel then shows only the
		// null label.
		if(posttSight.displayTime.isEmpty())
		{
			setupPointView.setName(getString(R.string.string_null));
		}
		else
		{
			if(!posttSight.point.name.isEmpty())
			{
				setupPointView.setName(posttSight.point.name);
			}
			else
			{
				setupPointView.hideName();
			}
			
			// The order of northing and easting follows the system setting; elevation, instrument
			// height, setup time and azimuth difference always follow.
			if(SystemConfig.getInstance().isDisplayNorthFirst())
			{
				setupPointView.addTextView(getString(R.string.string_northing), 
						TextUtil.formatDouble(activeUnit.fromMeters(posttSight.point.x))+activeUnit.getSuffix());
				setupPointView.addTextView(getString(R.string.string_easting), 
						TextUtil.formatDouble(activeUnit.fromMeters(posttSight.point.y))+activeUnit.getSuffix());
			}else {
				setupPointView.addTextView(getString(R.string.string_easting), 
						TextUtil.formatDouble(activeUnit.fromMeters(posttSight.point.y))+activeUnit.getSuffix());
				setupPointView.addTextView(getString(R.string.string_northing), 
						TextUtil.formatDouble(activeUnit.fromMeters(posttSight.point.x))+activeUnit.getSuffix());
			}
			setupPointView.addTextView(getString(R.string.string_elevation), 
					TextUtil.formatDouble(activeUnit.fromMeters(posttSight.point.z))+activeUnit.getSuffix());
			setupPointView.addTextView(getString(R.string.string_instrument_height), 
					TextUtil.formatDouble(activeUnit.fromMeters(posttSight.targetHeight))+activeUnit.getSuffix());
			setupPointView.addTextView(getString(R.string.string_station_setup_point_time), posttSight.displayTime);
			
			setupPointView.addTextView(getString(R.string.string_azimuth_diff), activeAngleFormat.formatDefault(posttSight.getCorrectedAzimuth(), true));
		}
		
		CustomToolMenuHorizontal customToolMenuHorizontal  = (CustomToolMenuHorizontal)findViewById(R.id.tool_menu_bottom);
		
		customToolMenuHorizontal.clearItems();
		
		customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
		customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
		
		// The measure-mode menu item is added only when the device command layer says it needs
		// polling.
		if(com.melvilor.device.tps.command.TpsDeviceCommand.getInstance().needsPolling())
		{
			customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE);
		}

		customToolMenuHorizontal.setToolMenuClickListener(this);
		
		// The menu is cleared and filled again each time, so calling setupViews again after a
		// layout change does not add duplicate items.
		customToolMenuHorizontal.refresh();
	}
	
	/**
	 * True while any slot is waiting for a distance result; finish and the hardware keys check it.
	 */
	private boolean isMeasuring()
	{
		return measuringOffsetA || measuringOffsetB || measuringOffsetC;
	}
	
	private void saveOffsetPoint(String name, String code)
	{
		// Saving needs all three sightings and a grid observation; otherwise only a toast is
		// shown.
		if(offsetData.isComplete() && offsetData.gridCoord.hasDrift())
		{
			PointRecord3 pointRecord = new PointRecord3(PointType.POINT_TYPE_TPS_PLANE_OFFSET);
			
			pointRecord.name = name;

			pointRecord.code = code;

			pointRecord.tpsRecord.copyFrom(offsetData);

			pointRecord.workMode = WorkMode.WORK_MODE_SURVEY_TPS_OFFSET;
			
			// A negative recordId means the insert failed; this is checked further down.
			pointRecord.recordId = ProjectDatabase.getInstance().insertPoint(pointRecord);

            // Writes date and time lines to the RW5 log, then the GS point line to both logs and
            // an init line to the raw log only; these writes happen even when the insert failed.
            String strData = TextUtil.format2("--DT%s\r\n--TM%s\r\n", TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()), TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
            RawDataWriter.getInstance().writeRw5Data(strData);

            tagNEhCoord neh = offsetData.neCoord;
            strData = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n", name, neh.getNorth(), neh.getEast(), neh.getHeight(),
                    pointRecord.getPointType().getLabel());
            RawDataWriter.getInstance().writeRawData(strData);
            RawDataWriter.getInstance().writeRw5Data(strData);

            RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");

			if(pointRecord.recordId>=0)
			{
				// Alert 1 marks a stored point and alert 2 a failed insert.
				StakeoutAlarmManager.getInstance().alertNow(1);

				// The name and code fields are filled with the next values the survey manager
				// gives for this work mode, ready for the next point.
				setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);

				setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
				
				//跳转至测量模式
				if(returnSurveyPoint)
				{
					Intent returnIntent = new Intent();
					returnIntent.putExtra("ObjectID", pointRecord.recordId);

					// Result code 998 with ObjectID tells the caller which record was stored; the
					// input view is hidden first because finish() would otherwise only hide it and
					// return.
					setResult(998, returnIntent);
					
					setVisibilityById(R.id.inputViewCustom, View.GONE);
					
					finish();
				}
			}
			else
			{
				StakeoutAlarmManager.getInstance().alertNow(2);
			}
		}
		else
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_record_no_finish));
		}
	}
	
	private void refreshResults()
	{
		// Each slot with no data shows question marks in its four fields; filled slots keep the
		// text that the StationEvent handler wrote.
		if(!offsetData.pointA.hasDrift())
		{
			setTextById(R.id.textView_OffsetA_VD, "?");
			setTextById(R.id.textView_OffsetA_HD, "?");
			setTextById(R.id.textView_OffsetA_VA, "?");
			setTextById(R.id.textView_OffsetA_HA, "?");
		}
		
		if(!offsetData.pointB.hasDrift())
		{
			setTextById(R.id.textView_OffsetB_VD, "?");
			setTextById(R.id.textView_OffsetB_HD, "?");
			setTextById(R.id.textView_OffsetB_VA, "?");
			setTextById(R.id.textView_OffsetB_HA, "?");
		}
		
		if(!offsetData.pointC.hasDrift())
		{
			setTextById(R.id.textView_OffsetC_VD, "?");
			setTextById(R.id.textView_OffsetC_HD, "?");
			setTextById(R.id.textView_OffsetC_VA, "?");
			setTextById(R.id.textView_OffsetC_HA, "?");
		}
		
		// Until the record is complete the totals and coordinates show question marks and the
		// record button is hidden, so a point cannot be saved half done.
		if(!offsetData.isComplete() || !offsetData.gridCoord.hasDrift())
		{
			setTextById(R.id.textView_SD, "?");
			setTextById(R.id.textView_HD, "?");
			setTextById(R.id.textView_VD, "?");

			setTextById(R.id.editText_North, "?");
			setTextById(R.id.editText_East, "?");
			setTextById(R.id.editText_Height, "?");
			
			setVisibilityById(R.id.imageButton_Record, View.GONE);
			return;
		}

		UnitType activeUnit = ProjectManager.getInstance().getLengthUnit();
		
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		
		// If no valid grid observation is available, the fields keep their old text and the button
		// keeps its current visibility.
		PolarObservation polarObservation = offsetData.getValidGridCoord();
		if(null == polarObservation)
		{
			return;
		}

		setVisibilityById(R.id.imageButton_Record, View.VISIBLE);

        setTextById(R.id.textView_v_angle, angleFormat.formatSigned(polarObservation.getZenithAngle(), AngleFormat.MODE_DEFAULT, 1, true));
        // The shown horizontal angle is the grid bearing plus the record's offset, brought back
        // into the normal angle range.
        setTextById(R.id.textView_h_angle, angleFormat.formatSigned(NumberParser.normalizeAngle(polarObservation.getBearing() + offsetData.getOffset()), AngleFormat.MODE_DEFAULT, 1, true));

		setTextById(R.id.textView_SD, TextUtil.formatDouble(activeUnit.fromMeters(polarObservation.distance))+activeUnit.getSuffix());
		setTextById(R.id.textView_HD, TextUtil.formatDouble(activeUnit.fromMeters(polarObservation.horizontalDistance))+activeUnit.getSuffix());
		setTextById(R.id.textView_VD, TextUtil.formatDouble(activeUnit.fromMeters(polarObservation.heightDifference))+activeUnit.getSuffix());
		
		// The coordinates come from calculateCoordinates, which the event handlers and
		// onActivityResult run before they refresh.
		tagNEhCoord nehCoord = offsetData.getNeCoord();

		//显示数值
		setTextById(R.id.editText_North, TextUtil.formatDouble(activeUnit.fromMeters(nehCoord.getNorth()))+activeUnit.getSuffix());
		setTextById(R.id.editText_East, TextUtil.formatDouble(activeUnit.fromMeters(nehCoord.getEast()))+activeUnit.getSuffix());
		setTextById(R.id.editText_Height, TextUtil.formatDouble(activeUnit.fromMeters(nehCoord.getHeight()))+activeUnit.getSuffix());
	}
	
	/**
	 * Back navigation goes in stages: a visible input view is hidden first, a running measurement
	 * blocks leaving, and only then is the code library saved and the screen closed.
	 */
	@Override
	public void finish()
	{
		//输入控件处于显示状态时先隐藏
		View inputCustomView = findViewById(R.id.inputViewCustom);
		if(null!= inputCustomView)
		{
			if(inputCustomView.getVisibility() == View.VISIBLE)
			{
				inputCustomView.setVisibility(View.GONE);
				return;
			}
		}
		
		//正在测量中，不能退出
		if(isMeasuring())
		{
			return;
		}
		
		CodeLibraryManager.getInstance().save();
		
		super.finish();
	}

	// 响应物理按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		// A known device key measures the next empty slot, or does nothing while measuring, and is
		// always consumed so the default key handling never sees it.
		if(AppHelper.isKnownDeviceCode(keyCode))
		{
			if(!isMeasuring())
			{
				measureNextOffset();
			}

			return true;
		}
		else
		{
			//处理快捷键支持
			ArrayList<FunctionType> arrayKeys = new ArrayList<FunctionType>();
			// Only these functions can be reached by shortcut keys on this screen.
			arrayKeys.add(FunctionType.FUNCTION_TYPE_POINT_SURVEY);
			arrayKeys.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
			arrayKeys.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
			arrayKeys.add(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING);
			arrayKeys.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);

			FunctionType functionType  = ShortcutManager.getInstance().findFunctionByKey(keyCode, arrayKeys);
			// Survey settings are opened here, not through the dispatcher, so the result comes
			// back to onActivityResult with the function id as request code.
			if(functionType == FunctionType.FUNCTION_TYPE_SURVEY_SETTING) {
				Intent intent = new Intent(TpsPlaneOffsetPointSurveyActivity.this, SurveySettingActivity.class);
				intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TPS.getCode());
				startActivityForResult(intent, functionType.getId());
				return true;
			}
			else if(functionType == FunctionType.FUNCTION_TYPE_POINT_SURVEY) {
				// The point-survey shortcut measures the next slot but then falls through to the
				// default key handling.
				if(!isMeasuring()) {
					measureNextOffset();
				}
			}
			else if(functionType != FunctionType.FUNCTION_TYPE_NULL) {
				FunctionDispatcher.getInstance().executeFunction(functionType.getId());
				return true;
			}
		}
		//其它情况
		return super.onKeyDown(keyCode, keyEvent);
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The window frame and the button size are known only after layout, so placing the saved
        // button position is tried from here.
        layoutRecordButton();
    }

    // 测量下一点
	public void measureNextOffset()
	{
		// Picks the first of A, B and C that has no data; with all three filled it does nothing.
		if(!offsetData.pointA.hasDrift())
		{
			measureOffset(0);
		}
		else if(!offsetData.pointB.hasDrift())
		{
			measureOffset(1);
		}
		else if(!offsetData.pointC.hasDrift())
		{
			measureOffset(2);
		}
	}
	
	//采集点A，B，C
	public void measureOffset(int a_nOffsetID)
	{
		//通讯未打开
		if(!isDeviceConnected())
		{
			return;
		}
		
		// Starting a slot resets its old data first, so refreshResults shows that slot as question
		// marks while it waits.
		switch(a_nOffsetID)
		{
		case 0:
			//量测A点
			offsetData.pointA.reset();
			measuringOffsetA = true;
			break;
		case 1:
			//量测B点
			offsetData.pointB.reset();
			measuringOffsetB = true;
			break;
		case 2:
			//量测C点
			offsetData.pointC.reset();
			measuringOffsetC = true;
			break;
		default:
			break;
		}
		
		// The distance survey is started for any id, and message 0 shows the waiting layer; the
		// result comes back as a StationEvent.
		com.melvilor.device.tps.command.SurveyModeManager.getInstance().startDistanceSurvey();
		
		if(null != handler)
		{
			handler.sendEmptyMessage(0);
		}
	}
	
	//取消测量
	public void cancelMeasure()
	{
		// Tracking mode is stopped only when a slot was waiting; tracking itself is stopped every
		// time, and message 1 hides the waiting layer.
		if(measuringOffsetA || measuringOffsetB ||measuringOffsetC)
		{
			com.melvilor.device.tps.command.SurveyModeManager.getInstance().stopTrackingMode();
		}

		measuringOffsetA = false;
		measuringOffsetB = false;
		measuringOffsetC = false;
		
		com.melvilor.device.tps.command.SurveyModeManager.getInstance().stopTracking();
		
		if(null != handler)
		{
			handler.sendEmptyMessage(1);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the offline angle or distance entry screens, result 998 with data keeps the
		// measurement running, because the value is expected back as a station event; any other
		// outcome cancels it.
		if(requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId() || requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId())
		{
			if(resultCode == 998)
			{
				if(null != data)
				{
					//视图不返回
					return;
				}
			}
			
			//停止测量数据
			cancelMeasure();
			
			return;
		}
		
		//edm/prism Constant Setting
		if((requestCode&0xFFFF) == 1421)
		{
			UnitType   unitType = ProjectManager.getInstance().getLengthUnit();
			TargetType  activeTargetType = com.melvilor.software.settings.TpsAntennaSettings.getInstance().type;

			String	strAntennaValue =  activeTargetType.getDisplayName();
			strAntennaValue += ",";
			strAntennaValue += TextUtil.formatDoubleAuto(unitType.fromMeters(com.melvilor.software.settings.TpsAntennaSettings.getInstance().getDistance()), true);
			strAntennaValue += unitType.getSuffix();
			if(activeTargetType == TargetType.TYPE_TARGET_PRISM || activeTargetType == TargetType.TYPE_TARGET_REMOTE_PRISM)
			{
				strAntennaValue +=",";
				strAntennaValue += TextUtil.formatDoubleAuto(com.melvilor.software.settings.TpsAntennaSettings.getInstance().getConstant(), true);
				strAntennaValue += "mm";
			}
			
			setTextById(R.id.textView_AntennaValue, strAntennaValue);

			// New antenna settings are copied into all three sightings and the point is worked out
			// again, so the shown coordinates use the new target height and constant.
			this.offsetData.pointA.correction.copyFrom(com.melvilor.software.settings.TpsAntennaSettings.getInstance());
			this.offsetData.pointB.correction.copyFrom(com.melvilor.software.settings.TpsAntennaSettings.getInstance());
			this.offsetData.pointC.correction.copyFrom(com.melvilor.software.settings.TpsAntennaSettings.getInstance());

			this.offsetData.calculateCoordinates();

			refreshResults();
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// The code library screen is handled after the base class has seen the result; the spinner
		// reloads its codes and the returned code replaces the field.
		if((requestCode&0xFFFF) == 1111)
		{
			CustomEditTextCodeSpinner editTextCode_View = (CustomEditTextCodeSpinner)findViewById(R.id.editText_Code);
			editTextCode_View.reloadCodes();

			if(null != data)
			{
				String	strCode =  data.getStringExtra("resultValue");
				if(strCode != null)
				{
					// With addCode set, the chosen code is added after the existing one with a
					// slash; for example "TREE" plus "WALL" gives "TREE/WALL".
					boolean isMultiCode = data.getBooleanExtra("addCode", false);
					if(isMultiCode)
					{
						String	code = getTextById(R.id.editText_Code);
						if(!code.isEmpty())
						{
							strCode = code + "/" + strCode;
						}
					}

					setTextById(R.id.editText_Code, strCode);
				}
			}
		}
	}
	
	// 响应界面点击按钮
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.linearLayout_Antenna:
			//棱镜设置
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
			break;

		// Taps from the touch listener come here; the record button has no click listener of its
		// own.
		case R.id.imageButton_Record:
			onRecordClicked();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onToolMenuClick(View view, int nMenuID)
	{
		//测量设置
		if(nMenuID == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId())
		{
			// The settings screen is opened with the plain TPS work mode code, the same as the
			// keyboard shortcut in onKeyDown.
			Intent intent = new Intent(TpsPlaneOffsetPointSurveyActivity.this, SurveySettingActivity.class);
			intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TPS.getCode());
			startActivityForResult(intent, nMenuID);
		}
		else
		{
			FunctionDispatcher.getInstance().executeFunction(nMenuID);
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        // The layout is rebuilt for the new locale, so views, labels, listeners and field texts
        // are all set up again; offsetData and the flags are fields and are kept.
        setContentView(R.layout.activity_tps_plane_offset_point_survey);

        // 设置界面内容
        setupViews();

        // North and east fields swap their places in the layout, as in onCreate.
        exchangeViewsById(R.id.editText_North, R.id.editText_East);

        setTextWithMode(R.id.editText_Name, com.melvilor.survey.SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
        setTextWithMode(R.id.editText_Code, com.melvilor.survey.SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);

        refreshResults();

        // 定义记录点事件
        setupRecordButtonTouch();

        // Clearing the flag lets the saved button position be applied to the new layout; a zero
        // width here is retried at the next focus change.
        layoutDone = false;
        layoutRecordButton();
    }

    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The dispatcher listener is cleared before the base onCreate runs.
		FunctionDispatcher.getInstance().setListener(null);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tps_plane_offset_point_survey);

		//自动保存/返回测量界面
		returnSurveyPoint = getIntent().getBooleanExtra("ReturnSurveyPoint", false);

		// 设置界面内容
		setupViews();
		
		exchangeViewsById(R.id.editText_North, R.id.editText_East);
		
		setTextWithMode(R.id.editText_Name, com.melvilor.survey.SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
		setTextWithMode(R.id.editText_Code, com.melvilor.survey.SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);

        focusView(R.id.editText_Name);

		// The analytics event is sent only when the application finished starting and the screen
		// was opened to return to the survey view.
		if (ProgramApplication.initialized && returnSurveyPoint) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mode", WorkMode.WORK_MODE_SURVEY_TPS_OFFSET.toString());
			MobclickAgent.onEvent(this, "survey", map);
		}

		// At start all slots are empty, so this fills every result field with question marks and
		// hides the record button.
		refreshResults();

		//定义记录点事件
		setupRecordButtonTouch();
	}
	
	// 保存记录按钮位置
	@Override
	protected void onDestroy()
	{
		// The button centre is stored as fractions of the visible frame so that layoutRecordButton
		// can place it on a frame of another size. Example: left 480, right 600, width 1080 gives
		// (480 + 600) / 2 = 540, and 540 / 1080 = 0.5.
		ImageButton imageButton_Record  = (ImageButton)(findViewById(R.id.imageButton_Record));

        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        float fX = (imageButton_Record.getRight() + imageButton_Record.getLeft()) / 2;
        fX /= outRect.width();

        float fY = (imageButton_Record.getBottom() + imageButton_Record.getTop()) / 2;
        fY /= outRect.height();

        SystemConfig.getInstance().setTextSurveyRecordPercentX(fX);
        SystemConfig.getInstance().setTextSurveyRecordPercentY(fY);

		// The config is written before the base class tears the activity down.
		SystemConfig.getInstance().saveConfig();

		super.onDestroy();
	}

    /**
     * 点击测量
     */
    public void onRecordClicked()
    {
        // A tap within 500 ms of the last accepted save is ignored; the time is stored only once
        // the record is complete, so earlier taps do not start the wait.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime < 500)
        {

        }
        else
        {
            // The same completeness test as saveOffsetPoint, so a tap on an incomplete record does
            // nothing, not even show a toast.
            if (!(offsetData.isComplete() && offsetData.gridCoord.hasDrift()))
            {
                return;
            }

            lastClickTime = nowTime;

            //点名
            String pointName = "";

            TextView editText_PointName = (TextView) findViewById(R.id.editText_Name);
            if (null != editText_PointName)
            {
                pointName = editText_PointName.getText().toString();
                // An empty name or one with characters TextUtil rejects stops the save with a
                // toast.
                if (null == pointName || pointName.isEmpty())
                {
                    AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
                    return;
                }
                if (TextUtil.containsIllegalChar(pointName))
                {
                    AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
                    return;
                }
            }

            //检查重名
            boolean isNamePointRepetition = editText_PointName != null && PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(pointName);

            //点名重复提示
            if (isNamePointRepetition)
            {
                MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_point_name_repetition_prompt, R.string.button_continue, R
                        .string.button_cancel);

                dialog.setListener(new MessageDialog.OnButtonClickListener()
                {
                    @Override
                    public void onPositiveClick(View v, DialogInterface dialog, int whichButton)
                    {
                        //点名
                        TextView editText_PointName = (TextView) findViewById(R.id.editText_Name);
                        String pointName = "";
                        if (null != editText_PointName)
                        {
                            pointName = editText_PointName.getText().toString();
                        }

                        //编码
                        String code = "";
                        CustomEditTextCodeSpinner editText_Code = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
                        if (null != editText_Code)
                        {
                            code = editText_Code.getText();
                        }

                        // A code that is not in the current library, or any code when there is no
                        // library, is added before the point is saved.
                        if (!code.isEmpty())
                        {
                            CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
                            if (null == codeLibrary || null == codeLibrary.findCode(code))
                            {
                                CodeLibraryManager.getInstance().addCode(code);
                            }
                        }

                        saveOffsetPoint(pointName, code);
                    }

                    @Override
                    public void onNegativeClick(View v, DialogInterface dialog, int whichButton)
                    {
                    }
                });

                dialog.show();

                // Without confirmation nothing is saved; the dialog's positive button does the
                // save itself.
                return;
            }

            //编码
            String code = "";

            CustomEditTextCodeSpinner editText_Code = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
            if (null != editText_Code)
            {
                code = editText_Code.getText();
            }

            // Same library check as in the dialog path, for names that are not duplicates.
            if (!code.isEmpty())
            {
                CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
                if (null == codeLibrary || null == codeLibrary.findCode(code))
                {
                    CodeLibraryManager.getInstance().addCode(code);
                }
            }

            saveOffsetPoint(pointName, code);
        }
    }


    private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Message 0 shows the waiting layer, 1 hides it, and 2 and 3 only refresh; every one
			// of them calls refreshResults.
			switch(msg.what){
			//测量A,B,C
			case 0:
				setWaitingVisible(true);
				refreshResults();
				break;
			case 1:
				setWaitingVisible(false);
				refreshResults();
				break;
			case 2:
				refreshResults();
				break;
			//更新界面
			case 3:
				refreshResults();
				break;
			}
		}
	};
	
	
    @SuppressWarnings("unused")
	public void onEventMainThread(BearingEvent event)
    {
        if(null == event)
        {
            return;
        }

        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
        // The live angle fields follow the instrument on every bearing event, even before all
        // three sightings exist; the horizontal angle adds the corrected azimuth from the
        // orientation settings.
        setTextById(R.id.textView_v_angle, angleFormat.formatSigned(event.getDirection(), AngleFormat.MODE_DEFAULT, 1, true));

		setTextById(R.id.textView_h_angle, angleFormat.formatSigned(NumberParser.normalizeAngle(event.getAzimuth() + com.melvilor.software.settings.TpsOrientationSettings.getInstance().getCorrectedAzimuth()), AngleFormat.MODE_DEFAULT, 1, true));

        if (!offsetData.isComplete())
        {
            return;
        }

        // The recalculation is skipped when the event's offset and angle match the stored bearing
        // and zenith within 1e-8, so a still instrument does not cause refreshes.
        if (Math.abs(offsetData.gridCoord.bearing - event.getOffset()) < 1.0e-8 &&
                Math.abs(offsetData.gridCoord.zenithAngle - event.getAngle()) < 1.0e-8)
        {
            return;
        }

        // The grid bearing takes the event's offset and the zenith takes its angle; the new
        // coordinates are then shown through message 3.
        offsetData.gridCoord.bearing = event.getOffset();
        offsetData.gridCoord.zenithAngle = event.getAngle();

        offsetData.calculateCoordinates();

        if (null != handler)
        {
            handler.sendEmptyMessage(3);
        }
    }


	// 测距结果返回
	public void onEventMainThread(StationEvent event)
	{
		// A missing event or observation counts as a failed survey: a prompt is shown and any
		// running measurement is cancelled.
		if(null == event || event.getObservation() == null)
		{
			showPromptById(R.string.string_prompt_survey_failed);
			cancelMeasure();
			return;
		}
		
		// Only one flag is acted on, checked in the order A, B, C; with no flag set the result is
		// ignored.
		if(measuringOffsetA)
		{
			// The flag is cleared first, so isMeasuring is false again and finish or a key can go
			// on.
			measuringOffsetA = false;
			
			PolarObservation curObservation = event.getObservation();

            // setPointData gets the current orientation settings before the new sighting is
            // copied in, and calculate() runs after both copies. Keep this order.
            offsetData.setPointData(com.melvilor.software.settings.TpsOrientationSettings.getInstance());

            // The new sighting is also copied into gridCoord, so the grid observation always
            // follows the slot measured last.
            offsetData.pointA.copyFrom(curObservation);
            offsetData.gridCoord.copyFrom(curObservation);

            offsetData.calculateCoordinates();
			
			AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
			setTextById(R.id.textView_OffsetA_VA, angleFormat.formatSigned(curObservation.getZenithAngle(), AngleFormat.MODE_DEFAULT, 1, true));
			// The slot's horizontal angle shows its bearing plus the corrected station azimuth,
			// brought back into the normal angle range.
			setTextById(R.id.textView_OffsetA_HA, angleFormat.formatSigned(NumberParser.normalizeAngle(curObservation.getBearing() + com.melvilor.software.settings.TpsOrientationSettings.getInstance().getCorrectedAzimuth()), AngleFormat.MODE_DEFAULT, 1, true));

			UnitType activeUnit = ProjectManager.getInstance().getLengthUnit();

			setTextById(R.id.textView_OffsetA_VD, TextUtil.formatDouble(activeUnit.fromMeters(curObservation.heightDifference))+activeUnit.getSuffix());
			setTextById(R.id.textView_OffsetA_HD, TextUtil.formatDouble(activeUnit.fromMeters(curObservation.horizontalDistance))+activeUnit.getSuffix());
			
			// Tracking stops after each sighting, and message 1 hides the waiting layer and shows
			// any totals that are now complete.
			com.melvilor.device.tps.command.SurveyModeManager.getInstance().stopTracking();
			
			if(null != handler)
			{
				handler.sendEmptyMessage(1);
			}
		}
		else if(measuringOffsetB)
		{
            measuringOffsetB = false;

            PolarObservation curObservation = event.getObservation();

            // Same order as for A: point data from the orientation settings, then the observation
            // copies, then the calculation.
            offsetData.setPointData(com.melvilor.software.settings.TpsOrientationSettings.getInstance());

            offsetData.pointB.copyFrom(curObservation);
            offsetData.gridCoord.copyFrom(curObservation);

            offsetData.calculateCoordinates();

            AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
            setTextById(R.id.textView_OffsetB_VA, angleFormat.formatSigned(curObservation.getZenithAngle(), AngleFormat.MODE_DEFAULT, 1, true));
            setTextById(R.id.textView_OffsetB_HA, angleFormat.formatSigned(NumberParser.normalizeAngle(curObservation.getBearing() + com.melvilor.software.settings.TpsOrientationSettings.getInstance().getCorrectedAzimuth()), AngleFormat.MODE_DEFAULT, 1, true));

            UnitType activeUnit = ProjectManager.getInstance().getLengthUnit();

            setTextById(R.id.textView_OffsetB_VD, TextUtil.formatDouble(activeUnit.fromMeters(curObservation.heightDifference))+activeUnit.getSuffix());
            setTextById(R.id.textView_OffsetB_HD, TextUtil.formatDouble(activeUnit.fromMeters(curObservation.horizontalDistance))+activeUnit.getSuffix());

            com.melvilor.device.tps.command.SurveyModeManager.getInstance().stopTracking();

            if(null != handler)
            {
                handler.sendEmptyMessage(1);
            }
		}
		else if(measuringOffsetC)
		{
            measuringOffsetC = false;

            PolarObservation curObservation = event.getObservation();

            // Same order as for A and B; after C the record can be complete, so message 1 may also
            // show the record button.
            offsetData.setPointData(com.melvilor.software.settings.TpsOrientationSettings.getInstance());

            offsetData.pointC.copyFrom(curObservation);
            offsetData.gridCoord.copyFrom(curObservation);

            offsetData.calculateCoordinates();

            AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
            setTextById(R.id.textView_OffsetC_VA, angleFormat.formatSigned(curObservation.getZenithAngle(), AngleFormat.MODE_DEFAULT, 1, true));
            setTextById(R.id.textView_OffsetC_HA, angleFormat.formatSigned(NumberParser.normalizeAngle(curObservation.getBearing() + com.melvilor.software.settings.TpsOrientationSettings.getInstance().getCorrectedAzimuth()), AngleFormat.MODE_DEFAULT, 1, true));

            UnitType activeUnit = ProjectManager.getInstance().getLengthUnit();

            setTextById(R.id.textView_OffsetC_VD, TextUtil.formatDouble(activeUnit.fromMeters(curObservation.heightDifference))+activeUnit.getSuffix());
            setTextById(R.id.textView_OffsetC_HD, TextUtil.formatDouble(activeUnit.fromMeters(curObservation.horizontalDistance))+activeUnit.getSuffix());

            com.melvilor.device.tps.command.SurveyModeManager.getInstance().stopTracking();

            if(null != handler)
            {
                handler.sendEmptyMessage(1);
            }
		}
	}
}
