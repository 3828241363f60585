package com.melvilor.survey.display;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ConnectType;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.QueryType;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.survey.DrawPanelView;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.ConnectionPointSurveySettingActivity;
import com.melvilor.survey.record.ContinuumRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.SmoothSurveyRecord;
import com.melvilor.survey.record.TpsSurveyRecorder;
import com.melvilor.survey.road.RoadManager;

import app.cad.entity.DrawableElement;
import app.cad.entity.EntityType;
import app.gis.layer.GisLayerManager;

import java.util.ArrayList;

/**
 * Routes function actions from the survey screens, chiefly saving a point, to the TPS or GNSS
 * recorders and to the attached listener. State here is per instance: a listener, an enabled flag
 * and the time of the last accepted save.
 */
public class FunctionDispatcher {
    private static FunctionDispatcher instance = null;

    private FunctionActionListener listener = null;
    private boolean enabled = true;
    private long lastActionTime = 0;


    /**
     * Validates the current screen and connection, then either starts recording or shows a
     * name-conflict dialog whose Continue button starts it. Each guard returns early without
     * recording.
     */
    public void saveRecord(final PointRecordMode eSurveyConfig) {
        // Taps within 500 ms of the last accepted one are ignored. The timestamp is set before any
        // validation, so an attempt rejected below (empty name, not connected) still blocks
        // another try for 500 ms.
        if (System.currentTimeMillis() - lastActionTime < 500) {
            return;
        }
        lastActionTime = System.currentTimeMillis();

        // Transect stakeout on a road needs an active road before anything is recorded.
        if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD) {
            if (RoadManager.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT) {
                if (RoadManager.getInstance().getActiveRoad() == null) {
                    AppHelper.showToastMessage(AppHelper.getStringById(R.string.string_prompt_select_item), true);
                    return;
                }
            }
        }

        // In GIS mode without a current layer, the dictionary library function is opened instead
        // of recording.
        if ((SurveyManager.getInstance().getWorkMode().isGisMode()) && GisLayerManager.getInstance().getCurrentLayer() == null) {
            AppHelper.showToast(AppHelper.getStringById(R.string.title_gis_dic_template_error));

            executeFunction(FunctionType.FUNCTION_TYPE_GIS_DIC_LIBRARY.getId());
            return;
        }

        // Both views are looked up in whatever activity is current, so this works from any screen.
        // A missing view simply disables the checks that depend on it.
        TextView name = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_Name);
        View view = AppHelper.currentActivity.findViewById(R.id.linearLayout_Record);
        // A hidden record row is treated as absent. The name is then neither validated nor checked
        // for repetition.
        if (view != null && view.getVisibility() == View.GONE) {
            view = null;
        }

        // When the name field is absent, the point name stays empty, and it is used only where the
        // record row also exists.
        String pointName = "";
        if (name != null) {
            pointName = name.getText().toString();

            // The name must be non-empty and free of illegal characters, but only while the record
            // row is shown.
            if (view != null) {
                //输入框的内容不能为空或有非法字符
                if ((null == pointName ||
                        pointName.isEmpty())) {
                    AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
                    return;
                } else if (TextUtil.containsIllegalChar(pointName)) {
                    AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));    // 检查命名合法性
                    return;
                }
            }
        }

        // Record mode goes through the TPS recorder. Every other mode goes through the shared
        // RecordBase instance below.
        if (eSurveyConfig.isRecordMode()) {
            // Returns without recording when isTpsConnected() is false.
            if (!isTpsConnected()) {
                return;
            }

            // A recording already in progress makes further presses do nothing until it finishes.
            if (TpsSurveyRecorder.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL) {
                return;
            }

            boolean isMerge = false;

            // A TPS merge is offered only when the record row is visible, saving survey points is
            // enabled, name repetition checking is on, and the name already exists among stakeout
            // points.
            if (view != null && PointSurveyConfig.getInstance().isEnableSaveSurveyPoint() && PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(pointName)) {
                isMerge = true;
            }

            // With enter-confirm enabled, a repeated name skips the dialog and records directly
            // with dirty cleared.
            if (isMerge && !PointSurveyConfig.getInstance().isEnterConfirmEnabled()) {
                View vLayoutMessage = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_name_repetition_prompt, null, false);

                MessageDialog messageDialog = new MessageDialog(
                        AppHelper.currentActivity,
                        vLayoutMessage,
                        AppHelper.getStringById(R.string.string_prompt),
                        AppHelper.getStringById(R.string.button_continue),
                        AppHelper.getStringById(R.string.button_cancel));

                messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View v, DialogInterface dialog, int which) {
                        // The name is read again at click time, so edits made while the dialog is
                        // open are used. If the name field is gone, the recorder keeps its
                        // previous name.
                        TextView tvName = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_Name);
                        if (tvName != null) {
                            TpsSurveyRecorder.getInstance().setPointName(tvName.getText().toString());
                        }

                        CheckBox CB_Replace = vLayoutMessage.findViewById(R.id.checkBox_Replace);
                        // An option applies only when it is checked and visible, so options hidden
                        // by the layout cannot take effect.
                        TpsSurveyRecorder.getInstance().setNeedRecalc(CB_Replace.isChecked() && CB_Replace.getVisibility() == View.VISIBLE);
                        CheckBox CB_Merge = vLayoutMessage.findViewById(R.id.checkBox_Merge);
                        TpsSurveyRecorder.getInstance().setDirty(CB_Merge.isChecked() && CB_Merge.getVisibility() == View.VISIBLE);

                        CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
                        String code = "", note = "";
                        if (codeSpinner != null) {
                            code = codeSpinner.getText().toString();
                        }
                        // An empty code gives an empty note and adds nothing to the library. A
                        // code not found in the current library, or any code when there is no
                        // current library, is added to the library. A note is taken only for a
                        // feature whose connect type is not NULL and whose note row is visible.
                        if (!code.isEmpty()) {
                            StyledFeature styledFeature = null;
                            CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                            if (library != null) {
                                styledFeature = library.getFeature(code);
                            }

                            if (styledFeature != null) {
                                if (styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
                                    View note_layout = AppHelper.currentActivity.findViewById(R.id.linearLayout_Note);
                                    if (note_layout != null && note_layout.getVisibility() == View.VISIBLE) {
                                        TextView textView_Note = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
                                        note = textView_Note.getText().toString();
                                    }
                                }
                            } else {
                                CodeLibraryManager.getInstance().addCodeToLibrary(code);
                            }
                        }

                        TpsSurveyRecorder.getInstance().setPointCode(code);
                        TpsSurveyRecorder.getInstance().setPointNote(note);
                        TpsSurveyRecorder.getInstance().startRecordingWithAveraging(PointSurveyConfig.getInstance().isEnableSaveSurveyPoint());
                    }

                    @Override
                    public void onNegativeClick(View v, DialogInterface dialog, int which) {

                    }
                });

                messageDialog.show2();
            } else {
                CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
                if (codeSpinner != null) {
                    TpsSurveyRecorder.getInstance().setPointName(pointName);

                    String code = codeSpinner.getText().toString();
                    String note = "";
                    if (!code.isEmpty()) {
                        StyledFeature styledFeature = null;
                        CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                        if (library != null) {
                            styledFeature = library.getFeature(code);
                        }

                        if (styledFeature != null) {
                            if (styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
                                View note_layout = AppHelper.currentActivity.findViewById(R.id.linearLayout_Note);
                                if (note_layout != null && note_layout.getVisibility() == View.VISIBLE) {
                                    TextView textView_Note = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
                                    note = textView_Note.getText().toString();
                                }
                            }
                        } else {
                            CodeLibraryManager.getInstance().addCodeToLibrary(code);
                        }
                    }

                    TpsSurveyRecorder.getInstance().setPointCode(code);
                    TpsSurveyRecorder.getInstance().setPointNote(note);
                }
                else    //没有界面的情况
                {
                    // Without a code field, the survey-mode default name and code are used and the
                    // note is cleared. Any name typed on screen is ignored in that case.
                    TpsSurveyRecorder.getInstance().setPointName(SurveyManager.getInstance().getPointNameFor(WorkMode.WORK_MODE_SURVEY));
                    TpsSurveyRecorder.getInstance().setPointCode(SurveyManager.getInstance().getDefaultCode(WorkMode.WORK_MODE_SURVEY));
                    TpsSurveyRecorder.getInstance().setPointNote("");
                }

                // The direct TPS path always clears dirty, so a merge chosen in an earlier dialog
                // never carries over.
                TpsSurveyRecorder.getInstance().setDirty(false);
                TpsSurveyRecorder.getInstance().startRecordingWithAveraging(PointSurveyConfig.getInstance().isEnableSaveSurveyPoint());
            }
        } else {
            // Returns without recording when isDeviceConnected() is false.
            if (!isDeviceConnected()) {
                return;
            }

            // An RTCM coordinate system must be valid. Otherwise project details open in
            // coordinate-system edit mode and nothing is recorded.
            if (ProjectManager.getInstance().getCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM) {
                if (!CoordSystemManager2.getInstance().getCurrentSystem().isValid()) {
                    Intent intent = new Intent(AppHelper.currentActivity, ProjectDetailsActivity.class);
                    intent.putExtra("CoordinateSystemEdit", true);
                    AppHelper.startActivity(intent);
                    return;
                }
            }

            // No new record starts while the current recorder is busy.
            if (RecordBase.getInstance() != null && RecordBase.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL) {
                return;
            }

            // A tilt state of zero blocks recording only while NMEA output is running. With NMEA
            // stopped, a zero state lets recording continue.
            if (LiveLocationCache.getInstance().getTiltState() == 0) {
                if (DeviceLinkManager.getInstance().isNmeaRunning()) {
                    AppHelper.showToastMessage(AppHelper.getStringById(R.string.string_ins_status_not_Ready), true);
                    return;
                }
            } else {
                // Tilt state is non-zero here. Tilt initialisation is launched, and nothing is
                // recorded, only when bit 0x8000 is clear and at least one bit of 0x405 is set.
                // Any other non-zero state continues to record.
                if ((LiveLocationCache.getInstance().getTiltState() & 0x8000) <= 0 && (LiveLocationCache.getInstance().getTiltState() & 0x405) > 0) {
                    startTiltInitActivity();
                    return;
                }
            }

            PointRecordMode eSurveyConfignext = eSurveyConfig;
            // A NULL mode means "repeat the current recorder's mode". With no recorder yet, NULL
            // is kept and no recorder is created by the switch below.
            if (eSurveyConfig == PointRecordMode.POINT_RECORD_MODE_NULL && RecordBase.getInstance() != null) {
                eSurveyConfignext = RecordBase.getInstance().getSurveyConfig();
            }


            // Only continuous and smooth modes create a new recorder. Any other mode keeps the
            // existing instance, whatever its mode.
            if (RecordBase.getInstance() == null || eSurveyConfignext != RecordBase.getInstance().getSurveyConfig()) {// 保存的模式不同 需要重新确定保存的类型
                switch (eSurveyConfignext) {
                    case POINT_RECORD_MODE_CONTINUUM:
                        RecordBase.setInstance(new ContinuumRecord());
                        break;
                    case POINT_RECORD_MODE_SMOOTH:
                        RecordBase.setInstance(new SmoothSurveyRecord());
                        break;
                    default:
                        break;
                }
            }

            // The antenna height typed on screen is stored in metres before recording starts, and
            // only while its row is visible. When the row is hidden, the previously stored height
            // is used.
            if (AppHelper.currentActivity.findViewById(R.id.linearLayout_MeasureHeight) != null) {
                if (AppHelper.currentActivity.findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
                    UnitType unit = ProjectManager.getInstance().getUnitType();
                    TextView textView = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_MeasureHeight);
                    // The text is trimmed before parsing, so surrounding spaces do not affect the
                    // value.
                    AntennaConfig.getInstance().setMeasureHeight(unit.toMeters(NumberParser.parseDouble(textView.getText().toString().trim())));
                }
            }


            // Continuous mode records nothing here. It only opens the connection-point settings
            // screen for a result with request code 213.
            if (eSurveyConfignext == PointRecordMode.POINT_RECORD_MODE_CONTINUUM) {
                AppHelper.startActivityForResult(new Intent(AppHelper.currentActivity, ConnectionPointSurveySettingActivity.class), 213);
            } else {
                boolean isMerge = false;
                // Merging to the last point needs a listener with a draw panel and an existing
                // last survey point. Otherwise isMerge stays false.
                if (listener != null) {
                    if (listener.getDrawPanel() != null) {
                        DrawableElement lastPoint = StakeoutPointManager.getInstance().getLastSurveyPoint();
                        if (lastPoint != null) {
                            isMerge = listener.getDrawPanel().isMergeToLastPoint();
                            // The record id is pointed at the last survey point whenever one
                            // exists, even when the draw panel's merge flag is off.
                            RecordBase.getInstance().setRecordId(lastPoint.getEntityId());
                        }
                    }
                }

                //是否进行最邻点匹配
                if (PointSurveyConfig.getInstance().isDetectNearestPoint()
                        && RecordBase.getInstance().getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH
                        && !isMerge) { //平滑测量点模式下生效
                    // When a nearest point is found, the dialog takes over and this method
                    // returns. Recording then starts only from Continue, through
                    // confirmStakeout(). Cancel records nothing.
                    PointRecord3 nearPoint = StakeoutPointManager.getInstance().findNearestPoint();
                    if (nearPoint != null) {
                        View vLayoutMessage = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_nearest_point_prompt, null, false);

                        CheckBox
                                checkBox_Replace = vLayoutMessage.findViewById(R.id.checkBox_Replace),
                                checkBox_Merge = vLayoutMessage.findViewById(R.id.checkBox_Merge),
                                checkBox_Rename = vLayoutMessage.findViewById(R.id.checkBox_Rename),
                                checkBox_Keep = vLayoutMessage.findViewById(R.id.checkBox_Keep);

                        // Keep is shown only when enabled in the app config. Hiding it also
                        // relaxes the one-must-stay-checked rule of the other boxes.
                        checkBox_Keep.setVisibility(AppHelper.getConfig().isKeepCheckEnabled() ? View.VISIBLE : View.GONE);

                        final CustomEditText sName = vLayoutMessage.findViewById(R.id.editText_Name);
                        sName.setText(nearPoint.name);
                        checkBox_Replace.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The four options are mutually exclusive. Checking one clears the
                                // other three. Unchecking the only checked box re-checks it when
                                // Keep is visible, so exactly one option stays selected. When Keep
                                // is hidden, all boxes may end up cleared.
                                if (isChecked) {
                                    checkBox_Merge.setChecked(false);
                                    checkBox_Rename.setChecked(false);
                                    checkBox_Keep.setChecked(false);
                                } else {
                                    if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                        if (!checkBox_Keep.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Rename.isChecked()) {
                                            checkBox_Replace.setChecked(true);
                                        }
                                    }
                                }
                            }
                        });
                        checkBox_Merge.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    checkBox_Replace.setChecked(false);
                                    checkBox_Rename.setChecked(false);
                                    checkBox_Keep.setChecked(false);
                                } else {
                                    if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                        if (!checkBox_Replace.isChecked() && !checkBox_Keep.isChecked() && !checkBox_Rename.isChecked()) {
                                            checkBox_Merge.setChecked(true);
                                        }
                                    }
                                }
                            }
                        });
                        checkBox_Keep.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    checkBox_Replace.setChecked(false);
                                    checkBox_Merge.setChecked(false);
                                    checkBox_Rename.setChecked(false);
                                } else {
                                    // Unlike the other three boxes, Keep re-checks itself without
                                    // testing its own visibility.
                                    if (!checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Rename.isChecked()) {
                                        checkBox_Keep.setChecked(true);
                                    }
                                }
                            }
                        });
                        checkBox_Rename.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The rename field is editable only while Rename is checked.
                                sName.setEnabled(isChecked);
                                if (isChecked) {
                                    checkBox_Replace.setChecked(false);
                                    checkBox_Merge.setChecked(false);
                                    checkBox_Keep.setChecked(false);
                                } else {
                                    if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                        if (!checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Keep.isChecked()) {
                                            checkBox_Rename.setChecked(true);
                                            sName.setEnabled(true);
                                        }
                                    }

                                }
                            }
                        });
                        UnitType unit = ProjectManager.getInstance().getUnitType();

                        TextView textView_Prompt = (TextView) vLayoutMessage.findViewById(R.id.textView_Prompt);
                        textView_Prompt.setVisibility(View.VISIBLE);

                        tagNEhCoord nePoint = nearPoint.getNehCoord();
                        tagNEhCoord neDev = LiveLocationCache.getInstance().getNeCoord();

                        // All differences are device minus stored point, converted from metres to
                        // the project unit. For example, a device north of 100.50 m and a point
                        // north of 100.20 m give a north difference of +0.30 m in metre units.
                        textView_Prompt.setText(TextUtil.format2("%s:%s[%s]\r\n%s:%s\r\n%s:%s\r\n%s:%s",
                                AppHelper.getStringById(R.string.string_distance),
                                TextUtil.formatDouble(unit.fromMeters(NumberParser.calcDistance(nePoint, neDev, true))) + unit.getSuffix(),
                                nearPoint.name,
                                AppHelper.getStringById(R.string.string_display_bar_transect_diff_north),
                                TextUtil.formatDouble(unit.fromMeters(neDev.getNorth() - nePoint.getNorth())) + unit.getSuffix(),
                                AppHelper.getStringById(R.string.string_display_bar_transect_diff_east),
                                TextUtil.formatDouble(unit.fromMeters(neDev.getEast() - nePoint.getEast())) + unit.getSuffix(),
                                AppHelper.getStringById(R.string.string_display_bar_height_diff),
                                TextUtil.formatDouble(unit.fromMeters(neDev.getHeight() - nePoint.getHeight())) + unit.getSuffix()
                        ));

                        // An existing averaged point pre-selects Merge. Through its listener, this
                        // clears the other options.
                        if (nearPoint.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE) {
                            checkBox_Merge.setChecked(true);
                        }

                        // The record id is bound to the nearest point before the dialog is shown,
                        // so the later save refers to that record.
                        RecordBase.getInstance().setRecordId(nearPoint.recordId);

                        MessageDialog messageDialog = new MessageDialog(
                                AppHelper.currentActivity,
                                vLayoutMessage,
                                AppHelper.getStringById(R.string.string_prompt),
                                AppHelper.getStringById(R.string.button_continue),
                                AppHelper.getStringById(R.string.button_cancel));

                        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                            @Override
                            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                                TextView tvName = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_Name);
                                if (tvName != null) {
                                    RecordBase.getInstance().setPointName(tvName.getText().toString());
                                }

                                CheckBox CB_Replace = vLayoutMessage.findViewById(R.id.checkBox_Replace);
                                RecordBase.getInstance().setNeedRecalc(CB_Replace.isChecked() && CB_Replace.getVisibility() == View.VISIBLE);
                                CheckBox CB_Merge = vLayoutMessage.findViewById(R.id.checkBox_Merge);
                                // Merge counts only when its box is both checked and visible. A
                                // hidden box left checked by the layout or by pre-selection has no
                                // effect.
                                boolean isDirty = CB_Merge.isChecked() && CB_Merge.getVisibility() == View.VISIBLE;
                                RecordBase.getInstance().setDirty(isDirty);

                                // A rename is applied only when not merging. It replaces the name
                                // read from the main screen just above, so Merge wins over a
                                // checked Rename.
                                if (!isDirty) {
                                    CheckBox CB_Rename = vLayoutMessage.findViewById(R.id.checkBox_Rename);
                                    if (CB_Rename.isChecked()) {
                                        CustomEditText textName = (CustomEditText) vLayoutMessage.findViewById(R.id.editText_Name);
                                        RecordBase.getInstance().setPointName(textName.getText().toString());
                                    }
                                }

                                CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
                                String code = "", note = "";
                                if (codeSpinner != null) {
                                    code = codeSpinner.getText().toString();
                                }
                                if (!code.isEmpty()) {
                                    StyledFeature styledFeature = null;
                                    CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                                    if (library != null) {
                                        styledFeature = library.getFeature(code);
                                    }

                                    if (styledFeature != null) {
                                        if (styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
                                            View note_layout = AppHelper.currentActivity.findViewById(R.id.linearLayout_Note);
                                            if (note_layout != null && note_layout.getVisibility() == View.VISIBLE) {
                                                TextView textView_Note = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
                                                note = textView_Note.getText().toString();
                                            }
                                        }
                                    } else {
                                        CodeLibraryManager.getInstance().addCodeToLibrary(code);
                                    }
                                }

                                RecordBase.getInstance().setPointCode(code);
                                RecordBase.getInstance().setPointNote(note);
                                confirmStakeout();
                            }

                            @Override
                            public void onNegativeClick(View v, DialogInterface dialog, int which) {

                            }
                        });

                        messageDialog.show2();
                        return;
                    }
                }

                //是否该名称的点位已经存在（排除合并点）
                boolean isNameRepeated = false;

                // The name-repetition check needs a visible record row. It is skipped when merging
                // to the last point.
                if (view != null &&
                        !isMerge &&
                        PointSurveyConfig.getInstance().isNameRepetition()
                        && StakeoutPointManager.getInstance().containsPointName(pointName)) {
                    isNameRepeated = true;
                }

                // The !isMerge test repeats the one already folded into isNameRepeated.
                if (isNameRepeated && !PointSurveyConfig.getInstance().isEnterConfirmEnabled() && !isMerge) {
                    View vLayoutMessage = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_name_repetition_prompt, null, false);

                    // Replace, Merge, Keep and Rename are wired up only for a smooth-type recorder
                    // with exactly one existing averaged or smooth point of the same name. In
                    // every other case the dialog shows the layout as inflated.
                    PointType pointType = RecordBase.getInstance().getPointType();
                    if (pointType == PointType.POINT_TYPE_SURVEY_SMOOTH) {
                        ArrayList<Long> recordIdArray = ProjectDatabase.getInstance().searchPointIdsByType(QueryType.TYPE_EQUAL_NAME, pointName, PointType.POINT_TYPE_SURVEY_AVERAGE, PointType.POINT_TYPE_SURVEY_SMOOTH);
                        if (recordIdArray.size() == 1) {
                            final CheckBox
                                    checkBox_Replace = vLayoutMessage.findViewById(R.id.checkBox_Replace),
                                    checkBox_Merge = vLayoutMessage.findViewById(R.id.checkBox_Merge),
                                    checkBox_Rename = vLayoutMessage.findViewById(R.id.checkBox_Rename),
                                    checkBox_Keep = vLayoutMessage.findViewById(R.id.checkBox_Keep);

                            checkBox_Replace.setVisibility(View.VISIBLE);
                            checkBox_Merge.setVisibility(View.VISIBLE);
                            checkBox_Keep.setVisibility(AppHelper.getConfig().isKeepCheckEnabled() ? View.VISIBLE : View.GONE);

                            final CustomEditText sName = vLayoutMessage.findViewById(R.id.editText_Name);
                            // Rename is pre-filled with the next point name instead of the
                            // repeated one.
                            sName.setText(SurveyManager.getInstance().getNextPointName());
                            vLayoutMessage.findViewById(R.id.linearLayout_Rename).setVisibility(View.VISIBLE);
                            checkBox_Replace.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        checkBox_Merge.setChecked(false);
                                        checkBox_Rename.setChecked(false);
                                        checkBox_Keep.setChecked(false);
                                    } else {
                                        if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                            if (!checkBox_Keep.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Rename.isChecked()) {
                                                checkBox_Replace.setChecked(true);
                                            }
                                        }

                                    }
                                }
                            });
                            checkBox_Merge.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        checkBox_Replace.setChecked(false);
                                        checkBox_Rename.setChecked(false);
                                        checkBox_Keep.setChecked(false);
                                    } else {
                                        if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                            if (!checkBox_Replace.isChecked() && !checkBox_Keep.isChecked() && !checkBox_Rename.isChecked()) {
                                                checkBox_Merge.setChecked(true);
                                            }
                                        }

                                    }
                                }
                            });
                            checkBox_Keep.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        checkBox_Replace.setChecked(false);
                                        checkBox_Merge.setChecked(false);
                                        checkBox_Rename.setChecked(false);
                                    } else {
                                        if (!checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Rename.isChecked()) {
                                            checkBox_Keep.setChecked(true);
                                        }
                                    }
                                }
                            });

                            // The single matching id is used for the distance prompt and as the
                            // record to act on.
                            PointRecord3 nearPoint = ProjectDatabase.getInstance().getPoint(recordIdArray.get(0));

                            UnitType unit = ProjectManager.getInstance().getUnitType();

                            TextView textView_Prompt = (TextView) vLayoutMessage.findViewById(R.id.textView_Prompt);
                            textView_Prompt.setVisibility(View.VISIBLE);

                            tagNEhCoord nePoint = nearPoint.getNehCoord();
                            tagNEhCoord neDev = LiveLocationCache.getInstance().getNeCoord();

                            textView_Prompt.setText(TextUtil.format2("%s:%s\r\n%s:%s\r\n%s:%s\r\n%s:%s",
                                    AppHelper.getStringById(R.string.string_distance),
                                    TextUtil.formatDouble(unit.fromMeters(NumberParser.calcDistance(nePoint, neDev, true))) + unit.getSuffix(),
                                    AppHelper.getStringById(R.string.string_display_bar_transect_diff_north),
                                    TextUtil.formatDouble(unit.fromMeters(neDev.getNorth() - nePoint.getNorth())) + unit.getSuffix(),
                                    AppHelper.getStringById(R.string.string_display_bar_transect_diff_east),
                                    TextUtil.formatDouble(unit.fromMeters(neDev.getEast() - nePoint.getEast())) + unit.getSuffix(),
                                    AppHelper.getStringById(R.string.string_display_bar_height_diff),
                                    TextUtil.formatDouble(unit.fromMeters(neDev.getHeight() - nePoint.getHeight())) + unit.getSuffix()
                            ));

                            if (nearPoint.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE) {
                                checkBox_Merge.setChecked(true);
                            }

                            RecordBase.getInstance().setRecordId(nearPoint.recordId);

                            checkBox_Rename.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    sName.setEnabled(isChecked);
                                    if (isChecked) {
                                        checkBox_Replace.setChecked(false);
                                        checkBox_Merge.setChecked(false);
                                        checkBox_Keep.setChecked(false);

                                    } else {
                                        if (checkBox_Keep.getVisibility() == View.VISIBLE) {
                                            if (!checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Keep.isChecked()) {
                                                checkBox_Rename.setChecked(true);
                                                sName.setEnabled(true);
                                            }
                                        }

                                    }
                                }
                            });
                        }
                    }
                    MessageDialog messageDialog = new MessageDialog(
                            AppHelper.currentActivity,
                            vLayoutMessage,
                            AppHelper.getStringById(R.string.string_prompt),
                            AppHelper.getStringById(R.string.button_continue),
                            AppHelper.getStringById(R.string.button_cancel));

                    messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int which) {
                            // The name is taken from the main screen at click time. Any rename
                            // entered in the dialog overrides it below.
                            TextView tvName = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_Name);
                            if (tvName != null) {
                                RecordBase.getInstance().setPointName(tvName.getText().toString());
                            }

                            CheckBox CB_Replace = vLayoutMessage.findViewById(R.id.checkBox_Replace);
                            RecordBase.getInstance().setNeedRecalc(CB_Replace.isChecked() && CB_Replace.getVisibility() == View.VISIBLE);
                            CheckBox CB_Merge = vLayoutMessage.findViewById(R.id.checkBox_Merge);
                            boolean isDirty = CB_Merge.isChecked() && CB_Merge.getVisibility() == View.VISIBLE;
                            RecordBase.getInstance().setDirty(isDirty);

                            if (!isDirty) {
                                CheckBox CB_Rename = vLayoutMessage.findViewById(R.id.checkBox_Rename);

                                if (CB_Rename.isChecked()) {
                                    CustomEditText textName = (CustomEditText) vLayoutMessage.findViewById(R.id.editText_Name);
                                    RecordBase.getInstance().setPointName(textName.getText().toString());
                                }
                            }

                            CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
                            String code = "", note = "";
                            if (codeSpinner != null) {
                                code = codeSpinner.getText().toString();
                            }
                            if (!code.isEmpty()) {
                                StyledFeature styledFeature = null;
                                CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                                if (library != null) {
                                    styledFeature = library.getFeature(code);
                                }

                                if (styledFeature != null) {
                                    if (styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
                                        View note_layout = AppHelper.currentActivity.findViewById(R.id.linearLayout_Note);
                                        if (note_layout != null && note_layout.getVisibility() == View.VISIBLE) {
                                            TextView textView_Note = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
                                            note = textView_Note.getText().toString();
                                        }
                                    }
                                } else {
                                    CodeLibraryManager.getInstance().addCodeToLibrary(code);
                                }
                            }

                            RecordBase.getInstance().setPointCode(code);
                            RecordBase.getInstance().setPointNote(note);
                            confirmStakeout();
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int which) {

                        }
                    });

                    messageDialog.show2();
                } else {
                    // Without a code field, the default survey name and code are used and the
                    // typed name is ignored.
                    CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) AppHelper.currentActivity.findViewById(R.id.editText_Code);
                    if (codeSpinner != null) {
                        RecordBase.getInstance().setPointName(pointName);

                        String code = codeSpinner.getText().toString();
                        String note = "";
                        if (!code.isEmpty()) {
                            StyledFeature styledFeature = null;
                            CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                            if (library != null) {
                                styledFeature = library.getFeature(code);
                            }

                            if (styledFeature != null) {
                                if (styledFeature.connectType != ConnectType.TYPE_CONNECT_NULL) {
                                    View note_layout = AppHelper.currentActivity.findViewById(R.id.linearLayout_Note);
                                    if (note_layout != null && note_layout.getVisibility() == View.VISIBLE) {
                                        TextView textView_Note = (TextView) AppHelper.currentActivity.findViewById(R.id.textView_Note);
                                        note = textView_Note.getText().toString();
                                    }
                                }
                            } else {
                                CodeLibraryManager.getInstance().addCodeToLibrary(code);
                            }
                        }

                        RecordBase.getInstance().setPointCode(code);
                        RecordBase.getInstance().setPointNote(note);
                    }
                    else    //没有界面的情况
                    {
                        RecordBase.getInstance().setPointName(SurveyManager.getInstance().getPointNameFor(WorkMode.WORK_MODE_SURVEY));
                        RecordBase.getInstance().setPointCode(SurveyManager.getInstance().getDefaultCode(WorkMode.WORK_MODE_SURVEY));
                        RecordBase.getInstance().setPointNote("");
                    }

                    // Merge to the last point is a one-shot choice. Dirty follows it, and the draw
                    // panel flag is cleared with a menu refresh, so the next save does not merge
                    // again.
                    RecordBase.getInstance().setDirty(isMerge);

                    if (isMerge) {//重置合并点信息
                        if (listener != null) {
                            if (listener.getDrawPanel() != null) {
                                listener.getDrawPanel().setMergeToLastPoint(false);
                                listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
                            }
                        }
                    }
                    confirmStakeout();
                }
            }
        }
    }

    /**
     * Implemented by the screen that hosts the map and menus. Every call here is skipped while no
     * listener is set.
     */
    public interface FunctionActionListener {
        void handleEvent(EventType eventType);

        void handleCommand(EntityType entityType);

        FunctionType getFunctionType();
        void setFunctionType(FunctionType functionType);

        void notifyValue(double value, String text);

        void handleMessage2(EntityType entityType);

        DrawPanelView getDrawPanel();

        void onLayerChanged();
    }

    /**
     * Events passed to the listener's handleEvent().
     */
    public enum EventType {
        EVENT_TYPE_NULL(-1),
        EVENT_TYPE_ZOOM_ALL,
        EVENT_TYPE_MOVE_TO_CENTER,
        EVENT_TYPE_REFRESH_MAP,
        EVENT_TYPE_REFRESH_MENU,
        EVENT_TYPE_REFRESH_DISPLAY,
        EVENT_TYPE_REDRAW_MAP,
        EVENT_TYPE_REFRESH_ANTENNA,
        EVENT_TYPE_REFRESH_NAME_CODE;

        /**
         * NULL(-1) sets the counter to 0, and each later constant adds one, so after all nine
         * constants it holds 8.
         */
        private static class OrdinalCounter {
            private static int count = 0;
        }

        EventType() {
            OrdinalCounter.count++;
        }

        EventType(int count) {
            OrdinalCounter.count = count + 1;
        }
    }

    /**
     * Does nothing while no listener is attached.
     */
    public void refreshDisplay() {
        if (listener != null) {
            listener.handleEvent(EventType.EVENT_TYPE_REFRESH_DISPLAY);
        }
    }

    public void refreshMenu() {
        if (listener != null) {
            listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
        }
    }

    public void refreshNameCode() {
        if (listener != null) {
            listener.handleEvent(EventType.EVENT_TYPE_REFRESH_NAME_CODE);
        }
    }

    /**
     * Replaces any previous listener. Passing null turns the refresh calls into no-ops.
     */
    public void setListener(FunctionActionListener listener) {
        this.listener = listener;
    }

}
