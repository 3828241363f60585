/*
 * Sets up a total station from two observations: one to a known point and one to a point on an
 * axis that runs north or east from it. Each apply button arms a distance survey, and the next
 * StationEvent fills the matching observation field. Once both observations are measured,
 * GeodeticMath computes the station point and the orientation difference. Saving opens a
 * setup-point save screen, and its result builds a Backsight that can be sent to the instrument as
 * a horizontal-angle command before the settings are stored. A main-thread Handler steps through
 * the waiting, result and angle-sending stages, and finish() closes open panels and waits before
 * leaving.
 */
package com.melvilor.device.tps.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CoordinateInputActivity;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.device.tps.command.TpsCommandManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.BacksightType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.PointListRecord;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.PointEntity;
import survey.geometry.GeodeticMath;
import survey.geometry.PolarObservation;
import survey.geometry.TargetType;
import app.event.BearingEvent;
import app.event.StationEvent;

import java.util.ArrayList;
import java.util.Calendar;

public class TpsOrientateToLineSettingActivity extends CommonEventBaseActivity {

	/**
	 * Holds -1 when no measurement is armed; an apply button sets it, and it goes back to -1 when
	 * an observation arrives or the measurement is cancelled, so stray StationEvents are ignored.
	 */
	private int measureTarget = -1;// 0---已知点
									// 1---轴点

	private Backsight orientateSetting = null;

	private PointEntity knownPoint = new PointEntity();
	private PolarObservation knownMeasure = new PolarObservation();

	/**
	 * Stays null until both observations are measured and the computation succeeds; the save
	 * button, openSaveActivity and the back-key prompt all depend on it.
	 */
	private PointEntity resultPoint = null;

	/**
	 * Chooses the axis direction: true places the axis point east of the known point, false places
	 * it north, both in the offset computation and in the saved second point.
	 */
	private boolean axisToEast = true;

	private PolarObservation axisMeasure = new PolarObservation();

	/**
	 * Set when the user agrees to send the angle and cleared by the first BearingEvent, so only
	 * one angle command is queued.
	 */
	private boolean waitingSetAzimuth = false;

	/**
	 * Handler() with no looper is bound to the thread that creates the activity, the main thread,
	 * so every case runs with UI access. Message 0 shows the waiting view, 1 computes and shows
	 * results, 2 only refreshes, and 3 sends the orientation angle.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//显示等待信息
			case 0:
				setWaitingVisible(true);
				break;
			//计算并显示结果
			case 1:
				calculateAndShowResult();
				refreshValueViews();
				setWaitingVisible(false);
				break;
			//刷新显示
			case 2:
				refreshValueViews();
				setWaitingVisible(false);
				break;

			// Runs in a fixed order: pause, hide the waiting view, leave the survey mode, pause
			// again, send any pending second reply, then queue the angle command.
			case 3:
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				setWaitingVisible(false);
				
				SurveyModeManager.getInstance().setNullMode();
				
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 发送定向角命令
				if (null != TpsDeviceCommand.getInstance().getSecondReply())
				{
					TpsConnectManager.getInstance().sendText(TpsDeviceCommand.getInstance().getSecondReply());
		
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The queue holds one horizontal-angle command built from the azimuth in the
				// message; TpsCommandManager retries it up to 3 times and waits for the given
				// reply text.
				ArrayList<CommandItem> commandlist = new ArrayList<>();
				CommandItem command = new CommandItem();
				command.command = TpsDeviceCommand.getInstance().formatAngleCommand(msg.getData().getDouble("SetAzimuth"));
				command.response = "@TPOK;";
				command.retryCount = 3;
				command.timeout = 9;
				command.description = AppHelper.getStringById(R.string.command_function_set_horizontal_angle);
				commandlist.add(command);

				TpsCommandManager.getInstance().setCommands(commandlist);

				((CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout)).start();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Returns 0 before a result exists. Otherwise it takes the azimuth from the computed station
	 * to the known point and subtracts the horizontal angle measured to that point, which gives
	 * the orientation offset of the instrument's circle.
	 */
	private double getAzimuthDiff() {
		if (resultPoint == null) {
			return 0.0;
		}
		double lineAzimuth = resultPoint.angleTo(knownPoint);
		double faceDiff = knownMeasure.bearing;

		// Rounds the difference to whole arc seconds before wrapping: the line azimuth minus the
		// measured horizontal angle is in degrees, so 30.5 − 10.25 = 20.25° gives 72900 s, plus
		// 0.5 floored to 72900, back to 20.25°. The +0.5 rounds half up for either sign,
		// because the value is floored before the int cast.
		return NumberParser.normalizeAngle((int) Math.floor((lineAzimuth - faceDiff) * 3600.0 + 0.5) / 3600.0);
	}

	/**
	 * Called again after each configuration change because setContentView replaces every view, so
	 * listeners and initial values must be bound again.
	 */
	private void setupViews() {
		setClickListenerById(R.id.button_OK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSaveActivity();
			}
		});

		// Tapping the main area closes both pop-up button panels.
		setClickListenerById(R.id.linearLayout_Main, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibilityById(R.id.linearLayout_KnownButton, View.GONE);
				setVisibilityById(R.id.linearLayout_AxisButton, View.GONE);
			}
		});

		CustomLabelLayout layoutKnownPoint = (CustomLabelLayout) findViewById(R.id.labelLayoutKnownPoint);
		layoutKnownPoint.setRightBackground(R.drawable.icon_menu_select_point);
		layoutKnownPoint.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
				intent.setClass(TpsOrientateToLineSettingActivity.this, MainCadStakeoutActivity_Map.class);
				startActivityForResult(intent, R.id.button_KnownEdit);
			}
		});
		layoutKnownPoint.setRightBackground(R.drawable.icon_list_select);
		// The point library returns under the same request code as the coordinate editor, so
		// onActivityResult handles both; a non-negative ObjectID means a stored point was picked.
		layoutKnownPoint.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调出点库 选取一条记录
				Intent intent = new Intent();
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
				intent.setClass(TpsOrientateToLineSettingActivity.this, PointLibraryActivityV2.class);
				startActivityForResult(intent, R.id.button_KnownEdit);
			}
		});

		// Toggles the known-point panel and hides the axis panel, so at most one panel is open at
		// a time.
		setClickListenerById(R.id.linearLayout_KnownPoint, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getVisibilityById(R.id.linearLayout_KnownButton) == View.VISIBLE) {
					setVisibilityById(R.id.linearLayout_KnownButton, View.GONE);
				} else {
					setVisibilityById(R.id.linearLayout_KnownButton, View.VISIBLE);
					setVisibilityById(R.id.linearLayout_AxisButton, View.GONE);
				}
			}
		});

		setClickListenerById(R.id.linearLayout_AxisPoint, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getVisibilityById(R.id.linearLayout_AxisButton) == View.VISIBLE) {
					setVisibilityById(R.id.linearLayout_AxisButton, View.GONE);
				} else {
					setVisibilityById(R.id.linearLayout_KnownButton, View.GONE);
					setVisibilityById(R.id.linearLayout_AxisButton, View.VISIBLE);
				}
			}
		});

		setClickListenerById(R.id.button_KnownEdit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibilityById(R.id.linearLayout_KnownButton, View.GONE);

				Intent intent = new Intent();
				// The coordinate editor opens with the current known point and N/E/H coordinates;
				// a typed point comes back without a valid ObjectID and is read from the extras.
				intent.putExtra("VaildCoordType", 1);
				intent.putExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue());
				intent.putExtra("InputName", true);
				intent.putExtra("PointName", knownPoint.name);
				intent.putExtra("PointNorth", knownPoint.x);
				intent.putExtra("PointEast", knownPoint.y);
				intent.putExtra("PointHeight", knownPoint.z);
				intent.setClass(TpsOrientateToLineSettingActivity.this, CoordinateInputActivity.class);
				startActivityForResult(intent, R.id.button_KnownEdit);
			}
		});

		setClickListenerById(R.id.button_KnownApply, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibilityById(R.id.linearLayout_KnownButton, View.GONE);

				// Arms the measurement: the next StationEvent is stored as the known-point
				// observation because measureTarget is 0.
				SurveyModeManager.getInstance().startDistanceSurvey();

				measureTarget = 0;
				messageHandler.sendEmptyMessage(0);
			}
		});

		setClickListenerById(R.id.button_AxisEdit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibilityById(R.id.linearLayout_AxisButton, View.GONE);

				ArrayList<String> valueList = new ArrayList<String>();
				valueList.add(getString(R.string.string_display_bar_to_north));
				valueList.add(getString(R.string.string_display_bar_to_east));

				// 调出菜单按钮选择
				Intent intent = new Intent();
				intent.putExtra("title", getString(R.string.string_axis_point));
				intent.putExtra("mode", 2);
				intent.putStringArrayListExtra("valueList", valueList);
				// Index 0 is north and 1 is east, matching the order of valueList; the same index
				// is read back in onActivityResult.
				intent.putExtra("selectedIndex", axisToEast ? 1 : 0);
				intent.setClass(TpsOrientateToLineSettingActivity.this, CustomInputActivity.class);
				startActivityForResult(intent, R.id.button_AxisEdit);
			}
		});

		setClickListenerById(R.id.button_AxisApply, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibilityById(R.id.linearLayout_AxisButton, View.GONE);

				SurveyModeManager.getInstance().startDistanceSurvey();

				// A value of 1 makes onEventMainThread store the next observation as the axis
				// measurement.
				measureTarget = 1;
				messageHandler.sendEmptyMessage(0);
			}
		});

		setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibilityById(R.id.linearLayout_KnownButton, View.GONE);
				setVisibilityById(R.id.linearLayout_AxisButton, View.GONE);
				FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
			}
		});

		// The station height field starts from the stored orientation target height and is read
		// again, converted, for the elevation shown and for the saved record.
		setDistanceValue(R.id.editText_StationHeight, TpsOrientationSettings.getInstance().targetHeight);

		CustomInputView  inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputViewCustom && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_StationHeight, inputViewCustom);
		}

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		// The antenna summary shows type, distance in project units with suffix, and, for prism
		// types only, the prism constant in mm; onActivityResult rebuilds the same text after the
		// antenna screen returns.
		String strAntenna = TpsAntennaSettings.getInstance().type.getDisplayName() + ","
				+ TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();
		if (TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_PRISM
				|| TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_REMOTE_PRISM)
		{
			strAntenna += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
		}
		setTextById(R.id.textView_AntennaValue, strAntenna);

		// 等待界面 cancel按钮响应
		((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelMeasure();
			}
		});

		CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		commandWaittingLayout.setCommandSendManage(TpsCommandManager.getInstance());
		commandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {

			@Override
			public void onCommandFinished(boolean result) {
				// 恢复命令检测
				SurveyModeManager.getInstance().stopTracking();

				// The correction is reset only when the angle was set, then the settings are
				// stored and the screen closes.
				if (result) {
					orientateSetting.correction = orientateSetting.getAzimuth();
				}

				applyAndFinish();
			}

			// Cancelling the command only resumes tracking; the activity stays open and nothing is
			// saved.
			@Override
			public void onCancel() {
				// 恢复命令检测
				SurveyModeManager.getInstance().stopTracking();
			}
		});

	}

	/**
	 * A null from formatAngleCommand(0.0) means no angle command is available, and like offline
	 * mode it skips the prompt and saves at once.
	 */
	private void confirmSetAngle() {
		if (!TpsConnectManager.getInstance().isOffline() && null != TpsDeviceCommand.getInstance().formatAngleCommand(0.0)) {
			MessageDialog dialog = new MessageDialog(this, R.string.string_prompt,
					R.string.string_prompt_tps_set_angle, R.string.button_yes, R.string.button_no);
			dialog.setListener(new MessageDialog.OnButtonClickListener() {
				@Override
				public void onPositiveClick(View button, DialogInterface dialog, int which) {
					// The flag must be set before azimuth mode starts so the following
					// BearingEvent is handled.
					waitingSetAzimuth = true;
					
					//打开方位角接收模式
					SurveyModeManager.getInstance().startAzimuthSurvey();
					
					messageHandler.sendEmptyMessage(0);
				}

				@Override
				public void onNegativeClick(View button, DialogInterface dialog, int which) {
					// Declining the prompt still saves the orientation with its computed
					// correction, but sends nothing.
					applyAndFinish();
				}
			});
			dialog.show();
		} else {
			applyAndFinish();
		}
	}

	private void calculateAndShowResult()
	{
		// The previous result is cleared first, so a failed or incomplete computation leaves the
		// list hidden and resultPoint null.
		resultPoint = null;
		setVisibilityById(R.id.viewListLayout_Result, View.GONE);

		// Both observations must be measured (hasDrift) before anything is computed; with only one
		// measured the method returns quietly.
		if (!knownMeasure.hasDrift() || !axisMeasure.hasDrift()) {
			return;
		}

		resultPoint = GeodeticMath.computeOffsetPoint(knownPoint, knownMeasure, axisMeasure, axisToEast);
		if (resultPoint == null) {
			clearTextById(R.string.string_calculation_error);
			return;
		}

		// 仪器高
		double dInstrumentHeight = getConvertedValueById(R.id.editText_StationHeight);


		AngleFormat af = ProjectManager.getInstance().getAngleFormat();
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewListLayout viewListResult = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_Result);
		viewListResult.setVisibility(View.VISIBLE);
		viewListResult.clearValues();
		if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			viewListResult.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(resultPoint.x)));
			viewListResult.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(resultPoint.y)));
		}
		else
		{
			viewListResult.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(resultPoint.y)));
			viewListResult.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(resultPoint.x)));
		}

		// The elevation shown is the computed height minus the station height field: for example
		// 105.200 with a height of 1.500 shows 103.700.
		viewListResult.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(resultPoint.z - dInstrumentHeight)));
		// 定向角
		double azimuthDiff =  getAzimuthDiff() ;
		viewListResult.addTextView(getString(R.string.string_azimuth_diff), af.formatDefault(azimuthDiff, true));

		setViewEnabled(R.id.button_OK, resultPoint != null);
	}

	/**
	 * Does nothing without a result. It packs the known point and a second point, placed on the
	 * chosen axis at the measured distance between the two targets, with both observations into
	 * one record for the save screen.
	 */
	private void openSaveActivity() {
		if (resultPoint == null) {
			return;
		}

		// 显示保存对话框
		PointListRecord recordSetup = new PointListRecord();
		recordSetup.originHeight = getConvertedValueById(R.id.editText_StationHeight);

		// 已知点
		recordSetup.entries.add(knownPoint);
		recordSetup.points.add(knownMeasure);

		// 交会坐标
		double a = knownMeasure.getHorizontalDistance();
		double b = axisMeasure.getHorizontalDistance();
		double q = knownMeasure.getBearing();
		double p = axisMeasure.getBearing();

		// Law of cosines with the station as vertex: the side lengths are the horizontal distances
		// and the enclosed angle is the difference of the horizontal angles. For example a=3, b=4
		// and p−q=90° gives cos=0 and c=√25=5.
		double c = Math.sqrt(a * a + b * b - Math.cos((p - q) * Math.PI / 180.0) * (a * 2.0 * b));

		PointEntity newPoint = new PointEntity();
		// The second point shares one coordinate with the known point and is offset by c along the
		// other: east when axisToEast is true, otherwise north.
		newPoint.x = knownPoint.x + (axisToEast ? 0 : c);
		newPoint.y = knownPoint.y + (axisToEast ? c : 0);
		// Height is the computed height plus the axis measure's height difference, minus that
		// measure's target height.
		newPoint.z = resultPoint.z + axisMeasure.getHeightDifference() - axisMeasure.correction.getDistance();
		
		recordSetup.entries.add(newPoint);
		recordSetup.points.add(axisMeasure);

		recordSetup.computeAverage();

		// 保存交会坐标点
		Intent intent = new Intent();
		// The suggested name is the next serial after the last stakeout point name, using the
		// configured step; the code starts empty.
		intent.putExtra("PointName", TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointName(),PointSurveyConfig.getInstance().getPointNameAddStep()));
		intent.putExtra("PointCode", "");
		intent.putExtra("TpsIntersectPositionData", recordSetup.toBytes());
		intent.setClass(this, TpsSetupPointSaveActivity.class);
		startActivityForResult(intent, R.id.button_OK);
	}

	/**
	 * stopTrackingMode is sent only when a measurement was armed; the waiting view is hidden through
	 * message 2, and polling resumes regardless.
	 */
	private void cancelMeasure() {
		if (measureTarget >= 0)
		{
			SurveyModeManager.getInstance().stopTrackingMode();
		}
		measureTarget = -1;
		messageHandler.sendEmptyMessage(2);

		SurveyModeManager.getInstance().stopTracking();
	}

	/**
	 * Calls super.finish directly, skipping the panel and prompt checks in the overridden finish.
	 */
	private void finishActivity() {
		super.finish();
	}

	private void refreshValueViews() {
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();


		setTextById(R.id.textView_KnownName, knownPoint.name);

		// A point with an empty name at the origin, with |x|+|y| under 0.0001, is labelled as the
		// origin point instead of showing a blank.
		if (knownPoint.name.isEmpty() && (Math.abs(knownPoint.x) + Math.abs(knownPoint.y)) < 0.0001) {
			setTextById(R.id.textView_KnownName, getString(R.string.cad_element_type_origin_point));
		}

		LinearLayout linearLayoutKnownValue = (LinearLayout) findViewById(R.id.linearLayout_KnownValue);
		linearLayoutKnownValue.removeAllViews();
		CustomLabelTextView labelTextViewCoord = new CustomLabelTextView(linearLayoutKnownValue.getContext());
		if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			labelTextViewCoord.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_n), TextUtil
					.formatDouble(unitType.fromMeters(knownPoint.x))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_e), TextUtil.formatDouble(unitType
					.fromMeters(knownPoint.y))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_h), TextUtil.formatDouble(unitType
							.fromMeters(knownPoint.z))));
		}
		else
		{
			labelTextViewCoord.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_e), TextUtil.formatDouble(unitType
					.fromMeters(knownPoint.y))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_n), TextUtil
					.formatDouble(unitType.fromMeters(knownPoint.x))), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_h),
					TextUtil.formatDouble(unitType.fromMeters(knownPoint.z))));
		}
		linearLayoutKnownValue.addView(labelTextViewCoord);

		// 已知点测量数据的显示
		TextView textViewKnownLabel = (TextView) findViewById(R.id.textView_KnownLabel);
		CustomLabelTextView labelTextViewKnownMeasure = new CustomLabelTextView(linearLayoutKnownValue.getContext());
		// Shows "?" placeholders and a red not-measured label until an observation exists; once
		// measured, the label turns green and shows HA, HD and VD.
		if (!knownMeasure.hasDrift()) {
			labelTextViewKnownMeasure.setThreeLabels(
					TextUtil.format2("HA:%s", "?"),
					TextUtil.format2("HD:%s", "?"),
					TextUtil.format2("VD:%s", "?"));

			textViewKnownLabel.setTextColor(0xffff0000);
			textViewKnownLabel.setText(AppHelper.getStringById(R.string.string_no_measure));

		} else {
			AngleFormat af = ProjectManager.getInstance().getAngleFormat();
			labelTextViewKnownMeasure.setThreeLabels(
					TextUtil.format2("HA:%s", af.formatSigned(knownMeasure.getBearing(), AngleFormat.MODE_DEFAULT, 1, true)),
					TextUtil.format2("HD:%s", TextUtil.formatDouble(unitType.fromMeters(knownMeasure.getHorizontalDistance()))),
					TextUtil.format2("VD:%s", TextUtil.formatDouble(unitType.fromMeters(knownMeasure.getHeightDifference()))));

			textViewKnownLabel.setTextColor(0xff00ff00);
			textViewKnownLabel.setText(AppHelper.getStringById(R.string.string_measured));
		}
		linearLayoutKnownValue.addView(labelTextViewKnownMeasure);

		setTextById(R.id.textView_AxisName,
				getString(axisToEast ? R.string.string_display_bar_to_east : R.string.string_display_bar_to_north));

		// 轴点测量数据的显示
		LinearLayout linearLayoutAxisValue = (LinearLayout) findViewById(R.id.linearLayout_AxisValue);
		linearLayoutAxisValue.removeAllViews();
		TextView textViewAxisLabel = (TextView) findViewById(R.id.textView_AxisLabel);
		CustomLabelTextView labelTextViewAxisMeasure = new CustomLabelTextView(linearLayoutAxisValue.getContext());
		// The axis observation uses the same display rule as the known one, with its own views.
		if (!axisMeasure.hasDrift()) {
			labelTextViewAxisMeasure.setThreeLabels(
					TextUtil.format2("HA:%s", "?"),
					TextUtil.format2("HD:%s", "?"),
					TextUtil.format2("VD:%s", "?"));
			textViewAxisLabel.setTextColor(0xffff0000);
			textViewAxisLabel.setText(AppHelper.getStringById(R.string.string_no_measure));
		} else {
			AngleFormat af = ProjectManager.getInstance().getAngleFormat();
			labelTextViewAxisMeasure.setThreeLabels(
					TextUtil.format2("HA:%s", af.formatSigned(axisMeasure.getBearing(), AngleFormat.MODE_DEFAULT, 1, true)),
					TextUtil.format2("HD:%s", TextUtil.formatDouble(unitType.fromMeters(axisMeasure.getHorizontalDistance()))),
					TextUtil.format2("VD:%s", TextUtil.formatDouble(unitType.fromMeters(axisMeasure.getHeightDifference()))));
			textViewAxisLabel.setTextColor(0xff00ff00);
			textViewAxisLabel.setText(AppHelper.getStringById(R.string.string_measured));
		}
		linearLayoutAxisValue.addView(labelTextViewAxisMeasure);
	}

	/**
	 * Copies the pending Backsight into the shared orientation settings, then saves and persists
	 * them. If no setup was saved, the settings are left unchanged and the screen only closes.
	 */
	public void applyAndFinish() {
		if (null != orientateSetting) {
			TpsOrientationSettings.getInstance().copyFrom(orientateSetting);
			TpsOrientationSettings.getInstance().save();
			TpsOrientationSettings.getInstance().persistChange();
		}

		finishActivity();
	}

	@Override
	public void finish() {
		View inputViewCustom = (View) findViewById(R.id.inputViewCustom);
		if (null != inputViewCustom && inputViewCustom.getVisibility() == View.VISIBLE)
		{
			inputViewCustom.setVisibility(View.GONE);
			return;
		}
		if (getVisibilityById(R.id.linearLayout_KnownButton) == View.VISIBLE) {
			setVisibilityById(R.id.linearLayout_KnownButton, View.GONE);
			return;
		}
		if (getVisibilityById(R.id.linearLayout_AxisButton) == View.VISIBLE) {
			setVisibilityById(R.id.linearLayout_AxisButton, View.GONE);
			return;
		}

		View waitingLayout = findViewById(R.id.waittingLayout);
		if (null != waitingLayout && waitingLayout.getVisibility() == View.VISIBLE) {
			cancelMeasure();
			return;
		}

		View waitingCommandLayout = findViewById(R.id.commandWaittingLayout);
		if (null != waitingCommandLayout && waitingCommandLayout.getVisibility() == View.VISIBLE) {
			hideWaiting();
			return;
		}

		if (resultPoint != null) {
			MessageDialog dialog = new MessageDialog(this, R.string.string_prompt,
					R.string.string_prompt_apply_result, R.string.button_apply, R.string.button_no);
			dialog.setListener(new MessageDialog.OnButtonClickListener() {
				@Override
				public void onPositiveClick(View button, DialogInterface dialog, int which) {
					openSaveActivity();
				}

				@Override
				public void onNegativeClick(View button, DialogInterface dialog, int which) {
					finishActivity();
				}
			});
			dialog.show();
		} else {
			finishActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// For offline angle or distance entry, the measurement is cancelled unless the screen
		// returned code 998 with data.
		if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId() 
				|| requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId()) {
			// 取消测量
			if (resultCode != 998 || null == intent)
			{
				cancelMeasure();
			}
		}
		else if (1421 == (requestCode & 0x0000ffff)) {
			UnitType unitType = ProjectManager.getInstance().getLengthUnit();
			String strAntenna = TpsAntennaSettings.getInstance().type.getDisplayName() + ","
					+ TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();
			if (TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_PRISM
					|| TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
				strAntenna += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
			}
			setTextById(R.id.textView_AntennaValue, strAntenna);
		} 
		else
		{
			super.onActivityResult(requestCode, resultCode, intent);

			// Other returns are handled only with result code 998 and data; anything else is
			// ignored.
			if (resultCode != 998 || null == intent)
			{
				return;
			}
			
			// 设站点保存返回
			if (R.id.button_OK == requestCode) {
				// ObjectID falls back to -1 when missing, and a null record or another point type
				// skips the setup step.
				PointRecord3 record = ProjectDatabase.getInstance().getPoint(intent.getLongExtra("ObjectID", -1));
				// The cast of record.tpsRecord to PointListRecord relies on this point-type check.
				if (record != null && record.getPointType() == PointType.POINT_TYPE_TPS_SETUP) {
					
					tagNEhCoord nCoord = record.getNehCoord();

					// The new backsight is an azimuth type with azimuth 0, and its correction is
					// the negated orientation difference: a difference of 20.25° gives -20.25°.
					orientateSetting = new Backsight();
					orientateSetting.recordId = record.recordId;
					orientateSetting.point.name = record.name;
					orientateSetting.point.x = nCoord.getNorth();
					orientateSetting.point.y = nCoord.getEast();
					orientateSetting.point.z = nCoord.getHeight();
					orientateSetting.targetHeight =((PointListRecord) record.tpsRecord).originHeight;
					orientateSetting.type = BacksightType.TYPE_AZIMUTH;
					orientateSetting.azimuth = 0.0;
					orientateSetting.correction = (0.0 - getAzimuthDiff());
					// The face flag follows the known-point observation, and fileTime is the
					// current time as yyyyMMddHHmmss.
					orientateSetting.faceFlag = knownMeasure.isBackward();
					orientateSetting.displayTime = record.getDateTime().toString();
					orientateSetting.fileTime = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
					confirmSetAngle();
				} 
			} 
			else if (requestCode == R.id.button_KnownEdit) {
				long lPointId = intent.getLongExtra("ObjectID", -1);
				// A non-negative ObjectID means a stored point was picked, so its coordinates come
				// from the database; otherwise they come from the editor extras, with 0.0 for any
				// missing value.
				if (lPointId >= 0) {
					PointRecord3 record = ProjectDatabase.getInstance().getPoint(lPointId);
					if (record == null) {
						return;
					}

					knownPoint.name = record.name;
					tagNEhCoord coordNEH = record.getNehCoord();
					knownPoint.x = coordNEH.getNorth();
					knownPoint.y = coordNEH.getEast();
					knownPoint.z = coordNEH.getHeight();
				} else {
					knownPoint.name = intent.getStringExtra("PointName");
					knownPoint.x = intent.getDoubleExtra("PointNorth", 0.0);
					knownPoint.y = intent.getDoubleExtra("PointEast", 0.0);
					knownPoint.z = intent.getDoubleExtra("PointHeight", 0.0);
				}

				UnitType unitType = ProjectManager.getInstance().getLengthUnit();

				setTextById(R.id.textView_KnownName, knownPoint.name);
				
				LinearLayout linearLayoutKnownValue = (LinearLayout) findViewById(R.id.linearLayout_KnownValue);
				linearLayoutKnownValue.removeAllViews();
				CustomLabelTextView labelTextViewCoord = new CustomLabelTextView(linearLayoutKnownValue.getContext());
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					labelTextViewCoord.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_n),
							TextUtil.formatDouble(unitType.fromMeters(knownPoint.x))),
							TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(knownPoint.y))),
							TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(knownPoint.z))));
				}
				else
				{
					labelTextViewCoord.setThreeLabels(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_e),
							TextUtil.formatDouble(unitType.fromMeters(knownPoint.y))),
							TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(knownPoint.x))),
							TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(knownPoint.z))));
				}
				linearLayoutKnownValue.addView(labelTextViewCoord);

				// The result is recomputed because a new known point changes the station
				// coordinates even when the observations stay the same.
				calculateAndShowResult();
			} 
			else if (requestCode == R.id.button_AxisEdit) {
				// Any index other than 1, including the -1 fallback, selects north.
				int nAxisType = intent.getIntExtra("selectedIndex", -1);

				axisToEast = (nAxisType == 1);
				
				setTextById(R.id.textView_AxisName,
						getString(axisToEast ? R.string.string_display_bar_to_east : R.string.string_display_bar_to_north));

				calculateAndShowResult();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Reapplies the chosen locale before inflating again, so new views use the app's language;
		// the measured fields persist, so refreshValueViews can fill them back in.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(R.layout.activity_tps_orientate_to_line);

		setupViews();

		refreshValueViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tps_orientate_to_line);

		setupViews();

		refreshValueViews();
	}

	/**
	 * A null event or observation counts as a failed survey and cancels. A valid observation is
	 * stored only if a target is armed; tracking stops in either case.
	 */
	public void onEventMainThread(StationEvent event) {
		if (null == event || null == event.getObservation()) {
			clearTextById(R.string.string_prompt_survey_failed);

			cancelMeasure();
			return;
		}

		if (measureTarget >= 0) {
			if (measureTarget == 0) {
				knownMeasure.copyFrom(event.getObservation());
			} else if (measureTarget == 1) {
				axisMeasure.copyFrom(event.getObservation());
			}

			measureTarget = -1;
			// Message 1 computes and shows the result on the next handler turn, after
			// measureTarget has been reset.
			messageHandler.sendEmptyMessage(1);
		}

		SurveyModeManager.getInstance().stopTracking();
	}

	/**
	 * Ignores bearings unless an angle send is pending. The first one clears the flag, resets the
	 * survey mode and posts message 3 with the azimuth to set.
	 */
	public void onEventMainThread(BearingEvent event) {
		if (null == event) {
			return;
		}
		
		if (waitingSetAzimuth) {
			waitingSetAzimuth = false;
			
			SurveyModeManager.getInstance().resetMode();
			
			Message msg = new Message();
			msg.what = 3;
			
			Bundle data1 = new Bundle();
			// The angle sent is the event offset plus the backsight's corrected azimuth,
			// normalized by NumberParser before formatting.
			data1.putDouble("SetAzimuth", NumberParser.normalizeAngle(event.getOffset() + orientateSetting.getCorrectedAzimuth()));
			msg.setData(data1);
			if (null != messageHandler) {
				messageHandler.sendMessage(msg);
			}
		}
	}
}
