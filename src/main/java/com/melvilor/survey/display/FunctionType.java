/*
 * Defines the catalogue of map-screen functions as enum constants, each carrying a numeric id, and
 * answers display and state questions for each one: which icon bitmap to draw, which short caption
 * and longer title to show, and whether the function currently reads as switched on. Ids come from
 * a counter that runs in declaration order and jumps whenever a constant gives an explicit value,
 * so declaration order and ids are tied together. fromId maps a stored id back to a constant and
 * falls back to FUNCTION_TYPE_NULL. The icon, caption and state lookups read live singletons on
 * every call, with nothing cached here, so their results follow the current shared state: configs,
 * device links, the draw panel held by FunctionDispatcher, and the tool and stakeout controllers.
 */
package com.melvilor.survey.display;

import android.graphics.Bitmap;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.laser.FloatType;
import com.melvilor.device.laser.FloatWindowManager;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.device.tps.command.TpsCommand;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.PilingStakeoutConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.DrawPanelView;
import com.melvilor.survey.ScreenClickMode;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.stakeout.StakeoutController;
import com.melvilor.survey.stakeout.ElementStakeoutController;

import app.cad.entity.EntityType;
import app.cad.tools.ToolManager;
import app.device.link.BluetoothTiltLink;
import app.device.link.DataLink;
import app.advert.TpsClient;

public enum FunctionType
{
	/**
	 * Id 0, and also the constant fromId returns for any id that no constant holds, so a caller
	 * cannot tell fromId(0) from an unknown id. It has no case in getIcon, getLabel, getTitle or
	 * isActive, so it gets the generic tools picture, empty strings and an inactive state.
	 */
	FUNCTION_TYPE_NULL(0),

	// Zoom
	FUNCTION_TYPE_ZOOM_IN,
	/**
	 * Counting resumes from NULL's explicit 0, so ZOOM_IN gets 1 and this gets 2. Every implicit
	 * constant up to AVERAGE_TO_LAST_POINT (25) therefore has an id equal to its ordinal, and
	 * fromId relies on that to answer those ids by direct index.
	 */
	FUNCTION_TYPE_ZOOM_OUT,
	FUNCTION_TYPE_MOVE_CENTER_CANCEL,		// 取消跟随
	FUNCTION_TYPE_MOVE_CENTER_AUTO,		// 自动跟随
	FUNCTION_TYPE_ZOOM_ALL,
	FUNCTION_TYPE_ZOOM_STAKE_AUTO,
	/**
	 * Id 7. It is one of the few constants whose picture is chosen from configuration at call time
	 * rather than fixed.
	 */
	FUNCTION_TYPE_NETWORK_MAP_DISPLAY,
	/**
	 * Id 8. Its Chinese caption "设置" is the same as CAD_DRAW_SETTING's, while the two titles come
	 * from different resources.
	 */
	FUNCTION_TYPE_SURVEY_SETTING,
	FUNCTION_TYPE_ANTENNA_SETTING,
	/**
	 * Id 10. SHARE_CODE, QR_SCAN, DOWNLOAD_CODE, DOWNLOAD_WFS and WMS_MAP each have an icon and a
	 * title but no case in getLabel, so their caption is empty in every language.
	 */
	FUNCTION_TYPE_SHARE_CODE,
	FUNCTION_TYPE_QR_SCAN,
	/**
	 * Id 12. isActive reports it on only while the draw panel's click mode is the move mode.
	 */
	FUNCTION_TYPE_SELECT_DISABLE,
	/**
	 * Id 13. No case in getIcon, getLabel, getTitle or isActive names it, so it falls through to
	 * the generic tools picture, empty caption and title, and an inactive state.
	 */
	FUNCTION_TYPE_ZOOM_STAKE_ALL,
	FUNCTION_TYPE_BG_LAYER,
	FUNCTION_TYPE_OFFSET_POINT_CALIBRATION,
	FUNCTION_TYPE_WMS_MAP,
	/**
	 * Id 17. It shares its picture, caption and title with TPS_REFLECTOR, which is declared much
	 * further down with id 775.
	 */
	FUNCTION_TYPE_TPS_ANTENNA_SETTING,
	FUNCTION_TYPE_PILING_CALIBRATION,
	/**
	 * Id 19. Its title is built from two resources, not read from one.
	 */
	FUNCTION_TYPE_POINT_STYLE,
	FUNCTION_TYPE_INSTA_CAMERA,
	FUNCTION_TYPE_GRID_LINE,
	/**
	 * Id 22. isActive reads the draw panel's hold-position flag for it; its Chinese caption
	 * matches SELECT_DISABLE's and MAP_NAV's.
	 */
	FUNCTION_TYPE_MOVE_LOCK,
	FUNCTION_TYPE_DOWNLOAD_CODE,
	FUNCTION_TYPE_DOWNLOAD_WFS,
	/**
	 * Id 25, the last implicit id in this run. The next constant pins 0x1E (30), so ids 26 to 29
	 * belong to no constant and fromId returns FUNCTION_TYPE_NULL for them.
	 */
	FUNCTION_TYPE_AVERAGE_TO_LAST_POINT,

	//点库
	FUNCTION_TYPE_DELETE(0x001E),
	/**
	 * DELETE above takes id 30 at ordinal 26, so from here on every ordinal is smaller than its
	 * id; DETAILS is 31 at ordinal 27. fromId's direct-index test cannot match for these, and it
	 * falls back to its scan.
	 */
	FUNCTION_TYPE_DETAILS,
	FUNCTION_TYPE_POINT_LIBRARY,
	/**
	 * Id 33. It shares the caption "点库" with POINT_LIBRARY but has its own picture and title.
	 */
	FUNCTION_TYPE_POINT_LIBRARY_SELECT,

	//编码库
	FUNCTION_TYPE_CODE_LIBRARY,
	/**
	 * Id 35, following CODE_LIBRARY at 34.
	 */
	FUNCTION_TYPE_CODE_LIBRARY_SELECT,

	//测点
	FUNCTION_TYPE_POINT_SURVEY,
	FUNCTION_TYPE_TEXT_POINT_SURVEY,
	FUNCTION_TYPE_CONTROL_POINT_SURVEY,
	FUNCTION_TYPE_CONTINUUM_POINT_SURVEY,
	FUNCTION_TYPE_PPK_SURVEY,
	/**
	 * Id 41. isActive mirrors PointSurveyConfig's pause-code-line setting for it.
	 */
	FUNCTION_TYPE_PAUSE_LINE,
	FUNCTION_TYPE_MARK_SURVEY,
	/**
	 * Id 43. No isActive case names it, so it always reads inactive.
	 */
	FUNCTION_TYPE_POINT_UNDO,
	FUNCTION_TYPE_CODE_QUICK,
	FUNCTION_TYPE_OFFSET_POINT_SURVEY,
	FUNCTION_TYPE_TEXT_CODE_QUICK,
	/**
	 * Id 47. The next constant's explicit 0x30 is 48, exactly the value the counter would have
	 * given, so no gap opens here.
	 */
	FUNCTION_TYPE_MAP_POINT_SURVEY,

	/**
	 * The explicit 0x30 (48) restates the counter's value. It keeps this id fixed if constants
	 * above are removed, but an implicit constant inserted after MAP_POINT_SURVEY would also
	 * receive 48, since nothing here checks ids for uniqueness.
	 */
	FUNCTION_TYPE_DEVICE_STATIC_RECORD(0x0030),
	FUNCTION_TYPE_DEVICE_RESET,
	FUNCTION_TYPE_ELECTRON_BUBBLE,					//电子气泡
	FUNCTION_TYPE_LASER_POWER,
	/**
	 * Id 52. isActive reports it on while the floating window shows the camera; it shares the
	 * caption "相机" with INSTA_CAMERA.
	 */
	FUNCTION_TYPE_OPEN_CAMERA,
	/**
	 * Id 53. Ids 54 to 64 stay unassigned because MX_CAD_OPEN below is pinned at 0x41 (65).
	 */
	FUNCTION_TYPE_AR_STAKEOUT,

	//MXCAD
	FUNCTION_TYPE_MX_CAD_OPEN(0x0041),
	/**
	 * Id 66, one past MX_CAD_OPEN's explicit 0x41.
	 */
	FUNCTION_TYPE_MX_CAD_CLOSE,
	FUNCTION_TYPE_MX_CAD_CATCH,
	FUNCTION_TYPE_MX_CAD_UCS,
	/**
	 * Id 69. Its picture is the same save picture used for TPS_SAVE_SURVEY_POINT.
	 */
	FUNCTION_TYPE_MX_SAVE_SA,
	FUNCTION_TYPE_MX_CAD_WCS_UCS,
	FUNCTION_TYPE_MX_CAD_WCS,
	/**
	 * Id 72. getIcon returns null for it, while getLabel and getTitle still give it text.
	 */
	FUNCTION_TYPE_MX_BLOCK,
	FUNCTION_TYPE_MX_REFRESH,
	FUNCTION_TYPE_MX_SELECT_NODE,
	/**
	 * Id 75. CAD_LAYER is pinned at 0x50 (80), which leaves 76 to 79 unassigned.
	 */
	FUNCTION_TYPE_MX_EXTRACT_POINT,

	//图层
	FUNCTION_TYPE_CAD_LAYER(0x0050),
	/**
	 * Id 81. Its Chinese caption "背景" is the same as BG_LAYER's, so captions cannot be used to
	 * tell constants apart.
	 */
	FUNCTION_TYPE_MAP_BACKGROUND,

	//地图工具
	FUNCTION_TYPE_SCREEN_AREA_MEASURE,
	FUNCTION_TYPE_SCREEN_ANGLE_MEASURE,
	/**
	 * Id 84. isActive reports it on while the click mode is the screen-point mode.
	 */
	FUNCTION_TYPE_SCREEN_SURVEY,
	FUNCTION_TYPE_SCREEN_CAD_TEXT,
	/**
	 * Id 86. isActive reports it on while the click mode is the multi-select mode.
	 */
	FUNCTION_TYPE_CAD_MULTI_SELECT,
	FUNCTION_TYPE_GIS_ENTITY_SELECT,
	FUNCTION_TYPE_CAD_POINT_SURVEY,
	FUNCTION_TYPE_SCREEN_DISTANCE_MEASURE,
	FUNCTION_TYPE_SCREEN_NAVIGATION_POINT,
	FUNCTION_TYPE_MAP_NAV,
	/**
	 * Id 92. The next three constants carry the explicit ids 0x5D, 0x5E and 0x5F (93 to 95), and
	 * CAD_DRAW carries 0x60 (96). Each of these equals what the counter would give, so a constant
	 * inserted anywhere between here and CAD_DRAW would share an id with the explicit constant
	 * after it.
	 */
	FUNCTION_TYPE_CAD_POINT_STYLE,


	//测图
	FUNCTION_TYPE_CAD_DRAW_SQUARE_OFFSET(0x005D),
	FUNCTION_TYPE_CAD_DRAW_RECT_OFFSET(0x005E),
	FUNCTION_TYPE_CAD_DRAW_LINE_EX(0x005F),
	FUNCTION_TYPE_CAD_DRAW(0x0060),
	/**
	 * Counting resumes from CAD_DRAW's 0x60, so LINE is 97 and TEXT ends the run at 110. SETTING's
	 * explicit 0x6F (111) then matches the counter again.
	 */
	FUNCTION_TYPE_CAD_DRAW_LINE,
	FUNCTION_TYPE_CAD_DRAW_POLYLINE,
	FUNCTION_TYPE_CAD_DRAW_POLYGON,
	/**
	 * Id 100. B_SPLINE and SPLINE load the same picture; SPLINE's Chinese caption is POLYLINE's,
	 * and B_SPLINE's is STAKE_CURVE_LIBRARY's.
	 */
	FUNCTION_TYPE_CAD_DRAW_B_SPLINE,
	FUNCTION_TYPE_CAD_DRAW_SPLINE,
	FUNCTION_TYPE_CAD_DRAW_ARC,
	FUNCTION_TYPE_CAD_DRAW_SQUARE,
	FUNCTION_TYPE_CAD_DRAW_SQUARE_CENTER,
	FUNCTION_TYPE_CAD_DRAW_RECT,
	FUNCTION_TYPE_CAD_DRAW_RECT_CENTER,
	FUNCTION_TYPE_CAD_DRAW_CIRCLE,
	FUNCTION_TYPE_CAD_DRAW_CIRCLE_3P,
	FUNCTION_TYPE_CAD_DRAW_ELLIPSE,
	FUNCTION_TYPE_CAD_DRAW_TEXT,
	FUNCTION_TYPE_CAD_DRAW_SETTING(0x006F),

	//测图工具
	FUNCTION_TYPE_CAD_TOOLS(0x0070),
	/**
	 * Id 113, following CAD_TOOLS at 0x70 (112). The run ends with SUB_RECT at 125, and 126 and
	 * 127 stay unassigned before 0x80.
	 */
	FUNCTION_TYPE_CAD_TOOL_2CIRCLE_INTERSECT_POINT,
	FUNCTION_TYPE_CAD_TOOL_4POINT_INTERSECT_POINT,
	FUNCTION_TYPE_CAD_TOOL_OBJECT_INTERSECT_POINT,
	FUNCTION_TYPE_CAD_TOOL_LINE_OFFSET_POINT,
	FUNCTION_TYPE_CAD_TOOL_ENTITY_OFFSET,
	FUNCTION_TYPE_CAD_TOOL_LINE_DIVIDE_POINT,
	FUNCTION_TYPE_CAD_TOOL_DISTANCE_POINT,
	/**
	 * Id 120. isActive reports it on while ToolManager's entity type is the line-invert tool.
	 */
	FUNCTION_TYPE_CAD_TOOL_LINE_INVERT,
	FUNCTION_TYPE_CAD_TOOL_LINE_EXTEND,
	FUNCTION_TYPE_CAD_TOOL_AREA_DIVISION_POINT,
	FUNCTION_TYPE_CAD_TOOL_RECT_OFFSET_POINT,
	FUNCTION_TYPE_CAD_TOOL_SQUARE_OFFSET_POINT,
	FUNCTION_TYPE_CAD_TOOL_SUB_RECT,

	/**
	 * Pinned at 0x80 (128). With MEASURE_ANGLE at 129 and MEASURE_OBJECT_DISTANCE at 130, ids 131
	 * to 135 stay unassigned before the next anchor.
	 */
	FUNCTION_TYPE_CAD_TOOL_MEASURE_DISTANCE(0x0080),
	FUNCTION_TYPE_CAD_TOOL_MEASURE_ANGLE,
	FUNCTION_TYPE_CAD_TOOL_MEASURE_OBJECT_DISTANCE,

	/**
	 * Pinned at 0x88 (136). The six constants after it run up to CAD_TOOL_4PT at 142.
	 */
	FUNCTION_TYPE_CAD_TOOL_EXTEND_POINT(0x0088),
	FUNCTION_TYPE_CAD_TOOL_OFFSET_POINT,
	FUNCTION_TYPE_CAD_TOOL_DIVIDE_POINT,
	FUNCTION_TYPE_CAD_TOOL_2PT_2LINE,
	FUNCTION_TYPE_CAD_TOOL_2PT_2ANGLE,
	FUNCTION_TYPE_CAD_TOOL_2PT_LINE_ANGLE,
	/**
	 * Id 142. It shares its picture, caption and title with TOOL_COORD_CALCULATE_4PT (520). Only
	 * this CAD variant has an isActive case, which is true while ToolManager's entity type is the
	 * four-point intersect tool.
	 */
	FUNCTION_TYPE_CAD_TOOL_4PT,


	// GIS
	FUNCTION_TYPE_SURVEY_GIS(0x0090),
	/**
	 * Id 145, after SURVEY_GIS at 0x90 (144). SURVEY_GIS itself has no icon, caption or title
	 * case.
	 */
	FUNCTION_TYPE_GIS_DIC_LIBRARY,
	FUNCTION_TYPE_GIS_ENTITY_LIBRARY,


	//草图
	FUNCTION_TYPE_SKETCH_TAKE_PHOTO(0x00A0),
	/**
	 * Id 161. The sketch constants count from 0xA0 (160) up to SKETCH_REDO at 167.
	 */
	FUNCTION_TYPE_SKETCH_TEXT,
	FUNCTION_TYPE_SKETCH_POINT_INTO,
	FUNCTION_TYPE_SKETCH_DRAW,
	FUNCTION_TYPE_SKETCH_ARROW,
	FUNCTION_TYPE_SKETCH_ROTATE,
	FUNCTION_TYPE_SKETCH_UNDO,
	FUNCTION_TYPE_SKETCH_REDO,

	//交互输入
	FUNCTION_TYPE_CLOSE(0x00B0),
	/**
	 * Id 177, after CLOSE at 0xB0 (176). START, MID and END pile form a radio group in getIcon,
	 * keyed on StakeoutController modes 0, 1 and 2.
	 */
	FUNCTION_TYPE_START_PILE,
	FUNCTION_TYPE_MID_PILE,
	FUNCTION_TYPE_END_PILE,
	/**
	 * Id 180. Its only text is a Chinese caption and a resource title; it has no isActive case.
	 */
	FUNCTION_TYPE_NEXT_ROW,
	FUNCTION_TYPE_POINT_SEARCH,
	FUNCTION_TYPE_POINT_ADD,

	//3D
	FUNCTION_TYPE_CAD_3D_VIEW(0x00F0),
	/**
	 * Id 241. The 3D view constants count from CAD_3D_VIEW at 0xF0 (240), and TOP_FRONT ends the
	 * run at 252.
	 */
	FUNCTION_TYPE_CAD_3D_TOP,
	FUNCTION_TYPE_CAD_3D_BOTTOM,
	FUNCTION_TYPE_CAD_3D_FRONT,
	FUNCTION_TYPE_CAD_3D_BACK,
	FUNCTION_TYPE_CAD_3D_LEFT,
	FUNCTION_TYPE_CAD_3D_RIGHT,
	FUNCTION_TYPE_CAD_3D_SW,
	FUNCTION_TYPE_CAD_3D_SE,
	FUNCTION_TYPE_CAD_3D_NE,
	FUNCTION_TYPE_CAD_3D_NW,
	FUNCTION_TYPE_CAD_3D_BOTTOM_BACK,
	FUNCTION_TYPE_CAD_3D_TOP_FRONT,


	/**
	 * Pinned at 0x100 (256). The point-stakeout run ends with STAKE_POINT_INFO at 265, which
	 * leaves 266 to 271 unassigned before 0x110.
	 */
	FUNCTION_TYPE_STAKE_POINT(0x0100),
	FUNCTION_TYPE_STAKE_ADD_PEG,
	FUNCTION_TYPE_STAKE_POINT_PRE,
	FUNCTION_TYPE_STAKE_POINT_NEXT,
	/**
	 * Id 260. isActive returns the stakeout arrow setting for it whatever the work mode, unlike
	 * STAKE_LINE_LEAST.
	 */
	FUNCTION_TYPE_STAKE_POINT_LEAST,
	FUNCTION_TYPE_OFFSET_POINT_STAKEOUT,
	FUNCTION_TYPE_STAKE_STATIC_POINT,
	FUNCTION_TYPE_BLOCK_POINT_LEAST,
	FUNCTION_TYPE_STAKE_COMPASS,
	FUNCTION_TYPE_STAKE_POINT_INFO,

	/**
	 * Pinned at 0x110 (272). The line-stakeout run ends at STAKE_LINE_LEAST, 277.
	 */
	FUNCTION_TYPE_STAKE_LINE(0x0110),
	FUNCTION_TYPE_STAKE_LINE_LIBRARY,
	FUNCTION_TYPE_STAKE_LINE_PRE,
	FUNCTION_TYPE_STAKE_LINE_NEXT,
	FUNCTION_TYPE_STAKE_LINE_CROSS_SECTION_MAP_,
	FUNCTION_TYPE_STAKE_LINE_LEAST,

	/**
	 * Pinned at 0x120 (288). STAKE_CURVE_LIBRARY follows as 289.
	 */
	FUNCTION_TYPE_STAKE_CURVE(0x0120),
	FUNCTION_TYPE_STAKE_CURVE_LIBRARY,	//curve

	/**
	 * Pinned at 0x130 (304) and alone in its block. It has no icon, caption or title case, so it
	 * gets the defaults.
	 */
	FUNCTION_TYPE_STAKE_TRIANGLE(0x0130), //triangle

	/**
	 * Pinned at 0x140 (320). STAKE_OBJECT_CROSS_SECTION_MAP is 321 and reads active while
	 * ElementStakeoutController reports its cross-section enabled.
	 */
	FUNCTION_TYPE_STAKE_OBJECT(0x0140),
	FUNCTION_TYPE_STAKE_OBJECT_CROSS_SECTION_MAP,

	/**
	 * Pinned at 0x150 (336). Implicit numbering then runs through every road group below with no
	 * further anchor, ending at STAKE_CUSTOM_CROSS_SECTION_LIBRARY, 353.
	 */
	FUNCTION_TYPE_STAKE_ROAD(0x0150),
	FUNCTION_TYPE_ROAD_LIBRARY,
	FUNCTION_TYPE_STAKE_ROAD_TARGET_LIBRARY,
	FUNCTION_TYPE_STAKE_ROAD_TRANSECT_PRE,
	FUNCTION_TYPE_STAKE_ROAD_TRANSECT_NEXT,
	/**
	 * Id 341. isActive mirrors RoadStakeoutConfig's stakeout-enabled flag for it.
	 */
	FUNCTION_TYPE_STAKE_ROAD_TRANSECT_LEAST,

	/**
	 * Id 342. Its caption is "数据", the same as the GIS entity library's.
	 */
	FUNCTION_TYPE_STAKE_ROAD_BRIDGE_LIBRARY,
	FUNCTION_TYPE_STAKE_ROAD_BRIDGE_PRE,
	FUNCTION_TYPE_STAKE_ROAD_BRIDGE_NEXT,

	FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_LIBRARY,
	FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_PRE,
	FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_NEXT,

	FUNCTION_TYPE_STAKE_ROAD_MEASURE,
	FUNCTION_TYPE_STAKE_ROAD_CROSS_SECTION_MAP,
	/**
	 * Id 350. getIcon returns null for it, and its title resource is the one
	 * RAIL_SKEW_OBJECT_SWITCH also uses.
	 */
	FUNCTION_TYPE_STAKE_ROAD_BRIDGE_SWITCH,
	FUNCTION_TYPE_STAKE_ROAD_MAP,
	FUNCTION_TYPE_STAKE_ROAD_CHECK,
	FUNCTION_TYPE_STAKE_CUSTOM_CROSS_SECTION_LIBRARY,


	/**
	 * Pinned at 0x180 (384). It is one of four constants whose getIcon case returns null instead
	 * of a bitmap.
	 */
	FUNCTION_TYPE_RAIL_ROAD_STAKE_MODE(0x0180),
	FUNCTION_TYPE_RAIL_ROAD_POINT_LIBRARY,

	FUNCTION_TYPE_RAIL_ASSIST_ROAD_ADD_PEG,
	FUNCTION_TYPE_RAIL_ASSIST_ROAD_LIBRARY,
	FUNCTION_TYPE_RAIL_ASSIST_ROAD_PRE,
	FUNCTION_TYPE_RAIL_ASSIST_ROAD_NEXT,

	FUNCTION_TYPE_RAIL_ROAD_POINT_ADD_PEG,
	FUNCTION_TYPE_RAIL_ROAD_POINT_PRE,
	FUNCTION_TYPE_RAIL_ROAD_POINT_NEXT,

	FUNCTION_TYPE_RAIL_ROAD_TRANSECT_SETTING,
	FUNCTION_TYPE_RAIL_ROAD_TRANSECT_ADD_PEG,
	FUNCTION_TYPE_RAIL_ROAD_TRANSECT_PRE,
	FUNCTION_TYPE_RAIL_ROAD_TRANSECT_NEXT,

	FUNCTION_TYPE_RAIL_ROAD_CROSS_SECTION_ADD_PEG,

	FUNCTION_TYPE_RAIL_SKEW_BRIDGE_LIBRARY,
	FUNCTION_TYPE_RAIL_SKEW_BRIDGE_ADD_PEG,
	FUNCTION_TYPE_RAIL_SKEW_BRIDGE_PRE,
	FUNCTION_TYPE_RAIL_SKEW_BRIDGE_NEXT,

	FUNCTION_TYPE_RAIL_SKEW_OBJECT_LIBRARY,
	FUNCTION_TYPE_RAIL_SKEW_OBJECT_ADD_PEG,
	FUNCTION_TYPE_RAIL_SKEW_OBJECT_PRE,
	FUNCTION_TYPE_RAIL_SKEW_OBJECT_NEXT,
	/**
	 * Id 406. getIcon returns null for it.
	 */
	FUNCTION_TYPE_RAIL_SKEW_OBJECT_SWITCH,

	FUNCTION_TYPE_RAIL_CODE_LIBRARY,
	/**
	 * Id 408. It borrows the cross-section picture, caption and title of the road cross-section
	 * map.
	 */
	FUNCTION_TYPE_RAIL_ROAD_SWITCH,

	FUNCTION_TYPE_RAIL_ROAD_TRANSECT_LIST,
	FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_WAY,
	FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_POINT,
	FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_TRANSECT,
	FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_ASSIST_ROAD,
	FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_SKEW_BRIDGE,
	/**
	 * Id 415. ELECTRIC_LINE_LIBRARY's explicit 0x1A0 is 416, so that anchor matches the counter,
	 * and any constant inserted in the rail block would collide with it.
	 */
	FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_SKEW_OBJECT,


	// 电力线
	FUNCTION_TYPE_ELECTRIC_LINE_LIBRARY(0x01A0),
	/**
	 * Id 417, after ELECTRIC_LINE_LIBRARY at 0x1A0. The electric block ends at
	 * TOWER_POINT_LIBRARY, 426.
	 */
	FUNCTION_TYPE_ELECTRIC_POINT_LIBRARY,
	FUNCTION_TYPE_ELECTRIC_TOWER_LIBRARY,
	FUNCTION_TYPE_ELECTRIC_ANGLE_BISECTOR,
	FUNCTION_TYPE_STAKE_TOWER_LINE_PRE,
	FUNCTION_TYPE_STAKE_TOWER_LINE_NEXT,


	FUNCTION_TYPE_STAKE_TOWER_PRE,
	FUNCTION_TYPE_STAKE_TOWER_NEXT,
	FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_PRE,
	FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_NEXT,

	FUNCTION_TYPE_TOWER_POINT_LIBRARY,

	//工具
	FUNCTION_TYPE_TOOL_COORD_CONVERT(0x0200),
	/**
	 * Id 513, after TOOL_COORD_CONVERT pinned at 0x200 (512). The tool run ends at
	 * TOOL_COORD_CALCULATE_EXTEND_POINT, 526.
	 */
	FUNCTION_TYPE_TOOL_ANGLE_CONVERT,
	FUNCTION_TYPE_TOOL_AREA_CALCULATE,
	FUNCTION_TYPE_TOOL_CALCULATOR,
	FUNCTION_TYPE_TOOL_AZIMUTH_DIST,
	FUNCTION_TYPE_TOOL_ANGLE_OFFSET,
	FUNCTION_TYPE_TOOL_SPACE_DIST,
	FUNCTION_TYPE_TOOL_INTERSECT_ANGLE,
	FUNCTION_TYPE_TOOL_COORD_CALCULATE_4PT,
	FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2LINE,
	FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2ANGLE,
	FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_LINE_ANGLE,
	FUNCTION_TYPE_TOOL_COORD_CALCULATE_OFFSET_POINT,
	FUNCTION_TYPE_TOOL_COORD_CALCULATE_EQUAL_POINT,
	FUNCTION_TYPE_TOOL_COORD_CALCULATE_EXTEND_POINT,

	//全站仪
	FUNCTION_TYPE_TPS_SURVEY(0x0300),
	/**
	 * Id 769, after TPS_SURVEY pinned at 0x300 (768).
	 */
	FUNCTION_TYPE_TPS_SAVE_SURVEY_POINT,
	FUNCTION_TYPE_TPS_REMOTE_VIEW,
	/**
	 * Ids 771 and 772. Neither offline entry constant has an icon, caption or title case, so both
	 * show the generic tools picture and empty text.
	 */
	FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE,
	FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE,
	FUNCTION_TYPE_TPS_MEASURE_MODE,
	/**
	 * Id 774. isActive reads TpsCommand's count for it, not the device laser flag that LASER_POWER
	 * uses, although both captions are "激光".
	 */
	FUNCTION_TYPE_TPS_LASER,

	/**
	 * The blank line above does not restart counting, so this is still counted from the 0x300
	 * anchor: id 775.
	 */
	FUNCTION_TYPE_TPS_REFLECTOR,
	/**
	 * Pinned at 0x380 (896). The four offset constants and TPS_REMOTE_HEIGHT follow, up to 901.
	 */
	FUNCTION_TYPE_TPS_MULTIPLE_SURVEY(0x0380),
	FUNCTION_TYPE_TPS_ANGLE_OFFSET,
	FUNCTION_TYPE_TPS_DISTANCE_OFFSET,
	FUNCTION_TYPE_TPS_PLANE_OFFSET,
	FUNCTION_TYPE_TPS_CYLINDER_OFFSET,

	FUNCTION_TYPE_TPS_REMOTE_HEIGHT,


	//实体标注 0x700 --- 0x77F
	FUNCTION_TYPE_CAD_ENTITY_START(0x0700),
	/**
	 * Counted from CAD_ENTITY_START at 0x700, so each name's suffix is the low byte of its id:
	 * ENTITY_01 is 0x701 and ENTITY_1F is 0x71F.
	 */
	FUNCTION_TYPE_ENTITY_01,
	FUNCTION_TYPE_ENTITY_02,
	FUNCTION_TYPE_ENTITY_03,
	FUNCTION_TYPE_ENTITY_04,
	FUNCTION_TYPE_ENTITY_05,
	FUNCTION_TYPE_ENTITY_06,
	FUNCTION_TYPE_ENTITY_07,
	FUNCTION_TYPE_ENTITY_08,
	FUNCTION_TYPE_ENTITY_09,
	FUNCTION_TYPE_ENTITY_0A,
	FUNCTION_TYPE_ENTITY_0B,
	FUNCTION_TYPE_ENTITY_0C,
	FUNCTION_TYPE_ENTITY_0D,
	FUNCTION_TYPE_ENTITY_0E,
	FUNCTION_TYPE_ENTITY_0F,
	FUNCTION_TYPE_ENTITY_10,
	FUNCTION_TYPE_ENTITY_11,
	FUNCTION_TYPE_ENTITY_12,
	FUNCTION_TYPE_ENTITY_13,
	FUNCTION_TYPE_ENTITY_14,
	FUNCTION_TYPE_ENTITY_15,
	FUNCTION_TYPE_ENTITY_16,
	FUNCTION_TYPE_ENTITY_17,
	FUNCTION_TYPE_ENTITY_18,
	FUNCTION_TYPE_ENTITY_19,
	FUNCTION_TYPE_ENTITY_1A,
	FUNCTION_TYPE_ENTITY_1B,
	FUNCTION_TYPE_ENTITY_1C,
	FUNCTION_TYPE_ENTITY_1D,
	FUNCTION_TYPE_ENTITY_1E,
	FUNCTION_TYPE_ENTITY_1F,
	/**
	 * Pinned at 0x77F, so 0x720 to 0x77E belong to no constant and fromId maps them to
	 * FUNCTION_TYPE_NULL.
	 */
	FUNCTION_TYPE_CAD_ENTITY_END(0x077F),

	//地物标注 0x7A0 --- 0x7FF
	FUNCTION_TYPE_GIS_ENTITY_START(0x07A0),
	/**
	 * Counted from GIS_ENTITY_START at 0x7A0, giving ENTITY_A1 the id 0x7A1 and ENTITY_BF 0x7BF.
	 * None of the entity constants has an icon, caption or title case.
	 */
	FUNCTION_TYPE_ENTITY_A1,
	FUNCTION_TYPE_ENTITY_A2,
	FUNCTION_TYPE_ENTITY_A3,
	FUNCTION_TYPE_ENTITY_A4,
	FUNCTION_TYPE_ENTITY_A5,
	FUNCTION_TYPE_ENTITY_A6,
	FUNCTION_TYPE_ENTITY_A7,
	FUNCTION_TYPE_ENTITY_A8,
	FUNCTION_TYPE_ENTITY_A9,
	FUNCTION_TYPE_ENTITY_AA,
	FUNCTION_TYPE_ENTITY_AB,
	FUNCTION_TYPE_ENTITY_AC,
	FUNCTION_TYPE_ENTITY_AD,
	FUNCTION_TYPE_ENTITY_AE,
	FUNCTION_TYPE_ENTITY_AF,
	FUNCTION_TYPE_ENTITY_B0,
	FUNCTION_TYPE_ENTITY_B1,
	FUNCTION_TYPE_ENTITY_B2,
	FUNCTION_TYPE_ENTITY_B3,
	FUNCTION_TYPE_ENTITY_B4,
	FUNCTION_TYPE_ENTITY_B5,
	FUNCTION_TYPE_ENTITY_B6,
	FUNCTION_TYPE_ENTITY_B7,
	FUNCTION_TYPE_ENTITY_B8,
	FUNCTION_TYPE_ENTITY_B9,
	FUNCTION_TYPE_ENTITY_BA,
	FUNCTION_TYPE_ENTITY_BB,
	FUNCTION_TYPE_ENTITY_BC,
	FUNCTION_TYPE_ENTITY_BD,
	FUNCTION_TYPE_ENTITY_BE,
	FUNCTION_TYPE_ENTITY_BF,
	/**
	 * The last anchor, 0x7FF. It leaves IdCounter.next at 0x800, which no constant takes.
	 */
	FUNCTION_TYPE_GIS_ENTITY_END(0x07FF);

	/**
	 * Set once by one of the two constructors and read by getId and fromId. It stays unique only
	 * while every explicit id is at least the counter's value at that point; nothing in this enum
	 * checks that.
	 */
	private final int  functionId;

	FunctionType()
	{
		// Takes the counter's current value and then advances it. Constants are built in
		// declaration order, so after MX_CAD_OPEN(0x41) sets the counter to 0x42, MX_CAD_CLOSE
		// gets 0x42 (66) and MX_CAD_CATCH gets 67.
		this.functionId = IdCounter.next ++;
	}

	// explicit id; following constants continue counting from it
	FunctionType(int id)
	{
		this.functionId = id;
		// The counter is assigned, not raised, so an explicit id below the current counter would
		// make the following implicit constants reuse ids already handed out. For example, with
		// the counter at 50, an anchor of 40 would give its successor 41 a second time.
		IdCounter.next = id + 1;
	}

	/**
	 * Resolves a string resource through AppHelper. getTitle calls AppHelper.getStringById
	 * directly in some cases, which has the same effect.
	 */
	private String getResString(int resId)
	{
		return AppHelper.getStringById(resId);
	}

	/**
	 * Worst case is a scan of every constant. It returns FUNCTION_TYPE_NULL rather than null when
	 * no constant has the id, so callers need no null check but cannot tell an unknown id from 0.
	 */
	public static FunctionType fromId(int id)
	{

		// getEnumConstants yields the constants in declaration order, so list[i] is the constant
		// with ordinal i.
		FunctionType[] list = FunctionType.class.getEnumConstants();

		// This shortcut covers constants whose id equals their ordinal, which holds for ids 0 to
		// 25. The bounds tests run first, so a negative or oversized id never indexes the array.
		// fromId(5) hits list[5], ZOOM_ALL, whose id is 5; for fromId(30), list[30] is
		// CODE_LIBRARY with id 34, so the test fails and the scan runs.
		if (id < list.length && id >= 0 && id == list[id].functionId)
		{
			return list[id];
		}

		// Scans in declaration order and returns the first constant holding the id, so fromId(30)
		// stops at DELETE.
		for (FunctionType l : list)
		{
			if (l.functionId == id)
			{
				return l;
			}
		}
		// Reached for ids in gaps such as 26 to 29, for negative ids, and for any id above 0x7FF.
		return FUNCTION_TYPE_NULL;
	}

	public int getId()
	{
		return this.functionId;
	}

	public Bitmap getIcon()
	{
		return getIcon(false);
	}

	/**
	 * Picks a drawable for each constant and loads it through AppHelper.loadBitmap on every call;
	 * nothing in this enum keeps the bitmap. Some cases read live state: the follow mode, network
	 * map type, sensor mode, CAD survey flag, laser state and pile mode. Those pictures change
	 * with that state. Any constant without a case, such as FUNCTION_TYPE_NULL and every entity
	 * constant, gets the generic tools picture.
	 */
	public Bitmap getIcon(boolean bCheck)
	{
		Bitmap bitmap = null;

		switch (this)
		{
		case FUNCTION_TYPE_ZOOM_IN:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_zoom_in);
			break;
		case FUNCTION_TYPE_ZOOM_OUT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_zoom_out);
			break;
		case FUNCTION_TYPE_SELECT_DISABLE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_disable_select);
			break;
		case FUNCTION_TYPE_ZOOM_STAKE_AUTO:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_zoom_auto);
			break;
		case FUNCTION_TYPE_ZOOM_ALL:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_zoom_all);
			break;
		case FUNCTION_TYPE_MOVE_CENTER_AUTO:
			// A getAutoMoveCenter value of 2 selects the rotate-follow picture; 0, 1 or any other
			// value shows the plain follow picture. isActive uses the boolean isAutoMoveCenter for
			// this constant, so the picture's shape and the on state come from two different
			// SystemConfig reads.
			if (SystemConfig.getInstance().getAutoMoveCenter() == 2)
			{
				bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_move_to_rotate_auto);
			}
			else
			{
				bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_move_to_center_auto);
			}
			break;
		case FUNCTION_TYPE_NETWORK_MAP_DISPLAY:
			// The resource id comes from the network map type currently stored in SystemConfig, so
			// the bitmap follows whichever map type is selected at call time.
			bitmap = AppHelper.loadBitmap(SystemConfig.getInstance().getNetworkMapType().getIconResId());
			break;
		case FUNCTION_TYPE_WMS_MAP:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_wms);
			break;
		case FUNCTION_TYPE_GIS_ENTITY_SELECT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_select_entity);
			break;
		case FUNCTION_TYPE_ANTENNA_SETTING:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_antenna_setting);
			break;
		// The TPS antenna setting and the reflector share one picture, and they also share caption
		// and title.
		case FUNCTION_TYPE_TPS_ANTENNA_SETTING:
		case FUNCTION_TYPE_TPS_REFLECTOR:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tps_target);
			break;
		case FUNCTION_TYPE_SHARE_CODE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_share_code);
			break;
		case FUNCTION_TYPE_DOWNLOAD_CODE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_download);
			break;
		case FUNCTION_TYPE_DOWNLOAD_WFS:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_wfs_refresh);
			break;
		case FUNCTION_TYPE_QR_SCAN:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_scan);
			break;
		case FUNCTION_TYPE_CODE_LIBRARY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_code_library);
			break;
		case FUNCTION_TYPE_CODE_LIBRARY_SELECT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_code_select);
			break;
		case FUNCTION_TYPE_BG_LAYER:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_bg_layer);
			break;
		case FUNCTION_TYPE_OFFSET_POINT_CALIBRATION:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_offset_calibration);
			break;
		case FUNCTION_TYPE_PILING_CALIBRATION:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_piling_setting);
			break;
		case FUNCTION_TYPE_CAD_LAYER:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_layer);
			break;
		case FUNCTION_TYPE_MX_CAD_OPEN:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_open);
			break;
		case FUNCTION_TYPE_MX_CAD_CLOSE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_close);
			break;
		case FUNCTION_TYPE_MX_CAD_CATCH:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_catch);
			break;
		case FUNCTION_TYPE_MX_SELECT_NODE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_select_point);
			break;
		case FUNCTION_TYPE_MX_EXTRACT_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_extract);
			break;
		case FUNCTION_TYPE_MX_CAD_UCS:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_ucs);
			break;
		case FUNCTION_TYPE_MX_CAD_WCS_UCS:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_wcs_ucs);
			break;
		case FUNCTION_TYPE_MX_CAD_WCS:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_wcs);
			break;
		// These four constants are given null instead of the default picture, so getIcon can
		// return null and any caller that draws the result has to handle that.
		case FUNCTION_TYPE_MX_BLOCK:
		case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_SWITCH:
		case FUNCTION_TYPE_RAIL_SKEW_OBJECT_SWITCH:
		case FUNCTION_TYPE_RAIL_ROAD_STAKE_MODE:
			bitmap = null;
			break;
		case FUNCTION_TYPE_MX_REFRESH:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_refresh);
			break;
		case FUNCTION_TYPE_MX_SAVE_SA:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_save);
			break;
		case FUNCTION_TYPE_SCREEN_AREA_MEASURE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tools_area_measure);
			break;
		case FUNCTION_TYPE_SCREEN_ANGLE_MEASURE:
		// The screen measuring tool and the CAD measuring tool share the angle picture here, and
		// the distance pair below does the same.
		case FUNCTION_TYPE_CAD_TOOL_MEASURE_ANGLE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tools_angle_measure);
			break;
		case FUNCTION_TYPE_SCREEN_DISTANCE_MEASURE:
		case FUNCTION_TYPE_CAD_TOOL_MEASURE_DISTANCE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tools_distance_measure);
			break;
		case FUNCTION_TYPE_CAD_TOOL_MEASURE_OBJECT_DISTANCE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tools_object_distance_measure);
			break;
		case FUNCTION_TYPE_SCREEN_SURVEY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_screen_survey);
			break;
		case FUNCTION_TYPE_SCREEN_CAD_TEXT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_text);
			break;
		case FUNCTION_TYPE_SCREEN_NAVIGATION_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_navigation);
			break;
		case FUNCTION_TYPE_TOOL_ANGLE_CONVERT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tools_angle_convert);
			break;
		case FUNCTION_TYPE_TOOL_COORD_CONVERT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tools_coordinate_convert);
			break;
		case FUNCTION_TYPE_TOOL_AREA_CALCULATE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tools_area_calculate);
			break;
		case FUNCTION_TYPE_TOOL_CALCULATOR:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tools_calculator);
			break;
		case FUNCTION_TYPE_TOOL_AZIMUTH_DIST:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_coordinate_inverse_calculate);
			break;
		case FUNCTION_TYPE_TOOL_ANGLE_OFFSET:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_line_calculate);
			break;
		case FUNCTION_TYPE_TOOL_SPACE_DIST:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_space_distance_calculate);
			break;
		case FUNCTION_TYPE_TOOL_INTERSECT_ANGLE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_angle_calculate);
			break;
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_4PT:
		// Each coordinate-calculation tool shares its picture here, and its caption and title
		// later, with its CAD counterpart. Only isActive tells the pair apart, because it checks
		// just the CAD variant.
		case FUNCTION_TYPE_CAD_TOOL_4PT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_calculate_4pt);
			break;
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2LINE:
		case FUNCTION_TYPE_CAD_TOOL_2PT_2LINE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_calculate_2pt_2line);
			break;
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2ANGLE:
		case FUNCTION_TYPE_CAD_TOOL_2PT_2ANGLE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_calculate_2pt_2angle);
			break;
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_LINE_ANGLE:
		case FUNCTION_TYPE_CAD_TOOL_2PT_LINE_ANGLE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_calculate_2pt_line_angle);
			break;
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_OFFSET_POINT:
		case FUNCTION_TYPE_CAD_TOOL_OFFSET_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_calculate_offset_point);
			break;
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_EQUAL_POINT:
		case FUNCTION_TYPE_CAD_TOOL_DIVIDE_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_calculate_equal_point);
			break;
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_EXTEND_POINT:
		case FUNCTION_TYPE_CAD_TOOL_EXTEND_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_calculate_extend_point);
			break;
		case FUNCTION_TYPE_OFFSET_POINT_STAKEOUT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_offset_point_stake);
			break;
		case FUNCTION_TYPE_STAKE_STATIC_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_precision_stake);
			break;
		// The point, electric point and tower point libraries all use the point library picture.
		case FUNCTION_TYPE_POINT_LIBRARY:
		case FUNCTION_TYPE_ELECTRIC_POINT_LIBRARY:
		case FUNCTION_TYPE_TOWER_POINT_LIBRARY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_library);
			break;
		case FUNCTION_TYPE_POINT_LIBRARY_SELECT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_library_select);
			break;
		case FUNCTION_TYPE_GIS_DIC_LIBRARY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_gis_dic);
			break;
		case FUNCTION_TYPE_GIS_ENTITY_LIBRARY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_gis_library);
			break;
		case FUNCTION_TYPE_STAKE_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_precision_stake);
			break;
		// Every add-peg constant, plus RAIL_ROAD_TRANSECT_SETTING, shows the add-peg picture.
		case FUNCTION_TYPE_STAKE_ADD_PEG:
		case FUNCTION_TYPE_RAIL_ROAD_POINT_ADD_PEG:
		case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_ADD_PEG:
		case FUNCTION_TYPE_RAIL_ROAD_CROSS_SECTION_ADD_PEG:
		case FUNCTION_TYPE_RAIL_ASSIST_ROAD_ADD_PEG:
		case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_ADD_PEG:
		case FUNCTION_TYPE_RAIL_SKEW_OBJECT_ADD_PEG:
		case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_SETTING:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_add_peg);
			break;
		case FUNCTION_TYPE_STAKE_POINT_PRE:
		case FUNCTION_TYPE_RAIL_ROAD_POINT_PRE:
		case FUNCTION_TYPE_STAKE_TOWER_PRE:
		case FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_PRE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_pre_point);
			break;
		// Previous-step constants for sections, bridges, conical slopes, skew objects and assist
		// roads use the previous-line picture rather than the previous-point one. The next case
		// repeats that same picture for line and tower-line steps.
		case FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_PRE:
		case FUNCTION_TYPE_RAIL_ASSIST_ROAD_PRE:
		case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_PRE:
		case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_PRE:
		case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_PRE:
		case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_PRE:
		case FUNCTION_TYPE_RAIL_SKEW_OBJECT_PRE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_pre_line);
			break;
		case FUNCTION_TYPE_STAKE_LINE_PRE:
		case FUNCTION_TYPE_STAKE_TOWER_LINE_PRE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_pre_line);
			break;
		case FUNCTION_TYPE_STAKE_POINT_NEXT:
		case FUNCTION_TYPE_RAIL_ROAD_POINT_NEXT:
		case FUNCTION_TYPE_STAKE_TOWER_NEXT:
		case FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_NEXT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_next_point);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_NEXT:
		case FUNCTION_TYPE_RAIL_ASSIST_ROAD_NEXT:
		case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_NEXT:
		case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_NEXT:
		case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_NEXT:
		case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_NEXT:
		case FUNCTION_TYPE_RAIL_SKEW_OBJECT_NEXT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_next_line);
			break;
		case FUNCTION_TYPE_STAKE_LINE_NEXT:
		case FUNCTION_TYPE_STAKE_TOWER_LINE_NEXT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_next_line);
			break;
		case FUNCTION_TYPE_STAKE_LINE_LEAST:
		case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_LEAST:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_least_line);
			break;
		case FUNCTION_TYPE_STAKE_LINE_LIBRARY:
		case FUNCTION_TYPE_STAKE_ROAD_TARGET_LIBRARY:
		case FUNCTION_TYPE_STAKE_CURVE_LIBRARY:
		case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_LIBRARY:
		case FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_LIBRARY:
		case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_LIBRARY:
		case FUNCTION_TYPE_RAIL_SKEW_OBJECT_LIBRARY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_library);
			break;
		case FUNCTION_TYPE_ROAD_LIBRARY:
			// The road library reuses the CAD-open picture rather than the stake library one.
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_open);
			break;
		case FUNCTION_TYPE_ELECTRIC_LINE_LIBRARY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_electric_library);
			break;
		case FUNCTION_TYPE_ELECTRIC_TOWER_LIBRARY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tower_library);
			break;
		case FUNCTION_TYPE_ELECTRIC_ANGLE_BISECTOR:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tools_angle_bisector);
			break;
		case FUNCTION_TYPE_SURVEY_SETTING:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_setting);
			break;
		case FUNCTION_TYPE_POINT_SURVEY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_survey);
			break;
		case FUNCTION_TYPE_CAD_POINT_SURVEY:
			// The picture switches with CadConfig's survey flag, which is the same flag isActive
			// returns for this constant.
			bitmap = AppHelper.loadBitmap(CadConfig.getInstance().isEnableSurvey()
					? R.drawable.icon_menu_survey_enable : R.drawable.icon_menu_survey_disable);
			break;
		case FUNCTION_TYPE_TEXT_POINT_SURVEY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_text_point_survey);
			break;
		case FUNCTION_TYPE_MAP_POINT_SURVEY:
			bitmap = AppHelper.loadBitmap(R.drawable.main_menu_survey_point_survey);
			break;
		case FUNCTION_TYPE_CONTROL_POINT_SURVEY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_control_point_survey);
			break;
		case FUNCTION_TYPE_CONTINUUM_POINT_SURVEY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_continuum_point_survey);
			break;
		case FUNCTION_TYPE_PPK_SURVEY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_ppk_survey);
			break;
		case FUNCTION_TYPE_PAUSE_LINE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_pause_line);
			break;
		case FUNCTION_TYPE_MARK_SURVEY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_image_mark);
			break;
		case FUNCTION_TYPE_POINT_UNDO:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_undo);
			break;
		case FUNCTION_TYPE_CODE_QUICK:
		case FUNCTION_TYPE_TEXT_CODE_QUICK:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_code_quick);
			break;
		case FUNCTION_TYPE_OFFSET_POINT_SURVEY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_offset_point_servey);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_MEASURE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_road_measure_survey);
			break;
		case FUNCTION_TYPE_STAKE_POINT_LEAST:
		case FUNCTION_TYPE_BLOCK_POINT_LEAST:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_least_point);
			break;
		case FUNCTION_TYPE_STAKE_COMPASS:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_compass);
			break;
		case FUNCTION_TYPE_STAKE_POINT_INFO:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_button_details);
			break;
		case FUNCTION_TYPE_STAKE_CUSTOM_CROSS_SECTION_LIBRARY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_library);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_CROSS_SECTION_MAP:
		case FUNCTION_TYPE_STAKE_OBJECT_CROSS_SECTION_MAP:
		case FUNCTION_TYPE_RAIL_ROAD_SWITCH:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cross_section);
			break;
		case FUNCTION_TYPE_ELECTRON_BUBBLE:
			// The resource id is whatever the current coordinate sensor mode reports, so the
			// picture changes with that mode.
			bitmap = AppHelper.loadBitmap(SystemConfig.getInstance().getCoordinateSensorMode().getIconRes());
			break;
		case FUNCTION_TYPE_LASER_POWER:
		{
			boolean bLaserOn = false;
			// With the GIM mini NMEA command type, the state comes from the live Bluetooth tilt
			// link. If there is no connection, or the connection is some other link type, bLaserOn
			// stays false and the off picture is drawn.
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI)
			{
				DataLink connection = DeviceLinkManager.getInstance().getConnection();
				if (null != connection && connection instanceof BluetoothTiltLink)
				{
					bLaserOn = ((BluetoothTiltLink) connection).isTiltEnabled();
				}
			}
			else
			{
				// Any other command type reads the stored laser flag directly, without the
				// device-type test that isLaserEnabled and isActive apply first.
				bLaserOn = DeviceSettings.laserEnabled;
			}
			bitmap = bLaserOn ? AppHelper.loadBitmap(R.drawable.icon_menu_laser_switch_on)
					: AppHelper.loadBitmap(R.drawable.icon_menu_laser_switch_off);
		}
			break;
		case FUNCTION_TYPE_INSTA_CAMERA:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_insta_camera);
			break;
		case FUNCTION_TYPE_GRID_LINE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_grid);
			break;
		case FUNCTION_TYPE_MOVE_LOCK:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_move_lock);
			break;
		case FUNCTION_TYPE_OPEN_CAMERA:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_rtk_camera);
			break;
		case FUNCTION_TYPE_AR_STAKEOUT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_ar);
			break;
		case FUNCTION_TYPE_DEVICE_STATIC_RECORD:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_static_record);
			break;
		case FUNCTION_TYPE_TPS_SURVEY: // TPS 测量
			// TPS survey reuses the text point survey picture.
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_text_point_survey);
			break;
		case FUNCTION_TYPE_TPS_SAVE_SURVEY_POINT: // TPS 测量点保存到点库
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_save);
			break;
		case FUNCTION_TYPE_TPS_REMOTE_VIEW:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_remote_tps_view);
			break;
		case FUNCTION_TYPE_TPS_MEASURE_MODE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_tps_measure_mode);
			break;
		case FUNCTION_TYPE_TPS_LASER:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_tps_laser);
			break;
		case FUNCTION_TYPE_TPS_MULTIPLE_SURVEY: // TPS 多测回
			bitmap = AppHelper.loadBitmap(R.drawable.main_menu_survey_tps_multiple_survey);
			break;
		case FUNCTION_TYPE_TPS_ANGLE_OFFSET:
			bitmap = AppHelper.loadBitmap(R.drawable.main_menu_survey_tps_angle_offset_point);
			break;
		case FUNCTION_TYPE_TPS_DISTANCE_OFFSET:
			bitmap = AppHelper.loadBitmap(R.drawable.main_menu_survey_tps_distance_offset_point);
			break;
		case FUNCTION_TYPE_TPS_PLANE_OFFSET:
			bitmap = AppHelper.loadBitmap(R.drawable.main_menu_survey_tps_plane_offset_point);
			break;
		case FUNCTION_TYPE_TPS_CYLINDER_OFFSET:
			bitmap = AppHelper.loadBitmap(R.drawable.main_menu_survey_tps_cylinder_offset_point);
			break;
		case FUNCTION_TYPE_TPS_REMOTE_HEIGHT:
			bitmap = AppHelper.loadBitmap(R.drawable.main_menu_survey_tps_remote_height);
			break;
		case FUNCTION_TYPE_MAP_BACKGROUND:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_draw_background);
			break;
		case FUNCTION_TYPE_MAP_NAV:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_nav);
			break;
		case FUNCTION_TYPE_POINT_STYLE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_point_style);
			break;
		case FUNCTION_TYPE_CAD_POINT_STYLE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_point_style);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_MAP:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_road_map);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_CHECK:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_road_check);
			break;
		case FUNCTION_TYPE_DEVICE_RESET:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_relocation);
			break;
		case FUNCTION_TYPE_RAIL_ROAD_POINT_LIBRARY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_library);
			break;
		case FUNCTION_TYPE_RAIL_ASSIST_ROAD_LIBRARY:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_stake_library);
			break;
		case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_LIST:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_road_check);
			break;
		case FUNCTION_TYPE_CAD_DRAW:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_draw);
			break;
		case FUNCTION_TYPE_CAD_DRAW_LINE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_line);	// 直线
			break;
		case FUNCTION_TYPE_CAD_DRAW_POLYLINE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_polyline);	// 复合线
			break;
		case FUNCTION_TYPE_CAD_DRAW_ARC:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_arc);	// 圆弧
			break;
		case FUNCTION_TYPE_CAD_DRAW_POLYGON:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_polygon);	// 多边形
			break;
		case FUNCTION_TYPE_CAD_DRAW_B_SPLINE:
			// B_SPLINE and SPLINE below load the same spline picture.
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_spline);	// B样条
			break;
		case FUNCTION_TYPE_CAD_DRAW_SPLINE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_spline);	// 样条曲线
			break;
		case FUNCTION_TYPE_CAD_DRAW_SQUARE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_square);	// 正方形
			break;
		case FUNCTION_TYPE_CAD_DRAW_SQUARE_CENTER:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_square_center);	// 正方形(中心点)
			break;
		case FUNCTION_TYPE_CAD_DRAW_RECT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_rect);	// 长方形
			break;
		case FUNCTION_TYPE_CAD_DRAW_RECT_CENTER:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_rect_center);	// 长方形(中心点)
			break;
		case FUNCTION_TYPE_CAD_DRAW_RECT_OFFSET:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_rect_offset_point);
			break;
		case FUNCTION_TYPE_CAD_DRAW_SQUARE_OFFSET:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_square_offset_point);
			break;
		case FUNCTION_TYPE_CAD_DRAW_CIRCLE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_circle);	// 圆(2点)
			break;
		case FUNCTION_TYPE_CAD_DRAW_CIRCLE_3P:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_circle_3p);	// 圆(3点)
			break;
		case FUNCTION_TYPE_CAD_DRAW_ELLIPSE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_ellipse);	// 椭圆
			break;
		case FUNCTION_TYPE_CAD_DRAW_TEXT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_text);	// 文本
			break;
		case FUNCTION_TYPE_CAD_DRAW_LINE_EX:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_line);
			break;
		case FUNCTION_TYPE_CAD_DRAW_SETTING:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_setting);
			break;
		case FUNCTION_TYPE_DELETE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_delete);
			break;
		case FUNCTION_TYPE_AVERAGE_TO_LAST_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_average_to_last);
			break;
		case FUNCTION_TYPE_CAD_MULTI_SELECT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_multi_select);
			break;
		case FUNCTION_TYPE_CAD_TOOLS:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_tools);
			break;
		case FUNCTION_TYPE_CAD_TOOL_2CIRCLE_INTERSECT_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_tools_2circle_intersect);
			break;
		case FUNCTION_TYPE_CAD_TOOL_4POINT_INTERSECT_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_tools_4point_intersect);
			break;
		case FUNCTION_TYPE_CAD_TOOL_OBJECT_INTERSECT_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_tools_object_intersect);
			break;
		case FUNCTION_TYPE_CAD_TOOL_LINE_OFFSET_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_tools_offset_point);
			break;
		case FUNCTION_TYPE_CAD_TOOL_ENTITY_OFFSET:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_tools_entity_offset);
			break;
		case FUNCTION_TYPE_CAD_TOOL_LINE_DIVIDE_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_tools_equally_divided);
			break;
		case FUNCTION_TYPE_CAD_TOOL_DISTANCE_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_tools_equally_distance);
			break;
		case FUNCTION_TYPE_CAD_TOOL_LINE_INVERT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_tools_invert);
			break;
		case FUNCTION_TYPE_CAD_TOOL_LINE_EXTEND:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_tools_extend);
			break;
		case FUNCTION_TYPE_CAD_TOOL_AREA_DIVISION_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_area_segment_point);
			break;
		case FUNCTION_TYPE_CAD_TOOL_RECT_OFFSET_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_rect_offset_point);
			break;
		case FUNCTION_TYPE_CAD_TOOL_SQUARE_OFFSET_POINT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_square_offset_point);
			break;
		case FUNCTION_TYPE_CAD_TOOL_SUB_RECT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_sub_square);
			break;
		case FUNCTION_TYPE_SKETCH_TAKE_PHOTO:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_camera);
			break;
		case FUNCTION_TYPE_SKETCH_TEXT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_text);
			break;
		case FUNCTION_TYPE_SKETCH_POINT_INTO:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_button_details);
			break;
		case FUNCTION_TYPE_SKETCH_DRAW:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_draw);
			break;
		case FUNCTION_TYPE_SKETCH_ARROW:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_add_arrow);
			break;
		case FUNCTION_TYPE_SKETCH_ROTATE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_button_rotate);
			break;
		case FUNCTION_TYPE_SKETCH_UNDO:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_button_undo);
			break;
		case FUNCTION_TYPE_SKETCH_REDO:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_button_redo);
			break;
		case FUNCTION_TYPE_CLOSE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_button_cancel);
			break;
		// radio icon marks the currently selected pile type
		case FUNCTION_TYPE_START_PILE:
			// Mode 0 selects START, 1 selects MID and 2 selects END. With mode 1, START and END
			// draw unselected and MID selected. Any other mode leaves all three unselected.
			bitmap = AppHelper.loadBitmap(StakeoutController.getInstance().getMode() != 0
					? R.drawable.icon_radio_unselect : R.drawable.icon_radio_selected);
			break;
		case FUNCTION_TYPE_MID_PILE:
			bitmap = AppHelper.loadBitmap(StakeoutController.getInstance().getMode() != 1
					? R.drawable.icon_radio_unselect : R.drawable.icon_radio_selected);
			break;
		case FUNCTION_TYPE_END_PILE:
			bitmap = AppHelper.loadBitmap(StakeoutController.getInstance().getMode() != 2
					? R.drawable.icon_radio_unselect : R.drawable.icon_radio_selected);
			break;
		case FUNCTION_TYPE_NEXT_ROW:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_next_line);
			break;
		case FUNCTION_TYPE_POINT_SEARCH:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_file_search);
			break;
		case FUNCTION_TYPE_POINT_ADD:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_add_point);
			break;
		case FUNCTION_TYPE_CAD_3D_VIEW:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view);
			break;
		case FUNCTION_TYPE_CAD_3D_TOP:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_top);
			break;
		case FUNCTION_TYPE_CAD_3D_BOTTOM:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_bottom);
			break;
		case FUNCTION_TYPE_CAD_3D_FRONT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_front);
			break;
		case FUNCTION_TYPE_CAD_3D_BACK:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_back);
			break;
		case FUNCTION_TYPE_CAD_3D_LEFT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_left);
			break;
		case FUNCTION_TYPE_CAD_3D_RIGHT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_right);
			break;
		case FUNCTION_TYPE_CAD_3D_SW:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_sw);
			break;
		case FUNCTION_TYPE_CAD_3D_SE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_se);
			break;
		case FUNCTION_TYPE_CAD_3D_NE:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_ne);
			break;
		case FUNCTION_TYPE_CAD_3D_NW:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_nw);
			break;
		case FUNCTION_TYPE_CAD_3D_BOTTOM_BACK:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_bottom_back);
			break;
		case FUNCTION_TYPE_CAD_3D_TOP_FRONT:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_3d_view_top_front);
			break;
		case FUNCTION_TYPE_DETAILS:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_button_details);
			break;
		// The fallback for every constant not named above, including all entity constants.
		default:
			bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_cad_tools);
			break;
		}

		return bitmap;
	}

	/**
	 * Gives a short button caption. In a non-Chinese UI, only CLOSE and the three pile constants
	 * resolve a resource string, and every other constant returns an empty string. In a Chinese UI
	 * a much larger set gets literal captions. Captions repeat across constants, so they cannot
	 * identify a constant.
	 */
	public String getLabel()
	{
		String strLabel = "";

		if (!AppHelper.isChineseLanguage())
		{
			switch (this)
			{
			// In this branch CLOSE resolves button_close, whereas getTitle gives CLOSE button_end
			// and the Chinese branch gives a literal.
			case FUNCTION_TYPE_CLOSE:
				strLabel = getResString(R.string.button_close);
				break;
			case FUNCTION_TYPE_START_PILE:
				strLabel = getResString(R.string.button_start_pile);
				break;
			case FUNCTION_TYPE_MID_PILE:
				strLabel = getResString(R.string.button_mid_pile);
				break;
			case FUNCTION_TYPE_END_PILE:
				strLabel = getResString(R.string.button_end_pile);
				break;
			// Every other constant keeps the empty caption in a non-Chinese UI.
			default:
				break;
			}
		}
		else
		{
			switch (this)
			{
			case FUNCTION_TYPE_ZOOM_IN:
				strLabel = "放大";
				break;
			case FUNCTION_TYPE_ZOOM_OUT:
				strLabel = "缩小";
				break;
			// The same caption "锁定" is used again for MOVE_LOCK and MAP_NAV further down.
			case FUNCTION_TYPE_SELECT_DISABLE:
				strLabel = "锁定";
				break;
			case FUNCTION_TYPE_ZOOM_STAKE_AUTO:
				strLabel = "自动";
				break;
			case FUNCTION_TYPE_ZOOM_ALL:
				strLabel = "全图";
				break;
			case FUNCTION_TYPE_MOVE_CENTER_AUTO:
				strLabel = "跟随";
				break;
			case FUNCTION_TYPE_NETWORK_MAP_DISPLAY:
				strLabel = "地图";
				break;
			// RECT_OFFSET and SQUARE_OFFSET get different literal captions; their pictures are the
			// rect and square offset-point pictures.
			case FUNCTION_TYPE_CAD_DRAW_RECT_OFFSET:
				strLabel = "长方形";
				break;
			case FUNCTION_TYPE_CAD_DRAW_SQUARE_OFFSET:
				strLabel = "矩形";
				break;
			case FUNCTION_TYPE_CAD_TOOL_LINE_INVERT:
				strLabel = "反向";
				break;
			case FUNCTION_TYPE_GIS_ENTITY_SELECT:
				strLabel = "选取";
				break;
			case FUNCTION_TYPE_ANTENNA_SETTING:
				strLabel = "天线高";
				break;
			case FUNCTION_TYPE_TPS_ANTENNA_SETTING:
			case FUNCTION_TYPE_TPS_REFLECTOR:
				strLabel = "反射体";
				break;
			case FUNCTION_TYPE_CODE_LIBRARY:
				strLabel = "编码库";
				break;
			case FUNCTION_TYPE_CODE_LIBRARY_SELECT:
				strLabel = "编码";
				break;
			case FUNCTION_TYPE_BG_LAYER:
				strLabel = "背景";
				break;
			// Three constants share this caption, spanning the calibration, CAD tool and
			// coordinate tool groups.
			case FUNCTION_TYPE_OFFSET_POINT_CALIBRATION:
			case FUNCTION_TYPE_CAD_TOOL_OFFSET_POINT:
			case FUNCTION_TYPE_TOOL_COORD_CALCULATE_OFFSET_POINT:
				strLabel = "偏点";
				break;
			case FUNCTION_TYPE_PILING_CALIBRATION:
				strLabel = "桩机";
				break;
			case FUNCTION_TYPE_CAD_LAYER:
				strLabel = "图层";
				break;
			case FUNCTION_TYPE_MX_CAD_OPEN:
				strLabel = "打开";
				break;
			case FUNCTION_TYPE_MX_CAD_CLOSE:
				strLabel = "关闭";
				break;
			case FUNCTION_TYPE_MX_CAD_CATCH:
				strLabel = "捕捉";
				break;
			case FUNCTION_TYPE_MX_SELECT_NODE:
				strLabel = "选点";
				break;
			case FUNCTION_TYPE_MX_EXTRACT_POINT:
				strLabel = "提取点";
				break;
			case FUNCTION_TYPE_MX_CAD_UCS:
				strLabel = "校准";
				break;
			case FUNCTION_TYPE_MX_CAD_WCS_UCS:
				strLabel = "坐标系";
				break;
			case FUNCTION_TYPE_MX_CAD_WCS:
				strLabel = "视角";
				break;
			case FUNCTION_TYPE_MX_BLOCK:
				strLabel = "提桩";
				break;
			case FUNCTION_TYPE_MX_REFRESH:
				strLabel = "重绘";
				break;
			case FUNCTION_TYPE_MX_SAVE_SA:
				strLabel = "另存";
				break;
			case FUNCTION_TYPE_SCREEN_AREA_MEASURE:
				strLabel = "量面积";
				break;
			case FUNCTION_TYPE_SCREEN_ANGLE_MEASURE:
			case FUNCTION_TYPE_CAD_TOOL_MEASURE_ANGLE:
				strLabel = "量角度";
				break;
			case FUNCTION_TYPE_SCREEN_DISTANCE_MEASURE:
			case FUNCTION_TYPE_CAD_TOOL_MEASURE_DISTANCE:
				strLabel = "量距离";
				break;
			case FUNCTION_TYPE_CAD_TOOL_MEASURE_OBJECT_DISTANCE:
				strLabel = "物距";
				break;
			case FUNCTION_TYPE_SCREEN_SURVEY:
				strLabel = "取点";
				break;
			case FUNCTION_TYPE_SCREEN_CAD_TEXT:
				strLabel = "标注";
				break;
			case FUNCTION_TYPE_SCREEN_NAVIGATION_POINT:
				strLabel = "导航";
				break;
			case FUNCTION_TYPE_TOOL_ANGLE_CONVERT:
				strLabel = "角单位";
				break;
			case FUNCTION_TYPE_TOOL_COORD_CONVERT:
				strLabel = "转坐标";
				break;
			case FUNCTION_TYPE_TOOL_AREA_CALCULATE:
				strLabel = "面积";
				break;
			case FUNCTION_TYPE_TOOL_CALCULATOR:
				strLabel = "计算器";
				break;
			case FUNCTION_TYPE_TOOL_AZIMUTH_DIST:
				strLabel = "反算";
				break;
			case FUNCTION_TYPE_TOOL_ANGLE_OFFSET:
				strLabel = "点线";
				break;
			case FUNCTION_TYPE_TOOL_SPACE_DIST:
				strLabel = "空间";
				break;
			case FUNCTION_TYPE_TOOL_INTERSECT_ANGLE:
				strLabel = "夹角";
				break;
			case FUNCTION_TYPE_CAD_TOOL_4PT:
			case FUNCTION_TYPE_TOOL_COORD_CALCULATE_4PT:
				strLabel = "交会";
				break;
			case FUNCTION_TYPE_CAD_TOOL_2PT_2LINE:
			case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2LINE:
				strLabel = "后方";
				break;
			case FUNCTION_TYPE_CAD_TOOL_2PT_2ANGLE:
			case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2ANGLE:
				strLabel = "前方";
				break;
			case FUNCTION_TYPE_CAD_TOOL_2PT_LINE_ANGLE:
			case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_LINE_ANGLE:
				strLabel = "正算";
				break;
			case FUNCTION_TYPE_CAD_TOOL_DIVIDE_POINT:
			case FUNCTION_TYPE_TOOL_COORD_CALCULATE_EQUAL_POINT:
				strLabel = "等分点";
				break;
			case FUNCTION_TYPE_CAD_TOOL_EXTEND_POINT:
			case FUNCTION_TYPE_TOOL_COORD_CALCULATE_EXTEND_POINT:
				strLabel = "延长点";
				break;
			case FUNCTION_TYPE_OFFSET_POINT_STAKEOUT:
				strLabel = "放偏点";
				break;
			case FUNCTION_TYPE_STAKE_STATIC_POINT:
				strLabel = "精准";
				break;
			case FUNCTION_TYPE_POINT_LIBRARY:
			case FUNCTION_TYPE_POINT_LIBRARY_SELECT:
				strLabel = "点库";
				break;
			case FUNCTION_TYPE_GIS_DIC_LIBRARY:
				strLabel = "字典";
				break;
			case FUNCTION_TYPE_GIS_ENTITY_LIBRARY:
			case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_LIBRARY:
			case FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_LIBRARY:
			case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_LIBRARY:
			case FUNCTION_TYPE_RAIL_SKEW_OBJECT_LIBRARY:
				strLabel = "数据";
				break;
			case FUNCTION_TYPE_STAKE_POINT:
				strLabel = "点放样";
				break;
			case FUNCTION_TYPE_STAKE_ADD_PEG:
			case FUNCTION_TYPE_RAIL_ROAD_POINT_ADD_PEG:
			case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_ADD_PEG:
			case FUNCTION_TYPE_RAIL_ROAD_CROSS_SECTION_ADD_PEG:
			case FUNCTION_TYPE_RAIL_ASSIST_ROAD_ADD_PEG:
			case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_ADD_PEG:
			case FUNCTION_TYPE_RAIL_SKEW_OBJECT_ADD_PEG:
			case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_SETTING:
				strLabel = "加桩";
				break;
			case FUNCTION_TYPE_STAKE_POINT_PRE:
			case FUNCTION_TYPE_RAIL_ROAD_POINT_PRE:
			case FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_PRE:
				strLabel = "前一点";
				break;
			case FUNCTION_TYPE_STAKE_TOWER_PRE:
			case FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_PRE:
				strLabel = "前塔基";
				break;
			case FUNCTION_TYPE_STAKE_LINE_PRE:
			case FUNCTION_TYPE_STAKE_TOWER_LINE_PRE:
			case FUNCTION_TYPE_RAIL_ASSIST_ROAD_PRE:
				strLabel = "前一条";
				break;
			case FUNCTION_TYPE_STAKE_POINT_NEXT:
			case FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_NEXT:
			case FUNCTION_TYPE_RAIL_ROAD_POINT_NEXT:
				strLabel = "后一点";
				break;
			case FUNCTION_TYPE_STAKE_TOWER_NEXT:
			case FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_NEXT:
				strLabel = "后塔基";
				break;
			case FUNCTION_TYPE_STAKE_LINE_NEXT:
			case FUNCTION_TYPE_STAKE_TOWER_LINE_NEXT:
			case FUNCTION_TYPE_RAIL_ASSIST_ROAD_NEXT:
				strLabel = "后一条";
				break;
			case FUNCTION_TYPE_STAKE_LINE_LEAST:
				strLabel = "最近线";
				break;
			case FUNCTION_TYPE_STAKE_LINE_LIBRARY:
				strLabel = "线库";
				break;
			case FUNCTION_TYPE_ROAD_LIBRARY:
				strLabel = "道路库";
				break;
			case FUNCTION_TYPE_ELECTRIC_POINT_LIBRARY:
				strLabel = "电力点";
				break;
			case FUNCTION_TYPE_TOWER_POINT_LIBRARY:
				strLabel = "塔基点";
				break;
			case FUNCTION_TYPE_ELECTRIC_LINE_LIBRARY:
				strLabel = "电力线";
				break;
			case FUNCTION_TYPE_ELECTRIC_TOWER_LIBRARY:
				strLabel = "塔基";
				break;
			case FUNCTION_TYPE_ELECTRIC_ANGLE_BISECTOR:
				strLabel = "平分线";
				break;
			case FUNCTION_TYPE_STAKE_ROAD_TARGET_LIBRARY:
				strLabel = "目标";
				break;
			case FUNCTION_TYPE_STAKE_CURVE_LIBRARY:
				strLabel = "曲线";
				break;
			case FUNCTION_TYPE_SURVEY_SETTING:
				strLabel = "设置";
				break;
			case FUNCTION_TYPE_POINT_SURVEY:
			// MAP_POINT_SURVEY shares POINT_SURVEY's caption but not its picture or title.
			case FUNCTION_TYPE_MAP_POINT_SURVEY:
				strLabel = "点测量";
				break;
			case FUNCTION_TYPE_CAD_POINT_SURVEY:
				strLabel = "测量";
				break;
			case FUNCTION_TYPE_TEXT_POINT_SURVEY:
				strLabel = "文本";
				break;
			case FUNCTION_TYPE_CONTROL_POINT_SURVEY:
				strLabel = "控制点";
				break;
			case FUNCTION_TYPE_CONTINUUM_POINT_SURVEY:
				strLabel = "连续点";
				break;
			case FUNCTION_TYPE_PPK_SURVEY:
				strLabel = "PPK";
				break;
			case FUNCTION_TYPE_PAUSE_LINE:
				strLabel = "暂停";
				break;
			case FUNCTION_TYPE_MARK_SURVEY:
				strLabel = "标记";
				break;
			case FUNCTION_TYPE_POINT_UNDO:
				strLabel = "撤消";
				break;
			case FUNCTION_TYPE_CODE_QUICK:
			case FUNCTION_TYPE_TEXT_CODE_QUICK:
				strLabel = "快速";
				break;
			case FUNCTION_TYPE_OFFSET_POINT_SURVEY:
				strLabel = "测偏点";
				break;
			case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_PRE:
			case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_PRE:
				strLabel = "前断面";
				break;
			case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_NEXT:
			case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_NEXT:
				strLabel = "后断面";
				break;
			case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_LEAST:
				strLabel = "最近";
				break;
			case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_PRE:
			case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_PRE:
			case FUNCTION_TYPE_RAIL_SKEW_OBJECT_PRE:
				strLabel = "前斜面";
				break;
			case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_NEXT:
			case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_NEXT:
			case FUNCTION_TYPE_RAIL_SKEW_OBJECT_NEXT:
				strLabel = "后斜面";
				break;
			case FUNCTION_TYPE_STAKE_ROAD_MEASURE:
				strLabel = "尺量";
				break;
			case FUNCTION_TYPE_STAKE_POINT_LEAST:
			case FUNCTION_TYPE_BLOCK_POINT_LEAST:
				strLabel = "最近点";
				break;
			case FUNCTION_TYPE_STAKE_CUSTOM_CROSS_SECTION_LIBRARY:
			case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_LIST:
				strLabel = "断面库";
				break;
			case FUNCTION_TYPE_STAKE_ROAD_CROSS_SECTION_MAP:
			case FUNCTION_TYPE_STAKE_OBJECT_CROSS_SECTION_MAP:
			case FUNCTION_TYPE_RAIL_ROAD_SWITCH:
				strLabel = "截面图";
				break;
			case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_SWITCH:
			case FUNCTION_TYPE_RAIL_SKEW_OBJECT_SWITCH:
				strLabel = "方式";
				break;
			case FUNCTION_TYPE_ELECTRON_BUBBLE:
				strLabel = "倾斜";
				break;
			case FUNCTION_TYPE_LASER_POWER:
			case FUNCTION_TYPE_TPS_LASER:
				strLabel = "激光";
				break;
			case FUNCTION_TYPE_INSTA_CAMERA:
			case FUNCTION_TYPE_OPEN_CAMERA:
				strLabel = "相机";
				break;
			case FUNCTION_TYPE_GRID_LINE:
				strLabel = "网格";
				break;
			case FUNCTION_TYPE_MOVE_LOCK:
			case FUNCTION_TYPE_MAP_NAV:
				strLabel = "锁定";
				break;
			case FUNCTION_TYPE_AR_STAKEOUT:
				strLabel = "AR";
				break;
			case FUNCTION_TYPE_DEVICE_STATIC_RECORD:
				strLabel = "静态";
				break;
			case FUNCTION_TYPE_TPS_SURVEY:
				strLabel = "测量";
				break;
			case FUNCTION_TYPE_TPS_SAVE_SURVEY_POINT:
				strLabel = "保存";
				break;
			case FUNCTION_TYPE_TPS_REMOTE_VIEW:
				strLabel = "辅助";
				break;
			case FUNCTION_TYPE_TPS_MEASURE_MODE:
				strLabel = "模式";
				break;
			case FUNCTION_TYPE_TPS_MULTIPLE_SURVEY:
				strLabel = "多测回";
				break;
			case FUNCTION_TYPE_TPS_ANGLE_OFFSET:
				strLabel = "角度偏";
				break;
			case FUNCTION_TYPE_TPS_DISTANCE_OFFSET:
				strLabel = "距离偏";
				break;
			case FUNCTION_TYPE_TPS_PLANE_OFFSET:
				strLabel = "平面偏";
				break;
			case FUNCTION_TYPE_TPS_CYLINDER_OFFSET:
				strLabel = "圆柱偏";
				break;
			case FUNCTION_TYPE_TPS_REMOTE_HEIGHT:
				strLabel = "悬高";
				break;
			case FUNCTION_TYPE_MAP_BACKGROUND:
				strLabel = "背景";
				break;
			case FUNCTION_TYPE_POINT_STYLE:
			case FUNCTION_TYPE_CAD_POINT_STYLE:
				strLabel = "符号";
				break;
			case FUNCTION_TYPE_STAKE_ROAD_MAP:
				strLabel = "预览";
				break;
			case FUNCTION_TYPE_STAKE_ROAD_CHECK:
				strLabel = "验算";
				break;
			case FUNCTION_TYPE_DEVICE_RESET:
				strLabel = "置定位";
				break;
			// RAIL_ROAD_STAKE_MODE shares this caption with STAKE_ROAD_TARGET_LIBRARY above.
			case FUNCTION_TYPE_RAIL_ROAD_STAKE_MODE:
			case FUNCTION_TYPE_RAIL_ROAD_POINT_LIBRARY:
				strLabel = "目标";
				break;
			case FUNCTION_TYPE_RAIL_ASSIST_ROAD_LIBRARY:
			case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_ASSIST_ROAD:
				strLabel = "纵断面";
				break;
			case FUNCTION_TYPE_RAIL_CODE_LIBRARY:
				strLabel = "邻近点";
				break;
			case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_WAY:
				strLabel = "中心线";
				break;
			case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_POINT:
				strLabel = "逐点";
				break;
			case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_TRANSECT:
				strLabel = "测断面";
				break;
			case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_SKEW_BRIDGE:
				strLabel = "斜断面";
				break;
			case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_SKEW_OBJECT:
				strLabel = "相交物";
				break;
			case FUNCTION_TYPE_CAD_DRAW:
				strLabel = "测图";
				break;
			case FUNCTION_TYPE_CAD_DRAW_LINE:
				strLabel = "线段";
				break;
			case FUNCTION_TYPE_CAD_DRAW_POLYLINE:
			// SPLINE takes POLYLINE's caption although its picture and title differ from
			// POLYLINE's.
			case FUNCTION_TYPE_CAD_DRAW_SPLINE:
				strLabel = "多线段";
				break;
			case FUNCTION_TYPE_CAD_DRAW_ARC:
				strLabel = "弧";
				break;
			case FUNCTION_TYPE_CAD_DRAW_POLYGON:
				strLabel = "多边形";
				break;
			case FUNCTION_TYPE_CAD_DRAW_B_SPLINE:
				strLabel = "曲线";
				break;
			case FUNCTION_TYPE_CAD_DRAW_SETTING:
				strLabel = "设置";
				break;
			case FUNCTION_TYPE_DELETE:
				strLabel = "删除";
				break;
			case FUNCTION_TYPE_AVERAGE_TO_LAST_POINT:
				strLabel = "合并";
				break;
			case FUNCTION_TYPE_CAD_MULTI_SELECT:
				strLabel = "多选";
				break;
			case FUNCTION_TYPE_CAD_TOOLS:
				strLabel = "工具";
				break;
			case FUNCTION_TYPE_CAD_TOOL_SUB_RECT:
				strLabel = "子方形";
				break;
			case FUNCTION_TYPE_SKETCH_TAKE_PHOTO:
				strLabel = "拍照";
				break;
			case FUNCTION_TYPE_SKETCH_TEXT:
				strLabel = "文本";
				break;
			case FUNCTION_TYPE_SKETCH_POINT_INTO:
				strLabel = "点信息";
				break;
			case FUNCTION_TYPE_SKETCH_DRAW:
				strLabel = "绘画";
				break;
			case FUNCTION_TYPE_SKETCH_ARROW:
				strLabel = "箭头";
				break;
			case FUNCTION_TYPE_SKETCH_ROTATE:
				strLabel = "旋转";
				break;
			case FUNCTION_TYPE_SKETCH_UNDO:
				strLabel = "撤消";
				break;
			case FUNCTION_TYPE_SKETCH_REDO:
				strLabel = "重做";
				break;
			case FUNCTION_TYPE_CLOSE:
				strLabel = "结束";
				break;
			case FUNCTION_TYPE_START_PILE:
				strLabel = "头桩";
				break;
			case FUNCTION_TYPE_MID_PILE:
				strLabel = "中间桩";
				break;
			case FUNCTION_TYPE_END_PILE:
				strLabel = "尾桩";
				break;
			case FUNCTION_TYPE_NEXT_ROW:
				strLabel = "下一排";
				break;
			case FUNCTION_TYPE_POINT_SEARCH:
				strLabel = "查找";
				break;
			case FUNCTION_TYPE_POINT_ADD:
				strLabel = "增加";
				break;
			case FUNCTION_TYPE_CAD_3D_VIEW:
				strLabel = "3D";
				break;
			case FUNCTION_TYPE_CAD_3D_TOP:
				strLabel = "顶部";
				break;
			case FUNCTION_TYPE_CAD_3D_BOTTOM:
				strLabel = "底部";
				break;
			case FUNCTION_TYPE_CAD_3D_FRONT:
				strLabel = "前方";
				break;
			case FUNCTION_TYPE_CAD_3D_BACK:
				strLabel = "后方";
				break;
			case FUNCTION_TYPE_CAD_3D_LEFT:
				strLabel = "左";
				break;
			case FUNCTION_TYPE_CAD_3D_RIGHT:
				strLabel = "右";
				break;
			case FUNCTION_TYPE_CAD_3D_SW:
				strLabel = "SW";
				break;
			case FUNCTION_TYPE_CAD_3D_SE:
				strLabel = "SE";
				break;
			case FUNCTION_TYPE_CAD_3D_NE:
				strLabel = "NE";
				break;
			case FUNCTION_TYPE_CAD_3D_NW:
				strLabel = "NW";
				break;
			case FUNCTION_TYPE_CAD_3D_BOTTOM_BACK:
				strLabel = "底后";
				break;
			case FUNCTION_TYPE_CAD_3D_TOP_FRONT:
				strLabel = "前上";
				break;
			// A constant without a case here, for example STAKE_POINT_INFO, the offline TPS
			// entries or any entity constant, returns an empty caption even in a Chinese UI.
			default:
				break;
			}
		}

		return strLabel;
	}

	/**
	 * Builds a longer title, mostly from string resources. Unlike getLabel, it has no language
	 * branch. A constant without a case returns an empty string.
	 */
	public String getTitle()
	{
		String strTitle = "";

		switch (this)
		{
		case FUNCTION_TYPE_ZOOM_IN:
			strTitle = getResString(R.string.label_function_zoom_in);
			break;
		case FUNCTION_TYPE_ZOOM_OUT:
			strTitle = getResString(R.string.label_function_zoom_out);
			break;
		case FUNCTION_TYPE_SELECT_DISABLE:
			strTitle = getResString(R.string.label_function_select_disable);
			break;
		case FUNCTION_TYPE_ZOOM_STAKE_AUTO:
			strTitle = getResString(R.string.string_auto_zoom_map);
			break;
		case FUNCTION_TYPE_ZOOM_ALL:
			strTitle = getResString(R.string.label_function_zoom_all);
			break;
		// MOVE_CENTER_CANCEL has a title but no caption, and it gets only the generic picture.
		case FUNCTION_TYPE_MOVE_CENTER_CANCEL:
			strTitle = getResString(R.string.label_function_move_canter);
			break;
		case FUNCTION_TYPE_MOVE_CENTER_AUTO:
			strTitle = getResString(R.string.label_function_move_canter_auto);
			break;
		case FUNCTION_TYPE_NETWORK_MAP_DISPLAY:
			strTitle = getResString(R.string.label_function_network_map);
			break;
		case FUNCTION_TYPE_WMS_MAP:
			strTitle = getResString(R.string.label_function_wms_map);
			break;
		case FUNCTION_TYPE_GIS_ENTITY_SELECT:
			strTitle = getResString(R.string.label_function_map_select);
			break;
		case FUNCTION_TYPE_ANTENNA_SETTING:
			strTitle = getResString(R.string.string_antenna_param);
			break;
		case FUNCTION_TYPE_TPS_ANTENNA_SETTING:
		case FUNCTION_TYPE_TPS_REFLECTOR:
			strTitle = getResString(R.string.main_menu_device_tps_prism_setting);
			break;
		case FUNCTION_TYPE_SHARE_CODE:
			strTitle = getResString(R.string.string_share_code);
			break;
		case FUNCTION_TYPE_DOWNLOAD_CODE:
			strTitle = getResString(R.string.string_download_code);
			break;
		case FUNCTION_TYPE_DOWNLOAD_WFS:
			strTitle = getResString(R.string.string_wfs_update);
			break;
		case FUNCTION_TYPE_QR_SCAN:
			strTitle = getResString(R.string.button_scan_qr_code);
			break;
		case FUNCTION_TYPE_CODE_LIBRARY:
			strTitle = getResString(R.string.title_code_library_manage);
			break;
		case FUNCTION_TYPE_CODE_LIBRARY_SELECT:
			strTitle = getResString(R.string.title_code_library);
			break;
		case FUNCTION_TYPE_BG_LAYER:
			strTitle = getResString(R.string.title_bg_layer);
			break;
		case FUNCTION_TYPE_OFFSET_POINT_CALIBRATION:
			strTitle = getResString(R.string.main_menu_adjust_offset_point);
			break;
		case FUNCTION_TYPE_PILING_CALIBRATION:
			strTitle = getResString(R.string.main_menu_piling_setting);
			break;
		case FUNCTION_TYPE_CAD_LAYER:
			strTitle = getResString(R.string.title_cad_layer);
			break;
		case FUNCTION_TYPE_MX_CAD_OPEN:
			strTitle = getResString(R.string.button_open);
			break;
		case FUNCTION_TYPE_MX_CAD_CLOSE:
			strTitle = getResString(R.string.button_close);
			break;
		case FUNCTION_TYPE_MX_CAD_CATCH:
			strTitle = getResString(R.string.string_pointer_catch);
			break;
		case FUNCTION_TYPE_MX_SELECT_NODE:
			strTitle = getResString(R.string.string_select_node_stake);
			break;
		case FUNCTION_TYPE_MX_EXTRACT_POINT:
			strTitle = getResString(R.string.string_extract_point);
			break;
		case FUNCTION_TYPE_MX_CAD_UCS:
			strTitle = getResString(R.string.string_cad_correct);
			break;
		case FUNCTION_TYPE_MX_CAD_WCS_UCS:
			strTitle = getResString(R.string.string_cad_wcs_ucs);
			break;
		case FUNCTION_TYPE_MX_CAD_WCS:
			strTitle = getResString(R.string.string_cad_wcs_view_angle);
			break;
		case FUNCTION_TYPE_MX_BLOCK:
			strTitle = getResString(R.string.string_cad_block);
			break;
		case FUNCTION_TYPE_MX_REFRESH:
			strTitle = getResString(R.string.string_cad_refresh);
			break;
		case FUNCTION_TYPE_MX_SAVE_SA:
			strTitle = getResString(R.string.button_save_as);
			break;
		case FUNCTION_TYPE_SCREEN_AREA_MEASURE:
			strTitle = getResString(R.string.label_function_screen_area_measure);
			break;
		case FUNCTION_TYPE_SCREEN_ANGLE_MEASURE:
		case FUNCTION_TYPE_CAD_TOOL_MEASURE_ANGLE:
			strTitle = getResString(R.string.label_function_screen_angle_measure);
			break;
		case FUNCTION_TYPE_SCREEN_DISTANCE_MEASURE:
		case FUNCTION_TYPE_CAD_TOOL_MEASURE_DISTANCE:
			strTitle = getResString(R.string.label_function_screen_distance_measure);
			break;
		case FUNCTION_TYPE_CAD_TOOL_MEASURE_OBJECT_DISTANCE:
			strTitle = getResString(R.string.label_function_object_distance_measure);
			break;
		case FUNCTION_TYPE_SCREEN_SURVEY:
			strTitle = getResString(R.string.label_function_screen_survey);
			break;
		case FUNCTION_TYPE_SCREEN_CAD_TEXT:
			strTitle = getResString(R.string.label_function_cad_text);
			break;
		case FUNCTION_TYPE_SCREEN_NAVIGATION_POINT:
			strTitle = getResString(R.string.label_function_navigation);
			break;
		case FUNCTION_TYPE_TOOL_ANGLE_CONVERT:
			strTitle = getResString(R.string.main_menu_tools_angle_conversion);
			break;
		case FUNCTION_TYPE_TOOL_COORD_CONVERT:
			strTitle = getResString(R.string.main_menu_tools_coord_conversion);
			break;
		case FUNCTION_TYPE_TOOL_AREA_CALCULATE:
			strTitle = getResString(R.string.main_menu_tools_area);
			break;
		case FUNCTION_TYPE_TOOL_CALCULATOR:
			strTitle = getResString(R.string.string_tools_calculator);
			break;
		case FUNCTION_TYPE_TOOL_AZIMUTH_DIST:
			strTitle = getResString(R.string.main_menu_tools_azimuth_dist);
			break;
		case FUNCTION_TYPE_TOOL_ANGLE_OFFSET:
			strTitle = getResString(R.string.main_menu_tools_angle_offset);
			break;
		case FUNCTION_TYPE_TOOL_SPACE_DIST:
			strTitle = getResString(R.string.main_menu_tools_space_dist);
			break;
		case FUNCTION_TYPE_TOOL_INTERSECT_ANGLE:
			strTitle = getResString(R.string.main_menu_tools_interstect_angle);
			break;
		case FUNCTION_TYPE_CAD_TOOL_4PT:
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_4PT:
			strTitle = getResString(R.string.main_menu_tools_coord_calculate_4pt);
			break;
		case FUNCTION_TYPE_CAD_TOOL_2PT_2LINE:
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2LINE:
			strTitle = getResString(R.string.main_menu_tools_coord_calculate_2pt_2ine);
			break;
		case FUNCTION_TYPE_CAD_TOOL_2PT_2ANGLE:
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2ANGLE:
			strTitle = getResString(R.string.main_menu_tools_coord_calculate_2pt_2angle);
			break;
		case FUNCTION_TYPE_CAD_TOOL_2PT_LINE_ANGLE:
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_LINE_ANGLE:
			strTitle = getResString(R.string.main_menu_tools_coord_calculate_2pt_line_angle);
			break;
		case FUNCTION_TYPE_CAD_TOOL_OFFSET_POINT:
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_OFFSET_POINT:
			strTitle = getResString(R.string.main_menu_tools_coord_calculate_pt_offset);
			break;
		case FUNCTION_TYPE_CAD_TOOL_DIVIDE_POINT:
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_EQUAL_POINT:
			strTitle = getResString(R.string.main_menu_tools_coord_calculate_equal_point);
			break;
		case FUNCTION_TYPE_CAD_TOOL_EXTEND_POINT:
		case FUNCTION_TYPE_TOOL_COORD_CALCULATE_EXTEND_POINT:
			strTitle = getResString(R.string.main_menu_tools_coord_calculate_extend_point);
			break;
		case FUNCTION_TYPE_OFFSET_POINT_STAKEOUT:
			strTitle = getResString(R.string.string_offset_point_stakeout);
			break;
		case FUNCTION_TYPE_STAKE_STATIC_POINT:
			strTitle = getResString(R.string.string_precision_location_stakeout);
			break;
		case FUNCTION_TYPE_POINT_LIBRARY:
			strTitle = getResString(R.string.main_menu_project_point_library);
			break;
		case FUNCTION_TYPE_POINT_LIBRARY_SELECT:
			strTitle = getResString(R.string.title_coordinate_select);
			break;
		case FUNCTION_TYPE_GIS_DIC_LIBRARY:
			strTitle = getResString(R.string.title_gis_dic_template);
			break;
		case FUNCTION_TYPE_GIS_ENTITY_LIBRARY:
			strTitle = getResString(R.string.surface_feature_library);
			break;
		case FUNCTION_TYPE_STAKE_POINT:
			strTitle = getResString(R.string.title_point_stakeout);
			break;
		case FUNCTION_TYPE_STAKE_ADD_PEG:
		case FUNCTION_TYPE_RAIL_ROAD_POINT_ADD_PEG:
		case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_ADD_PEG:
		case FUNCTION_TYPE_RAIL_ROAD_CROSS_SECTION_ADD_PEG:
		case FUNCTION_TYPE_RAIL_ASSIST_ROAD_ADD_PEG:
		case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_ADD_PEG:
		case FUNCTION_TYPE_RAIL_SKEW_OBJECT_ADD_PEG:
		case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_SETTING:
			strTitle = getResString(R.string.button_stakeout_peg);
			break;
		case FUNCTION_TYPE_STAKE_POINT_PRE:
		case FUNCTION_TYPE_RAIL_ROAD_POINT_PRE:
		case FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_PRE:
			strTitle = getResString(R.string.label_function_pre_point);
			break;
		case FUNCTION_TYPE_STAKE_TOWER_PRE:
		case FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_PRE:
			strTitle = getResString(R.string.label_function_pre_tower);
			break;
		case FUNCTION_TYPE_STAKE_LINE_PRE:
		case FUNCTION_TYPE_STAKE_TOWER_LINE_PRE:
		case FUNCTION_TYPE_RAIL_ASSIST_ROAD_PRE:
			strTitle = getResString(R.string.label_function_pre_line);
			break;
		case FUNCTION_TYPE_STAKE_POINT_NEXT:
		case FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_NEXT:
		case FUNCTION_TYPE_RAIL_ROAD_POINT_NEXT:
			strTitle = getResString(R.string.label_function_next_point);
			break;
		case FUNCTION_TYPE_STAKE_TOWER_NEXT:
		case FUNCTION_TYPE_STAKE_ANGLE_BISECTOR_NEXT:
			strTitle = getResString(R.string.label_function_next_tower);
			break;
		case FUNCTION_TYPE_STAKE_LINE_NEXT:
		case FUNCTION_TYPE_STAKE_TOWER_LINE_NEXT:
		case FUNCTION_TYPE_RAIL_ASSIST_ROAD_NEXT:
			strTitle = getResString(R.string.label_function_next_line);
			break;
		case FUNCTION_TYPE_STAKE_LINE_LEAST:
			strTitle = getResString(R.string.label_function_least_line);
			break;
		case FUNCTION_TYPE_STAKE_LINE_LIBRARY:
			strTitle = getResString(R.string.title_line_library);
			break;
		case FUNCTION_TYPE_ROAD_LIBRARY:
			strTitle = getResString(R.string.title_road_library);
			break;
		case FUNCTION_TYPE_ELECTRIC_POINT_LIBRARY:
			strTitle = getResString(R.string.title_electric_point_library);
			break;
		case FUNCTION_TYPE_TOWER_POINT_LIBRARY:
			strTitle = getResString(R.string.title_tower_point_library);
			break;
		case FUNCTION_TYPE_ELECTRIC_LINE_LIBRARY:
			strTitle = getResString(R.string.title_electric_line);
			break;
		case FUNCTION_TYPE_ELECTRIC_TOWER_LIBRARY:
			strTitle = getResString(R.string.string_function_electric_tower);
			break;
		case FUNCTION_TYPE_ELECTRIC_ANGLE_BISECTOR:
			strTitle = getResString(R.string.string_function_electric_angle_bisector);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_TARGET_LIBRARY:
			strTitle = getResString(R.string.string_stakeout_list_library);
			break;
		case FUNCTION_TYPE_STAKE_CURVE_LIBRARY:
			strTitle = getResString(R.string.title_curve_library);
			break;
		case FUNCTION_TYPE_SURVEY_SETTING:
			strTitle = getResString(R.string.main_menu_survey_setting);
			break;
		case FUNCTION_TYPE_POINT_SURVEY:
			strTitle = getResString(R.string.label_function_record_point);
			break;
		case FUNCTION_TYPE_CAD_POINT_SURVEY:
			strTitle = getResString(R.string.string_enable_survey);
			break;
		case FUNCTION_TYPE_TEXT_POINT_SURVEY:
			strTitle = getResString(R.string.main_menu_survey_point_survey_text);
			break;
		case FUNCTION_TYPE_MAP_POINT_SURVEY:
			strTitle = getResString(R.string.main_menu_survey_point_survey);
			break;
		case FUNCTION_TYPE_CONTROL_POINT_SURVEY:
			strTitle = getResString(R.string.main_menu_survey_control_point_survey);
			break;
		case FUNCTION_TYPE_CONTINUUM_POINT_SURVEY:
			strTitle = getResString(R.string.button_auto_point_record);
			break;
		case FUNCTION_TYPE_PPK_SURVEY:
			strTitle = getResString(R.string.string_stop_and_go_point);
			break;
		case FUNCTION_TYPE_PAUSE_LINE:
			strTitle = getResString(R.string.string_pause_auto_connect_line);
			break;
		case FUNCTION_TYPE_MARK_SURVEY:
			strTitle = getResString(R.string.button_image_note);
			break;
		case FUNCTION_TYPE_POINT_UNDO:
			strTitle = getResString(R.string.button_point_nudo);
			break;
		case FUNCTION_TYPE_CODE_QUICK:
		case FUNCTION_TYPE_TEXT_CODE_QUICK:
			strTitle = getResString(R.string.button_code_quick);
			break;
		case FUNCTION_TYPE_OFFSET_POINT_SURVEY:
			strTitle = getResString(R.string.button_offset_point_survey);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_LIBRARY:
		case FUNCTION_TYPE_STAKE_ROAD_CONICAL_SLOPE_LIBRARY:
		case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_LIBRARY:
		case FUNCTION_TYPE_RAIL_SKEW_OBJECT_LIBRARY:
			strTitle = getResString(R.string.title_bridge_line_library_manage);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_PRE:
		case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_PRE:
			strTitle = getResString(R.string.label_function_pre_cross_section);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_NEXT:
		case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_NEXT:
			strTitle = getResString(R.string.label_function_next_cross_section);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_LEAST:
			strTitle = getResString(R.string.label_function_least_cross_section);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_PRE:
		case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_PRE:
		case FUNCTION_TYPE_RAIL_SKEW_OBJECT_PRE:
			strTitle = getResString(R.string.label_function_pre_construction);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_NEXT:
		case FUNCTION_TYPE_RAIL_SKEW_BRIDGE_NEXT:
		case FUNCTION_TYPE_RAIL_SKEW_OBJECT_NEXT:
			strTitle = getResString(R.string.label_function_next_construction);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_MEASURE:
			strTitle = getResString(R.string.string_road_measure);
			break;
		case FUNCTION_TYPE_STAKE_POINT_LEAST:
		case FUNCTION_TYPE_BLOCK_POINT_LEAST:
			strTitle = getResString(R.string.string_stakeout_keyboard_latest);
			break;
		case FUNCTION_TYPE_STAKE_COMPASS:
			strTitle = getResString(R.string.string_stakeout_compass);
			break;
		case FUNCTION_TYPE_STAKE_POINT_INFO:
			strTitle = getResString(R.string.label_stakeout_point_information);
			break;
		case FUNCTION_TYPE_STAKE_CUSTOM_CROSS_SECTION_LIBRARY:
			strTitle = getResString(R.string.main_menu_survey_stakeout_custom_section);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_CROSS_SECTION_MAP:
		case FUNCTION_TYPE_STAKE_OBJECT_CROSS_SECTION_MAP:
		case FUNCTION_TYPE_RAIL_ROAD_SWITCH:
			strTitle = getResString(R.string.string_road_cross_section_map);
			break;
		// This case and the next resolve the same string_stakeout_type resource separately.
		case FUNCTION_TYPE_STAKE_ROAD_BRIDGE_SWITCH:
			strTitle = getResString(R.string.string_stakeout_type);
			break;
		case FUNCTION_TYPE_RAIL_SKEW_OBJECT_SWITCH:
			strTitle = getResString(R.string.string_stakeout_type);
			break;
		case FUNCTION_TYPE_ELECTRON_BUBBLE:
			strTitle = getResString(R.string.string_tilt_survey);
			break;
		case FUNCTION_TYPE_LASER_POWER:
			// The title resource for LASER_POWER differs from TPS_LASER's, although both share the
			// Chinese caption "激光".
			strTitle = getResString(R.string.label_laser_enable);
			break;
		case FUNCTION_TYPE_INSTA_CAMERA:
			strTitle = getResString(R.string.label_insta_camera);
			break;
		case FUNCTION_TYPE_GRID_LINE:
			strTitle = getResString(R.string.label_gird_line);
			break;
		case FUNCTION_TYPE_MOVE_LOCK:
			strTitle = getResString(R.string.label_hold_position);
			break;
		case FUNCTION_TYPE_OPEN_CAMERA:
			strTitle = getResString(R.string.label_open_camera);
			break;
		case FUNCTION_TYPE_AR_STAKEOUT:
			strTitle = getResString(R.string.label_ar_stakeout);
			break;
		case FUNCTION_TYPE_DEVICE_STATIC_RECORD:
			strTitle = getResString(R.string.title_static_data_record);
			break;
		case FUNCTION_TYPE_TPS_SURVEY: // TPS 测量
			strTitle = getResString(R.string.main_menu_survey_point_survey_tps);
			break;
		case FUNCTION_TYPE_TPS_SAVE_SURVEY_POINT: // TPS 测量点保存
			strTitle = getResString(R.string.string_save_to_point_library);
			break;
		case FUNCTION_TYPE_TPS_REMOTE_VIEW: // TPS 辅助视图
			strTitle = getResString(R.string.string_tps_remote_view);
			break;
		case FUNCTION_TYPE_TPS_MEASURE_MODE:
			strTitle = getResString(R.string.string_tps_measure_mode);
			break;
		case FUNCTION_TYPE_TPS_LASER:
			strTitle = getResString(R.string.label_laser_flash_switch);
			break;
		case FUNCTION_TYPE_TPS_MULTIPLE_SURVEY: // TPS 多测回
			strTitle = getResString(R.string.main_menu_survey_tps_multiple_survey);
			break;
		case FUNCTION_TYPE_TPS_ANGLE_OFFSET:
			strTitle = getResString(R.string.main_menu_survey_tps_angle_offset_point);
			break;
		case FUNCTION_TYPE_TPS_DISTANCE_OFFSET:
			strTitle = getResString(R.string.main_menu_survey_tps_distance_offset_point);
			break;
		case FUNCTION_TYPE_TPS_PLANE_OFFSET:
			strTitle = getResString(R.string.main_menu_survey_tps_plane_offset_point);
			break;
		case FUNCTION_TYPE_TPS_CYLINDER_OFFSET:
			strTitle = getResString(R.string.main_menu_survey_tps_cylinder_offset_point);
			break;
		case FUNCTION_TYPE_TPS_REMOTE_HEIGHT:
			strTitle = getResString(R.string.string_title_remote_height_measure);
			break;
		case FUNCTION_TYPE_MAP_BACKGROUND:
			strTitle = getResString(R.string.string_draw_bg_color);
			break;
		case FUNCTION_TYPE_MAP_NAV:
			strTitle = getResString(R.string.string_map_nav);
			break;
		case FUNCTION_TYPE_POINT_STYLE:
			// Joins two resources in the pattern "%s[%s]": if they resolve to A and B, the title
			// is A[B]. CAD_POINT_STYLE below uses the same pattern with a different second part.
			strTitle = TextUtil.format2("%s[%s]", getResString(R.string.button_layer_point_style),
					getResString(R.string.label_property_type_survey));
			break;
		case FUNCTION_TYPE_CAD_POINT_STYLE:
			strTitle = TextUtil.format2("%s[%s]", getResString(R.string.button_layer_point_style),
					getResString(R.string.main_menu_survey_cad));
			break;
		case FUNCTION_TYPE_STAKE_ROAD_MAP:
			strTitle = getResString(R.string.stakeout_map_preview);
			break;
		case FUNCTION_TYPE_STAKE_ROAD_CHECK:
			strTitle = getResString(R.string.title_road_check_calculate);
			break;
		case FUNCTION_TYPE_DEVICE_RESET:
			strTitle = getResString(R.string.main_menu_device_reset);
			break;
		case FUNCTION_TYPE_RAIL_ROAD_STAKE_MODE:
			// Calls AppHelper.getStringById directly, which is exactly what getResString does, so
			// the result is the same.
			strTitle = AppHelper.getStringById(R.string.string_display_bar_target);
			break;
		case FUNCTION_TYPE_RAIL_ROAD_POINT_LIBRARY:
			strTitle = AppHelper.getStringById(R.string.label_railway_stakeout_target_list);
			break;
		case FUNCTION_TYPE_RAIL_ASSIST_ROAD_LIBRARY:
			strTitle = AppHelper.getStringById(R.string.label_railway_auxiliary_road_list);
			break;
		case FUNCTION_TYPE_RAIL_ROAD_TRANSECT_LIST:
			strTitle = AppHelper.getStringById(R.string.label_railway_cross_section_list);
			break;
		case FUNCTION_TYPE_RAIL_CODE_LIBRARY:
			strTitle = AppHelper.getStringById(R.string.string_railway_ljd_department);
			break;
		case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_WAY:
			strTitle = AppHelper.getStringById(R.string.main_menu_survey_road_stakeout_line);
			break;
		case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_POINT:
			strTitle = AppHelper.getStringById(R.string.main_menu_survey_road_stakeout_point);
			break;
		case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_TRANSECT:
			strTitle = AppHelper.getStringById(R.string.main_menu_survey_road_measure_cross_section);
			break;
		case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_ASSIST_ROAD:
			strTitle = AppHelper.getStringById(R.string.string_road_stakeout_assist_road);
			break;
		case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_SKEW_BRIDGE:
			strTitle = AppHelper.getStringById(R.string.string_road_stakeout_skew_bridge);
			break;
		case FUNCTION_TYPE_SHORT_CUTS_RAIL_MODE_SKEW_OBJECT:
			strTitle = AppHelper.getStringById(R.string.string_road_stakeout_skew_object);
			break;
		case FUNCTION_TYPE_CAD_DRAW:
			strTitle = getResString(R.string.button_cad_draw);
			break;
		case FUNCTION_TYPE_CAD_DRAW_LINE:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_line);
			break;
		case FUNCTION_TYPE_CAD_DRAW_POLYLINE:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_polyline);
			break;
		case FUNCTION_TYPE_CAD_DRAW_ARC:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_arc);
			break;
		case FUNCTION_TYPE_CAD_DRAW_POLYGON:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_polygon);
			break;
		case FUNCTION_TYPE_CAD_DRAW_B_SPLINE:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_b_spline);
			break;
		case FUNCTION_TYPE_CAD_DRAW_SPLINE:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_spline);
			break;
		case FUNCTION_TYPE_CAD_DRAW_SQUARE:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_square);
			break;
		case FUNCTION_TYPE_CAD_DRAW_SQUARE_CENTER:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_square_center);
			break;
		case FUNCTION_TYPE_CAD_DRAW_RECT:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_rect);
			break;
		case FUNCTION_TYPE_CAD_DRAW_RECT_CENTER:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_rect_center);
			break;
		case FUNCTION_TYPE_CAD_DRAW_RECT_OFFSET:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_rect_draw);
			break;
		case FUNCTION_TYPE_CAD_DRAW_SQUARE_OFFSET:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_square_draw);
			break;
		case FUNCTION_TYPE_CAD_DRAW_CIRCLE:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_circle_2p);
			break;
		case FUNCTION_TYPE_CAD_DRAW_CIRCLE_3P:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_circle_3p);
			break;
		case FUNCTION_TYPE_CAD_DRAW_ELLIPSE:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_ellipse);
			break;
		case FUNCTION_TYPE_CAD_DRAW_TEXT:
			strTitle = AppHelper.getStringById(R.string.cad_entity_type_text);
			break;
		case FUNCTION_TYPE_CAD_DRAW_LINE_EX:
			// LINE_EX takes its title from button_add_arrow, the same resource SKETCH_ARROW uses.
			strTitle = AppHelper.getStringById(R.string.button_add_arrow);
			break;
		case FUNCTION_TYPE_CAD_DRAW_SETTING:
			strTitle = AppHelper.getStringById(R.string.button_setting);
			break;
		case FUNCTION_TYPE_DELETE:
			strTitle = AppHelper.getStringById(R.string.button_delete);
			break;
		case FUNCTION_TYPE_AVERAGE_TO_LAST_POINT:
			strTitle = AppHelper.getStringById(R.string.button_average_to_last_point);
			break;
		case FUNCTION_TYPE_CAD_MULTI_SELECT:
			strTitle = AppHelper.getStringById(R.string.button_multi_cad_select);
			break;
		case FUNCTION_TYPE_CAD_TOOLS:
			strTitle = getResString(R.string.main_menu_tools);
			break;
		case FUNCTION_TYPE_CAD_TOOL_2CIRCLE_INTERSECT_POINT:
			strTitle = getResString(R.string.button_cad_tools_int2dist);
			break;
		case FUNCTION_TYPE_CAD_TOOL_4POINT_INTERSECT_POINT:
			strTitle = getResString(R.string.button_cad_tools_int4point);
			break;
		case FUNCTION_TYPE_CAD_TOOL_OBJECT_INTERSECT_POINT:
			strTitle = getResString(R.string.button_cad_tools_int_entity);
			break;
		case FUNCTION_TYPE_CAD_TOOL_LINE_OFFSET_POINT:
			strTitle = getResString(R.string.button_cad_tools_dist_offset);
			break;
		case FUNCTION_TYPE_CAD_TOOL_ENTITY_OFFSET:
			strTitle = getResString(R.string.button_cad_tools_offset);
			break;
		case FUNCTION_TYPE_CAD_TOOL_LINE_DIVIDE_POINT:
			strTitle = getResString(R.string.button_cad_tools_divide);
			break;
		case FUNCTION_TYPE_CAD_TOOL_DISTANCE_POINT:
			strTitle = getResString(R.string.button_cad_tools_measure);
			break;
		case FUNCTION_TYPE_CAD_TOOL_LINE_INVERT:
			strTitle = getResString(R.string.button_cad_tools_invert);
			break;
		case FUNCTION_TYPE_CAD_TOOL_LINE_EXTEND:
			strTitle = getResString(R.string.button_lengthen);
			break;
		case FUNCTION_TYPE_CAD_TOOL_AREA_DIVISION_POINT:
			strTitle = getResString(R.string.button_cad_tools_area_division_point);
			break;
		case FUNCTION_TYPE_CAD_TOOL_RECT_OFFSET_POINT:
			strTitle = getResString(R.string.button_cad_tools_rect_offset_point);
			break;
		case FUNCTION_TYPE_CAD_TOOL_SQUARE_OFFSET_POINT:
			strTitle = getResString(R.string.button_cad_tools_square_offset_point);
			break;
		case FUNCTION_TYPE_CAD_TOOL_SUB_RECT:
			strTitle = getResString(R.string.button_cad_tools_sub_rect);
			break;
		case FUNCTION_TYPE_SKETCH_TAKE_PHOTO:
			strTitle = getResString(R.string.button_take_photo);
			break;
		case FUNCTION_TYPE_SKETCH_TEXT:
			strTitle = getResString(R.string.button_add_note);
			break;
		case FUNCTION_TYPE_SKETCH_POINT_INTO:
			strTitle = getResString(R.string.button_add_info);
			break;
		case FUNCTION_TYPE_SKETCH_DRAW:
			strTitle = getResString(R.string.button_add_draw);
			break;
		case FUNCTION_TYPE_SKETCH_ARROW:
			strTitle = getResString(R.string.button_add_arrow);
			break;
		case FUNCTION_TYPE_SKETCH_ROTATE:
			strTitle = getResString(R.string.button_rotate);
			break;
		case FUNCTION_TYPE_SKETCH_UNDO:
			strTitle = getResString(R.string.button_undo);
			break;
		case FUNCTION_TYPE_SKETCH_REDO:
			strTitle = getResString(R.string.button_redo);
			break;
		case FUNCTION_TYPE_CLOSE:
			strTitle = getResString(R.string.button_end);
			break;
		case FUNCTION_TYPE_START_PILE:
			strTitle = getResString(R.string.button_start_pile);
			break;
		case FUNCTION_TYPE_MID_PILE:
			strTitle = getResString(R.string.button_mid_pile);
			break;
		case FUNCTION_TYPE_END_PILE:
			strTitle = getResString(R.string.button_end_pile);
			break;
		case FUNCTION_TYPE_NEXT_ROW:
			strTitle = getResString(R.string.button_next_row);
			break;
		case FUNCTION_TYPE_POINT_SEARCH:
			strTitle = getResString(R.string.button_search);
			break;
		case FUNCTION_TYPE_POINT_ADD:
			strTitle = getResString(R.string.string_input_point);
			break;
		case FUNCTION_TYPE_CAD_3D_VIEW:
			strTitle = getResString(R.string.title_cad_3d);
			break;
		case FUNCTION_TYPE_CAD_3D_TOP:
			strTitle = getResString(R.string.button_eyes_top);
			break;
		case FUNCTION_TYPE_CAD_3D_BOTTOM:
			strTitle = getResString(R.string.button_eyes_bottom);
			break;
		case FUNCTION_TYPE_CAD_3D_FRONT:
			strTitle = getResString(R.string.button_eyes_front);
			break;
		case FUNCTION_TYPE_CAD_3D_BACK:
			strTitle = getResString(R.string.button_eyes_back);
			break;
		case FUNCTION_TYPE_CAD_3D_LEFT:
			strTitle = getResString(R.string.button_eyes_left);
			break;
		case FUNCTION_TYPE_CAD_3D_RIGHT:
			strTitle = getResString(R.string.button_eyes_right);
			break;
		// The four diagonal views use literal abbreviations here, and getLabel uses the same ones.
		case FUNCTION_TYPE_CAD_3D_SW:
			strTitle = "SW";
			break;
		case FUNCTION_TYPE_CAD_3D_SE:
			strTitle = "SE";
			break;
		case FUNCTION_TYPE_CAD_3D_NE:
			strTitle = "NE";
			break;
		case FUNCTION_TYPE_CAD_3D_NW:
			strTitle = "NW";
			break;
		case FUNCTION_TYPE_CAD_3D_BOTTOM_BACK:
			strTitle = getResString(R.string.button_eyes_bottom_back);
			break;
		case FUNCTION_TYPE_CAD_3D_TOP_FRONT:
			strTitle = getResString(R.string.button_eyes_top_front);
			break;

		// A constant without a title returns the empty string.
		default:
			break;
		}

		return strTitle;
	}

	/**
	 * Only LASER_POWER can return true; every other constant returns false.
	 */
	public boolean isLaserEnabled()
	{
		switch (this)
		{
		case FUNCTION_TYPE_LASER_POWER:
			// For the GIM mini command type, the result is true only when the current link exists,
			// is a BluetoothTiltLink and reports tilt enabled. Otherwise the break leads to false.
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI)
			{
				DataLink connection = DeviceLinkManager.getInstance().getConnection();
				if (null != connection && connection instanceof BluetoothTiltLink)
				{
					return ((BluetoothTiltLink) connection).isTiltEnabled();
				}
			}
			else if (DeviceManager.getInstance().getDeviceType() != CommandDeviceType.TYPE_NULL)
			{
				// Reached only when some device type is set. With TYPE_NULL the stored flag is
				// ignored and the result is false.
				return DeviceSettings.laserEnabled;
			}
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Reports whether a toggle-style function is currently on, reading afresh the state that
	 * function controls. Cases that need the draw panel return false when FunctionDispatcher holds
	 * none. Any constant not listed returns false.
	 */
	public boolean isActive()
	{
		switch (this)
		{
		case FUNCTION_TYPE_SELECT_DISABLE:
		{
			// Active only while the panel's click mode is the move mode. The same pattern, with a
			// different mode, serves map entity selection, CAD calibration, the screen tools,
			// point-stake selection and multi-select below. All of them read one panel property,
			// so changing the click mode changes which of them reads as active.
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || drawPanelView.getScreenClickMode() != ScreenClickMode.MODE_CLICK_SCREEN_MOVE)
			{
				return false;
			}
		}
			return true;
		case FUNCTION_TYPE_ZOOM_STAKE_AUTO:
			// Mirrors the stakeout auto-zoom setting.
			return StakeoutSettings.getInstance().isAutoZoom();
		case FUNCTION_TYPE_MOVE_CENTER_AUTO:
			// Uses the boolean isAutoMoveCenter, not the numeric follow mode that getIcon tests.
			return SystemConfig.getInstance().isAutoMoveCenter();
		case FUNCTION_TYPE_GIS_ENTITY_SELECT:
		{
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || drawPanelView.getScreenClickMode() != ScreenClickMode.MODE_CLICK_GIS_SELECT_ENTITY)
			{
				return false;
			}
		}
			return true;
		case FUNCTION_TYPE_MX_CAD_CATCH: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			// Snapping and node selection each read a dedicated panel flag rather than the click
			// mode.
			if (drawPanelView == null || !drawPanelView.isScreenCatchCadPoint())
			{
				return false;
			}
		}
		return true;
		case FUNCTION_TYPE_MX_SELECT_NODE: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || !drawPanelView.isSelectNodeStake())
			{
				return false;
			}
		}
		return true;
		case FUNCTION_TYPE_MX_CAD_UCS: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || drawPanelView.getScreenClickMode() != ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION)
			{
				return false;
			}
		}
			return true;
		case FUNCTION_TYPE_MX_CAD_WCS_UCS:
			// These two read static CadSettings fields directly.
			return CadSettings.ucsEnabled;
		case FUNCTION_TYPE_MX_CAD_WCS:
			return CadSettings.useWcsViewAngle;
		case FUNCTION_TYPE_SCREEN_AREA_MEASURE: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || drawPanelView.getScreenClickMode() != ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE)
			{
				return false;
			}
		}
		return true;
		case FUNCTION_TYPE_SCREEN_ANGLE_MEASURE: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || drawPanelView.getScreenClickMode() != ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE)
			{
				return false;
			}
		}
		return true;
		case FUNCTION_TYPE_SCREEN_DISTANCE_MEASURE: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || drawPanelView.getScreenClickMode() != ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE)
			{
				return false;
			}
		}
		return true;
		case FUNCTION_TYPE_SCREEN_SURVEY: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || drawPanelView.getScreenClickMode() != ScreenClickMode.MODE_CLICK_SCREEN_POINT)
			{
				return false;
			}
		}
			return true;
		case FUNCTION_TYPE_SCREEN_CAD_TEXT: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || drawPanelView.getScreenClickMode() != ScreenClickMode.MODE_CLICK_SCREEN_CAD_TEXT)
			{
				return false;
			}
		}
		return true;
		case FUNCTION_TYPE_SCREEN_NAVIGATION_POINT: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || drawPanelView.getScreenClickMode() != ScreenClickMode.MODE_CLICK_SCREEN_NAVIGATION_POINT)
			{
				return false;
			}
		}
		return true;
		case FUNCTION_TYPE_CAD_TOOL_4PT:
			// Each CAD tool constant is active while ToolManager's current entity type is the
			// matching tool type. The coordinate-calculation twins have no case and always read
			// inactive.
			return ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_4_POINTS_INTERSECT_POINT;
		case FUNCTION_TYPE_CAD_TOOL_2PT_2LINE:
			return ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_2PT_2LINE;
		case FUNCTION_TYPE_CAD_TOOL_2PT_2ANGLE:
			return ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_2PT_2ANGLE;
		case FUNCTION_TYPE_CAD_TOOL_2PT_LINE_ANGLE:
			return ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_2PT_LINE_ANGLE;
		case FUNCTION_TYPE_CAD_TOOL_OFFSET_POINT:
			return ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_OFFSET_POINT;
		case FUNCTION_TYPE_CAD_TOOL_DIVIDE_POINT:
			return ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_DIVIDE_POINT;
		case FUNCTION_TYPE_CAD_TOOL_EXTEND_POINT:
			return ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_EXTEND_POINT;
		case FUNCTION_TYPE_STAKE_POINT: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || drawPanelView.getScreenClickMode() != ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT)
			{
				return false;
			}
		}
			return true;
		case FUNCTION_TYPE_STAKE_LINE_LEAST:
			// The arrow setting counts only in the object stakeout and excavation-line work modes.
			// In any other work mode the result is false even when arrows are enabled.
			if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT ||
					SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_EXCAVATION_LINE)
			{
				return StakeoutSettings.getInstance().isArrowEnabled();
			}
			return false;
		case FUNCTION_TYPE_CAD_POINT_SURVEY:
			// The same CadConfig flag also picks this constant's enable or disable picture in
			// getIcon.
			return CadConfig.getInstance().isEnableSurvey();
		case FUNCTION_TYPE_PPK_SURVEY:
			return PointSurveyConfig.getInstance().isEnablePPK();
		case FUNCTION_TYPE_PAUSE_LINE:
			return PointSurveyConfig.getInstance().isPauseCodeLine();
		case FUNCTION_TYPE_MARK_SURVEY:
			return PointSurveyConfig.getInstance().isEnableImageMark();
		case FUNCTION_TYPE_CODE_QUICK:
			return PointSurveyConfig.getInstance().isEnableQuickCode();
		case FUNCTION_TYPE_TEXT_CODE_QUICK:
			return PointSurveyConfig.getInstance().isEnableTextQuickCode();
		case FUNCTION_TYPE_OFFSET_POINT_SURVEY:
			return PointSurveyConfig.getInstance().isEnableSurveyCheck();
		case FUNCTION_TYPE_STAKE_ROAD_TRANSECT_LEAST:
			return RoadStakeoutConfig.getInstance().isStakeoutEnabled();
		case FUNCTION_TYPE_STAKE_POINT_LEAST:
			return StakeoutSettings.getInstance().isArrowEnabled();
		case FUNCTION_TYPE_STAKE_ROAD_CROSS_SECTION_MAP:
			return RoadManager.getInstance().isSectionStake();
		case FUNCTION_TYPE_STAKE_OBJECT_CROSS_SECTION_MAP:
			return ElementStakeoutController.getInstance().isCrossSectionEnabled();
		case FUNCTION_TYPE_LASER_POWER:
			// This app configuration always reports the laser as off, before any device is
			// consulted.
			if (AppHelper.getConfig() == AppId.APP_ID_X_SURVEY_F)
			{
				return false;
			}
			// Follows the same device logic as isLaserEnabled. A GIM mini without a tilt link, or
			// no device type at all, reaches the break and returns false.
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI)
			{
				DataLink connection = DeviceLinkManager.getInstance().getConnection();
				if (null != connection && connection instanceof BluetoothTiltLink)
				{
					return ((BluetoothTiltLink) connection).isTiltEnabled();
				}
			}
			else if (DeviceManager.getInstance().getDeviceType() != CommandDeviceType.TYPE_NULL)
			{
				return DeviceSettings.laserEnabled;
			}
			break;
		case FUNCTION_TYPE_GRID_LINE:
			// Any interval above -0.0001 counts as on, so 0 or 5 give true and -1 gives false.
			return SystemConfig.getInstance().getGridLineInterval() > -0.0001;
		case FUNCTION_TYPE_MOVE_LOCK: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || !drawPanelView.isHoldPosition())
			{
				return false;
			}
		}
			return true;
		case FUNCTION_TYPE_OPEN_CAMERA:
			// On while the floating window currently shows the camera.
			return FloatWindowManager.getInstance().getType() == FloatType.TYPE_FLOAT_CAMERA;
		case FUNCTION_TYPE_TPS_SAVE_SURVEY_POINT:
			return PointSurveyConfig.getInstance().isEnableSaveSurveyPoint();
		case FUNCTION_TYPE_TPS_REMOTE_VIEW:
			return TpsClient.getInstance().isRemoteViewEnabled();
		case FUNCTION_TYPE_TPS_LASER:
			// On while TpsCommand's count is positive; a count of 0 reads as off.
			return TpsCommand.getInstance().getCount() > 0;
		case FUNCTION_TYPE_MAP_NAV:
			// Mirrors the piling stakeout direction-prompt setting.
			return PilingStakeoutConfig.getInstance().isPromptDirection();
		case FUNCTION_TYPE_CAD_DRAW:
        case FUNCTION_TYPE_CAD_TOOLS:
            // Active when this very constant is the dispatcher's current function, so CAD_DRAW and
            // CAD_TOOLS each report on only for themselves.
            return FunctionDispatcher.getInstance().getCurrentFunction() == this;
		case FUNCTION_TYPE_CAD_DRAW_RECT_OFFSET:
			// The draw-offset shapes use the same ToolManager entity-type test as the CAD tools.
			return ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_RECT_DRAW;
		case FUNCTION_TYPE_CAD_DRAW_SQUARE_OFFSET:
			return ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_SQUARE_DRAW;
		case FUNCTION_TYPE_AVERAGE_TO_LAST_POINT: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			// Reads the panel's merge-to-last-point flag.
			if (drawPanelView == null || !drawPanelView.isMergeToLastPoint())
			{
				return false;
			}
		}
			return true;
		case FUNCTION_TYPE_CAD_MULTI_SELECT: {
			DrawPanelView drawPanelView = FunctionDispatcher.getInstance().getDrawPanel();
			if (drawPanelView == null || drawPanelView.getScreenClickMode() != ScreenClickMode.MODE_CLICK_SCREEN_MULTI_SELECT)
			{
				return false;
			}
		}
			return true;
		case FUNCTION_TYPE_CAD_TOOL_LINE_INVERT:
			return ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_LINE_INVERT;
		case FUNCTION_TYPE_CAD_TOOL_SUB_RECT:
			return ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_SUB_RECT;
		default:
			break;
		}

		return false;
	}

	// next id handed out to constants without an explicit id
	private static class IdCounter
	{
		/**
		 * Java does not let an enum constructor use the enum's own non-constant static fields,
		 * because those are initialised only after all constants exist. Keeping the counter in
		 * this nested class gets round that. The class initialises on the first constructor's
		 * access, which sets next to 0 just before NULL(0) overwrites it with 1.
		 */
		private static int next = 0;
	}
}
