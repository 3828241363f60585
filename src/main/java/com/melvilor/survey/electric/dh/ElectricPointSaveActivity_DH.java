/*
 * Lets the user save one surveyed power-line point with its attributes. onCreate takes the current
 * measurement from the total-station recorder on TPS devices, or from the GNSS record on other
 * devices, and closes the screen if there is none. initInputViews fills the selectors and wires
 * the visibility rules. refreshViewState then picks the point type and codes from the last saved
 * DH record and shows the antenna or target text. Edits to the antenna or target come back through
 * onActivityResult and stay in local copies. savePointData writes them to the record, hands a
 * DhPointRecord to the recorder and can add the point to the stakeout drawing file.
 */
package com.melvilor.survey.electric.dh;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.setting.TpsSurveyHeightSettingActivity;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.DefaultValueType;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.electric.CrossingAngleCalculationActivity;
import com.melvilor.survey.electric.ElectricLineActivity;
import com.melvilor.survey.electric.StakeoutDisplay;
import com.melvilor.survey.electric.SurveyType;
import com.melvilor.survey.record.BaseRecord;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.PointRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.TpsSurveyRecorder;

import app.cad.entity.PointEntity;
import app.survey.config.AntennaHeight;
import app.survey.config.CoordRecord;
import app.survey.config.AntennaType;
import survey.geometry.TargetReading;
import survey.geometry.TargetType;

import java.io.File;

/** 电力杆塔测量存点类 */
public class ElectricPointSaveActivity_DH extends CommonBaseActivity implements View.OnClickListener {

  /**
   * Set only on non-TPS devices. Once onCreate gets past its null check, exactly one of
   * surveyRecord and pointRecord is non-null, and later branches rely on that.
   */
  private GnssSurveyRecord surveyRecord             = null;
  /**
   * Working copy of the GNSS antenna settings, edited through the antenna screen. It is non-null
   * exactly when surveyRecord is, so onActivityResult uses it to tell the GNSS case from the TPS
   * case.
   */
  private AntennaHeight    antennaSetting           = null;

  /**
   * Total-station measurement from TpsSurveyRecorder. It is left null on GNSS devices.
   */
  private BaseRecord       pointRecord              = null;
  /**
   * Working copy of the TPS target settings, created whenever a TPS record exists. It is filled
   * from the record's correction only when the record is a PointRecord; otherwise it keeps the
   * defaults of a new TargetReading.
   */
  private TargetReading    targetSetting            = null;
  
  /**
   * Line direction in degrees, kept in [0, 360) by refreshViewState and passed to the
   * crossing-angle screen.
   */
  private double           lineAzimuth              = 0;
  /**
   * Plane coordinate of the current point. refreshViewState sets it to null when no valid stakeout
   * line is found, which hides the angle-calculation icon and makes openCrossingAngleCalc do
   * nothing.
   */
  private tagNEhCoord      pointCoord               = null;

  /**
   * Position of the next point inside a multi-point type, 0 for the first point. refreshViewState
   * sets it, the visibility rules read it, and savePointData stores it as subIndex.
   */
  private int              pointOrder               = 0;

  // Called when the activity is first created.
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_electric_point_save_dh);

    setTitleText(TextUtil.format2("%s-%s", getString(R.string.string_electric_point), SurveyType.SURVEY_TYPE_DH.getDisplayName()));

    // The device type alone decides which recorder supplies the point. A TPS device never reads
    // the GNSS record.
    if (AppHelper.isTpsDevice()) {
      pointRecord = TpsSurveyRecorder.getInstance().getPointRecord();
      if (null != pointRecord) {
        pointCoord = pointRecord.getNeCoord();
        targetSetting = new TargetReading();
        if (pointRecord instanceof PointRecord) {
          targetSetting.copyFrom(((PointRecord) pointRecord).gridCoord.correction);
        }
      }
    } else {
      surveyRecord = RecordBase.getInstance().getCurrentRecord();
      if (null != surveyRecord) {
        pointCoord = surveyRecord.getNeCoord();

        // The antenna values are copied into a separate object, so edits on the antenna screen
        // leave the record unchanged until savePointData compares the two and writes back the
        // changes.
        antennaSetting = new AntennaHeight();
        antennaSetting.setHeightType(surveyRecord.getProjectionType());
        antennaSetting.setHeightValue(surveyRecord.getGeoidHeight());
        antennaSetting.setAntenna(surveyRecord.getCoordSystem());
      }
    }

    // With nothing to save, the screen closes before any view is set up.
    if (null == surveyRecord && null == pointRecord) {
      this.finish();
      return;
    }

    // initInputViews must come first, because refreshViewState selects items in the selectors that
    // it fills.
    initInputViews();
    
    refreshViewState();
  }

  private void initInputViews() {
    if (AppHelper.isTpsDevice()) {
      // A TPS record that is not a PointRecord carries no correction to edit, so the
      // target-settings row is hidden.
      if (!(pointRecord instanceof PointRecord)) {
        setVisibilityById(R.id.linearLayout_SurveySettings, View.GONE);
      }
    }
    
    // 创建自定义软键盘
    CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
    // The custom keyboard is bound to the text fields only when the view exists and the system
    // config is ready; otherwise the fields keep their default input.
    if (null != customInputView && SystemConfig.getInstance().isReady()) {
      bindInputView(R.id.editText_Name, customInputView);
      bindInputView(R.id.editText_Remark, customInputView);
      bindInputView(R.id.editText_MeasureHeight, customInputView);
      bindInputView(R.id.editText_Room_Length, customInputView);
      bindInputView(R.id.editText_Angle, customInputView);
      bindInputView(R.id.editText_Width, customInputView);
    }

    final CustomTextViewLayoutSelect layoutSelectPointType = findViewById(R.id.layoutSelect_PointType);
    layoutSelectPointType.clearItems();
    // Each item's id is the enum code, so PointType.fromCode(id) in the listener and in
    // savePointData maps the selection back to the enum.
    for (PointType pointType : PointType.values()) {
      layoutSelectPointType.addLabelWithId(pointType.getDisplayName(), pointType.getCode());
    }
    layoutSelectPointType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
      // Belongs to this listener instance and starts at null, so when initInputViews runs again
      // after a configuration change, the next selection counts as the first one.
      private PointType lastPointType = null;
      
      @Override
      public void onItemSelected(View view, String item, int id) {
        final PointType pointType = PointType.fromCode(id);
        
        setVisibilityById(R.id.checkButton_JPeg_Add_Library, pointType == PointType.POINT_TYPE_J ? View.VISIBLE : View.GONE);
        
        setVisibilityById(R.id.layoutSelect_PointCode, pointType == PointType.POINT_TYPE_F ? View.VISIBLE : View.GONE);
        
        setVisibilityById(R.id.layoutSelect_Span, pointType == PointType.POINT_TYPE_3 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.layoutSelect_PoleType, pointType == PointType.POINT_TYPE_3 ? View.VISIBLE : View.GONE);
        
        // Measured height is shown for POINT_TYPE_3 and POINT_TYPE_4, for POINT_TYPE_5 only at its
        // second point (pointOrder 1), and for POINT_TYPE_6 only at its third point (pointOrder
        // 2). savePointData reads the height under the same conditions.
        if (pointType == PointType.POINT_TYPE_3
            || pointType == PointType.POINT_TYPE_4
            || (pointType == PointType.POINT_TYPE_5 && pointOrder == 1)
            || (pointType == PointType.POINT_TYPE_6 && pointOrder == 2)) {
          setVisibilityById(R.id.editText_MeasureHeight, View.VISIBLE);
        } else {
          setVisibilityById(R.id.editText_MeasureHeight, View.GONE);
        }
        
        // Length and angle go with the same cases as the height, except POINT_TYPE_6, whose gutter
        // road is fixed to a 200-series value that needs no angle.
        if (pointType == PointType.POINT_TYPE_3
            || pointType == PointType.POINT_TYPE_4
            || (pointType == PointType.POINT_TYPE_5 && pointOrder == 1)) {
          setVisibilityById(R.id.linearLayout_Length_Angle, View.VISIBLE);
        } else {
          setVisibilityById(R.id.linearLayout_Length_Angle, View.GONE);
        }
        
        setVisibilityById(R.id.editText_Width, pointType == PointType.POINT_TYPE_4 ? View.VISIBLE : View.GONE);

        // For POINT_TYPE_6 the gutter road is forced to GUTTER_ROAD_201 and locked. savePointData
        // likewise stores GUTTER_ROAD_201 for that type without reading the selector.
        if (pointType == PointType.POINT_TYPE_4
            || (pointType == PointType.POINT_TYPE_5 && pointOrder == 1)
            || (pointType == PointType.POINT_TYPE_6 && pointOrder == 2)) {
          setVisibilityById(R.id.layoutSelect_GutterRoad, View.VISIBLE);
          
          if (pointType == PointType.POINT_TYPE_6) {
            CustomTextViewLayoutSelect layoutSelect = findViewById(R.id.layoutSelect_GutterRoad);
            layoutSelect.selectById(GutterRoad.GUTTER_ROAD_201.getCode());
            layoutSelect.setEnabled(false);
          }
        } else {
          setVisibilityById(R.id.layoutSelect_GutterRoad, View.GONE);
        }
        
        // The name is rewritten only when switching into POINT_TYPE_J or POINT_TYPE_Z from another
        // type, or from J, Z or nothing into another type. For example, F to 3 keeps the typed
        // name, F to J and J to F rewrite it, and J to J keeps it.
        boolean bInputFileName = false;
        if (pointType == PointType.POINT_TYPE_J || pointType == PointType.POINT_TYPE_Z) {
          bInputFileName = pointType != lastPointType;
        }
        else if (lastPointType == null
            || lastPointType == PointType.POINT_TYPE_J
            || lastPointType == PointType.POINT_TYPE_Z) {
          bInputFileName = true;
        }
        
        lastPointType = pointType;
        if (bInputFileName) {
          String text = "1";
          // Suggests the next serial name after the last saved record of this type. The local
          // pointOrder here is the suffix from formatSuffix and not the field. With no earlier
          // record, J and Z start at J1 and Z1, and every other type starts at 1.
          DhPointRecord pointRecord = StakeoutPointManager.getInstance().findElectricDhRecord(pointType);
          if (pointRecord != null) {
            int pointOrder = pointRecord.pointType.formatSuffix(pointRecord.gutterRoad, pointRecord.subIndex);
            text = TextUtil.nextSerialName(pointRecord.name, pointOrder);
          } else if (pointType == PointType.POINT_TYPE_J) {
            text = "J1";
          } else if (pointType == PointType.POINT_TYPE_Z) {
            text = "Z1";
          }
          
          setTextById(R.id.editText_Name, text);
        }
      }
    });

    final CustomTextViewLayoutSelect layoutSelectPointCode = findViewById(R.id.layoutSelect_PointCode);
    layoutSelectPointCode.clearItems();
    for (PointCode item : PointCode.values()) {
      layoutSelectPointCode.addLabelWithId(item.getDisplayName(), item.getCode());
    }

    final CustomTextViewLayoutSelect layoutSelectSpanType = findViewById(R.id.layoutSelect_Span);
    layoutSelectSpanType.clearItems();
    for (SpanType item : SpanType.values()) {
      layoutSelectSpanType.addLabelWithId(item.getDisplayName(), item.getCode());
    }
    // Span starts on its empty choice. Pole type and point code get no default here.
    layoutSelectSpanType.selectById(SpanType.SPAN_TYPE_NULL.getCode());

    final CustomTextViewLayoutSelect layoutSelectPoleType = findViewById(R.id.layoutSelect_PoleType);
    layoutSelectPoleType.clearItems();
    for (PoleType item : PoleType.values()) {
      layoutSelectPoleType.addLabelWithId(item.getDisplayName(), item.getCode());
    }
    
    final CustomTextViewLayoutSelect layoutSelectGutterRoad = findViewById(R.id.layoutSelect_GutterRoad);
    layoutSelectGutterRoad.clearItems();
    for (GutterRoad item : GutterRoad.values()) {
      layoutSelectGutterRoad.addLabelWithId(item.getDisplayName(), item.getCode());
    }
    layoutSelectGutterRoad.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
      @Override
      public void onItemSelected(View view, String item, int id) {
        GutterRoad gutterRoad = GutterRoad.fromCode(id);
        // A 200-series gutter road takes a room length instead of an angle. The angle-calculation
        // icon needs a non-series-200 road and a valid point coordinate.
        setVisibilityById(R.id.editText_Room_Length, gutterRoad.isSeries200() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_Angle, gutterRoad.isSeries200() ? View.GONE : View.VISIBLE);
        setVisibilityById(R.id.imageView_CalcAngle, gutterRoad.isSeries200() || pointCoord == null ? View.GONE : View.VISIBLE);
      }
    });
    
    // A crossing angle of 90 degrees is the starting value until the user or the calculation
    // screen changes it.
    setAngleValue(R.id.editText_Angle, 90);

    // Both the angle icon and the OK button are handled by onClick.
    setClickListenerById(R.id.imageView_CalcAngle, this);
    
    setClickListenerById(R.id.button_OK, this);

    
    CustomCheckButton checkButton = findViewById(R.id.checkButton_JPeg_Add_Library);
    checkButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(Button buttonView, boolean isChecked) {
        // Ticking the box when the configured library file does not exist unticks it again and
        // opens ElectricLineActivity, so the point is not marked for a file that is missing.
        if (isChecked) {
          final String filePath = ElectricLineStakeoutConfig.getInstance().getFilePath();
          File file = new File(filePath);
          if (!file.exists()) {
            clearTextById(R.string.string_prompt_new_electric_library_file);
            setCheckedById(R.id.checkButton_JPeg_Add_Library, false);
            
            Intent intent = new Intent(ElectricPointSaveActivity_DH.this, ElectricLineActivity.class);
            ElectricPointSaveActivity_DH.this.startActivity(intent);
          }
        }
      }
    });
  }
  
  private void refreshViewState() {
    // 根据放样线路计算线路方位角, 无效时清空点坐标
    if (null != pointCoord) {
      tagStakeResult result = StakeoutDisplay.getInstance().computeStakeOut(pointCoord.getNorth(), pointCoord.getEast(), pointCoord.getHeight());
      // An offset of 1e9 or more counts as "no valid stakeout line". The sign of the offset
      // tells which side of the line the point lies on.
      if (null != result && result.getOffset() < 1e9) {
        // The line azimuth is taken perpendicular to the stakeout azimuth, turned 180 degrees for
        // a negative offset, then wrapped into [0, 360). Example: azimuth 10 with offset -2
        // gives 100 - 180 = -80, which wraps to 280. Azimuth 300 with a positive offset gives
        // 390, which wraps to 30.
        lineAzimuth = result.getAzimuth() + 90;
        if (result.getOffset() < 0) {
          lineAzimuth = lineAzimuth - 180;
        }

        if (lineAzimuth < 0) {
          lineAzimuth += 360;
        }

        if (lineAzimuth >= 360) {
          lineAzimuth -= 360;
        }
      } else {
        pointCoord = null;
      }
    }
    
    // With no unfinished multi-point group, the screen starts on POINT_TYPE_F.
    PointType pointType = PointType.POINT_TYPE_F;
    DhPointRecord pointRecord = StakeoutPointManager.getInstance().findElectricDhRecord(null);
    // Passing null returns the last DH record of any type. The next point continues that record's
    // group only while its type needs more points than recorded. Example: a three-point type with
    // subIndex 1 gives 3 > 2, so pointOrder becomes 2 and the type is locked. With subIndex 2, 3 >
    // 3 is false, so a new point starts as F.
    if (pointRecord != null && pointRecord.pointType.getPointCount() > pointRecord.subIndex + 1) {
      pointOrder = pointRecord.subIndex + 1;
      pointType = pointRecord.pointType;
      
      CustomTextViewLayoutSelect layoutSelect = findViewById(R.id.layoutSelect_PointType);
      layoutSelect.setEnabled(false);

      CustomEditTextLayout editText = findViewById(R.id.editText_Name);
      // Only POINT_TYPE_5 and POINT_TYPE_6 label the name field with first, second or third point.
      if (pointType == PointType.POINT_TYPE_5 || pointType == PointType.POINT_TYPE_6) {
        String title = "";
        if (pointOrder == 0) {
          title = getString(R.string.cad_element_type_first_point);
        } else if (pointOrder == 1) {
          title = getString(R.string.cad_element_type_second_point);
        } else if (pointOrder == 2) {
          title = getString(R.string.cad_element_type_third_point);
        }
        editText.setLabel(TextUtil.format2("%s(%s)", getString(R.string.string_point_name), title));
      }
    }

    
    CustomTextViewLayoutSelect layoutSelectPointType = findViewById(R.id.layoutSelect_PointType);
    layoutSelectPointType.selectById(pointType.getCode());
    // The point code default comes from the survey config. A code type not offered in electric
    // survey mode falls back to same-as-previous.
    if (pointType == PointType.POINT_TYPE_F) {
      DefaultValueType defaultValueType = PointSurveyConfig.getInstance().getCurrentCodeType();
      if (!SurveyManager.getInstance().getCodeTypeList(WorkMode.WORK_MODE_ELECTRIC_SURVEY).contains(defaultValueType)) {
        defaultValueType = DefaultValueType.DEFAULT_TYPE_SAME_PRE;
      }

      CustomTextViewLayoutSelect layoutSelectPointCode = findViewById(R.id.layoutSelect_PointCode);
      // Center section always gives POINT_CODE_13. Same-as-previous copies the code of the last DH
      // record, held in the local pointRecord, or uses POINT_CODE_13 when there is none. Any other
      // type leaves the code empty.
      if (defaultValueType == DefaultValueType.DEFAULT_TYPE_CENTER_SECTION) {
        layoutSelectPointCode.selectById(PointCode.POINT_CODE_13.getCode());
      } else if (defaultValueType == DefaultValueType.DEFAULT_TYPE_SAME_PRE) {
        if (pointRecord != null) {
          layoutSelectPointCode.selectById(pointRecord.pointCode.getCode());
        } else {
          layoutSelectPointCode.selectById(PointCode.POINT_CODE_13.getCode());
        }
      } else {
        layoutSelectPointCode.selectById(PointCode.POINT_CODE_NULL.getCode());
      }
    }

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    if (null != surveyRecord) {
      String strText = null;
      // Shows either the height with its type label, or the measured height followed by "+" and
      // the calculated-minus-measured difference, both in the project length unit. For example,
      // 1.8 m measured with 1.9 m calculated shows 1.8 followed by "+" and an offset of 0.1.
      if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
        strText = TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaSetting.getHeightValue()), true), unitType.getSuffix(), antennaSetting.getHeightType().getLabel());
      } else {
        strText = TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaSetting.getHeightValue()), true), TextUtil.formatDouble(unitType.fromMeters(antennaSetting.getCalculatedHeight() - antennaSetting.getHeightValue())), unitType.getSuffix());
      }
      setTextById(R.id.textView_AntennaValue, strText);
      
      // The antenna row is disabled when the record's sensor type value is at or above the incline
      // sensor's value.
      if (0 <= surveyRecord.getSensorType().getValue() - SensorType.TYPE_SENSOR_INCLINE.getValue()) {
        setViewEnabled(R.id.linearLayout_Antenna, false);
      }

      // Request code 1421 is shared with the TPS target screen below. onActivityResult tells the
      // two apart by whether antennaSetting is null.
      setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.putExtra("AntennaMeasureType", antennaSetting.getHeightType().getCode());
          intent.putExtra("AntennaMeasureHeight", antennaSetting.getHeightValue());
          intent.putExtra("AntennaInfo", antennaSetting.getAntenna().toString());
          intent.setClass(ElectricPointSaveActivity_DH.this, SettingRoverAntennaActivity.class);
          startActivityForResult(intent, 1421);
        }
      });

    } else {
      // The TPS text lists the target type and height in the project unit. The prism constant in
      // mm is added only for prism and remote prism targets.
      String strText = targetSetting.type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(targetSetting.getDistance()), true) + unitType.getSuffix();

      if (TargetType.TYPE_TARGET_PRISM == targetSetting.type || TargetType.TYPE_TARGET_REMOTE_PRISM == targetSetting.type) {
        strText = strText + "," + TextUtil.formatDoubleAuto(targetSetting.getConstant(), true) + "mm";
      }

      setTextById(R.id.textView_AntennaValue, strText);

      setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.putExtra("TargetMode", targetSetting.type.getCode());
          intent.putExtra("TargetHeight", targetSetting.getDistance());
          intent.putExtra("PrismConstant", targetSetting.prismConstant);
          intent.setClass(ElectricPointSaveActivity_DH.this, TpsSurveyHeightSettingActivity.class);
          startActivityForResult(intent, 1421);
        }
      });

    }
  }

  @Override
  public void finish() {
    // A finish call while the custom keyboard is visible only hides the keyboard, and the screen
    // stays open until the next call. savePointData hides the keyboard itself before calling
    // finish, so saving always closes the screen.
    View viewCustomInput = findViewById(R.id.inputViewCustom);
    if (null != viewCustomInput && viewCustomInput.getVisibility() == View.VISIBLE) {
      viewCustomInput.setVisibility(View.GONE);
      return;
    }

    super.finish();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The layout is rebuilt and reset from the fields. Antenna and target edits held in
    // antennaSetting and targetSetting carry over, but a name typed by hand does not, because the
    // name is regenerated.
    super.onConfigurationChanged(newConfig);
    SystemConfig.getInstance().getLanguageType().applyLocale(this);
    
    setContentView(R.layout.activity_electric_point_save_dh);
    setTitleText(TextUtil.format2("%s-%s", getString(R.string.string_electric_point), SurveyType.SURVEY_TYPE_DH.getDisplayName()));

    initInputViews();
    
    refreshViewState();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the low 16 bits are compared, so code 1421 still matches when extra bits sit above
    // them.
    if (1421 == (requestCode & 0x0000FFFF)) {
      // No data, as when the screen is cancelled, leaves the settings unchanged.
      if (null == data)
        return;

      UnitType unitType = ProjectManager.getInstance().getLengthUnit();

      if (null != antennaSetting) {
        antennaSetting.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", 0)));
        antennaSetting.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));

        // The antenna description round-trips as a string: toString on the way out and
        // CoordRecord.parse on return.
        CoordRecord antennaParam = new CoordRecord();
        antennaParam.parse(data.getStringExtra("AntennaInfo"));
        antennaSetting.setAntenna(antennaParam);

        String strText = null;
        if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
          strText = TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaSetting.getHeightValue()), true), unitType.getSuffix(), antennaSetting.getHeightType().getLabel());
        } else {
          strText = TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaSetting.getHeightValue()), true), TextUtil.formatDouble(unitType.fromMeters(antennaSetting.getCalculatedHeight() - antennaSetting.getHeightValue())), unitType.getSuffix());
        }
        setTextById(R.id.textView_AntennaValue, strText);
      }
      else {
        // Missing extras fall back to a prism target, zero height and zero constant.
        targetSetting.type = TargetType.fromCode(data.getIntExtra("TargetMode", TargetType.TYPE_TARGET_PRISM.getCode()));
        targetSetting.setDistance(data.getDoubleExtra("TargetHeight", 0.0));
        targetSetting.prismConstant = data.getDoubleExtra("PrismConstant", 0.0);

        String strText = targetSetting.type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(targetSetting.getDistance()), true) + unitType.getSuffix();

        if (TargetType.TYPE_TARGET_PRISM == targetSetting.type || TargetType.TYPE_TARGET_REMOTE_PRISM == targetSetting.type) {
          strText = strText + "," + TextUtil.formatDoubleAuto(targetSetting.getConstant(), true) + "mm";
        }

        setTextById(R.id.textView_AntennaValue, strText);
      }
    }
    else {
      super.onActivityResult(requestCode, resultCode, data);
      
      // The angle arrives only with result code 998 from the crossing-angle screen, and defaults
      // to 90 when the extra is missing.
      if (998 == resultCode
          && R.id.imageView_CalcAngle == requestCode) {
        if (data != null) {
          double dAngle = data.getDoubleExtra("Angle", 90.0);
          setAngleValue(R.id.editText_Angle, dAngle);
        }
      }
    }
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_OK:
        savePointData();
        break;
      case R.id.imageView_CalcAngle:
        openCrossingAngleCalc();
        break;
    }
  }
  
  private void openCrossingAngleCalc() {
    // Without a valid stakeout-line coordinate there is no line azimuth, so the calculation screen
    // is not opened.
    if (pointCoord ==null) {
      return;
    }
    
    Intent intent = new Intent();
    intent.setClass(this, CrossingAngleCalculationActivity.class);
    intent.putExtra("LineAzimuth", lineAzimuth);
    intent.putExtra("PointName", getTextById(R.id.editText_Name));
    intent.putExtra("PointNorth", pointCoord.getNorth());
    intent.putExtra("PointEast", pointCoord.getEast());
    
    // The icon's view id is the request code, and onActivityResult matches on it to take back the
    // angle.
    startActivityForResult(intent, R.id.imageView_CalcAngle);
  }

  /** 保存测量点 */
  protected void savePointData() {
    // Only the fields for the selected type are filled, under the same conditions as the
    // visibility rules in initInputViews, so hidden inputs are never read.
    DhPointRecord pointData = new DhPointRecord();

    pointData.name = getTextById(R.id.editText_Name);
    pointData.remark = getTextById(R.id.editText_Remark);
    pointData.pointType = PointType.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PointType)).getSelectedId());
    // The stored subIndex is what refreshViewState reads on the next visit to decide whether a
    // group continues.
    pointData.subIndex = pointOrder;

    switch (pointData.pointType) {
      case POINT_TYPE_F:
        pointData.pointCode = PointCode.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PointCode)).getSelectedId());
        break;
      case POINT_TYPE_3:
        pointData.flagSpan = SpanType.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Span)).getSelectedId());
        pointData.poleType = PoleType.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PoleType)).getSelectedId());
        pointData.poleHeight = getConvertedValueById(R.id.editText_MeasureHeight);
        pointData.spanAngle = getAngleValue(R.id.editText_Angle);
        break;
      case POINT_TYPE_4:
        pointData.poleHeight = getConvertedValueById(R.id.editText_MeasureHeight);
        pointData.width = getConvertedValueById(R.id.editText_Width);
        pointData.gutterRoad = GutterRoad.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GutterRoad)).getSelectedId());
        // A 200-series gutter road stores the room length; any other road stores the crossing
        // angle.
        if (pointData.gutterRoad.isSeries200()) {
          pointData.roomLength = getConvertedValueById(R.id.editText_Room_Length);
        } else {
          pointData.spanAngle = getAngleValue(R.id.editText_Angle);
        }
        break;
      case POINT_TYPE_5:
        if (pointOrder == 1) {
          pointData.poleHeight = getConvertedValueById(R.id.editText_MeasureHeight);
          pointData.gutterRoad = GutterRoad.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GutterRoad)).getSelectedId());
          if (pointData.gutterRoad.isSeries200()) {
            pointData.roomLength = getConvertedValueById(R.id.editText_Room_Length);
          } else {
            pointData.spanAngle = getAngleValue(R.id.editText_Angle);
          }
        }
        break;
      case POINT_TYPE_6:
        if (pointOrder == 2) {
          pointData.poleHeight = getConvertedValueById(R.id.editText_MeasureHeight);
          pointData.gutterRoad = GutterRoad.GUTTER_ROAD_201;
        }
        break;

      // Any other type saves only its name, remark and type.
      default:
        break;
    }

    PointRecord3 savedRecord;
    if (null != surveyRecord) {
      // The edited antenna is written back only if the type, height or antenna text changed;
      // heights differing by no more than 0.0001 count as equal. correctPhasePosition then
      // recomputes the stored height from the new antenna.
      if (surveyRecord.getProjectionType() != antennaSetting.getHeightType()
          || Math.abs(surveyRecord.getGeoidHeight() - antennaSetting.getHeightValue()) > 0.0001
          || !(surveyRecord.getCoordSystem().toString().equals(antennaSetting.getAntenna().toString()))) {
        surveyRecord.setProjectionType(antennaSetting.getHeightType());
        surveyRecord.setGeoidHeight(antennaSetting.getHeightValue());
        surveyRecord.setCoordSystem(antennaSetting.getAntenna());

        // 需要更新高度数据
        surveyRecord.correctPhasePosition();
      }

      // The DH attributes are handed to the recorder, and the record it then returns is used for
      // the library step. A null record skips that step.
      RecordBase.getInstance().setBaseAntenna(pointData);
      savedRecord = RecordBase.getInstance().getRecord();
    } else {
      if (pointRecord instanceof PointRecord) {
        PointRecord pointRecord1 = (PointRecord) pointRecord;
        // Only a PointRecord is corrected. After a change in target type, or a change above 0.0001
        // in height or constant, its coordinates are recalculated from the new correction.
        if (pointRecord1.gridCoord.correction.type != targetSetting.type
            || Math.abs(pointRecord1.gridCoord.correction.getDistance() - targetSetting.getDistance()) > 0.0001
            || Math.abs(pointRecord1.gridCoord.correction.getConstant() - targetSetting.getConstant()) > 0.0001) {
          pointRecord1.gridCoord.correction.copyFrom(targetSetting);

          pointRecord1.calculateCoordinates();
        }
      }

      TpsSurveyRecorder.getInstance().setBaseAntenna(pointData);
      savedRecord = TpsSurveyRecorder.getInstance().getRecord();
    }

    // 添加到图库
    if (getCheckedById(R.id.checkButton_JPeg_Add_Library) && null != savedRecord) {
      // The point coordinate is read from the saved record, not from the field of the same name.
      // North goes to x, east to y and height to z; the drawing then gets the point and is written
      // to the configured library path.
      tagNEhCoord pointCoord = savedRecord.getNehCoord();
      PointEntity pointEntity = new PointEntity();
      pointEntity.name = savedRecord.name;
      pointEntity.x = pointCoord.getNorth();
      pointEntity.y = pointCoord.getEast();
      pointEntity.z = pointCoord.getHeight();

      final String filePath = ElectricLineStakeoutConfig.getInstance().getFilePath();
      StakeoutDisplay.getInstance().addPoint(pointEntity);
      StakeoutDisplay.getInstance().saveToFile(filePath);
    }

    // 隐藏自定义软键盘
    setVisibilityById(R.id.inputViewCustom, View.GONE);

    // 销毁对话框
    finish();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // A known device key acts like the OK button and saves the point. Other keys keep their
    // default handling.
    if (AppHelper.isKnownDeviceCode(keyCode)) {
      savePointData();
      return true;
    }
    else {
      return super.onKeyDown(keyCode, event);
    }
  }

}
