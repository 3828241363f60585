/*
 * Screen for recording one base-point position. It shows live grid and geographic coordinates,
 * tilt values and the reference-station distance. It collects a point name, a code and an antenna
 * height, then starts collection through a BaseSurveyPointRecord controller, which reports back
 * through the RecordViewCallback methods. Some of those callbacks post numbered Handler messages;
 * refreshView and updateProgress change views directly. onCreate pauses NMEA receiving and finish
 * resumes it, and finish will not close while a record is in progress. The draggable record
 * button's centre is saved as a fraction of the visible window on destroy and applied again on
 * window focus.
 */
package com.melvilor.survey.record;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.setting.SurveySettingActivity;

import app.event.DisconnectEvent;
import app.event.ShowEvent;
import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;
import app.device.link.ConnectListener.ConnectState;

import java.util.ArrayList;

/**
 * Serves as the controller's view callback and as the click and tool-menu listener for its own
 * widgets. All view access goes through the inherited by-id helpers such as setTextById and
 * setVisibilityById.
 */
public class TextBasePointSurveyActivity extends CommonEventBaseActivity implements View.OnClickListener, ToolMenuClickListener, RecordViewCallback
{
	/**
	 * Separate AntennaHeight filled from the configured base antenna in setupViews. The
	 * measure-height field and the type picker edit only this object; its values reach
	 * AntennaConfig when onRecordClicked copies them while the measure-height row is visible.
	 */
	private AntennaHeight	antennaSetting	= new AntennaHeight();	

	/**
	 * Runs the collection. Its record state gates finish, the record button and hardware keys, and
	 * it reports progress back through the RecordViewCallback methods below.
	 */
	private BaseSurveyPointRecord surveyController = new BaseSurveyPointRecord();
	
	/**
	 * Time of the last accepted record press, used by the 500 ms debounce in onRecordClicked.
	 */
	private long lastClickTime = 0L;
	/**
	 * Last tilt state whose status text was written; the text is rewritten only when the state
	 * changes.
	 */
	private int lastTiltState = 0;
	
	/**
	 * Drawable id now on the record button. -1 matches no generated drawable id, so the first
	 * updateRecordButtonState call always sets an icon.
	 */
	private int lastRecordIcon = -1;
		
	/**
	 * Guards positionRecordButton so the saved position is applied once rather than on every focus
	 * change. onConfigurationChanged clears it after rebuilding the layout.
	 */
	private boolean recordButtonPositioned = false;

	/**
	 * Built with the no-argument constructor, so it delivers to the looper of the thread that
	 * constructs the activity. The posting callbacks route through it so their view changes run on
	 * that thread.
	 */
	private Handler	messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Record saved: restores the idle button and shows the next default name and code.
				// It then returns the new record id with result code 998 and closes.
				case 0:					
				{
					PointRecord3 pointRecord = surveyController.getRecord();
					
					// 关闭平滑进度条
					ImageButton button = (ImageButton) findViewById(R.id.imageButton_Record);
					button.setSelected(false);
					updateRecordButtonState();
					
					setVisibilityById(R.id.linearLayout_Progress, View.GONE);
					
					setTextById(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_BASE_POINT));
					setTextById(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_BASE_POINT));
					
					CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
					customSurveyTitle.setEnabled(true);									
					
					Intent intent = new Intent();
					intent.putExtra("ObjectID", pointRecord.recordId);
					setResult(998, intent);
					
					// finish() only hides the input view and returns while that view is visible,
					// so it is hidden first to let the activity actually close.
					setVisibilityById(R.id.inputViewCustom, View.GONE);
									
					finish();
				}break;
				// Collection ended without a save: the button and title are restored, but the
				// screen stays open.
				case 1:
				{
					// 关闭平滑进度条
					ImageButton button = (ImageButton) findViewById(R.id.imageButton_Record);
					button.setSelected(false);
					updateRecordButtonState();
					
					setVisibilityById(R.id.linearLayout_Progress, View.GONE);
					
					CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
					customSurveyTitle.setEnabled(true);
				}break;
				// Accuracy prompt posted by showMessage. The Continue button appears only when the
				// controller marks the state valid; pressing it calls resumeRecording.
				case 3:
				{
					// 收敛精度状态
					CustomTimerView customTimerView = (CustomTimerView) findViewById(R.id.timerView);
					customTimerView.setPromptTextString(msg.getData().getString("Error"));

					setVisibilityById(R.id.button_Continue, msg.getData().getBoolean("Valid") ? View.VISIBLE : View.GONE);
				}break;
				case 4:
				{
					// 数据采集进度刷新函数
					int nIndex = msg.getData().getInt("Index");

					CustomTimerView customTimerView = (CustomTimerView)findViewById(R.id.timerView);
					// Index is a position on the timer view whose maximum was set earlier by
					// updateProgress.
					customTimerView.setPosValue(nIndex);
					
					String strMessage = msg.getData().getString("Message");
					customTimerView.setPromptTextString(strMessage);
				}break;
				case 5:
				{
					// INVISIBLE keeps the Continue button's space in the layout, unlike the GONE
					// used elsewhere.
					setVisibilityById(R.id.button_Continue, View.INVISIBLE);
				}break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Returns false and shows a toast unless the device link reports ConnectState.SUCCESS. Any
	 * other state blocks recording.
	 */
	private boolean isCommunicationConnected()
	{
		if(ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState())
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			
			return false;
		}

		return true;
	}
	
    /**
     * Makes the record button draggable inside its parent while it still works as a button. A
     * press that never passes the movement threshold is delivered to onClick on release.
     */
    @SuppressLint("ClickableViewAccessibility")
	private void setRecordButtonTouchListener()
    {
        final ImageButton btnMove = (ImageButton) findViewById(R.id.imageButton_Record);
        btnMove.setOnTouchListener(new View.OnTouchListener()
		{
			// r is half the button size. The button centre is kept at least r from every parent
			// edge, so the whole button stays inside the parent.
			final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
			final int r = buttonSize/2;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
			boolean move = false;
			float x_lastRawMove;
			float y_lastRawMove;
			// x and y track the button centre in parent coordinates. x_lastRawMove and
			// y_lastRawMove hold the screen position of the last applied move.
			float x;
			float y;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				View rlParent = (View)btnMove.getParent();
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						x_lastRawMove = event.getRawX();
						y_lastRawMove = event.getRawY();
						move = false;
						
						// Centre taken from the current layout bounds with integer division; for
						// example, left 400 and right 600 give 500.
						x = (btnMove.getLeft() + btnMove.getRight())/2;
						y = (btnMove.getTop() + btnMove.getBottom())/2;
						
						btnMove.setPressed(true);

					}break;
					case MotionEvent.ACTION_MOVE:
					{
						float xNew = event.getRawX() - x_lastRawMove;
						float yNew = event.getRawY() - y_lastRawMove;
						
						// Dragging starts only after the finger travels more than 8 px on either
						// axis. The reference point is then reset, so the distance used to cross
						// the threshold is not applied to the button.
						if(!move && (Math.abs(xNew) > 8 || Math.abs(yNew) > 8))
						{
							move = true;
							x_lastRawMove = event.getRawX();
							y_lastRawMove = event.getRawY();
						}
							
						if(move)
						{
							// A step that would bring the centre closer than r to any edge is
							// dropped entirely rather than clamped. The button stays at its last
							// valid position and the reference point is not advanced.
							if(x + xNew < r
							|| rlParent.getWidth() - (x + xNew) < r
							|| y + yNew < r
							|| rlParent.getHeight() - (y + yNew) < r)
							{
								break;
							}
							
							y += yNew;
							x += xNew;
							
							// The margins place a buttonSize square centred on (x, y). With parent
							// width 1000, buttonSize 200 and x 500, the left margin is 400 and the
							// right margin is 1000-(500+100)=400.
							float l_margin = x  - buttonSize/2;
							float r_margin = 0;
							float t_margin = y  - buttonSize/2;
							float b_margin = 0;
							
							// A margin that would go negative is pinned to 0, and the opposite
							// margin is mirrored around the centre so the centre does not shift.
							if(l_margin < 0)
							{
								l_margin = 0;
								r_margin = rlParent.getWidth() - x *2 ;
							}
							else if((r_margin = rlParent.getWidth() - (x + buttonSize/2 )) < 0)
							{
								r_margin = 0;
								l_margin = rlParent.getWidth() - (rlParent.getWidth() - x) *2 ;
							}
							
							if(t_margin < 0)
							{
								t_margin = 0;
								b_margin = rlParent.getHeight() - y*2 ;
							}
							else if((b_margin = rlParent.getHeight() - (y + buttonSize/2)) < 0)
							{
								b_margin = 0;
								t_margin = rlParent.getHeight() - (rlParent.getHeight() - y) *2 ;
							}
							
							// When the horizontal and vertical spans between the margins differ,
							// all four margins are recomputed around the centre using the smaller
							// span d, which keeps the button square. For example, spans of 200 and
							// 180 give d 180, so the left margin becomes x-90 and the top margin
							// y-90.
							if(rlParent.getWidth() - l_margin - r_margin != rlParent.getHeight() - t_margin - b_margin)
							{
								float d = Math.min(rlParent.getWidth() - l_margin - r_margin, rlParent.getHeight() - t_margin - b_margin);
								l_margin = x - d/2;
								r_margin = rlParent.getWidth() - (x + d/2);
								t_margin = y - d/2 ;
								b_margin = rlParent.getHeight() - (y + d/2);
							}
							
							params.setMargins((int)l_margin, (int)t_margin, (int)r_margin, (int)b_margin);
							btnMove.setLayoutParams(params);
							// The reference point advances only after an applied move, so each
							// step is measured from the last accepted position.
							x_lastRawMove = event.getRawX();
							y_lastRawMove = event.getRawY();
						}
					}break;
					case MotionEvent.ACTION_UP:
					{
					    // A touch that never became a drag acts as a click. Returning true
					    // consumes every event, so the view's own click handling never runs.
					    if (!move)
					    {
					    	onClick(btnMove);
					    }

						btnMove.setPressed(false);
					}break;
				}
				return true;
			}
    	});
    }
	
	/**
	 * Applies the position onDestroy saved as fractions of the visible window frame. The button
	 * width is 0 before layout, which is why onWindowFocusChanged calls this. If the width or
	 * either saved fraction is not positive, the layout's default position is kept. Example:
	 * fractions 0.5 and 0.4 on a 1080x1920 frame with a 200 px button give centre (540, 768), so
	 * margins are left 440, top 668, right 440 and bottom 1052.
	 */
	private void positionRecordButton()
	{
		if(!recordButtonPositioned)
		{
			final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size); 
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);	
			    		
			ImageButton imgButton = (ImageButton)findViewById(R.id.imageButton_Record);
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			
			float x = SystemConfig.getInstance().getTextSurveyRecordPercentX() * frame.width();
			float y = SystemConfig.getInstance().getTextSurveyRecordPercentY() * frame.height();
			
			float w = imgButton.getWidth();
			if(w > 0 && x > 0 && y > 0)
			{
				float r = w/2;
				
				// Each margin is floored at 0, so a centre close to an edge leaves the button
				// touching that edge.
				float l_margin = (x - r) > 0 ? (x  - r) : 0;
				float r_margin = ((frame.width() - (x + r)) > 0) ? (frame.width() - (x + r) ): 0;
				float t_margin = (y  - r) > 0 ? (y  - r) : 0;
				float b_margin = ((frame.height() - (y + r)) > 0)? (frame.height() - (y + r)) : 0;
				
				params.setMargins((int)l_margin, (int)t_margin, (int)r_margin, (int)b_margin);
				imgButton.setLayoutParams(params);
				imgButton.forceLayout();
			}	
			
			// The button is shown and the flag is set whether or not a saved position was applied.
			imgButton.setVisibility(View.VISIBLE);
			
			recordButtonPositioned = true;
		}
	}
	
	/**
	 * Wires the click listeners and the antenna-height watcher, copies the configured base antenna
	 * into antennaSetting, fills the antenna label and builds the bottom tool menu.
	 * onConfigurationChanged calls it again, which replaces unsaved antennaSetting edits with the
	 * configured values.
	 */
	private void setupViews()
	{
		findViewById(R.id.linearLayout_Antenna).setOnClickListener(this);
		findViewById(R.id.button_Continue).setOnClickListener(this);

		CustomEditText editTextAntennaHeight = (CustomEditText) findViewById(R.id.editText_MeasureHeight);
		editTextAntennaHeight.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			// Each edit converts the typed height to meters and stores it only in antennaSetting;
			// AntennaConfig is untouched until a record starts.
			@Override
			public void afterTextChanged(Editable s)
			{
				double dHeightValue = getConvertedValueById(R.id.editText_MeasureHeight);
				antennaSetting.setHeightValue(dHeightValue);
			}
		});

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		AntennaHeight baseAntenna = AntennaConfig.getInstance().getBaseAntenna();
		antennaSetting.setHeightType(baseAntenna.getHeightType());
		antennaSetting.setHeightValue(baseAntenna.getHeightValue());
		antennaSetting.setAntenna(baseAntenna.getAntenna());

		String strAntenna = "";

		// Both callers hide linearLayout_MeasureHeight before calling this method, so on those
		// paths the label branch below is taken.
		if (getVisibilityById(R.id.linearLayout_MeasureHeight) == View.VISIBLE)
		{
			setVisibilityById(R.id.textView_AntennaTitle, View.GONE);
			strAntenna = baseAntenna.getHeightType().getLabel();

			setDistanceValue(R.id.editText_MeasureHeight, baseAntenna.getHeightValue());
		}
		else
		{
			setVisibilityById(R.id.textView_AntennaTitle, View.VISIBLE);
			// With antenna-type display on, the label is the raw height, the unit suffix and the
			// type in brackets. Otherwise it is the raw height plus an offset, where the offset is
			// calcHeightWith(null) minus the raw height. For example, a raw 1.8 m with a
			// calculated 1.935 m shows as 1.8+0.135 followed by the suffix, with digits as
			// TextUtil formats them.
			strAntenna = AppHelper.getConfig().isAntennaTypeDisplayed()
					? TextUtil.format2("%s%s[%s]",
					TextUtil.formatDoubleAuto(unitType.fromMeters(baseAntenna.getHeightValue()), true),
					unitType.getSuffix(), baseAntenna.getHeightType().getLabel())
					: TextUtil.format2("%s+%s%s",
					TextUtil.formatDoubleAuto(unitType.fromMeters(baseAntenna.getHeightValue()), true),
					TextUtil.formatDouble(unitType.fromMeters(
							baseAntenna.calcHeightWith(null) - baseAntenna.getHeightValue())), unitType.getSuffix());
		}

		setTextById(R.id.textView_AntennaValue, strAntenna);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		// The custom input view is bound to the name, code and height fields only once
		// SystemConfig reports ready.
		if (inputView != null && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputView);
			bindInputView(R.id.editText_Code, inputView);

			bindInputView(R.id.linearLayout_MeasureHeight, inputView);
		}

		CustomToolMenuHorizontal toolMenu = (CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom);
		// Items are cleared first, so a rebuild after a configuration change does not add
		// duplicates.
		toolMenu.clearItems();
		toolMenu.addItem(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
		toolMenu.addItem(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);

		toolMenu.setToolMenuClickListener(this);
		toolMenu.refresh();
	}

	/**
	 * Refreshes the title status, coordinates, tilt fields, reference distance and record button
	 * from the controller's current location. In measure-height mode, both heights drop the
	 * difference between the current antenna height and the configured base antenna height. For
	 * example, 1.9 m against 1.8 m lowers a grid height of 100.5 to 100.4.
	 */
	private void refreshCoordinateDisplay() {
		CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
		customSurveyTitle.updateStatusInfo();

		double dMeasureHeight = 0.0;
		if (getVisibilityById(R.id.linearLayout_MeasureHeight) == View.VISIBLE) {
			// 量高模式镇高 = 当前天线杆高值 - 基站天线杆高值
			dMeasureHeight = antennaSetting.getCalculatedHeight() - AntennaConfig.getInstance().getBaseAntenna().getCalculatedHeight();
		}

		GnssSurveyRecord gnssData = surveyController.getCurrentLocation();

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		tagNEhCoord nehPrism = gnssData.getNeCoord();
		setDistanceValue(R.id.editText_North, nehPrism.getNorth());
		setDistanceValue(R.id.editText_East, nehPrism.getEast());
		setDistanceValue(R.id.editText_Height, nehPrism.getHeight() - dMeasureHeight);

		tagBLHCoord blhPrism = gnssData.getBlhCoord();
		AngleFormat latitudeFormat = ProjectManager.getInstance().getLatLonFormat();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		// Latitude and longitude both use the lat/lon format; the general angle format is used
		// only for the tilt angle and azimuth.
		setTextById(R.id.editText_Latitude, latitudeFormat.formatDirected(blhPrism.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
		setTextById(R.id.editText_Longitude, latitudeFormat.formatDirected(blhPrism.getLongitude(), AngleFormat.AXIS_EAST_WEST));
		setDistanceValue(R.id.editText_Altitude, blhPrism.getHeight() - dMeasureHeight);

		// By numeric SensorType value, the tilt angle appears for sensors from bubble upward, and
		// the azimuth only from incline upward.
		setVisibilityById(R.id.editText_incline_angle, gnssData.getSensorType().getValue() >= SensorType.TYPE_SENSOR_BUBBLE.getValue() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_project_azimuth, gnssData.getSensorType().getValue() >= SensorType.TYPE_SENSOR_INCLINE.getValue() ? View.VISIBLE : View.GONE);
        setTextById(R.id.editText_incline_angle, angleFormat.formatWithMode(gnssData.getTiltAngle()));
        setTextById(R.id.editText_project_azimuth, angleFormat.formatWithMode(gnssData.getTiltAzimuth()));
		
		// 参考站距离
		setTextById(R.id.editText_RefDistance, (gnssData.getRefStation() == null 
				|| DeviceManager.getInstance().rtkConfig.role != app.survey.config.WorkMode.Rover ? getString(R.string.string_none)
				: String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(gnssData.getRefStationDistance())), unitType.getSuffix())));
		
		updateRecordButtonState();
	}

	/**
	 * Chooses the record button icon from the selected flag, the age and type of the position
	 * solution, and the tilt state. The INS status row is shown only while the tilt state is
	 * non-zero.
	 */
	private void updateRecordButtonState() {
		int tiltInfo = LiveLocationCache.getInstance().getTiltState();
		setVisibilityById(R.id.linearLayout_ins_state, tiltInfo > 0 ? View.VISIBLE : View.GONE);
		if(lastTiltState != tiltInfo) {
			lastTiltState = tiltInfo;
			setTextById(R.id.text_ins_state, LiveLocationCache.getInstance().getInsStatusText(tiltInfo));
		}
		ImageButton button = (ImageButton) findViewById(R.id.imageButton_Record);

		// Default icon. It is kept when a recent valid solution has no tilt state, NMEA is not
		// running, and the solution type is none of those listed below.
		int nIconID = R.drawable.main_menu_survey_record_sigle;
		if (button.isSelected())
			nIconID = R.drawable.main_menu_survey_record_stop;
		else if (LiveLocationCache.getInstance().isFixRecent()
				&& LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)
		{
			FixType fixType = LiveLocationCache.getInstance().getSolutionType();
			if(tiltInfo > 0) {

				// Bit 0x8000 is tested before bit 0x2, so a state of 0x8002 shows the centre icon.
				if((tiltInfo & 0x8000) > 0) {
					nIconID = R.drawable.main_menu_survey_ins_center;
				} else if((tiltInfo & 0x2) > 0) {
					nIconID = R.drawable.main_menu_survey_ins_true;
				} else {
					nIconID = R.drawable.main_menu_survey_ins_false;
				}

			} else if(!DeviceLinkManager.getInstance().isNmeaRunning()) {

				if (fixType == FixType.FIX_TYPE_FIXED 
					|| fixType == FixType.FIX_TYPE_PPP
					|| fixType == FixType.FIX_TYPE_FIXED_TAP)
					nIconID = R.drawable.main_menu_survey_record_fix;
				else if (fixType == FixType.FIX_TYPE_FRTK
					|| fixType == FixType.FIX_TYPE_FRTK_TAP
					|| fixType == FixType.FIX_TYPE_DGPS)
					nIconID = R.drawable.main_menu_survey_record_float;

			} else {
				nIconID = R.drawable.main_menu_survey_ins_false;
			}
		} else {
			// Without a recent valid solution the INS row is hidden even when the tilt state is
			// non-zero, overriding the visibility set above.
			setVisibilityById(R.id.linearLayout_ins_state, View.GONE);
			nIconID = R.drawable.main_menu_survey_record_invalid;
		}

		// The drawable is set only when the chosen id changes, so repeated refreshes do not reload
		// it.
		if(lastRecordIcon != nIconID) {
			lastRecordIcon = nIconID;
			button.setImageDrawable(getDrawable(nIconID));
		}
	}

	/**
	 * Posts message 3 so the prompt text and the Continue button change on the handler's thread.
	 */
	@Override
	public void showMessage(boolean bValid, String strMessage)
	{
		Message msg = new Message();
		msg.what = 3;
		Bundle data = new Bundle();
		data.putBoolean("Valid", bValid);
		data.putString("Error", strMessage);
		msg.setData(data);
		Handler handler = messageHandler;
		if(handler != null)
			handler.sendMessage(msg);
	}
	
	/**
	 * Unlike the posting callbacks, this method and updateProgress change views directly, so
	 * Android requires them to be called on the UI thread.
	 */
	@Override
	public void refreshView()
	{
		CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
		customSurveyTitle.setEnabled(true);
		
		// 关闭平滑进度条
		setVisibilityById(R.id.linearLayout_Progress, View.GONE);

		ImageButton button = (ImageButton) findViewById(R.id.imageButton_Record);
		button.setSelected(false);
		updateRecordButtonState();
	}
	
	/**
	 * Enters collecting mode: disables the title, selects the button so it shows the stop icon,
	 * and hides Continue. It also configures the timer with nMode and nMaxValue before any
	 * showCollecting index arrives.
	 */
	@Override
	public void updateProgress(int nMode, int nMaxValue)
	{
		CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
		customSurveyTitle.setEnabled(false);
		
		// 开启平滑进度条
		ImageButton button = (ImageButton) findViewById(R.id.imageButton_Record);
		button.setSelected(true);
		updateRecordButtonState();
		
		setVisibilityById(R.id.button_Continue, View.GONE);
		setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);
		
		CustomTimerView customTimerView = (CustomTimerView)findViewById(R.id.timerView);

		customTimerView.setMode(nMode);
		customTimerView.setMaxValue(nMaxValue);
		customTimerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
	}
	
	@Override
	public void showCollecting(int nIndex, String strMessage)
	{
		// Posts message 4, carrying the collected index and the prompt text.
		Message msg = new Message();
		msg.what = 4;
		Bundle data = new Bundle();
		data.putInt("Index", nIndex);
		data.putString("Message", strMessage);
		msg.setData(data);
		Handler handler = messageHandler;
		if(handler != null)
			handler.sendMessage(msg);
	}
	
	@Override
	public void hideProgress()
	{
		// Posts message 5, which hides the Continue button.
		Message msg = new Message();
		msg.what = 5;
		Handler handler = messageHandler;
		if(handler != null)
			handler.sendMessage(msg);
	}
	
	@Override
	public void onRecordFinished()
	{
		// Posts message 1, which leaves collecting mode without closing the screen.
		Message msg = new Message();
		msg.what = 1;
		Handler handler = messageHandler;
		if(handler != null)
			handler.sendMessage(msg);
	}

	@Override
	public void onRecordSaved() {
		// Posts message 0, which returns the record id and closes the screen.
		Message msg = new Message();
		msg.what = 0;
		Handler handler = messageHandler;
		if(handler != null)
			handler.sendMessage(msg);
	}

	@Override
	public void onRecordReset() {

	}
	
	@Override
	public void updatePosition(long time, double dHdop, double dVdop, double dPdop) {
	}

	// 关闭 Activity
	@Override
	public void finish()
	{
		// A visible input view absorbs the close request: the view is hidden and the activity
		// stays open.
		View inputView = findViewById(R.id.inputViewCustom);
		if (inputView != null && inputView.getVisibility() == View.VISIBLE)
		{
			inputView.setVisibility(View.GONE);
			return;
		}

		if(surveyController != null)
		{		
			// While a record is in progress, finish does nothing. Pressing the record button in
			// that state discards the records instead.
			if(surveyController.getRecordState() != RecordState.RECORD_STATE_NULL)
			{
				return;
			}
			
			// The view callback is detached, then the controller discards its records, before NMEA
			// is resumed and the activity closes.
			surveyController.setViewCallback(null);
			surveyController.discardRecords();
		}
		
		// Resumes NMEA input, which onCreate paused with stopReceiving.
		DeviceLinkManager.getInstance().resumeNmea();

		super.finish();
	}

	@Override
	public void onToolMenuClick(View v, int nId)
	{
		// Survey settings open for the base-point work mode, using the function id as the request
		// code; every other id goes to FunctionDispatcher.
		if (nId == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId())
		{
			Intent intent = new Intent(this, SurveySettingActivity.class);
			intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_BASE_POINT.getCode());
			startActivityForResult(intent, nId);
		}
		else
		{
			FunctionDispatcher.getInstance().executeFunction(nId);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the low 16 bits are compared, so a request code carrying extra bits in the upper
		// half still matches.
		int nRequestCode = (requestCode & 0xFFFF);
		// 1421 is the request code this screen uses to launch SettingRoverAntennaActivity, both
		// from the antenna row and from its shortcut key.
		if (1421 == nRequestCode)
		{
			if (data == null)
			{
				return;
			}

			// The returned type and height are written straight into the configured base antenna,
			// not into antennaSetting.
			AntennaHeight antennaSettingNew = AntennaConfig.getInstance().getBaseAntenna();
			antennaSettingNew.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", -1)));
			antennaSettingNew.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));
			UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			CoordRecord selectAntennaCoordRecord = new CoordRecord();
			String antennaInfo = data.getStringExtra("AntennaInfo");
			selectAntennaCoordRecord.parse(antennaInfo);

			// The selected antenna record is compared by point name, and only a different name
			// changes the stored antenna and triggers a save. A name equal to the device's base
			// point name clears the stored antenna to null; any other name stores the record.
			if (!selectAntennaCoordRecord.pointName.equals(AntennaConfig.getInstance().getAntenna().pointName))
			{
				if (selectAntennaCoordRecord.pointName
						.equals(DeviceManager.getInstance().deviceInfo.baseInfo.pointName))
				{
					AntennaConfig.getInstance().setAntenna(null);
				}
				else
				{
					AntennaConfig.getInstance().setAntenna(selectAntennaCoordRecord);
				}
				AntennaConfig.getInstance().save();
			}

			String strAntenna = "";
			if (getVisibilityById(R.id.linearLayout_MeasureHeight) == View.VISIBLE)
			{
				setVisibilityById(R.id.textView_AntennaTitle, View.GONE);
				strAntenna = antennaSettingNew.getHeightType().getLabel();

				setDistanceValue(R.id.editText_MeasureHeight, antennaSettingNew.getHeightValue());
			}
			else
			{
				setVisibilityById(R.id.textView_AntennaTitle, View.VISIBLE);
				strAntenna = AppHelper.getConfig().isAntennaTypeDisplayed()
						? TextUtil.format2("%s%s[%s]",
						TextUtil.formatDoubleAuto(unitType.fromMeters(antennaSettingNew.getHeightValue()), true),
						unitType.getSuffix(), antennaSettingNew.getHeightType().getLabel())
						: TextUtil.format2("%s+%s%s",
						TextUtil.formatDoubleAuto(unitType.fromMeters(antennaSettingNew.getHeightValue()), true),
						TextUtil.formatDouble(unitType.fromMeters(
								antennaSettingNew.calcHeightWith(null) - antennaSettingNew.getHeightValue())),
						unitType.getSuffix());
			}
			setTextById(R.id.textView_AntennaValue, strAntenna);
		}
		else if (1486 == nRequestCode)
		{
			// For request code 1486, only the title's work-mode indicator is shown again.
			CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
			customSurveyTitle.setWordModeVisibility(View.VISIBLE);
		}
		else
		{
			// Other codes go to the base class first; code 1111 then also reloads the code list
			// and updates the code field.
			super.onActivityResult(requestCode, resultCode, data);

			if (1111 == nRequestCode)
			{
				CustomEditTextCodeSpinner EditTextPointCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
				EditTextPointCode.reloadCodes();

				if (data != null)
				{
					String resultValue = data.getStringExtra("resultValue");
					if (resultValue != null)
					{
						String strResult;
						// With addCode set, the result is appended after a slash: existing TREE
						// plus POLE gives TREE/POLE, and an empty field gives just POLE. Without
						// it, the field is replaced.
						if (data.getBooleanExtra("addCode", false))
						{
							strResult = getTextById(R.id.editText_Code);

							if (!strResult.isEmpty())
							{
								strResult += "/";
							}

							strResult += resultValue;
						}
						else
						{
							strResult = resultValue;
						}

						setTextById(R.id.editText_Code, strResult);
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Continue:
			// Lets the controller continue after an accuracy prompt.
			surveyController.resumeRecording();
			break;
		case R.id.imageButton_Record:

			// While a record is in progress the button cancels it by discarding records; otherwise
			// it starts a new record.
			if(surveyController.getRecordState() != RecordState.RECORD_STATE_NULL)
			{
				surveyController.discardRecords();
			}
			else
			{
				onRecordClicked();
			}
			break;
		case R.id.linearLayout_Antenna:
			// In measure-height mode the row opens a list picker of antenna types. Otherwise it
			// opens the antenna settings screen, whose result is handled under request code 1421.
			if (getVisibilityById(R.id.linearLayout_MeasureHeight) == View.VISIBLE)
			{
				ArrayList<AntennaType> antennas = AntennaConfig.getInstance().getAvailableTypes();
				ArrayList<String> antennaValues = new ArrayList<String>();
				for (int i = 0; i < antennas.size(); i++)
				{
					antennaValues.add(antennas.get(i).getLabel());
				}

				// indexOf gives -1 when the configured type is not among the available types.
				int index = antennas.indexOf(AntennaConfig.getInstance().getBaseAntenna().getHeightType());
				
				CustomInputActivity.ResultListener listener = new CustomInputActivity.ResultListener()
				{
					@Override
					public void onResult(String value, int index)
					{
						// The listener's own index parameter picks the type. Only antennaSetting
						// and the label change; AntennaConfig waits for onRecordClicked.
						antennaSetting.setHeightType(antennas.get(index));

						setTextById(R.id.textView_AntennaValue, antennaSetting.getHeightType().getLabel());
					}
				};
				
				CustomInputActivity.InputIntentBuilder inputBuilder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
				inputBuilder.title(AppHelper.getStringById(R.string.string_antenna_measure_type));
				inputBuilder.mode(2);
				inputBuilder.valueList(antennaValues);
				inputBuilder.selectedIndex(index);
				inputBuilder.listener(listener);
				inputBuilder.show();
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(this, SettingRoverAntennaActivity.class);
				intent.putExtra("AntennaMeasureType", AntennaConfig.getInstance().getBaseAntenna().getHeightType().getCode());
				intent.putExtra("AntennaMeasureHeight", AntennaConfig.getInstance().getBaseAntenna().getHeightValue());
				intent.putExtra("AntennaInfo", AntennaConfig.getInstance().getAntenna().toString());
				startActivityForResult(intent, 1421);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// setContentView replaces every view, so listeners, texts and the button position are
		// rebuilt. The positioned flag is cleared before positionRecordButton runs so the saved
		// position is applied again.
		super.onConfigurationChanged(newConfig);

		// 屏幕横竖屏切换时重新绘制
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_text_point_survey);
		
		setVisibilityById(R.id.linearLayout_MeasureHeight, View.GONE);
		// North and East fields swap places, matching onCreate.
		exchangeViewsById(R.id.editText_North, R.id.editText_East);
		
		setupViews();
		
		setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_BASE_POINT), true);
		setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_BASE_POINT), true);
		
		DeviceLinkManager.getInstance().refreshReport();
		
		setRecordButtonTouchListener();
		recordButtonPositioned = false;
		positionRecordButton();
	}

	/**
	 * Clears the FunctionDispatcher listener before base setup and builds the views with the
	 * measure-height row hidden. It then pauses NMEA receiving, selects the base-point work mode,
	 * fills the default name and code, and registers as the controller's callback. The record
	 * button is positioned later, on window focus.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		FunctionDispatcher.getInstance().setListener(null);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_text_point_survey);
		
		setVisibilityById(R.id.linearLayout_MeasureHeight, View.GONE);
		exchangeViewsById(R.id.editText_North, R.id.editText_East);

		setupViews();

		// 暂停接收NMEA数据
		DeviceLinkManager.getInstance().stopReceiving();

		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_SURVEY_BASE_POINT);
		setTextById(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_BASE_POINT));
		setTextById(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_BASE_POINT));
		focusView(R.id.editText_Name);	

		// finish detaches this callback before discarding records.
		surveyController.setViewCallback(this);
		
		DeviceLinkManager.getInstance().refreshReport();
		
		setRecordButtonTouchListener();
	}
	
	/**
	 * Stores the button centre as fractions of the visible frame for positionRecordButton; for
	 * example, a centre at 540 in a 1080 px wide frame saves 0.5. The config is saved before the
	 * base class destroys the activity.
	 */
	@Override
	protected void onDestroy()
	{		
		ImageButton imgButton = (ImageButton)findViewById(R.id.imageButton_Record);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		
		int p_x = ((imgButton.getRight() + imgButton.getLeft())/2);
		int p_y = ((imgButton.getBottom() + imgButton.getTop())/2);
		float p_percentX = (float)p_x/frame.width();
		float p_percentY = (float)p_y/frame.height();      
	    
        SystemConfig.getInstance().setTextSurveyRecordPercentX(p_percentX);
        SystemConfig.getInstance().setTextSurveyRecordPercentY(p_percentY);
		SystemConfig.getInstance().saveConfig();
		
		super.onDestroy();
	}
	
	public void onEventMainThread(ShowEvent event)
	{
		// Only the title's power indicator is refreshed for each ShowEvent.
		CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
		customSurveyTitle.updatePowerView();
	}

	/**
	 * Known device keys press the record button when idle and are consumed even while a record is
	 * in progress. Other keys are matched against the listed shortcut functions.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(AppHelper.isKnownDeviceCode(keyCode))
		{
			if(surveyController.getRecordState() == RecordState.RECORD_STATE_NULL)
			{
				onClick(findViewById(R.id.imageButton_Record));
			}
			
			return true;
		}

		ArrayList<FunctionType> functionTypes = new ArrayList<FunctionType>();
		functionTypes.add(FunctionType.FUNCTION_TYPE_POINT_SURVEY);
		functionTypes.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
		functionTypes.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
		functionTypes.add(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
		functionTypes.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
		// Only the five listed function types are considered for this key.
		FunctionType keyedFunction = ShortcutManager.getInstance().findFunctionByKey(keyCode, functionTypes);
		if (keyedFunction == FunctionType.FUNCTION_TYPE_ANTENNA_SETTING)
		{
			Intent intent = new Intent();
			intent.setClass(this, SettingRoverAntennaActivity.class);
			intent.putExtra("AntennaMeasureType", AntennaConfig.getInstance().getBaseAntenna().getHeightType().getCode());
			intent.putExtra("AntennaMeasureHeight", AntennaConfig.getInstance().getBaseAntenna().getHeightValue());
			intent.putExtra("AntennaInfo", AntennaConfig.getInstance().getAntenna().toString());
			startActivityForResult(intent, 1421);

			return true;
		}
		else if (keyedFunction == FunctionType.FUNCTION_TYPE_SURVEY_SETTING)
		{
			Intent intent = new Intent(this, SurveySettingActivity.class);
			intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_BASE_POINT.getCode());
			startActivityForResult(intent, keyedFunction.getId());

			return true;
		}
		else if(keyedFunction == FunctionType.FUNCTION_TYPE_POINT_SURVEY)
		{			
			// Unlike the other shortcuts, this branch does not return true, so after the click the
			// key also reaches super.onKeyDown.
			if(surveyController.getRecordState() == RecordState.RECORD_STATE_NULL)
			{
				onClick(findViewById(R.id.imageButton_Record));
			}	
		}
		else if(keyedFunction != FunctionType.FUNCTION_TYPE_NULL)
		{
			FunctionDispatcher.getInstance().executeFunction(keyedFunction.getId());
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	    // Runs on every focus change; the positioned flag limits the effect to the first call
	    // after layout.
	    super.onWindowFocusChanged(hasFocus);
	    
	    positionRecordButton();
	}
	
	/**
	 * Checks the debounce window, the connection, the coordinate system and the point name. It
	 * then copies measure-height settings into the base antenna config and checks for a repeated
	 * name before handing over to finishRecord.
	 */
	public void onRecordClicked()
	{
		// Presses within 500 ms of the last accepted one are ignored; a press at 1000 ms followed
		// by one at 1300 ms drops the second.
		if(System.currentTimeMillis() - lastClickTime < 500)
		{
			return;
		}

		// The timestamp is set before the checks below, so a press they reject still opens a new
		// 500 ms window.
		lastClickTime = System.currentTimeMillis();
		
		if (!isCommunicationConnected())
		{
			return;
		}
	
		// An RTCM coordinate system without valid parameters opens the project details editor
		// instead of recording.
		if(ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM
		&& !CoordSystemManager2.getInstance().getCoordinateSystemParameter().isValid())
		{
			Intent intent = new Intent(this, ProjectDetailsActivity.class);
			intent.putExtra("CoordinateSystemEdit", true);
			startActivity(intent);

			return;
		}
				
		// 采点时点名检测
		TextView editTextName = (TextView) findViewById(R.id.editText_Name);
		String strPointName = "";
		if (editTextName != null)
		{
			strPointName = editTextName.getText().toString();
			if (strPointName == null || strPointName.isEmpty())
			{
				// An empty name, or one containing characters TextUtil rejects, shows a toast and
				// stops the record.
				AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));

				return;
			}

			// 检测是否有非法字符
			if(TextUtil.containsIllegalChar(strPointName))
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));

				return;
			}

		}

		// 量高模式杆高值
		if (getVisibilityById(R.id.linearLayout_MeasureHeight) == View.VISIBLE)
		{
			// In measure-height mode, the chosen type and the current field value become the
			// configured base antenna before recording.
			AntennaConfig.getInstance().getBaseAntenna().setHeightType(antennaSetting.getHeightType());
			AntennaConfig.getInstance().getBaseAntenna().setHeightValue(getConvertedValueById(R.id.editText_MeasureHeight));
		}
		
		boolean ruleOK = true;
		// The repeated-name check runs only when PointSurveyConfig enables it and
		// StakeoutPointManager already holds the name; a match asks for confirmation.
		if (editTextName != null
		&& PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(strPointName))
		{
			ruleOK = false;
		}

		if(!ruleOK)
		{
			MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_point_name_repetition_prompt, R.string.button_continue, R.string.button_cancel);
			dialog.setListener(new MessageDialog.OnButtonClickListener()
			{
				@Override
				public void onPositiveClick(View view, DialogInterface dialog, int which)
				{
					// The confirm button re-reads name and code from the views before recording;
					// cancel does nothing.
					TextView editTextName = (TextView) findViewById(R.id.editText_Name);
					if (editTextName != null)
					{
						surveyController.setPointName(editTextName.getText().toString());
					}
					
					CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
					if (editTextCode != null)
					{
						surveyController.setPointCode(editTextCode.getText());
					}
					
					finishRecord();
				}
				
				@Override
				public void onNegativeClick(View view, DialogInterface dialog, int which)
				{

				}
			});
			dialog.show();
		}
		else
		{				
			// 保存点名和点编码到控制器
			surveyController.setPointName(strPointName);		
			CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
			if (editTextCode != null)
			{
				surveyController.setPointCode(editTextCode.getText());
			}
			finishRecord();
		}
	}
	
	public void finishRecord()
	{
		// Reached from both the direct path and the confirm dialog; it only calls resetRecord on
		// the controller.
		surveyController.resetRecord();
	}
	
	public void onEventMainThread(DisconnectEvent event)
	{
		// A null event is ignored; otherwise the controller's record is reinitialised and the
		// display refreshed.
		if (event == null)
		{
			return;
		}

		if(surveyController != null)
		{
			surveyController.initRecord();
		}
		refreshCoordinateDisplay();
	}
}
