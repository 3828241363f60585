/*
 * Shows the details of one offset-measured point and lets the user edit only its name and code.
 * The point arrives through the static editingPoint. onCreate leaves early unless both the point
 * and its offset record exist, loads the linked description record, and calls setupViews, which
 * fills the edit boxes and then fillPointDetails to rebuild the coordinate, parameter, precision,
 * reference-station and description lists. saveResult writes changed text back into editingPoint
 * itself and, on a change, returns result code 998 with the list position and point type. The
 * image-note button and code-library results come back through onActivityResult, which updates the
 * button badge or the code box.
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
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.PointPairRecord;
import com.melvilor.software.settings.ScaleFactorManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.electric.ElectricFunctionLibrary;
import com.melvilor.survey.electric.ElectricTextRecord;
import com.melvilor.survey.electric.SurveyType;
import com.melvilor.survey.electric.dh.DhPointRecord;
import com.melvilor.survey.electric.sw.SwPointRecord;
import com.melvilor.survey.electric.sw.SwPointType;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.OffsetSurveyRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.SurveyRecord;
import com.melvilor.survey.record.TiltLaserRecord;

import app.dict.io.CodeTable;

import java.util.ArrayList;

public class OffsetPointEditActivity extends CommonBaseActivity implements View.OnClickListener
{
	/**
	 * Set by the launching screen before this activity starts and read by every method here.
	 * saveResult changes the name and code on this same object, so the caller's reference sees the
	 * edits.
	 */
	public static PointRecord3				editingPoint = null;
	
	/**
	 * Looked up by the point's recordId in onCreate and may be null. The description list is made
	 * visible and filled only when it is non-null, and its subtype decides which rows appear.
	 */
	private SurveyRecord					descriptionData = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout is inflated before the guard so that the overridden finish, which looks up
		// inputViewCustom, runs against the real view tree even on the early-exit path.
		setContentView(R.layout.activity_offset_point_edit);
		
		// Every later step reads editingPoint.offsetRecord without a null check, so this guard has
		// to stay first.
		if (editingPoint == null || editingPoint.offsetRecord == null)
		{
			finish();
			return;
		}
		
		// This can return null for points that have no attached description record.
		// fillPointDetails handles that case by leaving the description list empty.
		descriptionData = ProjectDatabase.getInstance().getPointRecord(editingPoint.recordId);
		
		// A dot badge on the image-note button marks that a photo or sketch already exists for
		// this record.
		if(ProjectDatabase.getInstance().hasPointImage(editingPoint.recordId))
		{
			Button buttonImageNote = (Button)this.findViewById(R.id.button_ImageNote);
			buttonImageNote.setText(TextUtil.appendDotBadge(buttonImageNote.getText().toString()));
		}

		// This must run after descriptionData is loaded, because fillPointDetails reads it.
		setupViews();

		focusView(R.id.editText_Name);
	}

	/**
	 * The first finish call only hides the custom input panel if it is visible and keeps the
	 * screen open. A later call, once the panel is gone, really closes the activity.
	 */
	@Override
	public void finish()
	{
		View inputViewCustom = this.findViewById(R.id.inputViewCustom);
		if (inputViewCustom != null && inputViewCustom.getVisibility() == View.VISIBLE)
		{
			inputViewCustom.setVisibility(View.GONE);
			return;
		}

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		// The image-note button's view id doubles as the request code passed to
		// startActivityForResult in onClick.
		if (R.id.button_ImageNote == requestCode)
		{
			// Result code 100 from the sketch screen triggers a badge refresh. The label is
			// rebuilt from the string resource, not from the current text, so the dot is never
			// appended twice.
			if (100 == resultCode)
			{
				Button buttonImageNote = (Button)this.findViewById(R.id.button_ImageNote);
				if(ProjectDatabase.getInstance().hasPointImage(editingPoint.recordId))
				{
					buttonImageNote.setText(TextUtil.appendDotBadge(getString(R.string.button_image_note)));
				}
				else
				{
					buttonImageNote.setText(getString(R.string.button_image_note));
				}
			}

			// The static handoff is cleared whatever result came back, so the sketch screen does
			// not keep a stale point.
			PhotoSketchActivity.currentRecord = null;
			return;
		}

		// Only the low 16 bits are compared. A request code such as 66647 (0x10457) still matches,
		// because its low 16 bits are 0x0457, which is 1111.
		if(1111 == (requestCode & 0XFFFF))
		{
			CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner)this.findViewById(R.id.editText_Code);
			// The code list is reloaded before the returned value is applied, since the library
			// may have been edited on the other screen.
			editTextCode.reloadCodes();

			if (data != null)
			{
				String result = data.getStringExtra("resultValue");
				if(result != null)
				{
					// With addCode true, the new code is appended after a slash, so an existing
					// "A" plus a result "B" becomes "A/B". An empty box just takes "B", and
					// addCode false replaces the text outright.
					boolean isAppend = data.getBooleanExtra("addCode", false);
					if (isAppend)
					{
						String originalCode = this.getTextById(R.id.editText_Code);
						if(!originalCode.isEmpty())
						{
							result = originalCode + "/" + result;
						}
					}
					
					setTextById(R.id.editText_Code, result);
				}
			}
		}
	}

	/**
	 * Called from onCreate and again from onConfigurationChanged, each time after setContentView.
	 * It therefore always overwrites the boxes with editingPoint's stored name and code.
	 */
	protected void setupViews()
	{
		setTextById(R.id.editText_Name, editingPoint.name);
		setTextById(R.id.editText_Code, editingPoint.code);
		
		CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
		// The custom keyboard is bound only when the view exists in this layout and the system
		// configuration reports ready. Otherwise the boxes keep their default input handling.
		if (null != inputViewCustom && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputViewCustom);
			bindInputView(R.id.editText_Code, inputViewCustom);
		}

		// Both buttons are routed to onClick, which tells them apart by view id.
		setClickListenerById(R.id.button_ImageNote, this);
		setClickListenerById(R.id.button_OK, this);

		fillPointDetails();
	}

	/**
	 * Each list is cleared before rows are added, so running this again after a configuration
	 * change does not duplicate rows. The coordinates come from offsetRecord, the computed offset
	 * point.
	 */
	public void fillPointDetails()
	{
		UnitType unit = ProjectManager.getInstance().getLengthUnit();
		AngleFormat anglelLatLonFormat = ProjectManager.getInstance().getLatLonFormat();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

		CustomTextViewListLayout coordLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Coordinate);
		coordLayout.clearValues();

		tagBLHCoord	blhCoord = editingPoint.offsetRecord.blhCoord;
		tagNEhCoord nehCoord = editingPoint.offsetRecord.nehCoord;

		//	Latitude, Longitude
		String	szLatitude = anglelLatLonFormat.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
		// The left column is always latitude then longitude. With north-first display the right
		// column pairs latitude with N and longitude with E; otherwise latitude sits beside E and
		// longitude beside N.
		if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			coordLayout.addDoubleTextView(getString(R.string.string_lat), szLatitude,
					getString(R.string.string_n), TextUtil.formatDouble(unit.fromMeters(nehCoord.getNorth())) + unit.getSuffix());
		}
		else
		{
			coordLayout.addDoubleTextView(getString(R.string.string_lat), szLatitude,
					getString(R.string.string_e), TextUtil.formatDouble(unit.fromMeters(nehCoord.getEast())) + unit.getSuffix());
		}

		String	szLongitude = anglelLatLonFormat.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST);
		if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			coordLayout.addDoubleTextView(getString(R.string.string_lon), szLongitude,
					getString(R.string.string_e), TextUtil.formatDouble(unit.fromMeters(nehCoord.getEast())) + unit.getSuffix());
		}
		else
		{
			coordLayout.addDoubleTextView(getString(R.string.string_lon), szLongitude,
					getString(R.string.string_n), TextUtil.formatDouble(unit.fromMeters(nehCoord.getNorth())) + unit.getSuffix());
		}

		//  Altitude, Height
		coordLayout.addDoubleTextView(getString(R.string.string_alt), TextUtil.formatDouble(unit.fromMeters(blhCoord.getHeight())) + unit.getSuffix(),
				getString(R.string.string_h), TextUtil.formatDouble(unit.fromMeters(nehCoord.getHeight())) + unit.getSuffix());

		CustomTextViewListLayout paramLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Param);
		paramLayout.clearValues();

		// This holds the underlying observation, which feeds the tilt, scale, correction,
		// precision and reference-station sections below. It stays null for offset records of any
		// other type, which then show only the parameter rows and time.
		CoordSystemRecord record = null;
		if (editingPoint.offsetRecord instanceof TiltLaserRecord)
		{
			// Laser records show the measured slope distance and azimuth, then the horizontal
			// distance and height difference the record derives from them.
			record = ((TiltLaserRecord) editingPoint.offsetRecord).observation;
			paramLayout.addDoubleTextView(getString(R.string.string_laser_distance), TextUtil.formatDouble(unit.fromMeters(((TiltLaserRecord)editingPoint.offsetRecord).measuredDistance)) + unit.getSuffix(),
					getString(R.string.string_azimuth),	angleFormat.formatWithMode(((TiltLaserRecord)editingPoint.offsetRecord).getAzimuth()));
			paramLayout.addDoubleTextView(getString(R.string.string_offset_distance), TextUtil.formatDouble(unit.fromMeters(((TiltLaserRecord)editingPoint.offsetRecord).getHorizontalDistance())) + unit.getSuffix(),
					getString(R.string.string_display_bar_height_diff),	TextUtil.formatDouble(unit.fromMeters(((TiltLaserRecord)editingPoint.offsetRecord).getHeightDifference())) + unit.getSuffix());

		}
		else if(editingPoint.offsetRecord instanceof OffsetSurveyRecord)
		{
			// Offset-survey records show the back azimuth plus the offset distance and offset
			// height stored on the record.
			record = ((OffsetSurveyRecord) editingPoint.offsetRecord).surveyData;
			paramLayout.addTextView(getString(R.string.string_azimuth),	angleFormat.formatWithMode(((OffsetSurveyRecord)editingPoint.offsetRecord).getBackAzimuth()));
			paramLayout.addDoubleTextView(getString(R.string.string_offset_distance), TextUtil.formatDouble(unit.fromMeters(((OffsetSurveyRecord)editingPoint.offsetRecord).getOffsetDistance())) + unit.getSuffix(),
					getString(R.string.string_display_bar_height_diff),	TextUtil.formatDouble(unit.fromMeters(((OffsetSurveyRecord)editingPoint.offsetRecord).getOffsetHeight())) + unit.getSuffix());

		}

		// The local time row is added for every offset record, whether or not an observation was
		// found.
		paramLayout.addTextView(getString(R.string.label_point_detail_localTime), editingPoint.offsetRecord.dateTime.toString());

		if(null != record)
		{
			// Tilt rows are added only when getScaleFactor() is at most 1; a value of 2 or more
			// skips them. Sensor types compare by their numeric values: bubble or higher adds the
			// tilt angle, and incline or higher also adds the projection azimuth.
			if (record.getScaleFactor() <= 1)
			{
				if (record.getSensorType().getValue() >= SensorType.TYPE_SENSOR_BUBBLE.getValue())
				{
					coordLayout.addTextView(getString(R.string.string_incline_angle), angleFormat.formatWithMode(record.getTiltAngle()));
				}

				if (record.getSensorType().getValue() >= SensorType.TYPE_SENSOR_INCLINE.getValue())
				{
					coordLayout.addTextView(getString(R.string.string_projection_azimuth_angle), angleFormat.formatWithMode(record.getTiltAzimuth()));
				}
			}

			// When the observation carries its own RTCM coordinate-system parameters, the scale
			// factor is computed from them at the point's latitude, longitude and height.
			// Otherwise the current coordinate-system manager computes it at the same position.
			// Either way it is shown to 10 decimals.
			tagRtcmCoordinateSystemParameter		rtcmCoordinateSystemParameter = record.getRtcmCoordSystemParameter();
			if (rtcmCoordinateSystemParameter != null)
			{
				CRtcm31Convert rtcm31Convert = new CRtcm31Convert();
				rtcm31Convert.setParameter(rtcmCoordinateSystemParameter);
				double scaleFactor = rtcm31Convert.getScaleFactor(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight());

				coordLayout.addTextView(getString(R.string.label_point_detail_scale_factor), TextUtil.formatDouble(scaleFactor, 10));
			}
			else
			{
				double scaleFactor = CoordSystemManager2.getInstance().getScaleFactor(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight());

				coordLayout.addTextView(getString(R.string.label_point_detail_scale_factor), TextUtil.formatDouble(scaleFactor, 10));
			}

			// The combined scale factor row appears only while the scale-factor manager is
			// enabled.
			if (ScaleFactorManager.getInstance().isEnabled())
			{
				coordLayout.addTextView(getString(R.string.string_combined_scale_factor), TextUtil.formatDouble(ScaleFactorManager.getInstance().combinedScale, 10));
			}

			BaseCorrectData		baseCorrect = record.getAntenna();
			PointPairRecord		pointPairRecord = record.getCoordTransform();

			// With both a base correction and a point pair, the correction and the transect
			// difference are shown side by side and the correction rows below follow. The
			// transect rows below show only without a base correction.
			if (null != baseCorrect && null != pointPairRecord)
			{
				tagNEhCoord	nehCorrTranslate = baseCorrect.getCorrection();
				tagNEhCoord nehTransectCorrection = record.offsetCoord;
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					coordLayout.addDoubleTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unit.fromMeters(nehCorrTranslate.getNorth())) + unit.getSuffix(),
							getString(R.string.string_display_bar_transect_diff_north), TextUtil.formatDouble(unit.fromMeters(nehTransectCorrection.getNorth())) + unit.getSuffix());
					coordLayout.addDoubleTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unit.fromMeters(nehCorrTranslate.getEast())) + unit.getSuffix(),
							getString(R.string.string_display_bar_transect_diff_east), TextUtil.formatDouble(unit.fromMeters(nehTransectCorrection.getEast())) + unit.getSuffix());
				}
				else
				{
					coordLayout.addDoubleTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unit.fromMeters(nehCorrTranslate.getEast())) + unit.getSuffix(),
							getString(R.string.string_display_bar_transect_diff_east), TextUtil.formatDouble(unit.fromMeters(nehTransectCorrection.getEast())) + unit.getSuffix());
					coordLayout.addDoubleTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unit.fromMeters(nehCorrTranslate.getNorth())) + unit.getSuffix(),
							getString(R.string.string_display_bar_transect_diff_north), TextUtil.formatDouble(unit.fromMeters(nehTransectCorrection.getNorth())) + unit.getSuffix());
				}

				coordLayout.addDoubleTextView(getString(R.string.label_adjustment_value_height), TextUtil.formatDouble(unit.fromMeters(nehCorrTranslate.getHeight())) + unit.getSuffix(),
						getString(R.string.string_display_bar_transect_diff_height), TextUtil.formatDouble(unit.fromMeters(nehTransectCorrection.getHeight())) + unit.getSuffix());
			}
			// Without a base correction but with a point pair, the transect differences are shown
			// instead, in the same north-first or east-first order as the coordinates.
			if (null != baseCorrect)
			{
				tagNEhCoord	neCorrTranslate = baseCorrect.getCorrection();
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					coordLayout.addTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unit.fromMeters(neCorrTranslate.getNorth())) + unit.getSuffix());
					coordLayout.addTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unit.fromMeters(neCorrTranslate.getEast())) + unit.getSuffix());
				}
				else
				{
					coordLayout.addTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unit.fromMeters(neCorrTranslate.getEast())) + unit.getSuffix());
					coordLayout.addTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unit.fromMeters(neCorrTranslate.getNorth())) + unit.getSuffix());
				}

				coordLayout.addTextView(getString(R.string.label_adjustment_value_height), TextUtil.formatDouble(unit.fromMeters(neCorrTranslate.getHeight())) + unit.getSuffix());
			}
			else if (null != pointPairRecord)
			{
				tagNEhCoord nehTransectCorrection = record.offsetCoord;
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					coordLayout.addTextView(getString(R.string.string_display_bar_transect_diff_north), TextUtil.formatDouble(unit.fromMeters(nehTransectCorrection.getNorth())) + unit.getSuffix());
					coordLayout.addTextView(getString(R.string.string_display_bar_transect_diff_east), TextUtil.formatDouble(unit.fromMeters(nehTransectCorrection.getEast())) + unit.getSuffix());
				}
				else
				{
					coordLayout.addTextView(getString(R.string.string_display_bar_transect_diff_east), TextUtil.formatDouble(unit.fromMeters(nehTransectCorrection.getEast())) + unit.getSuffix());
					coordLayout.addTextView(getString(R.string.string_display_bar_transect_diff_north), TextUtil.formatDouble(unit.fromMeters(nehTransectCorrection.getNorth())) + unit.getSuffix());
				}
				
				coordLayout.addTextView(getString(R.string.string_offset_label_offset_height), TextUtil.formatDouble(unit.fromMeters(nehTransectCorrection.getHeight())) + unit.getSuffix());
			}

			ScaleFactorManager.getInstance().refresh();

			// The precision and other lists are made visible only on this path, where an
			// observation exists.
			CustomTextViewListLayout precisionLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Precision);
			precisionLayout.setVisibility(View.VISIBLE);
			precisionLayout.clearValues();

			// Multiplying by 3.6 turns metres per second into kilometres per hour, so 2 m/s gives
			// 7.2.
			String  strSpeed = TextUtil.formatDouble(record.getVelocity() * 3.6);
			precisionLayout.addDoubleTextView(getString(R.string.label_point_detail_speed), strSpeed, 
					getString(R.string.label_point_detail_heading), angleFormat.formatWithMode(record.getAzimuth()));

			// Any value at or below 0.0001 is treated as absent and shown as "NA", so a PDOP of 0
			// reads "NA" while 1.8 is formatted. HRMS and VRMS are converted to the length unit
			// with its suffix.
			String  strPdop = record.getPdop() > 0.0001 ? TextUtil.formatDouble(record.getPdop()) : "NA";
			String  strHrms = record.getHrms() > 0.0001 ? TextUtil.formatDouble(unit.fromMeters(record.getHrms())) + unit.getSuffix() : "NA";
			precisionLayout.addDoubleTextView(getString(R.string.label_point_detail_pdop), strPdop, 
					getString(R.string.label_point_detail_hrms), strHrms);

			String  strHdop = record.getHdop() > 0.0001 ? TextUtil.formatDouble(record.getHdop()) : "NA";
			String  strVrms = record.getVrms() > 0.0001 ? TextUtil.formatDouble(unit.fromMeters(record.getVrms())) + unit.getSuffix() : "NA";
			precisionLayout.addDoubleTextView(getString(R.string.label_point_detail_hdop), strHdop, 
					getString(R.string.label_point_detail_vrms), strVrms);

			String  strVdop = record.getVdop() > 0.0001 ? TextUtil.formatDouble(record.getVdop()) : "NA";
			// The differential age is rounded up before formatting, so 2.3 seconds is shown as 3.
			precisionLayout.addDoubleTextView(getString(R.string.label_point_detail_vdop), strVdop, 
					getString(R.string.label_point_detail_diff_delay), TextUtil.formatDoubleAuto(Math.ceil(record.getAgeOfDiff()), true));

			precisionLayout.addDoubleTextView(getString(R.string.string_record_average_count), String.valueOf(record.getScaleFactor()), 
					getString(R.string.string_cut_angle), String.valueOf(record.getMinSatellites()));

			//	RefStation
			CustomTextViewListLayout otherLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Other);
			otherLayout.setVisibility(View.VISIBLE);
			otherLayout.clearValues();

			// The base ID, distance to the reference station, its position and its time appear
			// only when the observation carries a reference-station item.
			tagGnssRefStationItem refItem = record.getRefStation();
			if (null != refItem)
			{
				otherLayout.addDoubleTextView(getString(R.string.label_point_detail_base_id), refItem.getBaseId(), 
						getString(R.string.label_point_detail_ref_distance), TextUtil.formatDouble(unit.fromMeters(record.getRefStationDistance())) + unit.getSuffix());

				otherLayout.addDoubleTextView(getString(R.string.string_lat), anglelLatLonFormat.formatDirected(refItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), 
						getString(R.string.string_lon), anglelLatLonFormat.formatDirected(refItem.getLongitude(), AngleFormat.AXIS_EAST_WEST));
				tagDateTime	dateTimeRef = refItem.getDateTime();
				// The year is zero-padded to four digits and every other field to two.
				String szDateTime = TextUtil.format2("%04d-%02d-%02d %02d:%02d:%02d", dateTimeRef.getYear(), dateTimeRef.getMonth(), dateTimeRef.getDay(), 
											dateTimeRef.getHour(), dateTimeRef.getMinute(), dateTimeRef.getSecond());
				// The right-hand pair has an empty label, so the reference time sits alone beside
				// the altitude.
				otherLayout.addDoubleTextView(getString(R.string.string_alt), TextUtil.formatDouble(unit.fromMeters(refItem.getAltitude())) + unit.getSuffix(), 
						"", szDateTime);
			}

			tagItrfParameter itrfParameter = record.getItrfParameter();
			// The coordinate-frame row is skipped both when no ITRF parameter exists and when its
			// type is TYPE_ITRF_NULL.
			if (null != itrfParameter && itrfParameter.getType() != ItrfType.TYPE_ITRF_NULL)
			{
				otherLayout.addTextView(getString(R.string.string_coordinate_frame), CoordSystemLabels.getItrfTypeName(itrfParameter.getType()));
			}

			otherLayout.addTextView(getString(R.string.string_instrument_serial_no), record.getGeoidModelName());
		}
		
		CustomTextViewListLayout descriptionLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_DescriptionData);
		descriptionLayout.clearValues();
		
		// Only the three record subtypes below add rows. Any other non-null subtype leaves the
		// now-visible list empty.
		if (null != descriptionData)
		{
			descriptionLayout.setVisibility(View.VISIBLE);
			if (descriptionData instanceof SwPointRecord)
			{
				SwPointRecord pointRecord = (SwPointRecord)descriptionData;
				descriptionLayout.addDoubleTextView(AppHelper.getStringById(R.string.string_entity_type), pointRecord.pointType.getName(), 
						AppHelper.getStringById(R.string.string_sw_geology), pointRecord.geologyType.getName());

				// The code row is added only for point types whose value exceeds POINT_TYPE_7's.
				if (pointRecord.pointType.getValue() > SwPointType.POINT_TYPE_7.getValue())
				{
					descriptionLayout.addTextView(AppHelper.getStringById(R.string.string_code), pointRecord.getCode());
				}
				
			}
			else if (descriptionData instanceof DhPointRecord)
			{
				DhPointRecord pointRecord = (DhPointRecord)descriptionData;
				// Types covering a single point show just the display name. Multi-point types
				// append the 1-based sub-index, so subIndex 0 shows as "Name(1)".
				if (pointRecord.pointType.getPointCount() <= 1)
				{
					descriptionLayout.addTextView(getString(R.string.string_data_type), pointRecord.pointType.getDisplayName());
				}
				else
				{
					descriptionLayout.addTextView(getString(R.string.string_data_type), 
						String.format("%s(%d)", pointRecord.pointType.getDisplayName(), pointRecord.subIndex+1)
						);
				}
				switch (pointRecord.pointType)
				{
				case POINT_TYPE_F:
					descriptionLayout.addTextView(AppHelper.getStringById(R.string.string_point_code), pointRecord.pointCode.getDisplayName());
					break;
				case POINT_TYPE_3:
					descriptionLayout.addDoubleTextView(AppHelper.getStringById(R.string.string_flag_span), pointRecord.flagSpan.getDisplayName(),
							AppHelper.getStringById(R.string.string_pole_type), pointRecord.poleType.getDisplayName());

					descriptionLayout.addDoubleTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unit.fromMeters(pointRecord.poleHeight)) + unit.getSuffix(), 
							AppHelper.getStringById(R.string.string_span_angle), angleFormat.formatWithMode(pointRecord.spanAngle));
					break;
				case POINT_TYPE_4:
					descriptionLayout.addDoubleTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unit.fromMeters(pointRecord.poleHeight)) + unit.getSuffix(), 
							AppHelper.getStringById(R.string.string_width), TextUtil.formatDouble(unit.fromMeters(pointRecord.width)) + unit.getSuffix());

					// Series-200 gutter roads show the room length next to the road code; any
					// other road shows the span angle there instead.
					if (pointRecord.gutterRoad.isSeries200())
					{
						descriptionLayout.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), pointRecord.gutterRoad.getDisplayName(),
								AppHelper.getStringById(R.string.label_detail_electric_room_length), TextUtil.formatDouble(unit.fromMeters(pointRecord.roomLength)) + unit.getSuffix());								
					}
					else
					{
						descriptionLayout.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), pointRecord.gutterRoad.getDisplayName(),
								AppHelper.getStringById(R.string.string_span_angle), angleFormat.formatWithMode(pointRecord.spanAngle));
					}
					break;
				case POINT_TYPE_5:
					// Type-5 details are shown only for subIndex 1, the second point of the group.
					// Type 6 below shows pole height only for subIndex 2, the third point.
					if (pointRecord.subIndex == 1)
					{
						if (pointRecord.gutterRoad.isSeries200())
						{
							descriptionLayout.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), pointRecord.gutterRoad.getDisplayName(),
									AppHelper.getStringById(R.string.label_detail_electric_room_length), TextUtil.formatDouble(unit.fromMeters(pointRecord.roomLength)) + unit.getSuffix());								
						}
						else
						{
							descriptionLayout.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), pointRecord.gutterRoad.getDisplayName(),
									AppHelper.getStringById(R.string.string_span_angle), angleFormat.formatWithMode(pointRecord.spanAngle));							
						}
						
						descriptionLayout.addTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unit.fromMeters(pointRecord.poleHeight)) + unit.getSuffix());
					}
					break;
				case POINT_TYPE_6:
					if (pointRecord.subIndex == 2)
					{
						descriptionLayout.addTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unit.fromMeters(pointRecord.poleHeight)) + unit.getSuffix());
					}
					break;
				default:
					break;
				}
			}
			else if (descriptionData instanceof ElectricTextRecord)
			{
				ElectricTextRecord pointRecord = (ElectricTextRecord)descriptionData;

				// The custom function index is the configured survey type's code minus the custom
				// base code, so a type coded two above SURVEY_TYPE_CUSTOM selects function 2. A
				// null table adds no rows.
				CodeTable codeTable = ElectricFunctionLibrary.getInstance().getCustomFunction(ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
				if (codeTable != null)
				{
					// The loop stops at the shorter of the field count and the stored texts, so a
					// record with fewer texts than fields never indexes past its list. The name
					// and code fields are skipped because they are already in the edit boxes.
					for (int i=0; i < codeTable.getFieldCount() && i < pointRecord.texts.size(); ++i)
					{
						if (i == codeTable.getNameIndex() || i == codeTable.getCodeIndex())
						{
							continue;
						}
						descriptionLayout.addTextView(codeTable.getAttr(i).getName(), pointRecord.texts.get(i));
					}
				}				
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_OK)
		{
			saveResult();
		}
		else if (v.getId() == R.id.button_ImageNote)
		{
			Intent intent = new Intent(this, PhotoSketchActivity.class);
			// The point is handed over through a static field rather than the intent;
			// onActivityResult clears it again.
			PhotoSketchActivity.currentRecord = editingPoint;
			this.startActivityForResult(intent, R.id.button_ImageNote);
		}
	}
	
	/**
	 * Name and code are compared by exact string equality. When neither differs, no result is set
	 * here and the screen simply closes.
	 */
	private void saveResult()
	{
		boolean		bDataChanged = false;
		String		name = getTextById(R.id.editText_Name);
		String		code = getTextById(R.id.editText_Code);
		
		if (!name.equals(editingPoint.name))
		{
			bDataChanged = true;
			editingPoint.name = name;
		}
		
		if (!code.equals(editingPoint.code))
		{
			bDataChanged = true;
			editingPoint.code = code;
		}
	
		//	Control Data Changed
		if (bDataChanged)
		{
			Intent intent = new Intent();
	
			// The list position the caller passed in is echoed back, or -1 if none was supplied,
			// together with the offset-survey point type.
			intent.putExtra("Position", this.getIntent().getIntExtra("Position", -1));
			intent.putExtra("PointType", PointType.POINT_TYPE_OFFSET_SURVEY.getValue());
	
			setResult(998, intent);
		}
		
		// The input panel is hidden first, because otherwise the overridden finish would only hide
		// it and leave the screen open.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		
		finish();
	}

	/**
	 * Reapplies the chosen language, then inflates a fresh layout. The badge and setupViews are
	 * redone because the old views are gone, and any unsaved text in the boxes is replaced by
	 * editingPoint's values.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(R.layout.activity_offset_point_edit);

		if(ProjectDatabase.getInstance().hasPointImage(editingPoint.recordId))
		{
			Button buttonImageNote = (Button)this.findViewById(R.id.button_ImageNote);
			buttonImageNote.setText(TextUtil.appendDotBadge(buttonImageNote.getText().toString()));
		}

		setupViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Any key that AppHelper recognises as a device key saves and closes, as the OK button
		// does.
		if (AppHelper.isKnownDeviceCode(keyCode))
		{
			saveResult();
			return true;
		}

		// Only the code-library shortcut is looked up for this screen. Keys mapped to other
		// functions fall through to the default key handling.
		ArrayList<FunctionType> filterFunction = new ArrayList<>();
		filterFunction.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
		FunctionType fnType = ShortcutManager.getInstance().findFunctionByKey(keyCode, filterFunction);
		if (fnType != FunctionType.FUNCTION_TYPE_NULL)
		{
			FunctionDispatcher.getInstance().executeFunction(fnType.getId());
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
