package com.melvilor.survey;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.widget.CustomCompass;
import com.melvilor.base.widget.CustomInfoView;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomStakeoutCompass;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomToolMenu;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.CadCommandType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.LocationState;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.stakeout.MountainStakeSettingActivity;
import com.melvilor.survey.stakeout.StakeoutController;
import app.cad.entity.PointEntity;
import app.cad.tools.SelectionHistory;
import java.util.ArrayList;

public class MainCadStakeoutActivity extends MxCadEventBaseActivity
    implements View.OnClickListener, ToolMenuClickListener, FunctionDispatcher.FunctionActionListener, RecordViewCallback, DrawPanelView.DrawPanelListener {

    private CompassSensorListener orientationListener;

    private boolean autoRecordEnabled = false;

    protected boolean busy = false;

    // 工作模式列表
    private ArrayList<WorkMode> workModeStack = new ArrayList<>();

    private MxCadDrawPanelView drawPanel = null;
    private boolean electronBubbleOff = false;

    private long lastClickTime = 0;
    private float touchPosition = 0.0f;
    private long lastEntityHandle = 0;

    boolean closing = false;

    private boolean recordButtonLaidOut = false;
    private int pendingCount = 0;
    private boolean viewsReady = false;

    /**
     * Positions the record button once; the flag makes later calls return at once. The centre
     * comes from configured fractions of the visible window frame. For example, with 0.5 × 1080
     * wide and a 120 px button, the centre is 540, the left margin 480 and the right margin 1080 −
     * 600 = 480.
     */
    private void layoutRecordButton() {
        if (recordButtonLaidOut) return;

        ImageButton recordButton = (ImageButton) findViewById(R.id.imageButton_Record);
        if (recordButton == null) return;

        int sizePx = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sizePx, sizePx);

        // 计算按钮中心位置
        Rect visibleDisplayFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);
        float xcenter = SystemConfig.getInstance().getSurveyRecordPercentX() * visibleDisplayFrame.width();
        float ycenter = SystemConfig.getInstance().getSurveyRecordPercentY() * visibleDisplayFrame.height();

        // 设置margin
        float w = recordButton.getWidth();
        // Margins are applied only after the button has a measured width and both centre fractions
        // gave positive values; otherwise the button keeps its layout from the XML.
        if (w > 0 && xcenter > 0 && ycenter > 0) {
            float m = w / 2.0f;
            float l = xcenter - m;
            float t = ycenter - m;
            float r = visibleDisplayFrame.width() - (xcenter + m);
            float b = visibleDisplayFrame.height() - (ycenter + m);

            // 边距不小于0
            if (!(l > 0)) {
                l = 0;
            }

            if (!(t > 0)) {
                t = 0;
            }

            if (!(r > 0)) {
                r = 0;
            }

            if (!(b > 0)) {
                b = 0;
            }

            lp.setMargins((int) l, (int) t, (int) r, (int) b);

            recordButton.setLayoutParams(lp);
            recordButton.forceLayout();
        }

        // Read-only modes remove the button. CAD edit mode uses INVISIBLE so the layout keeps its
        // space when survey is disabled. The neighbouring views follow the same flag only if
        // nothing else has made them GONE.
        if (getWorkMode().isReadOnly()) {
            recordButton.setVisibility(View.GONE);
        } else {
            if (getWorkMode() != WorkMode.WORK_MODE_CAD_EDIT) {
                recordButton.setVisibility(View.VISIBLE);
            } else {
                boolean enable = CadConfig.getInstance().isEnableSurvey();
                recordButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);

                {
                    View layout = findViewById(R.id.linearLayout_ins_state);
                    if (layout.getVisibility() != View.GONE) {
                        layout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                    }
                }

                {
                    View button = findViewById(R.id.imageButton_Imu);
                    if (button.getVisibility() != View.GONE) {
                        button.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                    }
                }

                {
                    View button = findViewById(R.id.imageButton_Save);
                    if (button.getVisibility() != View.GONE) {
                        button.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        }

        // Set even when the margins were skipped because the button was not yet measured, so later
        // calls never place it again.
        recordButtonLaidOut = true;
    }

    /**
     * The lengths passed to new String must match the byte array lengths (14, 10, 11, 16); a
     * larger length throws. The bytes are decoded with the platform default charset.
     */
    public static void initCadLibrary() {
        // 公司名称
        byte[] text_1 = new byte[]{69, 120, 97, 109, 112, 108, 101, 67, 111, 109, 112, 97, 110, 121};

        // 产品名称
        byte[] text_2 = new byte[]{69, 120, 97, 109, 112, 108, 101, 65, 112, 112};

        // 联系电话
        byte[] text_3 = new byte[]{48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};

        // 授权码
        byte[] text_5 = new byte[]{89, 79, 85, 82, 95, 76, 73, 67, 69, 78, 83, 69, 95, 75, 69, 89};

        MxFunction.initMxDraw(true, new String(text_1, 0, 14), new String(text_2, 0, 10), new String(text_3, 0, 11),
                new String(text_5, 0, 16)
        );
    }

    /**
     * state only controls whether the listener is created. Once it exists, every call registers it
     * again with all three sensors.
     */
    private void registerOrientationSensor(boolean state)
    {
        if (orientationListener == null && state)
        {
            orientationListener = new CompassSensorListener(this, new CompassSensorListener.HeadingListener() {
                @Override
                public void onHeadingChanged(float azimuth, float pitch, float roll) {
                    // Heading updates are ignored unless auto record is on, and they are never
                    // applied on a TPS device.
                    if (autoRecordEnabled && !AppHelper.isTpsDevice()) {
                        OffsetPointCorrectConfig.getInstance().setHeading(azimuth);

                        // 更新测量姿态方位角
                        CustomStakeoutCompass customCompass = findViewById(R.id.compassStakeout);
                        // CadSettings.rotation is in radians. For example, rotation 0.5236 is 30°,
                        // so pitch 100 gives fieldAzimuth 70.
                        LocationState.fieldAzimuth = pitch - CadSettings.rotation * 180.0 / 3.141592653589793;

                        CustomCompass compassState = findViewById(R.id.compassState);

                        boolean bCompassVisible = false;
                        // While a draw is pending, the small state compass is shown instead of the
                        // stakeout compass, and bCompassVisible stays false. With auto move centre
                        // mode 2 it takes the negated device heading truncated to whole degrees;
                        // otherwise it takes pitch.
                        if (drawPanel.isPendingDraw()) {
                            if (compassState.getVisibility() == View.GONE) {
                                compassState.setVisibility(View.VISIBLE);
                            }

                            compassState.setHeading((SystemConfig.getInstance().getAutoMoveCenter() == 2) ? (int) -(AppHelper.isTpsDevice() ?
                                    SurveyPointLocator.getInstance().getRecord().getAzimuth() : LiveLocationCache.getInstance().getHeading()) : pitch
                            );
                            bCompassVisible = false;
                        } else {
                            // Outside a TPS device the heading is always the live location
                            // heading, truncated to whole degrees.
                            float heading = -pitch;
                            bCompassVisible = drawPanel.shouldShowFooter();
                            if (AppHelper.isTpsDevice()) {
                                if (SystemConfig.getInstance().getAutoMoveCenter() == 2) {
                                    heading = (int) SurveyPointLocator.getInstance().getRecord().getAzimuth();
                                }

                            } else {
                                heading = (int) LiveLocationCache.getInstance().getHeading();
                            }
                            // Wraps a negative heading into the 0–360 range given to the panel,
                            // e.g. −30 becomes 330.
                            float sensorAzimuth = heading < 0 ? heading + 360 : heading;

                            customCompass.setHeading(-heading);
                            drawPanel.setSensorAzimuth(sensorAzimuth);

                            if (compassState.getVisibility() == View.VISIBLE) {
                                compassState.setVisibility(View.GONE);
                            }
                        }


                        View buttonStakeoutCompass = findViewById(R.id.imageButton_Compass);
                        {
                            // With auto-enter enabled and a target set, the toggle button is
                            // hidden and the compass shows. Otherwise the button shows, and the
                            // compass appears only if the display setting is on.
                            if (bCompassVisible) {
                                if (StakeoutSettings.getInstance().isAutoEnterStakeCompass() && customCompass.hasTarget()) {
                                    if (buttonStakeoutCompass.getVisibility() == View.VISIBLE) {
                                        buttonStakeoutCompass.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (buttonStakeoutCompass.getVisibility() == View.GONE) {
                                        buttonStakeoutCompass.setVisibility(View.VISIBLE);
                                    }

                                    if (!StakeoutSettings.getInstance().isDisplayStakeCompass()) {
                                        bCompassVisible = false;
                                    }
                                }

                            } else {
                                if (buttonStakeoutCompass.getVisibility() == View.VISIBLE) {
                                    buttonStakeoutCompass.setVisibility(View.GONE);
                                }
                            }
                        }

                        // 根据指针状态，设置测稿罗盘的显隐
                        {
                            if (bCompassVisible) {
                                if (customCompass.getVisibility() == View.GONE) {
                                    customCompass.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (customCompass.getVisibility() == View.VISIBLE) {
                                    customCompass.setVisibility(View.GONE);
                                }
                            }
                        }

                        // The image compass follows fieldAzimuth only while it is on screen.
                        CustomCompass imageCompass = (CustomCompass) findViewById(R.id.imageView_ImageCompass);
                        if (imageCompass.getVisibility() == View.VISIBLE) {
                            imageCompass.setHeading((float) LocationState.fieldAzimuth);
                        }
                    }
                }
            });

        }

        // getDefaultSensor returns null on a device without that sensor. The orientation sensor is
        // registered alongside the accelerometer and magnetometer.
        if (orientationListener != null) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor sensorA = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor sensorM = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            Sensor sensorO = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

            sensorManager.registerListener(orientationListener, sensorA, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(orientationListener, sensorM, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(orientationListener, sensorO, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
	
	private void initViews() {
        // Cleared before the views are wired.
        viewsReady = false;

        setClickListener(R.id.linearLayout_Antenna, this);
        setClickListener(R.id.linearLayout_AntennaSetting, this);
        setClickListener(R.id.linearLayout_ModeValue, this);
        setClickListener(R.id.button_Continue, this);

        {
            ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Imu);
            imageButton.setOnClickListener(this);
            imageButton.setImageResource(SystemConfig.getInstance().getCoordinateSensorMode().getIconRes());

            // 增加存储按钮
            ImageButton imageButtonSave = (ImageButton) findViewById(R.id.imageButton_Save);
            imageButtonSave.setOnClickListener(this);
            imageButtonSave.setBackgroundResource(PointSurveyConfig.getInstance().isEnableSaveSurveyPoint() ? R.drawable.selector_main_button_select : R.drawable.selector_main_button);
        }

        {
            // 输入控件
            CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
            // Fields are bound to the custom input view only when it exists and the system config
            // is ready; otherwise they keep their default input.
            if (customInputView != null && SystemConfig.getInstance().isReady()) {
                registerInputView(R.id.editText_Name, customInputView);
                {
                    registerInputView(R.id.editText_Code, customInputView);
                }
                registerInputView(R.id.editText_Mileage, customInputView);
                registerInputView(R.id.editText_Offset, customInputView);
                {
                    registerInputView(R.id.editText_MeasureHeight, customInputView);
                }
                {
                    registerInputView(R.id.text_function_value, customInputView);
                }
            }
        }

        // 放样信息view
        CustomInfoView customInfoView = (CustomInfoView) findViewById(R.id.custom_display_info_view);
        // Landscape fits the stakeout info in one row; portrait needs two.
        customInfoView.setRowCount(AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);
        setClickListener(R.id.layout_des_direction, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a TPS device the direction display cannot be switched between icon and text
                // mode.
                if (AppHelper.isTpsDevice()) {
                    return;
                }

                // The setting is flipped before the layouts change, and the min and max layouts
                // are always shown opposite each other.
                boolean en = !StakeoutSettings.getInstance().isDisplayStakeIconMode();
                StakeoutSettings.getInstance().setDisplayStakeIconMode(en);
                setViewVisibility(R.id.layout_des_direction_min, en ? View.GONE : View.VISIBLE);
                setViewVisibility(R.id.layout_des_direction_max, en ? View.VISIBLE : View.GONE);

                updateStakeoutDisplay();
            }
        });

        // The initial state is read from the same setting the tap handler toggles, so both paths
        // agree.
        setViewVisibility(R.id.layout_des_direction_min, StakeoutSettings.getInstance().isDisplayStakeIconMode() ? View.GONE : View.VISIBLE);
        setViewVisibility(R.id.layout_des_direction_max, StakeoutSettings.getInstance().isDisplayStakeIconMode() ? View.VISIBLE : View.GONE);

        // 增加底部快捷菜单按钮
         CustomToolMenuHorizontal toolMenuHorizontalBottom = (CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom);
         toolMenuHorizontalBottom.setTransparentBackground(AppHelper.getConfig()== AppId.APP_ID_SURVEY_SINGULAR_PAD);
         toolMenuHorizontalBottom.setToolMenuClickListener(this);

        // 增加左侧快捷菜单按钮
        CustomToolMenu toolMenuLeft = (CustomToolMenu) findViewById(R.id.tool_menu_left);
        toolMenuLeft.setTransparentBackground(AppHelper.getConfig()== AppId.APP_ID_SURVEY_SINGULAR_PAD);
        toolMenuLeft.setToolMenuClickListener(this);

        // 增加顶部快捷菜单按钮
        CustomToolMenuHorizontal toolMenuHorizontalTop = (CustomToolMenuHorizontal) findViewById(R.id.tool_menu_top);
        toolMenuHorizontalTop.setToolMenuClickListener(this);

        // 罗盘按钮
        ImageButton imageButtonCompass = (ImageButton) findViewById(R.id.imageButton_Compass);
        {
            // Shows the cancel icon while the stakeout compass is displayed, and the compass icon
            // otherwise; toggleCompass uses the same rule.
            Bitmap bitmap = StakeoutSettings.getInstance().isDisplayStakeCompass() ? AppHelper.loadBitmap(R.drawable.icon_item_cancel) : AppHelper.loadBitmap(R.drawable.icon_menu_compass);

            imageButtonCompass.setImageDrawable(new BitmapDrawable(bitmap));
            imageButtonCompass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    toggleCompass();
                }
            });
        }

        findViewById(R.id.linearLayout_MenuLeftRight).setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view , MotionEvent event)
            {
               // A touch here first clears any active function and consumes the event. When no
               // function is active the touch passes through.
               if (getFunctionType() != FunctionType.FUNCTION_TYPE_NULL)
               {
                   setFunctionType(FunctionType.FUNCTION_TYPE_NULL);
                   return true;
               }
               return false;
            }
        });
       
        drawPanel = (MxCadDrawPanelView) findViewById(R.id.view_DrawPanel);
        // 0 is fully transparent ARGB, so whatever lies behind the panel stays visible.
        drawPanel.setBackgroundColor(0);
        drawPanel.setPanelCallback(this);

        // 初始化标题栏
        CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
        customSurveyTitle.setWordModeVisibility(View.VISIBLE);
        {
            customSurveyTitle.setDeviceMode(AppHelper.isTpsDevice());
        }

        setupRecordButtonDrag();
    }

    private void toggleCompass() {
        // The setting is saved straight away, so the choice persists before the icon is updated.
        StakeoutSettings.getInstance().setDisplayStakeCompass(!StakeoutSettings.getInstance().isDisplayStakeCompass());
        StakeoutSettings.getInstance().save();

        Bitmap bitmap = StakeoutSettings.getInstance().isDisplayStakeCompass() ? AppHelper.loadBitmap(R.drawable.icon_item_cancel) : AppHelper.loadBitmap(R.drawable.icon_menu_compass);
        ImageButton imageButtonCompass = (ImageButton) findViewById(R.id.imageButton_Compass);
        imageButtonCompass.setImageDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * Opens only with an active line, no offset line and not in line mode; otherwise the request
     * is silently ignored.
     */
    private void openMountainStakeSetting() {
        if (StakeoutController.getInstance().hasOffsetLine()) {
            return;
        }

        if (StakeoutController.getInstance().isLineMode()) {
            return;
        }

        if (StakeoutController.getInstance().getActiveLine() == null)
        {
            return;
        }

        Intent mountainStakeSettingIntent = new Intent(this, MountainStakeSettingActivity.class);
        startActivity(mountainStakeSettingIntent);
    }

    private void exitMultiSelect() {
        // Does nothing unless the multi-select toolbar is showing.
        View toolbar = findViewById(R.id.linearLayout_MultiSelectButton);
        if (toolbar.getVisibility() == View.VISIBLE) {
            // The click mode is popped only when multi-select is on top, so another mode left on
            // the stack is not removed.
            if (ScreenClickMode.MODE_CLICK_SCREEN_MULTI_SELECT == drawPanel.getScreenClickMode()) {
                drawPanel.popClickMode();
                handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
            }

            MxFunction.sendStringToExecute("");
            MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getCommand());
            // Cleared after the CAD selection, so the history and the drawing both end up empty
            // before the redraw.
            SelectionHistory.getInstance().clear();
            drawPanel.invalidate();

            {
                // 隐藏多选工具条
                setViewVisibility(R.id.linearLayout_MultiSelectButton, View.GONE);
                // 显示主界面底部工具条
                setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
            }

            // 根据工作模式显示记录和设置工具条
            if (getWorkMode().isReadOnly())
            {
                setViewVisibility(R.id.linearLayout_Record, View.GONE);
                setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);
            }
            else {
                setViewVisibility(R.id.linearLayout_Record, View.VISIBLE);
                setViewVisibility(R.id.linearLayout_SurveySettings, View.VISIBLE);
            }
        }
    }

    /**
     * Deletion runs on a new background thread after confirmation. Cancel does nothing, and the
     * panel is not redrawn here.
     */
    private void confirmDeleteSelected() {
        MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.dialog_message_delete_select_items, R.string.button_ok, R.string.button_cancel);
        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SelectionHistory.getInstance().deleteSelected();
                    }
                }).start();
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which) {
            }
        });
        messageDialog.show2();
    }

    /**
     * Ids are copied in selection order before the history is cleared, since clearing first would
     * leave nothing to copy. An existing g list is emptied rather than replaced.
     */
    private void returnSelectedPoints() {
        //record selected points for return
        ArrayList<PointEntity> selectedPoints = SelectionHistory.getInstance().getSelectedObjects();
        if (PointLibraryActivityV2.g == null) {
            PointLibraryActivityV2.g = new ArrayList<>();
        }
        else {
            PointLibraryActivityV2.g.clear();
        }

        for (int k=0; k< selectedPoints.size(); ++k) {
            PointLibraryActivityV2.g.add(selectedPoints.get(k).getId());
        }

        // Result code 998 is what the caller receives along with the ids in g.
        setResult(998);

        SelectionHistory.getInstance().clear();
        returnStart();
    }

    private void undoEdit() {
        SelectionHistory.getInstance().restoreLevel();
        drawPanel.invalidate();
    }
    /**
     * Confirming discards pending records, if a RecordBase instance exists, and closes the screen
     * only when exit is true. Cancel leaves recording untouched.
     */
    private void confirmStopRecording(boolean exit) {
        MessageDialog messageDialog = new MessageDialog(
                this,
                R.string.string_prompt,
                R.string.string_prompt_message_recording_point,
                R.string.button_ok,
                R.string.button_cancel);

        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                if (RecordBase.getInstance() != null) {
                    RecordBase.getInstance().discardRecords();
                }
                
                if (exit) {
                    finish();
                }
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which) {
            }
        });

        messageDialog.show2();
    }
    private void redoEdit() {
        SelectionHistory.getInstance().undo();
        drawPanel.invalidate();
    }

   private void loadProjectData() {
       confirmDeleteRecordPoint(CadDataManager.getInstance().getSelectedObject());
    }
}
