package com.melvilor.survey.record;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.surpro.R;
import com.umeng.analytics.MobclickAgent;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.CustomCodeGridAdapter;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.QueryType;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MenuType;
import com.melvilor.splash.ProgramApplication;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.setting.SurveySettingActivity;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.TiltMode;
import app.device.link.BluetoothTiltLink;
import app.device.link.ConnectListener;
import app.device.link.DataLink;
import app.event.DisconnectEvent;
import app.event.MeasurementEvent;
import app.event.RefreshEvent;
import app.event.ShowEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文本点测量界面
 */
public class TextPointSurveyActivity extends CommonEventBaseActivity implements View.OnClickListener, ToolMenuClickListener, RecordViewCallback {

    /**
     * Static flag that is set in onCreate and cleared in finish just before super.finish; any
     * early return in finish leaves it true.
     */
    public static boolean running = false;

    /**
     * Working copy of the antenna settings: initViews fills it once from AntennaConfig, the
     * measure-height editor and the antenna-type list edit it, startRecordPoint copies it back
     * when the measure-height panel shows, and finish restores AntennaConfig from it on TPS
     * devices.
     */
    private AntennaHeight antennaSetting = new AntennaHeight();

    /** True once antennaSetting holds the settings from before this screen changed them. */
    private boolean antennaSnapshotTaken = false;

    // RecyclerView + GridLayoutManager 实现拖拽排序
    private RecyclerView menuRecyclerView = null;
    
    /**
     * Paged grid of quick codes. Swipes and the D-pad change the page, a tap or digit key records
     * with that code, and a long press turns on drag mode so dragHelper can reorder the cells.
     */
    private CustomCodeGridAdapter quickCodeAdapter = new CustomCodeGridAdapter(true);

    /**
     * Runs the point collection; RECORD_STATE_NULL means idle, and most entry points check for it
     * before they start, stop or close anything.
     */
    private SmoothSurveyRecord surveyController = new SmoothSurveyRecord();

    /**
     * Read from the ReturnSurveyPoint extra in onCreate before initViews runs. When true, the
     * screen acts as a point picker: quick codes and the map-survey item are hidden, and
     * returnSurveyResult hands the point back to the caller instead of staying open.
     */
    private boolean returnSurveyPoint = false;
    
    // 拖拽排序帮助类
    ItemTouchHelper dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        // Flags for dragHelper, which setQuickCodeDragEnabled attaches only while drag mode is on.
        // The grid here is a GridLayoutManager with three columns, so cells move in all four
        // directions. Swipe flags are always 0, so onSwiped never fires.
        @Override
        public int getMovementFlags(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            int dragFlags;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // 网格布局：允许四个方向拖拽
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                // 线性布局：允许上下拖拽
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else {
                // 其他布局：不允许拖拽
                dragFlags = 0;
            }
            return makeMovementFlags(dragFlags, 0);
        }

        // Called for each cell the dragged item crosses. The adapter's order is updated at once,
        // so the grid already shows the new order when the finger lifts.
        @Override
        public boolean onMove(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // 处理拖拽移动
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            
            // 更新适配器中的顺序
            quickCodeAdapter.moveItem(fromPosition, toPosition);
            
            // Returning true tells ItemTouchHelper that the move was applied, so it keeps tracking
            // from the new position.
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // 不处理滑动删除
        }

        // A long press starts a drag only while the helper is attached, which happens only in drag
        // mode.
        @Override
        public boolean isLongPressDragEnabled() {
            return true; // 启用长按拖拽
        }

        // Runs when a drag ends. It clears the red highlight set in onSelectedChanged and rebinds
        // every cell, because moveItem may have shifted several positions.
        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // 恢复正常样式
            viewHolder.itemView.setBackgroundColor(0);
            
            // 移动结束后刷新显示
            if (quickCodeAdapter != null) {
                quickCodeAdapter.notifyDataSetChanged();
            }
        }

        // A non-idle state means a drag has started. The picked cell turns red and the device
        // vibrates for 70 ms; in the idle state viewHolder can be null, which is why that case is
        // skipped.
        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // 拖拽时的视觉反馈：只需要红色背景提示
                viewHolder.itemView.setBackgroundColor(0xFFFF0000); // 红色背景
                // 添加震动反馈
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(70);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }
    });

    /**
     * Applies recorder events on the thread that built the activity. what 0 comes from
     * onRecordSaved, 1 from onRecordFinished, 3 from showMessage, 4 from showCollecting and 5 from
     * hideProgress; 2 reloads name and code.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Record saved: the button, progress panel and title are put back to idle first, so
            // the screen is idle even if the limit prompt below cancels the result.
            case 0:
                // 存储测量点完毕
                ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
                updateRecordButton();
                    
                setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                ((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setEnabled(true);
                {
                    // 显示测量结果
                    CoordSystemRecord currentOffset = surveyController.getCurrentRecord();
                    // Without a current record there is nothing to check, and returnSurveyResult
                    // is skipped.
                    if (currentOffset == null) {
                        return;
                    }
                    
                    // Only a smooth survey point is checked. It is flagged when the planar offset
                    // exceeds the horizontal sigma or the Z offset exceeds the vertical sigma. For
                    // example, a planar offset of 0.03 against a sigma of 0.02 raises the prompt;
                    // 0.015 against 0.02, with a Z offset of 0.01 against 0.03, goes straight to
                    // returnSurveyResult.
                    boolean disableSurvey = (surveyController.getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH) && 
                    		(currentOffset.getPlanarOffset() > currentOffset.getHorizontalSigma() || currentOffset.getOffsetZ() > currentOffset.getVerticalSigma());
                    // A demo (virtual) connection never raises the prompt.
                    disableSurvey = disableSurvey && !DeviceLinkManager.getInstance().getConnectionType().isDemo();
                    
                    if (disableSurvey) {
                        // AppHelper.currentActivity supplies the context for the inflater and the
                        // dialog, so the prompt appears over whichever activity is on top.
                        LayoutInflater    inflater      = LayoutInflater.from(AppHelper.currentActivity);
                        View              layout        = inflater.inflate(R.layout.layout_stakeout_limit_prompt, null, false);
                        ((TextView) layout.findViewById(R.id.textView_LimitPrompt)).setText(R.string.string_prompt_record_limit_prompt);
                        
                        
			            TextView		  textView_Prompt 	= (TextView) layout.findViewById(R.id.textView_Prompt);
                        textView_Prompt.setVisibility(View.VISIBLE);
                        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                        // Both differences are stored in meters and converted to the project
                        // length unit, each followed by the unit suffix, on two lines.
                        textView_Prompt.setText(TextUtil.format2("%s:%s%s\r\n%s:%s%s",
                        		AppHelper.getStringById(R.string.string_plane_diff_max),
                        		TextUtil.formatDouble(unitType.fromMeters(currentOffset.getPlanarOffset())),
                        		unitType.getSuffix(),
                        		AppHelper.getStringById(R.string.string_height_diff_max), 
                        		TextUtil.formatDouble(unitType.fromMeters(currentOffset.getOffsetZ())),
                        		unitType.getSuffix()));
                        
                        MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, layout, AppHelper.getStringById(R.string.string_prompt), AppHelper.getStringById(R.string.button_continue), AppHelper.getStringById(R.string.button_cancel));
                        // Continue accepts the point anyway through returnSurveyResult. Cancel
                        // does nothing, so the point is neither kept again nor returned.
                        dialog.setListener(new MessageDialog.OnButtonClickListener() {
                            
                            @Override
                            public void onPositiveClick(View view, DialogInterface dialog, int which) {
                                returnSurveyResult();
                            }
                            
                            @Override
                            public void onNegativeClick(View view, DialogInterface dialog, int which) {
                                
                            }
                        });
                        dialog.show();
                        // Returns so that returnSurveyResult runs only from the dialog's Continue
                        // button.
                        return;
                    }

                    returnSurveyResult();   
                }
                break;

            // Recording ended without a saved result: the same idle reset as case 0, but no result
            // handling.
            case 1:
                ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
                updateRecordButton();
                    
                setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                ((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setEnabled(true);
                break;

            // INVISIBLE rather than GONE, so the layout around the Continue button does not shift.
            case 5:
                // 隐藏继续按钮
                setVisibilityById(R.id.button_Continue, View.INVISIBLE);
                break;

            case 2:
                // 根据WorkMode设置名称和编码
                setTextById(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TEXT));
                setTextById(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TEXT));
                break;
                
            // A valid sample shows the Continue button, whose click calls resumeRecording; an
            // invalid one hides it and shows the error text on the timer.
            case 3:
                // 测量数据有效/无效，更新进度条上的文字
                {
                    CustomTimerView timerView = findViewById(R.id.timerView);
                    timerView.setPromptTextString(msg.getData().getString("Error"));
                    setVisibilityById(R.id.button_Continue, msg.getData().getBoolean("Valid") ? View.VISIBLE : View.GONE);
                }
                break;
                
            // Index advances the timer's position toward the maximum set in updateProgress.
            case 4:
                // 更新数据收集的进度
                {
                    CustomTimerView timerView = findViewById(R.id.timerView);
                    timerView.setPosValue(msg.getData().getInt("Index"));     
                    timerView.setPromptTextString(msg.getData().getString("Message"));
                }
                break;
                
            default:
                break;
            }
        }
    };

    /**
     * Picks the record button icon: the stop icon while recording, tilt or fix icons when a recent
     * valid fix exists, and the invalid icon otherwise. The last tilt state and last icon are
     * cached, so the text and drawable are set only when they change.
     */
    private void updateRecordButton()
    {   
        final int tiltState = LiveLocationCache.getInstance().getTiltState();
        // Any non-zero tilt state shows the INS panel; the no-fix branch below hides it again.
        setVisibilityById(R.id.linearLayout_ins_state, tiltState > 0 ? View.VISIBLE : View.GONE);
        // lastTiltState starts at 0, so the status text is first written when a non-zero state
        // arrives, which is also when the panel becomes visible.
        if (lastTiltState != tiltState) {
            lastTiltState = tiltState;
            setTextById(R.id.text_ins_state, LiveLocationCache.getInstance().getInsStatusText(tiltState));
        }
        
        ImageButton imageButton_Record = findViewById(R.id.imageButton_Record);

        final int iconId;
        // Selected means a collection is running; updateProgress sets it and the idle paths clear
        // it.
        if (imageButton_Record.isSelected()) {
            iconId = R.drawable.main_menu_survey_record_stop;
        }
        else if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID) {
            FixType solutionType = LiveLocationCache.getInstance().getSolutionType();

            // With a tilt state, bit 0x8000 wins over bit 0x02. For example, 0x8002 gives the
            // center icon, 0x0002 the true icon and 0x0004 the false icon.
            if (tiltState > 0) {
                if ((tiltState & 0x8000) > 0) {
                    iconId = R.drawable.main_menu_survey_ins_center;
                } else {
                    if ((tiltState & 0x02) > 0) {
                        iconId = R.drawable.main_menu_survey_ins_true;
                    } else {
                        iconId = R.drawable.main_menu_survey_ins_false;
                    }
                }
            } else if (DeviceLinkManager.getInstance().isNmeaRunning()){
                // A zero tilt state while the NMEA stream runs gets the same icon as tilt not
                // ready; startRecordPoint refuses to record in this state.
                iconId = R.drawable.main_menu_survey_ins_false;
            } else {

                // Fixed, PPP and fixed-tap share one icon; float RTK, float tap and DGPS share
                // another; every other valid fix type uses the single icon.
                if (solutionType == FixType.FIX_TYPE_FIXED || solutionType == FixType.FIX_TYPE_PPP || solutionType == FixType.FIX_TYPE_FIXED_TAP) {
                    iconId = R.drawable.main_menu_survey_record_fix;
                } else if (solutionType == FixType.FIX_TYPE_FRTK || solutionType == FixType.FIX_TYPE_FRTK_TAP || solutionType == FixType.FIX_TYPE_DGPS) {
                    iconId = R.drawable.main_menu_survey_record_float;
                } else {
                    iconId = R.drawable.main_menu_survey_record_sigle;
                }
            }
        }
        else {
            // Without a recent valid fix the INS panel is hidden even if the tilt state is
            // non-zero.
            setVisibilityById(R.id.linearLayout_ins_state, View.GONE);
            iconId = R.drawable.main_menu_survey_record_invalid;
        }

        // lastRecordIcon starts at -1, which no resource ID equals, so the first call always sets
        // a drawable.
        if (lastRecordIcon != iconId) {
            lastRecordIcon = iconId;
            imageButton_Record.setImageDrawable(this.getDrawable(iconId));
        }
    }

    /**
     * Time of the last accepted start in startRecordPoint; starts within 500 ms of it are dropped.
     */
    private long lastRecordTime = 0;
    /**
     * Time of the last SDK measurement or resend; the disconnect handler resends the laser command
     * only after 2000 ms of silence.
     */
    private long lastSdkMeasureTime = 0;

    /**
     * Last tilt state whose status text was written; compared in updateRecordButton.
     */
    private int lastTiltState = 0;
    /** 上一次显示的记录按钮图标资源 */
    private int lastRecordIcon = -1;
    /** 记录按钮是否已按保存的百分比位置放置 */
    private boolean recordButtonPositioned = false;

    /**
     * 更新界面显示数据
     */
    private void refreshCoordinateDisplay() {
        // Fills the coordinate fields from LiveLocationCache, converting distances to the project
        // length unit, and ends by updating the record button. It runs after SDK and TX
        // measurements and after each disconnect event.
        CustomSurveyTitle titleBar = findViewById(R.id.customActivityTitle);
        titleBar.updateStatusInfo();

        // baseHeight is used only while the measure-height panel shows: it is this screen's
        // calculated antenna height minus the base antenna's calculated height. For example, 1.80
        // m against 1.50 m lowers both displayed heights by 0.30 m. onCreate hides that panel, so
        // the value is normally 0.
        boolean measureHeightShown = (getVisibilityById(R.id.linearLayout_MeasureHeight) == View.VISIBLE);
        double baseHeight = measureHeightShown ? (antennaSetting.getCalculatedHeight() - AntennaConfig.getInstance().getBaseAntenna().getCalculatedHeight()) : 0.0;
        
        // refresh data
        LiveLocationCache location = LiveLocationCache.getInstance();
        
        UnitType dstOrgUnit = ProjectManager.getInstance().getLengthUnit();
		tagNEhCoord nehCoord = location.getNeCoord();
        setDistanceValue(R.id.editText_North, nehCoord.getNorth());
        setDistanceValue(R.id.editText_East, nehCoord.getEast());
        // Grid height and ellipsoidal altitude both have baseHeight subtracted, so the two stay
        // consistent.
        setDistanceValue(R.id.editText_Height, nehCoord.getHeight() - baseHeight);
		tagBLHCoord blhCoord = location.getBlhCoord();
        AngleFormat latLonFormat = ProjectManager.getInstance().getLatLonFormat();
        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

        // Latitude and longitude use the project's lat/lon format with a direction for their axis;
        // tilt and azimuth below use the plain angle format.
        setTextById(R.id.editText_Latitude, latLonFormat.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
        setTextById(R.id.editText_Longitude, latLonFormat.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST));
        setDistanceValue(R.id.editText_Altitude, blhCoord.getHeight() - baseHeight);

        // Relies on the order of SensorType values: a bubble sensor or better shows the tilt
        // angle, and an incline sensor or better also shows the azimuth.
        setVisibilityById(R.id.editText_incline_angle, location.getSensorType().getValue() >= SensorType.TYPE_SENSOR_BUBBLE.getValue() ? View.VISIBLE :View.GONE);
        setVisibilityById(R.id.editText_project_azimuth, location.getSensorType().getValue() >= SensorType.TYPE_SENSOR_INCLINE.getValue() ? View.VISIBLE :View.GONE);
        setTextById(R.id.editText_incline_angle, angleFormat.formatWithMode(location.getTiltAngle()));
        setTextById(R.id.editText_project_azimuth, angleFormat.formatWithMode(location.getAzimuth()));

        // 基线长度和Heading
        boolean baselineVaild = AppHelper.getConfig().isBaselineDisplay() && location.getBaseLength() > 0.0001;
        // The baseline row needs the config option and a length above 0.0001 m; the check runs on
        // meters, before unit conversion.
        setVisibilityById(R.id.linearLayout_BaseLine, baselineVaild ? View.VISIBLE : View.GONE);
        if (baselineVaild) {
            setTextById(R.id.editText_BaselineLength, TextUtil.formatDouble(dstOrgUnit.fromMeters(location.getBaseLength())));
            setTextById(R.id.editText_Heading, angleFormat.formatWithMode(location.getHeading()));
        }

        // 参考站距离
		if (location.getRefStation() == null || DeviceManager.getInstance().rtkConfig.role != app.survey.config.WorkMode.Rover)
        {
            // Without a reference station, or when the RTK role is anything but Rover, the
            // distance shows as none.
            setTextById(R.id.editText_RefDistance, getString(R.string.string_none));
        }
        else
        {
        	// The distance is formatted as it comes from the cache, with the project unit suffix
        	// appended.
        	setTextById(R.id.editText_RefDistance, String.format("%s%s", TextUtil.formatDouble(location.getRefStationDistance()), dstOrgUnit.getSuffix()));
        }
        
        updateRecordButton();
    }

    /**
     * Returns false and shows a toast unless the device link state is SUCCESS; startRecordPoint
     * calls it before any other check.
     */
    private boolean isDeviceConnected() {
        if (ConnectListener.ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState()) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
            return false;
        }

        return true;
    }

    /**
     * 设置记录按钮支持拖拽，位置以屏幕百分比保存到SystemConfig
     */
    private void initRecordButtonDrag()
    {
        // The record button handles its own touches: a press that moves less than 8 px on each
        // axis is a tap and calls onClick on release, and a larger move drags it. Returning true
        // for every event means the button's own click handling never runs, so a tap is forwarded
        // here instead.
        final ImageButton btn = findViewById(R.id.imageButton_Record);
        btn.setOnTouchListener(new View.OnTouchListener() {
            // These fields persist across gestures; ACTION_DOWN resets the drag state and reloads
            // the centre from the button's current bounds.
            float lastRawX  = 0.0f;
            float lastRawY  = 0.0f;
            float buttonCenterX = 0.0f;
            float buttonCenterY = 0.0f;
            int   size      = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);      // 控件宽度
            // position is the smallest allowed distance between the button's centre and each
            // parent edge, which keeps the whole button inside. For example, a 120 px button keeps
            // its centre 60 px from every edge.
            int   position  = size / 2;     // 区域宽度为控件半片
            // 这边的LayoutParams必须是RelativeLayout下的
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            // One LayoutParams object is reused for every move; its margins alone place the
            // button, so it must belong to a RelativeLayout parent.
            boolean isDrag  = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果控件在容器内移动，那么父布局为容器布局
                View parentView = (View) btn.getParent();

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        isDrag = false;
                        // The sum of left and right is halved with integer division before
                        // conversion to float, so an odd sum loses half a pixel.
                        buttonCenterX = (btn.getLeft() + btn.getRight()) / 2;
                        buttonCenterY = (btn.getTop() + btn.getBottom()) / 2;
                        btn.setPressed(true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float offX = event.getRawX() - lastRawX;
                        float offY = event.getRawY() - lastRawY;

                        // Below the threshold lastRaw stays at the down point, so the offset that
                        // crosses it is measured from the press. For example, down at x=100 and a
                        // move to x=110 gives offX=10, and the button jumps 10 px at once.
                        if (!isDrag && (Math.abs(offX) > 8.0f || Math.abs(offY) > 8.0f)) {
                            isDrag = true;
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                        }

                        if (isDrag) {
                            float center_X = buttonCenterX + offX;
                            float center_Y = buttonCenterY + offY;
                            // A move that would bring the centre within position of an edge is
                            // dropped without updating lastRaw, so the next move is measured from
                            // the last accepted point and the button follows again once the finger
                            // is back in range.
                            if (center_X < position || parentView.getWidth() - center_X < position || center_Y < position || parentView.getHeight() - center_Y < position) {
                                return true;
                            }

                            buttonCenterY += offY;
                            buttonCenterX += offX;
                        }
                        else {
                            // Still below the threshold: the event is consumed and nothing moves.
                            return true;
                        }

                        float marginL, marginT, marginR, marginB;
                        // 左上边距
                        marginL = buttonCenterX - size / 2;
                        // size / 2 is integer division, so an odd size shifts the margins by half
                        // a pixel.
                        marginT = buttonCenterY - size / 2;
                        // The accepted-move check above keeps the centre at least half a button
                        // from each edge, so these branches only pin the button to an edge when
                        // the halving rounds against it. Each keeps the centre fixed by mirroring
                        // the opposite margin.
                        if (marginL < 0) {
                            // 控件中心点(buttonCenterX)的边距 == 父容器剩余宽度的一半
                            marginL = 0;
                            marginR = parentView.getWidth() - buttonCenterX * 2.0f;
                        }
                        else {
                            marginR = parentView.getWidth() - (buttonCenterX + size / 2);
                            if (marginR < 0) {
                                marginL = parentView.getWidth() - (parentView.getWidth() - buttonCenterX) * 2.0f;
                                marginR = 0;
                            }
                        }
                        if (marginT < 0) {
                            marginT = 0;
                            marginB = parentView.getHeight() - buttonCenterY * 2.0f;
                        }
                        else {
                            marginB = parentView.getHeight() - (buttonCenterY + size / 2);
                            if (marginB < 0) {
                                marginT = parentView.getHeight() - (parentView.getHeight() - buttonCenterY) * 2.0f;
                                marginB = 0;
                            }
                        }
                        // 保证控件外围边距一致
                        float offsetX = parentView.getWidth() - marginL - marginR;
                        // offsetX and offsetY are the box widths the margins leave. In the normal
                        // case, for example with the centre at 540 in a 1080 px parent and a 120
                        // px button, both are 120 and nothing changes. If an edge branch made them
                        // differ, all four margins are rebuilt around the centre using the smaller
                        // box.
                        float offsetY = parentView.getHeight() - marginT - marginB;
                        if (offsetX != offsetY) {
                            float offset = Math.min(offsetX, offsetY);
                            marginR = parentView.getWidth() - (buttonCenterX + offset / 2.0f);
                            marginL = buttonCenterX - offset / 2.0f;
                            marginB = parentView.getHeight() - (buttonCenterY + offset / 2.0f);
                            marginT = buttonCenterY - offset / 2.0f;
                        }

                        // The margins are truncated to whole pixels here.
                        layoutParams.setMargins((int)marginL, (int)marginT, (int)marginR, (int)marginB);

                        btn.setLayoutParams(layoutParams);
                        // The move was applied, so the next offset is measured from this event.
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // Only a press that never turned into a drag counts as a click; the drag
                        // path never calls onClick.
                        if (!isDrag) {
                            TextPointSurveyActivity.this.onClick(btn);
                        }
                        btn.setPressed(false);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 按照保存的屏幕百分比位置定位记录按钮
     */
    private void positionRecordButton()
    {
        // Runs once per layout: onWindowFocusChanged calls it each time focus changes, and
        // onConfigurationChanged clears the flag for the new views.
        if (recordButtonPositioned) {
            return;
        }

        // Builds fresh LayoutParams sized like the drag listener's, so both position the button in
        // the same way.
        final int size = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);

        ImageButton btn = findViewById(R.id.imageButton_Record);

        Rect rect = new Rect();
        Window window = getWindow();
        View mainView = window.getDecorView();
        // The saved fractions were taken against this visible frame in onDestroy, so the round
        // trip uses the same reference.
        mainView.getWindowVisibleDisplayFrame(rect);
        // For example, a fraction of 0.5 in a frame 1080 px wide puts the centre at x=540, and a
        // 120 px button then gets left and right margins of 480.
        float buttonCenterX = SystemConfig.getInstance().getTextSurveyRecordPercentX() * rect.width();
        float buttonCenterY = SystemConfig.getInstance().getTextSurveyRecordPercentY() * rect.height();

        // 布局尺寸和保存的位置有效时才调整边距
        if (btn.getWidth() > 0 && buttonCenterX > 0 && buttonCenterY > 0) {
            // 控制按钮不超过屏幕边界
            float marginL = buttonCenterX - btn.getWidth() / 2.0f;
            // The button is square, so its width is used for the vertical margins as well.
            float marginR = rect.width() - (buttonCenterX + btn.getWidth() / 2.0f);
            float marginT = buttonCenterY - btn.getWidth() / 2.0f;
            float marginB = rect.height() - (buttonCenterY + btn.getWidth() / 2.0f);
            // A negative margin would push the button past the frame edge, so each margin is
            // clamped at 0.
            marginL = marginL > 0 ? marginL : 0;
            marginR = marginR > 0 ? marginR : 0;
            marginT = marginT > 0 ? marginT : 0;
            marginB = marginB > 0 ? marginB : 0;

            layoutParams.setMargins((int) marginL, (int) marginT, (int) marginR, (int) marginB);

            btn.setLayoutParams(layoutParams);
            // Requests a fresh layout pass so the new margins take effect.
            btn.forceLayout();
        }

        // The button becomes visible even when the saved position was not applied, for example
        // with a zero width or a stored fraction of 0.
        btn.setVisibility(View.VISIBLE);

        // The flag is set in both cases, so a failed placement is not retried until the next
        // configuration change.
        recordButtonPositioned = true;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 初始化网格RecyclerView
        menuRecyclerView = findViewById(R.id.gridView_Menu);
        // Three columns per row; drag flags in dragHelper depend on this being a
        // GridLayoutManager.
        menuRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        if (quickCodeAdapter != null) {
            // 设置长按监听器
            quickCodeAdapter.setOnLongPressListener(new CustomCodeGridAdapter.OnLongPressListener() {
                // The first long press turns on drag mode and consumes the press; while drag mode
                // is on it returns false. Drag mode ends through the back path in finish.
                @Override
                public boolean onLongPress() {
                    if (!quickCodeAdapter.isDragMode()) {
                        // 进入拖拽模式
                        setQuickCodeDragEnabled(true);
                        return true;
                    }
                    return false;
                }
            });
            // Every rebuild starts on the first page and syncs the page indicators.
            quickCodeAdapter.setCurrentPage(0);
            quickCodeAdapter.notifyDataSetChanged();
            refreshQuickCodeSelection();
            
            // 设置适配器
            menuRecyclerView.setAdapter(quickCodeAdapter);
            
            // 设置点击监听器
            quickCodeAdapter.setOnItemClickListener(new CustomCodeGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CustomCodeGridAdapter.QuickCodeItem item) {
                    // 自定义创建新的快速编码
                    if (item.value.isEmpty()) {
                        // A cell with an empty value works as the add cell. It opens the add-code
                        // screen with the current values, and onActivityResult handles request
                        // 1635 by adding or updating the code.
                        Intent intent = new Intent(AppHelper.currentActivity, AddQuickCodingActivity.class);
                        intent.putExtra("CodeValueList", quickCodeAdapter.getCodeValueList());
                        intent.putExtra("TextSurvey", true);
                        AppHelper.startActivityForResult(intent, 1635);
                        return;
                    }

                    // Taps are ignored while a record is running, so a quick code cannot change
                    // the code in the middle of a collection.
                    if (surveyController.getRecordState() != RecordState.RECORD_STATE_NULL) {
                        return;
                    }

                    // The cell sets both the code and the note, then records at once with the
                    // current point name.
                    setTextById(R.id.editText_Code, item.value);
                    surveyController.setPointNote(item.note);

                    // 直接存点
                    startRecordPoint();
                }
            });
        }
        
        // 添加触摸监听器，记录触摸位置
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            // 记录触摸开始位置
            float touchStartX = -1;
            
            // Shared by the RecyclerView and every cell, so one touchStartX tracks the whole
            // gesture. Positions use screen coordinates, so a gesture that begins on one view and
            // ends on another still measures a true horizontal distance.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                synchronized(this) {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        // 仅记录触摸开始位置
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        // Only the down position is stored; paging waits for the finger to lift.
                        touchStartX = location[0] + event.getX();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                        // 计算触摸位置并翻页
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        float touchEndX = location[0] + event.getX();
                        
                        // 只有在同一个手势序列中才处理翻页
                        if (touchStartX > 0) {
                            // touchStartX is reset after each lift, so a lift without a matching
                            // down on this listener, or a down at screen x 0, never pages.
                            float distance = touchEndX - touchStartX;
                            touchStartX = -1; // 重置
                            
                            // In drag mode the same finger movement reorders cells, so paging is
                            // suppressed.
                            if (!quickCodeAdapter.isDragMode()) {
                                int currentPage = quickCodeAdapter.getCurrentPage();

                                // 80 px is the swipe threshold. For example, a down at 500 and a
                                // lift at 380 gives -120 and moves to the next page, if one
                                // exists; at the last page nothing changes.
                                if (distance > 80) {
                                    // 向右滑动，上一页
                                    if (currentPage > 0) {
                                        quickCodeAdapter.setCurrentPage(currentPage - 1);
                                        quickCodeAdapter.notifyDataSetChanged();
                                        refreshQuickCodeSelection();
                                    }
                                } else if (distance < -80) {
                                    // 向左滑动，下一页
                                    if (currentPage < quickCodeAdapter.getPageCount() - 1) {
                                        quickCodeAdapter.setCurrentPage(currentPage + 1);
                                        quickCodeAdapter.notifyDataSetChanged();
                                        refreshQuickCodeSelection();
                                    }
                                }
                            }
                        }
                    }
                    // Returning false leaves clicks, long presses and drags to the views
                    // underneath.
                    return false; // 返回false，让事件继续传递给RecyclerView
                }
            }
        };
        
        // 同时给RecyclerView和适配器设置触摸监听器
        menuRecyclerView.setOnTouchListener(touchListener);
        quickCodeAdapter.setItemTouchListener(touchListener);

        // The quick-code panel shows only when the screen is not picking a point and the config
        // enables quick codes; the save-point checkbox shows only when the caller passed
        // SavePointPrompt.
        setCheckedById(R.id.checkButton_SaveSurveyPoint, PointSurveyConfig.getInstance().isEnableSaveSurveyPoint());
        setVisibilityById(R.id.linearLayout_QuickCode, !returnSurveyPoint && PointSurveyConfig.getInstance().isEnableQuickCode() ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.checkButton_SaveSurveyPoint, getIntent().getBooleanExtra("SavePointPrompt", false) ? View.VISIBLE : View.GONE);

        // While quick codes are shown, the name and code fields are disabled, so codes come only
        // from the grid or digit keys.
        setViewEnabled(R.id.editText_Name, getVisibilityById(R.id.linearLayout_QuickCode) == View.VISIBLE ? false : true);
        setViewEnabled(R.id.editText_Code, getVisibilityById(R.id.linearLayout_QuickCode) == View.VISIBLE ? false : true);

        // 使能快速编码选中的触发
        CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
        if (editTextCode != null) {
            editTextCode.setSelectEnabled(true);
        }

        {
            CustomInputView customInputView = findViewById(R.id.inputViewCustom);
            // The custom keypad is bound only once SystemConfig reports ready; otherwise the
            // fields keep their default input.
            if (customInputView != null && SystemConfig.getInstance().isReady()) {
                bindInputView(R.id.editText_Name, customInputView);
                bindInputView(R.id.editText_Code, customInputView);
            	bindInputView(R.id.linearLayout_MeasureHeight, customInputView);
            }
        }

        // The antenna row and the Continue button both go to onClick, which tells them apart by
        // view ID.
        findViewById(R.id.linearLayout_Antenna).setOnClickListener(this);
        findViewById(R.id.button_Continue).setOnClickListener(this);
        
        ((CustomEditText) findViewById(R.id.editText_MeasureHeight)).addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit converts the text to a height value and stores it in antennaSetting
                // only; startRecordPoint writes it to AntennaConfig.
                double measureHeight = getConvertedValueById(R.id.editText_MeasureHeight);
                antennaSetting.setHeightValue(measureHeight);
            }
        });
        
        UnitType dstOrgUnit = ProjectManager.getInstance().getLengthUnit();
        // antennaHeight is the shared AntennaConfig instance; the TPS block below changes it
        // before the label is built from it.
        AntennaHeight antennaHeight = AntennaConfig.getInstance();
        // The snapshot is taken once per activity. A second initViews after a configuration change
        // would otherwise capture the pole height forced below, and finish would then restore the
        // wrong values.
        if (!antennaSnapshotTaken) {
            antennaSetting.setHeightType(antennaHeight.getHeightType());
            antennaSetting.setHeightValue(antennaHeight.getHeightValue());
            antennaSetting.setAntenna(antennaHeight.getAntenna());
            antennaSnapshotTaken = true;
        }

        // TPS devices pause the GNSS link (tilt off) and force a pole height. The two known pad
        // command types get fixed height values, any other type keeps its current value, and the
        // antenna is cleared.
        if (AppHelper.isTpsDevice()) {
            DeviceLinkManager.getInstance().stopReceiving();

            AntennaConfig.getInstance().setHeightType(AntennaType.Pole);
            // Only these two pad command types change the height value; other TPS types keep the
            // value they already had.
            if (TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_FOIF_PAD) {
                AntennaConfig.getInstance().setHeightValue(0.1155);
            }
            else if (TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_ALPHA_PAD) {
                AntennaConfig.getInstance().setHeightValue(0.1385);
            }
            AntennaConfig.getInstance().setAntenna(null);
            // The antenna row is disabled so the forced values cannot be edited on this screen.
            setViewEnabled(R.id.linearLayout_Antenna, false);
        }
        
        String strMeasureHeight = "";
        
        // With the measure-height panel visible, the label shows only the height type and the
        // editor gets the value. Otherwise the label shows the value and either the type or the
        // added part.
        if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
            setVisibilityById(R.id.textView_AntennaTitle, View.GONE);
            strMeasureHeight = antennaHeight.getHeightType().getLabel();
            setDistanceValue(R.id.editText_MeasureHeight, antennaHeight.getHeightValue());
        }
        else {
            setVisibilityById(R.id.textView_AntennaTitle, View.VISIBLE);
            if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
                // Shows the measured value in the project unit, the unit suffix and the height
                // type in brackets.
                strMeasureHeight = TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(dstOrgUnit.fromMeters(antennaHeight.getHeightValue()), true), 
                        dstOrgUnit.getSuffix(), 
                        antennaHeight.getHeightType().getLabel());
            }
            else {
                // Shows the measured value, a plus sign, and the difference between calculated and
                // measured height. For example, 1.80 measured and 1.87 calculated in meters gives
                // the measured value, +, 0.07 and the suffix.
                strMeasureHeight = TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(dstOrgUnit.fromMeters(antennaHeight.getHeightValue()), true), 
                        TextUtil.formatDouble(dstOrgUnit.fromMeters(antennaHeight.getCalculatedHeight() - antennaHeight.getHeightValue())), 
                        dstOrgUnit.getSuffix());
            }
            
        }

        setTextById(R.id.textView_AntennaValue, strMeasureHeight);

        // 底部工具栏
        ((CustomToolMenuHorizontal)findViewById(R.id.tool_menu_bottom)).setToolMenuClickListener(this);
        // Builds the menu only after returnSurveyPoint and the TPS state are known, since both
        // decide which items appear.
        refreshBottomMenu();
    }

    /**
     * 刷新底部菜单
     */
    private void refreshBottomMenu() {
        // The menu is rebuilt from nothing each time, so items never repeat across refreshes.
        // Settings and point library are always present; quick code appears unless picking a
        // point; bubble, laser power and map survey depend on the device and config.
        CustomToolMenuHorizontal toolMenu = findViewById(R.id.tool_menu_bottom);
        toolMenu.clearItems();

        toolMenu.addItem(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);

        toolMenu.addItem(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        if (!returnSurveyPoint) {
            toolMenu.addItem(FunctionType.FUNCTION_TYPE_TEXT_CODE_QUICK);
        }

        if (!AppHelper.isTpsDevice()) {

            // Bubble and laser items appear only in tilt survey mode when the caller did not pass
            // EnableTiltSurvey; laser power further needs a TX or SDK device.
            if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey && !getIntent().getBooleanExtra("EnableTiltSurvey", false)) {
                toolMenu.addItem(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
                if (DeviceManager.getInstance().getDeviceType().isTxOrSdkType()) {
                    toolMenu.addItem(FunctionType.FUNCTION_TYPE_LASER_POWER);
                }
            }

            if (!returnSurveyPoint && AppHelper.getConfig().isMapSurveyEnabled()) {
                toolMenu.addItem(FunctionType.FUNCTION_TYPE_MAP_POINT_SURVEY);
            }
        }

        toolMenu.refresh();
    }


    /**
     * 返回测量结果数据
     * 
     */
    private void returnSurveyResult() {
        // Normal mode keeps the point through getRecord and loads the next name and code from
        // SurveyManager. Picker mode hands the point to the caller instead.
        if (!returnSurveyPoint) {
            // 保存测量点
            surveyController.getRecord();

            setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TEXT), true);
            setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TEXT), true);
        }
        else {
            // Hiding the keypad first matters: finish returns early while that view is visible,
            // and both exits below call finish.
            setVisibilityById(R.id.inputViewCustom, View.GONE);

            // The checkbox choice is saved to the config only when the caller showed the checkbox.
            if (getVisibilityById(R.id.checkButton_SaveSurveyPoint) == View.VISIBLE) {
                PointSurveyConfig.getInstance().setTextSaveSurveyPoint(getCheckedById(R.id.checkButton_SaveSurveyPoint));
                PointSurveyConfig.getInstance().saveConfig();
            }

            OffsetRecordBase surveyRecord = surveyController.getOffsetRecord();

            // The point is kept when the checkbox is hidden or checked. With OffsetDistance and a
            // tilt-laser record, it is kept with height 0 and the code falls through to return
            // coordinates; otherwise only its record ID is returned. An unchecked checkbox keeps
            // nothing and returns coordinates only.
            if (getVisibilityById(R.id.checkButton_SaveSurveyPoint) != View.VISIBLE || getCheckedById(R.id.checkButton_SaveSurveyPoint)) {
                if (getIntent().getBooleanExtra("OffsetDistance",false) && surveyRecord != null && surveyRecord instanceof TiltLaserRecord) {
                    surveyController.setHeight(0, "");
                    surveyController.getRecord();
                }
                else {
                    // 保存记录到点库
                    PointRecord3 pointRecord = surveyController.getRecord();

                    // 返回对象ID
                    Intent intent = new Intent();
                    // The caller receives the stored point's record ID under ObjectID, not its
                    // coordinates.
                    intent.putExtra("TextSurveyPoint", true);
                    intent.putExtra("ObjectID", pointRecord.recordId);
                    setResult(998, intent);

                    // Returns at once; the coordinate result below must not overwrite this one.
                    finish();
                    return;
                }
            }

            // Coordinates come from the offset record when one exists, otherwise from the current
            // record. laserOffset stays 0 except in the laser case.
            tagNEhCoord nehCoord = new tagNEhCoord();
            tagBLHCoord blhCoord = null;
            double      laserOffset = 0;

            CoordSystemRecord currentRecord = null;
            if (surveyRecord != null) {
                blhCoord = surveyRecord.blhCoord;

                // A laser offset returns the target's north and east and the laser's horizontal
                // distance; the height keeps whatever the new coordinate holds by default.
                if (getIntent().getBooleanExtra("OffsetDistance",false) && surveyRecord instanceof TiltLaserRecord) {
                    TiltLaserRecord laserRecord = (TiltLaserRecord) surveyRecord;
                    tagNEhCoord targetCoord = laserRecord.observation.getNeCoord();
                    nehCoord.setNorth(targetCoord.getNorth());
                    nehCoord.setEast(targetCoord.getEast());

                    laserOffset = laserRecord.getHorizontalDistance();
                }
                else {
                    nehCoord.copyFrom(surveyRecord.nehCoord);
                }
            }
            else {
                // OffsetCorrect subtracts the record's stored offset on all three axes. For
                // example, north 1000.50 with an offset of 0.20 returns 1000.30.
                currentRecord = surveyController.getCurrentRecord();
                blhCoord = currentRecord.getBlhCoord();
                nehCoord.copyFrom(currentRecord.getNeCoord());

                if (getIntent().getBooleanExtra("OffsetCorrect",false) && currentRecord.offsetCoord != null) {
                    nehCoord.setNorth(nehCoord.getNorth() - currentRecord.offsetCoord.getNorth());
                    nehCoord.setEast(nehCoord.getEast() - currentRecord.offsetCoord.getEast());
                    nehCoord.setHeight(nehCoord.getHeight() - currentRecord.offsetCoord.getHeight());
                }
            }


            // Without geodetic coordinates nothing is returned and the screen stays open.
            if (blhCoord == null) {
                return;
            }

            // 返回测量点数据
            Intent intent = new Intent();
            intent.putExtra("TextSurveyPoint", true);
            intent.putExtra("PointNorth", nehCoord.getNorth());
            intent.putExtra("PointEast", nehCoord.getEast());
            intent.putExtra("PointHeight", nehCoord.getHeight());

            // For a control point, the original geodetic position is added. The altitude loses the
            // phase height when the sensor is bubble level or lower; for example, 50.00 with a
            // phase height of 0.10 gives 49.90. This applies only when the current record was
            // used, not an offset record.
            if (getIntent().getBooleanExtra("ControlPoint", false) && currentRecord != null) {
                intent.putExtra("OrgLatitude", currentRecord.getLatitude());
                intent.putExtra("OrgLongitude", currentRecord.getLongitude());
                intent.putExtra("OrgAltitude", currentRecord.getAltitude() - (currentRecord.getSensorType().getValue() <= SensorType.TYPE_SENSOR_BUBBLE.getValue() ? currentRecord.getPhaseHeight() : 0.0));
            }

            intent.putExtra("Latitude", blhCoord.getLatitude());
            intent.putExtra("Longitude", blhCoord.getLongitude());
            intent.putExtra("Altitude", blhCoord.getHeight());

            // OffsetDistance is always sent and is 0 unless the laser branch set it.
            intent.putExtra("OffsetDistance", laserOffset);
            setResult(998, intent);

            finish();
        }
    }

    /**
     * Attaching null detaches the helper, so leaving drag mode also stops long-press drags.
     */
    private void setQuickCodeDragEnabled(boolean enabled) {
        quickCodeAdapter.setDragMode(enabled);
        dragHelper.attachToRecyclerView(enabled ? menuRecyclerView : null);
    }
    
    private void refreshQuickCodeSelection() {
        // Up to ten page indicators exist. Both the first and second appear only from two pages
        // up, so a single page shows none. Pages past the tenth get no indicator and no check.
        int itemCount = quickCodeAdapter.getPageCount();
        int selectedId = quickCodeAdapter.getCurrentPage();

        setVisibilityById(R.id.radioButton1, itemCount > 1 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.radioButton2, itemCount > 1 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.radioButton3, itemCount > 2 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.radioButton4, itemCount > 3 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.radioButton5, itemCount > 4 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.radioButton6, itemCount > 5 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.radioButton7, itemCount > 6 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.radioButton8, itemCount > 7 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.radioButton9, itemCount > 8 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.radioButton10, itemCount > 9 ? View.VISIBLE : View.GONE);

        // For example, three pages with page 1 current show buttons 1 to 3 and check button 2.
        if (selectedId == 0) {
            setCheckedById(R.id.radioButton1, true);
        } else if (selectedId == 1) {
            setCheckedById(R.id.radioButton2, true);
        } else if (selectedId == 2) {
            setCheckedById(R.id.radioButton3, true);
        } else if (selectedId == 3) {
            setCheckedById(R.id.radioButton4, true);
        } else if (selectedId == 4) {
            setCheckedById(R.id.radioButton5, true);
        } else if (selectedId == 5) {
            setCheckedById(R.id.radioButton6, true);
        } else if (selectedId == 6) {
            setCheckedById(R.id.radioButton7, true);
        } else if (selectedId == 7) {
            setCheckedById(R.id.radioButton8, true);
        } else if (selectedId == 8) {
            setCheckedById(R.id.radioButton9, true);
        } else if (selectedId == 9) {
            setCheckedById(R.id.radioButton10, true);
        }
    }

    /**
     * Posts what 3 instead of touching views, so the recorder may call it from any thread.
     */
    @Override
    public void showMessage(boolean valid, String msg) {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putBoolean("Valid", valid);
        bundle.putString("Error", msg);
        message.setData(bundle);
        if (messageHandler != null){
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Unlike the posting callbacks, this touches views directly, so it must be called on the main
     * thread.
     */
    @Override
   	public void refreshView() {
		((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setEnabled(true);
		
	    setVisibilityById(R.id.linearLayout_Progress, View.GONE);
        ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
        updateRecordButton();
	}

	/**
	 * Enters the collecting state: the title is locked, the button shows the stop icon, Continue
	 * is hidden, and the timer gets its mode and maximum. It touches views directly, so it needs
	 * the main thread.
	 */
	@Override
	public void updateProgress(int mode, int maxValue) {
		((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setEnabled(false);
		
		((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(true);
        updateRecordButton();
        setVisibilityById(R.id.button_Continue, View.GONE);
        
        setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);
        CustomTimerView timerView = findViewById(R.id.timerView);
        timerView.setMode(mode);
        timerView.setMaxValue(maxValue);
        timerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
		
		
	}

    /**
     * Posts what 4 with the progress index and message, which the handler applies to the timer.
     */
    @Override
    public void showCollecting(int progress, String description) {
        Message message = new Message();
        message.what = 4;
        Bundle bundle = new Bundle();
        bundle.putInt("Index", progress);
        bundle.putString("Message", description);
        message.setData(bundle);
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Posts what 5, which hides the Continue button.
     */
    @Override
    public void hideProgress() {
        Message message = new Message();
        message.what = 5;
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Posts what 1, which returns the screen to idle without handling a result.
     */
    @Override
    public void onRecordFinished() {
        Message message = new Message();
        message.what = 1;
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        }
    }


    /**
     * Posts what 0; the handler resets the screen, checks the limits and then calls
     * returnSurveyResult.
     */
    @Override
    public void onRecordSaved() {
        Message message = new Message();
        message.what = 0;
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Required by RecordViewCallback; this screen has nothing to do on a reset.
     */
    @Override
    public void onRecordReset() {

    }

    /**
     * Required by RecordViewCallback; this screen shows no stakeout-style position updates.
     */
    @Override
    public void updatePosition(long recordId, double offset, double rate, double distance) {

    }


    /**
     * Back handling is layered: the first call closes the keypad, the next leaves drag mode, and a
     * running record blocks closing. Only an idle screen tears down: it detaches from the
     * recorder, switches laser power if active, restores TPS antenna settings, releases the
     * adapter and saves the code library.
     */
    @Override 
    public void finish() {
        View view = findViewById(R.id.inputViewCustom);
        if (view != null) {
            // Closing the keypad consumes this back press; returnSurveyResult hides it beforehand
            // so its own finish calls go through.
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
                return;
            }
        }
        
        // 如果处于拖拽模式，先退出拖拽模式
        if (quickCodeAdapter.isDragMode()) {
            // Leaving drag mode here resets the adapter flag, detaches the touch helper and
            // refreshes the indicators.
            setQuickCodeDragEnabled(false);
            // The indicators are refreshed because the page count or order may have changed while
            // dragging.
            refreshQuickCodeSelection();
            return;
        }

        if (surveyController != null) {
            // The screen will not close mid-record; the record button stops the record through
            // discardRecords first.
            if (surveyController.getRecordState() != RecordState.RECORD_STATE_NULL) {
                return;
            }
            
            // The callback is cleared first, then pending records are discarded.
            surveyController.setViewCallback(null);
            surveyController.discardRecords();
        }

        // Laser power is run again only when its function reports itself active.
        if ((FunctionType.FUNCTION_TYPE_LASER_POWER.isActive())) {
        	FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_LASER_POWER.getId());
        }

        // Undoes initViews: resumes the GNSS link and restores the antenna height, type and antenna
        // saved in antennaSetting.
        if (AppHelper.isTpsDevice()) {
            DeviceLinkManager.getInstance().resumeNmea();

            AntennaConfig.getInstance().setHeightType(antennaSetting.getHeightType());
            AntennaConfig.getInstance().setHeightValue(antennaSetting.getHeightValue());
            AntennaConfig.getInstance().setAntenna(antennaSetting.getAntenna());
        }
        
        // Called on every real close, after the adapter is last used by this screen.
        quickCodeAdapter.release();

        CodeLibraryManager.getInstance().save();

        // running is cleared only on this path; every early return above leaves it true.
        running = false;
        super.finish();
    }
    
    @Override
    public void onToolMenuClick(View v, int btnId) {
    	// Settings opens with the function ID as request code and the text-survey work mode, so
    	// its result reaches onActivityResult under that ID.
    	if (btnId == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId()) {
            // 测量设置
            Intent intent = new Intent(this, SurveySettingActivity.class);
            intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TEXT.getCode());
            startActivityForResult(intent, btnId);
    	}
    	else if (btnId == FunctionType.FUNCTION_TYPE_MAP_POINT_SURVEY.getId()) {
            // Map survey starts a separate screen and leaves this one open.
            Intent intent = new Intent(this, MainPointSurveyActivity.class);
            intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
            startActivity(intent);
        }
        else {
            FunctionDispatcher.getInstance().executeFunction(btnId);
            // These three functions can change the quick-code setting or the tilt-related menu
            // items, so visibility, field enabling and the bottom menu are rebuilt from the
            // current config.
            if (btnId == FunctionType.FUNCTION_TYPE_TEXT_CODE_QUICK.getId()
                    || btnId == FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId()
                    || btnId == FunctionType.FUNCTION_TYPE_LASER_POWER.getId()) {
                setVisibilityById(R.id.linearLayout_QuickCode, !returnSurveyPoint && PointSurveyConfig.getInstance().isEnableQuickCode() ? View.VISIBLE : View.GONE);

                setViewEnabled(R.id.editText_Name, getVisibilityById(R.id.linearLayout_QuickCode) == View.VISIBLE ? false : true);
                setViewEnabled(R.id.editText_Code, getVisibilityById(R.id.linearLayout_QuickCode) == View.VISIBLE ? false : true);

                // 使能快速编码选中的触发
                CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
                if (editTextCode != null) {
                    editTextCode.setSelectEnabled(true);
                }

                refreshBottomMenu();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits are compared, so a code with extra high bits still matches; for
        // example 0x10000 | 1635 is handled as 1635. The device-communication code is compared
        // unmasked.
        int request = requestCode & 0xFFFF;
        if (1421 == request || MenuType.MENU_TYPE_DEVICE_COMMUNICATION.getCode() == requestCode) {
            // Rebuilds the antenna label the same way initViews does, after the antenna or
            // connection screen may have changed AntennaConfig; keep both copies in step.
            UnitType dstOrgUnit = ProjectManager.getInstance().getLengthUnit();
            AntennaHeight antennaHeight = AntennaConfig.getInstance();

            String strMeasureHeight = "";

            if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
                setVisibilityById(R.id.textView_AntennaTitle, View.GONE);
                strMeasureHeight = antennaHeight.getHeightType().getLabel();
                setDistanceValue(R.id.editText_MeasureHeight, antennaHeight.getHeightValue());
            }
            else {
                setVisibilityById(R.id.textView_AntennaTitle, View.VISIBLE);
                if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
                    strMeasureHeight = TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(dstOrgUnit.fromMeters(antennaHeight.getHeightValue()), true),
                            dstOrgUnit.getSuffix(),
                            antennaHeight.getHeightType().getLabel());
                }
                else {
                    strMeasureHeight = TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(dstOrgUnit.fromMeters(antennaHeight.getHeightValue()), true),
                            TextUtil.formatDouble(dstOrgUnit.fromMeters(antennaHeight.getCalculatedHeight() - antennaHeight.getHeightValue())),
                            dstOrgUnit.getSuffix());
                }

            }

            setTextById(R.id.textView_AntennaValue, strMeasureHeight);

        }
        else if (1486 == request) {
            ((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).setWordModeVisibility(View.VISIBLE);
        }
        else if (1635 == request && data != null) {
            // 自定义新的快速编码
            String strCodeName = data.getStringExtra("resultName");
            // Results from the add-code screen: Position is -1 when the caller did not send one,
            // and the adapter treats that as a new item.
            String strCodeValue = data.getStringExtra("resultValue");
            String strCodeNote = data.getStringExtra("resultNote");
            int index = data.getIntExtra("Position", -1);

            // An empty or missing value changes nothing, so the add cell stays the only empty
            // cell.
            if (strCodeValue != null && !strCodeValue.isEmpty()) {
                if (index >= 0) {
                    quickCodeAdapter.updateItem(index, strCodeName, strCodeValue, strCodeNote);
                } else {
                    quickCodeAdapter.addItem(strCodeName, strCodeValue, strCodeNote);
                }

                // 更新快速编码显示
                quickCodeAdapter.notifyDataSetChanged();
                refreshQuickCodeSelection();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
            // Request 1111 returns a code pick. The spinner reloads its list first, since the
            // library may have changed.
            if (request == 1111) {
                CustomEditTextCodeSpinner editTextCodeSpinner = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
                editTextCodeSpinner.reloadCodes();

                if (data != null) {
                    // 选择编码
                    String strCode = data.getStringExtra("resultValue");
                    if (strCode != null) {
                        // With addCode the picked code is appended with a slash; for example, an
                        // existing "TREE" and a pick of "A1" give "TREE/A1". An empty field takes
                        // the pick alone.
                        if (data.getBooleanExtra("addCode", false)) {
                            String editCode = getTextById(R.id.editText_Code);
                            if (!editCode.isEmpty()) {
                                strCode = editCode + "/" + strCode;
                            }
                        }

                        setTextById(R.id.editText_Code, strCode);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The record button toggles: while recording it discards the collection, otherwise it
        // clears the note from any earlier quick code and starts.
        if (id == R.id.imageButton_Record) {
            if (surveyController.getRecordState() != RecordState.RECORD_STATE_NULL) {
                surveyController.discardRecords();
            } else {
                surveyController.setPointNote("");
                startRecordPoint();
            }
        } else if (id == R.id.linearLayout_Antenna) {
            // With the measure-height panel shown, the antenna row opens a list of height types;
            // otherwise it runs the antenna settings function.
            if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
                // 选择测量高
                final java.util.ArrayList<AntennaType> antennaList = AntennaConfig.getInstance().getAvailableTypes();
                java.util.ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < antennaList.size(); i++) {
                    list.add(antennaList.get(i).getLabel());
                }

                // indexOf gives -1 when the current type is not in the list.
                int index = antennaList.indexOf(AntennaConfig.getInstance().getHeightType());

                CustomInputActivity.ResultListener resultListener = new CustomInputActivity.ResultListener() {
                    @Override
                    public void onResult(String resultValue, int index) {
                        // The choice changes only antennaSetting; it reaches AntennaConfig when
                        // the next record starts.
                        antennaSetting.setHeightType(antennaList.get(index));
                        setTextById(R.id.textView_AntennaValue, antennaSetting.getHeightType().getLabel());
                    }
                };

                CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
                builder.title(AppHelper.getStringById(R.string.string_antenna_measure_type));
                // Mode 2 asks the input screen for a selection list.
                builder.mode(2);
                builder.valueList(list);
                builder.selectedIndex(index);
                builder.listener(resultListener);
                builder.show();
            } else {
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING.getId());
            }
        } else if (id == R.id.button_Continue) {
            // Resumes a collection paused on a sample; the button shows only after a valid sample.
            surveyController.resumeRecording();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles this configuration change itself, so the locale is applied again
        // and the layout is rebuilt from scratch.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_text_point_survey);

        // The new layout is set up in the same order as onCreate: panel hidden before initViews,
        // since initViews reads its visibility.
        setVisibilityById(R.id.linearLayout_MeasureHeight, View.GONE);
        // antennaSnapshotTaken is already true, so initViews keeps the first snapshot while
        // reapplying the TPS overrides.
        initViews();

        // Swaps the north and east fields, as onCreate does, since the new layout starts in its
        // default order.
        exchangeViewsById(R.id.editText_North, R.id.editText_East);
        setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TEXT), true);
        setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TEXT), true);

        DeviceLinkManager.getInstance().refreshReport();

        // 初始化记录按钮拖拽，并按保存的百分比位置重新定位
        initRecordButtonDrag();
        // The new button has lost its placement, so the flag is cleared before positioning again.
        recordButtonPositioned = false;
        positionRecordButton();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Clears the dispatcher listener before the base class creates the screen.
    	FunctionDispatcher.getInstance().setListener(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_point_survey);

        running = true;
        // Must be read before initViews, which decides quick-code and menu visibility from it.
        returnSurveyPoint = getIntent().getBooleanExtra("ReturnSurveyPoint",false);

        setVisibilityById(R.id.linearLayout_MeasureHeight, View.GONE);

        initViews();

        exchangeViewsById(R.id.editText_North, R.id.editText_East);
        
        // The ControlPoint extra selects the control work mode, but name and code are always read
        // for the text work mode.
        WorkMode mode = getIntent().getBooleanExtra("ControlPoint",false) ? WorkMode.WORK_MODE_SURVEY_TEXT_CONTROL : WorkMode.WORK_MODE_SURVEY_TEXT;      
        SurveyManager.getInstance().setWorkMode(mode);
        setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TEXT), true);
        setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TEXT), true);
        
        // Focus starts on the name field.
        focusView(R.id.editText_Name);

        // In INS sensor mode, the device link is told to save data.
        if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
            DeviceLinkManager.getInstance().setSaveEnabled(true);
        }

        // The analytics event is sent only for picker use and only after the application finished
        // initializing.
        if (ProgramApplication.initialized && returnSurveyPoint) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mode", WorkMode.WORK_MODE_SURVEY_TEXT.toString());
            MobclickAgent.onEvent(this, "survey", map);
        }

        // Registers this screen for recorder callbacks; finish clears it again.
        surveyController.setViewCallback(this);

        DeviceLinkManager.getInstance().refreshReport();

        // 初始化记录按钮拖拽
        initRecordButtonDrag();

        // A TPS device without a link opens the connection screen. Its result, under the
        // device-communication code, refreshes the antenna label.
        if (AppHelper.isTpsDevice()) {
            if (DeviceLinkManager.getInstance().getConnectState() != ConnectListener.ConnectState.SUCCESS) {
                // 强制要求连接测量设备
                Intent intent = new Intent(this, DeviceConnectActivity.class);
                intent.putExtra("GnssTextPoint", true);

                AppHelper.startActivityForResult(intent, MenuType.MENU_TYPE_DEVICE_COMMUNICATION.getCode());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 保存记录按钮位置百分比
        ImageButton btn = findViewById(R.id.imageButton_Record);
        // The position is read from the live button before super.onDestroy, against the same
        // visible frame positionRecordButton uses.
        Rect rect = new Rect();
        Window window = getWindow();
        View mainView = window.getDecorView();
        mainView.getWindowVisibleDisplayFrame(rect);

        // The centre is halved with integer division, then divided by the frame size. For example,
        // left 480 and right 600 give 540, which is 0.5 of a 1080 px frame.
        final float percentX = (float) ((btn.getRight() + btn.getLeft()) / 2) / rect.width();
        final float percentY = (float) ((btn.getBottom() + btn.getTop()) / 2) / rect.height();

        SystemConfig.getInstance().setTextSurveyRecordPercentX(percentX);
        SystemConfig.getInstance().setTextSurveyRecordPercentY(percentY);
        // Saved on every destroy, including one caused by a configuration change the activity does
        // not handle.
        SystemConfig.getInstance().saveConfig();

        super.onDestroy();
    }

    /**
	 * 测量数据
	 * 
	 * @param event
	 */
	public void onEventMainThread(MeasurementEvent event) {


        // Null events and values below 0.0001 are ignored before any device branch. Only three
        // device types act on measurements; all others do nothing.
        if (event == null || event.getValue() < 0.0001) {
            return;
        }

        // The GIM mini shows the distance with three decimals, for example 12.3456 as "Distance:
        // 12.346m". Only an idle smooth-mode recorder takes it as the antenna offset and restarts.
        if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GIM_MINI) {
            // 显示到界面上

            clearText(TextUtil.format2("Distance: %.3fm", event.getValue()));

            // Requiring the idle state keeps a running collection from being restarted.
            if (surveyController.getSurveyConfig() == PointRecordMode.POINT_RECORD_MODE_SMOOTH && surveyController.getRecordState() == RecordState.RECORD_STATE_NULL) {
                surveyController.setAntennaOffset(event.getValue(), 0, 0 ,0);
                surveyController.resetRecord();
            }

            return;
        }

        if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
            // The time is stamped before the value check, so even short readings count as recent
            // for the disconnect handler.
            lastSdkMeasureTime = System.currentTimeMillis();

            // Readings below 0.05 are not used as a height.
            if (event.getValue() < 0.05) {
                return;
            }

            if (surveyController != null) {
                surveyController.setHeight(event.getValue(), event.getLabel());
            }

            // The live record is configured with the same height and label, and the display is
            // redrawn.
            if (LiveLocationCache.currentRecord != null) {
                LiveLocationCache.currentRecord.configure(CommandDeviceType.TYPE_GOOD_SURVEY_SDK, event.getValue(), event.getLabel());
                refreshCoordinateDisplay();
            }

            return;
        }

        if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_TX) {
            // Kind 0 carries a distance, used as the antenna offset and applied to the live
            // record; every other kind shows a matching error text.
            switch (event.getKind()) {
            case 0: {
                if (surveyController != null) {
                    surveyController.setAntennaOffset(event.getValue(), 0, 0, 0);
                }

                if (LiveLocationCache.currentRecord != null) {
                    LiveLocationCache.currentRecord.configure(CommandDeviceType.TYPE_TX, event.getValue(), "");
                    refreshCoordinateDisplay();
                }
            }
                break;

            case 1:
                clearTextById(R.string.string_laser_error_203);
                break;
            case 2:
                clearTextById(R.string.string_laser_error_404);
                break;
            case 3:
                clearTextById(R.string.string_laser_error_302);
                break;
            case 4:
                clearTextById(R.string.string_laser_error_301);
                break;
            case 5:
                clearTextById(R.string.string_laser_error_405);
                break;
            case 6:
                clearTextById(R.string.string_laser_error_406);
                break;
            case 7:
                clearTextById(R.string.string_laser_error_201);
                break;
            case 8:
                clearTextById(R.string.string_laser_error_101);
                break;
            case 9:
                clearTextById(R.string.string_laser_error_102);
                break;
            case 15:
                clearTextById(R.string.string_laser_error_407);
                break;
            // Any kind not listed above shows the same fallback error.
            default:
                clearTextById(R.string.string_laser_error_401);
                break;
            }

            return;
        }
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit and D-pad keys act on quick codes only while the panel is visible; otherwise they
        // fall through to the device and shortcut keys.
        if (getVisibilityById(R.id.linearLayout_QuickCode) == View.VISIBLE) {
            if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
                if (surveyController.getRecordState() != RecordState.RECORD_STATE_NULL) {
                    return true;
                }

                // Key 1 asks for item 0 and key 9 for item 8. A missing item still consumes the
                // key, and a running record blocks it.
                CustomCodeGridAdapter.QuickCodeItem quickCodeItem = quickCodeAdapter.getItem(keyCode - KeyEvent.KEYCODE_1);
                if (quickCodeItem != null) {
                    setTextById(R.id.editText_Code, quickCodeItem.value);
                    surveyController.setPointNote(quickCodeItem.note);
                    // 直接存点
                    startRecordPoint();
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !quickCodeAdapter.isDragMode()) {
                // D-pad left and right page like a swipe, are blocked in drag mode, and are always
                // consumed.
                int currentPage = quickCodeAdapter.getCurrentPage();
                if (currentPage > 0) {
                    quickCodeAdapter.setCurrentPage(currentPage - 1);
                    quickCodeAdapter.notifyDataSetChanged();
                    refreshQuickCodeSelection();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !quickCodeAdapter.isDragMode()) {
                int currentPage = quickCodeAdapter.getCurrentPage();
                if (currentPage < quickCodeAdapter.getPageCount() - 1) {
                    quickCodeAdapter.setCurrentPage(currentPage + 1);
                    quickCodeAdapter.notifyDataSetChanged();
                    refreshQuickCodeSelection();
                }
                return true;
            }
        }

        // Device trigger keys start a record only when the recorder is idle and are always
        // consumed.
        if (AppHelper.isKnownDeviceCode(keyCode)) {
            if (surveyController.getRecordState() == RecordState.RECORD_STATE_NULL) {
                onClick(findViewById(R.id.imageButton_Record));
            }
            return true;
        } else {
            // Only these functions can be reached through shortcuts on this screen.
            java.util.ArrayList<FunctionType> shortCutKeyList = new java.util.ArrayList<>();
            shortCutKeyList.add(FunctionType.FUNCTION_TYPE_POINT_SURVEY);
            shortCutKeyList.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
            shortCutKeyList.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
            shortCutKeyList.add(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
            shortCutKeyList.add(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
            shortCutKeyList.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);

            FunctionType foundFunction = ShortcutManager.getInstance().findFunctionByKey(keyCode, shortCutKeyList);

            // Settings opens the same way as from the menu.
            if (foundFunction == FunctionType.FUNCTION_TYPE_SURVEY_SETTING) {
                Intent intent = new Intent(this, SurveySettingActivity.class);
                intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TEXT.getCode());
                startActivityForResult(intent, foundFunction.getId());
                return true;
            } else if (foundFunction == FunctionType.FUNCTION_TYPE_POINT_SURVEY) {
                // Point survey starts a record when idle but does not return true, so the key also
                // reaches super.onKeyDown.
                if (surveyController.getRecordState() == RecordState.RECORD_STATE_NULL) {
                    onClick(findViewById(R.id.imageButton_Record));
                }
            } else if (foundFunction != FunctionType.FUNCTION_TYPE_NULL) {
                // Every other function found is dispatched and the key is consumed;
                // FUNCTION_TYPE_NULL falls through to the base class.
                FunctionDispatcher.getInstance().executeFunction(foundFunction.getId());
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * The first focus arrives after layout, when the record button has a width, so positioning can
     * use the saved fractions; later calls return at the flag.
     */
    @Override
    public void  onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);

    	// 按保存的百分比位置定位记录按钮，positionRecordButton内部有 recordButtonPositioned 防重入
    	this.positionRecordButton();
    }

    public void startRecordPoint()
    {
    	// The timestamp is set before any check, so a start rejected by a later check still blocks
    	// another tap for 500 ms. For example, taps 300 ms apart start once; taps 600 ms apart
    	// reach the checks twice.
    	if (System.currentTimeMillis() - lastRecordTime < 500) {
    		return;
    	}
    	
    	lastRecordTime = System.currentTimeMillis();
    	
        if (!isDeviceConnected()) {
            return;
        }

        // An RTCM-based coordinate system with invalid parameters opens the project editor instead
        // of recording.
        if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM && !CoordSystemManager2.getInstance().getCoordinateSystemParameter().isValid()) {
            Intent intent = new Intent(this, ProjectDetailsActivity.class);
            intent.putExtra("CoordinateSystemEdit", true);
            startActivity(intent);
            return;
        }

        // A zero tilt state with NMEA running is treated as INS not ready.
        if (LiveLocationCache.getInstance().getTiltState() == 0 && DeviceLinkManager.getInstance().isNmeaRunning()) {
            clearTextById(R.string.string_ins_status_not_Ready);
            return;
        }

        // Tilt initialization runs when bit 0x8000 is clear and any of the bits in 0x0405 are set.
        // For example, 0x0001 opens it, while 0x8001 and 0x0002 go on to the name checks.
        if ((LiveLocationCache.getInstance().getTiltState() & 0x8000) <= 0 && (LiveLocationCache.getInstance().getTiltState() & 0x0405) > 0) {
            FunctionDispatcher.getInstance().startTiltInitActivity();
            return;
        }


        // 检查点名称是否重复
        TextView _editText_Name = findViewById(R.id.editText_Name);
        // If the name field is missing, strName stays empty and the duplicate-name check below is
        // skipped.
        String strName = "";

        if (_editText_Name != null) {
            strName = _editText_Name.getText().toString();
            
            // An empty name or one with illegal characters stops with a toast.
            if (strName == null || strName.isEmpty()) {
                AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
            	return;
            }
            
            if (TextUtil.containsIllegalChar(strName)) {
                AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
                return;
            }
        }
        
        // With the measure-height panel shown, the edited type and height go to AntennaConfig
        // before any dialog, so the record uses them.
        if (getVisibilityById(R.id.linearLayout_MeasureHeight) == View.VISIBLE) {
        	AntennaConfig.getInstance().setHeightType(antennaSetting.getHeightType());
        	AntennaConfig.getInstance().setHeightValue(getConvertedValueById(R.id.editText_MeasureHeight));
        }
        
        if (PointSurveyConfig.getInstance().isDetectNearestPoint()) {
        	// When nearest-point detection is on and a point is found, this dialog replaces the
        	// duplicate-name check; recording waits for Continue.
        	PointRecord3 pointInfo = StakeoutPointManager.getInstance().findNearestPoint();
        	if (pointInfo != null) {
        		LayoutInflater inflater = LayoutInflater.from(this);
        		final View checkView = inflater.inflate(R.layout.layout_nearest_point_prompt, null, false);


                // The four checkboxes act as one choice: checking one clears the others.
                final CheckBox checkBox_Replace 	= (CheckBox) checkView.findViewById(R.id.checkBox_Replace);
                final CheckBox checkBox_Merge 		= (CheckBox) checkView.findViewById(R.id.checkBox_Merge);
                final CheckBox checkBox_Rename 		= (CheckBox) checkView.findViewById(R.id.checkBox_Rename);
                final CheckBox checkBox_Keep 		= (CheckBox) checkView.findViewById(R.id.checkBox_Keep);
                checkBox_Keep.setVisibility(AppHelper.getConfig().isKeepPointEnabled() ? View.VISIBLE : View.GONE);

                CustomEditText editText_Name 	    = (CustomEditText) checkView.findViewById(R.id.editText_Name);
                // The rename field starts with the nearby point's name.
                editText_Name.setText(pointInfo.name);
                checkBox_Replace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    	if (isChecked) {
                    		checkBox_Merge.setChecked(false);
                    		checkBox_Rename.setChecked(false);
                    		checkBox_Keep.setChecked(false);
                    	}
                    	else {
                            // When Keep is visible, unchecking the only checked box checks it
                            // again, so one option stays chosen; with Keep hidden, Replace, Merge
                            // and Rename can all end up cleared.
                            if (checkBox_Keep.getVisibility() == View.VISIBLE &&!checkBox_Keep.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Rename.isChecked()) {
                            	checkBox_Replace.setChecked(true);
                            }
                    	}
                    }
                });
                
                checkBox_Merge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    	if (isChecked) {
                    		checkBox_Replace.setChecked(false);
                            checkBox_Rename.setChecked(false);
                            checkBox_Keep.setChecked(false);
                    	}
                    	else {
                            if (checkBox_Keep.getVisibility() == View.VISIBLE &&!checkBox_Replace.isChecked() && !checkBox_Keep.isChecked() && !checkBox_Rename.isChecked()) {
                            	checkBox_Merge.setChecked(true);
                            }
                    	}
                    }
                });

                checkBox_Keep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkBox_Replace.setChecked(false);
                            checkBox_Merge.setChecked(false);
                            checkBox_Rename.setChecked(false);
                        }
                        else {
                            // Keep has no visibility test, so clearing it with nothing else
                            // checked always checks it again.
                            if (!checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Rename.isChecked()) {
                                checkBox_Keep.setChecked(true);
                            }
                        }
                    }
                });

                checkBox_Rename.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                        	checkBox_Replace.setChecked(false);
                    		checkBox_Merge.setChecked(false);
                    		checkBox_Keep.setChecked(false);
                        }
                        else {
                            if (checkBox_Keep.getVisibility() == View.VISIBLE &&!checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Keep.isChecked()) {
                            	checkBox_Rename.setChecked(true);
                            }
                        }
                    }
                });

        		UnitType dstOrgUnit = ProjectManager.getInstance().getLengthUnit();
                TextView  textView_Prompt 	= (TextView) checkView.findViewById(R.id.textView_Prompt);
                textView_Prompt.setVisibility(View.VISIBLE);
                tagNEhCoord coord1 = pointInfo.getNehCoord();
                tagNEhCoord coord2 = LiveLocationCache.getInstance().getNeCoord();
                // Shows the horizontal distance with the nearby point's name in brackets, and
                // north, east and height differences as current minus stored, all converted from
                // meters.
                textView_Prompt.setText(TextUtil.format2("%s:%s[%s]\r\n%s:%s\r\n%s:%s\r\n%s:%s",
                		AppHelper.getStringById(R.string.string_distance), TextUtil.formatDouble(dstOrgUnit.fromMeters(NumberParser.calcDistance(coord1, coord2, true))) + dstOrgUnit.getSuffix(), pointInfo.name, 
                		AppHelper.getStringById(R.string.string_display_bar_transect_diff_north),  TextUtil.formatDouble(dstOrgUnit.fromMeters(coord2.getNorth() - coord1.getNorth())) + dstOrgUnit.getSuffix(),
                		AppHelper.getStringById(R.string.string_display_bar_transect_diff_east), TextUtil.formatDouble(dstOrgUnit.fromMeters(coord2.getEast() - coord1.getEast()) ) + dstOrgUnit.getSuffix(),
                		AppHelper.getStringById(R.string.string_display_bar_height_diff), TextUtil.formatDouble(dstOrgUnit.fromMeters(coord2.getHeight() - coord1.getHeight()) ) + dstOrgUnit.getSuffix()));

                // An existing averaged point starts with Merge checked.
                if (pointInfo.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE) {
                	checkBox_Merge.setChecked(true);
                }

                // The record ID is set before the dialog, so it stays on the controller even if
                // the user cancels.
                surveyController.setRecordId(pointInfo.recordId);
                
            	MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, checkView, AppHelper.getStringById(R.string.string_prompt), AppHelper.getStringById(R.string.button_continue), AppHelper.getStringById(R.string.button_cancel));
            	dialog.setListener(new MessageDialog.OnButtonClickListener() {
                    
                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int which) {
                        
                        // The main screen's name is applied first; a rename below can override it.
                        TextView _editText_Name = (TextView) AppHelper.currentActivity.findViewById(R.id.editText_Name);
                        if (_editText_Name != null) {
                            surveyController.setPointName(_editText_Name.getText().toString());
                        }

                        // Replace and Merge count only while visible. Replace marks the record for
                        // recalculation and Merge sets the dirty flag.
                        CheckBox checkBox = (CheckBox) checkView.findViewById(R.id.checkBox_Replace);
                        surveyController.setNeedRecalc(checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE);
                        
                        checkBox = (CheckBox) checkView.findViewById(R.id.checkBox_Merge);
                        boolean mergeVisiable = (checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE);
                        surveyController.setDirty(mergeVisiable);

                        // Rename applies only without Merge; it takes the name typed in the
                        // dialog.
                        if (!mergeVisiable) {
                        	if (((CheckBox)checkView.findViewById(R.id.checkBox_Rename)).isChecked()) {
                        		EditText editText_Name = (CustomEditText)checkView.findViewById(R.id.editText_Name);
                                surveyController.setPointName(editText_Name.getText().toString());
                        	}
                        }
                        
                        CustomEditTextCodeSpinner _editText_Code = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
                        String strOrgCode = "";
                        if (_editText_Code != null) {
                            strOrgCode = _editText_Code.getText();

                            if (!strOrgCode.isEmpty()) {
                                // 添加到编码库(如果中间编码不存在)
                                CodeLibrary intermediateCodeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
                                // A non-empty code missing from the current library, or any code
                                // when there is no library, is added before recording.
                                if (intermediateCodeLibrary == null || intermediateCodeLibrary.findCode(strOrgCode) == null) {
                                    CodeLibraryManager.getInstance().addCode(strOrgCode);
                                }
                            }
                        }

                        surveyController.setPointCode(strOrgCode);

                        // Recording starts only from Continue; Cancel leaves the recorder idle.
                        startRecordInternal();
                    }
                    
                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int which) {
                    	
                    }
                });
                
                dialog.show();
                return;
        	}
        }
        
        // The duplicate-name dialog appears only when the config asks for the check and a point
        // with this name exists. Otherwise the point is recorded directly.
        if (_editText_Name != null && PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(strName)) {
            // 存在同名点，弹出对话框确认是否存点
            LayoutInflater _inflater = LayoutInflater.from(this);
            final View checkView = _inflater.inflate(R.layout.layout_name_repetition_prompt, null, false);

            // The options are offered only for a smooth point with exactly one matching averaged
            // or smooth point; otherwise the dialog only confirms, with the layout's default
            // checkboxes.
            if (surveyController.getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH) {
                ArrayList<Long> recordIdList = ProjectDatabase.getInstance().searchPointIdsByType(QueryType.TYPE_EQUAL_NAME, strName, new PointType[]{PointType.POINT_TYPE_SURVEY_AVERAGE, PointType.POINT_TYPE_SURVEY_SMOOTH});
                if (recordIdList.size() == 1) {
                    final CheckBox checkBox_Replace = checkView.findViewById(R.id.checkBox_Replace);
                    checkBox_Replace.setVisibility(View.VISIBLE);
                    final CheckBox checkBox_Merge = checkView.findViewById(R.id.checkBox_Merge);
                    checkBox_Merge.setVisibility(View.VISIBLE);
                    final CheckBox checkBox_Rename = checkView.findViewById(R.id.checkBox_Rename);
                    final CheckBox checkBox_Keep = checkView.findViewById(R.id.checkBox_Keep);
                    checkBox_Keep.setVisibility(AppHelper.getConfig().isKeepPointEnabled() ? View.VISIBLE : View.GONE);

                    final CustomEditText editTextRename = (CustomEditText) checkView.findViewById(R.id.editText_Name);
                    // The rename field starts with SurveyManager's point name, not the name typed
                    // on this screen.
                    editTextRename.setText(SurveyManager.getInstance().getPointName());
                    checkView.findViewById(R.id.linearLayout_Rename).setVisibility(View.VISIBLE);

                    checkBox_Replace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                checkBox_Merge.setChecked(false);
                                checkBox_Rename.setChecked(false);
                                checkBox_Keep.setChecked(false);
                            } else {
                                if (checkBox_Keep.getVisibility() == View.VISIBLE && !checkBox_Keep.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Rename.isChecked()) {
                                    checkBox_Replace.setChecked(true);
                                }
                            }
                        }
                    });

                    checkBox_Merge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // In this dialog the rename field is enabled while Merge or Rename is
                            // checked.
                            editTextRename.setEnabled(isChecked);

                            if (isChecked) {
                                checkBox_Replace.setChecked(false);
                                checkBox_Rename.setChecked(false);
                                checkBox_Keep.setChecked(false);
                            } else {
                                // Clearing Merge with nothing else checked checks Rename and
                                // enables its field, rather than checking Merge again.
                                if (checkBox_Keep.getVisibility() == View.VISIBLE && !checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Keep.isChecked()) {
                                    checkBox_Rename.setChecked(true);
                                    editTextRename.setEnabled(true);
                                }
                            }
                        }
                    });

                    checkBox_Keep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

                    // The single matching point supplies the differences and the record ID.
                    PointRecord3 pointInfo = ProjectDatabase.getInstance().getPoint(recordIdList.get(0));

                    UnitType dstOrgUnit = ProjectManager.getInstance().getLengthUnit();
                    TextView textViewPrompt = checkView.findViewById(R.id.textView_Prompt);
                    textViewPrompt.setVisibility(View.VISIBLE);
                    tagNEhCoord coord1 = pointInfo.getNehCoord();
                    tagNEhCoord coord2 = LiveLocationCache.getInstance().getNeCoord();

                    textViewPrompt.setText(TextUtil.format2("%s:%s\r\n%s:%s\r\n%s:%s\r\n%s:%s",
                            AppHelper.getStringById(R.string.string_distance), TextUtil.formatDouble(dstOrgUnit.fromMeters(NumberParser.calcDistance(coord1, coord2, true))) + dstOrgUnit.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_transect_diff_north), TextUtil.formatDouble(dstOrgUnit.fromMeters(coord2.getNorth() - coord1.getNorth())) + dstOrgUnit.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_transect_diff_east), TextUtil.formatDouble(dstOrgUnit.fromMeters(coord2.getEast() - coord1.getEast())) + dstOrgUnit.getSuffix(),
                            AppHelper.getStringById(R.string.string_display_bar_height_diff), TextUtil.formatDouble(dstOrgUnit.fromMeters(coord2.getHeight() - coord1.getHeight())) + dstOrgUnit.getSuffix()));

                    // Checking Merge here runs the Merge listener, which clears Rename before
                    // Rename's own listener is attached.
                    if (pointInfo.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE) {
                        checkBox_Merge.setChecked(true);
                    }

                    // As in the nearest-point dialog, the record ID stays set even if the user
                    // cancels.
                    surveyController.setRecordId(pointInfo.recordId);

                    checkBox_Rename.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    		editTextRename.setEnabled(isChecked);

                    		if (isChecked) {
                                checkBox_Replace.setChecked(false);
                                checkBox_Merge.setChecked(false);
                                checkBox_Keep.setChecked(false);
                            }
                            else {
                                if (checkBox_Keep.getVisibility() == View.VISIBLE && !checkBox_Replace.isChecked() && !checkBox_Merge.isChecked() && !checkBox_Keep.isChecked()) {
                                    checkBox_Rename.setChecked(true);
                                    editTextRename.setEnabled(true);
                                }
                            }
                        }
                    });
                }
            }

            // Continue applies the choices exactly as the nearest-point dialog does; Cancel
            // records nothing.
            MessageDialog dialog = new MessageDialog(this, checkView, getString(R.string.string_prompt), getString(R.string.button_continue), getString(R.string.button_cancel));
            dialog.setListener(new MessageDialog.OnButtonClickListener() {
                
                @Override
                public void onPositiveClick(View view, DialogInterface dialog, int which) {
                    
                    TextView _editText_Name = findViewById(R.id.editText_Name);
                    if (_editText_Name != null) {
                        surveyController.setPointName(_editText_Name.getText().toString());
                    }

                    CheckBox checkBox = (CheckBox) checkView.findViewById(R.id.checkBox_Replace);
                    surveyController.setNeedRecalc(checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE);

                    checkBox = (CheckBox) checkView.findViewById(R.id.checkBox_Merge);
                    boolean mergeVisiable = (checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE);
                    surveyController.setDirty(mergeVisiable);

                    if (!mergeVisiable) {
                    	if (((CheckBox)checkView.findViewById(R.id.checkBox_Rename)).isChecked()) {
                    		EditText editText_Name = (CustomEditText)checkView.findViewById(R.id.editText_Name);
                            surveyController.setPointName(editText_Name.getText().toString());
                    	}
                    }

                    CustomEditTextCodeSpinner _editText_Code = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
                    String strOrgCode = "";
                    if (_editText_Code != null) {
                        strOrgCode = _editText_Code.getText();

                        if (!strOrgCode.isEmpty()) {
                            // 添加到编码库(如果中间编码不存在)
                            CodeLibrary intermediateCodeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
                            if (intermediateCodeLibrary == null || intermediateCodeLibrary.findCode(strOrgCode) == null) {
                                CodeLibraryManager.getInstance().addCode(strOrgCode);
                            }
                        }
                    }

                    surveyController.setPointCode(strOrgCode);
                    startRecordInternal();
                }
                
                @Override
                public void onNegativeClick(View view, DialogInterface dialog, int which) {
                	
                }
            });
            
            dialog.show();
        }
        else {
            // No dialog was needed: the name and code go straight to the recorder, and the dirty
            // flag is cleared, so nothing is merged.
            surveyController.setPointName(strName);

            String strOrgCode = "";
            CustomEditTextCodeSpinner _editText_Code = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
            if (_editText_Code != null) {
                strOrgCode = _editText_Code.getText();
            }

            if (!strOrgCode.isEmpty()) {
                // 添加到编码库(如果中间编码不存在)
                CodeLibrary intermediateCodeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
                if (intermediateCodeLibrary == null || intermediateCodeLibrary.findCode(strOrgCode) == null) {
                    CodeLibraryManager.getInstance().addCode(strOrgCode);
                }
            }
            surveyController.setPointCode(strOrgCode);
            surveyController.setDirty(false);
            startRecordInternal();
        }
    }
    
    /**
     * Final gate before collection, reached from the direct path or a dialog's Continue.
     */
    public void startRecordInternal() {
        DataLink dataLink = DeviceLinkManager.getInstance().getConnection();
        // A Bluetooth tilt link with tilt on gets a tilt reset, and the start is abandoned.
        if (dataLink instanceof BluetoothTiltLink) {
            BluetoothTiltLink bleLink = (BluetoothTiltLink) dataLink;
            if (bleLink.isTiltEnabled()) {
                bleLink.sendReset();
                return;
            }
        }

        // With tilt measuring on, bit 0x0002 of the tilt state must be set; otherwise a prompt is
        // shown and nothing records.
        if (DeviceSettings.tiltMeasureEnabled && (LiveLocationCache.getInstance().getTiltState() & 0x0002) <= 0) {
            // 提示惯导状态未就绪
            showPromptDialog(getString(R.string.string_ins_status_not_Ready));
            return;
        }

        // Height 0 with an empty label clears any SDK height; resetRecord then starts the
        // collection, and its progress comes back through the callbacks.
        surveyController.setHeight(0, "");
        surveyController.resetRecord();
    }

    /**
     * 空闲时触发记录
     *
     */
    public void onEventMainThread(RefreshEvent event) {
        // Acts like a record button press, but only when the recorder is idle, so it never stops a
        // running record.
        if (surveyController.getRecordState() == RecordState.RECORD_STATE_NULL) {
            onClick(findViewById(R.id.imageButton_Record));
        }
    }

    /**
     * Only the title's power display is refreshed.
     */
    public void onEventMainThread(ShowEvent event) {
        CustomSurveyTitle customSurveyTitle = findViewById(R.id.customActivityTitle);
        customSurveyTitle.updatePowerView();
    }

    public void onEventMainThread(DisconnectEvent disconnectEvent) {
        if (disconnectEvent == null) {
            return;
        }

        // For an SDK device with tilt measuring on, the laser command, with checksum and CRLF, is
        // resent at most once every 2000 ms since the last measurement or resend. Without tilt
        // only the time is stamped.
        if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
            if (DeviceSettings.tiltMeasureEnabled) {
                if (System.currentTimeMillis() - lastSdkMeasureTime > 2000) {
                    lastSdkMeasureTime = System.currentTimeMillis();
                    DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum("laser,5")));
                }
            } else {
                lastSdkMeasureTime = System.currentTimeMillis();
            }
        }

        // The recorder reinitializes its record and the display is redrawn after every disconnect
        // event, for every device type.
        if (surveyController != null) {
            surveyController.initRecord();
        }

        refreshCoordinateDisplay();
    }
}
