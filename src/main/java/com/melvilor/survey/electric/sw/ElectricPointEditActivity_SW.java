/*
 * Edits one stored point's attributes and antenna setting, then hands the changed record back to
 * the screen that opened it. The caller places the record in the static editingRecord before
 * starting this activity, and reads it back after the 998 result. onCreate copies the record's
 * antenna values into antennaSetting, initViews fills the selectors and sets the field rules, and
 * loadPointData fills the form. Two child screens return through onActivityResult: the antenna
 * setting screen updates antennaSetting, and the crossing angle calculator fills in the angle.
 * savePointData runs on OK and on Back, writes the form into the record and its attachment, and
 * finishes.
 */
package com.melvilor.survey.electric.sw;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.survey.config.AntennaHeight;
import app.survey.config.CoordRecord;
import app.survey.config.AntennaType;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.electric.CrossingAngleCalculationActivity;
import com.melvilor.survey.electric.StakeoutDisplay;
import com.melvilor.survey.record.PointRecord3;

public class ElectricPointEditActivity_SW extends CommonBaseActivity implements View.OnClickListener
{
    /**
     * Shared between the two activities: the library sets it before it starts this screen and
     * clears it when the screen returns. onCreate finishes at once if it or its surveyRecord is
     * null.
     */
    public static PointRecord3  editingRecord = null;
    
    /**
     * Direction in degrees in [0, 360), passed to the crossing angle calculator. It keeps its 0.0
     * default when no usable stakeout result exists.
     */
    private double              lineAzimuth  = 0.0;
    /**
     * Null when no stakeout result was found, and the angle calculator button then does nothing.
     */
    private tagNEhCoord         stakeCoord = null;

    /**
     * Working copy of the antenna values; savePointData compares it with the record to decide
     * whether to write it back.
     */
    private AntennaHeight antennaSetting = new AntennaHeight();

    /**
     * Can run more than once, because onConfigurationChanged inflates the layout again and calls
     * this each time. It sets the click targets, the selector items and the default angle before
     * loadPointData fills in stored values.
     */
    private void initViews() {
        setClickListenerById(R.id.linearLayout_Antenna, this);
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.imageView_CalcAngle, this);

        CustomInputView cusInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        // Input fields are bound to the custom input panel only when the panel exists in the
        // layout and the system config is ready.
        if (null != cusInputView && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Name, cusInputView);
            bindInputView(R.id.editText_Remark, cusInputView);
            bindInputView(R.id.editText_Width, cusInputView);
            bindInputView(R.id.editText_Height, cusInputView);
            bindInputView(R.id.editText_Angle, cusInputView);
        }

        CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PointType);
        layoutSelect.clearItems();
        for (SwPointType pointType : SwPointType.values()) {
            // The null type and types 32 and 33 are never offered, although the visibility rules
            // below still name 32 and 33.
            if (pointType == SwPointType.POINT_TYPE_NULL || pointType == SwPointType.POINT_TYPE_32 || pointType == SwPointType.POINT_TYPE_33) {
                continue;
            }
            layoutSelect.addLabelWithId(pointType.getName(), pointType.getValue());
        }
        // The listener relabels the height field and shows or hides the width, height and angle
        // inputs for each point type. A type that matches none of the branches leaves the three
        // inputs as they were.
        layoutSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String text, int id) {
                SwPointType pointType = SwPointType.fromValue(id);
                CustomEditTextLayout customTextLayout = (CustomEditTextLayout) findViewById(R.id.editText_Height);
                // The six listed types use the depth label; every other type uses the height
                // label.
                if (pointType == SwPointType.POINT_TYPE_19 || pointType == SwPointType.POINT_TYPE_20 ||
                        pointType == SwPointType.POINT_TYPE_21 || pointType == SwPointType.POINT_TYPE_26 ||
                        pointType == SwPointType.POINT_TYPE_27 || pointType == SwPointType.POINT_TYPE_28)
                    customTextLayout.setLabel(getString(R.string.string_depth));
                else
                    customTextLayout.setLabel(getString(R.string.string_height));

                // Types valued below type 7, plus types 23 and 29, take no width, height or angle.
                if (pointType.getValue() < SwPointType.POINT_TYPE_7.getValue() || pointType == SwPointType.POINT_TYPE_23 || pointType == SwPointType.POINT_TYPE_29) {
                    setVisibilityById(R.id.editText_Width, View.GONE);
                    setVisibilityById(R.id.editText_Height, View.GONE);
                    setVisibilityById(R.id.linearLayout_angle, View.GONE);
                } else if ((pointType.getValue() >= SwPointType.POINT_TYPE_7.getValue() && pointType.getValue() <= SwPointType.POINT_TYPE_14.getValue()) || pointType == SwPointType.POINT_TYPE_32 || pointType == SwPointType.POINT_TYPE_33) {
                    setVisibilityById(R.id.editText_Width, View.GONE);
                    setVisibilityById(R.id.editText_Height, View.VISIBLE);
                    setVisibilityById(R.id.linearLayout_angle, View.VISIBLE);
                } else if (pointType == SwPointType.POINT_TYPE_15 || pointType == SwPointType.POINT_TYPE_19 || pointType == SwPointType.POINT_TYPE_20 || pointType == SwPointType.POINT_TYPE_21
                        || (pointType.getValue() >= SwPointType.POINT_TYPE_25.getValue() && pointType.getValue() <= SwPointType.POINT_TYPE_28.getValue()) || pointType == SwPointType.POINT_TYPE_30) {
                    setVisibilityById(R.id.editText_Width, View.VISIBLE);
                    setVisibilityById(R.id.editText_Height, View.VISIBLE);
                    setVisibilityById(R.id.linearLayout_angle, View.VISIBLE);
                } else if (pointType == SwPointType.POINT_TYPE_16|| pointType == SwPointType.POINT_TYPE_17 || pointType == SwPointType.POINT_TYPE_24 || pointType == SwPointType.POINT_TYPE_31) {
                    setVisibilityById(R.id.editText_Width, View.VISIBLE);
                    setVisibilityById(R.id.editText_Height, View.GONE);
                    setVisibilityById(R.id.linearLayout_angle, View.VISIBLE);
                } else if (pointType == SwPointType.POINT_TYPE_18 || pointType == SwPointType.POINT_TYPE_22) {
                    setVisibilityById(R.id.editText_Width, View.GONE);
                    setVisibilityById(R.id.editText_Height, View.GONE);
                    setVisibilityById(R.id.linearLayout_angle, View.VISIBLE);
                }
            }
        });

        layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GeologyType);
        layoutSelect.clearItems();
        for (GeologyType geologyType : GeologyType.values()) {
            if (geologyType == GeologyType.GEOLOGY_TYPE_NULL) {
                continue;
            }
            layoutSelect.addLabelWithId(geologyType.getName(), geologyType.getValue());
        }

        // The angle starts at 90.0; loadPointData then replaces it with the stored angle.
        setAngleValue(R.id.editText_Angle, 90.0);
    }
    
    // 读取桩号数据
    private void loadPointData()
    {
        // The azimuth here is the stakeout azimuth turned a quarter circle and set to the side of
        // the offset. For example, azimuth 300 with offset -2 gives 390 - 180 = 210. Azimuth 30
        // with a negative offset gives 120 - 180 = -60, and +360 makes that 300. Azimuth 280 with
        // a positive offset gives 370, and -360 makes that 10.
        stakeCoord = editingRecord.getNehCoord();

        tagStakeResult stakeResult = StakeoutDisplay.getInstance().computeStakeOut(stakeCoord.getNorth(), stakeCoord.getEast(), stakeCoord.getHeight());
        // An offset of 1.0E9 or more is treated like a null result, so stakeCoord is cleared and
        // the angle calculator is disabled.
        if (null != stakeResult && stakeResult.getOffset() < 1.0E9) {
            double directionAngle = stakeResult.getAzimuth() + 90.0;
            if (stakeResult.getOffset() < 0) {
                directionAngle -= 180.0;
            }

            if (directionAngle < 0) {
                directionAngle += 360.0;
            }
            
            if (directionAngle >= 360.0) {
                directionAngle -= 360.0;
            }

            lineAzimuth = directionAngle;
        }
        else {
            stakeCoord = null;
        }

        // With no attachment the form has nothing to show, so the screen closes before any field
        // is filled.
        SwPointRecord swRecord = (SwPointRecord) editingRecord.attachment;
        if (null == swRecord) {
            finish();
            return;
        }

        setTextById(R.id.editText_Name, swRecord.name);
        setTextById(R.id.editText_Remark, swRecord.remark);

        CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PointType);
        layoutSelect.selectById(swRecord.pointType.getValue());
        layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GeologyType);
        layoutSelect.selectById(swRecord.geologyType.getValue());

        setDistanceValue(R.id.editText_Width, swRecord.width);
        setDistanceValue(R.id.editText_Height, swRecord.height);
        setAngleValue(R.id.editText_Angle, swRecord.angle);

        // When antenna types are displayed, the text reads height, unit and type label in
        // brackets. Otherwise it reads the entered height plus the difference between the
        // calculated and entered heights, with both converted from meters to the project unit.
        UnitType distanceUnit = ProjectManager.getInstance().getLengthUnit();
        if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
            setTextById(R.id.textView_AntennaValue, TextUtil.format2("%s%s[%s]",
                    TextUtil.formatDoubleAuto(distanceUnit.fromMeters(antennaSetting.getHeightValue()), true), distanceUnit.getSuffix(), antennaSetting.getHeightType().getLabel()));
        } else {
            setTextById(R.id.textView_AntennaValue,
                    TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(distanceUnit.fromMeters(antennaSetting.getHeightValue()), true),
                            TextUtil.formatDouble(distanceUnit.fromMeters(antennaSetting.getCalculatedHeight() - antennaSetting.getHeightValue())), distanceUnit.getSuffix()));
        }
    }

    /**
     * The calculator gets the line azimuth, the current name text and the point's north and east
     * values. Its request code is the button's view id, which onActivityResult matches.
     */
    private void openCrossingAngleCalc() {
        if (null == stakeCoord) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, CrossingAngleCalculationActivity.class);
        intent.putExtra("LineAzimuth", lineAzimuth);
        intent.putExtra("PointName", getTextById(R.id.editText_Name));
        intent.putExtra("PointNorth", stakeCoord.getNorth());
        intent.putExtra("PointEast", stakeCoord.getEast());
        startActivityForResult(intent, R.id.imageView_CalcAngle);
    }
    
    /**
     * The first finish while the custom input panel is visible only hides the panel; a later call
     * really finishes. This is why savePointData hides the panel before it calls finish.
     */
    @Override
    public void finish() {
        View wittingLayout = findViewById(R.id.inputViewCustom);
        if (null != wittingLayout && wittingLayout.getVisibility() == View.VISIBLE) {
            wittingLayout.setVisibility(View.GONE);
            return;
        }

        super.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits are compared with 1421, the code used when the antenna screen is
        // launched. A cancelled return with no data leaves antennaSetting unchanged.
        if (1421 == (requestCode & 0xFFFF)) {
            if (data == null) {
                return;
            }

            antennaSetting.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", 0)));
            antennaSetting.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));

            // The antenna info string is parsed into a new CoordRecord, the reverse of the
            // toString sent in onClick.
            CoordRecord antennaParams = new CoordRecord();
            antennaParams.parse(data.getStringExtra("AntennaInfo"));
            antennaSetting.setAntenna(antennaParams);

            // Same two display formats as in loadPointData, recomputed from the updated setting.
            UnitType distanceUnit = ProjectManager.getInstance().getLengthUnit();
            if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
                setTextById(R.id.textView_AntennaValue, TextUtil.format2("%s%s[%s]",
                        TextUtil.formatDoubleAuto(distanceUnit.fromMeters(antennaSetting.getHeightValue()), true), distanceUnit.getSuffix(), antennaSetting.getHeightType().getLabel()));
            } else {
                setTextById(R.id.textView_AntennaValue,
                        TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(distanceUnit.fromMeters(antennaSetting.getHeightValue()), true),
                                TextUtil.formatDouble(distanceUnit.fromMeters(antennaSetting.getCalculatedHeight() - antennaSetting.getHeightValue())), distanceUnit.getSuffix()));
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        // The calculator's 998 result replaces the angle, with 90.0 when the extra is absent.
        if (resultCode == 998) {
            if (requestCode == R.id.imageView_CalcAngle && data != null) {
                setAngleValue(R.id.editText_Angle, data.getDoubleExtra("Angle", 90.0));
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_OK:
            savePointData();
            break;

        case R.id.imageView_CalcAngle:
            openCrossingAngleCalc();
            break;

        // The current antenna values go to the setting screen, which returns its choice in the
        // same three extras.
        case R.id.linearLayout_Antenna: {
            Intent intent = new Intent();
            intent.putExtra("AntennaMeasureType", antennaSetting.getHeightType().getCode());
            intent.putExtra("AntennaMeasureHeight", antennaSetting.getHeightValue());
            intent.putExtra("AntennaInfo", antennaSetting.getAntenna().toString());
            intent.setClass(this, SettingRoverAntennaActivity.class);

            startActivityForResult(intent, 1421); 
        }
            break;
        }
    }
    
    /**
     * The locale is applied again and the layout rebuilt, then the fields are refilled from the
     * record. Values typed but not yet saved are therefore replaced. antennaSetting is a field, so
     * antenna changes made earlier in this screen carry over.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        setContentView(R.layout.activity_electric_point_save_sw);

        initViews();
        loadPointData();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_electric_point_save_sw);

        if (editingRecord == null || editingRecord.surveyRecord == null) {
            finish();
            return;
        }

        // The record's stored values seed antennaSetting once here; later antenna edits live only
        // in antennaSetting until savePointData.
        antennaSetting.setHeightType(editingRecord.surveyRecord.getProjectionType());
        antennaSetting.setHeightValue(editingRecord.surveyRecord.getGeoidHeight());
        antennaSetting.setAntenna(editingRecord.surveyRecord.getCoordSystem());

        initViews();
        loadPointData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the form instead of discarding it, just like OK.
        if (AppHelper.isKeyBack(keyCode)) {
            savePointData();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    // 保存桩号数据
    protected void savePointData() {
        // Width and height are read back through getConvertedValueById, the counterpart of
        // setDistanceValue in loadPointData.
        SwPointRecord swRecord = (SwPointRecord) editingRecord.attachment;
        swRecord.name   = getTextById(R.id.editText_Name);
        swRecord.remark = getTextById(R.id.editText_Remark);

        CustomTextViewLayoutSelect pointTypeLayout = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PointType);
        CustomTextViewLayoutSelect geologyTypeLayout = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GeologyType);
        swRecord.pointType = SwPointType.fromValue(pointTypeLayout.getSelectedId());
        swRecord.geologyType = GeologyType.fromValue(geologyTypeLayout.getSelectedId());

        swRecord.width    = getConvertedValueById(R.id.editText_Width);
        swRecord.height   = getConvertedValueById(R.id.editText_Height);
        swRecord.angle    = getAngleValue(R.id.editText_Angle);

        // The record's name and code mirror the attachment's name and remark.
        editingRecord.name = swRecord.name;
        editingRecord.code = swRecord.remark;

        // The record is rewritten only if the type differs, the height differs by more than
        // 0.0001, or the antenna strings differ. correctPhasePosition then runs after all three
        // values are set.
        if (editingRecord.surveyRecord.getProjectionType() != antennaSetting.getHeightType()
                || Math.abs(editingRecord.surveyRecord.getGeoidHeight() - antennaSetting.getHeightValue()) > 0.0001
                || !editingRecord.surveyRecord.getCoordSystem().toString().equals(antennaSetting.getAntenna().toString())) {
            editingRecord.surveyRecord.setProjectionType(antennaSetting.getHeightType());
            editingRecord.surveyRecord.setGeoidHeight(antennaSetting.getHeightValue());
            editingRecord.surveyRecord.setCoordSystem(antennaSetting.getAntenna());
            editingRecord.surveyRecord.correctPhasePosition();
        }

        // Position echoes the index the caller sent, or -1 if none was sent. The survey PointType
        // tells the library to take editingRecord and store it.
        Intent intent = new Intent();
        intent.putExtra("Position", this.getIntent().getIntExtra("Position", -1));
        intent.putExtra("PointType", com.melvilor.base.PointType.POINT_TYPE_SURVEY.getValue());

        this.setResult(998, intent);
        this.setVisibilityById(R.id.inputViewCustom, View.GONE);

        finish();
    }
}
