package com.melvilor.survey;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import com.MxDraw.McDbEntity;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MrxDbgSelSet;
import com.MxDraw.MrxDbgUiPrPoint;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.EncodingHelper;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomItemListLayout;
import com.melvilor.base.widget.CustomListItemRow;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.CadCommandType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEntityWrapper;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.CadDrawLibrary;
import com.melvilor.project.CadDrawLibraryManager;
import com.melvilor.project.DrawItemTemplate;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.correct.CorrectFileManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.stakeout.StakeoutController;

import app.cad.entity.BoundedEntity;
import app.cad.entity.EntityRecord;
import app.cad.entity.PolylineElement;
import app.cad.entity.RectEntity;
import app.cad.entity.SplineElement;
import app.cad.tools.SelectionHistory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Activity for CAD stakeout. It builds the function menu, applies draw-library templates to the
 * entity being drawn, and turns CAD command events into messages for messageHandler.
 */
public class MainCadStakeoutActivity extends MxCadEventBaseActivity
        implements View.OnClickListener, ToolMenuClickListener, FunctionDispatcher.FunctionActionListener, RecordViewCallback, DrawPanelView.DrawPanelListener {

    private StakeoutViewHolder viewHolder;
    private boolean activityStarted = false;
    protected boolean cadFileLoaded = false;
    private ArrayList<WorkMode> workModeList = new ArrayList<>();
    private MxCadDrawPanelView drawPanel = null;
    private FunctionType lastFunctionType = FunctionType.FUNCTION_TYPE_NULL;
    private boolean clickPending = false;
    private long lastClickTime = 0L;
    private float lastTouchDistance = 0.0F;
    private double currentCoordinate = 0.0;
    boolean closing = false;
    private boolean autoSelectEnabled = false;

    /**
     * Reports the menu's function id only while the menu panel is visible. A hidden or
     * not-yet-inflated menu reads as FUNCTION_TYPE_NULL.
     */
    @Override
    public FunctionType getFunctionType() {
        View v = (View) findViewById(R.id.layout_menu_content);
        if (v != null && v.getVisibility() == View.VISIBLE) {
            CustomItemListLayout itemListLayout = (CustomItemListLayout) findViewById(R.id.linearLayout_ItemList);
            return FunctionType.fromId(itemListLayout.getFunctionId());
        }

        return FunctionType.FUNCTION_TYPE_NULL;
    }

    @Override
    public void setFunctionType(FunctionType functionType) {
        // Does nothing in any work mode other than CAD function and survey.
        if (getWorkMode() != WorkMode.WORK_MODE_CAD_FUNCTION && getWorkMode() != WorkMode.WORK_MODE_SURVEY) {
            return;
        }

        // Ids in the CAD entity range index the current draw library. START + 3 selects record 3,
        // which matches the ids assigned when the draw menu is filled below.
        if (functionType.getId() >= FunctionType.FUNCTION_TYPE_CAD_ENTITY_START.getId()
                && functionType.getId() <= FunctionType.FUNCTION_TYPE_CAD_ENTITY_END.getId()) {
            CadDrawLibrary drawLibrary = CadDrawLibraryManager.getInstance().getCurrentLibrary();
            if (drawLibrary != null) {
                DrawItemTemplate entityRecord;

                entityRecord = drawLibrary.getRecord(functionType.getId() - FunctionType.FUNCTION_TYPE_CAD_ENTITY_START.getId());
                if (entityRecord != null) {
                    if (!entityRecord.code.isEmpty()) {
                        CadDataManager.getInstance().setCurrentLayerByName(entityRecord.code, entityRecord.index);
                    }

                    setDrawEntityType(entityRecord.entityType);

                    BoundedEntity boundedEntity = CadDataManager.getInstance().getCurrentEntity();
                    // Index 0 leaves the entity's own color unchanged. A non-zero index is used
                    // both as the layer color index above and as the entity color.
                    if (boundedEntity != null && entityRecord.index != 0) {
                        boundedEntity.setColor(entityRecord.index);
                    }
                    if (boundedEntity instanceof PolylineElement) {
                        PolylineElement polyline = (PolylineElement)boundedEntity;
                        polyline.setSpacing(entityRecord.height);
                        polyline.setStyle(entityRecord.sortOrder);
                    } else if (boundedEntity instanceof SplineElement) {
                        SplineElement spline = (SplineElement)boundedEntity;
                        spline.setSpacing(entityRecord.height);
                        spline.setStyle(entityRecord.sortOrder);
                    } else if (boundedEntity instanceof RectEntity) {
                        RectEntity rect = (RectEntity)boundedEntity;
                        rect.setSpacing(entityRecord.height);
                        rect.setStyle(entityRecord.sortOrder);
                    }
                }
            }
            // An entity pick only changes the drawing setup. It never opens or refreshes the menu.
            return;
        }

        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_function_menu);
        // The flag makes sure the stub is inflated only once, because a ViewStub cannot be
        // inflated a second time.
        if (viewStub != null && !autoSelectEnabled) {
            autoSelectEnabled = true;
            viewStub.inflate();
        }

        View v = (View) findViewById(R.id.layout_menu_content);
        if (v == null) {
            return;
        }

        if (functionType != FunctionType.FUNCTION_TYPE_NULL) {
            v.setVisibility(View.VISIBLE);
            CustomItemListLayout itemListLayout = (CustomItemListLayout) findViewById(R.id.linearLayout_ItemList);
            // The item list is rebuilt only when a different function is shown. Asking for the
            // same function again keeps the existing items.
            if (itemListLayout.getFunctionId() != functionType.getId()) {
                // Four columns in landscape, two in portrait.
                final int columnCount = AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;

                itemListLayout.setColumnCount(columnCount);
                itemListLayout.setFunctionId(functionType.getId());
                // The listener is attached only while the list is still empty, so later rebuilds
                // keep the first listener. clearItems below runs after this check.
                if (itemListLayout.getItemCount() <= 0) {
                    itemListLayout.setOnClickListener(new CustomListItemRow.ItemSelectListener() {
                        @Override
                        public void onItemClick(String title, int keyId) {
                            // 正常按钮命令
                            FunctionDispatcher.getInstance().executeFunction(keyId);

                            // Selecting any item runs its command and then closes the menu through
                            // the NULL branch.
                            setFunctionType(FunctionType.FUNCTION_TYPE_NULL);
                        }

                        @Override
                        public void onItemLongClick(String title, int keyId) {
                        }
                    });
                }
                itemListLayout.clearItems();

                switch (functionType) {
                    case FUNCTION_TYPE_CAD_DRAW:
                        CadDrawLibrary drawLibrary;
                        drawLibrary = CadDrawLibraryManager.getInstance().getCurrentLibrary();
                        if (drawLibrary != null) {
                            DrawItemTemplate entityRecord;

                            for (int i = 0; i < drawLibrary.getCount(); i++) {
                                entityRecord = drawLibrary.getRecord(i);

                                // The item id is START + i, so the decode at the top of this
                                // method maps it back to record i.
                                itemListLayout.addItem(entityRecord.name, entityRecord.entityType.getIconId(),
                                        FunctionType.FUNCTION_TYPE_CAD_ENTITY_START.getId() + i);
                            }
                        }

                        if (getWorkMode() == WorkMode.WORK_MODE_SURVEY) {
                            itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_LAYER);
                        }
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_SETTING);
                        break;

                    case FUNCTION_TYPE_CAD_TOOLS:
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_2CIRCLE_INTERSECT_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_4POINT_INTERSECT_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_OBJECT_INTERSECT_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_OFFSET_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_ENTITY_OFFSET);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_DIVIDE_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_DISTANCE_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_INVERT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_EXTEND);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_AREA_DIVISION_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_RECT_OFFSET_POINT);
                        break;

                    default:
                        break;
                }
                itemListLayout.refreshLayout();
            }
        } else {
            v.setVisibility(View.GONE);
        }

        // Sent on every path that gets past the early returns, including the one that hides the
        // menu.
        handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
    }

    @Override
    public void showCollecting(int count, String message) {
        // Message 4 carries the count under "Index" and the text under "Message". If there is no
        // handler, the update is dropped.
        final Message msg = new Message();
        msg.what = 4;

        Bundle data = new Bundle();
        data.putInt("Index", count);
        data.putString("Message", message);

        msg.setData(data);

        if (messageHandler != null)
            messageHandler.sendMessage(msg);
    }

    @Override
    public void hideProgress() {
        final Message msg = new Message();
        msg.what = 5;

        if (messageHandler != null)
            messageHandler.sendMessage(msg);
    }

    // Converts a meter value to the CAD length unit, rounded to the configured number of decimals
    protected double roundToUnitPrecision(double x) {
        double value = CadConfig.getInstance().getLengthUnit().fromMeters(x);

        double decimal = SystemConfig.getInstance().getDistanceDecimal();
        // Rounds half away from zero at the configured decimals. With 2 decimals, -1.235 becomes
        // 0.01 × (long)(123.5 + 0.5) × -1 = -1.24. A setting outside 1..4 returns the converted
        // value unrounded.
        if (decimal == 1) {
            return 0.1 * (long) (0.5 + Math.abs(value) * 10) * (value < 0 ? -1 : 1);
        }
        if (decimal == 2) {
            return 0.01 * (long) (0.5 + Math.abs(value) * 100) * (value < 0 ? -1 : 1);
        }
        if (decimal == 3) {
            return 0.001 * (long) (0.5 + Math.abs(value) * 1000) * (value < 0 ? -1 : 1);
        }
        if (decimal == 4) {
            return 0.0001 * (long) (0.5 + Math.abs(value) * 10000) * (value < 0 ? -1 : 1);
        }

        return value;
    }

    @Override
    public void notifyValue(double value, String message) {
        // For non-point stake types only the message is shown, and an empty message falls back to
        // the settings label. The message must not be null here.
        if (StakeoutController.getInstance().getStakeType() != RoadStakeType.ROAD_STAKE_TYPE_POINT) {
            if (message.isEmpty()) {
                this.setTextViewText(R.id.textView_StakeItem, getString(R.string.button_setting));
            } else {
                this.setTextViewText(R.id.textView_StakeItem, message);
            }
        } else {
            // For point stake, layout mode 2 shows the message as text. Every other mode writes
            // the numeric value into the mileage field.
            if (StakeoutController.getInstance().getEffectiveLayoutMode() == 2) {
                this.setTextViewText(R.id.textView_Mileage, message);
            } else {
                this.setEditTextValue(R.id.editText_Mileage, value);
            }
        }
    }

    @Override
    public void commandEvent(int commandType) {
        CadCommandType commandId = CadCommandType.fromValue(commandType);
        switch (commandId) {
            case COMMAND_TYPE_CAD_OPEN: // Open CAD file
                MxFunction.asyncOpenBufferFile(CorrectFileManager.getInstance().getFilePath());
                break;

            case COMMAND_TYPE_CAD_NEW: // Create a new CAD file
            {
                // Get the project cache path
                final String projectCadFileName = ProjectManager.getInstance().getCachePath() + "/empty.dxf";

                final String textEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();

                try {
                    // 获取基准数据边界
                    double[] minX = new double[1];
                    double[] maxX = new double[1];
                    double[] minY = new double[1];
                    double[] maxY = new double[1];

                    // The bounds are stored before the widening below, so CadDataManager keeps the
                    // unwidened extents.
                    boolean result = StakeoutPointManager.getInstance().computeBounds(minX, minY, maxX, maxY, false);
                    CadDataManager.getInstance().setBounds(minX, maxX, minY, maxY, result);

                    // A span under 0.1 is widened by 1 on each side, so the new drawing never has
                    // zero size. With minX = maxX = 100, the extent becomes 99..101.
                    if (maxX[0] - minX[0] < 0.1) {
                        minX[0] -= 1;
                        maxX[0] += 1;
                    }

                    if (maxY[0] - minY[0] < 0.1) {
                        minY[0] -= 1;
                        maxY[0] += 1;
                    }

                    TextFileAccess accessFile = new TextFileAccess(projectCadFileName);
                    // Open for writing
                    if (accessFile.openForWrite()) {
                        // 读取DXF模板文件
                        AssetManager assetManager = AppHelper.currentActivity.getResources().getAssets();
                        InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open("empty.dxf"));
                        BufferedReader reader = new BufferedReader(inputStreamReader);

                        // 读取DXF模板文件，并写入CAD文件
                        String readBuffer;
                        do {
                            // 读取DXF模板文件的一行数据
                            readBuffer = reader.readLine();
                            if (readBuffer == null) {
                                break;
                            }

                            // The template's code-page line is replaced with the name of the
                            // configured text encoding. Every line is written in that same
                            // encoding.
                            if (readBuffer.equals("ANSI_936")) {

                                readBuffer = EncodingHelper.convertEncoding(textEncoding);
                            }

                            // 写入CAD文件
                            accessFile.writeStringWithCharset(readBuffer + "\r\n", textEncoding);

                            // After an extent or limit header, the template's next four lines
                            // (code 10, value, code 20, value) are skipped and rewritten. Code 10
                            // gets the north (Y) value and code 20 the east (X) value, and %03d
                            // pads the codes to "010" and "020". Headers that share these
                            // four-line groups must keep that layout.
                            if (readBuffer.equals("$EXTMIN") || readBuffer.equals("$LIMMIN")) {
                                reader.readLine();
                                reader.readLine();
                                reader.readLine();
                                reader.readLine();
                                accessFile.writeStringWithCharset(TextUtil.formatString("%03d\r\n%s\r\n%03d\r\n%s\r\n", 10, minY[0], 20, minX[0]), textEncoding);
                            } else if (readBuffer.equals("$EXTMAX") || readBuffer.equals("$LIMMAX")) {
                                reader.readLine();
                                reader.readLine();
                                reader.readLine();
                                reader.readLine();
                                accessFile.writeStringWithCharset(TextUtil.formatString("%03d\r\n%s\r\n%03d\r\n%s\r\n", 10, maxY[0], 20, maxX[0]), textEncoding);
                            }
                        } while (true);

                        accessFile.closeStreams();
                    }
                } catch (Exception ignored) {
                }

                // 打开文件
                MxFunction.asyncOpenFile(projectCadFileName);
            }
            break;
            case COMMAND_TYPE_CAD_LENGTH_UNIT:
                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(62);
                break;

            case COMMAND_TYPE_CAD_CLOSE: // Close CAD
            {
                // The flag is set before newFile so that it is already set when that call runs.
                closing = true;
                MxFunction.newFile();
            }
            break;

            // 屏幕取点
            case COMMAND_TYPE_CAD_SELECT_SCREEN_POINT:
            case COMMAND_TYPE_CAD_SELECT_NAVIGATION_POINT:
            case COMMAND_TYPE_CAD_SELECT_CAD_TEXT_POINT:
            case COMMAND_TYPE_CAD_SELECT_CALIBRATION_POINT:
            case COMMAND_TYPE_CAD_SELECT_AREA_MEASURE_POINT:
            case COMMAND_TYPE_CAD_SELECT_DISTANCE_MEASURE_POINT:
            case COMMAND_TYPE_CAD_SELECT_ANGLE_MEASURE_POINT:
            case COMMAND_TYPE_CAD_SELECT_POINT_STAKE:
                {
                    // 命令行提示：选择位置点
                    // Create the point input
                    MrxDbgUiPrPoint pFunction = new MrxDbgUiPrPoint();

                    pFunction.setOffsetInputPostion(true);

                    // Obtain the input point
                    if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_CALIBRATION_POINT
                            || (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_POINT_STAKE
                                    && (CadConfig.getInstance().getCatchPointMode() & 0x00010000L) <= 0)) {
                        // Touch type 8 applies to calibration picks, and to point-stake picks
                        // while catch-mode bit 0x00010000 is clear.
                        pFunction.setToucheType(8L);
                    }
                    // Any result other than 1 ends the command without sending a message.
                    if (pFunction.go() != 1)
                    {
                        return;
                    }

                    // Selected point
                    McGePoint3d pt = pFunction.value();

                    // Calibration points keep raw drawing coordinates in drawing units. All other
                    // picks are converted to meters, through the UCS when it is enabled. Z is
                    // converted but never passed through the UCS transform.
                    if (commandId != CadCommandType.COMMAND_TYPE_CAD_SELECT_CALIBRATION_POINT) {
                        if (CadSettings.ucsEnabled) {
                            UnitType unitType = CadConfig.getInstance().getLengthUnit();
                            double[] cooord = MxFunction.wcsToUcs(pt.x, pt.y, 0);
                            pt.x = unitType.toMeters(cooord[0]);
                            pt.y = unitType.toMeters(cooord[1]);
                            pt.z = unitType.toMeters(pt.z);
                        } else {
                            // 距离量纲换算到内部单位(米)
                            UnitType unitType = CadConfig.getInstance().getLengthUnit();
                            pt.x = unitType.toMeters(pt.x);
                            pt.y = unitType.toMeters(pt.y);

                            pt.z = unitType.toMeters(pt.z);
                        }
                    }

                    // Each pick command maps to its own message code for the handler. Point stake
                    // also sends PointID -1.
                    Message msg = new Message();
                    if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_SCREEN_POINT) {
                        msg.what = 66;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_CAD_TEXT_POINT) {
                        msg.what = 67;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_CALIBRATION_POINT) {
                        msg.what = 72;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_NAVIGATION_POINT) {
                        msg.what = 71;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_AREA_MEASURE_POINT) {
                        msg.what = 68;
                    }
                    else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_ANGLE_MEASURE_POINT) {
                        msg.what = 70;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_DISTANCE_MEASURE_POINT) {
                        msg.what = 69;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_POINT_STAKE) {
                        msg.what = 65;
                        msg.getData().putLong("PointID", -1);
                    }

                    // North comes from y and east from x.
                    msg.getData().putDouble("PointNorth", pt.y);
                    msg.getData().putDouble("PointEast", pt.x);
                    msg.getData().putDouble("PointHeight", pt.z);

                    if (messageHandler != null) {
                        messageHandler.sendMessage(msg);
                    }
                }
                break;

            // 强制刷新
            case COMMAND_TYPE_CAD_REGEN_EX: {
                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(56);
            }
            break;

            case COMMAND_TYPE_CAD_ZOOM_ALL: {
                // Message 55 after a view change redraws the screen.
                MxCadDrawPanelView.zoomToRange();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(55);
            }
            break;

            case COMMAND_TYPE_CAD_ZOOM_IN: {
                MxCadDrawPanelView.zoomInRange();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(55);
            }
            break;

            case COMMAND_TYPE_CAD_ZOOM_OUT: {
                MxCadDrawPanelView.zoomOutRange();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(55);
            }
            break;

            case COMMAND_TYPE_CAD_MOVE_CENTER: {
                drawPanel.moveToCurrentLocation();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(55);
            }
            break;

            case COMMAND_TYPE_CAD_MOVE_NEH: {
                drawPanel.moveToPendingCoord();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(55);
            }
            break;

            case COMMAND_TYPE_CAD_ZOOM_ROTATION:
                if (MxCadDrawPanelView.alignRotation()) {
                    // Refresh
                    if (messageHandler != null)
                        messageHandler.sendEmptyMessage(55);
                }
                break;

            case COMMAND_TYPE_CAD_CLEAR_SELECT:
                // The screen is refreshed only if a point was actually selected.
                if (CadDataManager.getInstance().getSelectedPoint() != null) {
                    CadDataManager.getInstance().setSelectedPoint(null);
                    // 刷新屏幕上的点位
                    if (messageHandler != null)
                        messageHandler.sendEmptyMessage(54);
                }
                break;

            case COMMAND_TYPE_CAD_CLEAR_MX_SELECT:
                MxFunction.clearSelect();
                break;

            case COMMAND_TYPE_CAD_EXPLODE: {
                EntityRecord record = CadDataManager.getInstance().getSelectedPoint();
                if (record == null) {
                    break;
                }

                try {
                    MxCadEntityWrapper warpEntity = (MxCadEntityWrapper) record.geometry;
                    McDbEntity pEntity = warpEntity.getNativeEntity();
                    long[] pEntityArr = pEntity.explode();

                    // The original entity is deleted only when explode returns more than one
                    // piece. With zero or one piece it stays. The selection is cleared in both
                    // cases, and also after an exception.
                    if (pEntityArr != null && pEntityArr.length > 1) {
                        MxFunction.deleteObject(pEntity.m_lId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CadDataManager.getInstance().setSelectedPoint(null);

                // 刷新屏幕上的点位
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(54);
                }
            }
            break;

            case COMMAND_TYPE_CAD_DRAW: {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(55);
                }
            } break;

            // 删除选择的测量数据
            case COMMAND_TYPE_CAD_DELETE_OBJECT:
            {
                EntityRecord record = CadDataManager.getInstance().getSelectedPoint();
                if (record == null) {
                    break;
                }

                // The selected record's bounds must be a BoundedEntity, or this cast throws.
                CadDataManager.getInstance().deleteEntity((BoundedEntity)record.bounds);
                CadDataManager.getInstance().clearSelection();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(54);
            }
            break;

            case COMMAND_TYPE_CAD_USER_SELECT: {
                MrxDbgSelSet pSelectionSet = new MrxDbgSelSet();
                pSelectionSet.userSelect();
                ArrayList<Long> selection = new ArrayList<>();

                for (int i = 0; i < pSelectionSet.size(); i++) {
                    selection.add(pSelectionSet.at(i));
                }

                SelectionHistory.getInstance().setPendingIds(selection);
                // Blocks the calling thread, polling every 20 ms, while the panel stays in
                // multi-select mode. Whenever the history empties, the CAD selection is cleared,
                // the screen redrawn and the user asked again. New ids are appended to the same
                // list, so earlier picks are passed along again.
                while (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_MULTI_SELECT) {
                    if (SelectionHistory.getInstance().getCount() > 0) {
                    } else {
                        MxFunction.clearSelect();
                        messageHandler.sendEmptyMessage(55);

                        pSelectionSet.userSelect();
                        for (int i = 0; i < pSelectionSet.size(); i++) {
                            selection.add(pSelectionSet.at(i));
                        }
                        SelectionHistory.getInstance().setPendingIds(selection);
                    }

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            default:
                break;
        }
    }

}
