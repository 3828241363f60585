/*
 * Shows a base station point and saves it, either by editing an existing stored point or by
 * creating a new one from the device's live reference station. onCreate picks the mode from the
 * static editingPoint: when it is set, the antenna comes from that point's survey record;
 * otherwise the live reference station and the configured base antenna are copied in. antennaParam
 * is the shared working antenna; the antenna settings screen changes it, and both coordinate lists
 * and savePoint read it. savePoint either updates the edited point and returns result 998, or
 * builds a new record, inserts it into ProjectDatabase and writes raw data lines through
 * RawDataWriter.
 */
package com.melvilor.project.data;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord3;

import app.survey.config.AntennaHeight;
import app.survey.config.CoordRecord;
import app.survey.config.AntennaType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each of updateCoordinateList and updateBaseCoordinateList returns early in the mode that is not
 * its own, so callers can invoke both after any change.
 */
public class SaveBasePointActivity extends CommonBaseActivity implements android.view.View.OnClickListener{

	/**
	 * The caller sets this before starting the activity; null means a new base point is created
	 * from the live reference station. It is static, so it outlives the activity and is shared by
	 * every instance.
	 */
	public static PointRecord3								editingPoint = null;
	
	/**
	 * A private copy of the live reference station, filled only in new-point mode; in edit mode it
	 * stays null.
	 */
	private tagGnssRefStationItem							refStationItem = null;

	/**
	 * Working antenna height type, height value and antenna record, edited on this screen and used
	 * for display and saving.
	 */
	private AntennaHeight						    		antennaParam = new AntennaHeight();
	
	/**
	 * Initial views.
	 */
	private void initViews() {
		// The antenna row opens the antenna settings screen, and OK saves; onClick handles both.
		setClickListenerById(R.id.linearLayout_Antenna, this);
		setClickListenerById(R.id.button_OK, this);
		
		final CustomInputView inputViewNumber = (CustomInputView) findViewById(R.id.inputViewCustom);
		// The custom input view is bound to the name and code fields only when the system config
		// is ready.
		if (inputViewNumber != null && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_Name, inputViewNumber);
			bindInputView(R.id.editText_Code, inputViewNumber);
		}
		
		// base correction switch, only when saving a new base point
		if (refStationItem != null) {
			// The correction switch is configured only in new-point mode, because it decides
			// whether the base correction offset is added to the new point.
			CustomCheckButton checkButton = (CustomCheckButton) findViewById(R.id.checkButtonBaseCorrectParam);
			if (BaseCorrectConfig.getInstance().hasCorrection()) {
				checkButton.setVisibility(View.VISIBLE);
				checkButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(Button button, boolean isChecked) {
						// Ticking the switch shows or hides the correction panel and recomputes
						// the base coordinates, since the displayed position includes the offset
						// only while the switch is checked.
						setVisibilityById(R.id.linearLayout_CorrectParam, isChecked ? View.VISIBLE : View.GONE);
						updateBaseCoordinateList();
					}
				});
				// When a correction exists, it is applied by default.
				checkButton.setChecked(true);
			} else {
				// With no correction available, the switch is hidden and unchecked, so savePoint
				// and updateBaseCoordinateList add no offset.
				checkButton.setVisibility(CustomCheckButton.GONE);
				checkButton.setChecked(false);
			}
		}
		
		// Heights are stored in meters and converted to the project length unit only for display.
		final UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		// antenna info
		String strAntenna = AppHelper.getConfig().isAntennaTypeDisplayed() ? 
				TextUtil.format2("%s%s[%s]", 
						TextUtil.formatDoubleAuto(unitType.fromMeters(antennaParam.getHeightValue()), true), 
								unitType.getSuffix(), antennaParam.getHeightType().getLabel()) :
									TextUtil.format2("%s+%s%s", 
											TextUtil.formatDoubleAuto(unitType.fromMeters(antennaParam.getHeightValue()), true), 
											TextUtil.formatDouble(unitType.fromMeters(antennaParam.getCalculatedHeight() - antennaParam.getHeightValue())), 
											unitType.getSuffix());
		// One format shows the entered height with the height type label. The other shows the
		// entered height plus the extra from the calculated height: for example, entered 1.500 and
		// calculated 1.600 show the entered value, '+', 0.100, then the unit suffix.
		setTextById(R.id.textView_AntennaValue, strAntenna);
	}
	
	private void showPointData() {
		// In edit mode the stored name and code are shown. A new point gets the default name
		// "Base_" followed by the reference station's base id.
		if (editingPoint != null) {
			setTitleText(getString(R.string.title_point_details));
			setTextById(R.id.editText_Name, editingPoint.name);
			setTextById(R.id.editText_Code, editingPoint.code);
		} else {
			setTextById(R.id.editText_Name, TextUtil.format2("Base_%s", refStationItem.getBaseId()));
		}
	}

	private void savePoint() {
		String strPointName = getTextById(R.id.editText_Name);
		String strPointCode = getTextById(R.id.editText_Code);
		
		// An empty name stops the save with a prompt, and the screen stays open.
		if (strPointName == null || strPointName.isEmpty()) {
			clearTextById(R.string.string_prompt_input_name_null);
			return;
		}
		
		// Names with characters that TextUtil rejects are refused the same way.
		if (TextUtil.containsIllegalChar(strPointName)) {
			clearTextById(R.string.string_prompt_name_error);
			return;
		}
		
		if (editingPoint != null) {
			boolean bHaveChange = false;
			// Name and code changes are written straight into the shared editingPoint object.
			if (!strPointName.equals(editingPoint.name) || !strPointCode.equals(editingPoint.code)) {
				editingPoint.name = strPointName;
				editingPoint.code = strPointCode;
				bHaveChange = true;
			}
			
			// The survey record keeps the antenna height type, height value and antenna in its
			// projection type, geoid height and coord system fields. A change is detected when the
			// type differs, the height differs by more than 0.0001 m, or the antenna's string form
			// differs.
			if (editingPoint.surveyRecord.getProjectionType() != antennaParam.getHeightType()
					|| Math.abs(editingPoint.surveyRecord.getGeoidHeight() - antennaParam.getHeightValue()) > 0.0001
					|| !editingPoint.surveyRecord.getCoordSystem().toString().equals(antennaParam.getAntenna().toString())) {
				// antenna changed, recompute the phase position
				editingPoint.surveyRecord.setProjectionType(antennaParam.getHeightType());
				editingPoint.surveyRecord.setGeoidHeight(antennaParam.getHeightValue());
				editingPoint.surveyRecord.setCoordSystem(antennaParam.getAntenna());
				// After the new antenna values are stored, the record recomputes its phase
				// position.
				editingPoint.surveyRecord.correctPhasePosition();
				
				bHaveChange = true;
			}
			
			if (bHaveChange) {
				// return the modified point to the caller
				Intent intent = new Intent();
				// The caller's list position is sent back unchanged, or -1 if the caller gave
				// none, along with the point type, so the caller can refresh the right entry. No
				// result is set when nothing changed.
				intent.putExtra("Position", getIntent().getIntExtra("Position",  -1));
				intent.putExtra("PointType", PointType.POINT_TYPE_SURVEY_BASE.getValue());
				setResult(998, intent);
			}
		} else {
			
			// In new-point mode there is nothing to save without a reference station.
			if (refStationItem == null) {
				return;
			}
			
			CoordSystemRecord coordSystemRecord = new CoordSystemRecord();
			
			// solution type
			coordSystemRecord.setSolutionType(FixType.FIX_TYPE_FIXEDPOS);
			
			// set base position.
			coordSystemRecord.setLatitude(refStationItem.getLatitude());
			coordSystemRecord.setLongitude(refStationItem.getLongitude());
			coordSystemRecord.setAltitude(refStationItem.getAltitude());
			
			tagBLHCoord ptPosition = new tagBLHCoord();
			tagBLHCoord ptCorrect = new tagBLHCoord();
			// The offset is applied only when the switch is checked and a correction exists.
			// Otherwise ptCorrect stays a fresh coordinate with no values set.
			if (getCheckedById(R.id.checkButtonBaseCorrectParam) && BaseCorrectConfig.getInstance().hasCorrection()) {
				ptCorrect.copyFrom(BaseCorrectConfig.getInstance().correctOffset);

				// keep the base correction parameters with the record
				coordSystemRecord.setAntenna(BaseCorrectConfig.getInstance());
			}
			
			coordSystemRecord.setProjectionType(antennaParam.getHeightType());
			coordSystemRecord.setGeoidHeight(antennaParam.getHeightValue());
			coordSystemRecord.setCoordSystem(antennaParam.getAntenna());
			// The phase height is the antenna's calculated height. It is subtracted from the
			// station altitude below, so the stored height refers to the ground mark.
			coordSystemRecord.setPhaseHeight(antennaParam.getCalculatedHeight());
			
			ptPosition.setLatitude(refStationItem.getLatitude() + ptCorrect.getLatitude());
			ptPosition.setLongitude(refStationItem.getLongitude() + ptCorrect.getLongitude());
			// For example, altitude 50.000 plus correction height 0.030 minus phase height 1.800
			// gives 48.230.
			ptPosition.setHeight(refStationItem.getAltitude() + ptCorrect.getHeight() - coordSystemRecord.getPhaseHeight());
			coordSystemRecord.setBlhCoord(ptPosition);
			
			tagDateTime dateTime = refStationItem.getDateTime();
			tagNEhCoord ptNeh = new tagNEhCoord();
			// Grid coordinates are computed for the reference station's own date, passed as year,
			// month and day.
			CoordSystemManager2.getInstance().blhToNeh(ptPosition, ptNeh, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
			coordSystemRecord.setNeCoord(ptNeh);
			
			Calendar calendar = Calendar.getInstance();
			// Calendar months are 0-based, so 1 is subtracted from the station's 1-based month.
			calendar.set(dateTime.getYear(), dateTime.getMonth() - 1,dateTime.getDay(), 
					dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond());

			// shift the local time by the time zone offset
			Calendar calendar2 = Calendar.getInstance();
			int iDelta = NumberParser.getTimeZoneOffset(Calendar.getInstance());
			// The offset is subtracted as milliseconds from the local time. For example, with an
			// offset of 28,800,000 (eight hours), 10:00:00 becomes 02:00:00, and the date rolls
			// back if that crosses midnight.
			calendar2.setTime(new Date(calendar.getTime().getTime() - iDelta));
			
			// The shifted time is read back field by field, and 1 is added to the month to restore
			// 1-based months.
			tagDateTime dateTimeGps = new tagDateTime();
			dateTimeGps.setYear(calendar2.get(Calendar.YEAR));
			dateTimeGps.setMonth(calendar2.get(Calendar.MONTH) + 1);
			dateTimeGps.setDay(calendar2.get(Calendar.DAY_OF_MONTH));
			dateTimeGps.setHour(calendar2.get(Calendar.HOUR_OF_DAY));
			dateTimeGps.setMinute(calendar2.get(Calendar.MINUTE));
			dateTimeGps.setSecond(calendar2.get(Calendar.SECOND));

			coordSystemRecord.setDateTime(dateTimeGps);
			// The data time and the record time are both set to the shifted value. The offset used
			// is stored next to them.
			coordSystemRecord.setRecordDateTime(dateTimeGps);

			coordSystemRecord.setTimeOffset(iDelta);
			
			coordSystemRecord.setCoordSystemType(CoordSystemManager2.getInstance().getSystemType());
			// Only RTCM systems store the RTCM system id. The transformed base coordinate is set
			// only when transformBlh succeeds; non-RTCM records get -1 as their id.
			if (coordSystemRecord.getCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM) {
				coordSystemRecord.setRtcmId(ProjectDatabase.getInstance().getRtcmSystemId());
				
				tagBLHCoord ptBaseBlhCoord = coordSystemRecord.getBlhCoord();
				tagBLHCoord ptBaseNehCoord = new tagBLHCoord();
				if (CoordSystemManager2.getInstance().transformBlh(ptBaseBlhCoord.getLatitude(), ptBaseBlhCoord.getLongitude(), ptBaseNehCoord)) {
					coordSystemRecord.setBaseCoord(ptBaseNehCoord);
				}
			} else {
				coordSystemRecord.setRtcmId(-1);
			}
			
			coordSystemRecord.setRefStation(refStationItem);
			
			// The device model name is stored in the record's geoid model name field.
			coordSystemRecord.setGeoidModelName(DeviceManager.getInstance().deviceInfo.modelName);

			// add to the database
			PointRecord3 pointRecord = new PointRecord3(PointType.POINT_TYPE_SURVEY_BASE);
			pointRecord.name = strPointName;
			pointRecord.code = strPointCode;
			pointRecord.surveyRecord = coordSystemRecord;
			pointRecord.workMode = WorkMode.WORK_MODE_NULL;
			
			// A negative result from insertPoint means the insert failed: alarm 2 sounds and the
			// method returns before any raw data is written and without finishing. On success,
			// alarm 1 sounds.
			if (ProjectDatabase.getInstance().insertPoint(pointRecord) < 0){
				StakeoutAlarmManager.getInstance().alertNow(2);
				return;
			}else{
			    StakeoutAlarmManager.getInstance().alertNow(1);
			}

			// save the antenna info
			ProjectDatabase.getInstance().insertAntennaInfo(antennaParam.getAntenna());
			
			// write the raw data records
			String strInfo;
			// The raw data header uses the device's current clock, not the reference station time.
			strInfo = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
					TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
					TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));

			// Raw data lines go out in a fixed order: date/time header, antenna lines, then the
			// GPS, grid and time lines.
			RawDataWriter.getInstance().writeRw5Data(strInfo);
			
			// Antenna info
			{
				// The raw data lines describe antennaParam as edited on this screen, the antenna
				// used for the stored point.
				strInfo = TextUtil.format2("--Entered Base HR:%.4f m, %s\r\n", antennaParam.getHeightValue(), antennaParam.getHeightType().getLabel());
				RawDataWriter.getInstance().writeRw5Data(strInfo);
				
				CoordRecord antennaParams = antennaParam.getAntenna();
				
				// The antenna record's point name, northing, easting, elevation and scale factor
				// fill the bracketed name and the RA, SHMP, L1 and L2 fields, in that order.
				strInfo = TextUtil.format2("--Antenna Type: [%s],RA%.4fm,SHMP%.4fm,L1%.4fm,L2%.4fm,--\r\n", 
						antennaParams.pointName,
						antennaParams.northing,
						antennaParams.easting,
						antennaParams.elevation,
						antennaParams.scaleFactor);
				RawDataWriter.getInstance().writeRw5Data(strInfo);
				
				// antenna height after correctHeight
				strInfo = TextUtil.format2("LS,HR%.4f\r\n", antennaParam.getCalculatedHeight());
				// The HR value is the calculated antenna height, not the entered value written
				// above.
				RawDataWriter.getInstance().writeRw5Data(strInfo);
			}
			
			// The raw data position is read back from the stored point record, not from the local
			// ptPosition.
			tagBLHCoord ptPointBlh = pointRecord.getCoord();
			
			// gps
			{
				// Latitude and longitude use this fixed angle format here, whatever angle format
				// the project uses.
				AngleFormat nFormat = AngleFormat.FORMAT_ANGLE_DU_FENMIAO;
				strInfo = TextUtil.format2("GPS,PN%s,LA%s,LN%s,EL%.6f,--BASE\r\n", 
						pointRecord.name,
						nFormat.formatWithMode(ptPointBlh.getLatitude()),
						nFormat.formatWithMode(ptPointBlh.getLongitude()),
						ptPointBlh.getHeight());
				
				RawDataWriter.getInstance().writeRw5Data(strInfo);
			}
			
			{
				tagNEhCoord ptNEh = new tagNEhCoord();
				// Grid coordinates are recomputed from the stored point's position, again using
				// the reference station's date.
				CoordSystemManager2.getInstance().blhToNeh(ptPointBlh, ptNEh, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
				 
				strInfo = TextUtil.format2("--GS,PN%s,N %.4f,E %.4f,EL%.4f,--Base\r\n", 
						pointRecord.name,
						ptNEh.getNorth(),
						ptNEh.getEast(),
						ptNEh.getHeight());
				
				RawDataWriter.getInstance().writeRw5Data(strInfo);
			}
			
			// gps week and seconds of the start and end time
			{
				// Single-element arrays act as out-parameters for the week and seconds.
				int[] iWeek = new int[1];
				double[] lfSecond = new double[1];
				int[] iWeek2 = new int[1];
				double[] lfSecond2 = new double[1];
				tagDateTime correctedTime = coordSystemRecord.getCorrectedDateTime();
				

				NumberParser.toGpsWeekSecond(correctedTime, NumberParser.getTimeZoneOffset(Calendar.getInstance()), iWeek, lfSecond);
				
				// The end time passes the same zone offset minus 1000, in the offset's units, so
				// it differs from the start time only by that amount.
				NumberParser.toGpsWeekSecond(correctedTime, NumberParser.getTimeZoneOffset(Calendar.getInstance()) - 1000, iWeek2, lfSecond2);
				
				strInfo = TextUtil.format2("--GT,PN%s,SW%d,ST%d,EW%d,ET%d\r\n",
						pointRecord.name, 
						iWeek[0], 
						(int)(lfSecond[0] * 1000), 
						iWeek2[0], 
						(int)(lfSecond2[0] * 1000));
				
				RawDataWriter.getInstance().writeRw5Data(strInfo);
			}
		}
		
		// The input view is hidden first, because the overridden finish only hides the view while
		// it is visible and would otherwise leave the screen open.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		
		finish();
	}
	


	/** Refreshes the coordinate list of the edited point.
	 */
	public void updateCoordinateList() {
		if (editingPoint == null) {
			return;
		}
		
		final UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		final AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		// This is the difference between the current calculated antenna height and the one stored
		// with the point, so the shown heights follow an antenna change. For example, stored 1.8
		// and new 2.0 give 0.2, and a height of 100.0 is shown as 99.8.
		double lfAntennaHeight = this.antennaParam.getCalculatedHeight() - editingPoint.surveyRecord.getPhaseHeight();
		
		CustomTextViewListLayout layoutInfo = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Coordinate);
		layoutInfo.clearValues();
		tagBLHCoord ptBlh = editingPoint.getCoord();
		tagNEhCoord ptNeh = editingPoint.getNehCoord();
		String strLatitude = angleFormat.formatDirected(ptBlh.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
        // With north-first display, the latitude row is paired with north and the longitude row
        // with east; otherwise the pairings are swapped. Values here carry the unit suffix.
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
        	layoutInfo.addDoubleTextView(getString(R.string.string_lat), strLatitude, getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(ptNeh.getNorth())) + unitType.getSuffix());
        } else {
        	layoutInfo.addDoubleTextView(getString(R.string.string_lat), strLatitude, getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(ptNeh.getEast())) + unitType.getSuffix());
        }

		String strLongitude = angleFormat.formatDirected(ptBlh.getLongitude(), AngleFormat.AXIS_EAST_WEST);
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
        	layoutInfo.addDoubleTextView(getString(R.string.string_lon), strLongitude, getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(ptNeh.getEast())) + unitType.getSuffix());
        } else {
        	layoutInfo.addDoubleTextView(getString(R.string.string_lon), strLongitude, getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(ptNeh.getNorth())) + unitType.getSuffix());
        }
		
		layoutInfo.addDoubleTextView(getString(R.string.string_alt), TextUtil.formatDouble(unitType.fromMeters(ptBlh.getHeight() - lfAntennaHeight)) + unitType.getSuffix(), getString(R.string.string_h), 
				TextUtil.formatDouble(unitType.fromMeters(ptNeh.getHeight() - lfAntennaHeight)) + unitType.getSuffix());
		
		// base correction values
		BaseCorrectData correctData = editingPoint.surveyRecord.getAntenna();
		// Correction rows appear only for points saved with the correction applied, because only
		// then did savePoint store the correction config on the record.
		if (correctData != null) {
			tagNEhCoord ptCorrectOffset = correctData.getCorrection();
            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
            	layoutInfo.addTextView(getString(R.string.label_adjustment_value_north), 
                        TextUtil.formatDouble(unitType.fromMeters(ptCorrectOffset.getNorth())) + unitType.getSuffix());
            	layoutInfo.addTextView(getString(R.string.label_adjustment_value_east),
                        TextUtil.formatDouble(unitType.fromMeters(ptCorrectOffset.getEast())) + unitType.getSuffix());        		
    		} else {
    			layoutInfo.addTextView(getString(R.string.label_adjustment_value_east),
                        TextUtil.formatDouble(unitType.fromMeters(ptCorrectOffset.getEast())) + unitType.getSuffix());
    			layoutInfo.addTextView(getString(R.string.label_adjustment_value_north), 
    			        TextUtil.formatDouble(unitType.fromMeters(ptCorrectOffset.getNorth())) + unitType.getSuffix());
    		}
			
			layoutInfo.addTextView(getString(R.string.label_adjustment_value_height),
					TextUtil.formatDouble(unitType.fromMeters(ptCorrectOffset.getHeight())) + unitType.getSuffix());
		}

		// The last row shows the point's stored date and time as returned by getDateTime.
		layoutInfo.addTextView(getString(R.string.string_save_datetime), editingPoint.getDateTime().toString());
	}
	
	/** Refreshes the coordinate list of the current base station.
	 */
	public void updateBaseCoordinateList() {
		// Runs only in new-point mode with a reference station present.
		if (editingPoint != null || refStationItem == null) {
			return;
		}
		
		final UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		final AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		CustomTextViewListLayout layoutInfo = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Coordinate);
		layoutInfo.clearValues();
		
		tagBLHCoord ptCorrect = new tagBLHCoord();
		// Only the switch state is checked here; the switch is left unchecked whenever no
		// correction exists.
		if (getCheckedById(R.id.checkButtonBaseCorrectParam)) {
			ptCorrect.copyFrom(BaseCorrectConfig.getInstance().correctOffset);
		}
		
		tagBLHCoord ptPosition = new tagBLHCoord();
		ptPosition.setLatitude(refStationItem.getLatitude() + ptCorrect.getLatitude());
		ptPosition.setLongitude(refStationItem.getLongitude() + ptCorrect.getLongitude());
		// This is the same position arithmetic savePoint uses, so the preview matches what will be
		// stored: station plus offset, minus the calculated antenna height.
		ptPosition.setHeight(refStationItem.getAltitude() + ptCorrect.getHeight() - this.antennaParam.getCalculatedHeight());
		
		tagDateTime dateTime = refStationItem.getDateTime();
		tagNEhCoord ptNeh = new tagNEhCoord();
		CoordSystemManager2.getInstance().blhToNeh(ptPosition, ptNeh, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());

		String strLatitude = angleFormat.formatDirected(ptPosition.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
        	// Unlike the edited-point list, these values have no unit suffix.
        	layoutInfo.addDoubleTextView(getString(R.string.string_lat), strLatitude, getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(ptNeh.getNorth())));
        } else {
        	layoutInfo.addDoubleTextView(getString(R.string.string_lat), strLatitude, getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(ptNeh.getEast())));
        }

		String strLongitude = angleFormat.formatDirected(ptPosition.getLongitude(), AngleFormat.AXIS_EAST_WEST);
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
        	layoutInfo.addDoubleTextView(getString(R.string.string_lon), strLongitude, getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(ptNeh.getEast())));
        } else {
        	layoutInfo.addDoubleTextView(getString(R.string.string_lon), strLongitude, getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(ptNeh.getNorth())));
        }
		
		layoutInfo.addDoubleTextView(getString(R.string.string_alt), TextUtil.formatDouble(unitType.fromMeters(ptPosition.getHeight())), getString(R.string.string_h), 
				TextUtil.formatDouble(unitType.fromMeters(ptNeh.getHeight())));
		// Shows the reference station's own date and time, unshifted.
		layoutInfo.addTextView(getString(R.string.label_point_detail_localTime), refStationItem.getDateTime().toString());
		
		// base correction values
		if (BaseCorrectConfig.getInstance().hasCorrection()) {
			CustomTextViewListLayout layoutCorrect = (CustomTextViewListLayout) findViewById(R.id.linearLayout_CorrectParam);
			layoutCorrect.clearValues();
			
			tagNEhCoord ptCorrectOffset = BaseCorrectConfig.getInstance().getCorrection();
			layoutCorrect.addTextView(getString(R.string.label_adjustment_time), BaseCorrectConfig.getInstance().displayTime);
            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
            	layoutCorrect.addTextView(getString(R.string.label_adjustment_value_north), 
                        TextUtil.formatDouble(unitType.fromMeters(ptCorrectOffset.getNorth())));
            	layoutCorrect.addTextView(getString(R.string.label_adjustment_value_east),
                        TextUtil.formatDouble(unitType.fromMeters(ptCorrectOffset.getEast())));        		
    		} else {
    			layoutCorrect.addTextView(getString(R.string.label_adjustment_value_east),
                        TextUtil.formatDouble(unitType.fromMeters(ptCorrectOffset.getEast())));
    			layoutCorrect.addTextView(getString(R.string.label_adjustment_value_north), 
    			        TextUtil.formatDouble(unitType.fromMeters(ptCorrectOffset.getNorth())));
    		}
			
			layoutCorrect.addTextView(getString(R.string.label_adjustment_value_height),
					TextUtil.formatDouble(unitType.fromMeters(ptCorrectOffset.getHeight())));
		}
	}
	
	@Override
	public void finish() {
		View view = findViewById(R.id.inputViewCustom);
		// While the custom input view is visible, a finish request only hides it. A second request
		// then closes the activity.
		if (view != null && view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		} else {
			super.finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the low 16 bits are kept. For example, 0x1058D (66957) becomes 0x058D, which is
		// 1421.
		int nMessage = (0xFFFF & requestCode);
		
		// antenna setting result
		if (1421 == nMessage) {
			// A cancelled or empty result leaves the antenna unchanged.
			if (data == null)
			{
				return;
			}

			// Missing extras fall back to type code 0 and height 0.0. The antenna record is
			// rebuilt by parsing the string that the settings screen returns.
			antennaParam.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", 0)));
			antennaParam.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));
			CoordRecord mAntennaParam = new CoordRecord();
			mAntennaParam.parse(data.getStringExtra("AntennaInfo"));
			antennaParam.setAntenna(mAntennaParam);
			// Both lists are refreshed. Only the one matching the current mode does any work.
			updateCoordinateList();
			updateBaseCoordinateList();
			
			UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			// This builds the same antenna summary as initViews, so any format change must be made
			// in both places.
			String strAntenna = AppHelper.getConfig().isAntennaTypeDisplayed() ? 
					TextUtil.format2("%s%s[%s]", 
							TextUtil.formatDoubleAuto(unitType.fromMeters(antennaParam.getHeightValue()), true), 
									unitType.getSuffix(), antennaParam.getHeightType().getLabel()) :
										TextUtil.format2("%s+%s%s", 
												TextUtil.formatDoubleAuto(unitType.fromMeters(antennaParam.getHeightValue()), true), 
												TextUtil.formatDouble(unitType.fromMeters(antennaParam.getCalculatedHeight() - antennaParam.getHeightValue())), 
												unitType.getSuffix());
			setTextById(R.id.textView_AntennaValue, strAntenna);
			
			return;
		}
		
		// The antenna result returns before this point, so the superclass handles only other
		// request codes.
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (nMessage) {
		
		// code library result
		case 1111:
			final CustomEditTextCodeSpinner codeEditText = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
			codeEditText.reloadCodes();
			if (data != null) {
				String strCode = data.getStringExtra("resultValue");
				if (strCode != null) {
					// With addCode set, the chosen code is appended after a slash, for example
					// "TREE" plus "FENCE" gives "TREE/FENCE". Otherwise it replaces the field.
					if (data.getBooleanExtra("addCode", false)) {
						String strOldCode = getTextById(R.id.editText_Code);
						if (!strOldCode.isEmpty()) {
							strCode = strOldCode + "/" + strCode;
						}
					}
					
					setTextById(R.id.editText_Code, strCode);
				}
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the configured language again, re-inflates the layout, and repeats onCreate's
		// setup calls in the same order, because the new views start empty.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);


		setContentView(R.layout.activity_base_point_save);
		initViews();
		showPointData();
		updateCoordinateList();
		updateBaseCoordinateList();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initViews and the list refreshers look up their views.
		setContentView(R.layout.activity_base_point_save);
		
		if (editingPoint != null) {
			antennaParam.setHeightType(editingPoint.surveyRecord.getProjectionType());
			antennaParam.setHeightValue(editingPoint.surveyRecord.getGeoidHeight());
			// In edit mode, the antenna is loaded from the same three record fields that savePoint
			// compares and updates.
			antennaParam.setAntenna(editingPoint.surveyRecord.getCoordSystem());
		} else {

			// current reference station of the device
			tagGnssRefStationItem refStation = LiveLocationCache.getInstance().getRefStation();
			// With no live reference station there is nothing to save, so finish is called and
			// setup stops.
			if (refStation == null) {
				finish();
				return;
			}
			refStationItem = new tagGnssRefStationItem();
			// The live station is copied, so later updates from the cache do not change the values
			// shown or saved.
			refStationItem.set(refStation);

			// antenna info
			AntennaHeight deviceAntenna = AntennaConfig.getInstance().getBaseInfoAntenna();
			// A new base point starts with the configured base antenna.
			antennaParam.setHeightType(deviceAntenna.getHeightType());
			antennaParam.setHeightValue(deviceAntenna.getHeightValue());
			antennaParam.setAntenna(deviceAntenna.getAntenna());
		}

		initViews();
		
		showPointData();

		updateCoordinateList();
		updateBaseCoordinateList();

		focusView(R.id.editText_Name);
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		
		// Keys the device reports as known save the point directly.
		if (AppHelper.isKnownDeviceCode(keyCode)) {
			savePoint();
			return true;
		}
		
		ArrayList<FunctionType> excludeFunctionTypes = new ArrayList<FunctionType>();
		// These two function types are excluded from the shortcut lookup, so their keys are not
		// dispatched from this screen.
		excludeFunctionTypes.add(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
		excludeFunctionTypes.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
		FunctionType functionType = ShortcutManager.getInstance().findFunctionByKey(keyCode, excludeFunctionTypes);
		if (functionType != FunctionType.FUNCTION_TYPE_NULL) {
			FunctionDispatcher.getInstance().executeFunction(functionType.getId());
			return true;
		}
		
		// Keys with no matching shortcut fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_OK:
			savePoint();
			break;

		case R.id.linearLayout_Antenna:
			Intent intentAntenna = new Intent();
			// The current antenna values are sent to the settings screen. Its answer comes back in
			// onActivityResult under request code 1421.
			intentAntenna.putExtra("AntennaMeasureType", antennaParam.getHeightType().getCode());
			intentAntenna.putExtra("AntennaMeasureHeight", antennaParam.getHeightValue());
			intentAntenna.putExtra("AntennaInfo", antennaParam.getAntenna().toString());
			intentAntenna.setClass(this, SettingRoverAntennaActivity.class);
			startActivityForResult(intentAntenna, 1421);
			break;
		
		default:
			break;
		}
	}
}
