package com.melvilor.survey.display;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.goodsurvey.tiltlaserlibrary.TiltLaserMethod;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.ToolsInputAngleActivity;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.activity.EntityCadDrawLibraryActivity;
import com.melvilor.cad.mxcad.CadCommandType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.mxcad.MxCadBlockLibraryActivity;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadFileOpenRecordActivity;
import com.melvilor.cad.three_dimensional.CadView3DActivity;
import com.melvilor.cloud.InputDownloadCodeActivity;
import com.melvilor.cloud.InputShareCodeActivity;
import com.melvilor.cloud.TpsRemoteLoginUploadActivity;
import com.melvilor.custom.StaticPointStakeoutActivity;
import com.melvilor.device.command.CameraType;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.connect.WifiConnectHelper;
import com.melvilor.device.laser.FloatType;
import com.melvilor.device.laser.FloatWindowManager;
import com.melvilor.device.laser.overlay.OverlayPermissionChecker;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.device.setting.RecordStaticDataActivity;
import com.melvilor.device.setting.SdkRegisterActivity_GoodSurvey;
import com.melvilor.device.tps.command.TpsCommand;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.device.tps.setting.TpsEnterValueActivity;
import com.melvilor.device.tps.setting.TpsSurveyHeightSettingActivity;
import com.melvilor.gis.activity.DicEntityManageActivity;
import com.melvilor.gis.activity.GisEntityLibraryActivity;
import com.melvilor.instasdk.Insta360CameraActivity;
import com.melvilor.layer.LayerManager;
import com.melvilor.layer.LayerSettingActivity;
import com.melvilor.layer.wms.WmsServerConfigManageActivity;
import com.melvilor.lineroadlib.CrossSectionType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricSurveyConfig;
import com.melvilor.project.config.PilingStakeoutConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.project.config.SurveyOptionConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointLibraryPointAddActivity;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.PointSearchActivity;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakePointDetailsActivity;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.setting.correct.CalibrationModelSettingActivity;
import com.melvilor.setting.correct.MxCadCorrectParameterActivity;
import com.melvilor.setting.correct.OffsetPointCorrectCalculateActivity;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.DrawPanelView;
import com.melvilor.survey.PhotoStakeoutActivity;
import com.melvilor.survey.PhotoStakeoutActivity_Alpha;
import com.melvilor.survey.PhotoStakeoutActivity_TX;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.ScreenClickMode;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.curve.CurveLibraryActivity;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.electric.ElectricAngleBisectorStakeActivity;
import com.melvilor.survey.electric.ElectricLineActivity;
import com.melvilor.survey.electric.ElectricLineStakeout;
import com.melvilor.survey.electric.ElectricPointCustomLibraryActivity;
import com.melvilor.survey.electric.ElectricStakeout;
import com.melvilor.survey.electric.ElectricTowerStakeActivity;
import com.melvilor.survey.electric.SurveyType;
import com.melvilor.survey.electric.TowerPointLibraryActivity;
import com.melvilor.survey.electric.dh.ElectricPointLibraryActivity_DH;
import com.melvilor.survey.electric.sw.ElectricPointLibraryActivity_SW;
import com.melvilor.survey.piling.PilingStakeoutManager;
import com.melvilor.survey.railway.RailwayAddPegActivity;
import com.melvilor.survey.railway.RailwayAssistRoadListActivity;
import com.melvilor.survey.railway.RailwaySkewObjectLibraryManageActivity;
import com.melvilor.survey.railway.RailwayStakeManager;
import com.melvilor.survey.railway.RailwayStakeObjectNodeListActivity;
import com.melvilor.survey.railway.RailwayStakeoutTransectSettingActivity;
import com.melvilor.survey.railway.RailwayTransectListManageActivity;
import com.melvilor.survey.record.ControlPointSurveyActivity;
import com.melvilor.survey.record.TextPointSurveyActivity;
import com.melvilor.survey.record.TiltLaserRecord;
import com.melvilor.survey.record.TpsAngleOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsCylinderOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsDistanceOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsMultiplePointSurveyActivity;
import com.melvilor.survey.record.TpsPlaneOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsPointSurveyActivity;
import com.melvilor.survey.record.TpsRemoteHeightSurveyActivity;
import com.melvilor.survey.road.ConicalSlopeLibraryManageActivity;
import com.melvilor.survey.road.MeasurePointCalculateActivity;
import com.melvilor.survey.road.RoadBridgeLibraryManageActivity;
import com.melvilor.survey.road.RoadCheckCalculateActivity;
import com.melvilor.survey.road.RoadDesignMapActivity;
import com.melvilor.survey.road.RoadLibraryActivity;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.road.RoadStakeCrossSectionItemListActivity;
import com.melvilor.survey.road.RoadStakeCrossSectionNodeListActivity;
import com.melvilor.survey.road.RoadStakePointNodeListActivity;
import com.melvilor.survey.road.RoadStakeTransectNodeListActivity;
import com.melvilor.survey.section.CustomSectionManageActivity;
import com.melvilor.survey.setting.SurveySettingActivity;
import com.melvilor.survey.stakeout.LineLibraryType;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.stakeout.StakeoutController;
import com.melvilor.survey.stakeout.StakeoutController2;
import com.melvilor.survey.stakeout.StakeoutLineLibraryActivity;
import com.melvilor.tools.QrCodeHelper;
import com.melvilor.tools.ToolsAreaCalculateActivity;
import com.melvilor.tools.ToolsAzimuthAngleActivity;
import com.melvilor.tools.ToolsCalculatorActivity;
import com.melvilor.tools.ToolsEqualPointCalculateActivity;
import com.melvilor.tools.ToolsExtendPointCalculateActivity;
import com.melvilor.tools.ToolsFourKnownPointCalculateActivity;
import com.melvilor.tools.ToolsIncludedAngleActivity;
import com.melvilor.tools.ToolsOffSetAngleActivity;
import com.melvilor.tools.ToolsOffsetPointCalculateActivity;
import com.melvilor.tools.ToolsOffsetPointStakeoutActivity;
import com.melvilor.tools.ToolsSpaceDistanceActivity;
import com.melvilor.tools.ToolsTransformCoordinateActivity;
import com.melvilor.tools.ToolsTwoPointLineAngleCalculateActivity;
import com.melvilor.tools.ToolsTwoPointTwoAngleCalculateActivity;
import com.melvilor.tools.ToolsTwoPointTwoLineCalculateActivity;

import app.cad.entity.DrawableElement;
import app.cad.entity.EntityType;
import app.cad.tools.ToolManager;
import app.device.link.BluetoothTiltLink;
import app.device.link.ConnectListener;
import app.device.link.DataLink;
import app.event.SimpleEventPoster;
import app.gis.layer.GisLayerManager;
import app.map.MeasureOverlay;

import java.util.ArrayList;

/**
 * Turns a function id from menus and toolbars into a tool command, a settings toggle, a dialog or
 * an activity launch. Refresh requests are collected along the way and sent to the listener at the
 * end.
 */
public class FunctionDispatcher {

    public DrawPanelView getDrawPanel2() {
        if (null != listener) {
            // Returns null whenever no listener is attached.
            return listener.getDrawPanel();
        }

        return null;
    }

    public boolean isDrawPanelActive() {
        if (listener != null && listener.getDrawPanel() != null) {
            // True only while a listener with a draw panel has hold position on. While it is true,
            // executeFunction ignores every function except the move lock.
            return listener.getDrawPanel().isHoldPosition();
        }
        return false;
    }

    public FunctionType getCurrentFunction() {
        if (null != listener) {
            // Without a listener, the current function is FUNCTION_TYPE_NULL.
            return listener.getFunctionType();
        }

        return FunctionType.FUNCTION_TYPE_NULL;
    }

    private static FunctionDispatcher instance = null;

    /**
     * Events the dispatcher sends to the listener through handleEvent.
     */
    public enum EventType {
        EVENT_TYPE_NULL(0xffffffff), // 空事件
        EVENT_TYPE_ZOOM_ALL, // 全屏显示
        EVENT_TYPE_MOVE_TO_CENTER, // 居中显示
        EVENT_TYPE_REFRESH_MAP, // 刷新地图
        EVENT_TYPE_REFRESH_MENU, // 刷新菜单
        EVENT_TYPE_REFRESH_DISPLAY, // 刷新显示
        EVENT_TYPE_REDRAW_MAP, // 重新加载地图
        EVENT_TYPE_REFRESH_ANTENNA, // 刷新天线高
        EVENT_TYPE_REFRESH_NAME_CODE; // 刷新点名,编码信息

        EventType() {
            OrdinalCounter.count++;
        }

        EventType(int startVale) {
            // 0xffffffff is -1 as an int, so the counter reads 0 after EVENT_TYPE_NULL. Each later
            // constant raises it by one, and no constant stores the value.
            OrdinalCounter.count = startVale;
            OrdinalCounter.count++;
        }

        private static class OrdinalCounter {
            private static int count = 0;
        }
    }

    // 回调接口
    public interface FunctionActionListener {
        /**
         * Implemented by the screen that hosts the draw panel. Every call from this class first
         * checks that the listener is not null.
         */
        FunctionType getFunctionType();

        DrawPanelView getDrawPanel();

        void onFunctionSelected(FunctionType functionType);

        void handleCommand(EntityType entityType);

        void handleEvent(EventType eventType);

        void handleMessage2(EntityType entityType);

        void notifyValue(double value, String strUnit);

        void onLayerChanged();
    }

    /**
     * Null until a screen attaches. Until then, cases that need it do nothing or send no refresh.
     */
    private FunctionActionListener listener = null;

    // WFS 更新时是否同时导出
    private boolean enabled = true;

    private long lastTime = 0L;

    /**
     * 执行函数的统一入口
     */
    public void executeFunction(int functionId) {
        // 位置锁定时只响应移动锁定功能
        if (isDrawPanelActive() && FunctionType.FUNCTION_TYPE_MOVE_LOCK.getId() != functionId) {
            return;
        }

        // Unknown ids go through FunctionType.fromId and end up in the default branch. The flags
        // below collect refresh requests, which are sent only after the switch ends.
        FunctionType functionType = FunctionType.fromId(functionId);
        Intent intent = null;
        boolean bStartForResult = false;
        boolean bNeedToRefreshMap = false;
        boolean bNeedToRefreshDisplay = false;
        boolean bNeedToRefreshMenu = false;

        switch (functionType) {
            case FUNCTION_TYPE_HANDLE_SQUARE:
            case FUNCTION_TYPE_HANDLE_SQUARE_CENTER:
            case FUNCTION_TYPE_HANDLE_LINE:
            case FUNCTION_TYPE_HANDLE_POLYLINE:
            case FUNCTION_TYPE_HANDLE_RECT:
            case FUNCTION_TYPE_HANDLE_RECT_CENTER:
            case FUNCTION_TYPE_HANDLE_POLYGON:
            case FUNCTION_TYPE_HANDLE_CIRCLE:
            case FUNCTION_TYPE_HANDLE_CIRCLE_THREE_POINT:
            case FUNCTION_TYPE_HANDLE_ELLIPSE_THREE_POINT:
            case FUNCTION_TYPE_HANDLE_BEZIER:
            case FUNCTION_TYPE_HANDLE_SPLINE:
                {
                // Each drawing handle maps to exactly one CAD entity type and goes to
                // handleMessage2, not to handleCommand.
                EntityType entityType = EntityType.ENTITY_TYPE_NULL;
                switch (functionType) {
                    case FUNCTION_TYPE_HANDLE_SQUARE:
                        entityType = EntityType.ENTITY_TYPE_SQUARE;
                        break;
                    case FUNCTION_TYPE_HANDLE_SQUARE_CENTER:
                        entityType = EntityType.ENTITY_TYPE_SQUARE_CENTER;
                        break;

                    case FUNCTION_TYPE_HANDLE_LINE:
                        entityType = EntityType.ENTITY_TYPE_CAD_LINE;
                        break;
                    case FUNCTION_TYPE_HANDLE_POLYLINE:
                        entityType = EntityType.ENTITY_TYPE_CAD_POLYLINE;
                        break;
                    case FUNCTION_TYPE_HANDLE_RECT:
                        entityType = EntityType.ENTITY_TYPE_RECT_BASE;
                        break;
                    case FUNCTION_TYPE_HANDLE_RECT_CENTER:
                        entityType = EntityType.ENTITY_TYPE_RECT_CENTER;
                        break;

                    case FUNCTION_TYPE_HANDLE_POLYGON:
                        entityType = EntityType.ENTITY_TYPE_CAD_POLYGON;
                        break;
                    case FUNCTION_TYPE_HANDLE_CIRCLE:
                        entityType = EntityType.ENTITY_TYPE_CAD_CIRCLE;
                        break;
                    case FUNCTION_TYPE_HANDLE_CIRCLE_THREE_POINT:
                        entityType = EntityType.ENTITY_TYPE_CIRCLE_3P;
                        break;
                    case FUNCTION_TYPE_HANDLE_ELLIPSE_THREE_POINT:
                        entityType = EntityType.ENTITY_TYPE_ARC_3P;
                        break;
                    case FUNCTION_TYPE_HANDLE_BEZIER:
                        entityType = EntityType.ENTITY_TYPE_CAD_BSPLINE;
                        break;
                    case FUNCTION_TYPE_HANDLE_SPLINE:
                        entityType = EntityType.ENTITY_TYPE_CAD_SPLINE;
                        break;
                    default:
                        break;
                }
                if (null != listener) {
                    listener.handleMessage2(entityType);
                }
            } break;
            case FUNCTION_TYPE_RECT_DRAW:
            case FUNCTION_TYPE_SQUARE_DRAW:
            case FUNCTION_TYPE_SUB_RECT:
            case FUNCTION_TYPE_TOOLS_2PT_2ANGLE:
            case FUNCTION_TYPE_TOOLS_2PT_2LINE:
            case FUNCTION_TYPE_TOOLS_2PT_LINE_ANGLE:
            case FUNCTION_TYPE_TOOLS_4_POINTS_INTERSECT_POINT:
            case FUNCTION_TYPE_TOOLS_INTERSECT_POINT:
            case FUNCTION_TYPE_TOOLS_DISTANCE_POINT:
            case FUNCTION_TYPE_TOOLS_EXTEND_POINT:
            case FUNCTION_TYPE_TOOLS_LINE_DIVIDE_POINT:
            case FUNCTION_TYPE_TOOLS_LINE_INVERT:
            case FUNCTION_TYPE_TOOLS_LINE_EXTEND:
            case FUNCTION_TYPE_TOOLS_AREA_DIVISION_POINT:
            case FUNCTION_TYPE_TOOLS_2CIRCLE_INTERSECT_POINT:
            case FUNCTION_TYPE_TOOLS_OBJECT_INTERSECT_POINT:
            case FUNCTION_TYPE_TOOLS_DIST_OFFSET_POINT:
            case FUNCTION_TYPE_TOOLS_ENTITY_OFFSET:
            case FUNCTION_TYPE_TOOLS_OFFSET_POINT:
            case FUNCTION_TYPE_TOOLS_SQUARE_OFFSET_POINT:
            case FUNCTION_TYPE_TOOLS_RECT_OFFSET_POINT:
            case FUNCTION_TYPE_TOOLS_DIVIDE_POINT:
            case FUNCTION_TYPE_MULTI_DELETE:
            case FUNCTION_TYPE_MENU_MEASURE_DISTANCE:
            case FUNCTION_TYPE_MENU_MEASURE_ANGLE:
            case FUNCTION_TYPE_MENU_MEASURE_OBJECT_DISTANCE: {
                EntityType entityType = EntityType.ENTITY_TYPE_NULL;

                // 可切换的工具再次点击时取消,并刷新菜单
                switch (functionType) {
                    case FUNCTION_TYPE_TOOLS_2PT_2ANGLE:
                        // A tool that is already active leaves entityType at ENTITY_TYPE_NULL. The
                        // listener then receives NULL and cancels the tool instead of restarting
                        // it.
                        if (ToolManager.getInstance().getEntityType() != EntityType.ENTITY_TYPE_TOOLS_2PT_2ANGLE) {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_2PT_2ANGLE;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_TOOLS_2PT_2LINE:
                        if (ToolManager.getInstance().getEntityType() != EntityType.ENTITY_TYPE_TOOLS_2PT_2LINE) {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_2PT_2LINE;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_TOOLS_2PT_LINE_ANGLE:
                        if (ToolManager.getInstance().getEntityType() != EntityType.ENTITY_TYPE_TOOLS_2PT_LINE_ANGLE) {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_2PT_LINE_ANGLE;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_TOOLS_4_POINTS_INTERSECT_POINT:
                    case FUNCTION_TYPE_TOOLS_INTERSECT_POINT:
                        // Both intersect functions share one tool entity. Pressing either one
                        // while that tool is active cancels it.
                        if (ToolManager.getInstance().getEntityType() != EntityType.ENTITY_TYPE_TOOLS_4_POINTS_INTERSECT_POINT) {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_4_POINTS_INTERSECT_POINT;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_TOOLS_DISTANCE_POINT:
                        // Tools without an active-tool check always send their entity. A second
                        // press restarts them rather than cancelling them.
                        entityType = EntityType.ENTITY_TYPE_TOOLS_DISTANCE_POINT;
                        break;
                    case FUNCTION_TYPE_TOOLS_EXTEND_POINT:
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_EXTEND_POINT) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_EXTEND_POINT;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_TOOLS_LINE_INVERT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_LINE_INVERT;
                        break;
                    case FUNCTION_TYPE_TOOLS_LINE_EXTEND:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_LINE_EXTEND;
                        break;
                    case FUNCTION_TYPE_RECT_DRAW:
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_RECT_DRAW) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_RECT_DRAW;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_SQUARE_DRAW:
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_SQUARE_DRAW) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_SQUARE_DRAW;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_TOOLS_AREA_DIVISION_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_AREA_DIVISION_POINT;
                        break;
                    case FUNCTION_TYPE_TOOLS_LINE_DIVIDE_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_LINE_DIVIDE_POINT;
                        break;
                    case FUNCTION_TYPE_SUB_RECT:
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_SUB_RECT) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_SUB_RECT;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_TOOLS_OFFSET_POINT:
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_OFFSET_POINT) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_OFFSET_POINT;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_TOOLS_SQUARE_OFFSET_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_SQUARE_OFFSET_POINT;
                        break;
                    case FUNCTION_TYPE_TOOLS_RECT_OFFSET_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_RECT_OFFSET_POINT;
                        break;
                    case FUNCTION_TYPE_TOOLS_OBJECT_INTERSECT_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_OBJECT_INTERSECT_POINT;
                        break;
                    case FUNCTION_TYPE_TOOLS_DIVIDE_POINT:
                        if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_DIVIDE_POINT) {
                        } else {
                            entityType = EntityType.ENTITY_TYPE_TOOLS_DIVIDE_POINT;
                        }
                        bNeedToRefreshMenu = true;
                        break;
                    case FUNCTION_TYPE_TOOLS_2CIRCLE_INTERSECT_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_2CIRCLE_INTERSECT_POINT;
                        break;
                    case FUNCTION_TYPE_TOOLS_ENTITY_OFFSET:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_ENTITY_OFFSET;
                        break;
                    case FUNCTION_TYPE_TOOLS_DIST_OFFSET_POINT:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_DIST_OFFSET_POINT;
                        break;
                    case FUNCTION_TYPE_MULTI_DELETE:
                        entityType = EntityType.ENTITY_TYPE_MULTI_DELETE;
                        break;
                    case FUNCTION_TYPE_MENU_MEASURE_DISTANCE:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_MEASURE_DISTANCE;
                        break;
                    case FUNCTION_TYPE_MENU_MEASURE_ANGLE:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_MEASURE_ANGLE;
                        break;
                    case FUNCTION_TYPE_MENU_MEASURE_OBJECT_DISTANCE:
                        entityType = EntityType.ENTITY_TYPE_TOOLS_MEASURE_OBJECT_DISTANCE;
                        break;
                    default:
                        break;
                }

                if (null != listener) {
                    // handleCommand also receives ENTITY_TYPE_NULL, both from the cancel path
                    // above and from cases that set no entity.
                    listener.handleCommand(entityType);
                }
            } break;

            // zoom In
            case FUNCTION_TYPE_MAP_ZOOM_IN: {
                if (null != listener && null != listener.getDrawPanel()) {
                    listener.getDrawPanel().zoomIn();
                }
            } break;
            // zoom out
            case FUNCTION_TYPE_MAP_ZOOM_OUT: {
                if (null != listener && null != listener.getDrawPanel()) {
                    listener.getDrawPanel().zoomOut();
                }
            } break;

            // 全屏显示
            case FUNCTION_TYPE_MAP_ZOOM_ALL: {
                if (null != listener) {
                    listener.handleEvent(EventType.EVENT_TYPE_ZOOM_ALL);
                }
            } break;

            case FUNCTION_TYPE_MAP_DEMOLISH:
                if (null != listener && null != listener.getDrawPanel()) {
                    listener.getDrawPanel().zoomToResult();
                }
                break;

            case FUNCTION_TYPE_AUTO_ZOOM:
                {final boolean autoZoomEnabled = StakeoutSettings.getInstance().isAutoZoom();

                StakeoutSettings.getInstance().setAutoZoom(!autoZoomEnabled);
                StakeoutSettings.getInstance().save();
                bNeedToRefreshMenu = true;} break;

            case FUNCTION_TYPE_WEB_MAP:
                {
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        if (ScreenClickMode.MODE_CLICK_SCREEN_MOVE == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();
                        } else {
                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_MOVE);
                        }
                    }
                    bNeedToRefreshMenu = true;
                } break;

            // 地图选择实体
            case FUNCTION_TYPE_MAP_ENTITY_SELECT:
                {
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        if (ScreenClickMode.MODE_CLICK_GIS_SELECT_ENTITY == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();
                        } else {
                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_GIS_SELECT_ENTITY);
                        }
                    }
                    bNeedToRefreshMenu = true;
                } break;

            // 地图取点
            case FUNCTION_TYPE_MAP_POINT_DRAW:
                {
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        if (ScreenClickMode.MODE_CLICK_SCREEN_POINT == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();
                        } else {
                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_POINT);
                        }
                    }
                    bNeedToRefreshMenu = true;
                    bNeedToRefreshMap = true;
                } break;

            // PPK功能
            case FUNCTION_TYPE_PPK:
                // Before PPK is switched on, an active laser power function is first dispatched
                // through executeFunction. Its own handling and refreshes therefore run before the
                // PPK flag flips. When PPK is being switched off, this step is skipped.
                if (!PointSurveyConfig.getInstance().isEnablePPK() && FunctionType.FUNCTION_TYPE_LASER_POWER.isActive()) {
                    executeFunction(FunctionType.FUNCTION_TYPE_LASER_POWER.getId());
                }
                // The flag is read again here, after the recursive call, and then inverted and
                // saved.
                PointSurveyConfig.getInstance().setEnablePPK(!PointSurveyConfig.getInstance().isEnablePPK());
                PointSurveyConfig.getInstance().saveConfig();
                bNeedToRefreshMenu = true;
                break;

            // 放样方向提示
            case FUNCTION_TYPE_STAKEOUT_PROMPT_DIRECTION:
                PilingStakeoutConfig.getInstance()
                        .setPromptDirection(!PilingStakeoutConfig.getInstance().isPromptDirection());
                PilingStakeoutConfig.getInstance().save();
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_SURVEY_OPTION:
                SurveyOptionConfig.getInstance().setOptionEnabled(!SurveyOptionConfig.getInstance().isOptionEnabled());
                SurveyOptionConfig.getInstance().save();
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;

            // 照片备注
            case FUNCTION_TYPE_IMAGE_MARK:
                PointSurveyConfig.getInstance().setEnableImageMark(!PointSurveyConfig.getInstance().isEnableImageMark());
                // The flag is flipped before this check, so the dialog appears only when image
                // marks have just been switched on. Cancel keeps the marks on and leaves the
                // auto-finish choice as it was.
                if (PointSurveyConfig.getInstance().isEnableImageMark()) {
                    LinearLayout linearLayoutAffirm =
                            (LinearLayout) AppHelper.currentActivity.getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);
                    final CheckBox checkBox_Affirm = (CheckBox) linearLayoutAffirm.findViewById(R.id.checkBox_Affirm);
                    checkBox_Affirm.setChecked(PointSurveyConfig.getInstance().isAutoFinishImageMark());
                    checkBox_Affirm.setText(AppHelper.getStringById(R.string.string_prompt_auto_finish_photo));
                    ((TextView) linearLayoutAffirm.findViewById(R.id.textView_Message)).setVisibility(View.GONE);

                    MessageDialog messageDialog =
                            new MessageDialog(
                                    AppHelper.currentActivity,
                                    linearLayoutAffirm,
                                    AppHelper.getStringById(R.string.button_image_note),
                                    AppHelper.getStringById(R.string.button_ok),
                                    AppHelper.getStringById(R.string.button_cancel));

                    messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View var1, DialogInterface dialog, int which) {
                            // Only the OK button stores the auto-finish choice.
                            PointSurveyConfig.getInstance().setAutoFinishImageMark(checkBox_Affirm.isChecked());
                        }

                        @Override
                        public void onNegativeClick(View var1, DialogInterface dialog, int which) {}
                    });
                    messageDialog.show2();
                }
                bNeedToRefreshMenu = true;
                break;

            case FUNCTION_TYPE_PAUSE_CODE_LINE:
                PointSurveyConfig.getInstance().setPauseCodeLine(!PointSurveyConfig.getInstance().isPauseCodeLine());
                bNeedToRefreshMenu = true;
                break;

            // 保存测量点
            case FUNCTION_TYPE_SAVE_RECORD:
                PointSurveyConfig.getInstance().setEnableSaveSurveyPoint(
                        !PointSurveyConfig.getInstance().isEnableSaveSurveyPoint());
                PointSurveyConfig.getInstance().saveConfig();
                bNeedToRefreshMenu = true;
                break;

            case FUNCTION_TYPE_TPS_REMOTE_LOGIN:
                intent = new Intent(AppHelper.currentActivity, TpsRemoteLoginUploadActivity.class);
                bStartForResult = true;
                break;

            // TPS输入角度
            case FUNCTION_TYPE_TPS_ENTER_ANGLE_VALUE:
                // Angle and position values can be entered only while the TPS is offline.
                // Otherwise the press does nothing.
                if (TpsConnectManager.getInstance().isOffline()) {
                    intent = new Intent(AppHelper.currentActivity, TpsEnterValueActivity.class);
                    intent.putExtra("EnterAngle", true);

                    bStartForResult = true;
                }
                break;

            // TPS输入坐标
            case FUNCTION_TYPE_TPS_ENTER_POSITION_VALUE:
                if (TpsConnectManager.getInstance().isOffline()) {
                    intent = new Intent(AppHelper.currentActivity, TpsEnterValueActivity.class);
                    bStartForResult = true;
                }
                break;

            // 删除上一个采集的点
            case FUNCTION_TYPE_LINE_DELETE_LAST_POINT:
                // When the overlay has no point to remove, a dialog is shown instead and the map
                // is not refreshed.
                if (MeasureOverlay.getInstance().removeLastPoint()) {
                    bNeedToRefreshMap = true;
                } else {
                    showDeleteLastPointDialog();
                }
                break;

            case FUNCTION_TYPE_PAUSE_MULTI_CODE:
                PointSurveyConfig.getInstance().setEnableQuickCode(!PointSurveyConfig.getInstance().isEnableQuickCode());
                PointSurveyConfig.getInstance().saveConfig();

                bNeedToRefreshMenu = true;
                break;

            case FUNCTION_TYPE_PAUSE_MULTI_CODE_TEXT:
                PointSurveyConfig.getInstance().setEnableTextQuickCode(
                        !PointSurveyConfig.getInstance().isEnableTextQuickCode());
                PointSurveyConfig.getInstance().saveConfig();

                bNeedToRefreshMenu = true;
                break;

            // 检核点
            case FUNCTION_TYPE_SURVEY_CHECK_POINT:
                // Switching check points off happens at once. Switching them on goes through the
                // offset dialog, and the menu is not refreshed here.
                if (PointSurveyConfig.getInstance().isEnableSurveyCheck()) {
                    PointSurveyConfig.getInstance().setEnableSurveyCheck(false);

                    bNeedToRefreshMenu = true;
                } else {
                    showOffsetPointDialog();
                }
                break;

            case FUNCTION_TYPE_TEXT_DRAW:
                {
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        if (ScreenClickMode.MODE_CLICK_SCREEN_CAD_TEXT == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();
                        } else {
                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_CAD_TEXT);
                        }
                    }
                    bNeedToRefreshMenu = true;
                    bNeedToRefreshMap = true;
                } break;

            case FUNCTION_TYPE_MAP_NAVIGATION_POINT_DRAW:
                {
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        if (ScreenClickMode.MODE_CLICK_SCREEN_NAVIGATION_POINT == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();
                        } else {
                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_NAVIGATION_POINT);
                        }
                    }
                    bNeedToRefreshMenu = true;
                    bNeedToRefreshMap = true;
                } break;

            case FUNCTION_TYPE_POINT_SEARCH:
                intent = new Intent(AppHelper.currentActivity, PointSearchActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_FOCUS_TO_STAKE_POINT:
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    if (ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT == drawPanelView.getScreenClickMode()) {
                        drawPanelView.popClickMode();
                    } else {
                        drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT);
                    }
                }
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_TOOLS_CAD_CALIBRATION:
                // Outside piling, calibration is a separate screen. In piling it is a click mode
                // on the map that toggles like the measure tools.
                if (!AppHelper.getConfig().isPiling()) {
                    intent = new Intent(AppHelper.currentActivity, MxCadCorrectParameterActivity.class);
                    bStartForResult = true;
                } else {
                    if (null != listener && null != listener.getDrawPanel()) {
                        DrawPanelView drawPanelView = listener.getDrawPanel();
                        if (ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION == drawPanelView.getScreenClickMode()) {
                            drawPanelView.popClickMode();

                            // Leaving calibration also resets the measure overlay to
                            // MODE_CLICK_NULL.
                            MeasureOverlay.getInstance().setMode(ScreenClickMode.MODE_CLICK_NULL);
                        } else {
                            // An active area, angle or distance measure mode is popped first, so
                            // it is not left active beneath calibration.
                            if (ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE == drawPanelView.getScreenClickMode()
                                    || ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE == drawPanelView.getScreenClickMode()
                                    || ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE == drawPanelView.getScreenClickMode()) {
                                drawPanelView.popClickMode();
                            }

                            drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION);
                        }
                    }
                    bNeedToRefreshMenu = true;
                    bNeedToRefreshMap = true;
                }
                break;

            case FUNCTION_TYPE_TOOLS_MEASURE_AREA:
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    if (ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE == drawPanelView.getScreenClickMode()) {
                        drawPanelView.popClickMode();
                        // Leaving a measure mode also resets the measure overlay to
                        // MODE_CLICK_NULL.
                        MeasureOverlay.getInstance().setMode(ScreenClickMode.MODE_CLICK_NULL);
                    } else {
                        // Distance and calibration modes are popped before area measuring starts.
                        // An active angle mode is not popped here.
                        if (ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE != drawPanelView.getScreenClickMode()
                                && (ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE == drawPanelView.getScreenClickMode()
                                        || ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION == drawPanelView.getScreenClickMode())) {
                            drawPanelView.popClickMode();
                        }
                        drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE);
                    }
                }
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;
            case FUNCTION_TYPE_TOOLS_MEASURE_DISTANCE:
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    if (ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE == drawPanelView.getScreenClickMode()) {
                        drawPanelView.popClickMode();
                        MeasureOverlay.getInstance().setMode(ScreenClickMode.MODE_CLICK_NULL);
                    } else {
                        // Area, angle and calibration modes are popped before distance measuring
                        // starts.
                        if (ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE != drawPanelView.getScreenClickMode()
                                && (ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE == drawPanelView.getScreenClickMode()
                                        || ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE == drawPanelView.getScreenClickMode()
                                        || ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION == drawPanelView.getScreenClickMode())) {
                            drawPanelView.popClickMode();
                        }
                        drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE);
                    }
                }
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;
            case FUNCTION_TYPE_TOOLS_MEASURE_ANGLE:
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    if (ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE == drawPanelView.getScreenClickMode()) {
                        drawPanelView.popClickMode();
                        MeasureOverlay.getInstance().setMode(ScreenClickMode.MODE_CLICK_NULL);
                    } else {
                        // Area, distance and calibration modes are popped before angle measuring
                        // starts.
                        if (ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE != drawPanelView.getScreenClickMode()
                                && (ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE == drawPanelView.getScreenClickMode()
                                        || ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE == drawPanelView.getScreenClickMode()
                                        || ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION == drawPanelView.getScreenClickMode())) {
                            drawPanelView.popClickMode();
                        }
                        drawPanelView.setClickMode(ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE);
                    }
                }
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_COORDINATE_TYPE:
                if (null != listener && null != listener.getDrawPanel()) {
                    showCoordinateTypeDialog();
                }
                break;

            case FUNCTION_TYPE_CAD_ZOOM_ROTATION: {
                // The CAD flag is flipped before the command is queued with doThreadCommand.
                CadSettings.zoomRotation = !CadSettings.zoomRotation;
                bNeedToRefreshMenu = true;

                MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_ZOOM_ROTATION.getValue());
            } break;

            case FUNCTION_TYPE_REFRESH_CAD: {
                bNeedToRefreshMenu = true;
                MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_REGEN_EX.getValue());
            } break;

            case FUNCTION_TYPE_CAD_BLOCK_MANAGE:
                intent = new Intent(AppHelper.currentActivity, MxCadBlockLibraryActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_CAD_EXPORT_DXF:
                {
                    intent = new Intent(AppHelper.currentActivity, FileSelectActivity.class);

                    ArrayList<String> formatArrayList = new ArrayList<>();
                    String strFormatName2 =
                            TextUtil.format2("%s(*.dxf)", AppHelper.getStringById(R.string.label_format_name_cad));
                    formatArrayList.add(strFormatName2);

                    intent.putExtra("InputNameEnable", true);
                    // For APP_ID_SURVEY_FOR_GEO the DXF export starts in the project export
                    // folder. All other apps start in the general export path.
                    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO) {
                        intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
                    } else {
                        intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
                    }
                    intent.putStringArrayListExtra("FileFormatList", formatArrayList);
                    bStartForResult = true;
                } break;

            case FUNCTION_TYPE_CAD_OPEN_HISTORY:
                intent = new Intent(AppHelper.currentActivity, MxCadFileOpenRecordActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_REFRESH_MOVE_TO_CENTER:
                // This resets the auto-center cycle that FUNCTION_TYPE_MOVE_TO_CENTER steps
                // through.
                SystemConfig.getInstance().setAutoMoveCenter(0);
                SystemConfig.getInstance().saveConfig();

                bNeedToRefreshMenu = true;
                break;

            case FUNCTION_TYPE_MOVE_TO_CENTER:
                // Work modes that allow it center the map once. All other modes cycle the
                // auto-center setting instead.
                if (SurveyManager.getInstance().getWorkMode().canMoveToCenter()) {
                    if (null != listener) {
                        listener.handleEvent(EventType.EVENT_TYPE_MOVE_TO_CENTER);
                    }
                } else {
                    // The setting cycles through 0, 1 and 2: 0 becomes 1, 1 becomes 2, and 2 wraps
                    // to 0. FUNCTION_TYPE_REFRESH_MOVE_TO_CENTER resets it to 0.
                    SystemConfig.getInstance()
                            .setAutoMoveCenter((SystemConfig.getInstance().getAutoMoveCenter() + 1) % 3);
                    // An active auto-center state centers the map right away. An inactive one
                    // redraws the map.
                    if (SystemConfig.getInstance().isAutoMoveCenter()) {
                        if (null != listener) {
                            listener.handleEvent(EventType.EVENT_TYPE_MOVE_TO_CENTER);
                        }
                        bNeedToRefreshMap = true;
                    } else {
                        if (null != listener) {
                            listener.handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
                        }
                    }
                    SystemConfig.getInstance().saveConfig();
                    bNeedToRefreshMenu = true;
                }
                break;

            case FUNCTION_TYPE_INPUT_ANGLE:
                intent = new Intent(AppHelper.currentActivity, ToolsInputAngleActivity.class);
                break;

            case FUNCTION_TYPE_COORDINATE_TRANSFORM:
                intent = new Intent(AppHelper.currentActivity, ToolsTransformCoordinateActivity.class);
                break;

            case FUNCTION_TYPE_TOOLS_AREA_CALCULATE:
                intent = new Intent(AppHelper.currentActivity, ToolsAreaCalculateActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            case FUNCTION_TYPE_TOOLS_CALCULATOR:
                intent = new Intent(AppHelper.currentActivity, ToolsCalculatorActivity.class);
                break;

            case FUNCTION_TYPE_TOOLS_AZIMUTH:
                intent = new Intent(AppHelper.currentActivity, ToolsAzimuthAngleActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOLS_OFF_AZIMUTH:
                intent = new Intent(AppHelper.currentActivity, ToolsOffSetAngleActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOLS_SPACE_DISTANCE:
                intent = new Intent(AppHelper.currentActivity, ToolsSpaceDistanceActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOLS_INCLUDED_ANGLE:
                intent = new Intent(AppHelper.currentActivity, ToolsIncludedAngleActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOLS_4_POINTS:
                intent = new Intent(AppHelper.currentActivity, ToolsFourKnownPointCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOLS_TWO_TWO_SELF:
                intent = new Intent(AppHelper.currentActivity, ToolsTwoPointTwoLineCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOLS_THETA_SELF:
                intent = new Intent(AppHelper.currentActivity, ToolsTwoPointTwoAngleCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOLS_LINE_ANGLE:
                intent = new Intent(AppHelper.currentActivity, ToolsTwoPointLineAngleCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOLS_S_OFFSET:
                intent = new Intent(AppHelper.currentActivity, ToolsOffsetPointCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOLS_EXTEND_CALCULATE:
                intent = new Intent(AppHelper.currentActivity, ToolsExtendPointCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOLS_EQUAL_DIVIDE:
                intent = new Intent(AppHelper.currentActivity, ToolsEqualPointCalculateActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TOOLS_OFFSET_POINT_STAKEOUT:
                intent = new Intent(AppHelper.currentActivity, ToolsOffsetPointStakeoutActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_STAKEOUT_DETAILS:
                {
                    // Without a selected stakeout point nothing is launched.
                    DrawableElement drawableElement = StakeoutPointManager.getInstance().getSelectedPoint();
                    if (drawableElement != null) {
                        // The details screen reads the point from this static field, so it must be
                        // set before the activity starts.
                        StakePointDetailsActivity.stakePoint = ProjectDatabase.getInstance().getPoint(drawableElement.getEntityId());

                        intent = new Intent(AppHelper.currentActivity, StakePointDetailsActivity.class);
                    }
                } break;

            case FUNCTION_TYPE_STATIC_DATA_STAKEOUT:
                intent = new Intent(AppHelper.currentActivity, StaticPointStakeoutActivity.class);
                break;

            case FUNCTION_TYPE_RECORD_MODE_TPS:
                // Only TPS devices record in TPS survey mode. Every other device records smoothly.
                if (AppHelper.isTpsDevice()) {
                    // 开始测量
                    saveRecord(PointRecordMode.POINT_RECORD_MODE_TPS_SURVEY);
                } else {
                    // 开始测量
                    saveRecord(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
                }
                break;

            case FUNCTION_TYPE_RECORD_MODE_SMOOTH:
                intent = new Intent(AppHelper.currentActivity, TextPointSurveyActivity.class);
                // Only in CAD edit mode is the screen told whether CAD data already holds an
                // entity.
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT) {
                    intent.putExtra("ReturnSurveyPoint", CadDataManager.getInstance().hasEntity());
                }
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_RECORD_POINT_SURVEY:
                intent = new Intent(AppHelper.currentActivity, TpsPointSurveyActivity.class);
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT) {
                    intent.putExtra("ReturnSurveyPoint", CadDataManager.getInstance().hasEntity());
                }
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_RECORD_MULTIPLE_SURVEY:
                intent = new Intent(AppHelper.currentActivity, TpsMultiplePointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_RECORD_ANGLE_OFFSET:
                intent = new Intent(AppHelper.currentActivity, TpsAngleOffsetPointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_RECORD_DISTANCE_OFFSET:
                intent = new Intent(AppHelper.currentActivity, TpsDistanceOffsetPointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_RECORD_PLANE_OFFSET:
                intent = new Intent(AppHelper.currentActivity, TpsPlaneOffsetPointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_RECORD_CYLINDER_OFFSET:
                intent = new Intent(AppHelper.currentActivity, TpsCylinderOffsetPointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_TPS_RECORD_REMOTE_HEIGHT:
                intent = new Intent(AppHelper.currentActivity, TpsRemoteHeightSurveyActivity.class);
                break;

            case FUNCTION_TYPE_RECORD_MODE_3D_VIEW:
                intent = new Intent(AppHelper.currentActivity, CadView3DActivity.class);
                break;

            case FUNCTION_TYPE_RECORD_MODE_CONTROL_POINT_SURVEY:
                intent = new Intent(AppHelper.currentActivity, ControlPointSurveyActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_RECORD_MODE_CONTINUUM:
                // 开始测量
                saveRecord(PointRecordMode.POINT_RECORD_MODE_CONTINUUM);
                break;

            case FUNCTION_TYPE_POINT_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, PointLibraryActivityV2.class);
                // The library opens in stakeout mode, returning a result, when staking points. In
                // survey mode it does the same only while the stake point select click mode is
                // active. Any other case opens a plain library.
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT) {
                    intent.putExtra("PointLibraryMode", PointMode.MODE_POINT_STAKEOUT.getValue());
                    intent.putExtra("ReturnToSurveyMain", true);
                    bStartForResult = true;
                } else if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_SURVEY) {
                    DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel2();
                    if (drawPanelView != null && drawPanelView.getScreenClickMode() == ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT) {
                        intent.putExtra("PointLibraryMode", PointMode.MODE_POINT_STAKEOUT.getValue());
                        intent.putExtra("ReturnToSurveyMain", true);
                        bStartForResult = true;
                    }
                }
                break;

            case FUNCTION_TYPE_PILING_COORDINATE_STAKEOUT:
                intent = new Intent(AppHelper.currentActivity, PointLibraryActivityV2.class);
                intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_GIS_ENTITY_LIBRARY:
                // 没有实体时先打开字典管理
                if (GisLayerManager.getInstance().getEntityCount() <= 0) {
                    intent = new Intent(AppHelper.currentActivity, DicEntityManageActivity.class);
                    // functionType is reassigned so the launch at the end uses the dictionary
                    // library's id as the request code. Result handling then sees the same code
                    // that a direct FUNCTION_TYPE_GIS_DIC_LIBRARY press would produce.
                    functionType = FunctionType.FUNCTION_TYPE_GIS_DIC_LIBRARY;
                } else {
                    intent = new Intent(AppHelper.currentActivity, GisEntityLibraryActivity.class);
                }
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_GIS_DIC_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, DicEntityManageActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_COMPASS: {
                StakeoutSettings.getInstance().setArrowEnabled(!StakeoutSettings.getInstance().isArrowEnabled());

                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_STAKE_PREVIOUS_POINT: {
                // Stepping turns the arrow prompt off first and refreshes the menu to match.
                if (StakeoutSettings.getInstance().isArrowEnabled()) {
                    StakeoutSettings.getInstance().setArrowEnabled(false);
                    bNeedToRefreshMenu = true;
                }

                switch (SurveyManager.getInstance().getWorkMode()) {
                    case WORK_MODE_STAKEOUT_LINE:
                        LineStakeout.getInstance().movePrevious();
                        break;

                    case WORK_MODE_STAKEOUT_OBJECT:
                        StakeoutController2.getInstance().movePrevious();
                        break;

                    case WORK_MODE_STAKEOUT_MOUNTAIN:
                        StakeoutController.getInstance().stepBackward();
                        break;

                    case WORK_MODE_STAKEOUT_POINT:
                        // When there is no further point, a finish message is shown. The name and
                        // code refresh below runs either way.
                        if (!StakeoutPointManager.getInstance().moveToPreviousPoint()) {
                            showMessage(AppHelper.getStringById(R.string.string_staked_point_finish));
                        }
                        if (null != listener) {
                            listener.handleEvent(EventType.EVENT_TYPE_REFRESH_NAME_CODE);
                        }
                        break;

                    case WORK_MODE_STAKEOUT_CURVE:
                        StakeoutCurveController.getInstance().previousStep();
                        break;

                    case WORK_MODE_STAKEOUT_ROAD:
                        RoadManager.getInstance().movePrevious();
                        break;

                    case WORK_MODE_STAKEOUT_PILING:
                        PilingStakeoutManager.getInstance().movePreviousPoint();
                        break;

                    default:
                        break;
                }

                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_STAKE_NEXT_POINT: {
                if (StakeoutSettings.getInstance().isArrowEnabled()) {
                    StakeoutSettings.getInstance().setArrowEnabled(false);
                    bNeedToRefreshMenu = true;
                }

                switch (SurveyManager.getInstance().getWorkMode()) {
                    case WORK_MODE_STAKEOUT_LINE:
                        LineStakeout.getInstance().moveNext();
                        break;

                    case WORK_MODE_STAKEOUT_OBJECT:
                        StakeoutController2.getInstance().moveNext();
                        break;

                    case WORK_MODE_STAKEOUT_MOUNTAIN:
                        StakeoutController.getInstance().stepForward();
                        break;

                    case WORK_MODE_STAKEOUT_POINT:
                        if (!StakeoutPointManager.getInstance().moveToNextPoint()) {
                            showMessage(AppHelper.getStringById(R.string.string_staked_point_finish));
                        }
                        if (null != listener) {
                            listener.handleEvent(EventType.EVENT_TYPE_REFRESH_NAME_CODE);
                        }
                        break;

                    case WORK_MODE_STAKEOUT_CURVE:
                        StakeoutCurveController.getInstance().nextStep();
                        break;

                    case WORK_MODE_STAKEOUT_ROAD:
                        RoadManager.getInstance().moveNext();
                        break;

                    case WORK_MODE_STAKEOUT_PILING:
                        PilingStakeoutManager.getInstance().moveToNextPoint();
                        break;

                    default:
                        break;
                }

                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_CANCEL_REFRESH_STAKEOUT:
                StakeoutController2.getInstance().reset();
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_SURVEY_SETTING:
                intent = new Intent(AppHelper.currentActivity, SurveySettingActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_STAKE_EDM_MODE:
                // 蓝牙连接时需先连上设备的 WiFi
                if (DeviceManager.getInstance().isConnected()
                        && DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.BLUETOOTH
                        && !WifiConnectHelper.isConnectedTo(DeviceManager.getInstance().wifiInfo.ssid)) {
                    // resolveActivity is checked so a device without a Wi-Fi settings screen does
                    // not throw ActivityNotFoundException.
                    Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    if (intentWifi.resolveActivity(AppHelper.currentActivity.getPackageManager()) != null) {
                        AppHelper.startActivity(intentWifi);
                    }
                    // The user is sent to Wi-Fi settings instead of the stakeout screen. No
                    // activity is started for this function and no refresh is sent.
                    return;
                }

                // 根据设备型号
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
                    // Alpha devices get their own photo stakeout screen whether or not they are
                    // connected. The TX screen is chosen only while connected, and everything else
                    // falls back to the generic screen.
                    intent = new Intent(AppHelper.currentActivity, PhotoStakeoutActivity_Alpha.class);
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX
                        && DeviceManager.getInstance().isConnected()) {
                    intent = new Intent(AppHelper.currentActivity, PhotoStakeoutActivity_TX.class);
                } else {
                    intent = new Intent(AppHelper.currentActivity, PhotoStakeoutActivity.class);
                }
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_LINE_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, StakeoutLineLibraryActivity.class);
                intent.putExtra("LineLibraryType", LineLibraryType.LineLibraryType_Lines.getValue());
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            case FUNCTION_TYPE_ELECTRIC_LINE:
                intent = new Intent(AppHelper.currentActivity, ElectricLineActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_ELECTRIC_TOWER_STAKE:
                intent = new Intent(AppHelper.currentActivity, ElectricTowerStakeActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_ELECTRIC_ANGLE_BISECTOR_STAKE:
                intent = new Intent(AppHelper.currentActivity, ElectricAngleBisectorStakeActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_ELECTRIC_POINT_LIBRARY:
                if (ElectricSurveyConfig.getInstance().getSurveyType() == SurveyType.SURVEY_TYPE_DH) {
                    intent = new Intent(AppHelper.currentActivity, ElectricPointLibraryActivity_DH.class);
                } else if (ElectricSurveyConfig.getInstance().getSurveyType() == SurveyType.SURVEY_TYPE_SW) {
                    intent = new Intent(AppHelper.currentActivity, ElectricPointLibraryActivity_SW.class);
                } else if (ElectricSurveyConfig.getInstance().getSurveyType().getValue()
                        >= SurveyType.SURVEY_TYPE_CUSTOM.getValue()) {
                    // Survey types whose value is at or above SURVEY_TYPE_CUSTOM all use the
                    // custom library.
                    intent = new Intent(AppHelper.currentActivity, ElectricPointCustomLibraryActivity.class);
                } else {
                    intent = new Intent(AppHelper.currentActivity, PointLibraryActivityV2.class);
                }
                break;

            case FUNCTION_TYPE_TOWER_POINT_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, TowerPointLibraryActivity.class);
                break;

            case FUNCTION_TYPE_ANTENNA_SETTING:
                Intent intent_SetAntennaHeight = new Intent(AppHelper.currentActivity, SettingRoverAntennaActivity.class);
                // Both antenna height screens share the fixed request code 1421, not a function
                // id.
                AppHelper.startActivityForResult(intent_SetAntennaHeight, 1421);
                break;

            case FUNCTION_TYPE_ANTENNA_SETTING_FOR_TPS:
                Intent intentSetSurveyHeight = new Intent(AppHelper.currentActivity, TpsSurveyHeightSettingActivity.class);
                AppHelper.startActivityForResult(intentSetSurveyHeight, 1421);
                break;

            case FUNCTION_TYPE_STAKE_ROAD:
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD) {
                    RoadManager.getInstance().moveNext();

                    bNeedToRefreshDisplay = false;
                    bNeedToRefreshMap = true;
                } else {
                    LineStakeout.getInstance().selectPrevious();

                    bNeedToRefreshDisplay = false;
                    bNeedToRefreshMap = true;
                }
                break;

            case FUNCTION_TYPE_STAKE_RAILWAY:
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD) {
                    RoadManager.getInstance().movePrevious();

                    bNeedToRefreshDisplay = false;
                    bNeedToRefreshMap = true;
                } else {
                    LineStakeout.getInstance().selectNext();

                    bNeedToRefreshDisplay = false;
                    bNeedToRefreshMap = true;
                }
                break;

            case FUNCTION_TYPE_STAKE_PREVIOUS_LINE:
                LineStakeout.getInstance().selectNearestLine();
                break;

            case FUNCTION_TYPE_STAKE_XS_ENABLE: {
                // The setter reports whether the change took effect. Refreshes happen only when it
                // did.
                if (StakeoutController2.getInstance().setCrossSectionEnabled(!StakeoutController2.getInstance().isCrossSectionEnabled())) {
                    bNeedToRefreshDisplay = true;
                    bNeedToRefreshMap = true;
                    bNeedToRefreshMenu = true;
                }
            } break;

            case FUNCTION_TYPE_ELECTRIC_STAKE_PREVIOUS_POINT: // 上一个点
                ElectricLineStakeout.getInstance().movePrevious();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_ELECTRIC_STAKE_NEXT_POINT: // 下一个点
                ElectricLineStakeout.getInstance().moveNext();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_ELECTRIC_STAKE_PREVIOUS_LINE: // 上一条线
                ElectricLineStakeout.getInstance().previousLine();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_ELECTRIC_STAKE_NEXT_LINE: // 下一条线
                ElectricLineStakeout.getInstance().nextLine();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_ELECTRIC_STAKE_NEXT: // 下一个点
                ElectricStakeout.getInstance().moveNext();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_ELECTRIC_STAKE_PREVIOUS: // 上一个点
                ElectricStakeout.getInstance().movePrevious();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_WORKMOD_LIST:
                SurveyManager.getInstance().reset();
                break;

            case FUNCTION_TYPE_STAKE_POINTS: // 选择放样点
                intent = new Intent(AppHelper.currentActivity, RoadLibraryActivity.class);
                intent.putExtra("RoadStakeMode", RoadManager.getInstance().getRoadStakeType().getValue());
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            case FUNCTION_TYPE_STAKE_ROAD_LIST: {
                switch (RoadManager.getInstance().getRoadStakeType()) {
                    case ROAD_STAKE_TYPE_POINT:
                        intent = new Intent(AppHelper.currentActivity, RoadStakePointNodeListActivity.class);
                        break;
                    case ROAD_STAKE_TYPE_TRANSECT:
                        intent = new Intent(AppHelper.currentActivity, RoadStakeTransectNodeListActivity.class);
                        break;
                    case ROAD_STAKE_TYPE_CROSS_SECTION:

                        if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN) {
                            intent = new Intent(AppHelper.currentActivity, RoadStakeCrossSectionNodeListActivity.class);
                        } else {
                            intent = new Intent(AppHelper.currentActivity, RoadStakeCrossSectionItemListActivity.class);
                        }

                        break;
                    default:
                        // Stake types with no list screen only refresh the display.
                        bNeedToRefreshDisplay = true;
                        break;
                }

                // This list is started here with FUNCTION_TYPE_STAKE_ROAD's id as the request
                // code, not with this function's own id.
                if (null != intent) {
                    AppHelper.startActivityForResult(intent, FunctionType.FUNCTION_TYPE_STAKE_ROAD.getId());
                    // The intent is cleared so the common launch at the end of executeFunction
                    // does not start the activity a second time.
                    intent = null;
                }
            } break;

            case FUNCTION_TYPE_STAKE_ROAD_NEXT:
            case FUNCTION_TYPE_STAKE_ROAD_PLUS_STEP: {
                // Stepping along the road switches road stakeout off first, with a menu refresh to
                // show it.
                if (RoadStakeoutConfig.getInstance().isStakeoutEnabled()) {
                    RoadStakeoutConfig.getInstance().setStakeoutEnabled(false);
                    bNeedToRefreshMenu = true;
                }
                RoadManager.getInstance().moveNext();
                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_STAKE_ROAD_PREVIOUS:
            case FUNCTION_TYPE_STAKE_ROAD_MINUS_STEP: {
                if (RoadStakeoutConfig.getInstance().isStakeoutEnabled()) {
                    RoadStakeoutConfig.getInstance().setStakeoutEnabled(false);
                    bNeedToRefreshMenu = true;
                }

                RoadManager.getInstance().movePrevious();
                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_STAKE_ROAD_ENABLE: {
                RoadStakeoutConfig.getInstance().setStakeoutEnabled(!RoadStakeoutConfig.getInstance().isStakeoutEnabled());
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
            } break;

            case FUNCTION_TYPE_STAKE_RW_NEXT: // 放样下一个点
            case FUNCTION_TYPE_STAKE_RW_FORWARD_SIDE: // 放样下一个点 - 前边
            case FUNCTION_TYPE_STAKE_RW_RIGHT_SIDE: // 放样下一个点 - 右边
            case FUNCTION_TYPE_STAKE_RW_BACK_SIDE: // 放样下一个点 - 后边
            case FUNCTION_TYPE_STAKE_RW_LEFT_SIDE: // 放样下一个点 - 左边
                RailwayStakeManager.getInstance().moveNext();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_STAKE_RW_PREVIOUS: // 放样上一个点
            case FUNCTION_TYPE_STAKE_RW_FORWARD_SIDE1: // 放样上一个点 - 前边
            case FUNCTION_TYPE_STAKE_RW_RIGHT_SIDE1: // 放样上一个点 - 右边
            case FUNCTION_TYPE_STAKE_RW_LEFT_SIDE1: // 放样上一个点 - 左边
            case FUNCTION_TYPE_STAKE_RW_BACK_SIDE1: // 放样上一个点 - 后边
                RailwayStakeManager.getInstance().movePrevious();

                bNeedToRefreshDisplay = false;
                bNeedToRefreshMap = true;
                break;

            case FUNCTION_TYPE_ADD_RW_POINT:
                intent = new Intent(AppHelper.currentActivity, RailwayAddPegActivity.class);
                intent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_POINT.getValue());
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_ADD_RW_TRANSECT:
                intent = new Intent(AppHelper.currentActivity, RailwayAddPegActivity.class);
                intent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_TRANSECT.getValue());
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_INPUT_OFFSET:
                showInputOffsetDialog();
                break;

            case FUNCTION_TYPE_STAKE_METER_MEASURE:
                showMeasureModeDialog();
                break;

            case FUNCTION_TYPE_TRANSECT_STAKE: // 横断面放样
                intent = new Intent(AppHelper.currentActivity, RailwayTransectListManageActivity.class);
                break;

            case FUNCTION_TYPE_SECTION_INSERT: {
                intent = new Intent(AppHelper.currentActivity, CustomSectionManageActivity.class);
                intent.putExtra("SurveyWorkMode", SurveyManager.getInstance().getWorkMode().getValue());
                bStartForResult = true;
            } break;

            case FUNCTION_TYPE_SECTION_DISPLAY_ENABLE: {
                // The setter reports whether visibility changed. The map is redrawn and the
                // display and menu refreshed only then.
                if (RoadManager.getInstance().setSectionVisible(!RoadManager.getInstance().isSectionVisible())) {
                    if (null != listener) {
                        listener.handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
                    }
                    bNeedToRefreshDisplay = true;
                    bNeedToRefreshMenu = true;
                }
            } break;

            case FUNCTION_TYPE_SWING_ASSISTANCE:
                bNeedToRefreshDisplay = true;
                bNeedToRefreshMap = true;
                bNeedToRefreshMenu = true;
                break;

            case FUNCTION_TYPE_SWING_ASSISTANCE_VALUE:
                // Direction toggles between 1 and 0. Any value other than 1 becomes 1.
                if (RailwayStakeManager.getInstance().getDirection() == 1) {
                    RailwayStakeManager.getInstance().setDirection(0);
                } else {
                    RailwayStakeManager.getInstance().setDirection(1);
                }
                bNeedToRefreshDisplay = true;
                bNeedToRefreshMap = true;
                bNeedToRefreshMenu = true;
                break;

            case FUNCTION_TYPE_ROAD_BRIDGE_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, RoadBridgeLibraryManageActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            case FUNCTION_TYPE_RAILWAY_SKEW_OBJECT_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, RailwaySkewObjectLibraryManageActivity.class);
                break;

            case FUNCTION_TYPE_ROAD_CONICAL_SLOPE_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, ConicalSlopeLibraryManageActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            case FUNCTION_TYPE_CURVE_LIBRARY:
                intent = new Intent(AppHelper.currentActivity, CurveLibraryActivity.class);
                intent.putExtra("ReturnToSurveyMain", true);
                break;

            case FUNCTION_TYPE_RAILWAY_TRANSECT_MANAGE:
                intent = new Intent(AppHelper.currentActivity, RailwayStakeoutTransectSettingActivity.class);
                break;

            case FUNCTION_TYPE_BRIDGE_CHECK_CALCULATE:
                intent = new Intent(AppHelper.currentActivity, MeasurePointCalculateActivity.class);
                break;

            case FUNCTION_TYPE_CALIBRATION_MODEL_SETTING:
                intent = new Intent(AppHelper.currentActivity, CalibrationModelSettingActivity.class);
                bStartForResult = true;
                break;

            case FUNCTION_TYPE_ROAD_DESIGN_MAP:
                intent = new Intent(AppHelper.currentActivity, RoadDesignMapActivity.class);
                break;

            case FUNCTION_TYPE_ROAD_CHECK_CALCULATE:
                intent = new Intent(AppHelper.currentActivity, RoadCheckCalculateActivity.class);
                intent.putExtra("RoadStakeout", true);
                break;

            case FUNCTION_TYPE_RAILWAY_STAKE_OBJECT_LIST:
                intent = new Intent(AppHelper.currentActivity, RailwayStakeObjectNodeListActivity.class);
                break;

            case FUNCTION_TYPE_RAILWAY_ASSIST_ROAD_LIST:
                intent = new Intent(AppHelper.currentActivity, RailwayAssistRoadListActivity.class);
                break;

            // 补码传感器切换
            case FUNCTION_TYPE_CHANGE_SENSOR_MODE: {
                // The rotation runs only while the device link reports SUCCESS and a tilt mode
                // other than None is active. Otherwise the press does nothing and the menu is not
                // refreshed.
                if (DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
                        && DeviceManager.getInstance().getTiltMode() != app.survey.config.TiltMode.None) {
                    // 获取可用的定位模式列表
                    ArrayList<SensorMode> modes = DeviceManager.getInstance().getSensorModes();
                    // indexOf gives -1 when the current sensor mode is not in the list, so the
                    // rotation restarts at index 0. Otherwise it steps one place and wraps. For
                    // the list [A, B, C], B (index 1) becomes C (index 2), and C becomes A because
                    // (2 + 1) % 3 = 0. The list must not be empty, because % by zero throws
                    // ArithmeticException.
                    int nextIndex = (modes.indexOf(SystemConfig.getInstance().getCoordinateSensorMode()) + 1) % modes.size();
                    SensorMode nextMode = modes.get(nextIndex);

                    // The new mode is applied before the NMEA resume below, so a switch to INS
                    // already holds the new mode when NMEA output resumes.
                    applySensorMode(nextMode);

                    if (nextMode == SensorMode.MODE_SENSOR_INS) {
                        // Switching to INS also resumes NMEA on the device link.
                        DeviceLinkManager.getInstance().resumeNmea();
                    }

                    bNeedToRefreshMenu = true;
                }
            } break;

            case FUNCTION_TYPE_SINGLE: {
                // While PPK is enabled this function returns at once. No laser or tilt state
                // changes, and no refresh is sent.
                if (PointSurveyConfig.getInstance().isEnablePPK()) {
                    return;
                }

                // On a GIM mini camera the press toggles tilt on the Bluetooth tilt link itself.
                // It does so only when the current connection is that link type; any other link
                // leaves everything unchanged.
                if (DeviceManager.getInstance().getCameraType() == CameraType.TYPE_GIM_MINI) {
                    DataLink dataLink = DeviceLinkManager.getInstance().getConnection();
                    if (null != dataLink && dataLink instanceof BluetoothTiltLink) {
                        BluetoothTiltLink bluetoothTiltLink = (BluetoothTiltLink) dataLink;
                        bluetoothTiltLink.setTiltEnabled(!bluetoothTiltLink.isTiltEnabled());
                        bNeedToRefreshMenu = true;
                    }
                } else if (DeviceManager.getInstance().getCameraType() != CameraType.TYPE_NULL) {
                    if (DeviceManager.getInstance().getCameraType() == CameraType.TYPE_GOOD_SURVEY_SDK) {
                        // An SDK that is not activated sends the user to registration and returns
                        // early. The laser flag is left as it was.
                        if (!TiltLaserMethod.isActivated()) {
                            AppHelper.startActivity(new Intent(AppHelper.currentActivity, SdkRegisterActivity_GoodSurvey.class));

                            return;
                        }

                        // The mode number is chosen from the laser state before the flip further
                        // down. The command goes out as "laser,<mode>" with a checksum added and
                        // CRLF appended.
                        int laserMode = (!DeviceSettings.laserEnabled) ? 5 : 0x02;

                        String strCommandLaser = TextUtil.format2("laser,%d", laserMode);
                        DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum(strCommandLaser)));
                    } else if (DeviceManager.getInstance().getCameraType() == CameraType.TYPE_GOOD_SURVEY) {
                        int laserMode = (!DeviceSettings.laserEnabled) ? 1 : 0x02;

                        String strCommandLaser = TextUtil.format2("laser,%d", laserMode);
                        DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum(strCommandLaser)));
                    } else if (DeviceManager.getInstance().getCameraType() == CameraType.TYPE_TX) {
                        // The TX command also uses the state before the flip. It sends OFF when
                        // the laser was enabled and AUTO when it was not.
                        String strCommandLaser = TextUtil.format2("SET,LASER,SHOT,%s\r\n", DeviceSettings.laserEnabled ? "OFF" : "AUTO");

                        DeviceLinkManager.getInstance().sendCommand(strCommandLaser);
                    }

                    // The flag is flipped only after the command is sent. Camera types that match
                    // none of the branches above send nothing but still flip it.
                    DeviceSettings.laserEnabled = !DeviceSettings.laserEnabled;

                    // A fresh TiltLaserRecord becomes the live record only when the laser ends up
                    // enabled on a TX or SDK camera. In every other case the live record is
                    // cleared.
                    if (DeviceSettings.laserEnabled && DeviceManager.getInstance().getCameraType().isTxOrSdkType()) {
                        // TiltLaserRecord is set as the live record only in this branch.
                        LiveLocationCache.currentRecord = new TiltLaserRecord();
                    } else {
                        LiveLocationCache.currentRecord = null;
                    }
                    bNeedToRefreshMenu = true;
                }
                break;
            }

            case FUNCTION_TYPE_CAMERA: {
                intent = new Intent(AppHelper.currentActivity, Insta360CameraActivity.class);
                break;
            }

            case FUNCTION_TYPE_GRID_INTERVAL: {
                // Grid intervals are compared with a 0.0001 tolerance so float noise around zero
                // is not misread. A value of zero or above counts as shown, and pressing sets it
                // to -1 to hide the grid.
                if (SystemConfig.getInstance().getGridLineInterval() > -0.0001) {
                    SystemConfig.getInstance().setGridLineInterval(-1);
                } else {
                    if (AppHelper.getConfig().isAlphaGeo()) {
                        ArrayList<String> settingList = new ArrayList<>();
                        settingList.add(AppHelper.getStringById(R.string.string_auto_adjust));
                        settingList.add("0.1");
                        settingList.add("0.5");
                        settingList.add("1");
                        settingList.add("2");
                        settingList.add("5");
                        settingList.add("10");
                        settingList.add("20");

                        String strValue = "";
                        // An existing interval is preselected only when it is positive. A zero
                        // interval leaves the selection empty.
                        if (SystemConfig.getInstance().getGridLineInterval() > 0.0001) {
                            strValue = TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGridLineInterval(), true);
                        }

                        CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
                        builder.mode(1);
                        builder.valueList(settingList);
                        builder.selectedValue(strValue);
                        builder.title(AppHelper.getStringById(R.string.label_gird_line));
                        builder.listener(new CustomInputActivity.ResultListener() {
                            @Override
                            public void onResult(String result, int nFlag) {
                                // Choosing the close entry hides the grid with -1. Any other
                                // choice is parsed as the interval.
                                if (result.equalsIgnoreCase(AppHelper.getStringById(R.string.button_close))) {
                                    SystemConfig.getInstance().setGridLineInterval(-1);
                                } else {
                                    SystemConfig.getInstance().setGridLineInterval(NumberParser.parseDouble(result));
                                }

                                // The dialog result is handled asynchronously, so the callback
                                // saves and refreshes on its own. The shared refresh at the end of
                                // executeFunction has already run by then.
                                SystemConfig.getInstance().saveConfig();

                                FunctionDispatcher.getInstance().refreshMenu();
                                FunctionDispatcher.getInstance().getDrawPanel2().invalidate();
                            }
                        });
                        builder.show();
                        // The early return skips the save and refresh below. Both happen later in
                        // the dialog callback.
                        return;
                    } else {
                        // Outside the Alpha Geo config, turning the grid back on sets the interval
                        // to 0.0 without asking.
                        SystemConfig.getInstance().setGridLineInterval(0.0);
                    }
                }

                SystemConfig.getInstance().saveConfig();
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
                break;
            }

            case FUNCTION_TYPE_MOVE_LOCK: {
                if (null != listener && null != listener.getDrawPanel()) {
                    // Move lock is the only function executeFunction accepts while the position is
                    // held, so the user can always release it.
                    listener.getDrawPanel().setHoldPosition(!listener.getDrawPanel().isHoldPosition());

                    bNeedToRefreshMenu = true;
                }
                break;
            }

            case FUNCTION_TYPE_MERGE_POINT: {
                if (null != listener && null != listener.getDrawPanel()) {
                    listener.getDrawPanel().setMergeToLastPoint(!listener.getDrawPanel().isMergeToLastPoint());

                    bNeedToRefreshMenu = true;
                }
                break;
            }

            case FUNCTION_TYPE_FLOAT: {
                // The overlay permission is always checked or requested first. Below API 24 the
                // float window proceeds even when that check fails.
                if (OverlayPermissionChecker.getInstance().checkOrRequestPermission(AppHelper.currentActivity) || Build.VERSION.SDK_INT < 24) {
                    // When the camera float window is already showing, a press hides it. Otherwise
                    // the press opens it.
                    if (FloatWindowManager.getInstance().getType() == FloatType.TYPE_FLOAT_CAMERA) {
                        FloatWindowManager.getInstance().hideFloat(AppHelper.currentActivity);
                    } else {
                        // A TX camera over Bluetooth must first be joined to the device's Wi-Fi.
                        // Until it is, the user is sent to Wi-Fi settings and the float window is
                        // not shown.
                        if (DeviceManager.getInstance().getCameraType().isTxType() && DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.BLUETOOTH
                                && !WifiConnectHelper.isConnectedTo(DeviceManager.getInstance().wifiInfo.ssid)) {
                            Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            if (intentWifi.resolveActivity(AppHelper.currentActivity.getPackageManager()) != null) {
                                AppHelper.startActivity(intentWifi);
                            }
                            return;
                        }

                        FloatWindowManager.getInstance().showFloat(AppHelper.currentActivity);
                    }
                }
            } break;

            case FUNCTION_TYPE_STATIC_DATA:
                // Static recording needs a successful connection, a rover work mode and no static
                // recording already running. Failing any of these shows a failure toast.
                if (ConnectListener.ConnectState.SUCCESS == DeviceLinkManager.getInstance().getConnectState()
                        && DeviceManager.getInstance().deviceInfo.workMode == app.survey.config.WorkMode.Rover
                        && !DeviceManager.getInstance().deviceInfo.staticRecord.enabled) {
                    // A device that passes those checks but is not camera capable gets a
                    // not-supported toast instead.
                    if (DeviceCommand.getInstance().isCameraCapable()) {
                        intent = new Intent(AppHelper.currentActivity, RecordStaticDataActivity.class);
                    } else {
                        AppHelper.showToast(AppHelper.getStringById(R.string.toast_device_not_support));
                    }
                } else {
                    AppHelper.showToast(AppHelper.getStringById(R.string.toast_static_data_record_failed));
                }
                break;

            case FUNCTION_TYPE_TPS_MODE_SWITCH: {
                // 关闭时打开为设置值(默认2),打开时关闭
                int nMode = 2;
                // Example: with the device mode at 0 and a saved setting of 3, the mode becomes 3.
                // With a saved setting of 0 or less, it becomes 2. With the device mode at 1, it
                // becomes 0.
                if (TpsDeviceCommand.getInstance().getMode() <= 0) {
                    int nSettingMode = SystemConfig.getInstance().getTpsMode();
                    if (nSettingMode > 0) {
                        nMode = nSettingMode;
                    }
                } else {
                    nMode = 0;
                }
                // The local mode is set before the command is sent, so the menu refresh shows the
                // new mode even before the instrument answers.
                TpsDeviceCommand.getInstance().setMode(nMode);
                TpsConnectManager.getInstance().sendCommand(TpsCommand.getInstance().getModeCommand(nMode));
                bNeedToRefreshMenu = true;
            } break;

            case FUNCTION_TYPE_GLOBAL_SETTING: {
                showCodeSelectDialog();
            } break;

            case FUNCTION_TYPE_REFLECTOR_TYPE: {
                showReflectorTypeMenu();
            } break;

            case FUNCTION_TYPE_QR_CODE_EXPORT_PROJECT: {
                intent = new Intent(AppHelper.currentActivity, InputDownloadCodeActivity.class);
                bStartForResult = true;
            } break;

            case FUNCTION_TYPE_QR_CODE_IMPORT_PROJECT: {
                intent = new Intent(AppHelper.currentActivity, InputShareCodeActivity.class);
            } break;

            case FUNCTION_TYPE_ALL_MENU: {
                showNetworkMapDialog();
            } break;

            case FUNCTION_TYPE_CAMERA_COMPENSATE_CORRECT: {
                if (!AppHelper.isTpsDevice()) {
                    intent = new Intent(AppHelper.currentActivity, OffsetPointCorrectCalculateActivity.class);
                }
            } break;

            // WFS - 更新矢量
            case FUNCTION_TYPE_WFS_UPDATE: {
                // This dialog runs on a WFS update press and offers to export as well. The
                // checkbox starts from the choice made the last time.
                LinearLayout linearLayoutAffirm = (LinearLayout) AppHelper.currentActivity.getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);
                final CheckBox checkBox_Affirm = (CheckBox) linearLayoutAffirm.findViewById(R.id.checkBox_Affirm);
                checkBox_Affirm.setChecked(enabled);
                checkBox_Affirm.setText(AppHelper.getStringById(R.string.string_wfs_export));

                TextView textViewMessage = (TextView) linearLayoutAffirm.findViewById(R.id.textView_Message);
                textViewMessage.setText(AppHelper.getStringById(R.string.string_wfs_update));

                MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, linearLayoutAffirm,
                        AppHelper.getStringById(R.string.string_prompt), AppHelper.getStringById(R.string.button_download), AppHelper.getStringById(R.string.button_cancel), false);

                messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View var1, DialogInterface dialog, int which) {
                        // The choice is kept in the enabled field and reused as the default for
                        // the next dialog.
                        enabled = checkBox_Affirm.isChecked();

                        // The WFS bounds update runs on a worker thread. The listener and draw
                        // panel are checked again inside it, because they may have changed by the
                        // time it runs.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != listener && null != listener.getDrawPanel()) {
                                    // Event count 10 is posted before the update, and 13 or 12
                                    // after it, depending on whether export was chosen.
                                    SimpleEventPoster.postCount(10);

                                    double[] d = listener.getDrawPanel().getScreenMapConvert().getRange();

                                    // The range array is passed in the order 0, 2, 1, 3. That
                                    // order must keep matching what getRange returns and what
                                    // updateWfsBounds expects.
                                    LayerManager.getInstance().updateWfsBounds(d[0], d[2], d[1], d[3]);

                                    SimpleEventPoster.postCount(enabled ? 13 : 12);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onNegativeClick(View var1, DialogInterface dialog, int which) {}
                });

                messageDialog.show2();
            } break;

            case FUNCTION_TYPE_SELECT_CODE: {
                QrCodeHelper.getInstance().startScan();
            } break;

            case FUNCTION_TYPE_ADD_POINT: {
                // editPoint is cleared before launch so an earlier edit target is not carried into
                // this add.
                PointLibraryPointAddActivity.editPoint = null;

                Intent intentAddPoint = new Intent(AppHelper.currentActivity, PointLibraryPointAddActivity.class);
                // The suggested name is the stakeout manager's last point name advanced by the
                // configured step.
                String strNextName = TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointName(), PointSurveyConfig.getInstance().getPointNameAddStep());
                intentAddPoint.putExtra("PointName", strNextName);

                intentAddPoint.putExtra("PointLibrary", false);

                // This screen uses the fixed request code 194, not the function id. The result
                // handler must match that code.
                AppHelper.startActivityForResult(intentAddPoint, 194);
            } break;

            // File and folder selection are handed to the listener, the same way the default
            // branch handles functions.
            case FUNCTION_TYPE_FILE_SELECT:
            case FUNCTION_TYPE_FOLDER_SELECT: {
                if (null != listener) {
                    listener.onFunctionSelected(functionType);
                }
            } break;

            case FUNCTION_TYPE_MX_LAYER_SETTING: {
                intent = new Intent(AppHelper.currentActivity, LayerSettingActivity.class);
                // The layer screen gets the MxCad flag only when the current draw panel is an
                // MxCadDrawPanelView.
                if (null != listener && (listener.getDrawPanel() instanceof MxCadDrawPanelView)) {
                    intent.putExtra("MxCadLayer", true);
                }
                bStartForResult = true;
            } break;

            // 背景图层
            case FUNCTION_TYPE_GIS_LAYER: {
                intent = new Intent(AppHelper.currentActivity, LayerSettingActivity.class);
                intent.putExtra("BgLayer", true);
                bStartForResult = true;
            } break;

            // WMS网络地图设置
            case FUNCTION_TYPE_WMS_SETTING: {
                intent = new Intent(AppHelper.currentActivity, WmsServerConfigManageActivity.class);
                bStartForResult = true;
            } break;

            case FUNCTION_TYPE_CONFIG_BACKGROUND:
                {
                    showDrawBgColorDialog(null != listener && listener.getDrawPanel() instanceof MxCadDrawPanelView);
                }
                break;

            case FUNCTION_TYPE_POINT_STYLE:
                {
                    showPointStylePicker();
                }
                break;

            case FUNCTION_TYPE_LAYER_SELECT:
                {
                    onLayerChanged();
                }
                break;

            // 点样式设置
            case FUNCTION_TYPE_POINT_SETTING:
                {
                    showPointStyleDialog(null != listener && listener.getDrawPanel() instanceof MxCadDrawPanelView);
                }
                break;

            case FUNCTION_TYPE_STAKEOUT_MODE:
                {
                    showStakeoutModeMenu();
                }
                break;

            // 实体库
            case FUNCTION_TYPE_MAP_EDIT: {
                intent = new Intent(AppHelper.currentActivity, EntityCadDrawLibraryActivity.class);
                bStartForResult = true;
            } break;

            // 长按捕捉
            case FUNCTION_TYPE_LONG_CLICK_TO_CATCH: {
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    drawPanelView.setScreenCatchCadPoint(!drawPanelView.isScreenCatchCadPoint());
                }
                // Only the map is refreshed here, not the menu.
                bNeedToRefreshMap = true;
            } break;

            // 自动吸附结点
            case FUNCTION_TYPE_AUTO_STAKEOUT: {
                if (null != listener && null != listener.getDrawPanel()) {
                    DrawPanelView drawPanelView = listener.getDrawPanel();
                    drawPanelView.setSelectNodeStake(!drawPanelView.isSelectNodeStake());
                }
                bNeedToRefreshMenu = true;
                bNeedToRefreshMap = true;
            } break;

            // These functions deliberately do nothing here. The empty cases keep them from
            // reaching the listener through the default branch.
            case FUNCTION_TYPE_LAYOUT_REVERT: {
            } break;

            case FUNCTION_TYPE_SYSTEM_LOG: {
            } break;

            case FUNCTION_TYPE_CLEAR_DATA: {
            } break;

            case FUNCTION_TYPE_CAD_UNDO: {
            } break;

            case FUNCTION_TYPE_CAD_SURVEY_POLYLINE: {
                LinearLayout linearLayoutAffirm = (LinearLayout) AppHelper.currentActivity.getLayoutInflater().inflate(R.layout.layout_custom_extract_dialog, null);

                // In mountain stakeout the circle point, point and node point options are hidden
                // from the extract dialog.
                if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
                    linearLayoutAffirm.findViewById(R.id.checkBox_CirclePoint).setVisibility(View.GONE);
                    linearLayoutAffirm.findViewById(R.id.checkBox_Point).setVisibility(View.GONE);
                    linearLayoutAffirm.findViewById(R.id.checkBox_NodePoint).setVisibility(View.GONE);
                }

                MessageDialog messageDialog =
                        new MessageDialog(
                                AppHelper.currentActivity,
                                linearLayoutAffirm,
                                AppHelper.getStringById(R.string.string_prompt),
                                AppHelper.getStringById(R.string.button_yes),
                                AppHelper.getStringById(R.string.button_cancel));

                // The extract listener gets this dispatcher and the inflated layout so it can read
                // the checkboxes when OK is pressed.
                messageDialog.setListener(new CadExtractButtonListener(this, linearLayoutAffirm));
                messageDialog.show2();
            } break;

            default:
                // Any function without a case is handed to the listener's onFunctionSelected.
                if (null != listener) {
                    listener.onFunctionSelected(functionType);
                }
                break;
        }

        // A single launch serves every case that set an intent. The request code is the function
        // id, which may have been reassigned above.
        if (intent != null) {
            if (bStartForResult) {
                AppHelper.startActivityForResult(intent, functionType.getId());
            } else {
                AppHelper.startActivity(intent);
            }
        }

        // Refreshes are sent in a fixed order: menu, then display, then map. Nothing is sent when
        // no listener is set.
        if (bNeedToRefreshMenu) {
            if (null != listener) {
                listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
            }
        }

        if (bNeedToRefreshDisplay) {
            if (null != listener) {
                listener.handleEvent(EventType.EVENT_TYPE_REFRESH_DISPLAY);
            }
        }

        if (bNeedToRefreshMap) {
            if (null != listener) {
                listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MAP);
            }
        }
    }
}
