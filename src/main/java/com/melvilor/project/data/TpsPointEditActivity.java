/*
 * Shows and edits a total-station survey point passed in through the static pointData field, which
 * must be set before the activity starts. refreshViews fills the name and code boxes and copies
 * the record's target correction into targetParam. refreshDetails shows angles, coordinates,
 * station setup and database attributes, recomputed on a temporary copy whenever targetParam
 * differs from the stored correction. The target settings screen (request 1421) edits only
 * targetParam. savePoint writes name, code and target back into pointData only on OK or a device
 * key, and reports the change with result code 998.
 */
package com.melvilor.project.data;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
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
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.setting.TpsSurveyHeightSettingActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.electric.ElectricFunctionLibrary;
import com.melvilor.survey.electric.ElectricTextRecord;
import com.melvilor.survey.electric.SurveyType;
import com.melvilor.survey.custom.AttributeCustomRecord;
import com.melvilor.survey.record.BaseRecord;
import com.melvilor.survey.record.PointRecord;
import com.melvilor.survey.record.SurveyRecord;
import com.melvilor.survey.record.PointRecord3;

import app.dict.io.CodeTable;
import survey.geometry.PolarObservation;
import survey.geometry.TargetReading;
import survey.geometry.TargetType;

import java.util.ArrayList;

public class TpsPointEditActivity  extends CommonBaseActivity implements View.OnClickListener {

	/**
	 * Static input shared with the caller and with PhotoSketchActivity.currentRecord. savePoint
	 * changes it in place, so whoever holds this object sees the edits even before the result
	 * arrives.
	 */
	public static PointRecord3 pointData = null;
	/**
	 * Attribute record loaded from ProjectDatabase by pointData.recordId in onCreate. It decides
	 * which description rows refreshDetails adds; when it is null the list is only cleared.
	 */
	private SurveyRecord description = null;
	/**
	 * Working copy of the target type, distance and constant. refreshViews overwrites it from the
	 * record, a 1421 result changes it, and only savePoint copies it into the record.
	 */
	private TargetReading targetParam = new TargetReading();
	
	/**
	 * Name and code are compared with equals. The target counts as changed when its type differs,
	 * or when the distance or constant differs by more than 0.0001; 1.5000 against 1.50005 counts
	 * as unchanged. Only a changed target replaces the record's correction and recalculates its
	 * coordinates.
	 */
	private void savePoint() {
		String name = getTextById(R.id.editText_Name);
		String code = getTextById(R.id.editText_Code);
		
		boolean dataChanged = false;
		
		// 点名变更了
		if (!name.equals(pointData.name) || !code.equals(pointData.code)) {
			pointData.name = name;
			pointData.code = code;
			dataChanged = true;
		}

		// 判断碎部点数据有没有发生变化
		BaseRecord baseRecord = pointData.tpsRecord;
		
		if(baseRecord instanceof PointRecord)
		{
			PointRecord pointRecord = (PointRecord)baseRecord;

			TargetReading tempTarget = pointRecord.gridCoord.correction;
			
			if (tempTarget.type != targetParam.type
					|| Math.abs(tempTarget.getDistance() - targetParam.getDistance()) > 0.0001
					|| Math.abs(tempTarget.getConstant() - targetParam.getConstant()) > 0.0001) {
				tempTarget.copyFrom(targetParam);

				pointRecord.calculateCoordinates();
				
				dataChanged = true;
			}
		}
		
		// setResult is called only when something changed, so an unchanged point returns whatever
		// result was already set. Position echoes the caller's extra, or -1 if none was passed.
		if(dataChanged)
		{
			Intent intent = new Intent();
			intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
			intent.putExtra("PointType", PointType.POINT_TYPE_TPS_SURVEY.getValue());
			setResult(998, intent);
		}
		
		// The overridden finish() only hides a visible custom input view and returns, so the view
		// is hidden first to let this call close the screen.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		this.finish();
	}	
	


	/**
	 * Fills three lists: observation values and coordinates, station setup parameters, and
	 * description attributes. It leaves pointData untouched so the preview can reflect unsaved
	 * target edits.
	 */
	public void refreshDetails()
	{
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		
		CustomTextViewListLayout anglesTextListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Coordinate);
		anglesTextListLayout.clearValues();			

		BaseRecord baseRecord = pointData.tpsRecord;
		
		if(baseRecord instanceof PointRecord)
		{
			PointRecord pointRecord = (PointRecord)baseRecord;
			
			TargetReading tempTarget = pointRecord.gridCoord.correction;
			// Uses the same change test as savePoint. On a difference it works on a fresh copy
			// with targetParam applied and recalculated, so the stored record stays as it was
			// until the user saves.
			if (tempTarget.type != targetParam.type
					|| Math.abs(tempTarget.getDistance() - targetParam.getDistance()) > 0.0001
					|| Math.abs(tempTarget.getConstant() - targetParam.getConstant()) > 0.0001) {

				pointRecord = new PointRecord();
				pointRecord.copyFrom(baseRecord);

				pointRecord.gridCoord.correction.copyFrom(targetParam);
				pointRecord.calculateCoordinates();
			}
			
			PolarObservation observation = pointRecord.getValidGridCoord();
			tagNEhCoord neh = pointRecord.getNeCoord();
			
			if(observation != null && neh != null)
			{
				// The shown horizontal angle is the observation bearing plus the record offset,
				// passed through NumberParser.normalizeAngle.
				double dHzAngle = observation.getBearing() + pointRecord.getOffset();
				dHzAngle = NumberParser.normalizeAngle(dHzAngle);
				
				anglesTextListLayout.addDoubleTextView("VA:", angleFormat.formatSigned(observation.getAdjustedAngle(), AngleFormat.MODE_DEFAULT, 1, true),
						"HA:", angleFormat.formatSigned(dHzAngle, AngleFormat.MODE_DEFAULT, 1, true));
				
				// Each row pairs a distance with one coordinate. With north-first display, SD
				// pairs with N and HD with E; otherwise SD pairs with E and HD with N. Either way
				// the coordinates read in the configured order.
				if(SystemConfig.getInstance().isDisplayNorthFirst())
				{
					anglesTextListLayout.addDoubleTextView("SD:", TextUtil.formatDouble(unitType.fromMeters(observation.getSlopeDistance())) + unitType.getSuffix(),
							getString(R.string.string_n) + ":", TextUtil.formatDouble(unitType.fromMeters(neh.getNorth())) + unitType.getSuffix());
				}
				else
				{
					anglesTextListLayout.addDoubleTextView("SD:", TextUtil.formatDouble(unitType.fromMeters(observation.getSlopeDistance())) + unitType.getSuffix(),
							getString(R.string.string_e) + ":", TextUtil.formatDouble(unitType.fromMeters(neh.getEast())) + unitType.getSuffix());
				}
				
				if(SystemConfig.getInstance().isDisplayNorthFirst())
				{
					anglesTextListLayout.addDoubleTextView("HD:", TextUtil.formatDouble(unitType.fromMeters(observation.getHorizontalDistance())) + unitType.getSuffix(),
							getString(R.string.string_e) + ":", TextUtil.formatDouble(unitType.fromMeters(neh.getEast())) + unitType.getSuffix());
				}
				else
				{
					anglesTextListLayout.addDoubleTextView("HD:", TextUtil.formatDouble(unitType.fromMeters(observation.getHorizontalDistance())) + unitType.getSuffix(),
							getString(R.string.string_n) + ":", TextUtil.formatDouble(unitType.fromMeters(neh.getNorth())) + unitType.getSuffix());
				}
				anglesTextListLayout.addDoubleTextView("VD:", TextUtil.formatDouble(unitType.fromMeters(observation.getHeightDifference())) + unitType.getSuffix(),
						getString(R.string.string_h) + ":", TextUtil.formatDouble(unitType.fromMeters(neh.getHeight())) + unitType.getSuffix());
			}
			
			// The time comes from the original record even when a recalculated copy is displayed.
			anglesTextListLayout.addTextView(getString(R.string.label_point_detail_localTime), baseRecord.getDateTime().toString());	

			CustomTextViewListLayout paramTextListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Param);
			paramTextListLayout.clearValues();
			
			// Station data is taken from the possibly recalculated copy. Its x value is shown as
			// northing and its y value as easting.
			Backsight backsight = pointRecord.getPointData();
			
			paramTextListLayout.addTextView(getString(R.string.string_station_setup_point), backsight.point.name);
			
			// In landscape each value gets its own row; in portrait the values are paired two per
			// row, in the same north/east order rule.
			if(AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			{
				if(SystemConfig.getInstance().isDisplayNorthFirst())
				{
					paramTextListLayout.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(backsight.point.x)) + unitType.getSuffix());
					paramTextListLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(backsight.point.y)) + unitType.getSuffix());		
				}
				else
				{
					paramTextListLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(backsight.point.y)) + unitType.getSuffix());
					paramTextListLayout.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(backsight.point.x)) + unitType.getSuffix());		
				}
				paramTextListLayout.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(backsight.point.z)) + unitType.getSuffix());
				paramTextListLayout.addTextView(getString(R.string.string_instrument_height), TextUtil.formatDouble(unitType.fromMeters(backsight.targetHeight)) + unitType.getSuffix());						
			}
			else
			{
				if(SystemConfig.getInstance().isDisplayNorthFirst())
				{
					paramTextListLayout.addDoubleTextView(getString(R.string.string_northing),
							TextUtil.formatDouble(unitType.fromMeters(backsight.point.x)) + unitType.getSuffix(),
							getString(R.string.string_easting),
							TextUtil.formatDouble(unitType.fromMeters(backsight.point.y)) + unitType.getSuffix());
				}
				else
				{
					paramTextListLayout.addDoubleTextView(getString(R.string.string_easting),
							TextUtil.formatDouble(unitType.fromMeters(backsight.point.y)) + unitType.getSuffix(),
							getString(R.string.string_northing),
							TextUtil.formatDouble(unitType.fromMeters(backsight.point.x)) + unitType.getSuffix());
				}
				
				paramTextListLayout.addDoubleTextView(getString(R.string.string_elevation),
						TextUtil.formatDouble(unitType.fromMeters(backsight.point.z)) + unitType.getSuffix(),
						getString(R.string.string_instrument_height),
						TextUtil.formatDouble(unitType.fromMeters(backsight.targetHeight)) + unitType.getSuffix());						
			}
			paramTextListLayout.addTextView(getString(R.string.string_station_setup_point_time), backsight.displayTime);
			paramTextListLayout.addTextView(getString(R.string.string_azimuth_diff), angleFormat.formatDefault(backsight.getCorrectedAzimuth(), true));			
		}
		
		

		CustomTextViewListLayout descTextList = (CustomTextViewListLayout) findViewById(R.id.linearLayout_DescriptionData);
		descTextList.clearValues();

		if (description != null) {
			descTextList.setVisibility(View.VISIBLE);
			
			if (description instanceof com.melvilor.survey.electric.sw.SwPointRecord) {
				com.melvilor.survey.electric.sw.SwPointRecord pointRecord = (com.melvilor.survey.electric.sw.SwPointRecord) description;
				
				descTextList.addDoubleTextView(AppHelper.getStringById(R.string.string_entity_type), 	pointRecord.pointType.getName(),
						AppHelper.getStringById(R.string.string_sw_geology), 						pointRecord.geologyType.getName());
				
				// The code row is added only for point types whose value is above POINT_TYPE_7's
				// value.
				if(pointRecord.pointType.getValue() > com.melvilor.survey.electric.sw.SwPointType.POINT_TYPE_7.getValue())
				{
					descTextList.addTextView(AppHelper.getStringById(R.string.string_code), 		pointRecord.getCode());
				}
			} else if (description instanceof com.melvilor.survey.electric.dh.DhPointRecord) {
				com.melvilor.survey.electric.dh.DhPointRecord pointRecord = (com.melvilor.survey.electric.dh.DhPointRecord) description;
				
				// Types spanning several points show subIndex as a 1-based suffix, so subIndex 0
				// is shown as "(1)".
				if(pointRecord.pointType.getPointCount() <= 1)
				{
					descTextList.addTextView(getString(R.string.string_data_type), pointRecord.pointType.getDisplayName());
				}
				else
				{
					descTextList.addTextView(getString(R.string.string_data_type), 
							String.format("%s(%d)", pointRecord.pointType.getDisplayName(), (pointRecord.subIndex + 1)));
				}
				
				switch (pointRecord.pointType) {
				case POINT_TYPE_F:
					descTextList.addTextView(AppHelper.getStringById(R.string.string_point_code), pointRecord.pointCode.getDisplayName());
					break;
					
				
				case POINT_TYPE_3:
					descTextList.addDoubleTextView(AppHelper.getStringById(R.string.string_flag_span),pointRecord.flagSpan.getDisplayName(),
							AppHelper.getStringById(R.string.string_pole_type),	pointRecord.poleType.getDisplayName());
					descTextList.addDoubleTextView(AppHelper.getStringById(R.string.string_pole_height),TextUtil.formatDouble(unitType.fromMeters(pointRecord.poleHeight)) + unitType.getSuffix(),
							AppHelper.getStringById(R.string.string_span_angle),angleFormat.formatWithMode(pointRecord.spanAngle));
					break;
					
				case POINT_TYPE_4:
					descTextList.addDoubleTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unitType.fromMeters(pointRecord.poleHeight)) + unitType.getSuffix(),
							AppHelper.getStringById(R.string.string_width),	TextUtil.formatDouble(unitType.fromMeters(pointRecord.width)) + unitType.getSuffix());

					// Gutter roads in the 200 series show room length as the second value; all
					// others show the span angle.
					if (pointRecord.gutterRoad.isSeries200()) {
						descTextList.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), pointRecord.gutterRoad.getDisplayName(),
								AppHelper.getStringById(R.string.label_detail_electric_room_length), TextUtil.formatDouble(unitType.fromMeters(pointRecord.roomLength)) + unitType.getSuffix());
					} 
					else
					{
						descTextList.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), pointRecord.gutterRoad.getDisplayName(),
								AppHelper.getStringById(R.string.string_span_angle), angleFormat.formatWithMode(pointRecord.spanAngle));
					}
					break;
					
				case POINT_TYPE_5:
					// POINT_TYPE_5 adds rows only for subIndex 1, and POINT_TYPE_6 below only for
					// subIndex 2; other sub-points of these types show just the data type row.
					if(pointRecord.subIndex == 1)
					{
						if (pointRecord.gutterRoad.isSeries200()) {
							descTextList.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), pointRecord.gutterRoad.getDisplayName(),
									AppHelper.getStringById(R.string.label_detail_electric_room_length), TextUtil.formatDouble(unitType.fromMeters(pointRecord.roomLength)) + unitType.getSuffix());
						} 
						else
						{
							descTextList.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), pointRecord.gutterRoad.getDisplayName(),
									AppHelper.getStringById(R.string.string_span_angle), angleFormat.formatWithMode(pointRecord.spanAngle));
						}
						
						descTextList.addTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unitType.fromMeters(pointRecord.poleHeight)) + unitType.getSuffix());
					}
					break;
					
				case POINT_TYPE_6:
					if(pointRecord.subIndex == 2)
					{
						descTextList.addTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unitType.fromMeters(pointRecord.poleHeight)) + unitType.getSuffix());
					}
					break;
	
				default:
					break;
				}
			} else if (description instanceof ElectricTextRecord) {
				ElectricTextRecord record = (ElectricTextRecord) description;
				
				// The custom function index is the current survey type code minus the custom type
				// code. A survey type coded two above SURVEY_TYPE_CUSTOM selects function 2.
				CodeTable pointCode = ElectricFunctionLibrary.getInstance().getCustomFunction(
						ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
				if (pointCode != null) {
					// The loop stops at whichever is shorter, the field count or the stored texts,
					// so a record with fewer texts than fields shows only the texts it has.
					for (int i = 0; i < pointCode.getFieldCount() && i < record.texts.size(); ++i) {
						// name and code fields are already shown in the edit boxes
						if (i == pointCode.getNameIndex() || i == pointCode.getCodeIndex()) {
							continue;
						}
	
						descTextList.addTextView(pointCode.getAttr(i).getAlias(), record.texts.get(i));
					}
				}
			} else if (description instanceof AttributeCustomRecord) {
				AttributeCustomRecord record = (AttributeCustomRecord) description;
	
				// Names and values are paired by index up to the shorter list.
				for (int i = 0; i < record.names.size() && i < record.values.size(); ++i) {
					descTextList.addTextView(record.names.get(i), record.values.get(i));
				}
			}
		}
	}


	/**
	 * Also called after a configuration change. In that case it reloads name and code from
	 * pointData and the target from the record, which replaces any unsaved edits.
	 */
	protected void refreshViews()
	{
		setTextById(R.id.editText_Name, pointData.name);
		setTextById(R.id.editText_Code, pointData.code);
		setClickListenerById(R.id.linearLayout_Antenna, this);
		
		CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		// The custom input view is bound only when the layout has one and SystemConfig reports
		// ready.
		if(customInputView != null && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, 	customInputView);
			bindInputView(R.id.editText_Code, 	customInputView);
		}
		
		setClickListenerById(R.id.button_ImageNote, this);
		setClickListenerById(R.id.button_OK, 		this);

		// The image note button is hidden on devices that report no camera.
		if (Camera.getNumberOfCameras() == 0)
		{
			setVisibilityById(R.id.button_ImageNote, View.GONE);
		}

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		// When an image is already stored for this record, a dot badge is appended to the button
		// text.
		if (ProjectDatabase.getInstance().hasPointImage(pointData.recordId))
		{
			Button button_ImageNote = (Button) findViewById(R.id.button_ImageNote);
			button_ImageNote.setText(TextUtil.appendDotBadge(button_ImageNote.getText().toString()));
		}
		
		// apply paramters
		
		BaseRecord baseRecord = pointData.tpsRecord;
		
		if(baseRecord instanceof PointRecord)
		{
			setVisibilityById(R.id.linearLayout_SurveySettings, View.VISIBLE);
			
			PointRecord pointRecord = (PointRecord)baseRecord;
			
			// targetParam must be filled here before the summary text and refreshDetails below
			// read it. Non-PointRecord records leave it as it was.
			targetParam.copyFrom(pointRecord.gridCoord.correction);
			
			// Offset and multiple-measurement point types get a title suffix; other types keep the
			// default title.
			switch(pointData.getPointType())
			{
			case POINT_TYPE_TPS_ANGLE_OFFSET:
				setTitleText(TextUtil.format2("%s - %s", getString(R.string.title_point_details),getString(R.string.string_title_angle_offset_measure)));
				break;
				
			case POINT_TYPE_TPS_DISTANCE_OFFSET:
				setTitleText(TextUtil.format2("%s - %s", getString(R.string.title_point_details),getString(R.string.string_title_distance_offset_measure)));
				break;
				
			case POINT_TYPE_TPS_PLANE_OFFSET:
				setTitleText(TextUtil.format2("%s - %s", getString(R.string.title_point_details),getString(R.string.string_title_plane_offset_measure)));
				break;
			
			case POINT_TYPE_TPS_CYLINDER_OFFSET:
				setTitleText(TextUtil.format2("%s - %s", getString(R.string.title_point_details),getString(R.string.string_title_cylinder_offset_measure)));
				break;
			
			case POINT_TYPE_TPS_MULTIPLE:
				setTitleText(TextUtil.format2("%s - %s", getString(R.string.title_point_details),getString(R.string.string_tps_multiple_point)));
				break;
				
			default:
				break;
			}
		}
		
		// The summary is the type name and the distance in the project length unit. Prism and
		// remote-prism targets add the constant, formatted without unit conversion and always
		// suffixed "mm".
		String strTargetType = targetParam.type.getDisplayName() + ","
				+ TextUtil.formatDoubleAuto(unitType.fromMeters(targetParam.getDistance()), true) + unitType.getSuffix();
		
		
		if(targetParam.type == TargetType.TYPE_TARGET_PRISM
				|| targetParam.type == TargetType.TYPE_TARGET_REMOTE_PRISM)
		{
			strTargetType += ","+TextUtil.formatDoubleAuto(targetParam.getConstant(), true) + "mm";
		}
		setTextById(R.id.textView_AntennaValue, strTargetType);
		
		
		// Runs last because it compares against the targetParam set above.
		refreshDetails();
	}
	
    /**
     * Back and finish first close a visible custom input view; only a second call actually closes
     * the activity.
     */
    @Override
    public void finish() {
    	View inputViewCustom = findViewById(R.id.inputViewCustom);
    	if(inputViewCustom != null && inputViewCustom.getVisibility() == View.VISIBLE)
    	{
    		inputViewCustom.setVisibility(View.GONE);
    		
    		return;
    	}
    	
    	super.finish();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// 1421 and 1111 are compared using only the low 16 bits of requestCode, while the image
		// note check below uses the full value.
		int maskedCode = requestCode & 0xFFFF;
		
		if(1421 == maskedCode)
		{
			// resultCode is not checked here, so any returned data is applied. Missing extras fall
			// back to a prism target with distance and constant 0.0.
			if(data == null)
			{
				return;
			}
			
			targetParam.type		= TargetType.fromCode(data.getIntExtra("TargetMode", TargetType.TYPE_TARGET_PRISM.getCode()));
			targetParam.setDistance(data.getDoubleExtra("TargetHeight", 0.0));
			targetParam.prismConstant	= data.getDoubleExtra("PrismConstant", 0.0);
			
			// This only updates the preview and the summary; the record keeps its old target until
			// savePoint runs.
			refreshDetails();
			
			UnitType unitType = ProjectManager.getInstance().getLengthUnit();
			
			String strTargetType = targetParam.type.getDisplayName() + ","
					+ TextUtil.formatDoubleAuto(unitType.fromMeters(targetParam.getDistance()), true) + unitType.getSuffix();
			
			
			if(targetParam.type == TargetType.TYPE_TARGET_PRISM
					|| targetParam.type == TargetType.TYPE_TARGET_REMOTE_PRISM)
			{
				strTargetType += ","+TextUtil.formatDoubleAuto(targetParam.getConstant(), true) + "mm";
			}
			
			setTextById(R.id.textView_AntennaValue, strTargetType);
			return;
		}
		
		// The 1421 branch returns before this super call; every other request code reaches it.
		super.onActivityResult(requestCode, resultCode, data);
		
		if(R.id.button_ImageNote == requestCode)
		{
			// Result code 100 refreshes the badge according to whether an image is now stored. The
			// shared currentRecord is cleared whatever the result.
			if(100 == resultCode)
			{
				Button button_ImageNote = (Button) findViewById(R.id.button_ImageNote);
				
				if(ProjectDatabase.getInstance().hasPointImage(pointData.recordId))
				{
					button_ImageNote.setText( TextUtil.appendDotBadge(getString(R.string.button_image_note)));
				}
				else
				{
					button_ImageNote.setText(getString(R.string.button_image_note));
				}
			}
			
			PhotoSketchActivity.currentRecord = null;
			
			return;
		}
		
		if(1111 == maskedCode)
		{
			CustomEditTextCodeSpinner editCode = (CustomEditTextCodeSpinner)findViewById(R.id.editText_Code);
			// The code spinner's list is reloaded before the selected value is written back.
			editCode.reloadCodes();
			
			if(null != data)
			{
				String selectString = data.getStringExtra("resultValue");
				if(null != selectString)
				{
					// With addCode set, the selection is appended to a non-empty existing code
					// with "/", so "TREE" plus "POLE" gives "TREE/POLE". Otherwise the selection
					// replaces the code.
					if (data.getBooleanExtra("addCode", false)) {
						String strCode = getTextById(R.id.editText_Code);
						if (!strCode.isEmpty()) {
							selectString = strCode + "/" + selectString;
						}
					}
					
					setTextById(R.id.editText_Code, selectString);
				}
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_OK)
		{
			savePoint();
		}
		else if(v.getId() == R.id.button_ImageNote)
		{
			Intent intent = new Intent(this, PhotoSketchActivity.class);
			// PhotoSketchActivity reads the point through this static field, so it is set before
			// starting; onActivityResult clears it again.
			PhotoSketchActivity.currentRecord = pointData;
			
			startActivityForResult(intent, R.id.button_ImageNote);
		}
		else if(R.id.linearLayout_Antenna == v.getId())
		{
			// Sends the current working target, including unsaved changes, to the settings screen.
			// The results come back under request code 1421.
			Intent intentSetAntenna = new Intent();
			intentSetAntenna.putExtra("TargetMode", targetParam.type.getCode());
			intentSetAntenna.putExtra("TargetHeight", targetParam.getDistance());
			intentSetAntenna.putExtra("PrismConstant", targetParam.prismConstant);
			intentSetAntenna.setClass(this, TpsSurveyHeightSettingActivity.class);
			startActivityForResult(intentSetAntenna, 1421);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The locale is applied again and the layout inflated anew for the new configuration,
		// after which refreshViews rebinds every view.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		setContentView(R.layout.activity_tps_point_edit);
		
		refreshViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is set before the pointData check, so the screen can finish at once when
		// there is nothing to edit.
		setContentView(R.layout.activity_tps_point_edit);
		
		if(pointData == null || pointData.tpsRecord == null)
		{
			this.finish();
			return;
		}
		// Loaded only here, so refreshViews calls after a configuration change reuse this record.
		description = ProjectDatabase.getInstance().getPointRecord(pointData.recordId);
		
		refreshViews();
		focusView(R.id.editText_Name);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// A recognised device key saves and closes, the same as OK.
		if(AppHelper.isKnownDeviceCode(keyCode))
		{
			savePoint();
			return true;
		}

		// Only a shortcut bound to the code library is handled here; any other key falls through
		// to the default handling.
		ArrayList<FunctionType> typeList = new ArrayList<>();
		typeList.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
		FunctionType functionType = ShortcutManager.getInstance().findFunctionByKey(keyCode, typeList);
		if(functionType != FunctionType.FUNCTION_TYPE_NULL)
		{
			FunctionDispatcher.getInstance().executeFunction(functionType.getId());
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
