/*
 * Runs a remote-height measurement on a connected total station and shows the results for two
 * records built from the same observation. startSurvey resets both records, starts a distance
 * measurement and shows a waiting overlay. The next StationEvent loads the observation into
 * remoteRecord as measured and into baseRecord with zero distance correction, then stops tracking.
 * After that, BearingEvents feed live angles into baseRecord's offsets and recompute it.
 * refreshResults prints both records and the base height minus the remote height. The handler
 * pushes refreshes back through the message queue, and the measuring flag blocks closing the
 * screen while a measurement is pending.
 */
package com.melvilor.survey.record;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import app.event.BearingEvent;
import app.event.StationEvent;
import app.device.link.ConnectListener.ConnectState;
import survey.geometry.PolarObservation;
import survey.geometry.TargetType;

import java.util.ArrayList;

public class TpsRemoteHeightSurveyActivity extends CommonEventBaseActivity implements View.OnClickListener
{
	/**
	 * True from startSurvey until a StationEvent arrives or stopSurvey runs. While it is true,
	 * finish is ignored and survey keys do not start another measurement.
	 */
	private boolean measuring = false;

	/**
	 * remoteRecord keeps the measured observation. baseRecord keeps the same observation with zero
	 * distance correction and angles that follow later bearing events.
	 */
	private PointRecord remoteRecord = new PointRecord();
	private AngleOffsetRecord baseRecord = new AngleOffsetRecord();

	/**
	 * Message 0 ends a measurement by hiding the overlay, then refreshes. Message 1 only
	 * refreshes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setWaitingVisible(false);

				refreshResults();
				break;

			case 1:
				refreshResults();
				break;
			}
		}
	};

	/**
	 * 是否连接
	 * 
	 * @return 是或否
	 */
	private boolean checkDeviceConnected() {
		// 判断是否连接
		if (ConnectState.SUCCESS != TpsConnectManager.getInstance().getConnectState()) {
			// 提示未连接
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			// A toast is shown and the caller must abandon the survey.
			return false;
		}

		return true;
	}

	// 初始化
	private void initViews() {
		// 天线
		findViewById(R.id.linearLayout_Antenna).setOnClickListener(this);

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

		// 天线设置
		TargetType targetType = TpsAntennaSettings.getInstance().type;
		// The text is the target name and distance in the project unit, with the constant in mm
		// appended only for the two prism types.
		String strAntenna = targetType.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true)
				+ unitType.getSuffix();
		if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM) {
			strAntenna += ("," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm");
		}
		setTextById(R.id.textView_AntennaValue, strAntenna);

		CustomLabelLayout customLabelLayout_SurveyPoint = (CustomLabelLayout) findViewById(R.id.labelLayout_SurveyPoint);
		customLabelLayout_SurveyPoint.setRightBackground(R.drawable.icon_tps);
		customLabelLayout_SurveyPoint.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开始测量
				startSurvey();
			}
		});

		CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
		waittingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 停止测量
				stopSurvey();
			}
		});

		Backsight backsight = TpsOrientationSettings.getInstance();
		CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_SetupPoint);
		customTextViewListLayout.clearValues();
		// An empty display time means no station is set up, so only a null-name label is shown and
		// no coordinates.
		if (backsight.displayTime.isEmpty()) {
			customTextViewListLayout.setName(getString(R.string.string_null));
		} else {
			if (!backsight.point.name.isEmpty()) {
				customTextViewListLayout.setName(backsight.point.name);
			} else {
				customTextViewListLayout.hideName();
			}

			// The display setting decides whether northing or easting is listed first.
			if (SystemConfig.getInstance().isDisplayNorthFirst()) {
				customTextViewListLayout.addTextView(getString(R.string.string_northing),
						TextUtil.formatDouble(unitType.fromMeters(backsight.point.x)) + unitType.getSuffix());
				customTextViewListLayout.addTextView(getString(R.string.string_easting),
						TextUtil.formatDouble(unitType.fromMeters(backsight.point.y)) + unitType.getSuffix());
			} else {
				customTextViewListLayout.addTextView(getString(R.string.string_easting),
						TextUtil.formatDouble(unitType.fromMeters(backsight.point.y)) + unitType.getSuffix());
				customTextViewListLayout.addTextView(getString(R.string.string_northing),
						TextUtil.formatDouble(unitType.fromMeters(backsight.point.x)) + unitType.getSuffix());
			}
			customTextViewListLayout.addTextView(getString(R.string.string_elevation),
					TextUtil.formatDouble(unitType.fromMeters(backsight.point.z)) + unitType.getSuffix());
			customTextViewListLayout.addTextView(getString(R.string.string_instrument_height),
					TextUtil.formatDouble(unitType.fromMeters(backsight.targetHeight)) + unitType.getSuffix());
			customTextViewListLayout.addTextView(getString(R.string.string_station_setup_point_time), backsight.displayTime);
			customTextViewListLayout.addTextView(getString(R.string.string_azimuth_diff),
					angleFormat.formatDefault(backsight.getCorrectedAzimuth(), true));
		}
	}

	// 刷新结果
	private void refreshResults() {
		CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_Result);

		// Values appear only when both records report hasDrift. startSurvey resets both, so every
		// field shows "?" until an observation arrives.
		if (remoteRecord.gridCoord.hasDrift() && baseRecord.gridCoord.hasDrift()) {
			PolarObservation polarObservation = remoteRecord.getValidGridCoord();
			if (polarObservation == null) {
				// Returning here leaves the earlier texts and the result list as they were.
				return;
			}

			UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			setTextById(R.id.textView_Survey_SD, TextUtil.formatDouble(unitType.fromMeters(polarObservation.distance)) + unitType.getSuffix());
			setTextById(R.id.textView_Survey_HD, TextUtil.formatDouble(unitType.fromMeters(polarObservation.horizontalDistance)) + unitType.getSuffix());
			setTextById(R.id.textView_Survey_VD, TextUtil.formatDouble(unitType.fromMeters(polarObservation.heightDifference)) + unitType.getSuffix());

			tagNEhCoord neCoord = remoteRecord.getNeCoord();
			setTextById(R.id.editText_Survey_North, TextUtil.formatDouble(unitType.fromMeters(neCoord.getNorth())) + unitType.getSuffix());
			setTextById(R.id.editText_Survey_East, TextUtil.formatDouble(unitType.fromMeters(neCoord.getEast())) + unitType.getSuffix());
			setTextById(R.id.editText_Survey_Height, TextUtil.formatDouble(unitType.fromMeters(neCoord.getHeight())) + unitType.getSuffix());

			polarObservation = baseRecord.getValidGridCoord();
			if (polarObservation == null) {
				return;
			}

			setTextById(R.id.textView_SD, TextUtil.formatDouble(unitType.fromMeters(polarObservation.distance)) + unitType.getSuffix());
			setTextById(R.id.textView_HD, TextUtil.formatDouble(unitType.fromMeters(polarObservation.horizontalDistance)) + unitType.getSuffix());
			setTextById(R.id.textView_VD, TextUtil.formatDouble(unitType.fromMeters(polarObservation.heightDifference)) + unitType.getSuffix());

			tagNEhCoord baseCoord = baseRecord.getNeCoord();
			setTextById(R.id.editText_North, TextUtil.formatDouble(unitType.fromMeters(baseCoord.getNorth())) + unitType.getSuffix());
			setTextById(R.id.editText_East, TextUtil.formatDouble(unitType.fromMeters(baseCoord.getEast())) + unitType.getSuffix());
			setTextById(R.id.editText_Height, TextUtil.formatDouble(unitType.fromMeters(baseCoord.getHeight())) + unitType.getSuffix());

			customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_Result);

			customTextViewListLayout.setVisibility(View.VISIBLE);
			customTextViewListLayout.clearValues();

			// The remote height is base height minus remote height. Example: 12.4 − 10.0 gives 2.4
			// in the project unit.
			customTextViewListLayout.addTextView(getString(R.string.string_remote_height),
					TextUtil.formatDouble(unitType.fromMeters(baseCoord.getHeight() - neCoord.getHeight())) + unitType.getSuffix());
		} else {
			setTextById(R.id.textView_Survey_SD, "?");
			setTextById(R.id.textView_Survey_HD, "?");
			setTextById(R.id.textView_Survey_VD, "?");

			setTextById(R.id.editText_Survey_North, "?");
			setTextById(R.id.editText_Survey_East, "?");
			setTextById(R.id.editText_Survey_Height, "?");

			setTextById(R.id.textView_SD, "?");
			setTextById(R.id.textView_HD, "?");
			setTextById(R.id.textView_VD, "?");

			setTextById(R.id.editText_North, "?");
			setTextById(R.id.editText_East, "?");
			setTextById(R.id.editText_Height, "?");

			customTextViewListLayout.setVisibility(View.GONE);
		}
	}

	// 开始测量
	public void startSurvey() {
		// 判断是否连接
		if (!checkDeviceConnected()) {
			return;
		}

		// Reset first so the refresh below blanks the old results while the measurement is
		// pending.
		remoteRecord.gridCoord.reset();
		baseRecord.gridCoord.reset();

		measuring = true;

		SurveyModeManager.getInstance().startDistanceSurvey();
		refreshResults();

		setWaitingVisible(true);
	}

	// 停止测量
	public void stopSurvey() {
		// stopTrackingMode is sent only while a measurement is pending. stopTracking is sent every
		// time.
		if (measuring) {
			SurveyModeManager.getInstance().stopTrackingMode();
		}

		measuring = false;
		SurveyModeManager.getInstance().stopTracking();

		if (null != handler) {
			// Sends message 0, which hides the waiting overlay and redraws the results.
			handler.sendEmptyMessage(0);
		}
	}

	// 关闭界面
	@Override
	public void finish() {
		// 正在测量中
		if (measuring) {
			// Closing is ignored while measuring. The user stops by tapping the waiting overlay.
			return;
		}

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId() || requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId()) {
			// Only result code 998 with non-null data counts as completed. Anything else cancels
			// the measurement.
			if (resultCode != 998 || null == data) {
				// 取消测量
				stopSurvey();
			}
			return;

		}
		// 返回天线设置
		else if (1421 == (requestCode & 0xffff)) {
			UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			TargetType targetType = TpsAntennaSettings.getInstance().type;
			String strAntenna = targetType.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true)
					+ unitType.getSuffix();
			if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM) {
				strAntenna += ("," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm");
			}
			setTextById(R.id.textView_AntennaValue, strAntenna);

			// The new target settings are applied to both records, which are then recomputed.
			remoteRecord.gridCoord.correction.copyFrom(TpsAntennaSettings.getInstance());
			remoteRecord.calculateCoordinates();

			baseRecord.gridCoord.correction.copyFrom(TpsAntennaSettings.getInstance());
			// Set after the copy so baseRecord keeps a zero distance correction.
			baseRecord.gridCoord.correction.setDistance(0.0);
			baseRecord.calculateCoordinates();

			refreshResults();
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_Antenna:
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		// The layout is rebuilt, so views, listeners, the north/east swaps and the results must
		// all be set up again in the same order as onCreate.
		setContentView(R.layout.activity_tps_remote_height_survey);
		initViews();
		exchangeViewsById(R.id.editText_North, R.id.editText_East);
		exchangeViewsById(R.id.editText_Survey_North, R.id.editText_Survey_East);
		refreshResults();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tps_remote_height_survey);
		initViews();
		exchangeViewsById(R.id.editText_North, R.id.editText_East);
		exchangeViewsById(R.id.editText_Survey_North, R.id.editText_Survey_East);
		refreshResults();
	}

	// 角度事件
	public void onEventMainThread(BearingEvent event) {
		if (null == event) {
			return;
		}

		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

		// The horizontal angle is the raw azimuth plus the corrected orientation azimuth,
		// normalized.
		double pfAngle = NumberParser.normalizeAngle(event.getAzimuth() + TpsOrientationSettings.getInstance().getCorrectedAzimuth());
		// The survey angle fields follow live readings only until a measurement gives remoteRecord
		// drift.
		if (!remoteRecord.gridCoord.hasDrift()) {
			setTextById(R.id.textView_Survey_VA, angleFormat.formatSigned(event.getDirection(), AngleFormat.MODE_DEFAULT, 1, true));
			setTextById(R.id.textView_Survey_HA, angleFormat.formatSigned(pfAngle, AngleFormat.MODE_DEFAULT, 1, true));
		}

		setTextById(R.id.textView_v_angle, angleFormat.formatSigned(event.getDirection(), AngleFormat.MODE_DEFAULT, 1, true));
		setTextById(R.id.textView_h_angle, angleFormat.formatSigned(pfAngle, AngleFormat.MODE_DEFAULT, 1, true));

		// Unchanged angles within 1e-8 skip the recalculation and the refresh.
		if (Math.abs(baseRecord.offsetX - event.getOffset()) < 1.0e-8 && Math.abs(baseRecord.offsetY - event.getAngle()) < 1.0e-8) {
			return;
		}

		baseRecord.offsetX = event.getOffset();
		baseRecord.offsetY = event.getAngle();

		// baseRecord is recomputed from the new offsets. Message 1 then redraws without touching
		// the overlay.
		baseRecord.calculateCoordinates();

		if (null != handler) {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Known device keys are always consumed, but they start a survey only when none is
		// pending.
		if (AppHelper.isKnownDeviceCode(keyCode)) {
			if (!measuring) {
				startSurvey();
			}

			return true;
		}

		// 获取已映射的快捷功能列表
		ArrayList<FunctionType> listFunction = new ArrayList<FunctionType>();
		listFunction.add(FunctionType.FUNCTION_TYPE_POINT_SURVEY);
		listFunction.add(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING);
		// Only point survey and antenna setting are looked up among the mapped shortcuts.
		FunctionType functionType = ShortcutManager.getInstance().findFunctionByKey(keyCode, listFunction);

		// 测量点
		if (functionType == FunctionType.FUNCTION_TYPE_POINT_SURVEY) {
			if (!measuring) {
				// 开始测量
				startSurvey();
			}
			return true;
		} else if (functionType != FunctionType.FUNCTION_TYPE_NULL) {
			// 执行功能
			FunctionDispatcher.getInstance().executeFunction(functionType.getId());
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onEventMainThread(StationEvent event) {
		// A missing event or observation counts as failure: a prompt is shown and the measurement
		// is stopped.
		if (null == event || null == event.getObservation()) {
			showPromptById(R.string.string_prompt_survey_failed);
			stopSurvey();
			return;
		}
		// 测量时更新结果
		if (measuring) {
			// Cleared first so later StationEvents are ignored until startSurvey runs again.
			measuring = false;

			PolarObservation polarObservation = event.getObservation();

			remoteRecord.setPointData(TpsOrientationSettings.getInstance());
			remoteRecord.gridCoord.copyFrom(polarObservation);
			remoteRecord.calculateCoordinates();

			AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
			double pfAngle = NumberParser.normalizeAngle(polarObservation.getBearing() + TpsOrientationSettings.getInstance().getCorrectedAzimuth());
			setTextById(R.id.textView_Survey_VA, angleFormat.formatSigned(polarObservation.getAdjustedAngle(), AngleFormat.MODE_DEFAULT, 1, true));
			setTextById(R.id.textView_Survey_HA, angleFormat.formatSigned(pfAngle, AngleFormat.MODE_DEFAULT, 1, true));

			setTextById(R.id.textView_v_angle, angleFormat.formatSigned(polarObservation.getAdjustedAngle(), AngleFormat.MODE_DEFAULT, 1, true));
			setTextById(R.id.textView_h_angle, angleFormat.formatSigned(pfAngle, AngleFormat.MODE_DEFAULT, 1, true));

			// Offsets are seeded from the observation's bearing and zenith, so the next bearing
			// event recomputes baseRecord only when the angles change.
			baseRecord.setPointData(TpsOrientationSettings.getInstance());
			baseRecord.gridCoord.copyFrom(polarObservation);
			baseRecord.gridCoord.correction.setDistance(0.0);
			baseRecord.offsetX = polarObservation.bearing;
			baseRecord.offsetY = polarObservation.zenithAngle;
			baseRecord.calculateCoordinates();

			// Tracking is stopped directly here because measuring is already false, and message 0
			// then hides the overlay.
			SurveyModeManager.getInstance().stopTracking();

			if (null != handler) {
				handler.sendEmptyMessage(0);
			}
		}
	}
}
