package com.melvilor.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.correct.CorrectFileManager;
import com.melvilor.setting.correct.MxCadCorrectParameterActivity;
import com.melvilor.setting.correct.NetworkMapCorrectCalculateActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.stakeout.MountainStakeNextRowActivity;
import com.melvilor.survey.stakeout.StakeoutController;
import com.melvilor.survey.stakeout.StakeoutManager;

import app.cad.entity.BoundedEntity;
import app.cad.entity.EntityRecord;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.PolylineElement;
import app.cad.tools.SelectionHistory;
import app.cad.tools.ToolManager;
import java.util.ArrayList;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;

/**
 * Stakeout screen on the MxDraw CAD view. It handles entity taps, point picks, function buttons
 * and recording callbacks, and a work-mode stack controls what each tap and each back press does.
 */
public class MainCadStakeoutActivity extends MxCadEventBaseActivity
        implements View.OnClickListener, ToolMenuClickListener, FunctionDispatcher.FunctionActionListener,
        RecordViewCallback, DrawPanelView.DrawPanelCallback
{
    private boolean bAutoRecord     = false;
    
    protected boolean bManuallyStart    = false;

    private ArrayList<WorkMode> workModeList = new ArrayList<>();

    private MxCadDrawPanelView drawPanel = null;

    private   	FunctionType functionType = FunctionType.FUNCTION_TYPE_NULL;//当前执行操作
    
    private boolean bNoElectronBubble = false;

    @Override
    public boolean createInterfaceLayout() {
        // Without a manual start no layout is set and false is returned.
        if (!bManuallyStart) {
            return false;
        }

        this.setContentView(R.layout.activity_main_cad_stakeout);
        ResizeLayout layout = (ResizeLayout) this.findViewById(R.id.mxdrawResizeLayout);
        Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) this.findViewById(R.id.mxdrawSurfaceView);

        initInterfaceLayout(layout, (Cocos2dxEditBox) findViewById(R.id.mxdrawEditText), view);
        return true;
    }

    @Override
    public void onRecordFinished() {
        // Recording callbacks only post a message (1 here, 2 on reset). Work is skipped when the
        // handler is null.
        Message msg = new Message();
        msg.what = 1;
        if (null != messageHandler) {
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void displayScaleChange() {
        if (null != messageHandler) {
            messageHandler.sendEmptyMessage(53);
        }
    }
	
	private long   lastClickTime = 0;

    private float  currentScale = 0.0f;
    
    private double currentCoordinate = 0.0;

    private long   lastActionTime = 0L;

    private boolean bActionPending = false;
    
	@Override
	public void finish() {
		View inputView = findViewById(R.id.inputViewCustom);
		if (inputView != null &&  inputView.getVisibility() == View.VISIBLE) {
			inputView.setVisibility(View.GONE);
			
			return;
		}
		
		if (getFunctionType() != FunctionType.FUNCTION_TYPE_NULL) {
			setFunctionType(FunctionType.FUNCTION_TYPE_NULL);
			return;
		}

        if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
            // A mode of 0 or more means a mountain stakeout task is running. Line mode is left
            // first, and only then is the user asked to end the task.
            if (StakeoutController.getInstance().getMode() >= 0) {
                if (StakeoutController.getInstance().isLineMode()) {
                    StakeoutController.getInstance().setLineMode(false);
                    return;
                }
                else {
                    MessageDialog dlg = new MessageDialog(this, R.string.string_prompt,
                            R.string.string_prompt_end_current_task,
                            R.string.button_ok,
                            R.string.button_cancel,
                            false);
                    dlg.setCancelable(true);
                    dlg.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int which) {
                            StakeoutController.getInstance().reset();

                            // Calls finish() again after the reset so the remaining back steps run
                            // with the stakeout controller cleared.
                            finish();
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int which) {
                        }
                    });
                    dlg.show2();

                    return;
                }
            }
        }

        if (CadDataManager.getInstance().getSelectedPoint() != null) {
            CadDataManager.getInstance().setSelectedPoint(null);
            if (null != messageHandler) {
                messageHandler.sendEmptyMessage(54);
            }
            return;
        }

        // When a select-point mode was opened for a correction function, back returns to that
        // function's screen. The function id is the request code, and functionType is cleared so
        // the next back press does not do this again.
        if (getWorkMode().isSelectPointMode() && functionType != FunctionType.FUNCTION_TYPE_NULL) {
            Intent intent = new Intent();
            intent.putExtra("ReturnToSurveyMain", true);
            switch (functionType) {
                case FUNCTION_TYPE_NETWORK_MAP_DISPLAY:
                    intent.setClass(AppHelper.currentActivity, NetworkMapCorrectCalculateActivity.class);
                    break;
                case FUNCTION_TYPE_MX_CAD_UCS:
                    intent.setClass(AppHelper.currentActivity, MxCadCorrectParameterActivity.class);
                    break;

                default:
                    intent = null;
                    break;
            }

            if (intent != null) {
                AppHelper.startActivityForResult(intent, functionType.getId());
                functionType = FunctionType.FUNCTION_TYPE_NULL;
                return;
            }
        }

        RecordBase recorder = RecordBase.getInstance();
        if (recorder != null) {
            // A continuous recording that is still running has to be stopped, with confirmation,
            // before the screen can be left.
            if (recorder.getRecordMode() == PointRecordMode.POINT_RECORD_MODE_CONTINUUM) {
                if (recorder.getRecordState() != RecordState.RECORD_STATE_NULL) {
                    confirmStopRecording(true);
                    return;
                }
            }
        }

        if (findViewById(R.id.linearLayout_Function).getVisibility() == View.VISIBLE
                || findViewById(R.id.linearLayout_SelectButton).getVisibility() == View.VISIBLE
                || findViewById(R.id.linearLayout_MultiSelectButton).getVisibility() == View.VISIBLE
        ) {
            resetBottomMenu();
            return;
        }

        // workModeList works as a stack whose last entry is the current mode. The first entry is
        // never removed, so the list always keeps at least one mode to reapply.
        if (workModeList.size() > 1) {
            workModeList.remove(workModeList.size() - 1);
            applyWorkMode(workModeList.get(workModeList.size() - 1));

            return;
        }
        
        if (drawPanel.isScreenCatchCadPoint()) {
        	drawPanel.setScreenCatchCadPoint(false);
        	
        	return;
        }

        // Back is ignored while an asynchronous CAD operation runs.
        if (MxFunction.isAsyncRunning())
        {
        	return;
        }
        
        // When the auto move center setting is 2, back cancels it instead of leaving.
        if (SystemConfig.getInstance().getAutoMoveCenter() == 2)
        {
    		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MOVE_CENTER_CANCEL.getId());
        	return;
        }

        // The exit prompt appears only when a correction file is open and no point is being
        // selected. Choosing no keeps the screen open.
        if (!CorrectFileManager.getInstance().getFilePath().isEmpty() && !getWorkMode().isSelectPointMode())
        {
            LinearLayout textEntryView = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_custom_exit_cad_dialog, null);
            final CheckBox checkBox = (CheckBox)textEntryView.findViewById(R.id.checkBox_Save);
            // The save option is shown only when the drawing has been modified. The positive
            // branch checks isModifyed() again, so a hidden checkbox never triggers a save.
            checkBox.setVisibility(MxFunction.isModifyed() ? View.VISIBLE : View.GONE);

            MessageDialog dlg = new MessageDialog(this,
                    textEntryView,
                    getString(R.string.string_prompt),
                    getString(R.string.button_yes),
                    getString(R.string.button_no));

            dlg.setListener(new MessageDialog.OnButtonClickListener(){

                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which)
                {
                    // Saving runs on a worker thread behind the waiting indicator. The result
                    // comes back through messageHandler as 82 on success or 83 on failure, and
                    // that handler decides what happens next.
                    if (checkBox.isChecked() && MxFunction.isModifyed())
                    {
                        setWaitingVisible(true);
                        // 开启线程保存数据
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                messageHandler.sendEmptyMessage(saveCorrectionFile() ? 82 : 83);
                            }
                        }).start();
                    }
                    else
                    {
                        returnStart();
                    }
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which){
                    
                }
            });
            dlg.show2();
        }
        else
        {
        	returnStart();
        }
    }
	
    
    @Override
	public void onFunctionClick(View v, int functionId) {
    	if (FunctionType.FUNCTION_TYPE_NEXT_ROW.getId() == functionId) {
            // Next row needs an active line.
            if (StakeoutController.getInstance().getActiveLine() == null) {
                return;
            }

            startActivity(new Intent(this, MountainStakeNextRowActivity.class));
            return;
        }

        if (FunctionType.FUNCTION_TYPE_CLOSE.getId() == functionId) {
            if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
                // In mountain stakeout, close does nothing unless a task is running.
                if (StakeoutController.getInstance().getMode() < 0) {
                    return;
                }
            }

            MessageDialog dlg = new MessageDialog(this, R.string.string_prompt,
                    R.string.string_prompt_end_current_task,
                    R.string.button_ok,
                    R.string.button_cancel,
                    false);
            dlg.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which) {
                    if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
                        StakeoutController.getInstance().reset();
                        handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
                    }
                    else {
                        // Outside mountain stakeout, closing pops one work mode but never the last
                        // one.
                        if (workModeList.size() > 1) {
                            workModeList.remove(workModeList.size() - 1);
                            applyWorkMode(workModeList.get(workModeList.size() - 1));
                        }
                    }
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which) {
                }
            });
            dlg.show2();
            return;
        }

        // In mountain stakeout, mode 0 is the start pile, 1 the mid pile and 2 the end pile. Mid
        // pile needs an active line and end pile needs a start point; without them the click does
        // nothing.
        if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
            // The mode is read before the change, so the refresh below runs only when the mode
            // really changed.
            int nMode = StakeoutController.getInstance().getMode();

            if (FunctionType.FUNCTION_TYPE_START_PILE.getId() == functionId) {
                StakeoutController.getInstance().setMode(0);
            }
            else if (FunctionType.FUNCTION_TYPE_MID_PILE.getId() == functionId) {
                if (StakeoutController.getInstance().getActiveLine() == null) {
                    return;
                }

                StakeoutController.getInstance().setMode(1);
            }
            else if (FunctionType.FUNCTION_TYPE_END_PILE.getId() == functionId) {
                if (StakeoutController.getInstance().getStartPoint() == null) {
                    return;
                }

                StakeoutController.getInstance().setMode(2);
            }

            if (nMode != StakeoutController.getInstance().getMode()) {
                handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);

                //  释放选择的测量点
                CadDataManager.getInstance().setSelectedPoint(null);
                if (null != messageHandler) {
                    messageHandler.sendEmptyMessage(54);
                }

                // Entering mid pile mode outside line mode also posts message 47.
                if (StakeoutController.getInstance().getMode() == 1
                            && !StakeoutController.getInstance().isLineMode()) {
                    if (null != messageHandler) {
                        messageHandler.sendEmptyMessage(47);
                    }
                }
            }
        }

    	// Every click that gets past the checks above is still passed to the dispatcher, including
    	// the pile buttons already handled here.
    	FunctionDispatcher.getInstance().executeFunction(functionId);
	}
    
    @Override
    public void onEntityClicked(EntityRecord entity, float screenX, float screenY) {
        if (entity == null) {
            // A tap on empty space while the active tool waits for extra input goes to the tool as
            // a screen point. It is not used to pick an entity.
            if (ToolManager.getInstance().needsExtraInput()) {
                lastClickTime = 0;
                ToolManager.getInstance().handleTap(
                        new PointF(screenX, screenY),
                        drawPanel.getScreenMapConvert());
                refreshFunctionPanel();
                setViewText(R.id.text_function_value, ToolManager.getInstance().getDisplayText());
                if (null != messageHandler) {
                    messageHandler.sendEmptyMessage(54);
                }
                return;
            }

            entity = getPickedObject(true);
        }

        // A click on an entity clears lastClickTime.
        lastClickTime = 0;

        if (null != entity && ToolManager.getInstance().hasTool()) {
            if (!ToolManager.getInstance().isReady()) {
                // Only a tool that is not ready takes a new input. A bounded entity becomes its
                // base entity, and a point entity's north, east and height are copied into a new
                // Point3D element.
                if (entity.bounds instanceof BoundedEntity) {
                    ToolManager.getInstance().setBaseEntity((BoundedEntity) entity.bounds);
                }
                else if (entity.bounds instanceof PointEntity) {
                    Point3D pt = new Point3D();
                    pt.north = ((PointEntity) entity.bounds).north;
                    pt.east = ((PointEntity) entity.bounds).east;
                    pt.height = ((PointEntity) entity.bounds).height;
                    ToolManager.getInstance().addElement(pt);
                }

                refreshFunctionPanel();
                setViewText(R.id.text_function_value, ToolManager.getInstance().getDisplayText());
                if (null != messageHandler) {
                    messageHandler.sendEmptyMessage(54);
                }
            }
        }
        else {
            if (drawPanel.isSelectNodeStake() && getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION) {
                if (entity != null) {
                    Point3D pt = null;
                    // Editable entities give their anchor point. Other entities give the point
                    // found inside the map range under the tap, passed as pos[0], pos[2], pos[1],
                    // pos[3].
                    if (entity.bounds.isEditable()) {
                        pt = entity.bounds.getAnchorPoint();
                    }
                    else {
                        float scale = drawPanel.getScreenMapConvert().getScale();
                        double[] pos = drawPanel.getScreenMapConvert().getMapRange(screenX, screenY, scale);
                        pt = entity.bounds.getPointAt(pos[0], pos[2], pos[1], pos[3]);
                    }

                    if (null != pt) {
                        PointEntity point1 = new PointEntity();
                        point1.north = pt.north;
                        point1.east = pt.east;
                        point1.height = pt.height;
                        StakeoutManager.getInstance().setStakePoint(point1);
                        // 通知放样
                        if (null != messageHandler) {
                            // Message 78 starts staking the picked node point.
                            messageHandler.sendEmptyMessage(78);
                        }
                    }
                }
                return;
            }


            if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE
                    || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST) {
                if (getViewVisibility(R.id.linearLayout_MultiSelectButton) != View.VISIBLE &&  getViewVisibility(R.id.linearLayout_SelectButton) != View.VISIBLE) {
                    // Multi-select modes accept only polylines. Range mode also needs the polyline
                    // to be closed, and a pick is taken only while neither selection bar is shown.
                    if (entity != null
                            && entity.bounds instanceof PolylineElement
							&& (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST || ((PolylineElement) entity.bounds).isClosed2()))
                    {
                        setViewVisibility(R.id.linearLayout_SelectButton, View.VISIBLE);

                        // Edit, delete and details are hidden because this bar only confirms a
                        // selection for these modes.
                        setViewVisibility(R.id.button_selected_edit, View.GONE);

                        setViewVisibility(R.id.button_selected_delete, View.GONE);

                        setViewVisibility(R.id.button_selected_details, View.GONE);
                        
                        CadDataManager.getInstance().setSelectedPoint(entity);

                        drawPanel.invalidate();
                    }
                }
                return;
            }

            // In select-point modes, clicks on anything but a point are ignored. In other modes
            // the clicked entity, or null, replaces the current selection.
            if (entity != null && entity.bounds.getEntityType() != EntityType.ENTITY_TYPE_POINT) {
                if (getWorkMode().isSelectPointMode()) {
                    return;
                }
            }

            CadDataManager.getInstance().setSelectedPoint(entity);
            if (null != messageHandler) {
                messageHandler.sendEmptyMessage(54);
            }
        }
    }


	@Override
	public void onRecordReset() {
        Message msg = new Message();
        msg.what = 2;
        if (null != messageHandler) {
            messageHandler.sendMessage(msg);
        }
	}

    @Override
    public void onEntityTypeSelected(EntityType objType) {
        String strCode = getViewText(R.id.editText_Code);
        CadDataManager.getInstance().createEntity(objType, strCode);
        
        if (objType == EntityType.ENTITY_TYPE_NULL) {
            setViewVisibility(R.id.linearLayout_Function, View.GONE);

            // ENTITY_TYPE_NULL pushes the select click mode, while a real entity type replaces the
            // current click mode.
            drawPanel.pushClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT);
        }
        else {
            setViewVisibility(R.id.linearLayout_Function, View.VISIBLE);

            drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT);

            setViewText(R.id.text_function_value, "");
            setFunctionInfoIcon(CadDataManager.getInstance().getEntityIconRes());

            refreshFunctionPanel();
        }

        // The bottom menu is hidden while the function panel is shown, so the two never appear
        // together.
        if (findViewById(R.id.linearLayout_Function).getVisibility() == View.VISIBLE) {
            setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);
        }

        handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
    }

    @Override
    public void onDataPointEdited(long pointId, String pointName, double north, double east, double height) {
        // The active tool takes the point first. Otherwise it goes to an entity under construction
        // that has no pending changes. Only after that is it treated as a point selection.
        if (ToolManager.getInstance().hasTool()) {
            Point3D pt = new Point3D();
            pt.north = north;
            pt.east = east;
            pt.height = height;
            ToolManager.getInstance().addElement(pt);

            refreshFunctionPanel();
            setViewText(R.id.text_function_value, ToolManager.getInstance().getDisplayText());
        }
        else {
            if (CadDataManager.getInstance().hasEntity() && !CadDataManager.getInstance().hasPendingChanges()) {
                Point3D pt = new Point3D();
                pt.north = north;
                pt.east = east;
                pt.height = height;
                CadDataManager.getInstance().addPoint(pt);

                refreshFunctionPanel();
            } else if (getWorkMode().isSelectPointMode()) {
                if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST
                        || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE) {
                    // A point is added to the multi-selection only once, and only while the
                    // single-selection bar is hidden.
                    if (pointId >= 0
                            && getViewVisibility(R.id.linearLayout_SelectButton) != View.VISIBLE) {
                    	
                    	PointEntity entityPoint = StakeoutPointManager.getInstance().findPointById(pointId);
                    	if (entityPoint != null && !SelectionHistory.getInstance().isSelected(entityPoint)) {
                    		SelectionHistory.getInstance().select(entityPoint);
                    	}

                    	drawPanel.invalidate();

                        setViewVisibility(R.id.linearLayout_MultiSelectButton, View.VISIBLE);
                    }
                } else if (functionType == FunctionType.FUNCTION_TYPE_NULL
                        && (pointId >= 0 || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT)) {
                    Intent intentResult = new Intent();
                    intentResult.putExtra("ObjectID", pointId);
                    intentResult.putExtra("PointName", pointName);
                    intentResult.putExtra("PointNorth", north);
                    intentResult.putExtra("PointEast", east);
                    intentResult.putExtra("PointHeight", height);
                    setResult(998, intentResult);
                    returnStart();
                }
            }
        }
    }

    /**
     * CAD 屏幕取点时回调
     */
    @Override
    public void onPointSelectedForStake(final PointEntity stakePoint) {
        if (getWorkMode().isSelectPointMode()) {
            if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST
                    || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE) {
                if (stakePoint.getEntityId() >= 0
                        && getViewVisibility(R.id.linearLayout_SelectButton) != View.VISIBLE) {
                    if (stakePoint != null
                            && !SelectionHistory.getInstance().isSelected(stakePoint)) {
                        SelectionHistory.getInstance().select(stakePoint);
                    }

                    drawPanel.invalidate();

                    setViewVisibility(R.id.linearLayout_MultiSelectButton, View.VISIBLE);
                }
            }
            else if (functionType == FunctionType.FUNCTION_TYPE_NULL
                    && (stakePoint.getEntityId() >= 0 || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT)) {
                Intent intentResult = new Intent();
                intentResult.putExtra("ObjectID", stakePoint.getEntityId());
                intentResult.putExtra("PointName", stakePoint.name);
                intentResult.putExtra("PointNorth", stakePoint.north);
                intentResult.putExtra("PointEast", stakePoint.east);
                intentResult.putExtra("PointHeight", stakePoint.height);
                setResult(998, intentResult);
                returnStart();
            }

            return;
        }

        // In mountain stakeout the picked point sets the line offset in line mode. Otherwise it
        // becomes the start point in mode 0 or the end point in mode 2. Mode 1 and a negative mode
        // leave the controller unchanged.
        if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
            if (StakeoutController.getInstance().getMode() >= 0) {
                if (StakeoutController.getInstance().isLineMode()) {
                    StakeoutController.getInstance().setOffsetByPoint(stakePoint);
                }
                else {
                    if (StakeoutController.getInstance().getMode() == 0) {
                        StakeoutController.getInstance().setStartPoint(stakePoint);
                    }
                    else if (StakeoutController.getInstance().getMode() == 2) {
                        StakeoutController.getInstance().setEndPoint(stakePoint);
                    }
                }
            }
        }
        else {
            StakeoutManager.getInstance().setStakePoint(stakePoint);

            // Switches to catch-point mode only when not already in it.
            if (getWorkMode() != WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT) {
                applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT);
            }
        }

        drawPanel.invalidate();

        // Screen point catching ends after each pick, so each catch yields one point.
        drawPanel.setScreenCatchCadPoint(false);
    }

    @Override
    public DrawPanelView getDrawPanel() {
        return drawPanel;
    }
}
