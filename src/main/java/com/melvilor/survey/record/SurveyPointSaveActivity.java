/*
 * Shows a just-measured point for review before it is stored, and stores it when the user
 * confirms. onCreate takes the current record from RecordBase, copies its antenna fields into
 * antennaConfig and builds the form through initPointViews, which ends with fillDetailLayouts. The
 * OK button or a known device key runs saveNameAndContinue, which checks the name and, for a
 * repeated name, may ask through a dialog whether to replace, merge, rename or keep.
 * savePointAndFinish then writes the code and mid-pile flag into RecordBase, recalculates the
 * point if the antenna changed, moves the temporary sketch image and finishes with result 100.
 */
package com.melvilor.survey.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.MileageType;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.CRtcm31Convert;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.QueryType;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.setting.coordsystem.RomaniaCoordConverter;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.PointPairRecord;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.road.RoadManager;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;

import java.util.ArrayList;

//测量数据存储
public class SurveyPointSaveActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * The point under review, taken from RecordBase in onCreate; every display and save path reads
     * it, and savePointAndFinish writes the edited antenna values back into it. When it is null,
     * onCreate finishes before any view is set up.
     */
    private CoordSystemRecord surveyPoint = null;

    /**
     * Working copy of the antenna settings, seeded from surveyPoint's projection type, geoid
     * height and coordinate system in onCreate. The antenna settings result replaces it, and
     * savePointAndFinish compares it with surveyPoint to decide whether coordinates must be
     * recalculated.
     */
    private AntennaHeight antennaConfig = new AntennaHeight();

    /**
     * Road stake result for the point, set only in road stakeout mode; when non-null,
     * fillDetailLayouts adds a mileage and offset row. It stays null in other modes, or if
     * RoadManager returns null.
     */
    private tagStakeResult stakeResult = null;

    //init view from point information
    protected void initPointViews() {
        // Runs from onCreate and again from onConfigurationChanged after the layout is replaced,
        // so it rebuilds every view state from RecordBase, surveyPoint and antennaConfig rather
        // than from earlier view contents.
        setTextById(R.id.editText_Name, RecordBase.getInstance().getPointName());
        setTextById(R.id.editText_Code, RecordBase.getInstance().getPointCode());
        // A point that already carries a note gets its code field disabled; an empty note leaves
        // the field editable.
        if (!RecordBase.getInstance().getPointNote().isEmpty()) {
            setViewEnabled(R.id.editText_Code, false);
        }

        setClickListenerById(R.id.button_ImageNote, this);
        setClickListenerById(R.id.linearLayout_Antenna, this);

        setClickListenerById(R.id.button_OK, this);

        CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        // The on-screen input view is bound to the name and code fields only when the layout has
        // one and SystemConfig reports ready.
        if (null != inputView && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Name, inputView);
            bindInputView(R.id.editText_Code, inputView);
        }

        if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD) {
            tagNEhCoord coord = surveyPoint.getNeCoord();
            // The stake result is computed from the point's north, east and height, and is
            // recomputed on every call, including after a configuration change.
            stakeResult = RoadManager.getInstance().calculateStakeResult(coord.getNorth(), coord.getEast(), coord.getHeight());

            if (RoadManager.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT) {
                setVisibilityById(R.id.checkbox_MidPile, View.VISIBLE);

                // In transect staking the mid-pile box is pre-checked when the absolute offset is
                // under 0.2, in the metres that fillDetailLayouts converts from. An offset of
                // -0.15 gives 0.15 < 0.2 and checks the box; 0.25 leaves it as the layout sets it.
                if (null != stakeResult && Math.abs(stakeResult.getOffset()) < 0.2) {
                    setCheckedById(R.id.checkbox_MidPile, true);
                }
            }
        }

        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
        // Either shows the height with its unit and the height type label, or the entered height
        // plus the difference to the calculated height. For example, entered 1.8 and calculated
        // 1.865 give the parts 1.8 and 0.065, joined by '+', with the unit suffix. Both values are
        // converted from metres to the project unit.
        if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
            setTextById(R.id.textView_AntennaValue, TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(lengthUnit.fromMeters(antennaConfig.getHeightValue()), true), lengthUnit.getSuffix(), antennaConfig.getHeightType().getLabel()));
        } else {
            double dPhaseHeight = antennaConfig.getHeightValue();

            setTextById(R.id.textView_AntennaValue, TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(lengthUnit.fromMeters(dPhaseHeight), true), TextUtil.formatDouble(lengthUnit.fromMeters(antennaConfig.getCalculatedHeight() - dPhaseHeight)), lengthUnit.getSuffix()));
        }

        // 倾斜传感器测量时禁止修改天线
        if (surveyPoint.getSensorType().getValue() >= SensorType.TYPE_SENSOR_INCLINE.getValue()) {
            // The test compares numeric values, so every sensor type whose value is at or above
            // the incline type locks the antenna row, not only the incline type itself.
            setViewEnabled(R.id.linearLayout_Antenna, false);
        }

        // Called last because the detail lists read stakeResult, which is set above.
        fillDetailLayouts();
    }

    /**
     * Checks the typed name and stores it in RecordBase, then either saves at once or first asks
     * about a repeated name. An empty name, or one with an illegal character, stops here with a
     * toast, and nothing is stored.
     */
    private void saveNameAndContinue() {
        String strName = getTextById(R.id.editText_Name);
        if (strName == null || strName.isEmpty()) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
            return;
        }

        //判断名称是否包含非法字符
        if (TextUtil.containsIllegalChar(strName)) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
            return;
        }

        // The name is stored before the repeat check, so both the direct path and the dialog path
        // start from it; a rename choice in the dialog may replace it later.
        RecordBase.getInstance().setPointName(strName);

        // The prompt appears only when nearest-point detection is off, the name-repetition option
        // is on, and StakeoutPointManager already holds this name. In every other case the point
        // is saved directly.
        boolean bQuery = !PointSurveyConfig.getInstance().isDetectNearestPoint() && PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(strName);

        //提示是否重名
        if (bQuery) {
            LayoutInflater adbInflater = LayoutInflater.from(this);
            final View eaView = adbInflater.inflate(R.layout.layout_name_repetition_prompt, null, false);

            // The replace, merge, rename and keep options are prepared only for smooth survey
            // points. For other point types the dialog shows the inflated layout unchanged, with
            // only continue and cancel.
            if (RecordBase.getInstance().getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH) {
                //查询匹配的点
                ProjectDatabase projectDatabase = ProjectDatabase.getInstance();
                // Finds stored average or smooth points whose name equals the typed name exactly.
                ArrayList<Long> pointIds = projectDatabase.searchPointIdsByType(QueryType.TYPE_EQUAL_NAME, strName, new PointType[]{PointType.POINT_TYPE_SURVEY_AVERAGE, PointType.POINT_TYPE_SURVEY_SMOOTH});
                //匹配的平均点不唯一时，不予取平
                if (1 == pointIds.size()) {
                    final CheckBox checkBoxReplace = (CheckBox) eaView.findViewById(R.id.checkBox_Replace);
                    checkBoxReplace.setVisibility(View.VISIBLE);
                    final CheckBox checkBoxMerge = (CheckBox) eaView.findViewById(R.id.checkBox_Merge);
                    checkBoxMerge.setVisibility(View.VISIBLE);
                    final CheckBox checkBoxRename = (CheckBox) eaView.findViewById(R.id.checkBox_Rename);
                    final CheckBox checkBoxKeep = (CheckBox) eaView.findViewById(R.id.checkBox_Keep);
                    // The keep box is visible only when auto survey azimuth is available. Its
                    // visibility also decides whether the replace, merge and rename listeners
                    // force one box to stay checked.
                    checkBoxKeep.setVisibility(SystemConfig.getInstance().hasAutoSurveyAzimuth() ? View.VISIBLE : View.GONE);

                    final CustomEditText editName = (CustomEditText) eaView.findViewById(R.id.editText_Name);
                    // The rename field is prefilled with SurveyManager's point name, not with the
                    // name typed in this form.
                    editName.setText(SurveyManager.getInstance().getPointName());
                    eaView.findViewById(R.id.linearLayout_Rename).setVisibility(View.VISIBLE);

                    // The four boxes act as one choice: checking any box clears the others.
                    // Because setChecked fires the other listeners, the box just checked is
                    // already set when their re-check test runs, so the cascade never re-checks a
                    // box being cleared. Unchecking the only checked box re-checks it while keep
                    // is visible. While keep is hidden, replace, merge and rename can all end up
                    // unchecked.
                    checkBoxReplace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                checkBoxMerge.setChecked(false);
                                checkBoxRename.setChecked(false);
                                checkBoxKeep.setChecked(false);
                            } else if (checkBoxKeep.getVisibility() == View.VISIBLE) {
                                if (!checkBoxKeep.isChecked() && !checkBoxMerge.isChecked() && !checkBoxRename.isChecked()) {
                                    checkBoxReplace.setChecked(true);
                                }
                            }
                        }
                    });

                    checkBoxMerge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                checkBoxReplace.setChecked(false);
                                checkBoxRename.setChecked(false);
                                checkBoxKeep.setChecked(false);
                            } else if (checkBoxKeep.getVisibility() == View.VISIBLE) {
                                if (!checkBoxReplace.isChecked() && !checkBoxKeep.isChecked() && !checkBoxRename.isChecked()) {
                                    checkBoxMerge.setChecked(true);
                                }
                            }
                        }
                    });

                    checkBoxKeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                checkBoxReplace.setChecked(false);
                                checkBoxMerge.setChecked(false);
                                checkBoxRename.setChecked(false);
                            } else if (!checkBoxReplace.isChecked() && !checkBoxMerge.isChecked() && !checkBoxRename.isChecked()) {
                                checkBoxKeep.setChecked(true);
                            }
                        }
                    });

                    // Loads the single matching point so the dialog can show the distance and the
                    // north, east and height differences, each as new minus old in the project
                    // unit. For example, an old north of 100.00 and a new north of 100.03 show a
                    // north difference of 0.03 m.
                    PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(pointIds.get(0));

                    UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                    TextView promptText = (TextView) eaView.findViewById(R.id.textView_Prompt);
                    promptText.setVisibility(View.VISIBLE);
                    tagNEhCoord oldCoord = pointRecord.getNehCoord();
                    tagNEhCoord newCoord = surveyPoint.getNeCoord();
                    promptText.setText(TextUtil.format2("%s:%s\r\n%s:%s\r\n%s:%s\r\n%s:%s",
                            AppHelper.getStringById(R.string.string_distance),
                            TextUtil.formatDouble(unitType.fromMeters(NumberParser.calcDistance(oldCoord, newCoord, true))) + unitType.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_transect_diff_north),
                            TextUtil.formatDouble(unitType.fromMeters(newCoord.getNorth() - oldCoord.getNorth())) + unitType.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_transect_diff_east),
                            TextUtil.formatDouble(unitType.fromMeters(newCoord.getEast() - oldCoord.getEast())) + unitType.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_height_diff),
                            TextUtil.formatDouble(unitType.fromMeters(newCoord.getHeight() - oldCoord.getHeight())) + unitType.getSuffix()));

                    // An existing average point preselects merge, and the merge listener then
                    // clears the other boxes. A matching smooth point leaves every box unchecked.
                    if (pointRecord.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE) {
                        checkBoxMerge.setChecked(true);
                    }

                    // From here on RecordBase carries the matched point's record id, whatever the
                    // user later picks or even if they cancel.
                    RecordBase.getInstance().setRecordId(pointRecord.recordId);

                    // The rename field is enabled only while rename is checked.
                    checkBoxRename.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            editName.setEnabled(isChecked);
                            if (isChecked) {
                                checkBoxReplace.setChecked(false);
                                checkBoxMerge.setChecked(false);
                                checkBoxKeep.setChecked(false);
                            } else if (checkBoxKeep.getVisibility() == View.VISIBLE) {
                                if (!checkBoxReplace.isChecked() && !checkBoxMerge.isChecked() && !checkBoxKeep.isChecked()) {
                                    checkBoxRename.setChecked(true);
                                    editName.setEnabled(true);
                                }
                            }
                        }
                    });
                }
            }

            // Continue applies the choices and saves; cancel does nothing and leaves the form open
            // for editing.
            MessageDialog dialog = new MessageDialog(this, eaView, getString(R.string.string_prompt), getString(R.string.button_continue), getString(R.string.button_cancel));
            dialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View clickView, DialogInterface dialog, int which) {
                    CheckBox checkBoxReplace = (CheckBox) eaView.findViewById(R.id.checkBox_Replace);
                    // Only visible boxes count, so when there was no single match, both the
                    // recalculation flag and the dirty flag are set false.
                    RecordBase.getInstance().setNeedRecalc((checkBoxReplace.isChecked() && checkBoxReplace.getVisibility() == View.VISIBLE));

                    CheckBox checkBoxMerge = (CheckBox) eaView.findViewById(R.id.checkBox_Merge);
                    boolean bMerge = checkBoxMerge.isChecked() && checkBoxMerge.getVisibility() == View.VISIBLE;
                    RecordBase.getInstance().setDirty(bMerge);

                    // Rename applies only without merge, and its text replaces the name stored
                    // earlier in saveNameAndContinue.
                    if (!bMerge && ((CheckBox) eaView.findViewById(R.id.checkBox_Rename)).isChecked()) {
                        CustomEditText editText = (CustomEditText) eaView.findViewById(R.id.editText_Name);
                        RecordBase.getInstance().setPointName(editText.getText().toString());
                    }

                    // The dialog path and the direct path both end in savePointAndFinish, after
                    // RecordBase's flags and name are final.
                    savePointAndFinish();
                }

                @Override
                public void onNegativeClick(View clickView, DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        } else {
            // The direct path clears the dirty flag, so merge state left in RecordBase by an
            // earlier dialog is not applied to this point.
            RecordBase.getInstance().setDirty(false);
            savePointAndFinish();
        }
    }

    /**
     * Completes the save from RecordBase's state and closes the form; it is also reached from the
     * duplicate-name dialog.
     */
    public void savePointAndFinish() {
        // The code is stored exactly as typed, with no check of its characters.
        String strCode = this.getTextById(R.id.editText_Code);
        RecordBase.getInstance().setPointCode(strCode);

        //默认桩坐标
        RecordBase.getInstance().setMidTransect(getCheckedById(R.id.checkbox_MidPile));

        //如果天线参数发生了变化，重算测量成果
        if (surveyPoint.getProjectionType() != antennaConfig.getHeightType()
                || Math.abs(surveyPoint.getGeoidHeight() - antennaConfig.getHeightValue()) > 0.0001
                || !surveyPoint.getCoordSystem().toString().equals(antennaConfig.getAntenna().toString())) {
            // Recalculates only when the height type, the height or the antenna text differs from
            // the point's stored values. Heights count as equal within 0.0001: a stored 1.8000
            // against 1.80005 differs by 0.00005 and does not trigger recalculation on its own.
            surveyPoint.setProjectionType(antennaConfig.getHeightType());
            surveyPoint.setGeoidHeight(antennaConfig.getHeightValue());
            surveyPoint.setCoordSystem(antennaConfig.getAntenna());

            // Runs only after all three fields are written, so the new coordinates use the new
            // antenna values together.
            surveyPoint.recalculateCoords();
        }

        // With no record in RecordBase the method returns without setting a result or finishing,
        // and the form stays open.
        PointRecord3 pointRecord = RecordBase.getInstance().getRecord();

        if (pointRecord == null) {
            return;
        }

        //临时图片转存到正式目录下
        String strTemPath = TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), -1);
        // A sketch drawn before saving sits under the id -1 in the project images folder; here it
        // is moved to the file named after the record id. For record 42 that is -1.jpg moved to
        // 42.jpg.
        String strNewPath = TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), pointRecord.recordId);
        StorageUtils.moveFile(strTemPath, strNewPath);


        // Result 100 tells the caller the point was saved.
        this.setResult(100);

        // The input view must be hidden first; otherwise the finish override below would only hide
        // it and keep the activity open.
        setVisibilityById(R.id.inputViewCustom, View.GONE);

        finish();
    }

    @Override
    public void finish() {
        // While the custom input view is visible, finishing only hides it and returns; a second
        // finish, or a hidden view, closes the activity.
        View inputView = findViewById(R.id.inputViewCustom);
        if (null != inputView && inputView.getVisibility() == View.VISIBLE) {
            inputView.setVisibility(View.GONE);

            return;
        }

        super.finish();
    }

    /**
     * Rebuilds the coordinate, precision and other lists from scratch, since each list is cleared
     * first. Repeated calls after an antenna change therefore do not duplicate rows.
     */
    public void fillDetailLayouts() {
        //天线相位中心高与测量点相位高之差
        double dAntennaHeight = antennaConfig.getCalculatedHeight() - surveyPoint.getPhaseHeight();

        // With no visible-satellite count, only the used count is shown; otherwise used/visible,
        // so 18 used of 24 visible shows "(18/24)" in parentheses.
        String strInfo = (surveyPoint.getVisibleSatelliteCount() == 0) ? TextUtil.format2("%d", surveyPoint.getUsedSatelliteCount()) : TextUtil.format2("%d/%d", surveyPoint.getUsedSatelliteCount(), surveyPoint.getVisibleSatelliteCount());

        setTextById(R.id.editText_SolutionState, surveyPoint.getSolutionDescription());
        if (strInfo.length() > 0) {
            setTextById(R.id.editText_SatelliteNum, String.format("(%s)", strInfo));
        } else {
            setTextById(R.id.editText_SatelliteNum, strInfo);
        }

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

        CustomTextViewListLayout listViewCoord = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Coordinate);
        listViewCoord.clearValues();

        tagBLHCoord blhCoord = surveyPoint.getBlhCoord();

        tagNEhCoord nehCoord = surveyPoint.getNeCoord();

        // The mileage and offset row appears only in road stakeout with a stake result.
        if (stakeResult != null) {
            MileageType mileageType = SystemConfig.getInstance().getMileageType();

            listViewCoord.addDoubleTextView(getString(R.string.string_display_bar_mileage),
                    mileageType.format(stakeResult.getMileage()) + unitType.getSuffix(),
                    getString(R.string.string_display_bar_offset),
                    TextUtil.formatDouble(unitType.fromMeters(stakeResult.getOffset())) + unitType.getSuffix());
        }

        // The north-first setting decides which grid value sits beside latitude and longitude.
        // North-first pairs latitude with N and longitude with E; otherwise latitude pairs with E
        // and longitude with N.
        listViewCoord.addDoubleTextView(getString(R.string.string_lat), angleFormat.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH),
                SystemConfig.getInstance().isDisplayNorthFirst() ? getString(R.string.string_n) : getString(R.string.string_e),
                TextUtil.formatDouble(unitType.fromMeters(SystemConfig.getInstance().isDisplayNorthFirst() ? nehCoord.getNorth() : nehCoord.getEast())) + unitType.getSuffix());

        listViewCoord.addDoubleTextView(getString(R.string.string_lon), angleFormat.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST),
                SystemConfig.getInstance().isDisplayNorthFirst() ? getString(R.string.string_e) : getString(R.string.string_n),
                TextUtil.formatDouble(unitType.fromMeters(SystemConfig.getInstance().isDisplayNorthFirst() ? nehCoord.getEast() : nehCoord.getNorth())) + unitType.getSuffix());

        // Both heights are lowered by the calculated antenna height minus the point's phase
        // height, so an antenna change shows its effect before saving. For example, 1.865 minus
        // 1.800 is 0.065, so a grid height of 50.000 shows as 49.935.
        listViewCoord.addDoubleTextView(getString(R.string.string_alt), TextUtil.formatDouble(unitType.fromMeters(blhCoord.getHeight() - dAntennaHeight)) + unitType.getSuffix(),
                getString(R.string.string_h),
                TextUtil.formatDouble(unitType.fromMeters(nehCoord.getHeight() - dAntennaHeight)) + unitType.getSuffix());

        // The scale factor comes from one source: RTCM parameters when present; otherwise local
        // parameters, with the two Romania projections handled by RomaniaCoordConverter and any
        // other projection by CCoordinateConvert. With neither set of parameters no scale row is
        // added.
        tagRtcmCoordinateSystemParameter rtcmParameter = surveyPoint.getRtcmCoordSystemParameter();
        if (null != rtcmParameter) {
            CRtcm31Convert rtcm31Convert = new CRtcm31Convert();
            rtcm31Convert.setParameter(rtcmParameter);

            //计算本地坐标系点比例尺
            double dPointScale = rtcm31Convert.getScaleFactor(
                    blhCoord.getLatitude(),
                    blhCoord.getLongitude(),
                    blhCoord.getHeight());

            listViewCoord.addTextView(getString(R.string.label_point_detail_scale_factor),
                    TextUtil.formatDouble(dPointScale, 10));
        } else {
            tagCoordinateSystemParameter localParameter = surveyPoint.getLocalCoordSystemParameter();
            if (null != localParameter) {
                ProjectType projectType = localParameter.getProjectParameter().getProjectType();
                if (projectType == ProjectType.ProjectType_Romania_70 || projectType == ProjectType.ProjectType_Romania_30) {
                    RomaniaCoordConverter romaniaCoordConverter = new RomaniaCoordConverter();
                    romaniaCoordConverter.setProjection(projectType,
                            localParameter.getProjectParameter().getTransDatRoVersion(),
                            localParameter.getVerticalParameter().getGeoidFile());

                    //计算本地坐标系点比例尺
                    double dPointScale = romaniaCoordConverter.pointScaleFactor(
                            blhCoord.getLatitude(),
                            blhCoord.getLongitude(),
                            blhCoord.getHeight());

                    listViewCoord.addTextView(getString(R.string.label_point_detail_scale_factor),
                            TextUtil.formatDouble(dPointScale, 10));
                } else {
                    CCoordinateConvert coordConver = new CCoordinateConvert();
                    coordConver.setCoordinateSystemParameter(localParameter);

                    //计算本地坐标系点比例尺
                    double dPointScale = coordConver.getScaleFactor(
                            blhCoord.getLatitude(),
                            blhCoord.getLongitude(),
                            blhCoord.getHeight());

                    listViewCoord.addTextView(getString(R.string.label_point_detail_scale_factor),
                            TextUtil.formatDouble(dPointScale, 10));
                }
            }
        }

        // With both a correction and a valid point-pair transform, rows pair each adjustment value
        // with the base-to-point offset, followed by the same adjustments as single rows. A
        // correction alone adds only the single rows, and a valid transform alone adds only the
        // offsets.
        BaseCorrectData correctData = surveyPoint.getAntenna();
        PointPairRecord pointPairParam = surveyPoint.getCoordTransform();
        if (null != correctData && correctData.hasCorrection() && null != pointPairParam && pointPairParam.isValid()) {
            tagNEhCoord localOffset = correctData.getCorrection();
            tagNEhCoord baseToPointOffset = surveyPoint.offsetCoord;
            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                listViewCoord.addDoubleTextView(getString(R.string.label_adjustment_value_north),
                        TextUtil.formatDouble(unitType.fromMeters(localOffset.getNorth())),
                        getString(R.string.string_display_bar_transect_diff_north),
                        TextUtil.formatDouble(unitType.fromMeters(baseToPointOffset.getNorth())) + unitType.getSuffix());

                listViewCoord.addDoubleTextView(getString(R.string.label_adjustment_value_east),
                        TextUtil.formatDouble(unitType.fromMeters(localOffset.getEast())),
                        getString(R.string.string_display_bar_transect_diff_east),
                        TextUtil.formatDouble(unitType.fromMeters(baseToPointOffset.getEast())) + unitType.getSuffix());
            } else {
                listViewCoord.addDoubleTextView(getString(R.string.label_adjustment_value_east),
                        TextUtil.formatDouble(unitType.fromMeters(localOffset.getEast())),
                        getString(R.string.string_display_bar_transect_diff_east),
                        TextUtil.formatDouble(unitType.fromMeters(baseToPointOffset.getEast())) + unitType.getSuffix());

                listViewCoord.addDoubleTextView(getString(R.string.label_adjustment_value_north),
                        TextUtil.formatDouble(unitType.fromMeters(localOffset.getNorth())),
                        getString(R.string.string_display_bar_transect_diff_north),
                        TextUtil.formatDouble(unitType.fromMeters(baseToPointOffset.getNorth())) + unitType.getSuffix());
            }

            listViewCoord.addDoubleTextView(getString(R.string.label_adjustment_value_height),
                    TextUtil.formatDouble(unitType.fromMeters(localOffset.getHeight())),
                    getString(R.string.string_display_bar_transect_diff_height),
                    TextUtil.formatDouble(unitType.fromMeters(baseToPointOffset.getHeight())) + unitType.getSuffix());

            addCorrectionRows(listViewCoord, unitType, localOffset);
        } else if (null != correctData && correctData.hasCorrection()) {
            addCorrectionRows(listViewCoord, unitType, correctData.getCorrection());
        } else if (null != pointPairParam && pointPairParam.isValid()) {
            tagNEhCoord baseToPointOffset = surveyPoint.offsetCoord;
            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                listViewCoord.addTextView(getString(R.string.string_display_bar_transect_diff_north),
                        TextUtil.formatDouble(unitType.fromMeters(baseToPointOffset.getNorth())) + unitType.getSuffix());

                listViewCoord.addTextView(getString(R.string.string_display_bar_transect_diff_east),
                        TextUtil.formatDouble(unitType.fromMeters(baseToPointOffset.getEast())) + unitType.getSuffix());
            } else {
                listViewCoord.addTextView(getString(R.string.string_display_bar_transect_diff_east),
                        TextUtil.formatDouble(unitType.fromMeters(baseToPointOffset.getEast())) + unitType.getSuffix());

                listViewCoord.addTextView(getString(R.string.string_display_bar_transect_diff_north),
                        TextUtil.formatDouble(unitType.fromMeters(baseToPointOffset.getNorth())) + unitType.getSuffix());
            }

            listViewCoord.addTextView(getString(R.string.string_display_bar_transect_diff_height),
                    TextUtil.formatDouble(unitType.fromMeters(baseToPointOffset.getHeight())) + unitType.getSuffix());
        }

        CustomTextViewListLayout listViewPrecision = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Precision);
        listViewPrecision.clearValues();

        // The factor 3.6 converts metres per second to kilometres per hour, so 2.5 shows as 9.0.
        String strVelocity = TextUtil.formatDouble(surveyPoint.getVelocity() * 3.6);

        listViewPrecision.addDoubleTextView(getString(R.string.label_point_detail_speed),
                strVelocity,
                getString(R.string.label_point_detail_heading),
                angleFormat.formatWithMode(surveyPoint.getAzimuth()));

        // Values at or below 0.0001 are treated as unavailable and shown as "NA"; a PDOP of 0
        // shows "NA", and 1.4 shows as a number.
        String strPdop = (surveyPoint.getPdop() > 0.0001) ? TextUtil.formatDouble(surveyPoint.getPdop()) : "NA";
        String strHrms = (surveyPoint.getHrms() > 0.0001) ? (TextUtil.formatDouble(unitType.fromMeters(surveyPoint.getHrms())) + unitType.getSuffix()) : "NA";
        listViewPrecision.addDoubleTextView(getString(R.string.label_point_detail_pdop), strPdop,
                getString(R.string.label_point_detail_hrms), strHrms);

        String strLdop = (surveyPoint.getHdop() > 0.0001) ? TextUtil.formatDouble(surveyPoint.getHdop()) : "NA";
        String strVrms = (surveyPoint.getVrms() > 0.0001) ? (TextUtil.formatDouble(unitType.fromMeters(surveyPoint.getVrms())) + unitType.getSuffix()) : "NA";
        listViewPrecision.addDoubleTextView(getString(R.string.label_point_detail_hdop), strLdop,
                getString(R.string.label_point_detail_vrms), strVrms);

        // The differential age is rounded up before display, so 1.2 shows as 2.
        String strHdop = (surveyPoint.getVdop() > 0.0001) ? (TextUtil.formatDouble(surveyPoint.getVdop())) : "NA";
        listViewPrecision.addDoubleTextView(getString(R.string.label_point_detail_vdop), strHdop,
                getString(R.string.label_point_detail_diff_delay), TextUtil.formatDoubleAuto(Math.ceil(surveyPoint.getAgeOfDiff()), true));

        listViewPrecision.addDoubleTextView(getString(R.string.string_record_average_count), String.valueOf(surveyPoint.getScaleFactor()),
                getString(R.string.string_record_average_count), String.valueOf(surveyPoint.getScaleFactor()));

        CustomTextViewListLayout listViewOther = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Other);
        listViewOther.clearValues();

        // Base id and base distance are shown only when the point has a reference station.
        tagGnssRefStationItem refStationItem = surveyPoint.getRefStation();
        if (null != refStationItem) {
            listViewOther.addDoubleTextView(getString(R.string.label_point_detail_base_id), refStationItem.getBaseId(),
                    getString(R.string.label_point_detail_ref_distance), TextUtil.formatDouble(unitType.fromMeters(surveyPoint.getRefStationDistance())) + unitType.getSuffix());
        }

        listViewOther.addTextView(getString(R.string.label_point_detail_utcTime), surveyPoint.getDateTime().toString());

        listViewOther.addTextView(getString(R.string.label_point_detail_localTime), surveyPoint.getLocalDateTime().toString());

        listViewOther.addTextView(getString(R.string.string_instrument_serial_no), surveyPoint.getSiteName());

        // The description section is always hidden here.
        CustomTextViewListLayout listViewDescription = (CustomTextViewListLayout) findViewById(R.id.linearLayout_DescriptionData);
        listViewDescription.setVisibility(View.GONE);
    }

    /**
     * Adds the north, east and height corrections as single rows in the project unit, in the same
     * north-first or east-first order as the coordinate rows.
     */
    private void addCorrectionRows(CustomTextViewListLayout listViewCoord, UnitType unitType, tagNEhCoord localOffset) {
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
            listViewCoord.addTextView(getString(R.string.label_adjustment_value_north),
                    TextUtil.formatDouble(unitType.fromMeters(localOffset.getNorth())) + unitType.getSuffix());

            listViewCoord.addTextView(getString(R.string.label_adjustment_value_east),
                    TextUtil.formatDouble(unitType.fromMeters(localOffset.getEast())) + unitType.getSuffix());
        } else {
            listViewCoord.addTextView(getString(R.string.label_adjustment_value_east),
                    TextUtil.formatDouble(unitType.fromMeters(localOffset.getEast())) + unitType.getSuffix());

            listViewCoord.addTextView(getString(R.string.label_adjustment_value_north),
                    TextUtil.formatDouble(unitType.fromMeters(localOffset.getNorth())) + unitType.getSuffix());
        }

        listViewCoord.addTextView(getString(R.string.label_adjustment_value_height),
                TextUtil.formatDouble(unitType.fromMeters(localOffset.getHeight())) + unitType.getSuffix());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits are compared for the antenna and code-library requests, so a
        // request code with upper bits set still matches 1421 or 1111.
        int requestCodeMasked = 0xFFFF & requestCode;

        //天线设置
        if (1421 == requestCodeMasked) {
            // A result without data leaves antennaConfig unchanged. Missing extras fall back to
            // type code 0 and height 0.0.
            if (null == data) {
                return;
            }

            // The extra keys match the ones onClick puts when it starts the antenna settings
            // screen.
            antennaConfig.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", 0)));

            antennaConfig.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));

            CoordRecord antennaCoord = new CoordRecord();
            antennaCoord.parse(data.getStringExtra("AntennaInfo"));
            antennaConfig.setAntenna(antennaCoord);

            // Only the working copy and the display change here; surveyPoint takes the new antenna
            // values in savePointAndFinish.
            fillDetailLayouts();

            UnitType unit = ProjectManager.getInstance().getLengthUnit();
            if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
                setTextById(R.id.textView_AntennaValue, TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unit.fromMeters(antennaConfig.getHeightValue()), true), unit.getSuffix(), antennaConfig.getHeightType().getLabel()));
            } else {
                double dPhaseHeight = antennaConfig.getHeightValue();

                setTextById(R.id.textView_AntennaValue, TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(unit.fromMeters(dPhaseHeight), true), TextUtil.formatDouble(unit.fromMeters(antennaConfig.getCalculatedHeight() - dPhaseHeight)), unit.getSuffix()));
            }

            return;
        }

        // The base class sees only non-antenna results, because the antenna branch returns above.
        super.onActivityResult(requestCode, resultCode, data);

        // 调用绘图板界面返回
        if (R.id.button_ImageNote == requestCode) {
            //标识为已保存图片
            if (100 == resultCode) {
                Button noteButton = (Button) findViewById(R.id.button_ImageNote);

                // The badge shows whether an image is stored under the temporary id -1, the one
                // savePointAndFinish later moves to the record's id.
                boolean hasImage = ProjectDatabase.getInstance().hasPointImage(-1L);

                if (hasImage) {
                    noteButton.setText(TextUtil.appendDotBadge(getString(R.string.button_image_note)));
                } else {
                    noteButton.setText(getString(R.string.button_image_note));
                }
            }

            // The shared sketch record is cleared whatever the result code.
            PhotoSketchActivity.currentRecord = null;

            return;
        }

        //编码库选择返回
        if (1111 == requestCodeMasked) {
            // The code list is reloaded even when no code came back. When addCode is set and the
            // field already has text, the new code is appended after "/": "TREE" plus "POLE" gives
            // "TREE/POLE", and an empty field gives just "POLE".
            CustomEditTextCodeSpinner editName = findViewById(R.id.editText_Code);
            editName.reloadCodes();

            if (data != null) {
                String strCode = data.getStringExtra("resultValue");
                if (strCode != null) {
                    if (data.getBooleanExtra("addCode", false)) {
                        String strCodeString = getTextById(R.id.editText_Code);
                        if (!strCodeString.isEmpty()) {
                            strCode = strCodeString + "/" + strCode;
                        }
                    }

                    setTextById(R.id.editText_Code, strCode);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_OK) {
            saveNameAndContinue();
        } else if (v.getId() == R.id.button_ImageNote) {
            //草图绘制
            Intent intent = new Intent(this, PhotoSketchActivity.class);

            //共享内存，启动Activity
            PointRecord3 record = new PointRecord3(RecordBase.getInstance().getPointType());
            // The sketch screen receives its record through the static currentRecord field rather
            // than intent extras. The record holds a copy of the survey record plus the name and
            // code currently typed.
            record.surveyRecord.copyFrom(surveyPoint);
            record.name = getTextById(R.id.editText_Name);
            record.code = getTextById(R.id.editText_Code);
            record.workMode = SurveyManager.getInstance().getWorkMode();

            PhotoSketchActivity.currentRecord = record;

            // The button's view id serves as the request code, and onActivityResult matches it
            // without masking.
            startActivityForResult(intent, R.id.button_ImageNote);
        } else if (R.id.linearLayout_Antenna == v.getId()) {
            Intent intent = new Intent();

            // The current working antenna settings go out as extras, and come back under the same
            // keys with request 1421.
            intent.putExtra("AntennaMeasureType", antennaConfig.getHeightType().getCode());

            intent.putExtra("AntennaMeasureHeight", antennaConfig.getHeightValue());

            intent.putExtra("AntennaInfo", antennaConfig.getAntenna().toString());
            intent.setClass(this, SettingRoverAntennaActivity.class);

            startActivityForResult(intent, 1421);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the language, replaces the layout and reruns initPointViews. The name and code
        // fields are refilled from RecordBase, while the antenna values persist through
        // antennaConfig.
        super.onConfigurationChanged(newConfig);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_survey_point_edit);
        setTitleText(getString(R.string.title_measurement_point_information));

        initPointViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey_point_edit);
        setTitleText(this.getString(R.string.title_measurement_point_information));

        // RecordBase's current record is the point to save; it is not copied.
        CoordSystemRecord record = RecordBase.getInstance().getCurrentRecord();

        this.surveyPoint = record;

        // The input view is hidden before finishing, because the finish override would otherwise
        // only hide it.
        if (null == this.surveyPoint) {
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            finish();
            return;
        }

        // Seeded before initPointViews, because the antenna label and the detail lists read these
        // values. They are also the baseline savePointAndFinish compares against.
        antennaConfig.setHeightType(this.surveyPoint.getProjectionType());
        antennaConfig.setHeightValue(this.surveyPoint.getGeoidHeight());
        antennaConfig.setAntenna(this.surveyPoint.getCoordSystem());

        initPointViews();

        focusView(R.id.editText_Name);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key known to AppHelper acts like the OK button and is consumed.
        if (AppHelper.isKnownDeviceCode(keyCode)) {
            saveNameAndContinue();
            return true;
        }

        //检索当前界面的快捷设置
        ArrayList<FunctionType> functionTypes = new ArrayList<FunctionType>();
        // Only the antenna-setting and code-library shortcuts are looked up for this screen. A
        // match runs through FunctionDispatcher and consumes the key.
        functionTypes.add(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
        functionTypes.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
        FunctionType functionType = ShortcutManager.getInstance().findFunctionByKey(keyCode, functionTypes);
        if (functionType != FunctionType.FUNCTION_TYPE_NULL) {
            FunctionDispatcher.getInstance().executeFunction(functionType.getId());
            return true;
        }

        // Keys not handled above fall through to the base class.
        return super.onKeyDown(keyCode, event);
    }
}
