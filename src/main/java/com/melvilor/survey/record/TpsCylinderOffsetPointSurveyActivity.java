/*
 * Drives a total-station screen that records a point offset from a cylinder, built from one
 * distance measurement on the offset target plus angle-only sightings on two edges, A and B. Each
 * measure button starts the instrument through SurveyModeManager and sets a pending flag. The
 * matching event handler (StationEvent for the distance, BearingEvent for an edge) clears that
 * flag, stores the data in offsetState and asks it to recalculate. Display updates go through a
 * Handler whose three message codes show or hide the waiting overlay or reset the record, each
 * followed by refreshDisplay. Recording is allowed only when all three parts are present; saving
 * inserts the point, writes raw-data lines, then either returns the record id to the caller or
 * resets for the next point. The record button can be dragged, and its centre is stored as a
 * fraction of the visible frame when the screen is destroyed and reapplied after the window gains
 * focus.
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
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.software.setting.ShortcutManager;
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

public class TpsCylinderOffsetPointSurveyActivity extends CommonEventBaseActivity implements View.OnClickListener, ToolMenuClickListener
{
	//正在测量中
	private boolean 					offsetPending = false;
	/**
	 * offsetPending and the two edge flags each mark one outstanding instrument request; the
	 * matching event handler clears the flag, and stopMeasure clears all three at once.
	 */
	private boolean 					edgeAPending = false;
	private boolean 					edgeBPending = false;

	/**
	 * Holds the distance observation (gridCoord), the two edge angles and directions with their
	 * enabled flags, and the derived coordinates; message 2 resets it so the next point starts
	 * from "?" placeholders.
	 */
	public CylinderOffsetRecord			offsetState = new CylinderOffsetRecord();
	
	/**
	 * Read from the "ReturnSurveyPoint" intent extra; when true, a successful save hands the new
	 * record id back to the caller and closes the screen instead of resetting.
	 */
	private boolean						returnSurveyPoint = false;

	/**
	 * Time of the last accepted record click, used for the 500 ms debounce in onRecordButtonClick.
	 */
	private long 						lastClickTime = 0;
	
	/**
	 * True once the record button has been placed from the stored percentages or dragged by the
	 * user; while it is true adjustRecordButtonLayout does nothing, and onConfigurationChanged
	 * sets it back to false so the stored place is reapplied to the new layout.
	 */
	private boolean 					layoutInitialized = false;
	
	/**
	 * Created on the thread that builds the activity, so the UI changes below run there. Code 0
	 * shows the waiting overlay, 1 hides it, 2 clears the whole offset record after a save; each
	 * one ends with refreshDisplay so the "?" placeholders and the record button follow the state.
	 */
	private Handler		messageHandler = new Handler()
	{
		@Override  
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				setWaitingVisible(true);
				refreshDisplay();
				break;
				
			case 1:
				setWaitingVisible(false);
				refreshDisplay();
				break;
			case 2:
				offsetState.reset();
				refreshDisplay();
				break;
				
			}
		}
	};
	
	/**
	 * Shows a toast and returns false unless the link state is exactly SUCCESS; startMeasure calls
	 * it before starting a distance measurement.
	 */
	private boolean checkTpsConnected()
	{
		if (ConnectState.SUCCESS != TpsConnectManager.getInstance().getConnectState())
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Gives the record button its own touch handling: a gesture counts as a click unless it moves
	 * more than 8 px on either axis, in which case the button follows the finger by rewriting its
	 * layout margins inside its parent.
	 */
	private void setupRecordButtonDrag() 
	{
		final ImageButton drawableView = (ImageButton) findViewById(R.id.imageButton_Record);
		drawableView.setOnTouchListener(new View.OnTouchListener() 
		{
			float			lastX;
			float			lastY;
			float			centerX;
			float			centerY;
			boolean			dragging = false;
			
		    // The size and the reused layout params are fixed per listener, and half is used as
		    // the closest the button centre may come to any parent edge.
		    final int 		size = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
		    final int 		half = size / 2;

		    final RelativeLayout.LayoutParams 		buttonLayoutParams = new RelativeLayout.LayoutParams(size, size);
		    
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				View view = (View) drawableView.getParent();
				
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					lastX = event.getRawX();
					lastY = event.getRawY();
					dragging	= false;
					
			        // The centre comes from the button's current layout box; the integer sum is
			        // halved before it is stored as a float.
			        centerX	= (drawableView.getLeft() + drawableView.getRight()) / 2;
			        centerY	= (drawableView.getTop() + drawableView.getBottom()) / 2;					
					
					drawableView.setPressed(true);
					break;
					
				case MotionEvent.ACTION_MOVE:
		            float fdx = event.getRawX() - lastX;
		            float fdy = event.getRawY() - lastY;

		            // The first move beyond 8 px in either direction turns the gesture into a
		            // drag; after that, each move shifts the centre by its delta from the last
		            // accepted position.
		            if((!dragging) &&  (Math.abs(fdx) > 8 || Math.abs(fdy) > 8))
		            {
		            	dragging	= true;
		            	// a dragged button is not moved back to the stored place later
		            	layoutInitialized = true;
						lastX = event.getRawX();
						lastY = event.getRawY();
		            }

					if(dragging)
					{
						// Each of these four checks rejects a move that would bring the centre
						// closer than half a button to a parent edge. Because break skips the
						// lastX/lastY update, the next delta is still measured from the last
						// accepted point. Example: half 40, parent width 400, centreX 370, fdx +5
						// gives 400 − 375 = 25 < 40, so the move is dropped.
						if(centerX + fdx < half)
						{
							break;
						}
						
						if(view.getWidth() - centerX - fdx < half)
						{
							break;
						}
						if(centerY + fdy < half)
						{
							break;
						}
						
						if(view.getHeight() - centerY - fdy < half)
						{
							break;
						}						
						
			            centerY += fdy;
			            centerX += fdx;

			            // Margins are derived from the new centre; when a side would go negative,
			            // that side is pinned to 0 and the opposite margin is chosen so the box
			            // keeps the same centre, which can make it narrower than size.
			            float left = centerX - size / 2;
			            float right;
			            float top = centerY - size / 2;
			            float bottom;
			            
			            if (left < 0)
			            {
			            	right = view.getWidth() - 2 * centerX;
			            	left = 0;
			            }
			            else
			            {
			            	right = view.getWidth() - (centerX + size / 2);
			            	if (right < 0)
			            	{
				            	left = view.getWidth() - 2 * (view.getWidth() - centerX);
				            	right = 0;
			            	}
			            }
			            
			            if (top < 0)
			            {
			            	bottom = view.getHeight() - 2 * centerY;
			            	top = 0;
			            }
			            else
			            {
			            	bottom = view.getHeight() - (centerY + size / 2);
			            	if (bottom < 0)
			            	{
			            		top = view.getHeight() - 2 * (view.getHeight() - centerY);
			            		bottom = 0;
			            	}
			            }
			            
			            // If pinning made the box non-square, both sides shrink to the smaller
			            // extent ww around the same centre. Example: parent 400×600, centre
			            // (20,300), size 80: left −20 is pinned to 0 and right becomes 360 (width
			            // 40) while the height stays 80, so ww = 40 and the margins become 0, 280,
			            // 360, 280.
			            if (view.getWidth() - left - right != view.getHeight() - top - bottom)
			            {
			            	float ww = Math.min(view.getWidth() - left - right, view.getHeight() - top -bottom);
			            	
			            	left = centerX - ww / 2;
			            	right = view.getWidth() - (centerX + ww / 2);
			            	top = centerY - ww / 2;
			            	bottom = view.getHeight() - (centerY + ww / 2);
			            }
			            
			            // Margins are truncated to whole pixels; the params object is shared
			            // across moves and set again on every move.
			            buttonLayoutParams.setMargins((int)left, (int)top, (int)right, (int)bottom);
			            drawableView.setLayoutParams(buttonLayoutParams);
			            
						// The reference point moves only after an accepted move.
						lastX = event.getRawX();
						lastY = event.getRawY();			            
					}
		            
					break;
					
				case MotionEvent.ACTION_UP:
					// A release without a drag is routed through onClick, which sends the record
					// button to onRecordButtonClick; because this listener returns true for every
					// event, the button's own click handling is never reached.
					if (!dragging) 
					{
						onClick(drawableView);
					}
					drawableView.setPressed(false);
					break;
				}
				
				return true;
			}
		});
	}
	
	/**
	 * Places the record button at the centre stored by onDestroy, as fractions of the window's
	 * visible display frame, using the button width for both axes. Example: fractions 0.5 and 0.8
	 * in a 1080×1920 frame with a 120 px button give centre (540,1536) and margins left 480, top
	 * 1476, right 480, bottom 324. Each margin is clamped at 0.
	 */
	private void adjustRecordButtonLayout()
	{
		if (!layoutInitialized)
		{
			final int size = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
			RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(size, size);
		
			ImageButton drawableView = (ImageButton) findViewById(R.id.imageButton_Record);
			
			Rect limit = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(limit);
	
			float centerX = SystemConfig.getInstance().getTextSurveyRecordPercentX() * limit.width();
			float centerY = SystemConfig.getInstance().getTextSurveyRecordPercentY() * limit.height();
	
			// If the button is not yet measured, or no position was saved, the default layout is
			// kept. The flag below is set once the button has been measured.
			if (drawableView.getWidth() > 0 && centerX > 0 && centerY > 0)
			{
				float left = centerX - drawableView.getWidth() / 2.0f;
				left = left > 0 ? left : 0;
				
				float right = limit.width() - (centerX + drawableView.getWidth() / 2.0f);
				right = right > 0 ? right : 0;
				
				float top = centerY - drawableView.getWidth() / 2.0f;
				top = top > 0 ? top : 0;
				
				float bottom = limit.height() - (centerY + drawableView.getWidth() / 2.0f);
				bottom = bottom > 0 ? bottom : 0;
				
				buttonLayoutParams.setMargins((int)left, (int)top, (int)right, (int)bottom);
				drawableView.setLayoutParams(buttonLayoutParams);
				drawableView.forceLayout();
			}
			
			// The flag becomes true only after the button has been measured, so a call made before
			// measurement is retried on the next focus change.
			layoutInitialized = drawableView.getWidth() > 0;
		}
	}
	
	/**
	 * Wires all listeners and fills the static panels; it runs after each setContentView (onCreate
	 * and onConfigurationChanged) because a new view tree needs its listeners and texts set again.
	 */
	private void initViews()
	{
		findViewById(R.id.linearLayout_Antenna).setOnClickListener(this);
		
		CustomInputView			inputViewCustom	= (CustomInputView)findViewById(R.id.inputViewCustom);
		// The custom input view is bound to the name and code fields only when it exists in the
		// layout and SystemConfig reports ready.
		if (null != inputViewCustom	&& SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputViewCustom);
			bindInputView(R.id.editText_Code, inputViewCustom);
		}
		
		UnitType			distanceUnitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat			angleFormat	= ProjectManager.getInstance().getAngleFormat();
		
		//天线高设置
		{
			// The antenna summary is the target type's display name and its distance in the
			// project length unit; for prism and remote-prism targets the constant is appended in
			// mm. onActivityResult builds the same text after the antenna setting changes.
			TargetType		targetType	= TpsAntennaSettings.getInstance().type;
			
			String			antennaValueString	= targetType.getDisplayName() 
					+ "," + TextUtil.formatDoubleAuto(distanceUnitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + distanceUnitType.getSuffix();

			if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM)
			{
				antennaValueString	+= "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";	 
			}
				
			setTextById(R.id.textView_AntennaValue, antennaValueString);
		}

		//测量
		CustomLabelLayout			labelLayout_OffsetPoint = (CustomLabelLayout) findViewById(R.id.labelLayout_OffsetPoint);
		// The offset point's right icon starts the distance measurement.
		labelLayout_OffsetPoint.setRightBackground(R.drawable.icon_tps);
		labelLayout_OffsetPoint.setOnRightClickListener(new View.OnClickListener()
				{
			@Override
			public void onClick(View v) 
			{
				startMeasure();
			}
		});

		//边缘点A
		CustomLabelLayout			labelLayout_EdgePointA = (CustomLabelLayout) findViewById(R.id.labelLayout_EdgePointA);
		labelLayout_EdgePointA
			.setLabel(TextUtil.format2("%s[A]", getString(R.string.string_tps_edge_point)));
		labelLayout_EdgePointA.setRightBackground(R.drawable.icon_tps);
		labelLayout_EdgePointA.setOnRightClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						// Starts an angle-only survey for edge A and clears startEnabled, so the
						// old edge-A values show "?" and the record button stays hidden until the
						// next BearingEvent fills them in.
						SurveyModeManager.getInstance().startAzimuthSurvey();
						edgeAPending = true;
						offsetState.startEnabled = false;
						messageHandler.sendEmptyMessage(0);
					}
		});

		//边缘点B
		CustomLabelLayout			labelLayout_EdgePointB = (CustomLabelLayout) findViewById(R.id.labelLayout_EdgePointB);
		labelLayout_EdgePointB
			.setLabel(TextUtil.format2("%s[B]", getString(R.string.string_tps_edge_point)));
		labelLayout_EdgePointB.setRightBackground(R.drawable.icon_tps);
		labelLayout_EdgePointB.setOnRightClickListener(new View.OnClickListener()
				{
			@Override
			public void onClick(View v) 
			{
				// Same as edge A, but for edge B and endEnabled.
				SurveyModeManager.getInstance().startAzimuthSurvey();
				edgeBPending = true;
				offsetState.endEnabled = false;
				messageHandler.sendEmptyMessage(0);
			}
		});	
		
		//取消测量
		CustomWaittingLayout	customWaittingLayout	= (CustomWaittingLayout)findViewById(R.id.waittingLayout);
		// Tapping the waiting overlay cancels whatever measurement is running.
		customWaittingLayout.setOnClickListener(new View.OnClickListener()
				{
			@Override
			public void onClick(View v) 
			{
				stopMeasure();
			}
		});
		
		//显示测站
		{
			// An empty displayTime means no station is set, and only a null label is shown.
			// Otherwise the panel lists the point name (hidden when empty), northing and easting
			// in the configured order, elevation, targetHeight under the instrument-height label,
			// the setup time and the corrected azimuth.
			Backsight			backsightInfo = TpsOrientationSettings.getInstance();
			
			CustomTextViewListLayout	textViewListLayout_SetupPoint = (CustomTextViewListLayout)findViewById(R.id.viewListLayout_SetupPoint);
			textViewListLayout_SetupPoint.clearValues();
			if (backsightInfo.displayTime.isEmpty())
			{
				textViewListLayout_SetupPoint.setName(getString(R.string.string_null));			
			}
			else
			{
				if (backsightInfo.point.name.isEmpty())
				{
					textViewListLayout_SetupPoint.hideName();						
				}
				else
				{
					textViewListLayout_SetupPoint.setName(backsightInfo.point.name);									
				}
				
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					textViewListLayout_SetupPoint.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(distanceUnitType.fromMeters(backsightInfo.point.x)) + distanceUnitType.getSuffix());					
					textViewListLayout_SetupPoint.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(distanceUnitType.fromMeters(backsightInfo.point.y)) + distanceUnitType.getSuffix());
				}
				else
				{
					textViewListLayout_SetupPoint.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(distanceUnitType.fromMeters(backsightInfo.point.y)) + distanceUnitType.getSuffix());
					textViewListLayout_SetupPoint.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(distanceUnitType.fromMeters(backsightInfo.point.x)) + distanceUnitType.getSuffix());					
				}
				
				textViewListLayout_SetupPoint.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(distanceUnitType.fromMeters(backsightInfo.point.z)) + distanceUnitType.getSuffix());
				textViewListLayout_SetupPoint.addTextView(getString(R.string.string_instrument_height), TextUtil.formatDouble(distanceUnitType.fromMeters(backsightInfo.targetHeight)) + distanceUnitType.getSuffix());
				textViewListLayout_SetupPoint.addTextView(getString(R.string.string_station_setup_point_time), backsightInfo.displayTime);
				textViewListLayout_SetupPoint.addTextView(getString(R.string.string_azimuth_diff), angleFormat.formatDefault(backsightInfo.getCorrectedAzimuth(), true));
				
			}
		}
		
		CustomToolMenuHorizontal		customToolMenuHorizontal = (CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom);
		customToolMenuHorizontal.clearItems();

		customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
		customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);			
		
		// The measure-mode tool is offered only when the device command layer reports that it
		// needs polling.
		if (TpsDeviceCommand.getInstance().needsPolling())
		{
			customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE);
		}
		customToolMenuHorizontal.setToolMenuClickListener(this);
		customToolMenuHorizontal.refresh();
	}
	
	/**
	 * Repeats the three-part completeness check, then builds a cylinder-offset PointRecord3 from a
	 * copy of offsetState and inserts it. The raw-data lines are written whether or not the insert
	 * returned a valid id; only the alert, the next name and code, and the return-or-reset step
	 * depend on recordId.
	 */
	private void saveOffsetPoint(String pointname, String pointcode)
	{
		if (!offsetState.gridCoord.hasDrift() || !offsetState.startEnabled || !offsetState.endEnabled)
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_record_no_finish));
			return;
		}
		
		PointRecord3		record = new PointRecord3(PointType.POINT_TYPE_TPS_CYLINDER_OFFSET);
		record.name		= pointname;
		record.code		= pointcode;
		record.tpsRecord.copyFrom(offsetState);
		
		WorkMode			workMode = WorkMode.WORK_MODE_SURVEY_TPS_OFFSET;
		record.workMode	= workMode;
		record.recordId		= ProjectDatabase.getInstance().insertPoint(record);
		
		//写入原始数据
		String			dateString = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
				TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
				TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
		RawDataWriter.getInstance().writeRw5Data(dateString);
		
		tagNEhCoord			offsetCoord = offsetState.neCoord;
		// Raw line uses the coordinate held in offsetState.neCoord at four decimals, followed by the
		// point type label.
		String			pointString = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n", pointname,
				offsetCoord.getNorth(), offsetCoord.getEast(), offsetCoord.getHeight(),
				record.getPointType().getLabel());
		RawDataWriter.getInstance().writeRawData(pointString);
		RawDataWriter.getInstance().writeRw5Data(pointString);
		RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");
		
		// A negative recordId is taken as a failed insert and triggers alert 2 instead of alert 1.
		if (record.recordId >= 0)
		{
			StakeoutAlarmManager.getInstance().alertNow(1);
			
			// The name and code fields are refilled with the next suggestions from SurveyManager
			// for this work mode.
			setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(workMode), true);
			setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(workMode), true);
			
			if (returnSurveyPoint)
			{
				// The record id is returned as "ObjectID" with result code 998. The input view is
				// hidden first because finish() would otherwise only hide it and return without
				// closing.
				Intent intent = new Intent();
				intent.putExtra("ObjectID", record.recordId);
				setResult(998, intent);
				setVisibilityById(R.id.inputViewCustom, View.GONE);
				finish();
			}
			else if (messageHandler != null)
			{
				// Message 2 clears offsetState so the next point needs all three measurements
				// again.
				messageHandler.sendEmptyMessage(2);
			}
			return;
		}
		
		StakeoutAlarmManager.getInstance().alertNow(2);
	}
	
	/**
	 * Blanks each missing part with "?". If any part is missing, it also blanks the results and
	 * hides the record button; otherwise it shows the results from getValidGridCoord. The partial
	 * offset and edge values are written by the event handlers and are only blanked here.
	 */
	private void refreshDisplay()
	{
		if (!offsetState.gridCoord.hasDrift())
		{
			setTextById(R.id.textView_Offset_VD, "?");
			setTextById(R.id.textView_Offset_HD, "?");
			setTextById(R.id.textView_Offset_VA, "?");
			setTextById(R.id.textView_Offset_HA, "?");
		}
		
		if (!offsetState.startEnabled)
		{
			setTextById(R.id.textView_EdgeA_VA, "?");
			setTextById(R.id.textView_EdgeA_HA, "?");
		}
		
		if (!offsetState.endEnabled)
		{
			setTextById(R.id.textView_EdgeB_VA, "?");
			setTextById(R.id.textView_EdgeB_HA, "?");
		}		
		
		if (!offsetState.gridCoord.hasDrift() || !offsetState.startEnabled || !offsetState.endEnabled)
		{
			setTextById(R.id.textView_v_angle, "?");
			setTextById(R.id.textView_h_angle, "?");
			setTextById(R.id.textView_Radius, "?");
			setTextById(R.id.textView_HD, "?");
			setTextById(R.id.textView_VD, "?");
			setTextById(R.id.editText_North, "?");
			setTextById(R.id.editText_East, "?");
			setTextById(R.id.editText_Height, "?");
			
			setVisibilityById(R.id.imageButton_Record, View.GONE);
			return;
		}
		
		PolarObservation			pointInfo = offsetState.getValidGridCoord();
		// A null valid observation returns early and leaves the record button visibility as it
		// was.
		if (null == pointInfo)
		{
			return;
		}

		setVisibilityById(R.id.imageButton_Record, View.VISIBLE);
		
		UnitType					distanceUnitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat					angleFormat	= ProjectManager.getInstance().getAngleFormat();
		
		//显示测量值
		setTextById(R.id.textView_v_angle, angleFormat.formatSigned(pointInfo.getZenithAngle(), AngleFormat.MODE_DEFAULT, 1, true));
		// The displayed horizontal angle is the bearing plus offsetState.getOffset(), normalized
		// by NumberParser.
		setTextById(R.id.textView_h_angle, angleFormat.formatSigned(NumberParser.normalizeAngle(pointInfo.getBearing() + offsetState.getOffset()), AngleFormat.MODE_DEFAULT, 1, true));
		setTextById(R.id.textView_Radius, TextUtil.formatDouble(distanceUnitType.fromMeters(offsetState.getRadius())) + distanceUnitType.getSuffix());
		
		setTextById(R.id.textView_HD, TextUtil.formatDouble(distanceUnitType.fromMeters(pointInfo.horizontalDistance)) + distanceUnitType.getSuffix());
		setTextById(R.id.textView_VD, TextUtil.formatDouble(distanceUnitType.fromMeters(pointInfo.heightDifference)) + distanceUnitType.getSuffix());
		
		tagNEhCoord			offsetCoord = offsetState.getNeCoord();
		setTextById(R.id.editText_North, TextUtil.formatDouble(distanceUnitType.fromMeters(offsetCoord.getNorth())) + distanceUnitType.getSuffix());
		setTextById(R.id.editText_East, TextUtil.formatDouble(distanceUnitType.fromMeters(offsetCoord.getEast())) + distanceUnitType.getSuffix());
		setTextById(R.id.editText_Height, TextUtil.formatDouble(distanceUnitType.fromMeters(offsetCoord.getHeight())) + distanceUnitType.getSuffix());
	}	
	
	/**
	 * Back handling is ordered: an open input view is only hidden; while a distance measurement is
	 * pending the call is ignored; otherwise the code library is saved before the screen closes.
	 */
	@Override
	public void finish() 
	{
		View			codeLayout	= findViewById(R.id.inputViewCustom);
		if (codeLayout != null && codeLayout.getVisibility() == View.VISIBLE)
		{
			codeLayout.setVisibility(View.GONE);
			return;
		}		
		
		if (offsetPending)
		{
			return;
		}
	
		CodeLibraryManager.getInstance().save();
		super.finish();
	}

	/**
	 * Survey settings open for a result, using the function id as the request code and passing the
	 * TPS work-mode code; any other tool goes to the dispatcher.
	 */
	@Override
	public void onToolMenuClick(View v, int nFunctionIndex)
	{
		if (nFunctionIndex == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId())
		{
			Intent intent = new Intent(this, SurveySettingActivity.class);
			intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TPS.getCode());
			startActivityForResult(intent, nFunctionIndex);
		}
		else
		{
			FunctionDispatcher.getInstance().executeFunction(nFunctionIndex);
		}
	}
	
    /**
     * Click handling for the record button. Clicks within 500 ms of the last accepted one are
     * ignored; lastClickTime is set only after the completeness check passes, and before the name
     * checks. Example: accepted at t = 1000 ms, a click at 1300 is ignored and one at 1600 goes
     * through.
     */
    public void onRecordButtonClick()
    {
    	if (System.currentTimeMillis() - lastClickTime < 500)
        {
    		return;
        }
    	
		if (!offsetState.gridCoord.hasDrift() || !offsetState.startEnabled || !offsetState.endEnabled)
		{
			return;
		}

		lastClickTime	= System.currentTimeMillis();
		
        String  pointName	= "";
    	TextView textView_Name = (TextView) findViewById(R.id.editText_Name);
    	// An empty name or one with illegal characters stops the save with a toast. Without a name
    	// field, pointName stays "" and the duplicate check is skipped.
    	if (textView_Name != null)
    	{
    		pointName = textView_Name.getText().toString();
        	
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
        
        boolean     nameRepeatFlag = false;
        // Duplicate names are checked against StakeoutPointManager only when the survey config
        // enables the name-repetition prompt; the user may still continue from the dialog.
        if ((textView_Name != null) 
        		&& PointSurveyConfig.getInstance().isNameRepetition() 
        		&& StakeoutPointManager.getInstance().containsPointName(pointName))
        {
        	nameRepeatFlag  = true;
        }
        
        if (nameRepeatFlag)
        {
        	MessageDialog       messageDialog = new  MessageDialog(this, R.string.string_prompt,
        			R.string.string_prompt_point_name_repetition_prompt,
                    R.string.button_continue,
                    R.string.button_cancel);

        	messageDialog.setListener(new MessageDialog.OnButtonClickListener()
        	{
            	@Override
                public void onPositiveClick(View v, DialogInterface dlg, int nWhichButton)
                {
		        	// The name and code are read again when the user confirms, so edits made while
		        	// the dialog was open are the ones saved.
		        	String  pointName	= "";
		        	TextView textView_Name = (TextView) findViewById(R.id.editText_Name);
		        	if (textView_Name != null)
		        	{
		        		pointName = textView_Name.getText().toString();
		        	}	
		        	
		        	String  pointCode	= "";
		        	CustomEditTextCodeSpinner textView_Code = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
		        	if (textView_Code != null)
		        	{
		        		pointCode = textView_Code.getText().toString();
		        	}
		
		        	//存入编码表 
		        	if (!pointCode.isEmpty())
		        	{
		        		CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
		        		if (codeLibrary == null || codeLibrary.findCode(pointCode) == null)
		        		{
		        			CodeLibraryManager.getInstance().addCode(pointCode);
		        		}
		        	}
		        	
		        	saveOffsetPoint(pointName, pointCode);
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dlg, int nWhichButton)
                {
                }	
            });

        	messageDialog.show();
            
        }
        else
        {
        	String  pointCode	= "";
    		CustomEditTextCodeSpinner editTextCodeSpinner = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);

    		if (editTextCodeSpinner != null)
    		{
    			pointCode	= editTextCodeSpinner.getText();
    		}
    	
    		//存入编码表
    		if (!pointCode.isEmpty())
    		{
    			CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
    			if (codeLibrary == null || codeLibrary.findCode(pointCode) == null)
    			{
    				CodeLibraryManager.getInstance().addCode(pointCode);
    			}
    		}

    		saveOffsetPoint(pointName, pointCode);	
        }
    }

	/**
	 * Only the distance observation is cleared; the edge angles already taken are kept. Message 0
	 * shows the waiting overlay until StationEvent or stopMeasure hides it.
	 */
	public void startMeasure()
	{
		if (!checkTpsConnected())
		{
			return;
		}
		
		offsetState.gridCoord.reset();
		offsetPending = true;
		SurveyModeManager.getInstance().startDistanceSurvey();

		//更新界面状态
		if (messageHandler != null)
		{
			messageHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * stopTrackingMode is sent only when a distance measurement was pending, but stopTracking is
	 * always sent. All three pending flags are cleared, so late events are not applied.
	 */
	public void stopMeasure()
	{
		if (offsetPending)
		{
			SurveyModeManager.getInstance().stopTrackingMode();
		}
		offsetPending = false;
		edgeAPending = false;
		edgeBPending = false;
		
		SurveyModeManager.getInstance().stopTracking();
		
		//更新界面状态
		if (messageHandler != null)
		{
			messageHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * For the offline angle/distance entry screens, anything other than result 998 with data
	 * cancels the measurement; in both cases these requests are not passed to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId()
				|| requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId())
		{
			if (resultCode != 998 || data == null)
			{	//取消测量
				stopMeasure();
			}
			return;
		}
		
		// Only the low 16 bits of the request code are compared. Example: 0x1058D & 0xFFFF = 0x58D
		// = 1421.
		int resultId	= 0xFFFF & requestCode;
		if (1421 == resultId)
		{
			UnitType					distanceUnitType = ProjectManager.getInstance().getLengthUnit();
			//天线高设置
			{
				TargetType		targetType	= TpsAntennaSettings.getInstance().type;
				
				String			antennaValueString	= targetType.getDisplayName() 
						+ "," + TextUtil.formatDoubleAuto(distanceUnitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + distanceUnitType.getSuffix();

				if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM)
				{
					antennaValueString	+= "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";	 
				}
					
				setTextById(R.id.textView_AntennaValue, antennaValueString);
			}

			// The new antenna settings are copied into the observation's correction before
			// recalculating, so the shown coordinates use the new target height and constant.
			offsetState.gridCoord.correction.copyFrom(TpsAntennaSettings.getInstance());

			offsetState.calculateCoordinates();
			refreshDisplay();
			return;
		}
		
		// Only request codes not handled above reach super.
		super.onActivityResult(requestCode, resultCode, data);
		
		//选择编码
		if (1111 == resultId)
		{
			((CustomEditTextCodeSpinner) findViewById(R.id.editText_Code)).reloadCodes();
			
			if (null != data)
			{
				String  codeString	= data.getStringExtra("resultValue");
				if (null != codeString)
				{
					// With "addCode" set, the picked code is appended to the existing one with a
					// slash. Example: old "TREE", picked "POLE" gives "TREE/POLE".
					if (data.getBooleanExtra("addCode", false))
					{
						String oldCode = getTextById(R.id.editText_Code);
						if (!oldCode.isEmpty())
						{
							codeString	= oldCode + "/" + codeString;
						}
					}
				
					setTextById(R.id.editText_Code, codeString);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// The record button also gets here from the drag listener's non-drag release.
		switch (v.getId())
		{
		case R.id.linearLayout_Antenna:
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
			break;
			
		case R.id.imageButton_Record:
			onRecordButtonClick(); 		//记录
			break;
			
		}
	}	

	/**
	 * Reinflates the layout in the new configuration with the configured locale, then repeats the
	 * setup from onCreate. The name and code fields are refilled from SurveyManager, and the
	 * stored button position is reapplied because layoutInitialized is cleared.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		// 设置部件.
		setContentView(R.layout.activity_tps_cylinder_offset_point_survey);

		// 初始化部件.
		initViews();
		
		exchangeViewsById(R.id.editText_North, R.id.editText_East);

		setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
		setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);

		refreshDisplay();
		
		setupRecordButtonDrag();
		layoutInitialized = false;
		adjustRecordButtonLayout();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The dispatcher listener is cleared before super.onCreate runs.
		FunctionDispatcher.getInstance().setListener(null);
		
		super.onCreate(savedInstanceState);
		
		// 设置部件.
		setContentView(R.layout.activity_tps_cylinder_offset_point_survey);
		
		Intent intent = getIntent();

		returnSurveyPoint = intent.getBooleanExtra("ReturnSurveyPoint", false);

		// 初始化部件.
		initViews();

		exchangeViewsById(R.id.editText_North, R.id.editText_East);
		
        setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
        setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
        
        focusView(R.id.editText_Name);
        
    	// The analytics event is sent only when the application is initialized and the screen was
    	// opened to return a point.
    	if (ProgramApplication.initialized && returnSurveyPoint)
		{
    		HashMap<String, String> staticsValue = new  HashMap<String, String>();
	        staticsValue.put("mode", WorkMode.WORK_MODE_SURVEY_TPS_OFFSET.toString());
	        MobclickAgent.onEvent(this, "survey", staticsValue);
		}

        refreshDisplay();
        
        setupRecordButtonDrag();
	}
	
	/**
	 * Stores the record button's centre as fractions of the visible frame for
	 * adjustRecordButtonLayout. Example: centre (540,1536) in a 1080×1920 frame stores 0.5 and
	 * 0.8. Each pixel sum is halved in integer arithmetic before the division.
	 */
	@Override
	protected void onDestroy()
	{
		// 保存记录按钮的位置
		{
			ImageButton drawableView = (ImageButton) findViewById(R.id.imageButton_Record);
			
	        Rect limit = new Rect();
	        getWindow().getDecorView().getWindowVisibleDisplayFrame(limit);
	        
	        float percentX = (float) ((drawableView.getRight() + drawableView.getLeft())/2) / limit.width();
	        float percentY = (float) ((drawableView.getBottom() + drawableView.getTop())/2) / limit.height();
	        SystemConfig.getInstance().setTextSurveyRecordPercentX(percentX);
	        SystemConfig.getInstance().setTextSurveyRecordPercentY(percentY);
	        SystemConfig.getInstance().saveConfig();
		}
		
		super.onDestroy();
	}
	

	/**
	 * Edge A takes precedence: if both edges are pending, one event completes only A. The
	 * displayed horizontal angle adds the station's corrected azimuth. startAngle and
	 * startDirection take getOffset and getAngle as they stand, then coordinates are recalculated.
	 */
	public void onEventMainThread(BearingEvent event)
	{
		if (null == event)
		{
			return;
		}
		
		if (edgeAPending)
		{
			edgeAPending = false;
			SurveyModeManager.getInstance().resetMode();
			
			AngleFormat					angleFormat	= ProjectManager.getInstance().getAngleFormat();

			setTextById(R.id.textView_EdgeA_VA, angleFormat
					.formatSigned(event.getDirection(), AngleFormat.MODE_DEFAULT, 1, true));
			setTextById(R.id.textView_EdgeA_HA, angleFormat
					.formatSigned(NumberParser.normalizeAngle(event.getAzimuth() + TpsOrientationSettings.getInstance().getCorrectedAzimuth()), 
							AngleFormat.MODE_DEFAULT, 1, true));
			offsetState.startEnabled = true;
			offsetState.startAngle = event.getOffset();
			offsetState.startDirection = event.getAngle();
			offsetState.calculateCoordinates();
			messageHandler.sendEmptyMessage(1);
			
		}
		else if (edgeBPending)
		{
			// Same as edge A, but fills the end fields and endEnabled.
			edgeBPending = false;
			SurveyModeManager.getInstance().resetMode();
			
			AngleFormat					angleFormat	= ProjectManager.getInstance().getAngleFormat();

			setTextById(R.id.textView_EdgeB_VA, angleFormat
					.formatSigned(event.getDirection(), AngleFormat.MODE_DEFAULT, 1, true));
			setTextById(R.id.textView_EdgeB_HA, angleFormat
					.formatSigned(NumberParser.normalizeAngle(event.getAzimuth() + TpsOrientationSettings.getInstance().getCorrectedAzimuth()), 
							AngleFormat.MODE_DEFAULT, 1, true));
			offsetState.endEnabled = true;
			offsetState.endAngle = event.getOffset();
			offsetState.endDirection = event.getAngle();
			offsetState.calculateCoordinates();
			messageHandler.sendEmptyMessage(1);
		}
		
		// Until a distance observation exists, every bearing event also refreshes the offset
		// point's angle fields.
		if (!offsetState.gridCoord.hasDrift())
		{
			AngleFormat					angleFormat	= ProjectManager.getInstance().getAngleFormat();
			setTextById(R.id.textView_Offset_VA, angleFormat
					.formatSigned(event.getDirection(), AngleFormat.MODE_DEFAULT, 1, true));
			setTextById(R.id.textView_Offset_HA, angleFormat
					.formatSigned(NumberParser.normalizeAngle(event.getAzimuth() + TpsOrientationSettings.getInstance().getCorrectedAzimuth()), 
							AngleFormat.MODE_DEFAULT, 1, true));
		}
	}
	
	// 处理物理按键的消息
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Known device measure keys start a distance measurement unless one is already pending,
		// and they are always consumed.
		if (AppHelper.isKnownDeviceCode(keyCode))
		{
			if (!offsetPending)
			{
				startMeasure();
			}
			
			return true;
		}		
		
		// Shortcut lookup is limited to these five functions.
		ArrayList<FunctionType> functionList	= new ArrayList<FunctionType>();
		
		functionList.add(FunctionType.FUNCTION_TYPE_POINT_SURVEY);
		functionList.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
		functionList.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
		functionList.add(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING);
		functionList.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
		
		FunctionType    functionType = ShortcutManager.getInstance().findFunctionByKey(keyCode, functionList);
		
		if (functionType == FunctionType.FUNCTION_TYPE_SURVEY_SETTING)
		{
			Intent intent = new Intent(this, SurveySettingActivity.class);
			intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TPS.getCode());
			startActivityForResult(intent, functionType.getId());
			return true;
		}
		else if (functionType == FunctionType.FUNCTION_TYPE_POINT_SURVEY)
		{
			// 快捷键开始测量
			if (!offsetPending)
			{
				startMeasure();
			}
		}
		else if (functionType != FunctionType.FUNCTION_TYPE_NULL)
		{
			FunctionDispatcher.getInstance().executeFunction(functionType.getId());
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        
        // Runs the layout placement on every focus change; it takes effect once, on the first call
        // after the button has been measured.
        adjustRecordButtonLayout();
    }
	
	public void onEventMainThread(StationEvent event)
	{
		// A missing event or observation reports a failure and cancels every pending request,
		// including edge sightings.
		if (null == event || null == event.getObservation())
		{
			showPromptById(R.string.string_prompt_survey_failed);
			stopMeasure();
			return;
		}

		// Station events that arrive while no distance measurement is pending are ignored.
		if (offsetPending)
		{
			offsetPending = false;
			
			PolarObservation polarObservation = new PolarObservation();
			polarObservation.copyFrom(event.getObservation());
			
			// The station orientation is applied to the record before the new observation is
			// copied in and the coordinates are recalculated.
			offsetState.setPointData(TpsOrientationSettings.getInstance());
            offsetState.gridCoord.copyFrom(polarObservation);
            
			offsetState.calculateCoordinates();
			
			AngleFormat					angleFormat	= ProjectManager.getInstance().getAngleFormat();
			
			setTextById(R.id.textView_Offset_VA, angleFormat
					.formatSigned(polarObservation.getZenithAngle(), AngleFormat.MODE_DEFAULT, 1, true));
			// Vertical and horizontal angles and the distances shown here are the raw observation
			// values; the horizontal angle is shifted by the corrected azimuth and normalized.
			setTextById(R.id.textView_Offset_HA, angleFormat
					.formatSigned(NumberParser.normalizeAngle(polarObservation.getBearing() + TpsOrientationSettings.getInstance().getCorrectedAzimuth()), 
							AngleFormat.MODE_DEFAULT, 1, true));
			
			UnitType					distanceUnitType = ProjectManager.getInstance().getLengthUnit();
			setTextById(R.id.textView_Offset_VD, TextUtil.formatDouble(distanceUnitType.fromMeters(polarObservation.heightDifference)) + distanceUnitType.getSuffix());
			setTextById(R.id.textView_Offset_HD, TextUtil.formatDouble(distanceUnitType.fromMeters(polarObservation.horizontalDistance)) + distanceUnitType.getSuffix());
		
			//停止测量
			SurveyModeManager.getInstance().stopTracking();
			
			//更新界面状态
			if (messageHandler != null)
			{
				// Message 1 hides the overlay and runs refreshDisplay, which shows the record
				// button if both edges are already present.
				messageHandler.sendEmptyMessage(1);
			}
		}
	}
}
