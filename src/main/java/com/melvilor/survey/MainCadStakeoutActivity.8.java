package com.melvilor.survey;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCompass;
import com.melvilor.base.widget.CustomInfoView;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomToolMenu;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.CadCommandType;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager;
import com.melvilor.setting.correct.CorrectFileManager;
import com.melvilor.software.settings.CadTextSettings;
import com.melvilor.software.settings.DisplayInfoService;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.display.CustomDisplayItem;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionDispatcher.EventType;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.OffsetPointSaveActivity;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.record.SurveyPointRecord;
import com.melvilor.survey.record.SurveyPointSaveActivity;
import com.melvilor.survey.record.TpsPointSaveActivity;
import com.melvilor.survey.record.TpsSurveyRecorder;
import app.cad.entity.AngleElement;
import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CountElement;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.LengthElement;
import app.cad.entity.PointEntity;
import app.cad.entity.StakeoutPointEntity;
import app.cad.entity.TextElement;
import app.cad.tools.ToolManager;
import app.survey.config.TiltMode;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

//CAD界面
public class MainCadStakeoutActivity extends MxCadEventBaseActivity implements View.OnClickListener, ToolMenuClickListener, FunctionDispatcher.FunctionActionListener, RecordViewCallback, DrawPanelView.DrawPanelListener {

    private MxCadDrawPanelView drawPanel = null;
    private boolean electronBubbleOff = false;

    private long m_lRecordStartTime = 0L;

    private double currentCoordinate = 0;
    private boolean stateFlag = false;

    /**
     * Reset priority is an active tool, then an entity being edited, then plain CAD mode, then
     * everything else. Only plain CAD mode hides the bottom menu.
     */
    private void resetBottomMenu()
    {
        m_lRecordStartTime = 0;
        if (ToolManager.getInstance().hasTool())
        {
            handleCommand(EntityType.ENTITY_TYPE_NULL);

            onEntityClicked(null, 0, 0);

            setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
        }
        else if(CadDataManager.getInstance().hasEntity())
        {
            // The edited entity is restored before the panel is cleared, so unconfirmed changes
            // are dropped instead of kept.
            CadDataManager.getInstance().restoreEditingEntity();
            onToolMenuClicked(FunctionType.FUNCTION_TYPE_NULL);
            refreshEntityPanel(EntityType.ENTITY_TYPE_NULL);

            onEntityClicked(null, 0, 0);

            exitMultiSelect();
            setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
        }
        else if(getWorkMode().isCadMode())
        {
            CadDataManager.getInstance().setSelectedPoint(null);

            onEntityClicked(null, 0, 0);

            setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);
            setViewVisibility(R.id.linearLayout_SelectButton, View.GONE);
            exitMultiSelect();
        }
        else
        {
            onEntityClicked(null, 0, 0);

            exitMultiSelect();
            setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
        }
    }

    private void confirmFunctionValue(boolean isAccess)
    {
        if(ToolManager.getInstance().isReady())
        {
            // A visible OK button means a typed value may still be pending. It is applied before
            // the tool finishes, and a rejected value returns early so the tool stays open for
            // correction.
            if(findViewById(R.id.button_function_value_ok).getVisibility() == View.VISIBLE)
            {
                if(!applyFunctionValue())
                {
                    return;
                }
            }

            ToolManager.getInstance().finishTool();
            handleCommand(EntityType.ENTITY_TYPE_NULL);
            
            setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
        }
        else if(CadDataManager.getInstance().hasEntity())
        {
            BoundedEntity entity = CadDataManager.getInstance().getCurrentEntity();
            int nOldColor = entity.getColor();

            boolean bChanged = CadDataManager.getInstance().finishEditing(isAccess);

            // The panel is closed and the menu reset first. Only if the edit changed something is
            // the panel reopened for the same entity type, so editing continues on the resulting
            // entity.
            refreshEntityPanel(EntityType.ENTITY_TYPE_NULL);
            resetBottomMenu();

            if(entity != null && bChanged)
            {
                refreshEntityPanel(entity.getEntityType());

                BoundedEntity entityNew = CadDataManager.getInstance().getCurrentEntity();
                if (entityNew != null )
                {
                    entityNew.setColor(nOldColor);
                }
            }
        }
    }
    
    private boolean applyFunctionValue()
    {
        if(ToolManager.getInstance().hasTool() || CadDataManager.getInstance().hasEntity())
        {
            ElementType type = ElementType.ELEMENT_TYPE_NULL;
            if(ToolManager.getInstance().hasTool())
            {
                type = ToolManager.getInstance().getElementType();
            }
            else if(CadDataManager.getInstance().hasEntity())
            {
                type = CadDataManager.getInstance().getElementType();
            }

            BaseElement element = null;

            if(type == ElementType.ELEMENT_TYPE_TEXT)
            {
                element = new TextElement();
                ((TextElement)element).label = getViewText(R.id.text_function_value);
                if(((TextElement)element).label.isEmpty())
                {
                    showToast(getString(R.string.string_prompt_input_can_not_none));
                    return false;
                }

                ((TextElement)element).northing = CadTextSettings.getInstance().getTextHeight();
                // A configured text height below 0.0001 counts as unset. The fallback is 14sp
                // converted to map length at the current zoom, so the label draws at a readable
                // screen size.
                if(((TextElement)element).northing < 0.0001)
                {
                    ((TextElement)element).northing = getDrawPanel().getScreenMapConvert().screenToMapLength(AppHelper.spToPx(this, 14));
                }
            }
            else if(type == ElementType.ELEMENT_TYPE_LENGTH)
            {
                String strValue = getViewText(R.id.text_function_value);
                if(strValue.isEmpty())
                {
                    showToast(getString(R.string.string_prompt_input_can_not_none));
                    return false;
                }

                element = new LengthElement();

                ((LengthElement)element).length = ProjectManager.getInstance().getLengthUnit().toInternalLength(NumberParser.v(strValue));
            }
            else if(type == ElementType.ELEMENT_TYPE_ANGLE)
            {
                String strValue = getViewText(R.id.text_function_value);
                if(strValue.isEmpty())
                {
                    showToast(getString(R.string.string_prompt_input_can_not_none));
                    return false;
                }

                element = new AngleElement();
                ((AngleElement)element).angle = NumberParser.v(strValue);
            }
            else if(type == ElementType.ELEMENT_TYPE_NUMBER)
            {
                String strValue = getViewText(R.id.text_function_value);
                if(strValue.isEmpty())
                {
                    showToast(getString(R.string.string_prompt_input_can_not_none));
                    return false;
                }

                element = new CountElement();
                ((CountElement)element).count = NumberParser.w(strValue);
            }

            // An element type outside these four adds nothing, yet the method still returns true,
            // so confirmFunctionValue goes on to finish the tool.
            if(element != null)
            {
                if(ToolManager.getInstance().hasTool())
                {
                    ToolManager.getInstance().addElement(element);
                    
                    refreshFunctionPanel();
                    
                    setViewText(R.id.text_function_value, ToolManager.getInstance().getValueText());
                }
                else if(CadDataManager.getInstance().hasEntity())
                {
                    CadDataManager.getInstance().canApplyOption(element);
                    
                    refreshFunctionPanel();
                }
            }
        }

        return true;
    }

    private void showFunctionValue()
    {
        if(ToolManager.getInstance().hasTool())
        {
            BaseElement element = ToolManager.getInstance().getLastElement();
            // The last element is removed whatever its type. The field is then refilled so the
            // value can be edited and confirmed again. An AngleElement, or no element, leaves the
            // field text as it was.
            ToolManager.getInstance().removeLastElement();

            if(element instanceof CountElement)
            {
                setViewText(R.id.text_function_value, TextUtil.formatInt(((CountElement)element).count));
            }
            else if(element instanceof LengthElement)
            {
                setViewText(R.id.text_function_value, TextUtil.formatDoubleAuto(ProjectManager.getInstance().getLengthUnit().toDisplayLength(((LengthElement)element).length), true));
            }
            else if(element instanceof TextElement)
            {
                setViewText(R.id.text_function_value, TextUtil.formatTrimmed(((TextElement)element).label, true));
            }

            refreshFunctionPanel();
        }
        else if(CadDataManager.getInstance().hasEntity())
        {
            CadDataManager.getInstance().clearSelection();

            refreshFunctionPanel();
        }
    }

    /**
     * Returns false when the correction file cannot be written. Only a successful path is logged.
     */
    private boolean saveCorrectionFile()
    {
        String strPathName = CorrectFileManager.getInstance().getFilePath();
        if (MxFunction.writeFile(strPathName))
        {
            AppHelper.logDebug(strPathName);

            return true;
        }
        
        return false;
    }

    private void startPointSave()
    {
        // The save dialog opens only when the point type is selectable and enter-confirm is on.
        // Otherwise the current record is taken directly and at most the sketch screen opens.
        if(PointSurveyConfig.getInstance().isTypeSelectable()
                && PointSurveyConfig.getInstance().isEnterConfirmEnabled())
        {
            Intent record = null;
            if(AppHelper.isTpsDevice())
            {
                record = new Intent(AppHelper.currentActivity, TpsPointSaveActivity.class);
            }
            else if((DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY 
                    || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6
                    || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
                   && RecordBase.getInstance().getHeight() > 0.0001)
            {
                record =  new Intent(AppHelper.currentActivity, OffsetPointSaveActivity.class);
            }
            else
            {
                record = new Intent(AppHelper.currentActivity, SurveyPointSaveActivity.class);
            }

            // The function id serves as the request code, so the result can be matched to point
            // survey.
            startActivityForResult(record, FunctionType.FUNCTION_TYPE_POINT_SURVEY.getId());
        }
        else
        {
            SurveyPointRecord point = null;
            if (AppHelper.isTpsDevice()) {
                point = TpsSurveyRecorder.getInstance().getRecord();
            } else {
                point = RecordBase.getInstance().getRecord();
            }

            // Name and code are refreshed even when no record was obtained.
            refreshNameAndCode();

            if (point != null && PointSurveyConfig.getInstance().isSketchEnabled()) {
                //start sketch edit
                Intent intentSketch = new Intent(AppHelper.currentActivity, PhotoSketchActivity.class);
                intentSketch.putExtra("AutoFinish", PointSurveyConfig.getInstance().isSketchAutoFinish());
                // The record goes to the sketch screen through a static field, not the intent, so
                // it must be set before the activity starts.
                PhotoSketchActivity.sketchRecord = point;
                // 233 is the request code the result for the sketch screen comes back with.
                startActivityForResult(intentSketch, 233);
            }
        }
    }
    
    // 导航
    @Override
    public void onNavigationTarget(String pointNO, double dNorth, double dEast, double dHeigth) {
        // Map apps take latitude and longitude, so the projected north/east/height goes through
        // the current coordinate system first.
        tagBLHCoord blh = CoordSystemManager.getInstance().toBLH(dNorth, dEast, dHeigth);

        try {
            Uri mUri = Uri.parse("google.navigation:q=" + blh.getLatitude() + "," + blh.getLongitude());
            Intent mIntent = new Intent(Intent.ACTION_VIEW,mUri);

            // If Google Maps is disabled or nothing handles the navigation URI, a plain geo: URI
            // is tried. If that also resolves to no activity, nothing is started.
            if(AppHelper.isGoogleMapsDisabled() ||
                    mIntent.resolveActivity(Cocos2dxActivity.getContext().getPackageManager()) == null) {
                mUri = Uri.parse("geo:" + blh.getLatitude() + "," + blh.getLongitude());
                mIntent = new Intent(Intent.ACTION_VIEW,mUri);
                if(mIntent.resolveActivity(Cocos2dxActivity.getContext().getPackageManager()) != null) {
                    startActivity(mIntent);
                }
            } else {
                // Pinning the package sends the intent straight to Maps without a chooser.
                mIntent.setPackage("com.google.android.apps.maps");
                startActivity(mIntent);
            }

        }
        catch (Exception e)
        {

        }

    }

    @Override
    public void showMessage(boolean isValid, String strMessage) {
        // The UI update is posted through messageHandler so it runs on the handler's thread. With
        // no handler the message is dropped.
        Message msg = new Message();
        msg.what = 3; // 标识消息的标识(相当于Intent的Action)
        Bundle bundle = new Bundle(); // 存放数据
        bundle.putBoolean("Valid", isValid);
        bundle.putString("Error", strMessage);
        msg.setData(bundle);
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);// 向Handler发送消息，更新UI
        }
    }

    @Override
    public void refreshView() {
        setViewVisibility(R.id.linearLayout_Progress, View.GONE);
        ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
        updateRecordButton();
    }

    @Override
    public void onStakeoutPoint(PointEntity pointEntity)
    {
        // 放样界面选择了放样点
        if(StakeoutSettings.getInstance().isArrowEnabled())
        {
            // Picking a stakeout point turns the arrow option off, and the menu is refreshed so
            // its state matches.
            StakeoutSettings.getInstance().setArrowEnabled(false);
            FunctionDispatcher.getInstance().refreshMenu();
        }
        
        // A StakeoutPointEntity is kept as is; any other point entity contributes only its point
        // data.
        if(pointEntity instanceof StakeoutPointEntity)
        {
            StakeoutPointManager.getInstance().setStakeoutPoint((StakeoutPointEntity) pointEntity);
        }
        else
        {
            StakeoutPointManager.getInstance().setStakeoutPointData(pointEntity.getPointData());
        }

        // 放样模式
        if(getWorkMode() == WorkMode.WORK_MODE_SURVEY)
        {
            applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_POINT);
        }
        
        handleEvent(EventType.EVENT_TYPE_REFRESH_NAME_CODE);
        handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
    }

    @Override
    public void handleEvent(EventType type)
    {
        switch (type)
        {
            case EVENT_TYPE_ZOOM_ALL:
                if (drawPanel != null) {
                    drawPanel.zoomAll();
                }
                break;

            case EVENT_TYPE_MOVE_TO_CENTER:
                if (drawPanel != null) {
                    drawPanel.moveToCenter();
                }
                break;

            case EVENT_TYPE_REDRAW_MAP:
                getDrawPanel().getScreenMapConvert().redraw();
                break;

            case EVENT_TYPE_REFRESH_MAP:
                getDrawPanel().getScreenMapConvert().refresh();
                updateStakeoutDisplay();
                break;
            case EVENT_TYPE_REFRESH_MENU:
                {
                    // While the move lock is active, name, code and the info view cannot be
                    // edited.
                    boolean bActive = !FunctionType.FUNCTION_TYPE_MOVE_LOCK.isActive();
                    setViewEnabled(R.id.editText_Name, bActive);
                    setViewEnabled(R.id.editText_Code, bActive);
                    setViewEnabled(R.id.custom_display_info_view, bActive);

                    // The road controls are toggled only while the road panel is shown.
                    if(getViewVisibility(R.id. linearLayout_Road) == View.VISIBLE)
                    {
                        setViewEnabled(R.id.dropDownSpinnerStakeMode, bActive);
                        setViewEnabled(R.id.dropDownSpinnerStakeType, bActive);
                        setViewEnabled(R.id.dropDownSpinnerMileageType, bActive);
                        setViewEnabled(R.id.dropDownSpinnerOffsetType, bActive);
                        setViewEnabled(R.id.editText_Offset, bActive);
                        setViewEnabled(R.id.editText_Mileage, bActive);
                    }

                    // 显示窗口字段信息
                    CustomDisplayItem currentDisplay = DisplayInfoService.getInstance().getDisplayItem(getWorkMode());

                    // 底部菜单
                    CustomToolMenuHorizontal fragmentBottom = ((CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom));
                    fragmentBottom.clear();
                    ArrayList<Integer> listFunction = currentDisplay.getBottomFunctions();
                    for (int i = 0; i < listFunction.size(); ++i) {
                        fragmentBottom.addItem(FunctionType.fromId(listFunction.get(i)));
                    }
                    fragmentBottom.refresh();


                    // 顶部菜单
                    CustomToolMenuHorizontal fragmentHorizontal = ((CustomToolMenuHorizontal) findViewById(R.id.tool_menu_top));
                    fragmentHorizontal.clear();
                    fragmentHorizontal.addItem(FunctionType.FUNCTION_TYPE_CLOSE);
                    // Pile items appear only in mountain stakeout.
                    if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN)
                    {
                        fragmentHorizontal.addItem(FunctionType.FUNCTION_TYPE_START_PILE);
                        fragmentHorizontal.addItem(FunctionType.FUNCTION_TYPE_MID_PILE);
                        fragmentHorizontal.addItem(FunctionType.FUNCTION_TYPE_END_PILE);
                    }
                    fragmentHorizontal.refresh();
                    
                    if (getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT)
                    {
                        boolean isBackgroundWhite = CadConfig.getInstance().isBackgroundWhite();
                        ((CustomCompass)findViewById(R.id.compassState)).setNorthUp(isBackgroundWhite);
                        setViewVisibility(R.id.custom_title_text_title, isBackgroundWhite ? View.GONE : View.VISIBLE);
                        
                        setViewVisibility(R.id.linearLayout_RTK, isBackgroundWhite ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.imageButton_Record, isBackgroundWhite ? View.VISIBLE : View.INVISIBLE);

                        {
                            View viewINS_State = findViewById(R.id.linearLayout_ins_state);
                            // Views already GONE stay GONE, so their availability set elsewhere is
                            // not overridden. INVISIBLE is used instead of GONE to keep the layout
                            // from shifting when the background changes.
                            if(viewINS_State.getVisibility() != View.GONE)
                            {
                                viewINS_State.setVisibility(isBackgroundWhite ? View.VISIBLE : View.INVISIBLE);
                            }

                            View viewImu = findViewById(R.id.imageButton_Imu);
                            if(viewImu.getVisibility() != View.GONE)
                            {
                                viewImu.setVisibility(isBackgroundWhite ? View.VISIBLE : View.INVISIBLE);
                            }

                            View viewSave = findViewById(R.id.imageButton_Save);
                            if(viewSave.getVisibility() != View.GONE)
                            {
                                viewSave.setVisibility(isBackgroundWhite ? View.VISIBLE : View.INVISIBLE);
                            }
                        }
                    }
                    
                    if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD
                            || getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT)
                    {
                        // With enter-confirm on, the record panel is hidden in road and object
                        // stakeout.
                        setViewVisibility(R.id.linearLayout_Record, PointSurveyConfig.getInstance().isEnterConfirmEnabled() ? View.GONE : View.VISIBLE);
                    }                    

                    // 左侧菜单
                    CustomToolMenu leftMenu = (CustomToolMenu) findViewById(R.id.tool_menu_left);
                    leftMenu.clear();

                    ArrayList<Integer> listLeftFunction = currentDisplay.getLeftFunctions();
                    if(!getWorkMode().isCadMode())
                    {
                        if(DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey
                                && !electronBubbleOff)
                        {
                            // The bubble is removed first so it can never appear twice. With at
                            // least three entries it goes into the third slot, for example
                            // [A,B,C,D] becomes [A,B,bubble,C,D]. Otherwise it is appended.
                            listLeftFunction.remove(Integer.valueOf(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId()));
                            if(listLeftFunction.size() >= 3)
                            {
                                listLeftFunction.add(2, FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId());        
                            }
                            else
                            {
                                listLeftFunction.add(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId());            
                            }
                        }
                        else
                        {
                            listLeftFunction.remove(Integer.valueOf(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId()));
                        }

                        // Laser power is offered only when a device type is set.
                        if(DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_NULL)
                        {
                            listLeftFunction.remove(Integer.valueOf(FunctionType.FUNCTION_TYPE_LASER_POWER.getId()));
                        }
                    }
                    
                    // Entries the current device or app does not support are skipped rather than
                    // shown disabled.
                    for (int i = 0; i < listLeftFunction.size(); ++i)
                    {
                        FunctionType functionType = FunctionType.fromId(listLeftFunction.get(i));
                        if((functionType == FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE && !TpsDeviceCommand.getInstance().needsPolling())
                                || (functionType == FunctionType.FUNCTION_TYPE_OPEN_CAMERA && !DeviceManager.getInstance().getDeviceType().isTxOrGoodSurveyType())
                                || ((functionType == FunctionType.FUNCTION_TYPE_PPK_SURVEY || functionType == FunctionType.FUNCTION_TYPE_DEVICE_STATIC_RECORD)&& !DeviceCommand.getInstance().supportsStaticRecord())
                                || (functionType == FunctionType.FUNCTION_TYPE_DEVICE_RESET && !DeviceCommand.getInstance().supportsReset())
                                || (functionType == FunctionType.FUNCTION_TYPE_CAD_LAYER && !AppHelper.getAppId().hasCadLayer()))
                        {
                            continue;
                        }

                        leftMenu.addItem(FunctionType.fromId(listLeftFunction.get(i)));
                    }
                    leftMenu.refresh();
                }
                break;

            case EVENT_TYPE_REFRESH_ANTENNA:
                if (messageHandler != null)
                {
                    messageHandler.sendEmptyMessage(18);
                }
                break;
                
            case EVENT_TYPE_REFRESH_NAME_CODE:
            {
                if (messageHandler != null)
                {
                    messageHandler.sendEmptyMessage(2);
                }

                updateDisplayBar();
            }
                break;

            case EVENT_TYPE_REFRESH_DISPLAY:
            {
                CustomDisplayItem currentDisplay = DisplayInfoService.getInstance().getDisplayItem(getWorkMode());
                CustomInfoView customInfoView = (CustomInfoView) findViewById(R.id.custom_display_info_view);
                customInfoView.setDisplayItems(currentDisplay.getDisplayItems());

                setViewVisibility(R.id.layout_des_direction, SurveyManager.getInstance().isShowDirection() ? View.VISIBLE : View.GONE);
                setViewVisibility(R.id.imageView_ImageCompass,
                        AppHelper.getAppId() == AppId.APP_ID_SURVEY_K_PAD && !AppHelper.isTpsDevice()
                                ? getViewVisibility(R.id.layout_des_direction) : View.GONE);

                updateDisplayBar();
            }
                break;

            default:
                break;
        }
    }

    // 菜单栏处理
    @Override
    public void handleCommand(EntityType entityType)
    {
        // The command is set on ToolManager before the panels are updated, since getFunctionIcon
        // and refreshFunctionPanel read from it.
        ToolManager.getInstance().setCommand(entityType);

        if (entityType == EntityType.ENTITY_TYPE_NULL)
        {
            // A null command returns to entity selection. If an entity is being edited, the screen
            // switches to point selection and the function panel stays open.
            drawPanel.resetClickMode(ScreenClickMode.MODE_CLICK_TOOLS_SELECT_ENTITY);
            
            if(CadDataManager.getInstance().hasEntity())
            {
                setViewVisibility(R.id.linearLayout_Function, View.VISIBLE);

                drawPanel.setScreenClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT);

                setFunctionInfoIcon(CadDataManager.getInstance().getFunctionIcon());

                refreshFunctionPanel();
            }
            else
            {
                setViewVisibility(R.id.linearLayout_Record, View.VISIBLE);
                setViewVisibility(R.id.linearLayout_SurveySettings, View.VISIBLE);
                setViewVisibility(R.id.linearLayout_Function, View.GONE);
            }
        }
        else if (entityType == EntityType.ENTITY_TYPE_MULTI_DELETE)
        {
            // Multi-delete toggles: a second press leaves multi-select.
            if(ScreenClickMode.MODE_CLICK_SCREEN_MULTI_SELECT == drawPanel.getScreenClickMode())
            {
                exitMultiSelect();
            }
            else
            {
                drawPanel.setScreenClickMode(ScreenClickMode.MODE_CLICK_SCREEN_MULTI_SELECT);
                setViewVisibility(R.id.linearLayout_MultiSelectButton, View.VISIBLE);
                MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_USER_SELECT.getValue());
                setViewVisibility(R.id.linearLayout_Record, View.GONE);
                
                // Layouts without linearLayout_Custom also hide settings and the bottom menu
                // during multi-select.
                if (findViewById(R.id.linearLayout_Custom) == null)
                {
                    setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);
                    setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);
                }
            }
        }
        else
        {
            setViewVisibility(R.id.linearLayout_Function, View.VISIBLE);
            setViewVisibility(R.id.linearLayout_SelectButton, View.GONE);
            // Starting a drawing tool discards any entity edit in progress.
            CadDataManager.getInstance().clearEditingEntity();

            exitMultiSelect();
            
            drawPanel.setScreenClickMode(ScreenClickMode.MODE_CLICK_TOOLS_SELECT_ENTITY);

            setViewText(R.id.text_function_value, "");

            setFunctionInfoIcon(ToolManager.getInstance().getFunctionIcon());

            exitMultiSelect();

            refreshFunctionPanel();
        }

        // The function panel and the bottom menu are never shown together.
        if (findViewById(R.id.linearLayout_Function).getVisibility() == View.VISIBLE)
        {
            setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);
        }

        // The menu is rebuilt last so it reflects the new command state.
        handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
    }

    /**
     * Marks the record button as active and replaces the continue button with the collection
     * progress timer.
     */
    @Override
    public void updateProgress(int step, int maxStep)
    {
        ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(true);
        updateRecordButton();

        setViewVisibility(R.id.button_Continue, View.GONE);
        setViewVisibility(R.id.linearLayout_Progress, View.VISIBLE);
        CustomTimerView customTimerView = (CustomTimerView) findViewById(R.id.timerView);
        customTimerView.setDrawBackground(-2);

        customTimerView.setMode(step);
        customTimerView.setMaxValue(maxStep);
        customTimerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
    }
}
