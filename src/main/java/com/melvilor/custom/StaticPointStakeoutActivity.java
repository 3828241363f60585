/*
 * Runs a point stakeout screen that shows how far a measured position is from the selected design
 * point in north, east and height. Smoothing mode (stakeMode 0) adds each GNSS snapshot that
 * passes the record conditions on every DisconnectEvent, and averages them once the chosen count
 * is reached. Fast static mode (stakeMode 1) sends MQTT parameters to the receiver, announces a
 * start time over a TCP session, runs a one-second timer for the record time, and then opens a
 * second session that returns the result as a GGA line. The Handler message codes chain these
 * steps and share stakeMode, serverAckCount and the wait counters as state.
 */
package com.melvilor.custom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.ConnectionManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.record.GnssSurveyRecord;

import app.cad.entity.PointEntity;
import app.device.link.ConnectListener;
import app.device.link.DataListener;
import app.device.link.TcpLink;
import app.event.DisconnectEvent;
import app.event.ShowEvent;

import java.util.ArrayList;

// MQTT 平滑测量
public class StaticPointStakeoutActivity extends CommonEventBaseActivity implements View.OnClickListener {
	/**
	 * Start time of the fast static session, set when the first session connects and sent again in
	 * the result request after recording ends.
	 */
	private String dateTimeText = "";
	/**
	 * Last command written to the result server; a received line equal to it without the trailing
	 * CRLF counts as the server's acknowledgement.
	 */
	private String sendCommand = "";

	/**
	 * Design point to stake out; x is north, y is east and z is height, as onCreate maps them.
	 */
	private PointEntity centerPoint = null;
	/**
	 * Limits a snapshot must meet in smoothing mode; replaced by whatever the condition editor
	 * returns.
	 */
	public PointRecordParams recordCondition = new PointRecordParams();

	// 数据平滑
	private ArrayList<GnssSurveyRecord> recordedPoints = new ArrayList<>();

	/**
	 * Link to the result server, opened once before fast static recording and once after it.
	 */
	private TcpLink networkClient = new StakeoutDeviceLink();
	// 用于处理GGA语句
	private ByteQueue nmeaBuffer = new ByteQueue();

	/**
	 * -1 when no acknowledgement is awaited; 0 and up counts one-second ticks since the command
	 * was sent.
	 */
	private int serverAckCount = -1;
	/**
	 * -1 idle, 0 smoothing, 1 fast static recording; finish() refuses to close the screen while it
	 * is not -1.
	 */
	private int stakeMode = -1;
	/**
	 * Seconds of fast static recording so far, compared against the chosen record time.
	 */
	private int recordElapsed = 0;
	/**
	 * Seconds spent waiting for the result line after the result request is acknowledged.
	 */
	private int recordWaitSeconds = 0;

	// 消息响应函数
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 recording tick, 1 result wait tick, 2 prompt text, 3 smoothing
			// progress, 4 show waiting, 5 start recording after acknowledgement, 6 connect
			// failure, 7 close link, 8 GGA result, 9 and 10 acknowledgement polling for the start
			// and result commands.
			switch (msg.what) {
			case 0: // 更新采集进度
			{
				// A tick that arrives after stopRecord or finishRecording finds stakeMode changed
				// and ends the chain by not rescheduling.
				if (stakeMode == 1) {
					recordElapsed++;

					CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
					timerView.setPosValue(recordElapsed);

					// With the default 300 s record time, the 300th tick ends recording and no
					// further tick is queued.
					if (recordElapsed >= getIntValueById(R.id.layoutSelect_RecordTime)) {
						finishRecording();
						break;
					}

					handler.sendEmptyMessageDelayed(0, 1000);
				}

				break;
			}

			case 1: // 等待MQTT返回数据中
			{
				recordWaitSeconds++;
				// Reached only after case 8 sets the counter to 120: the next tick makes it 121
				// and closes the link without a failure prompt, because the result has already
				// arrived.
				if (recordWaitSeconds > 120) {
					networkClient.close();
					setWaitingVisible(false);

					break;
				}

				// No result after 60 one-second ticks counts as a failed solution.
				if (recordWaitSeconds >= 60) {
					showPromptDialog("数据解算失败！");
					networkClient.close();
					setWaitingVisible(false);

					break;
				}

				handler.sendEmptyMessageDelayed(1, 1000);

				break;
			}

			case 2: // 提示错误标题
			{
				CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
				// The text comes from showPrompt, which packs it under the Error key.
				timerView.setPromptTextString(msg.getData().getString("Error"));
				break;
			}

			case 3: // 更新进度
			{
				CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
				// Progress in smoothing mode is the number of accepted snapshots, measured against
				// the smoothing count set as the maximum.
				timerView.setPosValue(recordedPoints.size());

				break;
			}

			case 4: // 显示等待状态
			{
				setWaitingVisible(true);
				break;
			}

			case 5: // 服务器已确认，开始记录
			{
				setWaitingVisible(false);
				// The server acknowledged the start command, so the visible recording timer begins
				// now rather than at the button press.
				setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);

				// 开始记录
				handler.sendEmptyMessageDelayed(0, 1000);

				// Message 7 closes the link two seconds later without blocking the UI thread.
				handler.sendEmptyMessageDelayed(7, 2000);

				break;
			}

			case 6:		//连接失败
			{
				// Sent by the connect listener when the link could not be opened; stakeMode is
				// already reset to -1 there.
				networkClient.close();
				setWaitingVisible(false);

				showPromptDialog(getString(R.string.SYS_GPRS_STAT_CONNECTFAIL));
				break;
			}

			case 7:		//停止采集
			{
				// Closes the start session two seconds after recording begins; startRecord and
				// finishRecording remove any pending copy before reopening the link.
				networkClient.close();
				break;
			}

			case 8: // 收到GGA数据
			{
				// Pushes the wait counter past its limit so the pending case 1 tick ends the wait
				// on its next run.
				recordWaitSeconds = 120;
				String nmeaInfo = msg.getData().getString("GGA");

				StringSplitter nmeaSpliter = new StringSplitter();
				// Fields follow NMEA GGA: 2 and 3 are latitude and hemisphere, 4 and 5 longitude
				// and hemisphere, 9 altitude and 11 geoid separation.
				nmeaSpliter.split(nmeaInfo, ",");

				String latitudeText = nmeaSpliter.getString(2);
				String longitudeText = nmeaSpliter.getString(4);

				// Too short to hold the two or three degree digits plus minutes, so the line is
				// ignored.
				if (latitudeText.length() < 3 || longitudeText.length() < 4) {
					break;
				}

				// Converts ddmm.mmmm to degrees, e.g. 3015.5000 gives 30 + 15.5 / 60 = 30.258333.
				double dLatitude = NumberParser.parseInt(latitudeText.substring(0, 2))
						+ NumberParser.parseDouble(latitudeText.substring(2)) / 60.0;
				if ('S' == nmeaSpliter.getChar(3)) {
					dLatitude *= -1.0;
				}

				// Converts dddmm.mmmm to degrees, e.g. 12030.0000 gives 120 + 30 / 60 = 120.5.
				double dLongitude = NumberParser.parseInt(longitudeText.substring(0, 3))
						+ NumberParser.parseDouble(longitudeText.substring(3)) / 60.0;
				if ('W' == nmeaSpliter.getChar(5)) {
					dLongitude *= -1.0;
				}

				// Altitude plus geoid separation gives the ellipsoidal height that the BLH
				// conversion takes.
				double dHeight = nmeaSpliter.getDouble(9) + nmeaSpliter.getDouble(11);

				// A position at latitude and longitude 0,0 is treated as no solution.
				if (Math.abs(dLatitude) + Math.abs(dLongitude) < 1e-10) {
					showPromptDialog("数据解算失败！");
					return;
				}

				// 差分补偿
				if (BaseCorrectConfig.getInstance().hasCorrection()) {
					// The base correction offset is added in latitude, longitude and height before
					// projection.
					tagBLHCoord gnss01Offset = BaseCorrectConfig.getInstance().correctOffset;
					dLatitude += gnss01Offset.getLatitude();
					dLongitude += gnss01Offset.getLongitude();
					dHeight += gnss01Offset.getHeight();
				}
				// 天线高补偿
				double dAntennaHeight = AntennaConfig.getInstance().getCalculatedHeight();
				// Subtracts the antenna height so the height refers to the point below the antenna
				// rather than the antenna itself.
				dHeight -= dAntennaHeight;

				tagNEhCoord curCoord = (CoordSystemManager2.getInstance()).blhToNeh(dLatitude, dLongitude, dHeight);

				showStakeoutDelta(curCoord);

				break;
			}

			case 9: // 等待服务器返回确认
			{
				// -1 means onData matched the echo, so polling stops and recording starts.
				if (serverAckCount >= 0) {
					serverAckCount++;
					// Resends at ticks 3, 6 and 9; tick 10 (10 % 3 is 1) gives up, about ten
					// seconds after the first send.
					if (serverAckCount % 3 == 0) {
						networkClient.writeText(sendCommand);
					} else if (serverAckCount >= 10) {
						networkClient.close();
						setWaitingVisible(false);
						showPromptDialog("服务器确认失败！");

						break;
					}

					handler.sendEmptyMessageDelayed(9, 1000);
				} else {
					// Message 5 starts the recording timer and schedules the link close.
					handler.sendEmptyMessage(5);
				}
			}
			break;

			case 10: // 等待服务器返回确认
			{
				// Same polling as case 9, but for the result request; after the echo, case 1
				// begins the result wait.
				if (serverAckCount >= 0) {
					serverAckCount++;
					if (serverAckCount % 3 == 0) {
						networkClient.writeText(sendCommand);
					} else if (serverAckCount >= 10) {
						networkClient.close();
						setWaitingVisible(false);
						showPromptDialog("服务器确认失败！");

						break;
					}

					handler.sendEmptyMessageDelayed(10, 1000);
				} else {
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			}
			break;

			default:
				break;
			}
		}
	};

	/**
	 * Updates the plot and three readouts; each delta is design minus measured, in whole
	 * millimetres, and its sign picks the direction label.
	 */
	private void showStakeoutDelta(tagNEhCoord currentCoord) {
		if (null == currentCoord) {
			return;
		}

		DrawStatePointView statePointView = (DrawStatePointView) findViewById(R.id.drawStatePointView);
		statePointView.setCurrentCoord(currentCoord);
		statePointView.invalidate();

		setVisibilityById(R.id.layout_des_direction_min, View.VISIBLE);

		// 填挖
		double dDeltaHeight = centerPoint.z - currentCoord.getHeight();
		// E.g. design height 12.345 and measured 12.300 give 0.045, shown with the to_fill label
		// as 45mm; a negative delta uses to_cut. The cast truncates, so 0.0459 also shows 45mm.
		setTextById(R.id.text_des_deltaHeight, TextUtil.format2("%s:%dmm",
				getString(dDeltaHeight >= 0.0 ? R.string.string_display_bar_to_fill : R.string.string_display_bar_to_cut),
				(int) (Math.abs(dDeltaHeight) * 1000.0)));

		// 南北
		double dDeltNorth = centerPoint.x - currentCoord.getNorth();

		// The north delta uses centerPoint.x; a positive value picks the to_north label.
		setTextById(R.id.text_des_deltaNorth,
				TextUtil.format2("%s:%dmm",
						getString(
								dDeltNorth >= 0.0 ? R.string.string_display_bar_to_north : R.string.string_display_bar_to_south),
						(int) (Math.abs(dDeltNorth) * 1000.0)));

		// 东西
		double dDeltEast = centerPoint.y - currentCoord.getEast();
		// The east delta uses centerPoint.y, with to_east for a positive value and to_west
		// otherwise.
		setTextById(R.id.text_des_deltaEast,
				TextUtil.format2("%s:%dmm",
						getString(dDeltEast >= 0.0 ? R.string.string_display_bar_to_east : R.string.string_display_bar_to_west),
						(int) (Math.abs(dDeltEast) * 1000.0)));
	}

	// 初始化
	private void initViews() {
		// button_Setting also gets this listener, but onClick handles only Start and Stop.
		setClickListenerById(R.id.button_Setting, this);
		setClickListenerById(R.id.button_Start, this);
		setClickListenerById(R.id.button_Stop, this);

		// MQTT
		networkClient.setSource(SystemConfig.getInstance().getStaticStakeoutServer());
		// On connect, sends the start command in fast static mode and the result command
		// otherwise; finishRecording sets stakeMode to -1 before reopening, so the second
		// connection takes the else branch.
		networkClient.setStatusListener(new ConnectListener() {
			@Override
			public void onResult(boolean bSuccess) {
				if (bSuccess) {
					// The serial is normalised to 15 characters: the text after the first dash
					// (only if the dash is not the first character), cut to 15, then left-padded
					// with zeros; e.g. AB-12345 becomes 000000000012345.
					String sGnssSn = DeviceManager.getInstance().deviceInfo.serialNumber;
					if (sGnssSn.indexOf('-') > 0) {
						sGnssSn = sGnssSn.substring(sGnssSn.indexOf('-') + 1);
					}
					if (sGnssSn.length() > 15) {
						sGnssSn = sGnssSn.substring(0, 15);
					}
					while (sGnssSn.length() < 15) {
						sGnssSn = "0" + sGnssSn;
					}

					// Receiver UTC time formatted as yyyyMMddHHmmss.
					tagDateTime gnssUtcTime = LiveLocationCache.getInstance().getDateTime();
					String sDateTimeText = TextUtil.format2("%04d%02d%02d%02d%02d%02d", gnssUtcTime.getYear(),
							gnssUtcTime.getMonth(), gnssUtcTime.getDay(), gnssUtcTime.getHour(),
							gnssUtcTime.getMinute(), gnssUtcTime.getSecond());

					// Starts acknowledgement polling; onData sets the count back to -1 when the
					// echo arrives.
					serverAckCount = 0;
					if (stakeMode == 1) {

						dateTimeText = sDateTimeText;
						// Start command: 1, serial, start time, CRLF.
						sendCommand = TextUtil.format2("1%s%s\r\n", sGnssSn, dateTimeText);

						sendCommand = TextUtil.format2("1%s%s\r\n", sGnssSn, dateTimeText);
						networkClient.writeText(sendCommand);

						handler.sendEmptyMessageDelayed(9, 1000);
					} else {
						// Result command: 2, serial, start time from the first session, current
						// time, CRLF.
						sendCommand = TextUtil.format2("2%s%s%s\r\n", sGnssSn, dateTimeText, sDateTimeText);
						networkClient.writeText(sendCommand);

						// Reset so case 1 counts the result wait from zero.
						recordWaitSeconds = 0;
						handler.sendEmptyMessageDelayed(10, 1000);
					}
				} else {
					// Clears the mode so finish() is no longer blocked.
					stakeMode = -1;
					handler.sendEmptyMessage(6);
				}
			}

			@Override
			public void onConnectionLost() {
			}
		});

		networkClient.setDataConsumer(new DataListener() {
			@Override
			public void onData(int length, byte[] bytes) {
				// Lines are taken from the shared buffer until readLine returns null, so one read
				// can yield several messages.
				nmeaBuffer.append(bytes, length);
				while (true) {
					String strNmea = nmeaBuffer.readLine();
					if (null == strNmea) {
						break;
					}

					// GGA lines go to the handler as message 8 rather than being processed here.
					if (strNmea.indexOf("$GPGGA,") == 0) {
						Bundle bundle = new Bundle();
						bundle.putString("GGA", strNmea);
						Message msg = new Message();
						msg.what = 8;
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else if (strNmea.equals(sendCommand.replaceAll("\r\n", ""))) {
						serverAckCount = -1;
					}
				}
			}
		});

		// 测量模式
		CustomTextViewLayoutSelect stakeModeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_StakeMode);
		// Smoothing is id 0 and is always present; fast static (id 1) is offered only for one app
		// configuration.
		stakeModeSelect.addLabelWithId(getString(R.string.string_smooth_point), 0);
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_A) {
			stakeModeSelect.addLabelWithId(getString(R.string.string_fast_static_record), 1);
		}
		stakeModeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
			@Override
			public void onItemSelected(View v, String text, int selectedId) {
				// Record time applies to fast static; smoothing count and GNSS limits apply to
				// smoothing.
				setVisibilityById(R.id.layoutSelect_RecordTime, selectedId == 1 ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.linearLayout_Smooth_Count, selectedId == 0 ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.linearLayout_GnssLimit, selectedId == 0 ? View.VISIBLE : View.GONE);
			}
		});

		stakeModeSelect.selectById(1);

		// 数据平滑
		CustomTextViewLayoutSelectEdit smoothCountSelect = (CustomTextViewLayoutSelectEdit) findViewById(R.id.linearLayout_Smooth_Count);
		// The smoothing count is the number of snapshots averaged.
		smoothCountSelect.addValueArray(new String[] { "30", "60", "120", "180", "300", "600", "900", "1800" });
		smoothCountSelect.acceptText("60");

		// 快速静态测量
		CustomTextViewLayoutSelectEdit recordTimeSelect = (CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelect_RecordTime);
		// Fast static record time in seconds, counted by the one-second tick in case 0.
		recordTimeSelect.addValueArray(new String[] { "180", "300", "300", "600", "900", "1800" });
		recordTimeSelect.acceptText("300");

		// GNSS校验属性
		CustomTextViewListLayout textViewList = (CustomTextViewListLayout) findViewById(R.id.linearLayout_GnssLimit);
		textViewList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor receives the current conditions as text; its reply is handled in
				// onActivityResult.
				Intent intent = new Intent(StaticPointStakeoutActivity.this, PointStoreConditionActivity.class);
				intent.putExtra("RecordStoreCondition", recordCondition.toString());
				startActivityForResult(intent, R.id.linearLayout_GnssLimit);
			}
		});

		textViewList.clearValues();
		// Only four fix types have a label; any other limit shows an empty value.
		String solutionText = FixType.FIX_TYPE_GPS == recordCondition.fixType ? getString(R.string.string_solution_single)
				: FixType.FIX_TYPE_DGPS == recordCondition.fixType ? getString(R.string.string_solution_dgnss)
						: FixType.FIX_TYPE_FRTK == recordCondition.fixType ? getString(R.string.string_solution_float)
								: FixType.FIX_TYPE_FIXED == recordCondition.fixType ? getString(R.string.string_solution_fixed) : "";

		textViewList.addLabelTextView(2,
				TextUtil.format2("%s:%s", getString(R.string.string_record_solution_limit), solutionText),
				TextUtil.format2("%s:%s", getString(R.string.string_record_pdop_limit),
						TextUtil.formatDoubleAuto(recordCondition.pdopLimit, true)),
				"", "");

		textViewList.addLabelTextView(2,
				TextUtil.format2("%s:%s", getString(R.string.string_record_hrms_limit),
						TextUtil.formatDoubleAuto(recordCondition.horizontalTolerance, true)),
				TextUtil.format2("%s:%s", getString(R.string.string_record_vrms_limit),
						TextUtil.formatDoubleAuto(recordCondition.verticalTolerance, true)),
				"", "");
	}

	// 检查误差
	/*
	 * 限差为0时不检查; return TRUE:在限差内; FALSE:不符合误差
	 */
	private boolean isWithinLimit(double dDelta, double dLimit) {
		// A zero limit disables the check.
		if (Math.abs(dLimit) < 1e-6) {
			return true;
		}

		// Passes only when the value is below the limit by more than 1e-6; e.g. limit 0.03 with
		// value 0.03 fails.
		if (!(dLimit - dDelta > 1e-6)) {
			return false;
		}

		return true;
	}

	// 判断测量精度级别
	private boolean isFixTypeAtLeast(FixType currentFixType, FixType minimumFixType) {
		// Fix types are ranked by their position in this list.
		ArrayList<FixType> fixTypeList = new ArrayList<FixType>();
		fixTypeList.add(FixType.FIX_TYPE_INVALID);
		fixTypeList.add(FixType.FIX_TYPE_GPS);
		fixTypeList.add(FixType.FIX_TYPE_FIXEDPOS);
		fixTypeList.add(FixType.FIX_TYPE_DGPS);
		fixTypeList.add(FixType.FIX_TYPE_PPP_CONVERGING);
		fixTypeList.add(FixType.FIX_TYPE_FRTK);
		fixTypeList.add(FixType.FIX_TYPE_FRTK_TAP);
		fixTypeList.add(FixType.FIX_TYPE_FIXED);
		fixTypeList.add(FixType.FIX_TYPE_PPP);
		fixTypeList.add(FixType.FIX_TYPE_FIXED_TAP);

		// indexOf gives -1 for a type that is not listed, so an unlisted minimum always passes and
		// an unlisted current type fails against any listed minimum.
		return fixTypeList.indexOf(minimumFixType) <= fixTypeList.indexOf(currentFixType);
	}

	/**
	 * 启动测量
	 */
	private void startRecord() {
		// The mode is read at start; later changes to the selector do not affect a running
		// session.
		stakeMode = ((CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_StakeMode)).getSelectedId();

		CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
		timerView.setDrawBackground(Color.WHITE);
		timerView.setMode(1);
		timerView.setPromptTextString(AppHelper.getStringById(R.string.string_collecting));

		if (stakeMode == 1) {
			// Five comma-separated config fields fill the receiver's AT+ICE_MQTT command as text,
			// int, text, text and int.
			StringSplitter mqttSplitter = new StringSplitter();
			mqttSplitter.split(SystemConfig.getInstance().getMqttParamConfig(), ",");
			String sMQTT = TextUtil.format2("AT+ICE_MQTT=%s,%d,%s,%s,%d\r\n", mqttSplitter.getString(0),
					mqttSplitter.getInt(1), mqttSplitter.getString(2), mqttSplitter.getString(3), mqttSplitter.getInt(4));
			ConnectionManager.getInstance().sendText(sMQTT);

			timerView.setMaxValue(getIntValueById(R.id.layoutSelect_RecordTime));

			// Resets session state so the first connection takes the start-command branch with
			// fresh polling.
			serverAckCount = -1;
			sendCommand = "";
			dateTimeText = "";
			recordElapsed = 0;
			nmeaBuffer.clear();
			// Drops a close scheduled by an earlier session so it cannot close the link being
			// opened.
			handler.removeMessages(7);
			networkClient.open();

			// Shows the waiting state until the server acknowledges or the connection fails.
			handler.sendEmptyMessage(4);
		} else {
			// Smoothing needs no server: snapshots are collected from DisconnectEvent while
			// stakeMode is 0.
			setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);
			recordedPoints.clear();
			int maxRecordValue = getIntValueById(R.id.linearLayout_Smooth_Count);
			timerView.setMaxValue(maxRecordValue);
		}
	}

	/**
	 * 停止测量
	 */
	private void stopRecord() {
		// Stopping discards the session without computing a result.
		setVisibilityById(R.id.linearLayout_Progress, View.GONE);

		if (stakeMode == 1) {
			// When leaving fast static mode, sends the MQTT command to the receiver with empty
			// fields and port 1883.
			String sMQTT = TextUtil.format2("AT+ICE_MQTT=%s,%d,%s,%s,%d\r\n", "", 1883, "", "", 0);
			ConnectionManager.getInstance().sendText(sMQTT);
		}

		// Also stops the case 0 tick chain and allows finish().
		stakeMode = -1;
		serverAckCount = -1;
	}

	/**
	 * Posts text to the timer prompt through message 2.
	 */
	protected void showPrompt(String text) {
		Message msg = new Message();
		msg.what = 2;

		Bundle bundle = new Bundle();
		bundle.putString("Error", text);
		msg.setData(bundle);

		if (null != handler) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * 检查记录条件
	 * 
	 * @param curRecord 当前记录的数据
	 */
	protected String checkRecordCondition(GnssSurveyRecord curRecord) {
		if (null == curRecord) {
			return getString(R.string.string_prompt_no_gnss_data);
		}

		// 倾斜补偿
		if (0 != curRecord.getTiltState() && 0 >= (curRecord.getTiltState() & 0x8000)
				&& 2 != (curRecord.getTiltState() & 0x2)) {
			return getString(R.string.string_prompt_record_not_in_ready);
		}

		// 检查解类型
		if (!isFixTypeAtLeast(curRecord.getSolutionType(), recordCondition.fixType)) {
			// A named prompt exists for the four labelled minimum fix types; any other type gets
			// the generic message.
			if (FixType.FIX_TYPE_GPS == recordCondition.fixType) {
				return getString(R.string.string_prompt_record_not_in_single);
			} else if (FixType.FIX_TYPE_DGPS == recordCondition.fixType) {
				return getString(R.string.string_prompt_record_not_in_dgnss);
			} else if (FixType.FIX_TYPE_FRTK == recordCondition.fixType) {
				return getString(R.string.string_prompt_record_not_in_float);
			} else if (FixType.FIX_TYPE_FIXED == recordCondition.fixType) {
				return getString(R.string.string_prompt_record_not_in_fixed);
			}

			return getString(R.string.string_prompt_record_over_solution_limit);
		}

		// 检查误差
		if (!isWithinLimit(curRecord.getHrms(), recordCondition.horizontalTolerance)) {
			return TextUtil.format2(getString(R.string.string_hrms_over_limit), recordCondition.horizontalTolerance);
		}
		if (!isWithinLimit(curRecord.getVrms(), recordCondition.verticalTolerance)) {
			return TextUtil.format2(getString(R.string.string_vrms_over_limit), recordCondition.verticalTolerance);
		}

		if (!isWithinLimit(curRecord.getPdop(), recordCondition.pdopLimit)) {
			return TextUtil.format2(getString(R.string.string_pdop_over_limit), recordCondition.pdopLimit);
		}

		// Differential age is checked only when the minimum fix type is not single-point.
		if (!isWithinLimit(curRecord.getAgeOfDiff(), recordCondition.diffAge)
				&& FixType.FIX_TYPE_GPS != recordCondition.fixType) {
			return TextUtil.format2(getString(R.string.string_prompt_record_delay_value) + "%d",
					recordCondition.diffAge);
		}

		return null;
	}

	// 添加采集点
	protected void addRecordPoint(GnssSurveyRecord curRecord) {
		// Labels points a1, a2 and so on, in the order they are accepted.
		curRecord.setDescription(String.format("a%d", recordedPoints.size() + 1));

		recordedPoints.add(curRecord);

		handler.sendEmptyMessage(3);

		// Reaching the smoothing count, e.g. the 60th point with the default 60, triggers
		// averaging.
		if (recordedPoints.size() >= getIntValueById(R.id.linearLayout_Smooth_Count)) {
			finishRecording();
		}
	}

	@Override
	public void finish() {
		// Back navigation and other finish calls are ignored while a session is active.
		if (-1 != stakeMode) {
			return;
		}

		super.finish();
	}

	// 返回数据处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 998 is the result code this screen accepts from the condition editor; the request code
		// is the GNSS limit view id.
		if (resultCode == 998 && data != null) {
			if (requestCode == R.id.linearLayout_GnssLimit) {
				// Replaces the conditions, then rebuilds the same two summary rows that initViews
				// builds.
				recordCondition.parse(data.getStringExtra("RecordStoreCondition"));

				CustomTextViewListLayout textViewList = (CustomTextViewListLayout) findViewById(R.id.linearLayout_GnssLimit);
				textViewList.clearValues();
				String solutionText = FixType.FIX_TYPE_GPS == recordCondition.fixType
						? getString(R.string.string_solution_single)
						: FixType.FIX_TYPE_DGPS == recordCondition.fixType ? getString(R.string.string_solution_dgnss)
								: FixType.FIX_TYPE_FRTK == recordCondition.fixType
										? getString(R.string.string_solution_float)
										: FixType.FIX_TYPE_FIXED == recordCondition.fixType
												? getString(R.string.string_solution_fixed)
												: "";

				textViewList.addLabelTextView(2,
						TextUtil.format2("%s:%s", getString(R.string.string_record_solution_limit), solutionText),
						TextUtil.format2("%s:%s", getString(R.string.string_record_pdop_limit),
								TextUtil.formatDoubleAuto(recordCondition.pdopLimit, true)),
						"", "");

				textViewList.addLabelTextView(2,
						TextUtil.format2("%s:%s", getString(R.string.string_record_hrms_limit),
								TextUtil.formatDoubleAuto(recordCondition.horizontalTolerance, true)),
						TextUtil.format2("%s:%s", getString(R.string.string_record_vrms_limit),
								TextUtil.formatDoubleAuto(recordCondition.verticalTolerance, true)),
						"", "");
			}
		}
	}

	// 按钮事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_Start:
			startRecord();
			break;

		case R.id.button_Stop:
			stopRecord();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_point_stakeout);

		// Conditions start from the smooth record mode settings.
		recordCondition.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_SMOOTH);

		centerPoint = StakeoutPointManager.getInstance().getSelectedPoint();

		initViews();

		// Without a selected design point the screen closes through super.finish(), which bypasses
		// the stakeMode check.
		if (null != centerPoint) {
			DrawStatePointView statePointView = (DrawStatePointView) findViewById(R.id.drawStatePointView);

			tagNEhCoord stakeCoord = new tagNEhCoord();
			stakeCoord.setNorth(centerPoint.x);
			stakeCoord.setEast(centerPoint.y);
			stakeCoord.setHeight(centerPoint.z);
			statePointView.setCenterCoord(stakeCoord);
		} else {
			super.finish();
		}
	}

	/**
	 * Refreshes the power indicator in the title bar.
	 */
	public void onEventMainThread(ShowEvent event) {
		((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).updatePowerView();
	}

	/**
	 * In fast static mode, ends the timer and requests the result through a second connection; in
	 * smoothing mode, averages the collected points.
	 */
	public void finishRecording() {
		setVisibilityById(R.id.linearLayout_Progress, View.GONE);

		// 完成采集
		if (1 == stakeMode) {
			serverAckCount = -1;
			sendCommand = "";
			// Set to -1 before opening so the connect listener sends the result command instead of
			// a new start command; dateTimeText is kept for that command.
			stakeMode = -1;

			recordWaitSeconds = 0;
			nmeaBuffer.clear();
			handler.removeMessages(7);
			networkClient.open();

			handler.sendEmptyMessage(4);
		} else {
			stakeMode = -1;
			double dNorthing = 0;
			double dEasting = 0;
			double dHeight = 0;
			// Plain mean of each coordinate; e.g. norths of 10.0, 10.2 and 10.4 average to 10.2.
			for (int i = 0; i < recordedPoints.size(); i++) {
				dNorthing += recordedPoints.get(i).getNeCoord().getNorth();
				dEasting += recordedPoints.get(i).getNeCoord().getEast();
				dHeight += recordedPoints.get(i).getNeCoord().getHeight();
			}

			tagNEhCoord curCoord = new tagNEhCoord();
			curCoord.setNorth(dNorthing / recordedPoints.size());
			curCoord.setEast(dEasting / recordedPoints.size());
			curCoord.setHeight(dHeight / recordedPoints.size());
			showStakeoutDelta(curCoord);
		}
	}

	public void onEventMainThread(DisconnectEvent event) {
		if (null == event) {
			return;
		}

		((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).updateStatusInfo();

		// Only smoothing mode collects snapshots from this event.
		if (0 != stakeMode) {
			return;
		}

		GnssSurveyRecord curRecord = LiveLocationCache.getInstance().buildSnapshot();
		// 判断数据有效性
		if (null == curRecord) {
			showPrompt(AppHelper.getStringById(R.string.string_prompt_no_gnss_data));
			return;
		}

		// 同一时刻的数据只记录一次
		if (recordedPoints.size() > 0) {
			// Skips a snapshot whose second and millisecond match the last accepted one, so the
			// same epoch is not counted twice.
			if (curRecord.getDateTime().getSecond() == recordedPoints.get(recordedPoints.size() - 1).getDateTime().getSecond()) {
				if (curRecord.getDateTime().getMillisecond() == recordedPoints.get(recordedPoints.size() - 1).getDateTime().getMillisecond()) {
					return;
				}
			}
		}

		// 检查记录条件
		String checkRecordConditionText = checkRecordCondition(curRecord);
		if (null != checkRecordConditionText) {
			showPrompt(checkRecordConditionText);
			return;
		}

		// On success the prompt shows collecting before the point is added.
		showPrompt(getString(R.string.string_collecting));

		// 添加采集点
		addRecordPoint(curRecord);
	}

	/**
	 * Link type for networkClient; it differs from TcpLink only in the read timeout value it
	 * reports.
	 */
	class StakeoutDeviceLink extends TcpLink {
		@Override
		protected int getReadTimeout() {
			return 0;
		}
	}
}
