/*
 * Lets the user work out the total station's own elevation from a point whose elevation is known,
 * then saves it as the station setup. The known elevation is either typed in or picked from the
 * point library or the map. startObserve asks SurveyModeManager for a distance measurement and
 * sets isObserving. The StationEvent that comes back fills observation, and a handler message runs
 * refreshDisplay and then updateResult, which builds resultPoint. saveTransfer does nothing until
 * resultPoint exists. After that, it writes the height into TpsOrientationSettings and closes the
 * screen.
 */
package com.melvilor.device.tps.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.BacksightType;
import com.melvilor.software.settings.SoftwareSettings;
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
import app.event.StationEvent;
import survey.geometry.PolarObservation;
import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

import java.util.Calendar;

public class TpsHeightTransferSettingActivity extends CommonEventBaseActivity {
	/**
	 * When true, the known elevation is typed into editText_KnownElevation. When false, it comes
	 * from a picked point. The flag is written to SoftwareSettings when the screen closes.
	 */
	private boolean isSelectMode = true;

	/**
	 * Set by startObserve and cleared by the first StationEvent or by cancelObserve. Events that
	 * arrive while it is false do not change observation.
	 */
	private boolean isObserving = false;

	private PointEntity knownPoint = new PointEntity();
	private PolarObservation observation = new PolarObservation();
	/**
	 * Stays null until updateResult has both an observation and a known elevation. saveTransfer
	 * uses it as its go-ahead.
	 */
	private PointEntity resultPoint = null;

	private void initViews() {
		setClickListenerById(R.id.button_OK, new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTransfer();
			}
		});

		setClickListenerById(R.id.button_Observe, new OnClickListener() {
			@Override
			public void onClick(View v) {
				startObserve();
			}
		});

		CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
		waittingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelObserve();
			}
		});

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_StationHeight, inputView);

			bindInputView(R.id.editText_KnownNorth, inputView);
			bindInputView(R.id.editText_KnownEast, inputView);
			bindInputView(R.id.editText_KnownElevation, inputView);
		}

		CustomTextViewListLayout ctvlOrientation = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutKnownPoint);
		ctvlOrientation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
				intent.setClass(TpsHeightTransferSettingActivity.this, PointLibraryActivityV2.class);
				// The request code is the list view's own id. onActivityResult uses it to send the
				// chosen point into knownPoint.
				startActivityForResult(intent, R.id.viewListLayoutKnownPoint);
			}
		});
		ctvlOrientation.setOnRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In remote mode the right-hand button also opens the point library instead of
				// switching the input mode.
				if (isRemoteMode()) {
					Intent intent = new Intent();
					intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
					intent.setClass(TpsHeightTransferSettingActivity.this, PointLibraryActivityV2.class);
					startActivityForResult(intent, R.id.viewListLayoutKnownPoint);
					return;
				}

				isSelectMode = !isSelectMode;

				CustomTextViewListLayout ctvlOrientation = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutKnownPoint);
				ctvlOrientation.setRightBackground(isSelectMode ? R.drawable.icon_select : R.drawable.icon_edit);
				ctvlOrientation.setValueVisibility(isSelectMode ? View.GONE : View.VISIBLE);
				// Only the elevation field depends on the mode. North and east are hidden either
				// way.
				setVisibilityById(R.id.editText_KnownNorth, isSelectMode ? View.GONE : View.GONE);
				setVisibilityById(R.id.editText_KnownEast, isSelectMode ? View.GONE : View.GONE);
				setVisibilityById(R.id.editText_KnownElevation, isSelectMode ? View.VISIBLE : View.GONE);
			}
		});
		ctvlOrientation.setFunc2Background(R.drawable.icon_menu_select_point);
		ctvlOrientation.setOnFunc2ClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_POINT.getCode());
				intent.setClass(TpsHeightTransferSettingActivity.this, MainCadStakeoutActivity_Map.class);
				// The map selection uses the same request code as the library, so both results go
				// through the same branch of onActivityResult.
				startActivityForResult(intent, R.id.viewListLayoutKnownPoint);
			}
		});
		ctvlOrientation.setRightBackground(isSelectMode ? R.drawable.icon_select : R.drawable.icon_edit);
		ctvlOrientation.setValueVisibility(isSelectMode ? View.GONE : View.VISIBLE);
		setVisibilityById(R.id.editText_KnownNorth, isSelectMode ? View.GONE : View.GONE);
		setVisibilityById(R.id.editText_KnownEast, isSelectMode ? View.GONE : View.GONE);
		setVisibilityById(R.id.editText_KnownElevation, isSelectMode ? View.VISIBLE : View.GONE);

		// Runs after the icon was set from isSelectMode, so remote mode always gets the list icon.
		if (isRemoteMode()) {
			ctvlOrientation.setRightBackground(R.drawable.icon_list_select);
		}

		setClickListenerById(R.id.linearLayout_Antenna, new OnClickListener() {
			@Override
			public void onClick(View v) {
				FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
			}
		});

		setDistanceValue(R.id.editText_StationHeight, TpsOrientationSettings.getInstance().targetHeight);
		CustomEditTextLayout customEditTextLayout = (CustomEditTextLayout) findViewById(R.id.editText_StationHeight);
		// Editing the station height recomputes the displayed result at once, because that height
		// is subtracted from the result.
		customEditTextLayout.setOnTextChanged(new CustomEditTextLayout.TextChangeListener() {
			@Override
			public void onChanged() {
				updateResult();
			}
		});

		UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

		// The summary is the target type, then the target distance in the project length unit.
		// Prism types add their constant in millimetres.
		String strAntenna = TpsAntennaSettings.getInstance().type.getDisplayName() + "," + TextUtil.formatDoubleAuto(lengthUnit.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + lengthUnit.getSuffix();

		if (TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_PRISM || TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
			strAntenna += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
		}
		setTextById(R.id.textView_AntennaValue, strAntenna);
	}

	private boolean isRemoteMode() {
		return AppHelper.getConfig().usesPointListSelect();
	}

	private void updateResult() {
		// Without a measured observation, the OK button and the result row are hidden and
		// resultPoint stays null.
		boolean hasResult = observation.hasDrift();
		setVisibilityById(R.id.button_OK, hasResult ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.viewListLayout_Result, hasResult ? View.VISIBLE : View.GONE);

		resultPoint = null;
		if (hasResult) {
			if (isSelectMode) {
				// The early return leaves resultPoint null, so a visible OK button does nothing
				// until an elevation is entered.
				if (isTextEmpty(R.id.editText_KnownElevation)) {
					clearTextById(R.string.string_prompt_input_value_error);
					return;
				}

				knownPoint.z = getConvertedValueById(R.id.editText_KnownElevation);
			}

			resultPoint = new PointEntity();

			UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

			double hd = observation.getHorizontalDistance();
			// Worked example with a bearing of 90° and a horizontal distance of 2: x stays at
			// known.x and y becomes known.y − 2. The bearing is in degrees and converted to radians
			// here.
			resultPoint.x = knownPoint.x - Math.cos(observation.getBearing() * Math.PI / 180.0) * hd;
			resultPoint.y = knownPoint.y - Math.sin(observation.getBearing() * Math.PI / 180.0) * hd;
			// Worked example in metres: known z 100, correction 0.01 and height difference 1.5
			// give 98.51.
			resultPoint.z = knownPoint.z + observation.correction.getDistance() - observation.getHeightDifference();

			CustomTextViewListLayout cvlSceneResult = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_Result);
			cvlSceneResult.clearValues();
			// Shows the saved station elevation, which is the result minus the station height. For
			// example, 98.51 with a height of 1.6 shows 96.91.
			cvlSceneResult.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(lengthUnit.fromMeters(resultPoint.z - getConvertedValueById(R.id.editText_StationHeight))) + lengthUnit.getSuffix());
		}
	}

	private void saveTransfer() {
		if (resultPoint == null) {
			return;
		}

		// Works on a copy of the current orientation, so only the height-related fields change.
		// Azimuth and backsight data carry over unless the reset below applies.
		Backsight backsignBackup = new Backsight();
		backsignBackup.copyFrom(TpsOrientationSettings.getInstance());

		// If the copied orientation has an empty file time, its orientation is reset to azimuth
		// type with zero azimuth and correction before the height is applied.
		if (backsignBackup.fileTime.isEmpty()) {
			backsignBackup.type = BacksightType.TYPE_AZIMUTH;
			backsignBackup.azimuth = 0;
			backsignBackup.correction = 0.0;
			backsignBackup.faceFlag = false;
		}
		backsignBackup.targetHeight = getConvertedValueById(R.id.editText_StationHeight);
		// Stores the same value that updateResult displays, resultPoint.z minus the station
		// height.
		backsignBackup.point.z = resultPoint.z - backsignBackup.targetHeight;

		backsignBackup.displayTime = TextUtil.formatDate("yyyy-MM-ddHH:mm:ss", Calendar.getInstance().getTime());
		backsignBackup.fileTime = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
		// save and persistChange both run before the screen closes, so the new setup outlives the
		// activity.
		TpsOrientationSettings.getInstance().copyFrom(backsignBackup);

		TpsOrientationSettings.getInstance().save();
		TpsOrientationSettings.getInstance().persistChange();

		saveAndClose();
	}

	/**
	 * Sent from startObserve, onEventMainThread and cancelObserve. 0 shows the waiting overlay, 1
	 * refreshes the display and hides it, and 2 only hides it.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setWaitingVisible(true);
				break;

			case 1:
				refreshDisplay();
				setWaitingVisible(false);
				break;

			case 2:
				setWaitingVisible(false);
				break;
			default:
				break;
			}
		}
	};

	private void cancelObserve() {
		// Clearing the flag first means a late StationEvent no longer overwrites observation.
		isObserving = false;
		messageHandler.sendEmptyMessage(2);

		SurveyModeManager.getInstance().stopTracking();
	}

	private void saveAndClose() {
		SoftwareSettings.getInstance().setSelectPointMode(isSelectMode);
		SoftwareSettings.getInstance().save();

		// Calls super.finish directly, because the overridden finish would otherwise run its
		// back-key checks again.
		super.finish();
	}

	private void refreshDisplay() {
		UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewListLayout ctvlOrientation = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutKnownPoint);
		ctvlOrientation.clearValues();
		ctvlOrientation.setName(knownPoint.name);
		ctvlOrientation.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(lengthUnit.fromMeters(knownPoint.z)) + lengthUnit.getSuffix());

		// A coordinate within 0.0001 of zero leaves its field as it is, so a zero value never gets
		// written into a field.
		if (Math.abs(knownPoint.x) > 0.0001) {
			setDistanceValue(R.id.editText_KnownNorth, knownPoint.x);
		}
		if (Math.abs(knownPoint.y) > 0.0001) {
			setDistanceValue(R.id.editText_KnownEast, knownPoint.y);
		}
		if (Math.abs(knownPoint.z) > 0.0001) {
			setDistanceValue(R.id.editText_KnownElevation, knownPoint.z);
		}

		CustomTextViewListLayout ctvlSurveyData = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutSurveyData);
		ctvlSurveyData.clearValues();

		if (observation.hasDrift()) {
			AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
			ctvlSurveyData.addDoubleTextView(TextUtil.format2("HA:%s", angleFormat.formatDefault(observation.getBearing(), true)), "",
					TextUtil.format2("VA:%s", angleFormat.formatDefault(observation.getAdjustedAngle(), true)), "");

			ctvlSurveyData.addDoubleTextView(
					  TextUtil.format2("HD:%s", TextUtil.formatDouble(lengthUnit.fromMeters(observation.getSlopeDistance()))) + lengthUnit.getSuffix(), ""
					, TextUtil.format2("VD:%s", TextUtil.formatDouble(lengthUnit.fromMeters(observation.getHeightDifference()))) + lengthUnit.getSuffix(), "");
		} else {
			ctvlSurveyData.addDoubleTextView(TextUtil.format2("HA:%s", "?"), "",
					TextUtil.format2("VA:%s", "?"), "");

			ctvlSurveyData.addDoubleTextView(TextUtil.format2("HD:%s", "?"), "",
					TextUtil.format2("VD:%s", "?"), "");
		}

		// Recomputes the result last, so it uses the knownPoint and observation shown above.
		updateResult();
	}

	@Override
	public void finish() {
		View view = findViewById(R.id.inputViewCustom);
		if (null != view && View.VISIBLE == view.getVisibility()) {
			view.setVisibility(View.GONE);
			return;
		}

		view = findViewById(R.id.waittingLayout);
		if (null != view && View.VISIBLE == view.getVisibility()) {
			cancelObserve();
			return;
		}

		saveAndClose();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// For the offline angle or distance entry screens, anything but result 998 with data
		// cancels the pending observation.
		if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId() || requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId()) {
			if (resultCode != 998 || null == intent) {
				cancelObserve();
			}

			return;
		} else if (1421 == (requestCode & 0xffff)) {

			UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

			String strAntenna = TpsAntennaSettings.getInstance().type.getDisplayName() + "," + TextUtil.formatDoubleAuto(lengthUnit.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + lengthUnit.getSuffix();

			if (TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_PRISM || TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
				strAntenna += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
			}
			setTextById(R.id.textView_AntennaValue, strAntenna);

			return;
		}

		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == 998 && null != intent) {
			// Replaces the whole orientation with a stored station setup point. Its coordinates
			// and original height are used, with azimuth 0, no correction and face flag off. Other
			// point types are ignored.
			if (R.id.button_OK == requestCode) {
				long lPointID = intent.getLongExtra("ObjectID", -1);
				PointRecord3 point = ProjectDatabase.getInstance().getPoint(lPointID);
				if (null == point) {
					return;
				}

				if (point.getPointType() != PointType.POINT_TYPE_TPS_SETUP) {
					return;
				}

				tagNEhCoord coord = point.getNehCoord();

				Backsight backsignBackup = new Backsight();
				backsignBackup.recordId = point.recordId;
				backsignBackup.point.name = point.name;
				backsignBackup.point.x = coord.getNorth();
				backsignBackup.point.y = coord.getEast();
				backsignBackup.point.z = coord.getHeight();
				backsignBackup.targetHeight = ((PointListRecord) point.tpsRecord).originHeight;
				backsignBackup.type = BacksightType.TYPE_AZIMUTH;
				backsignBackup.azimuth = 0;
				backsignBackup.correction = 0.0;
				backsignBackup.faceFlag = false;

				backsignBackup.displayTime = point.getDateTime().toString();
				backsignBackup.fileTime = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
				TpsOrientationSettings.getInstance().copyFrom(backsignBackup);

				TpsOrientationSettings.getInstance().save();
				TpsOrientationSettings.getInstance().persistChange();

				saveAndClose();
				return;
			}

			long lPointID = intent.getLongExtra("ObjectID", -1);

			String strName = "";
			tagNEhCoord coord;
			// A non-negative ObjectID loads a stored point. Otherwise the coordinates come from
			// the extras, each defaulting to 0.
			if (lPointID >= 0) {
				PointRecord3 point = ProjectDatabase.getInstance().getPoint(lPointID);
				if (null == point) {
					return;
				}

				strName = point.name;
				coord = point.getNehCoord();
			} else {
				coord = new tagNEhCoord();
				coord.setNorth(intent.getDoubleExtra("PointNorth", 0.0f));
				coord.setEast(intent.getDoubleExtra("PointEast", 0.0f));
				coord.setHeight(intent.getDoubleExtra("PointHeight", 0.0f));
			}

			if (requestCode == R.id.viewListLayoutKnownPoint) {
				// Only the name and height of the chosen point are used. North and east are not
				// copied into knownPoint.
				knownPoint.name = strName;
				knownPoint.z = coord.getHeight();

				refreshDisplay();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-inflating the layout discards the views, so the locale, the north/east swap and the
		// listeners are set up again. knownPoint, observation and the mode flag keep their values.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(R.layout.activity_tps_height_transfer_setting);

		exchangeViewsById(R.id.editText_KnownNorth, R.id.editText_KnownEast);

		initViews();
		refreshDisplay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tps_height_transfer_setting);

		exchangeViewsById(R.id.editText_KnownNorth, R.id.editText_KnownEast);

		// Remote mode always starts in select mode, whatever the field was set to.
		if (isRemoteMode()) {
			this.isSelectMode = true;
		}

		initViews();
		refreshDisplay();
	}

	public void onEventMainThread(StationEvent event) {
		// A missing event or observation shows a failure prompt and cancels the observation, which
		// also stops tracking.
		if (null == event || null == event.getObservation()) {
			clearTextById(R.string.string_prompt_survey_failed);

			cancelObserve();
			return;
		}

		if (isObserving) {
			isObserving = false;

			observation.copyFrom(event.getObservation());

			this.messageHandler.sendEmptyMessage(1);
		}

		// Tracking is stopped on every path, including events that arrive when no observation was
		// requested.
		SurveyModeManager.getInstance().stopTracking();
	}

	protected void startObserve() {
		if (isSelectMode) {
			if (isTextEmpty(R.id.editText_KnownElevation)) {
				clearTextById(R.string.string_prompt_input_value_error);
				return;
			}

			knownPoint.name = "";
			knownPoint.z = getConvertedValueById(R.id.editText_KnownElevation);
		}

		// The survey is started before the flag is set. The waiting overlay then lets the user
		// cancel through cancelObserve.
		SurveyModeManager.getInstance().startDistanceSurvey(SurveyMode.MODE_SURVEY_DISTANCE_SKETCHY);

		isObserving = true;
		messageHandler.sendEmptyMessage(0);
	}
}
