/*
 * Runs a total-station offset-point survey: a measurement started from the label icon, a device
 * key or a shortcut resets the observation, starts a distance survey and shows a waiting overlay
 * through the handler. The first StationEvent that arrives while measuring copies the station
 * setup and observation into m_pointOffsetRecord. The record then applies the signed side, forward
 * and height offsets typed by the user and recalculates the coordinates that refreshOffsetValues
 * shows. Recording checks the name, may ask before reusing a name, adds a new code to the library,
 * inserts the point and writes raw data lines. Then it either returns the record id to the caller
 * or moves the name and code on. m_bMeasuring gates starting, closing and accepting results, and
 * the draggable record button's centre is saved as screen fractions in SystemConfig and restored
 * once the button is laid out.
 */
package com.melvilor.survey.record;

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
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.umeng.analytics.MobclickAgent;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditText;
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
import com.melvilor.software.settings.Backsight;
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

public class TpsDistanceOffsetPointSurveyActivity extends CommonEventBaseActivity implements View.OnClickListener, ToolMenuClickListener
{
	/**
	 * True from startMeasuring until the first StationEvent is taken or stopMeasuring runs. While
	 * it is true, finish() refuses to close and device keys do not start a second measurement.
	 * Non-null StationEvents that arrive while it is false are ignored.
	 */
	private boolean	m_bMeasuring = false;

	/**
	 * State shared by every handler here: the observation in gridCoord, the three signed offsets
	 * and the coordinates derived from them by calculateCoordinates.
	 */
	public DistanceOffsetRecord	m_pointOffsetRecord = new DistanceOffsetRecord();

	/**
	 * Read once from the "ReturnSurveyPoint" extra in onCreate. When true, a successful save hands
	 * back result 998 with "ObjectID" and closes, and the analytics event is sent.
	 */
	private boolean m_bReturnSurveyPoint = false;

	/**
	 * Updated only by a click that passes both the 500 ms gap check and the observation check in
	 * onRecordButtonClick.
	 */
	private long lastClickTime = 0; // 上次点击的时间
	
	/**
	 * Set after a stored position is applied to a measured button or after a drag. Cleared in
	 * onConfigurationChanged because the button is inflated again there.
	 */
	private boolean m_recordButtonPositioned = false; // 记录是否已正确定位

	/**
	 * Queues UI updates on the main looper. Message 0 shows the waiting overlay, 1 hides it and 2
	 * leaves it alone; every message then refreshes the offset values.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 0:
				setWaitingVisible(true);
				refreshOffsetValues();
				break;
			case 1:
				setWaitingVisible(false);
				refreshOffsetValues();
				break;
			case 2:
				refreshOffsetValues();
				break;
			default:
				break;
			}
		}
	};    

	/**
	 * Needs an observation in the record; without one it only shows a toast and writes nothing.
	 * The raw data lines are written whether or not the database insert succeeds.
	 */
	private void saveOffsetPoint(String strPointName, String strCode) 
	{
		if (!m_pointOffsetRecord.gridCoord.hasDrift())
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_record_no_finish));
			return;
		}

		// The point type and work mode mark the stored record as a TPS distance-offset point, and
		// copyFrom takes the whole offset record into tpsRecord.
		PointRecord3 pointRecord = new PointRecord3(PointType.POINT_TYPE_TPS_DISTANCE_OFFSET);

		pointRecord.name = strPointName;
		pointRecord.code = strCode;
		pointRecord.tpsRecord.copyFrom(m_pointOffsetRecord);
		pointRecord.workMode = WorkMode.WORK_MODE_SURVEY_TPS_OFFSET;

		// A negative id from insertPoint is treated as a failed insert further down.
		pointRecord.recordId = ProjectDatabase.getInstance().insertPoint(pointRecord);

		// Date (month-day-year) and 24-hour time header lines go only to the RW5 stream.
		String strData = TextUtil.format2("--DT%s\r\n--TM%s\r\n", TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()), 
				TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
		RawDataWriter.getInstance().writeRw5Data(strData);

		tagNEhCoord pPoint = m_pointOffsetRecord.neCoord; 

		// The GS line prints north, east and elevation to four decimals with no unit conversion,
		// so it holds the values the display converts from metres. The same line is written to
		// both the raw and the RW5 stream.
		strData = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n", strPointName, pPoint.getNorth(), pPoint.getEast(), pPoint.getHeight(), pointRecord.getPointType().getLabel());
		RawDataWriter.getInstance().writeRawData(strData);
		RawDataWriter.getInstance().writeRw5Data(strData);
		
		// This line goes only to the raw stream.
		RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");

		if (pointRecord.recordId >= 0) 
		{
			// Alert kind 1 follows a successful insert and kind 2 a failed one.
			StakeoutAlarmManager.getInstance().alertNow(1);

			// Refills the name and code from SurveyManager for this work mode, so the next point
			// starts with the name and code it supplies.
			setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
			setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);

			// The input view is hidden first because finish() only hides a visible input view and
			// returns without closing.
			if (m_bReturnSurveyPoint) 
			{
				Intent intent = new Intent();
				intent.putExtra("ObjectID", pointRecord.recordId);
				setResult(998, intent);
				setVisibilityById(R.id.inputViewCustom, View.GONE);
				finish();
			} 
			else 
			{
				// The record keeps its observation after a save, so the refresh shows the same
				// values and the record button stays visible.
				if (null != handler) 
				{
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
	 * Without an observation, every value becomes "?" and the record button is hidden. With one,
	 * the angles and distances come from getValidGridCoord, the coordinates from getNeCoord, and
	 * all lengths are converted to the project unit. A null from getValidGridCoord returns early
	 * and leaves the previous texts and button state in place.
	 */
	private void refreshOffsetValues()
	{
		if (!m_pointOffsetRecord.gridCoord.hasDrift())
		{
			setTextById(R.id.textView_Offset_VD, "?");
			setTextById(R.id.textView_Offset_HD, "?");
			setTextById(R.id.textView_Offset_VA, "?");
			setTextById(R.id.textView_Offset_HA, "?");
		}

		if (!m_pointOffsetRecord.gridCoord.hasDrift())
		{
			setTextById(R.id.textView_v_angle, "?");
			setTextById(R.id.textView_h_angle, "?");
			setTextById(R.id.textView_SD, "?");
			setTextById(R.id.textView_HD, "?");
			setTextById(R.id.textView_VD, "?");
			setTextById(R.id.editText_North, "?");
			setTextById(R.id.editText_East, "?");
			setTextById(R.id.editText_Height, "?");

			setVisibilityById(R.id.imageButton_Record, View.GONE);
		}
		else
		{
			PolarObservation observation = m_pointOffsetRecord.getValidGridCoord();
			if (null == observation)
			{
				return;
			}
			
			setVisibilityById(R.id.imageButton_Record, View.VISIBLE);
			
			UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

			setTextById(R.id.textView_v_angle, angleFormat.formatSigned(observation.getZenithAngle(), AngleFormat.MODE_DEFAULT, 1, true));
			// The shown horizontal angle is the bearing plus the record's getOffset(), passed
			// through normalizeAngle before formatting.
			setTextById(R.id.textView_h_angle, angleFormat.formatSigned(NumberParser.normalizeAngle(observation.getBearing() + m_pointOffsetRecord.getOffset()), AngleFormat.MODE_DEFAULT, 1, true));

			// Distances are held in metres and converted to the project length unit before the
			// unit suffix is added.
			setTextById(R.id.textView_SD, TextUtil.formatDouble(unitType.fromMeters(observation.distance)) + unitType.getSuffix());
			setTextById(R.id.textView_HD, TextUtil.formatDouble(unitType.fromMeters(observation.horizontalDistance)) + unitType.getSuffix());
			setTextById(R.id.textView_VD, TextUtil.formatDouble(unitType.fromMeters(observation.heightDifference)) + unitType.getSuffix());

			tagNEhCoord pPoint = m_pointOffsetRecord.getNeCoord();
			setTextById(R.id.editText_North, TextUtil.formatDouble(unitType.fromMeters(pPoint.getNorth())) + unitType.getSuffix());
			setTextById(R.id.editText_East, TextUtil.formatDouble(unitType.fromMeters(pPoint.getEast())) + unitType.getSuffix());
			setTextById(R.id.editText_Height, TextUtil.formatDouble(unitType.fromMeters(pPoint.getHeight())) + unitType.getSuffix());
		}
	}

	/**
	 * Only ConnectState.SUCCESS counts as connected; any other state shows a toast and returns
	 * false, which stops startMeasuring.
	 */
	private boolean isTpsConnected() 
	{
		if (ConnectState.SUCCESS != TpsConnectManager.getInstance().getConnectState()) 
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));

			return false;
		}

		return true;
	}

	/**
	 * Lets the record button be dragged and still act as a button. A movement of more than 8 raw
	 * pixels on either axis turns the gesture into a drag. Otherwise ACTION_UP is treated as a
	 * click.
	 */
	private void initRecordButtonDrag() {
	    ImageButton recordBtn = findViewById(R.id.imageButton_Record);
	    recordBtn.setOnTouchListener(new View.OnTouchListener() {
	        boolean isDragging = false;
	        float lastX, lastY; // 上一次触摸的坐标
	        float initialCenterX, initialCenterY; // 按钮的中心位置
	        // Size and half-size are read once when the listener is created, and one LayoutParams
	        // object is reused for every move.
	        final int BUTTON_SIZE = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
	        final int HALF_BUTTON_SIZE = BUTTON_SIZE / 2;
	        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BUTTON_SIZE, BUTTON_SIZE);

	        @Override
	        public boolean onTouch(View view, MotionEvent event) {
	            // The parent is read on each event because its current width and height bound
	            // every move.
	            View parent = (View) recordBtn.getParent();
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                    lastX = event.getRawX();
	                    lastY = event.getRawY();
	                    isDragging = false;
	                    // 记录按钮的初始中心位置
	                    initialCenterX = (recordBtn.getLeft() + recordBtn.getRight()) / 2;
	                    initialCenterY = (recordBtn.getTop() + recordBtn.getBottom()) / 2;
	                    recordBtn.setPressed(true);
	                    break;

	                case MotionEvent.ACTION_MOVE:
	                    float deltaX = event.getRawX() - lastX;
	                    float deltaY = event.getRawY() - lastY;

	                    // 判断是否处于拖动状态
	                    if (!isDragging && (Math.abs(deltaX) > 8 || Math.abs(deltaY) > 8)) {
	                        isDragging = true;
	                        // 重新记录初始坐标
	                        lastX = event.getRawX();
	                        lastY = event.getRawY();
	                    }

	                    if (isDragging) {
	                        float newCenterX = initialCenterX + deltaX;
	                        float newCenterY = initialCenterY + deltaY;

	                        // 边界检查
	                        if (newCenterX < HALF_BUTTON_SIZE || (parent.getWidth() - newCenterX) < HALF_BUTTON_SIZE ||
	                                newCenterY < HALF_BUTTON_SIZE || (parent.getHeight() - newCenterY) < HALF_BUTTON_SIZE) {
	                            return true;
	                        }

	                        // 更新按钮的中心位置
	                        initialCenterY += deltaY;
	                        initialCenterX += deltaX;

	                        // 计算按钮的边界
	                        float left = initialCenterX - BUTTON_SIZE / 2;
	                        float right = parent.getWidth() - (initialCenterX + BUTTON_SIZE / 2);
	                        float top = initialCenterY - BUTTON_SIZE / 2;
	                        float bottom = parent.getHeight() - (initialCenterY + BUTTON_SIZE / 2);

	                        // 处理左右边界超出父视图的情况
	                        if (left < 0) {
	                            left = 0;
	                            right = parent.getWidth() - initialCenterX * 2;
	                        } else if (right < 0) {
	                            right = 0;
	                            left = parent.getWidth() - (parent.getWidth() - initialCenterX) * 2;
	                        }

	                        // 处理上下边界超出父视图的情况
	                        if (top < 0) {
	                            top = 0;
	                            bottom = parent.getHeight() - initialCenterY * 2;
	                        } else if (bottom < 0) {
	                            bottom = 0;
	                            top = parent.getHeight() - (parent.getHeight() - initialCenterY) * 2;
	                        }

	                        // 确保宽高一致
	                        float width = parent.getWidth() - left - right;
	                        float height = parent.getHeight() - top - bottom;
	                        // If clamping made the box non-square, both sides shrink to the
	                        // smaller size around the same centre. Example: width 80 and height
	                        // 100 become 80 by 80.
	                        if (width != height) {
	                            float altSize = Math.min(width, height);
	                            left = initialCenterX - altSize / 2;
	                            right = parent.getWidth() - (initialCenterX + altSize / 2);
	                            top = initialCenterY - altSize / 2;
	                            bottom = parent.getHeight() - (initialCenterY + altSize / 2);
	                        }

	                        // Margins are truncated to int before being applied.
	                        layoutParams.setMargins((int) left, (int) top, (int) right, (int) bottom);
	                        recordBtn.setLayoutParams(layoutParams);
	                        // A dragged button stays where the finger left it; a later focus change
	                        // must not move it back to the stored position.
	                        m_recordButtonPositioned = true;

	                        // 更新上一次触摸的坐标
	                        lastX = event.getRawX();
	                        lastY = event.getRawY();
	                    }
	                    break;

	                case MotionEvent.ACTION_UP:
	                    // The listener returns true for every event, so the view's own click
	                    // handling never runs; a tap is forwarded to onClick here.
	                    if (!isDragging) {
	                        onClick(recordBtn);
	                    }
	                    recordBtn.setPressed(false);
	                    break;
	            }
	            return true;
	        }
	    });
	}

	/**
	 * Places the button at the stored centre fractions of the visible window frame. Example:
	 * fractions 0.5 and 0.8 in a 1080 by 1920 frame with a 120 px button give centre (540, 1536),
	 * left 480, right 480, top 1476 and bottom 324. Negative margins are clamped to 0. Stored
	 * fractions of zero or less leave the layout's own position.
	 */
	private void initRecordButtonPosition()
	{
		if(!m_recordButtonPositioned)
		{
			RelativeLayout.LayoutParams layoutParams = null;

			final int BUTTON_SIZE = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);

			layoutParams = new RelativeLayout.LayoutParams(BUTTON_SIZE, BUTTON_SIZE);
			final ImageButton recordBtn = findViewById(R.id.imageButton_Record);

			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			float newCenterX = SystemConfig.getInstance().getTextSurveyRecordPercentX() * frame.width();
			float newCenterY = SystemConfig.getInstance().getTextSurveyRecordPercentY() * frame.height();
			// Nothing is applied until the button has been measured and a positive stored position
			// exists. The flag below is set only once the button has been measured, so a later
			// focus change retries until then.
			if (recordBtn.getWidth() > 0 && newCenterX > 0 && newCenterY > 0) 
			{
				float left = newCenterX - recordBtn.getWidth() / 2.0f;
				left = (left > 0) ? left : 0;

				float right = frame.width() - (newCenterX + recordBtn.getWidth() / 2.0f);
				right = (right > 0) ? right : 0;

				// The button width is used for the vertical margins too, so the button is treated
				// as square.
				float top = newCenterY - recordBtn.getWidth() / 2.0f;
				top = (top > 0) ? top : 0;

				float bottom = frame.height() - (newCenterY + recordBtn.getWidth() / 2.0f);
				bottom = (bottom > 0) ? bottom : 0;

				layoutParams.setMargins((int) left, (int) top, (int) right, (int) bottom);
				recordBtn.setLayoutParams(layoutParams);
				// Marks the button for a fresh layout pass with the new margins.
				recordBtn.forceLayout();
			}

			if (recordBtn.getWidth() > 0)
			{
				m_recordButtonPositioned = true;
			}
		}
	}
	
	/**
	 * Wires every listener and fills the static panels. It runs after each setContentView, in
	 * onCreate and in onConfigurationChanged, because the views are inflated again each time.
	 */
	private void setupViews()
	{
		findViewById(R.id.linearLayout_Antenna).setOnClickListener(this);

		CustomInputView customInputView = (CustomInputView)findViewById(R.id.inputViewCustom);
		// Name and code are bound to the custom input view only when that view exists and
		// SystemConfig reports ready.
		if (null != customInputView && SystemConfig.getInstance().isReady()) 
		{
			bindInputView(R.id.editText_Name, customInputView);
			bindInputView(R.id.editText_Code, customInputView);
		}

		final UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

		// 目标信息
		TargetType targetType = TpsAntennaSettings.getInstance().type;
		// Target text is the display name and the converted target distance with its unit suffix;
		// for prism and remote-prism targets the constant is appended in millimetres.
		String str = targetType.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();
		if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM) 
		{
			str += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
		}
		setTextById(R.id.textView_AntennaValue, str);

		// 偏移点测量
		CustomLabelLayout customLabelLayout = (CustomLabelLayout) findViewById(R.id.labelLayout_OffsetPoint);
		customLabelLayout.setRightBackground(R.drawable.icon_tps);
		customLabelLayout.setOnRightClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View paramView) 
			{
				startMeasuring();
			}
		});

		// 偏距选项
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton button, boolean isChecked) 
			{
				if (getCheckedById(R.id.radio_button_left)) 
				{
					m_pointOffsetRecord.sideOffset = -getDoubleValueById(R.id.editText_Right);
				} 
				else 
				{
					m_pointOffsetRecord.sideOffset = getDoubleValueById(R.id.editText_Right);
				}

				if (getCheckedById(R.id.radio_button_front)) 
				{
					m_pointOffsetRecord.forwardOffset = -getDoubleValueById(R.id.editText_Back);
				} 
				else 
				{
					m_pointOffsetRecord.forwardOffset = getDoubleValueById(R.id.editText_Back);
				}

				if (getCheckedById(R.id.radio_button_down)) 
				{
					m_pointOffsetRecord.heightOffset = -getDoubleValueById(R.id.editText_Up);
				} 
				else 
				{
					m_pointOffsetRecord.heightOffset = getDoubleValueById(R.id.editText_Up);
				}

				// Recalculates and refreshes even when there is no observation yet, which just
				// shows "?".
				m_pointOffsetRecord.calculateCoordinates();

				refreshOffsetValues();
			}
		};

		((RadioButton) findViewById(R.id.radio_button_left)).setOnCheckedChangeListener(onCheckedChangeListener);
		((RadioButton) findViewById(R.id.radio_button_right)).setOnCheckedChangeListener(onCheckedChangeListener);
		((RadioButton) findViewById(R.id.radio_button_front)).setOnCheckedChangeListener(onCheckedChangeListener);
		((RadioButton) findViewById(R.id.radio_button_back)).setOnCheckedChangeListener(onCheckedChangeListener);
		((RadioButton) findViewById(R.id.radio_button_up)).setOnCheckedChangeListener(onCheckedChangeListener);
		((RadioButton) findViewById(R.id.radio_button_down)).setOnCheckedChangeListener(onCheckedChangeListener);

		// Applies the same offset rebuild as the radio listener, but only in afterTextChanged.
		TextWatcher textWatcher = new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}

			@Override
			public void afterTextChanged(Editable editable) 
			{
				if (getCheckedById(R.id.radio_button_left)) 
				{
					m_pointOffsetRecord.sideOffset = -getDoubleValueById(R.id.editText_Right);
				} 
				else 
				{
					m_pointOffsetRecord.sideOffset = getDoubleValueById(R.id.editText_Right);
				}

				if (getCheckedById(R.id.radio_button_front)) 
				{
					m_pointOffsetRecord.forwardOffset = -getDoubleValueById(R.id.editText_Back);
				} 
				else 
				{
					m_pointOffsetRecord.forwardOffset = getDoubleValueById(R.id.editText_Back);
				}

				if (getCheckedById(R.id.radio_button_down)) 
				{
					m_pointOffsetRecord.heightOffset = -getDoubleValueById(R.id.editText_Up);
				} 
				else 
				{
					m_pointOffsetRecord.heightOffset = getDoubleValueById(R.id.editText_Up);
				}

				m_pointOffsetRecord.calculateCoordinates();

				refreshOffsetValues();
			}
		};

		CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
		// Tapping the waiting overlay cancels the running measurement.
		waittingLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View paramView) 
			{
				stopMeasuring();
			}
		});

		((CustomEditText) findViewById(R.id.editText_Right)).addTextChangedListener(textWatcher);
		((CustomEditText) findViewById(R.id.editText_Back)).addTextChangedListener(textWatcher);
		((CustomEditText) findViewById(R.id.editText_Up)).addTextChangedListener(textWatcher);

		// 测站点
		{
			Backsight pSetupPoint = TpsOrientationSettings.getInstance();

			CustomTextViewListLayout textViewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_SetupPoint);
			textViewListLayout.clearValues();

			// An empty displayTime means there is no station setup, so only the null label is
			// shown.
			if (pSetupPoint.displayTime.isEmpty())
			{
				textViewListLayout.setName(getString(R.string.string_null));
			}
			else
			{
				if (!pSetupPoint.point.name.isEmpty())
				{
					textViewListLayout.setName(pSetupPoint.point.name);
				}
				else
				{
					textViewListLayout.hideName();
				}

				// Point x is shown as northing and y as easting; their order follows the
				// north-first setting.
				if (SystemConfig.getInstance().isDisplayNorthFirst()) 
				{
					textViewListLayout.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(pSetupPoint.point.x)) + unitType.getSuffix());
					textViewListLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(pSetupPoint.point.y)) + unitType.getSuffix());
				} 
				else 
				{
					textViewListLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(pSetupPoint.point.y)) + unitType.getSuffix());
					textViewListLayout.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(pSetupPoint.point.x)) + unitType.getSuffix());
				}

				textViewListLayout.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(pSetupPoint.point.z)) + unitType.getSuffix());
				// The setup's targetHeight is listed under the instrument height label.
				textViewListLayout.addTextView(getString(R.string.string_instrument_height), TextUtil.formatDouble(unitType.fromMeters(pSetupPoint.targetHeight)) + unitType.getSuffix());
				textViewListLayout.addTextView(getString(R.string.string_station_setup_point_time), pSetupPoint.displayTime);

				textViewListLayout.addTextView(getString(R.string.string_azimuth_diff), angleFormat.formatDefault(pSetupPoint.getCorrectedAzimuth(), true));
			}
		}

		// 底部工具菜单
		CustomToolMenuHorizontal toolMenuLayout = (CustomToolMenuHorizontal)findViewById(R.id.tool_menu_bottom);
		toolMenuLayout.clearItems();
		toolMenuLayout.addItem(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
		toolMenuLayout.addItem(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
		// The measure-mode entry is added only when the instrument needs polling.
		if (TpsDeviceCommand.getInstance().needsPolling())
		{
			toolMenuLayout.addItem(FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE);
		}

		toolMenuLayout.setToolMenuClickListener(this);
		toolMenuLayout.refresh();
	}

	/**
	 * Clearing the observation first makes the display show "?" and hides the record button until
	 * the next StationEvent is taken.
	 */
	public void startMeasuring() 
	{
		if (!isTpsConnected()) 
		{
			return;
		}
		
		m_pointOffsetRecord.gridCoord.reset();

		m_bMeasuring = true;

		SurveyModeManager.getInstance().startDistanceSurvey();

		if (null != handler) 
		{
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * stopTrackingMode is sent only when a measurement was running, while stopTracking is always
	 * sent. Message 1 then hides the overlay.
	 */
	public void stopMeasuring() 
	{
		if (m_bMeasuring)
		{
			SurveyModeManager.getInstance().stopTrackingMode();
		}
		m_bMeasuring = false;

		SurveyModeManager.getInstance().stopTracking();

		if (null != handler) 
		{
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Back or close first hides a visible input view and stays open. It does nothing while
	 * measuring. Otherwise it saves the code library before closing.
	 */
	@Override
	public void finish() 
	{
		View inputView = findViewById(R.id.inputViewCustom); 
		if(null != inputView && inputView.getVisibility() == View.VISIBLE)
		{
			inputView.setVisibility(View.GONE);

			return;
		}

		if (m_bMeasuring) 
		{
			return;
		}

		CodeLibraryManager.getInstance().save();

		super.finish();
	}

	@Override
	public void onToolMenuClick(View v, int nFuncID)
	{
		if(nFuncID == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId())
		{
			Intent intent = new Intent(this, SurveySettingActivity.class);
			intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TPS.getCode());
			startActivityForResult(intent, nFuncID);
		}
		else
		{
			FunctionDispatcher.getInstance().executeFunction(nFuncID);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId() || requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId())
		{
			if(resultCode == 998 && data != null)
			{
				return;
			}

			stopMeasuring();

			return;
		}

		// Only the low 16 bits of the request code are compared.
		if (1421 == (0xffff & requestCode))
		{
			final UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			// 目标信息
			TargetType targetType = TpsAntennaSettings.getInstance().type;
			String str = targetType.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();
			if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM) 
			{
				str += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
			}
			setTextById(R.id.textView_AntennaValue, str);

			// Copying the target settings into the observation's correction lets
			// calculateCoordinates use the new settings on the current observation.
			m_pointOffsetRecord.gridCoord.correction.copyFrom(TpsAntennaSettings.getInstance());
			m_pointOffsetRecord.calculateCoordinates();
			refreshOffsetValues();

		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);

			switch (0xffff & requestCode)
			{
			// Reloads the code list, then applies "resultValue". With "addCode", the value is
			// appended to a non-empty current code after a slash. Example: current "A" and picked
			// "B" give "A/B"; an empty current code gives "B".
			case 1111:
				CustomEditTextCodeSpinner editTextCodeSpinner = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
				editTextCodeSpinner.reloadCodes();
				if(data != null)
				{
					String strTextValue = data.getStringExtra("resultValue");
					if (strTextValue != null) 
					{
						boolean bAddCode = data.getBooleanExtra("addCode", false);
						if (bAddCode) 
						{
							String strCode = getTextById(R.id.editText_Code);
							if (!strCode.isEmpty())
							{
								strTextValue = strCode + "/" + strTextValue;
							}
						}

						setTextById(R.id.editText_Code, strTextValue);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.imageButton_Record:
			onRecordButtonClick();
			break;
		case R.id.linearLayout_Antenna:
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
			break;
		}
	}

	/**
	 * Applies the locale and rebuilds the whole layout. Unlike onCreate, it does not re-read the
	 * intent, focus the name field or send analytics. The drag listener is attached to the new
	 * button, and the flag is cleared so the stored position is applied again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(R.layout.activity_tps_distance_offset_point_survey);

		setupViews();

		// North and east views are swapped on each fresh inflation.
		exchangeViewsById(R.id.editText_North, R.id.editText_East);

		setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
		setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);

		refreshOffsetValues();

		// 初始化拖动监听器
		initRecordButtonDrag();
		m_recordButtonPositioned = false;
		initRecordButtonPosition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The dispatcher listener is cleared before super.onCreate runs.
		FunctionDispatcher.getInstance().setListener(null);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tps_distance_offset_point_survey);

		m_bReturnSurveyPoint = getIntent().getBooleanExtra("ReturnSurveyPoint", false);

		setupViews();

		exchangeViewsById(R.id.editText_North, R.id.editText_East);

		setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
		setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);

		focusView(R.id.editText_Name);

		// 友盟统计
		if (ProgramApplication.initialized && m_bReturnSurveyPoint) 
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mode", WorkMode.WORK_MODE_SURVEY_TPS_OFFSET.toString());
			MobclickAgent.onEvent(this, "survey", map);
		}

		refreshOffsetValues();

		// 初始化拖动监听器
		initRecordButtonDrag();
	}

	/**
	 * Saves the record button's centre as fractions of the visible frame at destroy time and
	 * persists the config, for initRecordButtonPosition to read later.
	 */
	@Override
	protected void onDestroy()
	{
		ImageButton recordBtn = findViewById(R.id.imageButton_Record);
		float percentX = 0;
		float percentY = 0;

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		// The button center is stored as a fraction of the visible frame, e.g. center x 540 in a
		// 1080-wide frame stores 0.5.
		percentX = (float) ((recordBtn.getRight() + recordBtn.getLeft()) / 2) / frame.width();
		percentY = (float) ((recordBtn.getBottom() + recordBtn.getTop()) / 2) / frame.height();
		SystemConfig.getInstance().setTextSurveyRecordPercentX(percentX);
		SystemConfig.getInstance().setTextSurveyRecordPercentY(percentY);

		SystemConfig.getInstance().saveConfig();

		super.onDestroy();
	}

	/**
	 * Shows live angles in the offset fields only while there is no observation; once a
	 * StationEvent fills the record, its values stay. The horizontal angle adds the corrected
	 * station azimuth and is normalized.
	 */
	public void onEventMainThread(BearingEvent bearingEvent)
	{
		if (null == bearingEvent)
			return;

		if (!m_pointOffsetRecord.gridCoord.hasDrift()) 
		{
			AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

			setTextById(R.id.textView_Offset_VA, angleFormat.formatSigned(bearingEvent.getDirection(), AngleFormat.MODE_DEFAULT, 1, true));
			setTextById(R.id.textView_Offset_HA, angleFormat.formatSigned(NumberParser.normalizeAngle(bearingEvent.getAzimuth() + TpsOrientationSettings.getInstance().getCorrectedAzimuth()), AngleFormat.MODE_DEFAULT, 1, true));
		}
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
	{
		if (AppHelper.isKnownDeviceCode(paramInt)) 
		{
			if (!m_bMeasuring)
			{
				startMeasuring();
			}

			return true;
		}

		ArrayList<FunctionType> list = new ArrayList<FunctionType>();
		list.add(FunctionType.FUNCTION_TYPE_POINT_SURVEY);
		list.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
		list.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
		list.add(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING);
		list.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
		FunctionType functionType = ShortcutManager.getInstance().findFunctionByKey(paramInt, list);
		if (functionType == FunctionType.FUNCTION_TYPE_SURVEY_SETTING) 
		{
			Intent intent = new Intent(this, SurveySettingActivity.class);
			intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TPS.getCode());
			startActivityForResult(intent, functionType.getId());

			return true;
		} 
		else if (functionType == FunctionType.FUNCTION_TYPE_POINT_SURVEY) 
		{
			if (!m_bMeasuring)
			{
				startMeasuring();
			}
		} 
		else if (functionType != FunctionType.FUNCTION_TYPE_NULL) 
		{
			FunctionDispatcher.getInstance().executeFunction(functionType.getId());

			return true;
		}

		return super.onKeyDown(paramInt, paramKeyEvent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);

		initRecordButtonPosition();
	}

	/**
	 * Guards against repeat presses and missing data before saving. When the name-repetition check
	 * is on and the name already exists, saving waits for the dialog's continue button. A code not
	 * found in the current library, or any code when there is no current library, is added before
	 * saving.
	 */
	public void onRecordButtonClick() 
	{
		TextView nameView = null;
		String strPointName = "";

        // Example: presses at t and t+300 ms save once; a press at t+600 ms is accepted again.
        if (System.currentTimeMillis() - lastClickTime < 500) 
        {
            return;
        }
        
		if (!m_pointOffsetRecord.gridCoord.hasDrift())
		{
            return;
		}

        lastClickTime = System.currentTimeMillis(); // 更新点击时间
        
		nameView = (TextView) findViewById(R.id.editText_Name);
		if (null != nameView) 
		{
			strPointName = nameView.getText().toString();
			if (null == strPointName || strPointName.isEmpty()) 
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));

				return;
			}
			
			if( TextUtil.containsIllegalChar(strPointName) )
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));

				return;
			}
		}

		// Confirmation is asked only when the name field exists, name repetition checking is
		// enabled and the stakeout point manager already holds the name.
		boolean bNeedConfirm = null != nameView && PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(strPointName);
		if (bNeedConfirm) 
		{
			MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_point_name_repetition_prompt, R.string.button_continue,
					R.string.button_cancel);
			dialog.setListener(new MessageDialog.OnButtonClickListener() 
			{
				@Override
				public void onPositiveClick(View paramView, DialogInterface paramDialogInterface, int paramInt) 
				{
					// Name and code are read again when the user confirms, not taken from the
					// values checked above.
					TextView nameView = (TextView) findViewById(R.id.editText_Name);
					String strPointName = nameView != null ? nameView.getText().toString() : "";

					String strCode = "";
					CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
					if (null != codeSpinner) 
					{
						strCode = codeSpinner.getText();
					}
					if (!strCode.isEmpty()) 
					{
						CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
						if (null == codeLibrary || codeLibrary.findCode(strCode) == null) 
						{
							CodeLibraryManager.getInstance().addCode(strCode);
						}
					}

					saveOffsetPoint(strPointName, strCode);
				}

				@Override
				public void onNegativeClick(View paramView, DialogInterface paramDialogInterface, int paramInt) 
				{
				}
			});

			dialog.show();
		} 
		else 
		{
			String strCode = "";
			CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
			if (null != codeSpinner) 
			{
				strCode = codeSpinner.getText();
			}
			if (!strCode.isEmpty()) 
			{
				CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
				if (null == codeLibrary || codeLibrary.findCode(strCode) == null) 
				{
					CodeLibraryManager.getInstance().addCode(strCode);
				}
			}

			saveOffsetPoint(strPointName, strCode);
		}
	}

	/**
	 * A null event or observation shows a failure prompt and stops measuring whatever the state.
	 * Otherwise only the first event after startMeasuring is taken, because the flag is cleared
	 * before processing.
	 */
	public void onEventMainThread(StationEvent polarEvent) 
	{
		if (null == polarEvent || null == polarEvent.getObservation()) 
		{
			showPromptById(R.string.string_prompt_survey_failed);
			stopMeasuring();
			return;
		}

		if (m_bMeasuring) 
		{
			m_bMeasuring = false;

			// The record gets its own PolarObservation filled by copyFrom, not the event's
			// instance.
			PolarObservation observation = new PolarObservation();
			observation.copyFrom(polarEvent.getObservation());

			// The station setup is set before the observation so calculateCoordinates uses both.
			m_pointOffsetRecord.setPointData(TpsOrientationSettings.getInstance());
			m_pointOffsetRecord.gridCoord.copyFrom(observation);

			m_pointOffsetRecord.calculateCoordinates();

			// 显示偏距数据
			AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

			// These offset fields show the raw observation; the horizontal angle adds the
			// corrected station azimuth, and the distances are converted from metres.
			setTextById(R.id.textView_Offset_VA, angleFormat.formatSigned(observation.getZenithAngle(), AngleFormat.MODE_DEFAULT, 1, true));
			setTextById(R.id.textView_Offset_HA, angleFormat.formatSigned(NumberParser.normalizeAngle(observation.getBearing() + TpsOrientationSettings.getInstance().getCorrectedAzimuth()), AngleFormat.MODE_DEFAULT, 1, true));

			UnitType unitType = ProjectManager.getInstance().getLengthUnit();
			setTextById(R.id.textView_Offset_VD, TextUtil.formatDouble(unitType.fromMeters(observation.heightDifference)) + unitType.getSuffix());
			setTextById(R.id.textView_Offset_HD, TextUtil.formatDouble(unitType.fromMeters(observation.horizontalDistance)) + unitType.getSuffix());

			// Tracking is stopped after one result, and message 1 hides the overlay and refreshes
			// the values.
			SurveyModeManager.getInstance().stopTracking();

			if (null != handler)
			{
				handler.sendEmptyMessage(1);
			}
		}
	}
}
