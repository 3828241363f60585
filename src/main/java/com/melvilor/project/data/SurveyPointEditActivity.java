/*
 * Lets the user rename and re-code one GNSS survey point held in the static editingPoint, and
 * change its antenna settings, while showing the point's coordinates, precision, reference-station
 * and attribute details as read-only lists. onCreate copies the point's height type, height value
 * and antenna record into antennaConfig and loads the point's attribute record, then initViews
 * fills the edit fields and calls refreshPointDetails to rebuild the lists. The antenna row opens
 * an antenna-settings screen whose result replaces antennaConfig and redraws the lists. The OK
 * button or a device key goes through saveAndExit, which writes differences back into editingPoint
 * and returns the list position to the caller. The caller must set editingPoint before starting
 * the activity, or the activity finishes at once.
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
import com.melvilor.base.MileageType;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.CRtcm31Convert;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.PointPairRecord;
import com.melvilor.software.settings.ScaleFactorManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.custom.AttributeCustomRecord;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.electric.ElectricFunctionLibrary;
import com.melvilor.survey.electric.ElectricTextRecord;
import com.melvilor.survey.electric.SurveyType;
import com.melvilor.survey.electric.dh.DhPointRecord;
import com.melvilor.survey.electric.sw.SwPointRecord;
import com.melvilor.survey.electric.sw.SwPointType;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.SurveyRecord;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;
import app.dict.io.CodeTable;

import java.util.ArrayList;

public class SurveyPointEditActivity extends CommonBaseActivity implements View.OnClickListener
{
	/**
	 * Shared with the launching screen through this static field; saveAndExit changes this
	 * object's fields in place, so the caller sees new name, code and antenna values through the
	 * same reference rather than through the returned intent.
	 */
	public static PointRecord3		editingPoint;      // 记录正在编辑的点数据
	
	/**
	 * Attribute record loaded by recordId in onCreate; refreshPointDetails picks a display layout
	 * by its runtime type, and null leaves the description list cleared with its visibility
	 * unchanged.
	 */
	private SurveyRecord		descriptionData = null;//属性数据标识
	
	/**
	 * Working copy of the point's antenna settings, changed only by the antenna screen's result;
	 * saveAndExit compares it with the survey record to decide whether anything changed.
	 */
	private AntennaHeight		antennaConfig = new AntennaHeight();      //天线信息	
	
	//保存返回
	private void saveAndExit() {
		// Becomes true if the name, the code or any antenna value differs; a result is returned
		// only in that case.
		boolean isChanged = false;
		
		String newName = getTextById(R.id.editText_Name);
		String newCode = getTextById(R.id.editText_Code);
		// String.equals is false against a null stored name or code, so a point without them
		// counts as changed once saved.
		if (!newName.equals(editingPoint.name) || !newCode.equals(editingPoint.code)) {
			editingPoint.name = newName;
			editingPoint.code = newCode;
			isChanged = true;
		}
		
		// 修改数据 *********************************************
		if (editingPoint.surveyRecord.getProjectionType() != antennaConfig.getHeightType() || Math.abs(editingPoint.surveyRecord.getGeoidHeight() - antennaConfig.getHeightValue()) > 1e-4
				|| !editingPoint.surveyRecord.getCoordSystem().toString().equals(antennaConfig.getAntenna().toString())) {
			// Heights within 1e-4 count as equal, so 1.80000 against 1.80005 is no change; the
			// antenna is compared by its string form.
			isChanged = true;
			
			editingPoint.surveyRecord.setProjectionType(antennaConfig.getHeightType());
			editingPoint.surveyRecord.setGeoidHeight(antennaConfig.getHeightValue());
			editingPoint.surveyRecord.setCoordSystem(antennaConfig.getAntenna());
			
			// Runs only after all three setters, so the recomputation sees the new height type,
			// height value and antenna together.
			editingPoint.surveyRecord.correctPhasePosition();
		}
		
		if (isChanged) {
			Intent intent = new Intent();
			// The position comes from the launching intent unchanged, or -1 if it was not
			// supplied.
			intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
			intent.putExtra("PointType", PointType.POINT_TYPE_SURVEY.getValue());
			
			// When nothing changed no result is set here, so the caller gets whatever result was
			// in place before.
			setResult(998, intent);
		}
		
		// The overridden finish returns early while the input view is visible, so it is hidden
		// first; without this, OK would only close the keyboard view and leave the screen open.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		
		finish();
	}	
	
	/**
	 * Rebuilds the coordinate, precision, other-info and description lists from
	 * editingPoint.surveyRecord and the current antennaConfig; each list is cleared first, so
	 * calling it again after an antenna change or a configuration change replaces rows instead of
	 * appending duplicates.
	 */
	public void refreshPointDetails()	{
		
		CoordSystemRecord	gnssSyrveyRecord = editingPoint.surveyRecord;
		
		// Difference between the height the edited antenna settings give and the phase height
		// stored with the record; for example 1.85 and 1.80 give 0.05, so a stored height of
		// 100.00 is shown as 99.95.
		double	fAntennaHeight = antennaConfig.getCalculatedHeight() - gnssSyrveyRecord.getPhaseHeight();
				
		String	strGnssSatellites = "";
		// With no visible-satellite count only the used count is shown, such as 12; otherwise
		// used/visible, such as 12/18.
		if (0 == gnssSyrveyRecord.getVisibleSatelliteCount()) {
			strGnssSatellites = TextUtil.format2("%d", gnssSyrveyRecord.getUsedSatelliteCount());
		}
		else {
			strGnssSatellites = TextUtil.format2("%d/%d", gnssSyrveyRecord.getUsedSatelliteCount(), gnssSyrveyRecord.getVisibleSatelliteCount());
		}
		
		setTextById(R.id.editText_SolutionState, gnssSyrveyRecord.getSolutionDescription());
		if (strGnssSatellites.length() > 0)
		{
			// The count string is wrapped in parentheses, giving for example (12/18).
			setTextById(R.id.editText_SatelliteNum, String.format("(%s)", strGnssSatellites));
		}
		else
		{
			setTextById(R.id.editText_SatelliteNum, strGnssSatellites);
		}
			
		// 显示点基本信息
		
		UnitType	unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat coordFormat =  ProjectManager.getInstance().getLatLonFormat();
		
		CustomTextViewListLayout linearLayoutCoordinate = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Coordinate);
		linearLayoutCoordinate.clearValues();
		
		String	strTemp = "";
		
		tagBLHCoord	coordBLH = gnssSyrveyRecord.getBlhCoord();
		tagNEhCoord	coordNEh = gnssSyrveyRecord.getNeCoord();
		
		// 经纬度
		strTemp = coordFormat.formatDirected(coordBLH.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
		// Latitude always comes first and longitude second; the setting only decides whether the
		// latitude row is paired with north and the longitude row with east, or the other way
		// round.
		if(SystemConfig.getInstance().isDisplayNorthFirst())
		{
			linearLayoutCoordinate.addDoubleTextView(getString(R.string.string_lat), strTemp, getString(R.string.string_n), 
					TextUtil.formatDouble(unitType.fromMeters(coordNEh.getNorth())) + unitType.getSuffix());
		}
		else
		{
			linearLayoutCoordinate.addDoubleTextView(getString(R.string.string_lat), strTemp, getString(R.string.string_e), 
					TextUtil.formatDouble(unitType.fromMeters(coordNEh.getEast())) + unitType.getSuffix());
		}
		
		strTemp = coordFormat.formatDirected(coordBLH.getLongitude(), AngleFormat.AXIS_EAST_WEST);
		if(SystemConfig.getInstance().isDisplayNorthFirst())
		{
			linearLayoutCoordinate.addDoubleTextView(getString(R.string.string_lon), strTemp, getString(R.string.string_e), 
					TextUtil.formatDouble(unitType.fromMeters(coordNEh.getEast())) + unitType.getSuffix());
		}
		else
		{
			linearLayoutCoordinate.addDoubleTextView(getString(R.string.string_lon), strTemp, getString(R.string.string_n), 
					TextUtil.formatDouble(unitType.fromMeters(coordNEh.getNorth())) + unitType.getSuffix());
		}
		
		// Both the ellipsoidal and the local height are lowered by the antenna difference computed
		// above before unit conversion.
		strTemp = TextUtil.formatDouble(unitType.fromMeters(coordBLH.getHeight() - fAntennaHeight)) + unitType.getSuffix();
		linearLayoutCoordinate.addDoubleTextView(getString(R.string.string_alt), strTemp, getString(R.string.string_h),
				TextUtil.formatDouble(unitType.fromMeters(coordNEh.getHeight()- fAntennaHeight)) + unitType.getSuffix());
		
		//断面放样
		editingPoint.stakeoutData = ProjectDatabase.getInstance().getStakeoutData(editingPoint.recordId);
		if (editingPoint.stakeoutData != null && editingPoint.stakeoutData.elementType.getValue() >= 10)
		{
			MileageType mileageType = SystemConfig.getInstance().getMileageType();
			linearLayoutCoordinate.addDoubleTextView(getString(R.string.string_mileage), mileageType.format(editingPoint.stakeoutData.stationDistance), getString(R.string.string_offset_distance), TextUtil.formatDouble(unitType.fromMeters(editingPoint.stakeoutData.offsetDistance)) + unitType.getSuffix());
		}
		
		//角度方位角等
		AngleFormat	angleFormat = ProjectManager.getInstance().getAngleFormat();
		// The tilt rows appear only while this value is at most 1; the same value is shown later
		// as the averaging count.
		if (gnssSyrveyRecord.getScaleFactor() <= 1)
		{
			// Sensor thresholds compare enum values: types from the bubble value upward show the
			// tilt angle, and types from the incline value upward also show the tilt azimuth.
			if (gnssSyrveyRecord.getSensorType().getValue() >= SensorType.TYPE_SENSOR_BUBBLE.getValue()) {
				// 倾斜角
				linearLayoutCoordinate.addTextView(getString(R.string.string_incline_angle), angleFormat.formatWithMode(gnssSyrveyRecord.getTiltAngle()));
			}

			//天线 倾斜方位角
			if (gnssSyrveyRecord.getSensorType().getValue() >= SensorType.TYPE_SENSOR_INCLINE.getValue()) {
				linearLayoutCoordinate.addTextView(getString(R.string.string_projection_azimuth_angle),
						angleFormat.formatWithMode(gnssSyrveyRecord.getTiltAzimuth()));
			}
		}

		if (editingPoint.surveyRecord != null)
		{
			// 比例因子
			tagRtcmCoordinateSystemParameter		rtcmCoordSystemParameter = gnssSyrveyRecord.getRtcmCoordSystemParameter();
			// The scale factor uses the RTCM coordinate parameters stored with the record when
			// present, otherwise the project's current coordinate system, and is shown to 10
			// decimals in both cases.
			if (rtcmCoordSystemParameter != null)
			{
				CRtcm31Convert	rtcmConvert = new CRtcm31Convert();
				rtcmConvert.setParameter(rtcmCoordSystemParameter);
				
				double	dScale = rtcmConvert.getScaleFactor(coordBLH.getLatitude(), coordBLH.getLongitude(), coordBLH.getHeight());

				linearLayoutCoordinate.addTextView(getString(R.string.label_point_detail_scale_factor), TextUtil.formatDouble(dScale, 10));
			} else {
				double dScale = CoordSystemManager2.getInstance().getScaleFactor(coordBLH.getLatitude(), coordBLH.getLongitude(), coordBLH.getHeight());

				linearLayoutCoordinate.addTextView(getString(R.string.label_point_detail_scale_factor), TextUtil.formatDouble(dScale, 10));
			}
			
			// 联合缩放因子
			if (ScaleFactorManager.getInstance().isEnabled()) {
				linearLayoutCoordinate.addTextView(getString(R.string.string_combined_scale_factor), TextUtil.formatDouble(ScaleFactorManager.getInstance().combinedScale, 10));
			}
		}
		
		// 改正量和点校正偏差
		BaseCorrectData baseCorrectData = gnssSyrveyRecord.getAntenna();
		PointPairRecord pointPairRecord = gnssSyrveyRecord.getCoordTransform();
		// When both exist, correction and point-pair offset are shown side by side and the
		// correction rows below follow. The offset rows below show only without a correction.
		if (baseCorrectData != null && pointPairRecord != null)
		{
			tagNEhCoord coordCorrect = baseCorrectData.getCorrection();
			tagNEhCoord coordOffset = gnssSyrveyRecord.offsetCoord;
			
			if (SystemConfig.getInstance().isDisplayNorthFirst()) {
				linearLayoutCoordinate.addDoubleTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unitType.fromMeters(coordCorrect.getNorth())) + unitType.getSuffix(),
						getString(R.string.string_display_bar_transect_diff_north), TextUtil.formatDouble(unitType.fromMeters(coordOffset.getNorth())) + unitType.getSuffix());
				
				linearLayoutCoordinate.addDoubleTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unitType.fromMeters(coordCorrect.getEast())) + unitType.getSuffix(),
						getString(R.string.string_display_bar_transect_diff_east), TextUtil.formatDouble(unitType.fromMeters(coordOffset.getEast())) + unitType.getSuffix());
			} else {
				linearLayoutCoordinate.addDoubleTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unitType.fromMeters(coordCorrect.getEast())) + unitType.getSuffix(),
						getString(R.string.string_display_bar_transect_diff_east), TextUtil.formatDouble(unitType.fromMeters(coordOffset.getEast())) + unitType.getSuffix());
	
				linearLayoutCoordinate.addDoubleTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unitType.fromMeters(coordCorrect.getNorth())) + unitType.getSuffix(),
						getString(R.string.string_display_bar_transect_diff_north), TextUtil.formatDouble(unitType.fromMeters(coordOffset.getNorth())) + unitType.getSuffix());
			}
			
			linearLayoutCoordinate.addDoubleTextView(getString(R.string.label_adjustment_value_height), TextUtil.formatTrimmed(unitType.fromMeters(coordCorrect.getHeight()) + unitType.getSuffix()),
					getString(R.string.string_offset_label_offset_height), TextUtil.formatDouble(unitType.fromMeters(coordOffset.getHeight())) + unitType.getSuffix());
		}
		// This check is independent of the paired block above, so with both records present the
		// correction values are listed twice: once beside the offsets and once on their own rows.
		if (null != baseCorrectData)
		{
			tagNEhCoord coordCorrect = baseCorrectData.getCorrection();
			
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{		
				linearLayoutCoordinate.addTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unitType.fromMeters(coordCorrect.getNorth())) + unitType.getSuffix());
				linearLayoutCoordinate.addTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unitType.fromMeters(coordCorrect.getEast())) + unitType.getSuffix());
			}
			else
			{
				linearLayoutCoordinate.addTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unitType.fromMeters(coordCorrect.getEast())) + unitType.getSuffix());
				linearLayoutCoordinate.addTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unitType.fromMeters(coordCorrect.getNorth())) + unitType.getSuffix());
			}

			linearLayoutCoordinate.addTextView(getString(R.string.label_adjustment_value_height), TextUtil.formatDouble(unitType.fromMeters(coordCorrect.getHeight())) + unitType.getSuffix());
		}
		else if (null != pointPairRecord)
		{
			// The offset values come from the record's offsetCoord field, not from the point-pair
			// record itself, which only gates this branch.
			tagNEhCoord coordOffset = gnssSyrveyRecord.offsetCoord;
			
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				linearLayoutCoordinate.addTextView(getString(R.string.string_display_bar_transect_diff_north), TextUtil.formatDouble(unitType.fromMeters(coordOffset.getNorth())) + unitType.getSuffix());
				linearLayoutCoordinate.addTextView(getString(R.string.string_display_bar_transect_diff_east), TextUtil.formatDouble(unitType.fromMeters(coordOffset.getEast())) + unitType.getSuffix());
			}
			else
			{
				linearLayoutCoordinate.addTextView(getString(R.string.string_display_bar_transect_diff_east), TextUtil.formatDouble(unitType.fromMeters(coordOffset.getEast())) + unitType.getSuffix());
				linearLayoutCoordinate.addTextView(getString(R.string.string_display_bar_transect_diff_north), TextUtil.formatDouble(unitType.fromMeters(coordOffset.getNorth())) + unitType.getSuffix());
			}
			linearLayoutCoordinate.addTextView(getString(R.string.string_offset_label_offset_height), TextUtil.formatDouble(unitType.fromMeters(coordOffset.getHeight())) + unitType.getSuffix());
		}	
		
		// Runs after combinedScale was read above, so the combined factor shown is the value from
		// before this refresh.
		ScaleFactorManager.getInstance().refresh();
		
		CustomTextViewListLayout linearLayoutPrecision = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Precision);
		// The precision list is cleared and refilled on every refresh, like the coordinate list.
		linearLayoutPrecision.clearValues();
		
		// 航向速度
		strTemp = TextUtil.formatDouble(gnssSyrveyRecord.getVelocity() * 3.6);
		linearLayoutPrecision.addDoubleTextView(getString(R.string.label_point_detail_speed), strTemp,
				getString(R.string.label_point_detail_heading), angleFormat.formatWithMode(gnssSyrveyRecord.getAzimuth()));
		
		// 精度信息pdop
		strTemp = gnssSyrveyRecord.getPdop() > 1e-4 ? TextUtil.formatDouble(gnssSyrveyRecord.getPdop()) : "NA";
		String strHrms = gnssSyrveyRecord.getHrms() > 1e-4 ? TextUtil.formatDouble(unitType.fromMeters(gnssSyrveyRecord.getHrms())) + unitType.getSuffix() : "NA";
		linearLayoutPrecision.addDoubleTextView(getString(R.string.label_point_detail_pdop), strTemp, getString(R.string.label_point_detail_hrms), strHrms);

		// 精度信息hdop
		strTemp = gnssSyrveyRecord.getHdop() > 1e-4 ? TextUtil.formatDouble(gnssSyrveyRecord.getHdop()) : "NA";
		String strVrms = gnssSyrveyRecord.getVrms() > 1e-4 ? TextUtil.formatDouble(unitType.fromMeters(gnssSyrveyRecord.getVrms())) + unitType.getSuffix() : "NA";
		linearLayoutPrecision.addDoubleTextView(getString(R.string.label_point_detail_hdop), strTemp, getString(R.string.label_point_detail_vrms), strVrms);
		
		// 精度信息vdop
		strTemp = gnssSyrveyRecord.getVdop() > 1e-4 ? TextUtil.formatDouble(gnssSyrveyRecord.getVdop()) : "NA";
		// The differential age is rounded up before display, so 1.2 is shown as 2.
		linearLayoutPrecision.addDoubleTextView(getString(R.string.label_point_detail_vdop), strTemp, 
				getString(R.string.label_point_detail_diff_delay), TextUtil.formatDoubleAuto(Math.ceil(gnssSyrveyRecord.getAgeOfDiff()), true));
		// 平滑次数和截止角
		linearLayoutPrecision.addDoubleTextView(getString(R.string.string_record_average_count), String.valueOf(gnssSyrveyRecord.getScaleFactor()), getString(R.string.string_cut_angle), String.valueOf(gnssSyrveyRecord.getMinSatellites()));

		//时间
		linearLayoutPrecision.addTextView(getString(R.string.label_point_detail_utcTime), gnssSyrveyRecord.getDateTime().toString());
		// UTC and local times rely on the toString form of the stored date-time objects.
		linearLayoutPrecision.addTextView(getString(R.string.label_point_detail_localTime), gnssSyrveyRecord.getLocalDateTime().toString());
		
		// 其他信息
		CustomTextViewListLayout linearLayoutOther = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Other);
		linearLayoutOther.clearValues();
		
		// 差分信息
		tagGnssRefStationItem refData = gnssSyrveyRecord.getRefStation();
		// Reference station rows appear only when the record has a station; its time is printed as
		// zero-padded year-month-day hour:minute:second.
		if (null != refData)
		{
			linearLayoutOther.addDoubleTextView(getString(R.string.label_point_detail_base_id), refData.getBaseId(), getString(R.string.label_point_detail_ref_distance),
					TextUtil.formatDouble(unitType.fromMeters(gnssSyrveyRecord.getRefStationDistance())) + unitType.getSuffix());
			linearLayoutOther.addDoubleTextView(getString(R.string.string_lat), coordFormat.formatDirected(refData.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), getString(R.string.string_lon), coordFormat.formatDirected(refData.getLongitude(), AngleFormat.AXIS_EAST_WEST));
			tagDateTime dataTime = refData.getDateTime();
			linearLayoutOther.addDoubleTextView(getString(R.string.string_alt), TextUtil.formatDouble(unitType.fromMeters(refData.getAltitude())) + unitType.getSuffix(), "", TextUtil.format2("%04d-%02d-%02d %02d:%02d:%02d", dataTime.getYear(), dataTime.getMonth(), dataTime.getDay(), dataTime.getHour(), dataTime.getMinute(), dataTime.getSecond()));
		}

		// ITRF
		tagItrfParameter itrfParameter = gnssSyrveyRecord.getItrfParameter();
		// The frame row is skipped both for a missing parameter and for the TYPE_ITRF_NULL type.
		if (itrfParameter != null && itrfParameter.getType() != ItrfType.TYPE_ITRF_NULL)
		{
			linearLayoutOther.addTextView(getString(R.string.string_coordinate_frame), CoordSystemLabels.getItrfTypeName(itrfParameter.getType()));
		}
		// This row is added unconditionally, showing whatever getGeoidModelName returns.
		linearLayoutOther.addTextView(getString(R.string.string_instrument_serial_no), gnssSyrveyRecord.getGeoidModelName());
		
		
		// 点元数据
		CustomTextViewListLayout linearLayoutDescriptionData = (CustomTextViewListLayout) findViewById(R.id.linearLayout_DescriptionData);
		linearLayoutDescriptionData.clearValues();
		
		// Only the first matching runtime type is displayed; a record of any other type shows an
		// empty but visible list.
		if (descriptionData != null) {
			linearLayoutDescriptionData.setVisibility(View.VISIBLE);
			
			if ( descriptionData instanceof SwPointRecord)
			{
				SwPointRecord swPointRecord = (SwPointRecord)descriptionData;
				
				linearLayoutDescriptionData.addDoubleTextView(AppHelper.getStringById(R.string.string_entity_type), swPointRecord.pointType.getName(),
						AppHelper.getStringById(R.string.string_sw_geology), swPointRecord.geologyType.getName());
				// The code row appears only for point types whose value is above POINT_TYPE_7.
				if (swPointRecord.pointType.getValue() > SwPointType.POINT_TYPE_7.getValue())
				{
					linearLayoutDescriptionData.addTextView(AppHelper.getStringById(R.string.string_code), swPointRecord.getCode());
				}
			}
			else if ( descriptionData instanceof DhPointRecord)
			{
				DhPointRecord dhPointRecord = (DhPointRecord)descriptionData;
				
				// For types made of several points the zero-based subIndex is shown one-based, so
				// subIndex 0 prints as name(1).
				if (dhPointRecord.pointType.getPointCount() <= 1) {
					linearLayoutDescriptionData.addTextView(getString(R.string.string_data_type), dhPointRecord.pointType.getDisplayName());
				}
				else {
					linearLayoutDescriptionData.addTextView(getString(R.string.string_data_type), String.format("%s(%d)", dhPointRecord.pointType.getDisplayName(), (dhPointRecord.subIndex+1)));
				}

				// Each point type shows its own fields; types not listed add nothing beyond the
				// data-type row.
				switch (dhPointRecord.pointType) {
				case POINT_TYPE_F:
				{
					linearLayoutDescriptionData.addTextView(AppHelper.getStringById(R.string.string_point_code), dhPointRecord.pointCode.getDisplayName());
				}
					break;
				case POINT_TYPE_3:
				{
					linearLayoutDescriptionData.addDoubleTextView(AppHelper.getStringById(R.string.string_flag_span), dhPointRecord.flagSpan.getDisplayName(), 
							AppHelper.getStringById(R.string.string_pole_type), dhPointRecord.poleType.getDisplayName());
					
					linearLayoutDescriptionData.addDoubleTextView(AppHelper.getStringById(R.string.string_pole_height), 
							TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.poleHeight)) + unitType.getSuffix(),
							AppHelper.getStringById(R.string.string_span_angle), angleFormat.formatWithMode(dhPointRecord.spanAngle));
				}
					break;
				case POINT_TYPE_4:
				{
					linearLayoutDescriptionData.addDoubleTextView(AppHelper.getStringById(R.string.string_pole_height), 
							TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.poleHeight)) + unitType.getSuffix(),
							AppHelper.getStringById(R.string.string_width), 
							TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.width)) + unitType.getSuffix());
					if (dhPointRecord.gutterRoad.isSeries200()) {
						linearLayoutDescriptionData.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getDisplayName(),
								AppHelper.getStringById(R.string.label_detail_electric_room_length), TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.roomLength)) + unitType.getSuffix());
					}
					else {
						linearLayoutDescriptionData.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getDisplayName(),
								AppHelper.getStringById(R.string.string_span_angle), angleFormat.formatWithMode(dhPointRecord.spanAngle));
					}
				}
					break;
				case POINT_TYPE_5:
					// POINT_TYPE_5 adds details only for its second point (subIndex 1), and
					// POINT_TYPE_6 below only for its third (subIndex 2).
					if (dhPointRecord.subIndex == 1) {
						if (dhPointRecord.gutterRoad.isSeries200()) {
							linearLayoutDescriptionData.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getDisplayName(),
									AppHelper.getStringById(R.string.label_detail_electric_room_length), TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.roomLength)));
						}
						else {
							linearLayoutDescriptionData.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getDisplayName(),
									AppHelper.getStringById(R.string.string_span_angle), angleFormat.formatWithMode(dhPointRecord.spanAngle));
						}

						linearLayoutDescriptionData.addTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.poleHeight))+unitType.getSuffix());
					}
					break;
				case POINT_TYPE_6:
					if (dhPointRecord.subIndex == 2) {
						linearLayoutDescriptionData.addTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.poleHeight))+unitType.getSuffix());
					}
					break;
				default:
					break;
				}
			}
			else if ( descriptionData instanceof ElectricTextRecord)
			{
				ElectricTextRecord	electricTextRecord = (ElectricTextRecord)descriptionData;
				
				// The custom function index is the configured survey type code minus the code of
				// SURVEY_TYPE_CUSTOM; a type whose code is two above it selects index 2.
				final int surveyTypeValue = ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode();
				final int configIndex = surveyTypeValue - SurveyType.SURVEY_TYPE_CUSTOM.getCode();

				CodeTable codeTable = ElectricFunctionLibrary.getInstance().getCustomFunction(configIndex);
				if(null != codeTable)
				{
					// The loop stops at whichever is shorter, the table's fields or the record's
					// texts, and skips the two label field indexes.
					for(int i = 0; i < codeTable.getFieldCount() && i < electricTextRecord.texts.size(); ++i)
					{
						if(i != codeTable.getLabel1Index() && i != codeTable.getLabel2Index())
						{
							linearLayoutDescriptionData.addTextView(codeTable.getAttr(i).getAlias(), electricTextRecord.texts.get(i));
						}
					}
				}					
			}
			else if (descriptionData instanceof AttributeCustomRecord) {
				AttributeCustomRecord attributeCustomRecord = (AttributeCustomRecord) descriptionData;

				// Names and values are paired by index; any extra entries in the longer list are
				// ignored.
				for ( int i = 0; i < attributeCustomRecord.names.size() && i < attributeCustomRecord.values.size(); ++i ) {
					linearLayoutDescriptionData.addTextView(attributeCustomRecord.names.get(i), attributeCustomRecord.values.get(i));
				}
			}
		}
	}
	
	/**
	 * Fills the edit fields from editingPoint, wires the click listeners and antenna label, then
	 * refreshes the details; it reads antennaConfig, so antennaConfig must be set before this
	 * runs.
	 */
	protected void initViews()	{
		
		// 点名和编码
		setTextById(R.id.editText_Name, editingPoint.name);
		setTextById(R.id.editText_Code, editingPoint.code);
		
		setClickListenerById(R.id.button_ImageNote, this);
		setClickListenerById(R.id.linearLayout_Antenna, this);
		setClickListenerById(R.id.button_OK, this);

		// 输入框控件
		CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
		// The custom input view is bound to the name and code fields only if it exists in the
		// layout and the system config reports ready.
		if (null != inputViewCustom && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputViewCustom);
			bindInputView(R.id.editText_Code, inputViewCustom);
		}
		
		// With the type display on, the label is the height value, unit suffix and height-type
		// label in brackets; otherwise it is the value, a plus sign, the difference between
		// calculated and measured height, and the suffix, such as value 1.80 with calculated 1.85
		// showing 1.80 plus 0.05.
		UnitType	unitType = ProjectManager.getInstance().getLengthUnit();
		
		// 天线高设置
		setTextById(R.id.textView_AntennaValue,
				AppHelper.getConfig().isAntennaTypeDisplayed() ?
				TextUtil.format2("%s%s[%s]", 
				TextUtil.formatDoubleAuto(unitType.fromMeters(antennaConfig.getHeightValue()), true), unitType.getSuffix(), antennaConfig.getHeightType().getLabel())
				:
				TextUtil.format2("%s+%s%s", 
						TextUtil.formatDoubleAuto(unitType.fromMeters(antennaConfig.getHeightValue()), true), 
						TextUtil.formatDouble(unitType.fromMeters(antennaConfig.getCalculatedHeight() - antennaConfig.getHeightValue())), unitType.getSuffix()));
		
		// Antenna editing is disabled for sensor types above TYPE_SENSOR_TILT_COMVAV, except
		// TYPE_SENSOR_TILT_EMILID.
		if (editingPoint.surveyRecord.getSensorType().getValue() > SensorType.TYPE_SENSOR_TILT_COMVAV.getValue()
				&& editingPoint.surveyRecord.getSensorType() != SensorType.TYPE_SENSOR_TILT_EMILID) {
			setViewEnabled(R.id.linearLayout_Antenna, false);
		}
		
		//刷新显示
		refreshPointDetails();
	}

	/**
	 * Any close request, back or OK, first hides a visible input view and keeps the screen; only a
	 * second request with it hidden really finishes.
	 */
	@Override
	public void finish() {

		View inputViewCustom = findViewById(R.id.inputViewCustom);
		if (null != inputViewCustom && inputViewCustom.getVisibility() == View.VISIBLE) {
			inputViewCustom.setVisibility(View.GONE);
			return;
		}
		
		super.finish();
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are compared on their low 16 bits, so a code carrying extra upper bits
		// still matches 1421, the code used when the antenna screen is started.
		if (1421 == (0xFFFF & requestCode)) {
			// Without data the previous antenna settings stay and nothing is redrawn.
			if (null == data) {
				return;
			}
			else {
				antennaConfig.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", 0)));
				antennaConfig.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));
				// The antenna record is rebuilt by parsing the string that onClick sent as
				// AntennaInfo, so parse and toString must stay compatible.
				CoordRecord coordRecord = new CoordRecord();
				coordRecord.parse(data.getStringExtra("AntennaInfo"));
				antennaConfig.setAntenna(coordRecord);

				// Only the display is updated here; the point itself is changed later by
				// saveAndExit.
				refreshPointDetails();
				
				UnitType unitType = ProjectManager.getInstance().getLengthUnit();
				setTextById(R.id.textView_AntennaValue,
						AppHelper.getConfig().isAntennaTypeDisplayed() ?
							TextUtil.format2("%s%s[%s]", 
									TextUtil.formatDoubleAuto(unitType.fromMeters(antennaConfig.getHeightValue()), true), unitType.getSuffix(), antennaConfig.getHeightType().getLabel())
							:
							TextUtil.format2("%s+%s%s", 
									TextUtil.formatDoubleAuto(unitType.fromMeters(antennaConfig.getHeightValue()), true), 
									TextUtil.formatDouble(unitType.fromMeters(antennaConfig.getCalculatedHeight() - antennaConfig.getHeightValue())), unitType.getSuffix()));
				return;
			}
		}
		
		// Codes not handled above go to the base class first, then are checked below.
		super.onActivityResult(requestCode, resultCode, data);
	
		// The photo screen is started with the button's view id as its request code; only result
		// code 100 re-checks the database for images to set or remove the badge.
		if (R.id.button_ImageNote == requestCode) {
			
			if (100 == resultCode) {
				Button buttonImageNote = (Button)findViewById(R.id.button_ImageNote);
				if (ProjectDatabase.getInstance().hasPointImage(editingPoint.recordId)) {
					buttonImageNote.setText(TextUtil.appendDotBadge(getString(R.string.button_image_note)));
				}
				else {
					buttonImageNote.setText(getString(R.string.button_image_note));
				}
			}
			
			// 重置当前记录
			PhotoSketchActivity.currentRecord = null;
			return;
		}
		else if (1111 == (0xFFFF & requestCode)) {
			// The code spinner reloads its codes on every return for this request code, even when
			// no code was picked.
			CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
			editTextCode.reloadCodes();
			
			if (null != data) {
				// A picked code replaces the field, or with addCode set is appended after a slash
				// to a non-empty current code, so A plus B becomes A/B.
				String selectedCode = data.getStringExtra("resultValue");
				if (selectedCode != null) {
					boolean bAppendCode = data.getBooleanExtra("addCode", false);
					if (bAppendCode) {
						String sourceCode = getTextById(R.id.editText_Code);
						
						if (!sourceCode.isEmpty()) {
							selectedCode = sourceCode + "/" + selectedCode;
						}
					}
					
					setTextById(R.id.editText_Code, selectedCode);
				}
			}
		}
	}

	// 按钮点击
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.button_OK)
		{
			saveAndExit();	

		} 
		else if (v.getId() == R.id.button_ImageNote) {
			Intent intent = new Intent(this, PhotoSketchActivity.class);
			// The photo screen reads the point from this static field, which onActivityResult
			// resets to null.
			PhotoSketchActivity.currentRecord = editingPoint;
			startActivityForResult(intent, R.id.button_ImageNote);
		}
		else if (R.id.linearLayout_Antenna == v.getId()) {
			// Sends the current working settings under the same keys that onActivityResult reads
			// back for request code 1421.
			Intent intentAntennaHeight = new Intent();
			intentAntennaHeight.putExtra("AntennaMeasureType", antennaConfig.getHeightType().getCode());
			intentAntennaHeight.putExtra("AntennaMeasureHeight", antennaConfig.getHeightValue());
			intentAntennaHeight.putExtra("AntennaInfo", antennaConfig.getAntenna().toString());
			intentAntennaHeight.setClass(this, SettingRoverAntennaActivity.class);
			startActivityForResult(intentAntennaHeight, 1421);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		// 导入布局文件
		setContentView(R.layout.activity_survey_point_edit);
		
		// 关于照片、草图数据图标
		if (ProjectDatabase.getInstance().hasPointImage(editingPoint.recordId)) {
			Button buttonImageNote = (Button) findViewById(R.id.button_ImageNote);
			buttonImageNote.setText(TextUtil.appendDotBadge(buttonImageNote.getText().toString()));
		}
		
		initViews();
	}

	/**
	 * The antenna copy and attribute record are set up before initViews, which reads both; without
	 * a point or survey record the screen closes immediately.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// 导入布局文件
		setContentView(R.layout.activity_survey_point_edit);

		if (null != editingPoint && null != editingPoint.surveyRecord) 
		{	
			antennaConfig.setHeightType(editingPoint.surveyRecord.getProjectionType());
			antennaConfig.setHeightValue(editingPoint.surveyRecord.getGeoidHeight());
			antennaConfig.setAntenna(editingPoint.surveyRecord.getCoordSystem());

			//属性数据标识
			descriptionData = ProjectDatabase.getInstance().getPointRecord(editingPoint.recordId);
			
			// 关于照片、草图数据图标
			if (ProjectDatabase.getInstance().hasPointImage(editingPoint.recordId)) {
				Button buttonImageNote = (Button) findViewById(R.id.button_ImageNote);
				buttonImageNote.setText(TextUtil.appendDotBadge(buttonImageNote.getText().toString()));
			}

			//显示匹配信息
			initViews();
			
			// Focus starts on the name field.
			focusView(R.id.editText_Name);
		}
		else
		{
			finish();
		}
	}	

	//按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// A recognised device key saves and exits just like the OK button.
		if (AppHelper.isKnownDeviceCode(keyCode)) {
			saveAndExit();
			return true;
		}
		
		// Shortcut lookup is limited to the antenna-setting and code-library functions; any other
		// key falls through to the default handling.
		ArrayList<FunctionType> currentFunctionList = new ArrayList<FunctionType>();
		currentFunctionList.add(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
		currentFunctionList.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
		FunctionType functionType = ShortcutManager.getInstance().findFunctionByKey(keyCode, currentFunctionList);
		if (functionType != FunctionType.FUNCTION_TYPE_NULL) {
			FunctionDispatcher.getInstance().executeFunction(functionType.getId());
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	
}
