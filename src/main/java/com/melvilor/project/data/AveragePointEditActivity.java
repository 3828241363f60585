/*
 * Shows one averaged survey point, lets the user rename it and change its code, and sends a result
 * back to the screen that opened it. The point arrives through the static averagePoint field,
 * which must be set before launch; onCreate closes the screen at once if that field or its
 * averageRecord is null. initView fills the two text fields and wires the buttons, and
 * refreshDetails draws the averaged coordinates, one block per contributing point and any attached
 * survey record. saveInput writes the edits straight into the shared object. The result intent
 * carries only the position and the point type.
 */
package com.melvilor.project.data;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.electric.ElectricFunctionLibrary;
import com.melvilor.survey.electric.SurveyType;
import com.melvilor.survey.electric.ElectricTextRecord;
import com.melvilor.survey.electric.dh.DhPointRecord;
import com.melvilor.survey.electric.sw.SwPointRecord;
import com.melvilor.survey.electric.sw.SwPointType;
import com.melvilor.survey.record.PointGroupRecord;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.SurveyRecord;
import app.dict.io.CodeTable;

public class AveragePointEditActivity extends CommonBaseActivity implements View.OnClickListener {
	/**
	 * Shared with the launching screen. saveInput changes its name and code in place, and it is
	 * also handed to PhotoSketchActivity.currentRecord while the image note screen is open.
	 */
	public static PointRecord3 averagePoint;
	
	/**
	 * Runs after every setContentView, from both onCreate and onConfigurationChanged. Because the
	 * layout is new each time, it reloads the fields, listeners, bindings and badge from
	 * averagePoint.
	 */
	private void initView() {
		setTextById(R.id.editText_Name, averagePoint.name);
		setTextById(R.id.editText_Code, averagePoint.code);

		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_ImageNote, this);
		
		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		// The custom input view is bound to the two fields only when the layout contains it and
		// SystemConfig reports ready; otherwise the fields are left unbound.
		if (null != inputView) {
			if (SystemConfig.getInstance().isReady()) {
				bindInputView(R.id.editText_Name, inputView);
				bindInputView(R.id.editText_Code, inputView);
			}
		}

		// Marks the image note button with a dot badge when an image is already stored for this
		// record id, so the user can see a note exists.
		if (ProjectDatabase.getInstance().hasPointImage(averagePoint.recordId)) {
			Button button = (Button) findViewById(R.id.button_ImageNote);
			button.setText(TextUtil.appendDotBadge(button.getText().toString()));
		}

		refreshDetails();
	}
	
	
	/**
	 * Checks the name before changing anything, so a rejected name leaves averagePoint untouched.
	 * The code field has no checks and is stored as typed, even when empty.
	 */
	private void saveInput() {
		// 判断输入是否有效
		String stringName = getTextById(R.id.editText_Name);
		if (stringName == null || stringName.isEmpty()) {
			clearTextById(R.string.string_prompt_input_name_null);
			return;
		}
		
		if( TextUtil.containsIllegalChar(stringName))
		{
			clearTextById(R.string.string_prompt_name_error);
			return;
		}
		
		// Assigned only after both checks pass; an empty or illegal name returns early with its
		// prompt.
		averagePoint.name = stringName;

		averagePoint.code = getTextById(R.id.editText_Code);
		

		// 保存点
		Intent intent = new Intent();
		// Echoes the position the caller passed in, or -1 when the launching intent had none.
		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
		intent.putExtra("PointType", PointType.POINT_TYPE_SURVEY_AVERAGE.getValue());
		setResult(998, intent);

		// Needed before finish(): the overridden finish() only hides a visible input view and
		// returns, so without this line the first tap on OK would leave the screen open.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		
		finish();
	}
	
	
	/**
	 * Clears and refills three list layouts. Stored lengths are in meters and pass through
	 * unitType.fromMeters plus its suffix. The north-first setting decides pairing: when true, the
	 * latitude row shows N and the longitude row shows E; when false, latitude shows E and
	 * longitude shows N.
	 */
	public void refreshDetails() {
		PointGroupRecord pointAverageRecord = averagePoint.averageRecord;
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat latlonFormat = ProjectManager.getInstance().getLatLonFormat();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		
		CustomTextViewListLayout customTextViewListLayoutMain = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Coordinate);
		customTextViewListLayoutMain.clearValues();
		
		tagBLHCoord blh = pointAverageRecord.blh;
		tagNEhCoord neh = pointAverageRecord.neh;

		String strTemp = latlonFormat.formatDirected(blh.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
		if (SystemConfig.getInstance().isDisplayNorthFirst()) {
			customTextViewListLayoutMain.addDoubleTextView(getString(R.string.string_lat), strTemp, getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(neh.getNorth())) + unitType.getSuffix());
		} else {
			customTextViewListLayoutMain.addDoubleTextView(getString(R.string.string_lat), strTemp, getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(neh.getEast())) + unitType.getSuffix());
		}

		strTemp = latlonFormat.formatDirected(blh.getLongitude(), AngleFormat.AXIS_EAST_WEST);
		if (SystemConfig.getInstance().isDisplayNorthFirst()) {
			customTextViewListLayoutMain.addDoubleTextView(getString(R.string.string_lon), strTemp, getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(neh.getEast())) + unitType.getSuffix());
		} else {
			customTextViewListLayoutMain.addDoubleTextView(getString(R.string.string_lon), strTemp, getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(neh.getNorth())) + unitType.getSuffix());
		}

		customTextViewListLayoutMain.addDoubleTextView(getString(R.string.string_alt), TextUtil.formatDouble(unitType.fromMeters(blh.getHeight())) + unitType.getSuffix(), 
				getString(R.string.string_h),TextUtil.formatDouble(unitType.fromMeters(neh.getHeight())) + unitType.getSuffix());
		
		CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Result);
		customTextViewListLayout.clearValues();
		
		// One block per member point: a 1-based index row with its offsets from the average, then
		// solution state, antenna height, coordinates, reference station and a blank row. Each
		// offset is the member value minus the averaged value; for example a member north of
		// 100.012 m against an average of 100.000 m gives ΔN 0.012 m before unit conversion.
		for (int i = 0; i < pointAverageRecord.pointIds.size(); i++) {
			// Members are read back from the backup point table by id, and the result is used
			// without a null check.
			CoordSystemRecord pointRecord3 = ProjectDatabase.getInstance().getBackupPoint(pointAverageRecord.pointIds.get(i));
			
			tagBLHCoord blh0 = pointRecord3.getBlhCoord();
			tagNEhCoord neh0 = pointRecord3.getNeCoord();
			
			customTextViewListLayout.addTextView(TextUtil.format2("%d", (i + 1)),TextUtil.format2("\u0394N:%s/\u0394E:%s/\u0394H:%s", 
					TextUtil.formatDouble(unitType.fromMeters(neh0.getNorth() - pointAverageRecord.neh.getNorth())) + unitType.getSuffix(),
					TextUtil.formatDouble(unitType.fromMeters(neh0.getEast() - pointAverageRecord.neh.getEast())) + unitType.getSuffix(),
					TextUtil.formatDouble(unitType.fromMeters(neh0.getHeight() - pointAverageRecord.neh.getHeight()))) + unitType.getSuffix() );
			
			customTextViewListLayout.addDoubleTextView(getString(R.string.label_point_detail_solution_state), pointRecord3.getSolutionDescription(), 
					getString(R.string.string_antenna_height),TextUtil.formatDouble(unitType.fromMeters(pointRecord3.getPhaseHeight())) + unitType.getSuffix() );
			
			strTemp = latlonFormat.formatDirected(blh0.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
			if (SystemConfig.getInstance().isDisplayNorthFirst()) {
				customTextViewListLayout.addDoubleTextView(getString(R.string.string_lat), strTemp, getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(neh0.getNorth())) + unitType.getSuffix());
			} else {
				customTextViewListLayout.addDoubleTextView(getString(R.string.string_lat), strTemp, getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(neh0.getEast())) + unitType.getSuffix());
			}

			strTemp = latlonFormat.formatDirected(blh0.getLongitude(), AngleFormat.AXIS_EAST_WEST);
			if (SystemConfig.getInstance().isDisplayNorthFirst()) {
				customTextViewListLayout.addDoubleTextView(getString(R.string.string_lon), strTemp, getString(R.string.string_e),TextUtil.formatDouble(unitType.fromMeters(neh0.getEast())) + unitType.getSuffix());
			} else {
				customTextViewListLayout.addDoubleTextView(getString(R.string.string_lon), strTemp, getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(neh0.getNorth())) + unitType.getSuffix());
			}
			
			customTextViewListLayout.addDoubleTextView(getString(R.string.string_alt), TextUtil.formatDouble(unitType.fromMeters(blh0.getHeight())) + unitType.getSuffix(), 
					getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(neh0.getHeight())) + unitType.getSuffix());
			
			// 参考站ID和参考距离显示
			tagGnssRefStationItem refStationItem = pointRecord3.getRefStation();
			// The base id and reference distance row appears only for points that carry reference
			// station data.
			if (null != refStationItem) {
				customTextViewListLayout.addDoubleTextView(getString(R.string.label_point_detail_base_id),refStationItem.getBaseId(), 
						getString(R.string.label_point_detail_ref_distance),TextUtil.formatDouble(unitType.fromMeters(pointRecord3.getRefStationDistance()))+unitType.getSuffix());
			}		
			
			// Empty row that separates one member block from the next.
			customTextViewListLayout.addTextView("", "");
		}
		
		
		SurveyRecord surveyRecord = averagePoint.attachment;		
		CustomTextViewListLayout customTextViewListLayoutAttachment = (CustomTextViewListLayout)findViewById(R.id.linearLayout_DescriptionData);
		customTextViewListLayoutAttachment.clearValues();
		// The attachment layout is made visible only here; what it shows depends on the concrete
		// record type.
		if (surveyRecord != null) {
			customTextViewListLayoutAttachment.setVisibility(View.VISIBLE);
			if (surveyRecord instanceof SwPointRecord) {
				SwPointRecord swPointRecord = (SwPointRecord) surveyRecord;
				customTextViewListLayoutAttachment.addDoubleTextView(AppHelper.getStringById(R.string.string_entity_type), swPointRecord.pointType.getName(), 
						AppHelper.getStringById(R.string.string_sw_geology), swPointRecord.geologyType.getName());
				// The code row is added only for SW point types whose value is greater than
				// POINT_TYPE_7.
				if (swPointRecord.pointType.getValue() > SwPointType.POINT_TYPE_7.getValue()) {
					customTextViewListLayoutAttachment.addTextView(AppHelper.getStringById(R.string.string_code), swPointRecord.getCode());
				}
			} else if (surveyRecord instanceof DhPointRecord) {
				DhPointRecord dhPointRecord = (DhPointRecord) surveyRecord;
				// When a point type spans several points, the 1-based sub index is appended. For
				// example, subIndex 0 is shown as the display name followed by "(1)".
				if (dhPointRecord.pointType.getPointCount() <= 1) {
					customTextViewListLayoutAttachment.addTextView(getString(R.string.string_data_type), dhPointRecord.pointType.getDisplayName());
				}
				else {
					customTextViewListLayoutAttachment.addTextView(getString(R.string.string_data_type), String.format("%s(%d)", dhPointRecord.pointType.getDisplayName(), dhPointRecord.subIndex + 1));
				}
				// Each type shows its own extra fields. POINT_TYPE_5 adds them only when subIndex
				// is 1, and POINT_TYPE_6 only when subIndex is 2; other sub points show just the
				// data type row.
				switch (dhPointRecord.pointType) {
				case POINT_TYPE_F:
					customTextViewListLayoutAttachment.addTextView(AppHelper.getStringById(R.string.string_point_code), dhPointRecord.pointCode.getDisplayName());
					break;
				case POINT_TYPE_3:
					customTextViewListLayoutAttachment.addDoubleTextView(AppHelper.getStringById(R.string.string_flag_span), dhPointRecord.flagSpan.getDisplayName(), 
							AppHelper.getStringById(R.string.string_pole_type), dhPointRecord.poleType.getDisplayName());
					customTextViewListLayoutAttachment.addDoubleTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.poleHeight)) + unitType.getSuffix(),
							AppHelper.getStringById(R.string.string_span_angle), angleFormat.formatWithMode(dhPointRecord.spanAngle));
					break;
				case POINT_TYPE_4:
					customTextViewListLayoutAttachment.addDoubleTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.poleHeight)) + unitType.getSuffix(), 
							AppHelper.getStringById(R.string.string_width), TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.width)) + unitType.getSuffix()); 
					
					// A series-200 gutter road is paired with the room length, and any other road
					// with the span angle.
					if (dhPointRecord.gutterRoad.isSeries200()) {
						customTextViewListLayoutAttachment.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getDisplayName(),
								AppHelper.getStringById(R.string.label_detail_electric_room_length), TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.roomLength)) + unitType.getSuffix());
					} else {
						customTextViewListLayoutAttachment.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getDisplayName(),
								AppHelper.getStringById(R.string.string_span_angle), angleFormat.formatWithMode(dhPointRecord.spanAngle));
					}
					break;
				case POINT_TYPE_5:
					if (dhPointRecord.subIndex == 1) {
						if (dhPointRecord.gutterRoad.isSeries200()) {
							customTextViewListLayoutAttachment.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getDisplayName(),
									AppHelper.getStringById(R.string.label_detail_electric_room_length), TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.roomLength)) + unitType.getSuffix());
						} else {
							customTextViewListLayoutAttachment.addDoubleTextView(AppHelper.getStringById(R.string.string_gutter_road_code), dhPointRecord.gutterRoad.getDisplayName(),
									AppHelper.getStringById(R.string.string_span_angle), angleFormat.formatWithMode(dhPointRecord.spanAngle));
						}
						
						customTextViewListLayoutAttachment.addTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.poleHeight)) + unitType.getSuffix());
					}
					break;
				case POINT_TYPE_6:
					if (dhPointRecord.subIndex == 2) {
						customTextViewListLayoutAttachment.addTextView(AppHelper.getStringById(R.string.string_pole_height), TextUtil.formatDouble(unitType.fromMeters(dhPointRecord.poleHeight)) + unitType.getSuffix());
					}
					break;
				default:
					break;
				}
			} else if (surveyRecord instanceof ElectricTextRecord) {
				ElectricTextRecord electricTextRecord = (ElectricTextRecord) surveyRecord;

				// The custom table index is the configured survey type code minus the custom base
				// code; for example a type code two above SURVEY_TYPE_CUSTOM selects table 2. The
				// table comes from the current configuration, not from the record itself.
				CodeTable codeTable = ElectricFunctionLibrary.getInstance().getCustomFunction(ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
				if (null != codeTable) {
					for (int i = 0; i < codeTable.getFieldCount(); i++) {
						// The name and code columns are skipped, so only the other attribute
						// columns are listed.
						if (i == codeTable.getNameIndex() || i == codeTable.getCodeIndex()) {
							continue;
						}

						// When the record holds fewer texts than the table has fields, the extra
						// fields are left out instead of being read past the end of the list.
						if (i < electricTextRecord.texts.size()) {
							customTextViewListLayoutAttachment.addTextView(codeTable.getAttr(i).getName(), electricTextRecord.texts.get(i));
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * A visible custom input view absorbs the first finish call, which only hides it; the screen
	 * closes on the next call. saveInput hides the view first so that saving closes the screen in
	 * one step.
	 */
	@Override
	public void finish() {
		View view = findViewById(R.id.inputViewCustom);
		if (view != null) {
			if( view.getVisibility() == View.VISIBLE )
			{
				view.setVisibility(View.GONE);
				return;
			}
		}
		
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (R.id.button_ImageNote == requestCode) {
			// Result code 100 is the only case that refreshes the badge, which is set from whether
			// an image is now stored.
			if (100 == resultCode) {
				Button button = (Button) findViewById(R.id.button_ImageNote);
				if (ProjectDatabase.getInstance().hasPointImage(averagePoint.recordId)) {
					button.setText(TextUtil.appendDotBadge(getString(R.string.button_image_note)));
				} else {
					button.setText(getString(R.string.button_image_note));
				}
			}
			// Cleared for every image note result so the sketch screen no longer holds a reference
			// to this point.
			PhotoSketchActivity.currentRecord = null;
		}
		else if( (requestCode&0x0000FFFF) == 1111 )
		{
			CustomEditTextCodeSpinner customEditTextCodeSpinner = (CustomEditTextCodeSpinner)findViewById(R.id.editText_Code);
			// Codes are reloaded before the value is applied, so the spinner list matches the code
			// table after the picker returns.
			customEditTextCodeSpinner.reloadCodes();
			
			if( data != null )
			{
				String stringValue = data.getStringExtra("resultValue");
				
				if( stringValue != null )
				{
					boolean b = data.getBooleanExtra("addCode", false);
					
					// With addCode set, the picked value is appended to a non-empty field after a
					// "/": field "A" and pick "B" give "A/B", while an empty field just gets "B".
					// Without the flag the field is replaced.
					if( b )
					{
						String strCode = getTextById(R.id.editText_Code);
						
						if( !strCode.isEmpty() )
						{
							strCode += "/";
							
							stringValue = strCode + stringValue;
						}
					}
					
					
					setTextById(R.id.editText_Code, stringValue);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_OK) {
			saveInput();
		} else if (v.getId() == R.id.button_ImageNote) {
			Intent intent = new Intent(this, PhotoSketchActivity.class);
			// Must be set before the sketch screen starts, because that screen works on this
			// static record. It is cleared again in onActivityResult.
			PhotoSketchActivity.currentRecord = averagePoint;
			startActivityForResult(intent, R.id.button_ImageNote);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_average_point_edit);
		initView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_average_point_edit);
		
		// Without a point and its averageRecord, refreshDetails would fail on null, so the screen
		// closes before initView runs.
		if( averagePoint == null || averagePoint.averageRecord == null )
		{
			finish();
			return;
		}
		
		initView();
	}
}
