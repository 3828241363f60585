/*
 * Collects the attributes of the point just measured in the SW electric survey form and hands them
 * to the survey recorder. onCreate picks the current TPS or GNSS record and copies its target or
 * antenna settings into working objects, which the user can change on a settings screen opened
 * with request code 1421. initViews fills the point-type and geology pickers and decides which
 * inputs show for each point type. refreshValues works out the stake offset and the crossing
 * direction, reuses the last SW record's choices and proposes the next point name. confirmAndSave
 * checks the name and may ask about duplicates, then savePoint builds an SwPointRecord, writes
 * back any changed antenna or target settings and passes the record on. onConfigurationChanged
 * rebuilds the layout and runs initViews and refreshValues again, so both must work when called
 * more than once.
 */
package com.melvilor.survey.electric.sw;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelect.OnItemSelectListener;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.MessageDialog.OnButtonClickListener;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.setting.TpsSurveyHeightSettingActivity;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.DefaultValueType;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.electric.CrossingAngleCalculationActivity;
import com.melvilor.survey.electric.StakeoutDisplay;
import com.melvilor.survey.electric.SurveyType;
import com.melvilor.survey.record.BaseRecord;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.PointRecord;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.TpsSurveyRecorder;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;
import survey.geometry.TargetReading;
import survey.geometry.TargetType;

/**
 * On GNSS devices gnssRecord and antennaInfo are filled; on TPS devices tpsRecord and targetInfo
 * are. refreshValues and savePoint pick their branch by testing gnssRecord for null, and
 * onActivityResult does the same with antennaInfo.
 */
public class ElectricPointSaveActivity_SW extends CommonBaseActivity implements OnClickListener {

    /**
     * Current GNSS record, or null on TPS devices; when it is set, the GNSS branches are used
     * throughout.
     */
    private GnssSurveyRecord gnssRecord = null;
    /**
     * Editable copy of the record's height type, height value and antenna settings. savePoint
     * writes it back only when the type or antenna differs, or the height differs by more than
     * 0.0001.
     */
    private AntennaHeight antennaInfo = null;

    /**
     * Current TPS record; its target correction is edited and written back only when it is a
     * PointRecord.
     */
    private BaseRecord tpsRecord = null;
    /**
     * Working target settings, created on every TPS device even when tpsRecord is null or not a
     * PointRecord, so the TPS branches can always read them.
     */
    private TargetReading targetInfo = null;

    /**
     * Signed stake offset from refreshValues, saved as the record's distance; it stays 0.0 when
     * there is no usable stake result.
     */
    private double stakeDistance = 0.0;
    /**
     * Direction in degrees within [0, 360) that is passed to the crossing-angle screen.
     */
    private double lineAzimuth   = 0.0;

    /**
     * Position of the current record; null blocks startAngleCalculation.
     */
    private tagNEhCoord stakeCoord = null;

    /**
     * Builds the pickers and their behaviour; each list is cleared before it is filled because
     * this also runs after a configuration change.
     */
    private void initViews() {
        // The settings row is hidden on TPS devices unless the record is a PointRecord, because
        // only then does savePoint apply target changes.
        if (AppHelper.isTpsDevice() && !(tpsRecord instanceof PointRecord)) {
            setVisibilityById(R.id.linearLayout_SurveySettings, View.GONE);
        }

        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.imageView_CalcAngle, this);

        CustomTextViewLayoutSelect selectPointType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PointType);
        selectPointType.clearItems();

        SwPointType[] data = SwPointType.values();
        for (int i = 0; i < data.length; i++) {
            SwPointType type = data[i];
            // NULL, 32 and 33 are never offered, so they can only arrive through refreshValues or
            // SwPointType.fromValue.
            if (type != SwPointType.POINT_TYPE_NULL &&
                type != SwPointType.POINT_TYPE_32 &&
                type != SwPointType.POINT_TYPE_33)
            {
                selectPointType.addLabelWithId(type.getName(), type.getValue());
            }
        }
        // Picking a type sets the height field's label and then shows or hides the width, height
        // and angle inputs by group. A type that matches no group leaves the visibility from the
        // previous choice in place.
        selectPointType.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String text, int id) {
                SwPointType type = SwPointType.fromValue(id);

                CustomEditTextLayout customEditTextLayout = (CustomEditTextLayout) findViewById(R.id.editText_Height);
                // These six types take a depth instead of a height in the same field.
                if (type == SwPointType.POINT_TYPE_19 || type == SwPointType.POINT_TYPE_20 || type == SwPointType.POINT_TYPE_21 ||
                    type == SwPointType.POINT_TYPE_26 || type == SwPointType.POINT_TYPE_27 || type == SwPointType.POINT_TYPE_28) {
                    customEditTextLayout.setLabel(getString(R.string.string_depth));
                } else {
                    customEditTextLayout.setLabel(getString(R.string.string_height));
                }

                // Groups by value: for example, a type with a value of 10 falls in the 7 to 14
                // range, so width is hidden while height and angle are shown. Types below 7, and
                // 23 and 29, hide all three inputs.
                if (type.getValue() < SwPointType.POINT_TYPE_7.getValue() ||
                    type == SwPointType.POINT_TYPE_23 ||
                    type == SwPointType.POINT_TYPE_29) {
                    setVisibilityById(R.id.editText_Width, View.GONE);
                    setVisibilityById(R.id.editText_Height, View.GONE);
                    setVisibilityById(R.id.linearLayout_angle, View.GONE);
                } else if ((type.getValue() >= SwPointType.POINT_TYPE_7.getValue() && type.getValue() <= SwPointType.POINT_TYPE_14.getValue()) ||
                    type == SwPointType.POINT_TYPE_32 ||
                    type == SwPointType.POINT_TYPE_33) {
                    setVisibilityById(R.id.editText_Width, View.GONE);
                    setVisibilityById(R.id.editText_Height, View.VISIBLE);
                    setVisibilityById(R.id.linearLayout_angle, View.VISIBLE);
                } else if (type == SwPointType.POINT_TYPE_15 || type == SwPointType.POINT_TYPE_19 || type == SwPointType.POINT_TYPE_20 ||
                           type == SwPointType.POINT_TYPE_21 ||
                    (type.getValue() >= SwPointType.POINT_TYPE_25.getValue() && type.getValue() <= SwPointType.POINT_TYPE_28.getValue()) ||
                    type == SwPointType.POINT_TYPE_30) {
                    setVisibilityById(R.id.editText_Width, View.VISIBLE);
                    setVisibilityById(R.id.editText_Height, View.VISIBLE);
                    setVisibilityById(R.id.linearLayout_angle, View.VISIBLE);
                } else if (type == SwPointType.POINT_TYPE_16 || type == SwPointType.POINT_TYPE_17 || type == SwPointType.POINT_TYPE_24 ||
                           type == SwPointType.POINT_TYPE_31) {
                    setVisibilityById(R.id.editText_Width, View.VISIBLE);
                    setVisibilityById(R.id.editText_Height, View.GONE);
                    setVisibilityById(R.id.linearLayout_angle, View.VISIBLE);
                } else if (type == SwPointType.POINT_TYPE_18 || type == SwPointType.POINT_TYPE_22) {
                    setVisibilityById(R.id.editText_Width, View.GONE);
                    setVisibilityById(R.id.editText_Height, View.GONE);
                    setVisibilityById(R.id.linearLayout_angle, View.VISIBLE);
                }

            }
        });
        // Starting choice; refreshValues replaces it with the last saved SW record's type when
        // there is one.
        selectPointType.selectById(SwPointType.POINT_TYPE_0.getValue());

        CustomTextViewLayoutSelect selectGeoLogyType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GeologyType);
        selectGeoLogyType.clearItems();

        GeologyType[] geology = GeologyType.values();
        for (int i = 0; i < geology.length; i++) {
            GeologyType type = geology[i];
            if (type != GeologyType.GEOLOGY_TYPE_NULL) {
                selectGeoLogyType.addLabelWithId(type.getName(), type.getValue());
            }
        }
        selectGeoLogyType.selectById(GeologyType.GEOLOGY_TYPE_0.getValue());

        // The angle starts at 90 degrees; the same value is the fallback when the angle screen
        // returns no angle.
        setAngleValue(R.id.editText_Angle, 90.0);
    }

    /**
     * Fills the form from the current state and attaches the click handler that opens the antenna
     * or target screen with request code 1421.
     */
    private void refreshValues() {
        if (null != stakeCoord) {
            tagStakeResult info = StakeoutDisplay.getInstance().computeStakeOut(stakeCoord.getNorth(), stakeCoord.getEast(), stakeCoord.getHeight());
            // Offsets of 1e9 or more are treated as no result. Clearing stakeCoord then stops
            // the angle calculation from starting.
            if (null != info && info.getOffset() < 1000000000.0) {
                stakeDistance = info.getOffset();

                // direction perpendicular to the result azimuth, normalised to [0, 360)
                double angle = info.getAzimuth() + 90.0;
                // A negative offset means the point lies on the other side, so the direction is
                // reversed.
                if (info.getOffset() < 0) {
                    angle -= 180;
                }
                // One correction each way is enough while the azimuth is in [0, 360). For example,
                // azimuth 300 gives 390 and then 30, and azimuth 10 with a negative offset gives
                // -80 and then 280.
                if (angle < 0) {
                    angle += 360.0;
                }

                if (angle >= 360.0) {
                    angle -= 360.0;
                }
                lineAzimuth = angle;
            } else {
                stakeCoord = null;
            }
        }

        // Carries the point type and geology of the last SW record over to this point. The remark
        // is carried over only when the name rule is "same as previous".
        SwPointRecord pointRecord = StakeoutPointManager.getInstance().findElectricSwRecord();
        if (null != pointRecord) {
            CustomTextViewLayoutSelect selectPointType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PointType);
            selectPointType.selectById(pointRecord.pointType.getValue());

            CustomTextViewLayoutSelect selectGeoLogyType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GeologyType);
            selectGeoLogyType.selectById(pointRecord.geologyType.getValue());

            if (PointSurveyConfig.getInstance().getDefaultNameType() == DefaultValueType.DEFAULT_TYPE_SAME_PRE) {
                setTextById(R.id.editText_Remark, pointRecord.remark);
            }
        }

        // The suggested name is the last point name advanced by the configured step.
        setTextById(R.id.editText_Name,
            TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointName(), PointSurveyConfig.getInstance().getPointNameAddStep()));

        UnitType unit = ProjectManager.getInstance().getLengthUnit();
        //GNSS
        if (null != gnssRecord) {
            // The summary shows either the entered height, the unit and the height-type label, or
            // the entered height, then "+" and the calculated height minus the entered height,
            // then the unit. Lengths are converted from meters into the project unit.
            setTextById(R.id.textView_AntennaValue,
                AppHelper.getConfig().isAntennaTypeDisplayed() ? TextUtil.format2("%s%s[%s]",
                                                TextUtil.formatDoubleAuto(unit.fromMeters(antennaInfo.getHeightValue()), true),
                                                unit.getSuffix(),
                                                antennaInfo.getHeightType().getLabel())
                                    : TextUtil.format2("%s+%s%s",
                                          TextUtil.formatDoubleAuto(unit.fromMeters(antennaInfo.getHeightValue()), true),
                                          TextUtil.formatDouble(unit.fromMeters(antennaInfo.getCalculatedHeight() - antennaInfo.getHeightValue())),
                                          unit.getSuffix()));

            // For sensor types with a value at or above the incline type, the antenna row is
            // disabled.
            if (gnssRecord.getSensorType().getValue() >= SensorType.TYPE_SENSOR_INCLINE.getValue()) {
                setViewEnabled(R.id.linearLayout_Antenna, false);
            }

            setClickListenerById(R.id.linearLayout_Antenna, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("AntennaMeasureType", antennaInfo.getHeightType().getCode());
                    intent.putExtra("AntennaMeasureHeight", antennaInfo.getHeightValue());
                    intent.putExtra("AntennaInfo", antennaInfo.getAntenna().toString());

                    intent.setClass(ElectricPointSaveActivity_SW.this, SettingRoverAntennaActivity.class);
                    // Both settings screens use 1421; onActivityResult tells them apart by whether
                    // antennaInfo is null.
                    startActivityForResult(intent, 1421);
                }
            });
        }
        //Tps
        else {
            // The TPS summary lists the target name and its distance in the project unit; for
            // prism and remote prism targets it adds the prism constant in mm.
            String strTargetInfo =
                targetInfo.type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unit.fromMeters(targetInfo.getDistance()), true)
                    + unit.getSuffix();
            if (targetInfo.type == TargetType.TYPE_TARGET_PRISM || targetInfo.type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
                strTargetInfo += "," + TextUtil.formatDoubleAuto(targetInfo.getConstant(), true) + "mm";
            }

            setTextById(R.id.textView_AntennaValue, strTargetInfo);

            setClickListenerById(R.id.linearLayout_Antenna, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("TargetMode", targetInfo.type.getCode());
                    intent.putExtra("TargetHeight", targetInfo.getDistance());
                    intent.putExtra("PrismConstant", targetInfo.prismConstant);

                    intent.setClass(ElectricPointSaveActivity_SW.this, TpsSurveyHeightSettingActivity.class);
                    startActivityForResult(intent, 1421);
                }
            });
        }
    }

    /**
     * Does nothing when there is no position, either because the record had none or because
     * refreshValues found no valid stake result.
     */
    private void startAngleCalculation() {
        if (null == stakeCoord) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, CrossingAngleCalculationActivity.class);
        intent.putExtra("LineAzimuth", lineAzimuth);
        intent.putExtra("PointName", getTextById(R.id.editText_Name));

        intent.putExtra("PointNorth", stakeCoord.getNorth());
        intent.putExtra("PointEast", stakeCoord.getEast());
        // The view id serves as the request code and is matched again in onActivityResult.
        startActivityForResult(intent, R.id.imageView_CalcAngle);
    }

    /**
     * Builds the record from the form's current values; the selected picker ids are turned back
     * into enums through fromValue.
     */
    private void savePoint() {
        CustomTextViewLayoutSelect selectPointType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PointType);
        CustomTextViewLayoutSelect selectGeoLogyType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GeologyType);

        SwPointRecord pointRecord = new SwPointRecord();
        pointRecord.name = getTextById(R.id.editText_Name);
        pointRecord.remark = getTextById(R.id.editText_Remark);

        pointRecord.pointType = SwPointType.fromValue(selectPointType.getSelectedId());
        pointRecord.geologyType = GeologyType.fromValue(selectGeoLogyType.getSelectedId());

        pointRecord.width = getConvertedValueById(R.id.editText_Width);
        pointRecord.height = getConvertedValueById(R.id.editText_Height);
        pointRecord.angle = getAngleValue(R.id.editText_Angle);

        pointRecord.distance = stakeDistance;

        // The new antenna settings must be set before correctPhasePosition so that the
        // recomputation uses them. When nothing changed, the record is left as it is.
        if (null != gnssRecord) {
            if (gnssRecord.getProjectionType() != antennaInfo.getHeightType() || Math.abs(gnssRecord.getGeoidHeight() - antennaInfo.getHeightValue()) > 0.0001 ||
                !gnssRecord.getCoordSystem().toString().equals(antennaInfo.getAntenna().toString())) {
                gnssRecord.setProjectionType(antennaInfo.getHeightType());
                gnssRecord.setGeoidHeight(antennaInfo.getHeightValue());
                gnssRecord.setCoordSystem(antennaInfo.getAntenna());

                gnssRecord.correctPhasePosition();
            }

            // The SW record is handed to the recorder before getRecord is called; the TPS branch
            // keeps the same order.
            RecordBase.getInstance().setBaseAntenna(pointRecord);
            RecordBase.getInstance().getRecord();
        } else {
            // Only a PointRecord has an editable correction. The type, distance and constant are
            // compared with a 0.0001 tolerance, and on any difference the settings are copied in
            // and the coordinates recalculated.
            if (tpsRecord instanceof PointRecord) {
                PointRecord record = (PointRecord) tpsRecord;
                TargetReading target = record.gridCoord.correction;
                if (target.type != this.targetInfo.type || Math.abs(target.getDistance() - this.targetInfo.getDistance()) > 0.0001 ||
                    Math.abs(record.gridCoord.correction.getConstant() - this.targetInfo.getConstant()) > 0.0001) {
                    record.gridCoord.correction.copyFrom(this.targetInfo);
                    record.calculateCoordinates();
                }
            }

            TpsSurveyRecorder.getInstance().setBaseAntenna(pointRecord);
            TpsSurveyRecorder.getInstance().getRecord();
        }

        // The input view is hidden first because finish() would otherwise only hide it and leave
        // the screen open.
        setVisibilityById(R.id.inputViewCustom, View.GONE);

        finish();
    }

    /**
     * While the custom input view is visible, finish only hides it; the next call closes the
     * activity.
     */
    @Override
    public void finish() {
        View viewInput = findViewById(R.id.inputViewCustom);
        if (null != viewInput && viewInput.getVisibility() == View.VISIBLE) {
            viewInput.setVisibility(View.GONE);
            return;
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits are compared, so a request code that carries extra bits in its
        // upper half still matches 1421.
        int nRequestCode = (requestCode & 0xFFFF);
        if (1421 == nRequestCode) {
            // When a settings screen returns no data, the current values stay as they are.
            if (null == data) {
                return;
            }

            UnitType unit = ProjectManager.getInstance().getLengthUnit();

            // A non-null antennaInfo means the result came from the GNSS antenna screen; otherwise
            // it came from the TPS target screen.
            if (null != antennaInfo) {
                antennaInfo.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", 0)));
                antennaInfo.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));

                CoordRecord coordRecord = new CoordRecord();
                coordRecord.parse(data.getStringExtra("AntennaInfo"));
                antennaInfo.setAntenna(coordRecord);

                setTextById(R.id.textView_AntennaValue,
                    AppHelper.getConfig().isAntennaTypeDisplayed() ? TextUtil.format2("%s%s[%s]",
                                                    TextUtil.formatDoubleAuto(unit.fromMeters(antennaInfo.getHeightValue()), true),
                                                    unit.getSuffix(),
                                                    antennaInfo.getHeightType().getLabel())
                                        : TextUtil.format2("%s+%s%s",
                                              TextUtil.formatDoubleAuto(unit.fromMeters(antennaInfo.getHeightValue()), true),
                                              TextUtil.formatDouble(unit.fromMeters(antennaInfo.getCalculatedHeight() - antennaInfo.getHeightValue())),
                                              unit.getSuffix()));
            } else {
                // Missing extras fall back to a prism target with zero distance and a zero
                // constant.
                targetInfo.type = TargetType.fromCode(data.getIntExtra("TargetMode", TargetType.TYPE_TARGET_PRISM.getCode()));
                targetInfo.setDistance(data.getDoubleExtra("TargetHeight", 0.0));
                targetInfo.prismConstant = data.getDoubleExtra("PrismConstant", 0);

                String strTargetInfo = targetInfo.type.getDisplayName() + ","
                    + TextUtil.formatDoubleAuto(unit.fromMeters(targetInfo.getDistance()), true) + unit.getSuffix();
                if (targetInfo.type == TargetType.TYPE_TARGET_PRISM || targetInfo.type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
                    strTargetInfo += "," + TextUtil.formatDoubleAuto(targetInfo.getConstant(), true) + "mm";
                }

                setTextById(R.id.textView_AntennaValue, strTargetInfo);
            }

            return;
        }

        // Other request codes go to the superclass first; after that, result code 998 from the
        // angle screen is handled.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 998) {
            switch (requestCode) {
            case R.id.imageView_CalcAngle:
                if (null != data) {
                    setAngleValue(R.id.editText_Angle, data.getDoubleExtra("Angle", 90.0));
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_OK:
            confirmAndSave();
            break;
        case R.id.imageView_CalcAngle:
            startAngleCalculation();
            break;
        default:
            break;
        }
    }

    /**
     * Rebuilds the screen in the current language. antennaInfo and targetInfo are fields, so
     * changes made on the settings screens survive, while the form inputs return to what initViews
     * and refreshValues set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_electric_point_save_sw);
        setTitleText(TextUtil.format2("%s-%s", getString(R.string.string_electric_point), SurveyType.SURVEY_TYPE_SW.getDisplayName()));

        initViews();
        refreshValues();
    }

    /**
     * Chooses the data source by device type, then builds the form; with no current record the
     * screen closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_electric_point_save_sw);
        setTitleText(TextUtil.format2("%s-%s", getString(R.string.string_electric_point), SurveyType.SURVEY_TYPE_SW.getDisplayName()));

        if (AppHelper.isTpsDevice()) {
            tpsRecord = TpsSurveyRecorder.getInstance().getPointRecord();
            if (null != tpsRecord) {
                stakeCoord = tpsRecord.getNeCoord();
            }

            // Filled from the record's correction only for a PointRecord; otherwise it keeps a
            // fresh TargetReading's values.
            targetInfo = new TargetReading();
            if (tpsRecord instanceof PointRecord) {
                targetInfo.copyFrom(((PointRecord) tpsRecord).gridCoord.correction);
            }
        } else {
            // antennaInfo is created only when a GNSS record exists, so a null antennaInfo later
            // means the TPS path.
            gnssRecord = RecordBase.getInstance().getCurrentRecord();
            if (null != gnssRecord) {
                stakeCoord = gnssRecord.getNeCoord();

                antennaInfo = new AntennaHeight();
                antennaInfo.setHeightType(gnssRecord.getProjectionType());
                antennaInfo.setHeightValue(gnssRecord.getGeoidHeight());
                antennaInfo.setAntenna(gnssRecord.getCoordSystem());
            }
        }

        // Without either record there is nothing to save, so view setup is skipped.
        if (null == gnssRecord && null == tpsRecord) {
            finish();
            return;
        }

        initViews();
        refreshValues();
    }

    /**
     * Keys that AppHelper recognises as device keys save the point just like the OK button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (AppHelper.isKnownDeviceCode(keyCode)) {
            confirmAndSave();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * An empty name or one with illegal characters shows a toast and stops. The duplicate check
     * runs only when the config enables it: Continue saves the point and Cancel does nothing.
     */
    protected void confirmAndSave() {
        String strPointName = getTextById(R.id.editText_Name);
        if (null == strPointName || strPointName.isEmpty()) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
            return;
        } else if (TextUtil.containsIllegalChar(strPointName)) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
            return;
        }

        boolean bRepetitionPointName = PointSurveyConfig.getInstance().isNameRepetition();
        bRepetitionPointName = bRepetitionPointName && StakeoutPointManager.getInstance().containsPointName(strPointName);

        if (bRepetitionPointName) {
            final MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, R.string.string_prompt,
                R.string.string_prompt_point_name_repetition_prompt, R.string.button_continue, R.string.button_cancel);
            messageDialog.setListener(new OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which) {
                    ElectricPointSaveActivity_SW.this.savePoint();
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which) {
                }
            });
            messageDialog.show();
        } else {
            savePoint();
        }
    }
}
