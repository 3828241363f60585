package com.melvilor.survey;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.StringUtils;
import com.melvilor.base.widget.CustomCompass;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomStakeoutCompass;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.CadCommandType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.cad.mxcad.MxCadPointCollector;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.PointLibraryPointAddActivity;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.DisplayInfoService;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.survey.curve.CurveLibraryActivity;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.display.SurveyDisplayConfig;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.record.SmoothSurveyRecord;
import com.melvilor.survey.record.TpsSurveyRecorder;
import com.melvilor.survey.stakeout.LineLibraryType;
import com.melvilor.survey.stakeout.StakeoutLineLibraryActivity;
import com.melvilor.survey.triangle.TriangleLibraryActivity;
import app.cad.entity.BoundedEntity;
import app.cad.entity.EntityType;
import app.cad.tools.ToolManager;
import app.event.ShowEvent;
import app.survey.config.AntennaType;
import java.util.ArrayList;

/**
 * Stakeout and survey screen built on the CAD view. It handles clicks, hardware keys, CAD
 * callbacks and record callbacks, and sends most follow-up work through messageHandler as message
 * codes.
 */
public class MainCadStakeoutActivity extends MxCadEventBaseActivity
        implements View.OnClickListener, ToolMenuClickListener, FunctionDispatcher.FunctionActionListener, RecordViewCallback, DrawPanelView.DrawPanelListener
{
    /**
     * Handler message codes. Codes 0 and 48 are also posted in this class, so any new code must
     * not reuse those values.
     */
    private static final int MESSAGE_TPS_SAVE_AND_RECORD_POINT = 6;

    private static final int MESSAGE_CAD_OPEN_SUCCESS          = 50;
    private static final int MESSAGE_CAD_OPEN_FAIL             = 51;
    private static final int MESSAGE_CAD_DRAW_CLOSE            = 52;
    private static final int MESSAGE_REGEN_COMPLETED           = 57;
    private static final int MESSAGE_KEY_UP_6                  = 58;

    private CompassSensorListener orientationListener;

    private boolean autoRecordEnabled = false;

    protected boolean busy = false;

    private ArrayList<WorkMode> workModeStack = new ArrayList<>();

    private MxCadDrawPanelView drawPanel = null;

    private FunctionType functionType = FunctionType.FUNCTION_TYPE_NULL;

    private boolean electronBubbleOff = false;

    private long lastClickTime = 0;

    private float currentScale = 0.f;

    private long lastEntityHandle = 0;

    /**
     * When true, openComplete posts MESSAGE_CAD_DRAW_CLOSE whether or not the open succeeded,
     * instead of the open result.
     */
    boolean closing = false;

    private boolean flagM = false;
    private int pendingMessageCount = 0;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.linearLayout_ModeValue:
                switch (getWorkMode())
                {
                    case WORK_MODE_SURVEY_POLYLINE:
                    case WORK_MODE_SURVEY_POLYGON:
                    case WORK_MODE_SURVEY_GIS:
                    case WORK_MODE_CUSTOM_FUNCTION:
                        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_GIS_ENTITY_LIBRARY.getId());
                        break;
                    case WORK_MODE_STAKEOUT_POINT:
                        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY.getId());
                        break;
                    case WORK_MODE_STAKEOUT_LINE: {
                        Intent intent = new Intent(this, StakeoutLineLibraryActivity.class);
                        intent.putExtra("LineLibraryType", LineLibraryType.LineLibraryType_Lines.getValue());
                        intent.putExtra("ReturnToSurveyMain", true);
                        // The line and curve libraries are started for a result, using the
                        // survey-setting function id as the request code. The triangle library is
                        // started without a result.
                        startActivityForResult(intent, FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId());
                    }
                    break;
                    case WORK_MODE_STAKEOUT_CURVE: {
                        Intent intent = new Intent(this, CurveLibraryActivity.class);
                        intent.putExtra("ReturnToSurveyMain", true);
                        startActivityForResult(intent, FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId());
                    }
                    break;
                    case WORK_MODE_STAKEOUT_TRIANGLE: {
                        Intent intent = new Intent(this, TriangleLibraryActivity.class);
                        intent.putExtra("ReturnToSurveyMain", true);
                        startActivity(intent);
                    }
                    break;
                    default:
                        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_CAD_LAYER.getId());
                        break;
                }
                break;
            case R.id.linearLayout_FunctionValue: {
                // A current entity with no elements always takes the draw function. This check
                // comes before the tool and toggle branches.
                if (CadDataManager.getInstance().getCurrentEntity() != null
                        && CadDataManager.getInstance().getCurrentEntity().getElementCount() <= 0)
                {
                    setFunctionType(FunctionType.FUNCTION_TYPE_CAD_DRAW);
                }
                else if (ToolManager.getInstance().getEntityType() != EntityType.ENTITY_TYPE_NULL
                        && !ToolManager.getInstance().hasProgress())
                {
                    if (getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION) {
                        setFunctionType(FunctionType.FUNCTION_TYPE_CAD_TOOLS);
                    }
                }
                else
                {
                    // With no entity or tool pending, the click toggles between no function and
                    // GIS survey.
                    if (getFunctionType() != FunctionType.FUNCTION_TYPE_NULL)
                    {
                        setFunctionType(FunctionType.FUNCTION_TYPE_NULL);
                    }
                    else
                    {
                        setFunctionType(FunctionType.FUNCTION_TYPE_SURVEY_GIS);
                    }
                }
            }
            break;
            case R.id.imageButton_Imu:
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId());
                ImageButton buttonImu = (ImageButton) findViewById(R.id.imageButton_Imu);
                buttonImu.setImageResource(SystemConfig.getInstance().getCoordinateSensorMode().getIconResId());
                break;
            case R.id.imageButton_Record: {
                // 存储
                if (AppHelper.isTpsDevice()) {
                    if (TpsSurveyRecorder.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL) {
                        TpsSurveyRecorder.getInstance().stopRecording();
                    } else {
                        FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_TPS_SURVEY);
                    }

                } else {
                    // On other devices, pressing during a record discards it.
                    // RecordBase.getInstance() can be null, which counts as not recording.
                    if (RecordBase.getInstance() != null && RecordBase.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL) {
                        RecordBase.getInstance().discardRecords();
                    } else {
                        FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
                    }
                }

                break;
            }
            case R.id.imageButton_Save: {
                // 记录测量点
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_SAVE_SURVEY_POINT.getId());
                // The background is read after the function has run, so it shows the updated
                // enable state.
                ImageButton buttonRecord = (ImageButton) findViewById(R.id.imageButton_Save);
                buttonRecord.setBackgroundResource(PointSurveyConfig.getInstance().isEnableSaveSurveyPoint() ? R.drawable.selector_main_button_select : R.drawable.selector_main_button);


                // The save-and-record message is posted only when getRecord3() returns an object
                // and saving is enabled.
                if (TpsSurveyRecorder.getInstance().getRecord3() != null && PointSurveyConfig.getInstance().isEnableSaveSurveyPoint()) {
                    messageHandler.sendEmptyMessage(MESSAGE_TPS_SAVE_AND_RECORD_POINT);
                }
            }
            break;
            case R.id.button_selected_edit: {
                selectEntity((BoundedEntity) CadDataManager.getInstance().getSelectedObject());
            }
            break;
            case R.id.button_selected_delete: {
                // CAD删除
                loadProjectData();
            }
            break;
            case R.id.button_selected_details: {
                // CAD查看
                startEditSelectedEntity();
            }
            break;
            case R.id.button_selected_distance: {
                // CAD测量边长
                measureSelectedPointDistance();
            }
            break;
            case R.id.button_selected_extract:
                extractPointsFromEntity();
                break;
            case R.id.button_multi_selected_ok:
                // 多选
                returnSelectedPoints();
                break;
            case R.id.button_multi_selected_cancel:
                exitMultiSelect();
                break;
            case R.id.button_multi_selected_reverse:
                //多选
                undoEdit();
                break;
            case R.id.button_multi_selected_undo:
                //多选
                redoEdit();
                break;
            case R.id.button_multi_selected_delete:
                confirmDeleteSelected();
                break;
            case R.id.button_selected_stakeout:
            // CAD放样
            confirmSelection();
            break;
            case R.id.button_selected_cancel:
                resetBottomMenu();
                break;
            case R.id.button_function_value_ok:
                applyFunctionValue();
                break;
            case R.id.button_function_value_skip:
                // Skip passes a null element to the active tool. The panel and prompt text are
                // then refreshed from the tool's new state. Without an active tool the click does
                // nothing.
                if (ToolManager.getInstance().hasTool())
                {
                    ToolManager.getInstance().addElement(null);

                    refreshFunctionPanel();

                    setViewText(R.id.text_function_value, ToolManager.getInstance().getDisplayText());
                }
                break;
            case R.id.button_function_finish:
                confirmFunctionValue(false);
                break;
            case R.id.button_function_undo:
                showFunctionValue();
                break;
            case R.id.button_function_cancel:
            {
                resetBottomMenu();
            }
            break;
            case R.id.button_function_value_library: {
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY_SELECT.getId()); // 点库
            }
            break;
            case R.id.button_Continue:
                // With an RTCM coordinate system and an invalid current parameter, the coordinate
                // system editor opens instead of the record being resumed.
                if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM
                        && !CoordSystemManager2.getInstance().getCurrentParameter().isValid())
                {
                    Intent wizardIntent = new Intent(this, ProjectDetailsActivity.class);
                    wizardIntent.putExtra("CoordinateSystemEdit", true);
                    startActivity(wizardIntent);
                }
                else
                {
                    if (RecordBase.getInstance() != null) {
                        RecordBase.getInstance().resumeRecording();
                    }
                }
                break;
            case R.id.linearLayout_Antenna: {
                // 天线
                if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
                    ArrayList<AntennaType> antennaTypes = AntennaConfig.getInstance().getMeasureTypeList();
                    ArrayList<String> antennaHeightNames = new ArrayList<String>();
                    for (int i = 0; i < antennaTypes.size(); ++i) {
                        antennaHeightNames.add(antennaTypes.get(i).getLabel());
                    }

                    // indexOf returns -1 when the current measure type is not in the list.
                    int iDefault = antennaTypes.indexOf(AntennaConfig.getInstance().getMeasureType());
                    CustomInputActivity.ResultListener resultListener = new CustomInputActivity.ResultListener() {
                        @Override
                        public void onResult(String value, int index) {
                            // The names list was built in the same order as antennaTypes, so the
                            // returned index selects the matching type.
                            AntennaConfig.getInstance().setMeasureType(antennaTypes.get(index));
                            setViewText(R.id.textView_AntennaValue, AntennaConfig.getInstance().getMeasureType().getLabel());

                            ImageView imageAntenna = (ImageView) findViewById(R.id.imageView_Antenna);
                            imageAntenna.setBackgroundResource(AntennaConfig.getInstance().getMeasureType().getIconResId());
                        }
                    };

                    CustomInputActivity.InputIntentBuilder inputIntentBuilder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
                    inputIntentBuilder.title(AppHelper.getStringById(R.string.string_antenna_measure_type));
                    inputIntentBuilder.mode(2);
                    inputIntentBuilder.valueList(antennaHeightNames);
                    inputIntentBuilder.selectedIndex(iDefault);
                    inputIntentBuilder.listener(resultListener);
                    inputIntentBuilder.show();
                } else {
                    if (AppHelper.isTpsDevice())
                    {
                        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
                    }
                    else
                    {
                        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING.getId());
                    }
                }
            }
            break;
            case R.id.linearLayout_AntennaSetting: {
                if (AppHelper.isTpsDevice())
                {
                    FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
                }
                else
                {
                    FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING.getId());
                }
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        // After the layout is rebuilt, the view setup from onCreate is repeated: compass
        // backgrounds, code spinner anchor, views and current work mode.
        createInterfaceLayout();

        ((CustomCompass) findViewById(R.id.compassState)).setDrawBackground(Color.WHITE);
        ((CustomStakeoutCompass) findViewById(R.id.compassStakeout)).setDrawBackground(Color.WHITE);
        ((CustomEditTextCodeSpinner) findViewById(R.id.editText_Code)).setAnchorView(findViewById(R.id.customActivityTitle));

        initViews();

        applyWorkMode(getWorkMode());

        updateRecordButton();

        requestViewFocus(R.id.editText_Name);
        setViewVisibility(R.id.inputViewCustom, View.GONE);
        flagM = false;

        layoutRecordButton();

        // Progress is restored only while a smooth record is running. The instance may be null.
        if (RecordBase.getInstance() != null && RecordBase.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL) {
            this.updateProgress(RecordBase.getInstance().getMinCount(), RecordBase.getInstance().getRecordCount());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already true while the base class creates the
        // activity.
        busy = true;
        setEnableVirtualButton(true);

        super.onCreate(savedInstanceState);

        // With CadSettings.m on, each of the three text options is the inverse of
        // isChineseLanguage(): all on for a non-Chinese UI, all off for a Chinese one.
        if (CadSettings.m) {
            MxFunction.enableTTF(!AppHelper.isChineseLanguage());
            MxFunction.useUtf8StringFormat(!AppHelper.isChineseLanguage());
            MxFunction.useTTFReplaceShx(!AppHelper.isChineseLanguage());
            MxFunction.setReadFileContent(68432);
        }

        ((CustomCompass) findViewById(R.id.compassState)).setDrawBackground(Color.WHITE);
        ((CustomStakeoutCompass) findViewById(R.id.compassStakeout)).setDrawBackground(Color.WHITE);
        StakeoutSettings.getInstance().setDisplayStakeIconMode(true);

        setWaitingVisible(true);

        electronBubbleOff = false;

        ((CustomEditTextCodeSpinner) findViewById(R.id.editText_Code)).setAnchorView(findViewById(R.id.customActivityTitle));

        initViews();

        FunctionDispatcher.getInstance().setListener(this);

        // 设置测量工作状态
        applyWorkMode(WorkMode.fromValue(getIntent().getIntExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getValue())));

        // 设置测量点偏心
        if (OffsetPointCorrectConfig.getInstance().isEnabled()) {
            LiveLocationCache.getInstance().setOffsetCorrect(OffsetPointCorrectConfig.getInstance());
        }

        // 创建记录点
        if (RecordBase.getInstance() == null || RecordBase.getInstance().getRecordMode() != PointRecordMode.POINT_RECORD_MODE_SMOOTH)
        {
            RecordBase.setInstance(new SmoothSurveyRecord());
        }
        RecordBase.getInstance().setViewCallback(this);
        TpsSurveyRecorder.getInstance().setViewCallback(this);
        SurveyPointLocator.getInstance().reset();

        updateRecordButton();

        // Posts message 48 after 500 ms, only when the handler exists and CadSettings.m is on.
        if (messageHandler != null && CadSettings.m) {
            messageHandler.sendEmptyMessageDelayed(48, 500);
        }
    }

    public void onEventMainThread(ShowEvent showEvent) {
        ((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).updatePowerView();
    }

    @Override
    public boolean onKeyDown(int kc, KeyEvent ke) {
        // Known device keys start a record only when none is in progress. The key is consumed
        // either way, so a second press never falls through to other handling.
        if (AppHelper.isKnownDeviceCode(kc)) {
            if (AppHelper.isTpsDevice()) {
                if (TpsSurveyRecorder.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL) {
                    FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_TPS_SURVEY);
                }

            } else
            {
                if (RecordBase.getInstance() == null || RecordBase.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL) {
                    FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
                }
            }
            return true;
        }
        else
        {
            // Shortcuts are looked up only among the toolbar functions of the current work mode.
            SurveyDisplayConfig surveyDisplayConfig = DisplayInfoService.getInstance().getDisplayConfig(SurveyManager.getInstance().getWorkMode());

            FunctionType iFunction = ShortcutManager.getInstance().findFunctionByKey(kc, surveyDisplayConfig.getToolbarFunctions());
            if (iFunction != FunctionType.FUNCTION_TYPE_NULL)
            {
                // The compass shortcut does something only while the compass button exists and is
                // visible.
                if (iFunction == FunctionType.FUNCTION_TYPE_STAKE_COMPASS) {
                    // 电子罗盘
                    ImageButton buttonCompass = (ImageButton) findViewById(R.id.imageButton_Compass);
                    if (buttonCompass != null && buttonCompass.getVisibility() == View.VISIBLE) {
                        toggleCompass();
                    }
                }
                else
                {
                    FunctionDispatcher.getInstance().executeFunction(iFunction.getId());
                }

                return true;
            }

            // TAB switches focus between the name and code fields.
            if (KeyEvent.KEYCODE_TAB == kc)
            {
                CustomEditText editTextName = (CustomEditText) findViewById(R.id.editText_Name);
                if (editTextName.isInputFocused())
                {
                    requestViewFocus(R.id.editText_Code);
                }
                else
                {
                    editTextName.requestFocus();
                }
                return true;
            }
            else if (KeyEvent.KEYCODE_ENTER == kc)
            {
                CustomEditText editTextName = (CustomEditText) findViewById(R.id.editText_Name);
                if (editTextName.isInputFocused())
                {
                    requestViewFocus(R.id.editText_Code);
                    return true;
                }
            }
        }
        return super.onKeyDown(kc, ke);
    }


    @Override
    public void onKeyReleased(int kc) {
        // Only key code 6 is handled. Its handling is posted to messageHandler instead of running
        // here.
        if (6 == kc)
        {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(MESSAGE_KEY_UP_6);
            }
        }
    }

    @Override
    public void onPause() {
        // The listener is unregistered on every pause and registered again in onResume, so the
        // sensor is not listened to while the screen is in the background.
        if (null != orientationListener) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(orientationListener);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        registerOrientationSensor(false);

        super.onResume();
        // FunctionDispatcher holds a single listener, so this screen takes it back each time it
        // resumes.
        FunctionDispatcher.getInstance().setListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        layoutRecordButton();
    }

    // 打开图纸视图显示
    @Override
    public void openComplete(boolean openSuccess) {
        // Collected points are cleared on every completion, including a completion that happens
        // during closing.
        MxCadPointCollector.getInstance().clearEntries();

        if (closing) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(MESSAGE_CAD_DRAW_CLOSE);
            }
        } else {
            if (messageHandler != null) messageHandler.sendEmptyMessage(openSuccess ? MESSAGE_CAD_OPEN_SUCCESS : MESSAGE_CAD_OPEN_FAIL);
        }
    }

    @Override
    public void onCoordClicked(double northing, double easting, double elevation)
    {
        // The new name follows the last stakeout point name, advanced by the configured step.
        String pointName = StringUtils.nextSerialName(StakeoutPointManager.getInstance().getLastPointName(), PointSurveyConfig.getInstance().getPointNameAddStep());

        // 添加至点库
        tagBLHCoord blh = CoordSystemManager2.getInstance().convertToBLH(northing, easting, elevation);

        // This static field is reset before launch so that a value left from an earlier launch is
        // not seen by the add screen.
        PointLibraryPointAddActivity.editPoint = null;

        // 显示属性对话框
        Intent intentEdit = new Intent();
        intentEdit.setClass(this, PointLibraryPointAddActivity.class);
        intentEdit.putExtra("PointLibrary", false);
        intentEdit.putExtra("PointName", pointName);
        intentEdit.putExtra("PointNorth", northing);
        intentEdit.putExtra("PointEast", easting);
        intentEdit.putExtra("PointHeight", elevation);
        intentEdit.putExtra("Latitude", blh.getLatitude());
        intentEdit.putExtra("Longitude", blh.getLongitude());
        intentEdit.putExtra("Altitude", blh.getAltitude());
        // The northing, easting and height values are passed along with their BLH conversion, so
        // the add screen gets both forms of the clicked point.
        startActivityForResult(intentEdit, 194);
    }

    @Override
    public void onRecordSaved()
    {
        // Message 0 is posted to messageHandler instead of the views being updated in this
        // callback.
        Message message = new Message();
        message.what = 0;
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void regenComplete() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(MESSAGE_REGEN_COMPLETED);
        }
    }

    @Override
    public boolean returnStart() {
        // Auto recording is turned off first so nothing is recorded while the drawing closes.
        // Returning true reports that the return was handled here.
        autoRecordEnabled = false;
        setWaitingVisible(true);
        MxFunction.inValidPaint();

        // Entities are saved before the work mode is reset and the close command runs, so the
        // close does not happen before the save.
        CadDataManager.getInstance().saveEntities();

        SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_NULL);
        MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLOSE.getCommand());
        return true;
    }

    // 选择图元改变
    @Override
    public void selectModified(long id) {
        // With CadSettings.m off, selection changes are ignored entirely and the selection is left
        // as it is.
        if (!CadSettings.m) {
            return;
        }

        // Id 0, a panel in editing, and the point-stakeout and point-select modes always clear the
        // CAD selection.
        if (id != 0 && !drawPanel.isEditing() && getWorkMode() != WorkMode.WORK_MODE_STAKEOUT_POINT
                && getWorkMode() != WorkMode.WORK_MODE_SELECT_POINT
                && getWorkMode() != WorkMode.WORK_MODE_SELECT_MAP_POINT
        ) {
            lastClickTime = id;
            // In CAD function and mountain stakeout modes, a selected block reference (type name
            // "McDbBlockReference", any case) stays selected. Every other type is cleared.
            if (getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION || getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
                final String strBlockName = MxFunction.getTypeName(id);
                if (!strBlockName.equalsIgnoreCase("McDbBlockReference")) {
                    MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getCommand());
                }
            } else {
                MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getCommand());
            }
        } else {
            MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getCommand());
        }
    }
}
