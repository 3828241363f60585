/*
 * Defines the app's menu tiles. Each tile carries an integer code, separate from its ordinal, and
 * that code is what joinCodes writes and parseMenuTypes reads back through fromCode. Codes come
 * from the two constructors: a constant with an explicit number takes it and resets a shared
 * counter, and each bare constant after it takes the next value. Inserting or removing a bare
 * constant therefore shifts the codes of the bare constants after it, up to the next explicit
 * number, and changes what any saved code string means. getIconResId, getMainIconResId and
 * getTitle choose a tile background, icon drawable and label on every call. They read connection
 * state, RTK work mode, device type and app config from singletons, and they map one code range
 * onto entries of CustomFunctionStore.
 */
package com.melvilor.splash;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.ConnectionManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.software.CustomFunctionStore;
import com.melvilor.software.ProjectFile;

import app.survey.config.TiltMode;
import app.survey.config.WorkMode;
import app.device.link.ConnectListener.ConnectState;

import java.util.ArrayList;

/**
 * Ordinal and code match only for the first five constants, which hold codes 0 to 4. From
 * MENU_TYPE_MORE on, codes run ahead of ordinals with gaps, for example MORE is ordinal 5 but code
 * 15. The codes are also not in declaration order, so anything that persists a tile must use
 * getCode and fromCode rather than ordinal() or values()[i].
 */
public enum MenuType
{
    /**
     * Gets code 0 because it is the first constant built and the counter starts at 0. fromCode
     * returns it for any code with no match, and parseMenuTypes drops it. So a literal "0" in a
     * code string is discarded the same way as an unknown number.
     */
    MENU_TYPE_NULL,

    /**
     * These four bare constants take codes 1 to 4 in order. They are the only codes besides 0 that
     * fromCode resolves by direct array index rather than by scanning.
     */
    MENU_TYPE_MAIN_PROJECT,         //项目管理
    MENU_TYPE_MAIN_DEVICE,          //设备管理
    MENU_TYPE_MAIN_SURVEY,          //采集管理
    MENU_TYPE_MAIN_TOOLS,           //工具管理

    /**
     * Explicit code 15, which leaves codes 5 to 14 unused. joinCodes skips this constant, so it
     * never appears in a joined code string even when it is in the list.
     */
    MENU_TYPE_MORE                          (15),

    /**
     * Explicit 16 restarts the counter, so the bare constants below get consecutive codes:
     * POINT_LIBRARY is 17, CLOUD is 24 and SIM_PAY is 34. Adding a constant anywhere in this run
     * moves every later code in it by one.
     */
    MENU_TYPE_PROJECT_MANAGE                (16),             //项目管理
    MENU_TYPE_PROJECT_POINT_LIBRARY,                  //点库管理
    MENU_TYPE_PROJECT_EXPORT,                         //数据导出
    MENU_TYPE_PROJECT_IMPORT,                         //数据导入
    MENU_TYPE_PROJECT_FILE,                           //项目文件
    MENU_TYPE_PROJECT_CALCULATE_CONVERT_PARAMETER,    //转换参数计算
    MENU_TYPE_PROJECT_COORDINATE_SYSTEM,              //坐标系统
    MENU_TYPE_PROJECT_STATION_CALIBRATION,            //站点校正
    MENU_TYPE_PROJECT_CLOUD,                          //云同步
    MENU_TYPE_PROJECT_CODE_LIBRARY,                   //编码库管理
    MENU_TYPE_PROJECT_SURVEY_RANGE_SETTING,           //采集范围设置
    MENU_TYPE_PROJECT_GRID_TO_GROUND,                 //格网转地面
    MENU_TYPE_SOFTWARE_SETTING,                       //软件设置
    MENU_TYPE_SOFTWARE_ABOUT,                         //关于软件
    MENU_TYPE_PROJECT_OFFSET_POINT_CALIBRATION,       //偏心点校正
    MENU_TYPE_PROJECT_PILING_SETTING,                 //插桩设置
    MENU_TYPE_SOFTWARE_CORS_PAY,                    //CORS账号支付
    MENU_TYPE_SOFTWARE_MARKET,                      //市场
    MENU_TYPE_SOFTWARE_SIM_PAY,                      //SIM卡账号支付

    /**
     * Explicit 64 starts the device block. The bare constants that follow run consecutively, so
     * STATIC is 65, BASE 66, ROVER 67, TOTALSATION_ 76 and IMU_CALIBRATION 90.
     */
    MENU_TYPE_DEVICE_COMMUNICATION          (64),             //设备连接
    MENU_TYPE_DEVICE_WORKING_MODE_STATIC,           //设备静态工作模式
    MENU_TYPE_DEVICE_WORKING_MODE_BASE,             //设备基站工作模式
    MENU_TYPE_DEVICE_WORKING_MODE_ROVER,            //设备移动站工作模式
    MENU_TYPE_DEVICE_WORKING_MODE,                   //设备工作模式
    MENU_TYPE_DEVICE_LASER_CALIBRATION,              //激光校正
    MENU_TYPE_DEVICE_INFORMATION,                    //设备信息
    MENU_TYPE_DEVICE_ADJUST_SENSOR,                  //倾斜校正
    MENU_TYPE_DEVICE_RESET,                          //重启
    MENU_TYPE_DEVICE_REGISTER,                       //注册
    MENU_TYPE_DEVICE_SETTING,                        //设置
    MENU_TYPE_DEVICE_UBLOX_SETTING,                  //Ublox设置
    /**
     * Code 76. No branch in getMainIconResId or getTitle names it, so it gets the default tools
     * icon and the unknown-string title. getIconResId gives it a palette background from 76 % 4 =
     * 0.
     */
    MENU_TYPE_DEVICE_TOTALSATION_,
    MENU_TYPE_DEVICE_STATIC_SURVEY,                  //静态采集
    MENU_TYPE_DEVICE_CORS_LOGIN,                     //CORS登录
    MENU_TYPE_DEVICE_LASER_CORRECTION,               //激光校正
    MENU_TYPE_DEVICE_WIFI_SETTING,                   //WIFI设置
    MENU_TYPE_DEVICE_FUNCTION_REGISTER,              //功能注册
    MENU_TYPE_DEVICE_COM_SETTING,                    //串口设置
    MENU_TYPE_DEVICE_NMEA_SETTING,                   //NMEA设置
    MENU_TYPE_DEVICE_EBUBBLE_CALIBRATION,            //电子气泡校正
    MENU_TYPE_DEVICE_TERSUS_TAP,                     //Tersus TAP
    MENU_TYPE_DEVICE_RESET_FACTORY,                  //设备恢复出厂设置
    MENU_TYPE_DEVICE_SIM_PAY,                        //SIM卡流量
    MENU_TYPE_DEVICE_CONFIG_MANAGE,                  //模式配置管理
    MENU_TYPE_DEVICE_CAMERA_CALIBRATION,             //相机校正
    MENU_TYPE_DEVICE_IMU_CALIBRATION,                //IMU校正

    /**
     * Explicit 95. It sits outside the 64–90 run above, so it does not move when device constants
     * are added to that run, unless more than four are added, which would push the run onto 95.
     */
    MENU_TYPE_DEVICE_SETTING_COMMUNICATION  (95),                //辅助连接

    /**
     * Explicit 96 starts the TPS device block, which runs from ORIENTATION at 97 to
     * HEIGHT_TRANSFER at 102.
     */
    MENU_TYPE_TPS_DEVICE_COMMUNICATION      (96),                   //设备连接
    MENU_TYPE_TPS_DEVICE_ORIENTATION,                       //定向
    MENU_TYPE_TPS_DEVICE_AUTO_SETUP,                        //设备自由设站
    MENU_TYPE_TPS_DEVICE_SET_ANGLE,                         //设置角度
    MENU_TYPE_TPS_DEVICE_SETTING,                           //设置
    MENU_TYPE_TPS_DEVICE_AXIS_LINE,                         //设置定向边
    MENU_TYPE_TPS_DEVICE_HEIGHT_TRANSFER,                   //高程传递

    /**
     * Explicit 112, so the bare POLYGON_SURVEY after it is 113.
     */
    MENU_TYPE_SURVEY_POLYLINE_SURVEY        (112),                 //线要素采集
    MENU_TYPE_SURVEY_POLYGON_SURVEY,                //面要素采集
    /**
     * Takes 0xFD, which is 253, and the bare PHOTO_SURVEY after it becomes 254. PILING is
     * explicitly 0xFF, which is 255. The block below then drops back to 129, so codes are not
     * sorted in declaration order and fromCode has to scan every constant instead of assuming
     * order.
     */
    MENU_TYPE_DEVICE_LASER_SURVEY                           (0xFD),
    MENU_TYPE_DEVICE_PHOTO_SURVEY                           ,
    MENU_TYPE_SURVEY_PILING                                 (0xFF),          //插桩测量

    /**
     * Explicit 129 resets the counter downward after 255. The bare run that follows ends with
     * SAMPLE_PLOT_STATEOUT at 151; for example POINT_STATEOUT is 135, ROAD_STATEOUT is 138 and
     * SLOPE_STATEOUT is 149.
     */
    MENU_TYPE_SURVEY_POINT_SURVEY           (129),                 //采点测量
    MENU_TYPE_SURVEY_POINT_SURVEY_TEXT              ,                   //碎步文字模式
    MENU_TYPE_SURVEY_CONTROL_POINT_SURVEY           ,
    MENU_TYPE_SURVEY_GIS              ,
    MENU_TYPE_CAD_EDIT_FUNCTION              ,
    MENU_TYPE_CAD_STAKEOUT_FUNCTION              ,
    MENU_TYPE_SURVEY_POINT_STATEOUT                 ,           //点放样
    MENU_TYPE_SURVEY_LINE_STATEOUT                       ,
    MENU_TYPE_SURVEY_CURVE_STATEOUT                    ,
    MENU_TYPE_SURVEY_ROAD_STATEOUT                  ,
    MENU_TYPE_SURVEY_ELEVATION_STATEOUT                  ,
    MENU_TYPE_SURVEY_RAILWAY                       ,
    MENU_TYPE_SURVEY_ELECTRIC                    ,
    MENU_TYPE_SURVEY_TOWER_STAKEOUT                  ,
    MENU_TYPE_SURVEY_ROAD_DESIGN                  ,
    MENU_TYPE_SURVEY_ROAD_TRANSECT_SURVEY         ,           //道路横断面测量
    MENU_TYPE_SURVEY_ROAD_POINT_STATEOUT         ,
    MENU_TYPE_SURVEY_ROAD_BRIDGE_STATEOUT      ,
    MENU_TYPE_SURVEY_MOUNTAIN_STATEOUT        ,                 //山地放样
    MENU_TYPE_SURVEY_EXCAVATION_STATEOUT      ,                 //开挖放样
    MENU_TYPE_SURVEY_SLOPE_STATEOUT                 ,
    MENU_TYPE_SURVEY_GEOPHYSICAL_STATEOUT       ,               //物探放样
	MENU_TYPE_SURVEY_SAMPLE_PLOT_STATEOUT       ,               //样方测量
    /**
     * Explicit 152, which is the value the counter held anyway after 151, and it leaves 153 unused
     * because CUSTOM_1 below is explicitly 154.
     */
    MENU_TYPE_SURVEY_POINT_SURVEY_TPS       (152),                 //碎步
    /**
     * CUSTOM_1 is 154, so the bare CUSTOM_2 and CUSTOM_3 become 155 and 156. CUSTOM_5 is then
     * pinned to 158, leaving 157 unassigned.
     */
    MENU_TYPE_SURVEY_CUSTOM_1               (154),                 //企业自定义1
    MENU_TYPE_SURVEY_CUSTOM_2               ,                 //企业自定义2
    MENU_TYPE_SURVEY_CUSTOM_3               ,                 //企业自定义3
    MENU_TYPE_SURVEY_CUSTOM_5               (158),                 //企业自定义5

    /**
     * Code 159 lies just below the custom range checked by getMainIconResId and getTitle. It is
     * therefore treated as an ordinary tile with its own icon and title, not looked up in
     * CustomFunctionStore.
     */
    MENU_TYPE_CUSTOM_FUNCTION               (159),                 //自定义功能
    /**
     * Code 160 is the lower bound, inclusive, of the custom-function range. getMainIconResId and
     * getTitle subtract 160 from a tile's code to get the CustomFunctionStore index, so START
     * itself maps to index 0.
     */
    MENU_TYPE_CUSTOM_FUNCTION_START         (160),                 //自定义功能
    /**
     * The bare constants from A1 to BE take 161 to 190, so each suffix equals its code in
     * hexadecimal, for example A1 is 161 (0xA1) and B0 is 176 (0xB0). END is explicitly 191
     * (0xBF). The range 160 to 191 holds 32 codes, for store indexes 0 to 31.
     */
    MENU_TYPE_CUSTOM_FUNCTION_A1                                  //自定义功能
	,MENU_TYPE_CUSTOM_FUNCTION_A2
	,MENU_TYPE_CUSTOM_FUNCTION_A3
	,MENU_TYPE_CUSTOM_FUNCTION_A4
	,MENU_TYPE_CUSTOM_FUNCTION_A5
	,MENU_TYPE_CUSTOM_FUNCTION_A6
	,MENU_TYPE_CUSTOM_FUNCTION_A7
	,MENU_TYPE_CUSTOM_FUNCTION_A8
	,MENU_TYPE_CUSTOM_FUNCTION_A9
	,MENU_TYPE_CUSTOM_FUNCTION_AA
	,MENU_TYPE_CUSTOM_FUNCTION_AB
	,MENU_TYPE_CUSTOM_FUNCTION_AC
	,MENU_TYPE_CUSTOM_FUNCTION_AD
	,MENU_TYPE_CUSTOM_FUNCTION_AE
	,MENU_TYPE_CUSTOM_FUNCTION_AF

    ,MENU_TYPE_CUSTOM_FUNCTION_B0
    ,MENU_TYPE_CUSTOM_FUNCTION_B1
    ,MENU_TYPE_CUSTOM_FUNCTION_B2
    ,MENU_TYPE_CUSTOM_FUNCTION_B3
    ,MENU_TYPE_CUSTOM_FUNCTION_B4
    ,MENU_TYPE_CUSTOM_FUNCTION_B5
    ,MENU_TYPE_CUSTOM_FUNCTION_B6

    ,MENU_TYPE_CUSTOM_FUNCTION_B7
    ,MENU_TYPE_CUSTOM_FUNCTION_B8
    ,MENU_TYPE_CUSTOM_FUNCTION_B9
    ,MENU_TYPE_CUSTOM_FUNCTION_BA
    ,MENU_TYPE_CUSTOM_FUNCTION_BB
    ,MENU_TYPE_CUSTOM_FUNCTION_BC
    ,MENU_TYPE_CUSTOM_FUNCTION_BD
    ,MENU_TYPE_CUSTOM_FUNCTION_BE

	,MENU_TYPE_CUSTOM_FUNCTION_END(191)                          //自定义功能
    ,MENU_TYPE_SURVEY_TPS_MULTIPLE_SURVEY       (224),          //多测回测量
    /**
     * MULTIPLE_SURVEY just above is explicitly 224, so these bare TPS offset and height tiles take
     * 225 to 229 in order.
     */
    MENU_TYPE_SURVEY_TPS_ANGLE_OFFSET    ,                          //角度偏心
    MENU_TYPE_SURVEY_TPS_DISTANCE_OFFSET   ,                        //距离偏心
    MENU_TYPE_SURVEY_TPS_PLANE_OFFSET   ,                           //平面偏心
    MENU_TYPE_SURVEY_TPS_CYLINDER_OFFSET   ,                        //柱面偏心
    MENU_TYPE_SURVEY_TPS_REMOTE_HEIGHT   ,                          //悬高测量

    /**
     * Explicit 240 starts the settings block, which runs to SETTING_SHORTCUT at 248; for example
     * LAYERS is 244 and CODE_LIBRARY is 247.
     */
    MENU_TYPE_SETTING_RECORD                (240),          //记录设置
    MENU_TYPE_SETTING_DISPLAY   ,                                   //显示设置
    /**
     * Code 242. getTitle gives it the same shortcuts title as SETTING_SHORTCUT (248), while
     * fromCode keeps the two distinct.
     */
    MENU_TYPE_SETTING_SHORTOUT   ,                                   //快捷方式
    MENU_TYPE_SETTING_SURVEY_RCET   ,
    MENU_TYPE_SETTING_LAYERS   ,    //图层设置
    MENU_TYPE_SETTING_MAP   ,    //背景地图设置
    MENU_TYPE_SETTING_FUNCTION   ,    //功能管理设置
    MENU_TYPE_SETTING_CODE_LIBRARY,
    MENU_TYPE_SETTING_SHORTCUT,

    /**
     * Explicit 256 starts the tools block, which runs consecutively to LASER_RANGING at 274; for
     * example AREA is 262, FTP 267 and AB_LINE 270.
     */
    MENU_TYPE_TOOLS_COORD_CONVERSION        (256),          //坐标转换
    MENU_TYPE_TOOLS_ANGLE_CONVERSION        ,               //角度转换
    MENU_TYPE_TOOLS_AZIMUTH_DIST            ,               //坐标反算
    MENU_TYPE_TOOLS_ANGLE_OFFSET            ,               //点线反算
    MENU_TYPE_TOOLS_SPACE_DIST              ,               //两点距离计算
    MENU_TYPE_TOOLS_INTERSECT_ANGLE         ,               //夹角计算
    MENU_TYPE_TOOLS_AREA             ,                      //面积计算
    MENU_TYPE_TOOLS_VOLUME             ,                          //体积计算
    MENU_TYPE_TOOLS_ADJUST_STATION_REFRESH    ,                     //刷新测站精度
    MENU_TYPE_TOOLS_COORD_CALCULATE     ,                      //点位计算
    MENU_TYPE_TOOLS_CALCULATOR          ,
    MENU_TYPE_TOOLS_FTP                 ,                          //ftp
    MENU_TYPE_TOOLS_SHARE               ,                      //文件分享
    MENU_TYPE_TOOLS_ADJUST_SENSOR       ,                      //倾斜校准
    MENU_TYPE_TOOLS_AB_LINE             ,                      //AB线
    MENU_TYPE_TOOLS_AVERAGE             ,                      //坐标平均值
    MENU_TYPE_TOOLS_CIRCLE_CENTER       ,                      //三点确定圆
    MENU_TYPE_TOOLS_TEC_MAP             ,
    MENU_TYPE_TOOLS_LASER_RANGING       ,

    /**
     * Explicit 336 starts the point-calculation tools, which run to EXTEND_POINT at 342, after
     * OFFSET_POINT at 340 and EQUAL_POINT at 341.
     */
    MENU_TYPE_TOOLS_COORD_CALCULATE_4PT     (336),              //四点求解
    MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2LINE       ,           //两点两线求解
    MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2ANGLE       ,          //两点两角求解
    MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_LINE_ANGLE       ,      //两点直线与角度求解
    MENU_TYPE_TOOLS_COORD_CALCULATE_OFFSET_POINT            ,
    MENU_TYPE_TOOLS_COORD_CALCULATE_EQUAL_POINT            ,
    MENU_TYPE_TOOLS_COORD_CALCULATE_EXTEND_POINT            ,
    /**
     * Ends the constant list. A new constant must be declared above this semicolon, and its
     * position relative to the nearest explicit code decides its number.
     */
    ;

    /**
     * The persisted identifier for a tile. It is set once in a constructor and is independent of
     * ordinal(), which the code never uses.
     */
    private final int code;

    // Holds the code for the next constant declared without an explicit one.
    private static class OrdinalCounter {
        /**
         * Java does not let enum constructors touch the enum's own non-constant static fields,
         * because the constants are built before those fields are initialised. Keeping the counter
         * in a nested class sidesteps this. The nested class is initialised on its first use,
         * inside the first constructor call, so the count starts at 0.
         */
        private static int nextCode = 0;
    }

    /**
     * Takes the current counter and then increments it. MENU_TYPE_NULL therefore gets 0 and leaves
     * 1, and each bare constant gets one more than the constant before it.
     */
    MenuType() {
        this.code = OrdinalCounter.nextCode++;
    }

    /**
     * Stores the given code and sets the counter to code + 1, so the next bare constant continues
     * from here. The counter can move down as well as up. After PILING (255), POINT_SURVEY (129)
     * sets it to 130, so POINT_SURVEY_TEXT becomes 130.
     */
    MenuType(int code) {
        this.code = code;
        OrdinalCounter.nextCode = code + 1;
    }

    /**
     * Returns the stable identifier used by joinCodes, fromCode, the palette choice in
     * getIconResId and the custom-range checks.
     */
    public int getCode() {
        return code;
    }

    /**
     * Turns a comma-separated list of codes into tiles, keeping input order and any duplicates.
     * For example, if the splitter yields "16", "300" and "64", the result is PROJECT_MANAGE then
     * DEVICE_COMMUNICATION, because 300 matches no constant.
     */
    public static ArrayList<MenuType> parseMenuTypes(String codeString) {
        StringSplitter stringSplitter = new StringSplitter();
        stringSplitter.split(codeString,",");
        // Drops empty pieces before conversion, so doubled or trailing commas such as "16,,64," do
        // not reach getInt.
        stringSplitter.removeEmpty();
        ArrayList<MenuType> menuTypes = new ArrayList<>();
        for (int i = 0; i < stringSplitter.getCount(); i++) {
            // Each piece goes through fromCode. A number with no matching constant comes back as
            // MENU_TYPE_NULL rather than as an error.
            MenuType menuType = fromCode(stringSplitter.getInt(i));
            // Filters out the sentinel. Unknown codes and an explicit 0 both vanish silently, so
            // the list can be shorter than the number of pieces.
            if (menuType != MENU_TYPE_NULL)
                menuTypes.add(menuType);
        }
        return menuTypes;
    }

    /**
     * Resolves a code to its constant, or returns MENU_TYPE_NULL when nothing matches, including
     * for negative codes and gaps such as 5, 153 or 157.
     */
    public static MenuType fromCode(int code) {
        // The array is in declaration order and indexed by ordinal, so an index equals a code only
        // where ordinal and code coincide.
        MenuType[] resultTypes = MenuType.class.getEnumConstants();
        // Shortcut for codes that equal their constant's ordinal, which in practice is only 0 to
        // 4. For any other code the check fails and the scan runs. For example, code 15 indexes
        // CODE_LIBRARY, whose code is 25, so the scan then finds MORE. Code 160 indexes
        // COORD_CALCULATE_4PT (336), and the scan finds CUSTOM_FUNCTION_START.
        if (code < resultTypes.length && code >= 0 && resultTypes[code].getCode() == code)
            return resultTypes[code];

        // Linear scan in declaration order that returns the first constant whose code matches.
        // This is needed because codes are neither sorted nor ordinal-aligned.
        for (MenuType result : resultTypes) {
            if (result.getCode() == code) {
                return result;
            }
        }
        // Reached for codes outside the index range, for negative codes, and for codes that no
        // constructor assigned.
        return MenuType.MENU_TYPE_NULL;
    }

    /**
     * Builds the comma-separated code string that parseMenuTypes reads back. For example, MORE,
     * PROJECT_MANAGE and TOOLS_AREA give "16,262". An empty list gives an empty string.
     */
    public static String joinCodes(ArrayList<MenuType> menuTypes) {
        String codeString = "";
        for (int i = 0; i < menuTypes.size(); i++) {
            // MORE is left out of the output, so a round trip through parseMenuTypes returns the
            // list without it.
            if (menuTypes.get(i) != MenuType.MENU_TYPE_MORE) {
                // Adds a separator only once something has been written. This avoids a leading
                // comma even when the first entries are skipped MORE tiles.
                if (!codeString.isEmpty()) {
                    codeString += ",";
                }
                codeString += menuTypes.get(i).getCode();
            }
        }

        return codeString;
    }

    /**
     * Chooses the tile background. Connection-dependent tiles get the plain background when their
     * device is not connected, or not in the matching RTK role. Every other tile gets one of four
     * coloured backgrounds chosen by its code.
     */
    public int getIconResId() {
        MenuType type = this;
        // Reads the current RTK role once, up front, for the three working-mode cases. The value
        // is only compared, never dereferenced, so a null role simply fails every equality test.
        WorkMode workMode = DeviceManager.getInstance().rtkConfig.role;
        switch (type) {
            case MENU_TYPE_DEVICE_COMMUNICATION:
                // The GNSS link's state comes from DeviceLinkManager. The TPS case below checks
                // TpsConnectManager instead, so each communication tile follows its own device.
                if (ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState())
                    return R.drawable.menu_item_background;
                break;

            case MENU_TYPE_TPS_DEVICE_COMMUNICATION:
                if (ConnectState.SUCCESS != TpsConnectManager.getInstance().getConnectState())
                    return R.drawable.menu_item_background;
                break;

            // Needs both a successful link and role Static. A null role also fails the comparison,
            // so an unconfigured receiver shows the plain background.
            case MENU_TYPE_DEVICE_WORKING_MODE_STATIC:
                if (ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState())
                    return R.drawable.menu_item_background;
                else if (workMode != WorkMode.Static)
                    return R.drawable.menu_item_background;
                break;

            case MENU_TYPE_DEVICE_WORKING_MODE_BASE:
                if (ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState())
                    return R.drawable.menu_item_background;
                else if (workMode != WorkMode.Base)
                    return R.drawable.menu_item_background;
                break;

            case MENU_TYPE_DEVICE_WORKING_MODE_ROVER:
                if (ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState())
                    return R.drawable.menu_item_background;
                else if (workMode != WorkMode.Rover)
                    return R.drawable.menu_item_background;

                break;

            // Other tiles, and gated tiles that passed their checks, leave the switch and take the
            // palette below.
            default:
                break;
        }

        // Cycles four colours by code, so consecutive codes get different backgrounds. For
        // example, DEVICE_COMMUNICATION (64) gives 64 % 4 = 0 and background_1, TOOLS_AREA (262)
        // gives 2 and background_3, and SURVEY_PILING (255) gives 3 and background_4.
        switch (type.getCode() % 4) {
            case 0:
                return R.drawable.menu_item_background_1;
            case 1:
                return R.drawable.menu_item_background_2;
            case 2:
                return R.drawable.menu_item_background_3;
            case 3:
                return R.drawable.menu_item_background_4;
            // Java's % keeps the sign of the dividend, so only a negative code could land here.
            // Every code declared in this enum is zero or positive.
            default:
                return R.drawable.menu_item_background;
        }
    }

    /**
     * Chooses the icon drawable. Custom-function tiles take it from their CustomFunctionStore
     * entry. Connection-dependent tiles switch between connected and disconnected or disabled
     * variants, many survey tiles swap to a TPS variant on TPS devices, and anything unlisted gets
     * the generic tools icon.
     */
    public int getMainIconResId() {
        WorkMode workMode = DeviceManager.getInstance().rtkConfig.role;
        // Checks the inclusive range 160 to 191, which covers START, A1 to BE, and END, but not
        // CUSTOM_FUNCTION at 159.
        if (getCode() >= MENU_TYPE_CUSTOM_FUNCTION_START.getCode() && getCode() <= MENU_TYPE_CUSTOM_FUNCTION_END.getCode()) {
            // Converts the code to a zero-based store index, for example A1 (161) gives 1 and END
            // (191) gives 31. The store decides what an index holds, and a null result means no
            // function there.
            ProjectFile projectFile = CustomFunctionStore.getInstance().getFunction(getCode() - MENU_TYPE_CUSTOM_FUNCTION_START.getCode());
            if (projectFile != null) {
                return projectFile.getIconResId();
            }

            // Fallback icon for a custom slot that the store leaves empty.
            return R.drawable.main_menu_survey_function_point;
        }

        switch (this) {
            // Shows the connected or disconnected drawable from the live DeviceLinkManager state.
            // Nothing is cached, so the icon changes only when this method is called again.
            case MENU_TYPE_DEVICE_COMMUNICATION:
                if (ConnectState.SUCCESS == DeviceLinkManager.getInstance().getConnectState())
                    return R.drawable.main_menu_device_connected;
                return R.drawable.main_menu_device_disconnect;

            case MENU_TYPE_TPS_DEVICE_COMMUNICATION:
                if (ConnectState.SUCCESS == TpsConnectManager.getInstance().getConnectState())
                    return R.drawable.main_menu_device_tps_connected;
                return R.drawable.main_menu_device_tps_disconnect;
            // MORE has a fixed icon of its own, unlike the connection-gated tiles around it.
            case MENU_TYPE_MORE:
                return R.drawable.main_menu_more;
            //图层
            case MENU_TYPE_SETTING_LAYERS :
                return R.drawable.main_menu_project_bg_layer;
                //项目管理
            case MENU_TYPE_PROJECT_MANAGE:
                return R.drawable.main_menu_project_manage;
            case MENU_TYPE_PROJECT_POINT_LIBRARY:
                return R.drawable.main_menu_project_point_library;
            case MENU_TYPE_PROJECT_EXPORT:
                return R.drawable.main_menu_project_export;
            case MENU_TYPE_PROJECT_IMPORT:
                return R.drawable.main_menu_project_import;
            case MENU_TYPE_PROJECT_FILE:
                return R.drawable.main_menu_project_file;
            case MENU_TYPE_PROJECT_COORDINATE_SYSTEM:
                return R.drawable.main_menu_project_coordinate_system;
            case MENU_TYPE_PROJECT_STATION_CALIBRATION:
                return R.drawable.main_menu_project_station_calibration;
            case MENU_TYPE_PROJECT_CALCULATE_CONVERT_PARAMETER:
                return R.drawable.main_menu_project_calculate_convert_parameter;
            case MENU_TYPE_PROJECT_CODE_LIBRARY:
                return R.drawable.main_menu_project_code_library;
            case MENU_TYPE_PROJECT_SURVEY_RANGE_SETTING:
                return R.drawable.main_menu_project_survey_range;
            case MENU_TYPE_PROJECT_GRID_TO_GROUND:
                return R.drawable.main_menu_project_gird_to_ground;

            // Cloud sync and FTP share the help drawable.
            case MENU_TYPE_PROJECT_CLOUD:
            case MENU_TYPE_TOOLS_FTP:
                return R.drawable.main_menu_help;

            case MENU_TYPE_SOFTWARE_SETTING:
            case MENU_TYPE_TPS_DEVICE_SETTING:
                return R.drawable.main_menu_project_software_setting;
            case MENU_TYPE_SOFTWARE_ABOUT:
                return R.drawable.main_menu_project_software_about;

                //CORS账号支付
            case MENU_TYPE_SOFTWARE_CORS_PAY:
            // CORS pay and SIM pay fall through to the same drawable that DEVICE_SIM_PAY uses
            // below.
            case MENU_TYPE_SOFTWARE_SIM_PAY:
                return R.drawable.main_menu_device_sim_pay;

                //市场
            case MENU_TYPE_SOFTWARE_MARKET:
                return R.drawable.main_menu_device_market;

            case MENU_TYPE_PROJECT_OFFSET_POINT_CALIBRATION:
                return R.drawable.main_menu_project_offset_calibration;

            case MENU_TYPE_PROJECT_PILING_SETTING:
                return R.drawable.main_menu_project_piling_setting;

            // This tile's state comes from ConnectionManager, a third connection source distinct
            // from the GNSS and TPS managers above, although it reuses the GNSS connected and
            // disconnected drawables.
            case MENU_TYPE_DEVICE_SETTING_COMMUNICATION:
                if (ConnectState.SUCCESS == ConnectionManager.getInstance().getConnectState())
                    return R.drawable.main_menu_device_connected;
                return R.drawable.main_menu_device_disconnect;

            case MENU_TYPE_TPS_DEVICE_ORIENTATION:
                return R.drawable.main_menu_device_tps_setup;

            case MENU_TYPE_TPS_DEVICE_AUTO_SETUP:
                return R.drawable.main_menu_device_tps_auto_setup;

            case MENU_TYPE_TPS_DEVICE_AXIS_LINE:
                return R.drawable.main_menu_device_tps_axis_line;

            case MENU_TYPE_TPS_DEVICE_HEIGHT_TRANSFER:
                return R.drawable.main_menu_device_height_transfer;

            case MENU_TYPE_TPS_DEVICE_SET_ANGLE:
                return R.drawable.main_menu_device_tps_set_angle;

            case MENU_TYPE_DEVICE_STATIC_SURVEY:
                return R.drawable.main_menu_device_static_survey;

            case MENU_TYPE_DEVICE_LASER_CORRECTION:
                return R.drawable.main_menu_device_laser_correction;

            case MENU_TYPE_DEVICE_LASER_CALIBRATION:
                return R.drawable.main_menu_device_laser_calibration;
            case MENU_TYPE_DEVICE_CORS_LOGIN:
                return R.drawable.main_menu_device_cors_setting;
            // Any one of three conditions gives the disabled icon: no role set, no successful GNSS
            // link, or a role other than Base. The rover and static cases below follow the same
            // pattern with their own roles.
            case MENU_TYPE_DEVICE_WORKING_MODE_BASE:
                if (workMode == null || ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState() || workMode != WorkMode.Base)
                    return R.drawable.main_menu_device_base_disable;
                return R.drawable.main_menu_device_base;
            case MENU_TYPE_DEVICE_WORKING_MODE_ROVER:
                if (workMode == null || ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState() || workMode != WorkMode.Rover)
                    return R.drawable.main_menu_device_rover_disable;
                return R.drawable.main_menu_device_rover;
            case MENU_TYPE_DEVICE_WORKING_MODE:
                // The generic working-mode tile always shows the rover drawable, with no
                // connection or role check.
                return R.drawable.main_menu_device_rover;

            case MENU_TYPE_DEVICE_INFORMATION:
                return R.drawable.main_menu_device_information;

            case MENU_TYPE_TOOLS_AB_LINE:
                return R.drawable.main_menu_tools_ab_line;

            case MENU_TYPE_TOOLS_AVERAGE:
                return R.drawable.main_menu_tools_average;

            case MENU_TYPE_TOOLS_CIRCLE_CENTER:
                return R.drawable.main_menu_tools_circle_center;

            case MENU_TYPE_TOOLS_TEC_MAP:
                return R.drawable.main_menu_tools_tec_map;

            case MENU_TYPE_TOOLS_LASER_RANGING:
                return R.drawable.main_menu_tools_laser_ranging;

            case MENU_TYPE_DEVICE_WORKING_MODE_STATIC:
                if (workMode == null || ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState() || workMode != WorkMode.Static)
                    return R.drawable.main_menu_device_static_disable;
                return R.drawable.main_menu_device_static;

            // Each run of stacked labels here shares one drawable, for example both sensor-adjust
            // tiles, both reset tiles, and the WiFi, u-blox and device-setting tiles.
            case MENU_TYPE_TOOLS_ADJUST_SENSOR:
            case MENU_TYPE_DEVICE_ADJUST_SENSOR:
                return R.drawable.main_menu_device_sensor_calibration;
            case MENU_TYPE_DEVICE_RESET:
            case MENU_TYPE_DEVICE_RESET_FACTORY:
                return R.drawable.main_menu_device_reset;
            case MENU_TYPE_DEVICE_REGISTER:
                return R.drawable.main_menu_device_register;
            case MENU_TYPE_DEVICE_FUNCTION_REGISTER:
                return R.drawable.main_menu_device_function;
            case MENU_TYPE_DEVICE_WIFI_SETTING:
            case MENU_TYPE_DEVICE_UBLOX_SETTING:
            case MENU_TYPE_DEVICE_SETTING:
                return R.drawable.main_menu_device_setting;
            case MENU_TYPE_DEVICE_NMEA_SETTING:
            case MENU_TYPE_DEVICE_COM_SETTING:
                return R.drawable.main_menu_device_nmea_setting;
            case MENU_TYPE_DEVICE_IMU_CALIBRATION:
            case MENU_TYPE_DEVICE_EBUBBLE_CALIBRATION:
                return R.drawable.main_menu_device_ebubble_calibration;
            // Photo survey, laser survey and camera calibration all use the picture-survey
            // drawable.
            case MENU_TYPE_DEVICE_PHOTO_SURVEY:
            case MENU_TYPE_DEVICE_LASER_SURVEY:
            case MENU_TYPE_DEVICE_CAMERA_CALIBRATION:
                return R.drawable.main_menu_device_picture_survey;
            case MENU_TYPE_DEVICE_TERSUS_TAP:
                return R.drawable.main_menu_device_tap;
            case MENU_TYPE_DEVICE_SIM_PAY:
                return R.drawable.main_menu_device_sim_pay;
            case MENU_TYPE_DEVICE_CONFIG_MANAGE:
                return R.drawable.main_menu_device_config_manage;

                //工程测量
            case MENU_TYPE_SURVEY_POINT_SURVEY:
                // AppHelper.isTpsDevice chooses the TPS drawable. Most survey and stakeout cases
                // below follow the same two-way pattern, so an icon can change when the active
                // device type changes.
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_point_survey;
                return R.drawable.main_menu_survey_point_survey;
            case MENU_TYPE_SURVEY_POINT_SURVEY_TEXT:
                return R.drawable.main_menu_survey_text_point_survey;
            case MENU_TYPE_SURVEY_POINT_SURVEY_TPS:
                return R.drawable.main_menu_survey_tps_text_point_survey;
            case MENU_TYPE_SURVEY_TPS_MULTIPLE_SURVEY:
                return R.drawable.main_menu_survey_tps_multiple_survey;
            case MENU_TYPE_SURVEY_TPS_ANGLE_OFFSET:
                return R.drawable.main_menu_survey_tps_angle_offset_point;
            case MENU_TYPE_SURVEY_TPS_DISTANCE_OFFSET:
                return R.drawable.main_menu_survey_tps_distance_offset_point;
            case MENU_TYPE_SURVEY_TPS_PLANE_OFFSET:
                return R.drawable.main_menu_survey_tps_plane_offset_point;
            case MENU_TYPE_SURVEY_TPS_CYLINDER_OFFSET:
                return R.drawable.main_menu_survey_tps_cylinder_offset_point;
            case MENU_TYPE_SURVEY_TPS_REMOTE_HEIGHT:
                return R.drawable.main_menu_survey_tps_remote_height;
            case MENU_TYPE_TOOLS_INTERSECT_ANGLE:
            // CUSTOM_3 reuses the angle-calculation drawable of the intersect-angle tool.
            case MENU_TYPE_SURVEY_CUSTOM_3:
                return R.drawable.main_menu_tools_angle_calculate;

            // These three empty labels fall through to the control-point case, so CUSTOM_1,
            // CUSTOM_2 and CUSTOM_5 all show the control-point survey icon.
            case MENU_TYPE_SURVEY_CUSTOM_1:
            case MENU_TYPE_SURVEY_CUSTOM_2:
            case MENU_TYPE_SURVEY_CUSTOM_5:

            case MENU_TYPE_SURVEY_CONTROL_POINT_SURVEY:
                return R.drawable.main_menu_survey_control_point_survey;

            case MENU_TYPE_SURVEY_POINT_STATEOUT:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_point_stake;
                return R.drawable.main_menu_survey_point_stake;
            case MENU_TYPE_SURVEY_LINE_STATEOUT:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_line_stake;
                return R.drawable.main_menu_survey_line_stake;
            case MENU_TYPE_SURVEY_ROAD_DESIGN:
                return R.drawable.main_menu_survey_road_design;
            // Railway shares the road-stakeout drawables on both device types.
            case MENU_TYPE_SURVEY_RAILWAY:
            case MENU_TYPE_SURVEY_ROAD_STATEOUT:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_road_stake;
                return R.drawable.main_menu_survey_road_stake;

            case MENU_TYPE_SURVEY_ROAD_TRANSECT_SURVEY:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_road_transect_survey;
                return R.drawable.main_menu_survey_road_transect_survey;
            case MENU_TYPE_SURVEY_ROAD_POINT_STATEOUT:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_road_point_stake;
                return R.drawable.main_menu_survey_road_point_stake;
            case MENU_TYPE_SURVEY_ROAD_BRIDGE_STATEOUT:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_road_bridge;
                return R.drawable.main_menu_survey_road_bridge;

            case MENU_TYPE_SURVEY_MOUNTAIN_STATEOUT:
                // Both branches return the same drawable, so TPS and other devices see the same
                // icon here, as they do in the excavation and sample-plot cases below.
                if (AppHelper.isTpsDevice())
                {
                    return R.drawable.main_menu_survey_region_stake;
                }
                return R.drawable.main_menu_survey_region_stake;

            case MENU_TYPE_SURVEY_EXCAVATION_STATEOUT:
                if (AppHelper.isTpsDevice())
                {
                    return R.drawable.main_menu_survey_excavation_line;
                }
                return R.drawable.main_menu_survey_excavation_line;

            case MENU_TYPE_SURVEY_SAMPLE_PLOT_STATEOUT:
                if (AppHelper.isTpsDevice())
                {
                    // Sample plot reuses the excavation-line drawable on both device types.
                    return R.drawable.main_menu_survey_excavation_line;
                }
                return R.drawable.main_menu_survey_excavation_line;

            case MENU_TYPE_SURVEY_SLOPE_STATEOUT:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_slope_stake;
                return R.drawable.main_menu_survey_slope_stake;

            case MENU_TYPE_SURVEY_GEOPHYSICAL_STATEOUT:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_geophysical_stake;
                return R.drawable.main_menu_survey_geophysical_stake;

            case MENU_TYPE_SURVEY_ELECTRIC:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_electric_survey;
                return R.drawable.main_menu_survey_electric_survey;
            case MENU_TYPE_SURVEY_TOWER_STAKEOUT:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_tower_stake;
                return R.drawable.main_menu_survey_tower_stake;

            case MENU_TYPE_SURVEY_CURVE_STATEOUT:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_curve_stake;
                return R.drawable.main_menu_survey_curve_stake;

            case MENU_TYPE_SURVEY_ELEVATION_STATEOUT:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_triangle_stake;
                return R.drawable.main_menu_survey_triangle_stake;

            //GIS数据采集
            case MENU_TYPE_SURVEY_GIS:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_gis_survey;
                return R.drawable.main_menu_survey_gis_survey;

            //线要素采集
            case MENU_TYPE_SURVEY_POLYLINE_SURVEY:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_ployline_survey;
                return R.drawable.main_menu_survey_ployline_survey;

            //面要素采集
            case MENU_TYPE_SURVEY_POLYGON_SURVEY:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_ploygon_survey;
                return R.drawable.main_menu_survey_ploygon_survey;

            // Piling has a single drawable with no TPS variant.
            case MENU_TYPE_SURVEY_PILING:
                return R.drawable.main_menu_survey_piling;

            case MENU_TYPE_CUSTOM_FUNCTION:
                // Code 159 is outside the custom range, so it gets this fixed icon rather than a
                // store lookup.
                return R.drawable.main_menu_survey_custom_function;

            case MENU_TYPE_CAD_EDIT_FUNCTION:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_cad;
                return R.drawable.main_menu_survey_cad;

            case MENU_TYPE_CAD_STAKEOUT_FUNCTION:
                if (AppHelper.isTpsDevice())
                    return R.drawable.main_menu_survey_tps_cad_stakeout;
                return R.drawable.main_menu_survey_cad_stakeout;

                //工具箱
            case MENU_TYPE_TOOLS_COORD_CONVERSION:
                return R.drawable.main_menu_tools_coordinate_convert;

            case MENU_TYPE_TOOLS_ANGLE_CONVERSION:
                return R.drawable.main_menu_tools_angle_convert;

            case MENU_TYPE_TOOLS_AZIMUTH_DIST:
                return R.drawable.main_menu_tools_coordinate_inverse_calculate;

            case MENU_TYPE_TOOLS_ANGLE_OFFSET:
                return R.drawable.main_menu_tools_point_line_calculate;

            case MENU_TYPE_TOOLS_SPACE_DIST:
                return R.drawable.main_menu_tools_space_distance_calculate;

            case MENU_TYPE_TOOLS_AREA:
                return R.drawable.main_menu_tools_area_calculate;

            case MENU_TYPE_TOOLS_VOLUME:
                return R.drawable.main_menu_tools_volume;

            //刷新校正精度
            case MENU_TYPE_TOOLS_ADJUST_STATION_REFRESH:
                return R.drawable.main_menu_tools_station_calibration;

            case MENU_TYPE_TOOLS_SHARE:
                return R.drawable.main_menu_tools_file_share;

            case MENU_TYPE_TOOLS_CALCULATOR:
                return R.drawable.main_menu_tools_calculator;

            case MENU_TYPE_TOOLS_COORD_CALCULATE_4PT:
                return R.drawable.main_menu_tools_point_calculate_4pt;

            case MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2LINE:
                return R.drawable.main_menu_tools_point_calculate_2pt_2line;

            case MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2ANGLE:
                return R.drawable.main_menu_tools_point_calculate_2pt_2angle;

            case MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_LINE_ANGLE:
                return R.drawable.main_menu_tools_point_calculate_2pt_line_angle;

            case MENU_TYPE_TOOLS_COORD_CALCULATE_OFFSET_POINT:
                return R.drawable.main_menu_tools_point_calculate_offset_point;

            case MENU_TYPE_TOOLS_COORD_CALCULATE_EXTEND_POINT:
                return R.drawable.main_menu_tools_point_calculate_extend_point;

            case MENU_TYPE_TOOLS_COORD_CALCULATE_EQUAL_POINT:
                return R.drawable.main_menu_tools_point_calculate_equal_point;

            // Reached by every tile without a case, including MENU_TYPE_NULL, the four MAIN tiles,
            // DEVICE_TOTALSATION_, TOOLS_COORD_CALCULATE and every settings tile except
            // SETTING_LAYERS.
            default:
                return R.drawable.main_menu_tools;
        }
    }

    /**
     * Returns the tile label. Custom-function tiles use their store entry's description, four
     * survey custom tiles return fixed literals, and the rest resolve a string resource through
     * AppHelper.getStringById. Some labels depend on tilt mode, OEM mode or app config at call
     * time.
     */
    public String getTitle()
    {
        // Uses the same 160 to 191 range and index arithmetic as getMainIconResId. An empty store
        // slot yields an empty title, not the unknown string.
        if (getCode() >= MENU_TYPE_CUSTOM_FUNCTION_START.getCode() && getCode() <= MENU_TYPE_CUSTOM_FUNCTION_END.getCode()) {
            ProjectFile projectFile = CustomFunctionStore.getInstance().getFunction(getCode() - MENU_TYPE_CUSTOM_FUNCTION_START.getCode());
            if (projectFile != null)
                return projectFile.description;

            return "";
        }

        // This starting value survives only when a CAD case below leaves contentId unchanged
        // because its config flag is off. Every other path assigns contentId, either in a case or
        // in the default branch.
        int contentId = R.string.main_menu_survey_cad;
        switch (this) {
            // The GNSS and TPS communication tiles share one title, even though their icons
            // differ.
            case MENU_TYPE_DEVICE_COMMUNICATION:
            case MENU_TYPE_TPS_DEVICE_COMMUNICATION:
                contentId = R.string.main_menu_device_communication;
                break;
            case MENU_TYPE_MORE:
                contentId = R.string.button_more;
                break;
            //项目管理
            case MENU_TYPE_PROJECT_MANAGE:
                contentId = R.string.main_menu_project_manage;
                break;
            case MENU_TYPE_PROJECT_POINT_LIBRARY:
                contentId = R.string.main_menu_project_point_library;
                break;
            case MENU_TYPE_PROJECT_EXPORT:
                contentId = R.string.main_menu_project_export;
                break;
            case MENU_TYPE_PROJECT_IMPORT:
                contentId = R.string.main_menu_project_import;
                break;
            case MENU_TYPE_PROJECT_FILE:
                contentId = R.string.main_menu_project_file;
                break;
            case MENU_TYPE_PROJECT_COORDINATE_SYSTEM:
                contentId = R.string.main_menu_setting_coordinate_system;
                break;
            case MENU_TYPE_PROJECT_STATION_CALIBRATION:
                contentId = R.string.main_menu_adjust_station;
                break;
            case MENU_TYPE_PROJECT_CALCULATE_CONVERT_PARAMETER:
                contentId = R.string.main_menu_adjust_convert;
                break;
            case MENU_TYPE_PROJECT_CODE_LIBRARY:
                contentId = R.string.title_code_library_manage;
                break;
            case MENU_TYPE_PROJECT_SURVEY_RANGE_SETTING:
                contentId = R.string.title_survey_area_setting;
                break;
            case MENU_TYPE_SETTING_LAYERS:
                contentId = R.string.main_menu_setting_layers;
                break;
            case MENU_TYPE_PROJECT_GRID_TO_GROUND:
                contentId = R.string.string_grid_to_ground;
                break;

            case MENU_TYPE_PROJECT_CLOUD:
                contentId = R.string.main_menu_setting_cloud;
                break;
            case MENU_TYPE_SOFTWARE_SETTING:
                contentId = R.string.main_menu_project_setting;
                break;
            case MENU_TYPE_SOFTWARE_ABOUT:
                contentId = R.string.main_menu_project_about;
                break;

            //CORS账号支付
            case MENU_TYPE_SOFTWARE_CORS_PAY:
                contentId = R.string.main_menu_cors_pay;
                break;

            //SIM卡账号支付
            case MENU_TYPE_SOFTWARE_SIM_PAY:
                contentId = R.string.main_menu_sim_pay;
                break;
            case MENU_TYPE_SOFTWARE_MARKET:
                contentId = R.string.main_menu_market;
                break;
            case MENU_TYPE_PROJECT_OFFSET_POINT_CALIBRATION:
                contentId = R.string.main_menu_adjust_offset_point;
                break;
            case MENU_TYPE_PROJECT_PILING_SETTING:
                contentId = R.string.main_menu_piling_setting;
                break;
            //设备管理
            case MENU_TYPE_DEVICE_SETTING_COMMUNICATION:
                contentId = R.string.main_menu_device_assist_communication;
                break;

            case MENU_TYPE_TPS_DEVICE_ORIENTATION:
                contentId = R.string.main_menu_device_tps_orientation;
                break;

            case MENU_TYPE_TPS_DEVICE_AUTO_SETUP:
                contentId = R.string.main_menu_device_tps_free_setup;
                break;

            case MENU_TYPE_TPS_DEVICE_AXIS_LINE:
                contentId = R.string.main_menu_device_tps_orientate_to_line;
                break;

            case MENU_TYPE_TPS_DEVICE_HEIGHT_TRANSFER:
                contentId = R.string.main_menu_device_tps_height_transfer;
                break;

            case MENU_TYPE_TPS_DEVICE_SET_ANGLE:
                contentId = R.string.main_menu_device_tps_set_angle;
                break;

            case MENU_TYPE_TPS_DEVICE_SETTING:
            case MENU_TYPE_DEVICE_SETTING:
                contentId = R.string.main_menu_device_setting;
                break;
            case MENU_TYPE_DEVICE_STATIC_SURVEY:
                contentId = R.string.title_static_data_record;
                break;

            case MENU_TYPE_DEVICE_LASER_CORRECTION:
                contentId = R.string.main_menu_device_laser_correction;
                break;

            case MENU_TYPE_DEVICE_LASER_CALIBRATION:
                contentId = R.string.main_menu_device_laser_calibration;
                break;

            case MENU_TYPE_DEVICE_CORS_LOGIN:
                contentId = R.string.string_network_connect_type_cmcc;
                break;

            case MENU_TYPE_DEVICE_WORKING_MODE_BASE:
                contentId = R.string.main_menu_device_working_mode_base;
                break;

            case MENU_TYPE_DEVICE_WORKING_MODE_ROVER:
                contentId = R.string.main_menu_device_working_mode_rover;
                break;
            case MENU_TYPE_DEVICE_WORKING_MODE_STATIC:
                contentId = R.string.main_menu_device_working_mode_static;
                break;

            case MENU_TYPE_DEVICE_WORKING_MODE:
                contentId = R.string.main_menu_device_working_mode;
                break;

            case MENU_TYPE_DEVICE_INFORMATION:
                contentId = R.string.main_menu_device_information;
                break;

            case MENU_TYPE_TOOLS_AB_LINE:
                contentId = R.string.string_tools_ab_line;
                break;

            case MENU_TYPE_TOOLS_AVERAGE:
                contentId = R.string.string_tools_average;
                break;

            case MENU_TYPE_TOOLS_CIRCLE_CENTER:
                contentId = R.string.string_tools_circle_center;
                break;

            case MENU_TYPE_TOOLS_TEC_MAP:
                contentId = R.string.string_tools_tec_map;
                break;

            case MENU_TYPE_TOOLS_LASER_RANGING:
                contentId = R.string.string_tools_laser_ranging;
                break;

            case MENU_TYPE_TOOLS_ADJUST_SENSOR:
                contentId = R.string.string_tools_adjust_sensor;
                break;
            case MENU_TYPE_DEVICE_ADJUST_SENSOR:
                // The title depends on the current tilt mode: TiltSurvey shows the accuracy-test
                // label, and any other mode shows the sensor-adjust label.
                contentId = DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey ? R.string.string_accuracy_test : R.string.main_menu_adjust_sensor;
                break;

            case MENU_TYPE_DEVICE_RESET:
                contentId = R.string.main_menu_device_reset;
                break;

            case MENU_TYPE_DEVICE_REGISTER:
                // OEM mode on the device manager selects the OEM registration label.
                contentId = DeviceManager.getInstance().isOemMode() ? R.string.main_menu_device_register_oem : R.string.main_menu_device_register;
                break;

            case MENU_TYPE_DEVICE_FUNCTION_REGISTER:
                contentId = R.string.main_menu_device_register_function;
                break;

            //工程测量
            case MENU_TYPE_SURVEY_CONTROL_POINT_SURVEY:
                contentId = R.string.main_menu_survey_control_point_survey;
                break;
            case MENU_TYPE_SURVEY_POINT_SURVEY:
                contentId = R.string.main_menu_survey_point_survey;
                break;
            case MENU_TYPE_SURVEY_POINT_SURVEY_TEXT:
                contentId = R.string.main_menu_survey_point_survey_text;
                break;
            case MENU_TYPE_SURVEY_POINT_SURVEY_TPS:
                contentId = R.string.main_menu_survey_point_survey_tps;
                break;
            case MENU_TYPE_SURVEY_TPS_MULTIPLE_SURVEY:
                contentId = R.string.main_menu_survey_tps_multiple_survey;
                break;
            case MENU_TYPE_SURVEY_TPS_ANGLE_OFFSET:
                contentId = R.string.main_menu_survey_tps_angle_offset_point;
                break;
            case MENU_TYPE_SURVEY_TPS_DISTANCE_OFFSET:
                contentId = R.string.main_menu_survey_tps_distance_offset_point;
                break;
            case MENU_TYPE_SURVEY_TPS_PLANE_OFFSET:
                contentId = R.string.main_menu_survey_tps_plane_offset_point;
                break;
            case MENU_TYPE_SURVEY_TPS_CYLINDER_OFFSET:
                contentId = R.string.main_menu_survey_tps_cylinder_offset_point;
                break;
            case MENU_TYPE_SURVEY_TPS_REMOTE_HEIGHT:
                contentId = R.string.string_title_remote_height_measure;
                break;
            case MENU_TYPE_SURVEY_POINT_STATEOUT:
                contentId = R.string.main_menu_survey_point_stakeout;
                break;
            case MENU_TYPE_SURVEY_LINE_STATEOUT:
                contentId = R.string.main_menu_survey_line_stakeout;
                break;
            case MENU_TYPE_SURVEY_ROAD_DESIGN:
                contentId = R.string.main_menu_survey_road_design;
                break;
            case MENU_TYPE_SURVEY_ROAD_STATEOUT:
                // The road-construction config flag switches between two road-stakeout labels.
                contentId = AppHelper.getConfig().isRoadConstruction() ? R.string.main_menu_survey_road_stakeout_construction : R.string.main_menu_survey_road_stakeout;
                break;

            case MENU_TYPE_SURVEY_ROAD_TRANSECT_SURVEY:
                contentId = R.string.main_menu_survey_road_measure_cross_section;
                break;
            case MENU_TYPE_SURVEY_ROAD_POINT_STATEOUT:
                contentId = R.string.main_menu_survey_road_stakeout_point;
                break;
            case MENU_TYPE_SURVEY_ROAD_BRIDGE_STATEOUT:
                contentId = R.string.main_menu_survey_road_stakeout_bridge_section;
                break;

            case MENU_TYPE_SURVEY_MOUNTAIN_STATEOUT:
                contentId = R.string.main_menu_survey_mountain_stakeout;
                break;

            case MENU_TYPE_SURVEY_EXCAVATION_STATEOUT:
                contentId = R.string.main_menu_survey_excavation_stakeout;
                break;


            case MENU_TYPE_SURVEY_SAMPLE_PLOT_STATEOUT:
                contentId = R.string.main_menu_survey_sample_plot_stakeout;
                break;

            case MENU_TYPE_SURVEY_SLOPE_STATEOUT:
                contentId = R.string.main_menu_survey_slope_stakeout;
                break;
            case MENU_TYPE_SURVEY_GEOPHYSICAL_STATEOUT:
                contentId = R.string.main_menu_survey_geology_stakeout;
                break;

            case MENU_TYPE_TOOLS_INTERSECT_ANGLE:
                contentId = R.string.main_menu_tools_interstect_angle;
                break;

            case MENU_TYPE_SURVEY_CUSTOM_3:
                // These custom survey tiles return fixed literal strings directly, bypassing
                // getStringById, so they are not looked up in string resources.
                return "定向修正";

            case MENU_TYPE_SURVEY_CUSTOM_1:
                return "GNSS计量检定";

            case MENU_TYPE_SURVEY_CUSTOM_2:
                return "光电测距检定";

            case MENU_TYPE_SURVEY_CUSTOM_5:
                // CUSTOM_5 has an empty title, unlike its non-empty icon.
                return "";

            case MENU_TYPE_SURVEY_RAILWAY:
                contentId = R.string.main_menu_survey_railway;
                break;

            case MENU_TYPE_SURVEY_ELECTRIC:
                contentId = R.string.main_menu_survey_electric_line;
                break;

            case MENU_TYPE_SURVEY_TOWER_STAKEOUT:
                contentId = R.string.main_menu_survey_tower_stakeout;
                break;
            case MENU_TYPE_SURVEY_CURVE_STATEOUT:
                contentId = R.string.main_menu_survey_curve_stakeout;
                break;

            case MENU_TYPE_SURVEY_ELEVATION_STATEOUT:
                contentId = R.string.main_menu_survey_elevation_stakeout;
                break;

            case MENU_TYPE_SURVEY_GIS:
                contentId = R.string.main_menu_survey_gis_data_collect;
                break;

                //线要素采集
            case MENU_TYPE_SURVEY_POLYLINE_SURVEY:
                contentId = R.string.main_menu_survey_polyline_survey;
                break;

                //面要素采集
            case MENU_TYPE_SURVEY_POLYGON_SURVEY:
                contentId = R.string.main_menu_survey_polygon_survey;
                break;

            case MENU_TYPE_SURVEY_PILING:
                contentId = R.string.main_menu_survey_piling;
                break;

            case MENU_TYPE_CUSTOM_FUNCTION:
                contentId = R.string.main_menu_survey_custom_function;
                break;

            case MENU_TYPE_CAD_EDIT_FUNCTION:
                // When CAD survey is off in config, contentId keeps its initial value, so this
                // tile falls back to the base CAD label.
                if (AppHelper.getConfig().isCadSurvey())
                    contentId = R.string.main_menu_survey_cad_survey;
                break;

            case MENU_TYPE_CAD_STAKEOUT_FUNCTION:
                // Same fallback as the CAD edit case: with CAD stakeout off, the initial CAD label
                // is used.
                if (AppHelper.getConfig().isCadStakeout())
                    contentId = R.string.main_menu_survey_cad_stakeout;
                break;

            //工具箱
            case MENU_TYPE_TOOLS_COORD_CONVERSION:
                contentId = R.string.main_menu_tools_coord_conversion;
                break;

            case MENU_TYPE_TOOLS_ANGLE_CONVERSION:
                contentId = R.string.main_menu_tools_angle_conversion;
                break;

            case MENU_TYPE_TOOLS_AZIMUTH_DIST:
                contentId = R.string.main_menu_tools_azimuth_dist;
                break;

            case MENU_TYPE_TOOLS_ANGLE_OFFSET:
                contentId = R.string.main_menu_tools_angle_offset;
                break;

            case MENU_TYPE_TOOLS_SPACE_DIST:
                contentId = R.string.main_menu_tools_space_dist;
                break;

            case MENU_TYPE_TOOLS_AREA:
                contentId = R.string.main_menu_tools_area;
                break;

            case MENU_TYPE_TOOLS_VOLUME:
                contentId = R.string.string_tools_calculation_volume;
                break;

            //刷新校正精度
            case MENU_TYPE_TOOLS_ADJUST_STATION_REFRESH:
                contentId = R.string.string_tools_adjust_station_refresh;
                break;

            case MENU_TYPE_TOOLS_FTP:
                contentId = R.string.string_tools_ftp;
                break;

            case MENU_TYPE_TOOLS_SHARE:
                contentId = R.string.string_tools_file_share;
                break;

            case MENU_TYPE_TOOLS_COORD_CALCULATE:
                contentId = R.string.main_menu_tools_coord_calculate;
                break;

            case MENU_TYPE_TOOLS_CALCULATOR:
                contentId = R.string.string_tools_calculator;
                break;

            case MENU_TYPE_DEVICE_WIFI_SETTING:
                contentId = R.string.title_wifi_settings;
                break;
            case MENU_TYPE_DEVICE_COM_SETTING:
                contentId = R.string.title_com_settings;
                break;
            case MENU_TYPE_DEVICE_NMEA_SETTING:
                contentId = R.string.title_nmea_settings;
                break;
            case MENU_TYPE_DEVICE_EBUBBLE_CALIBRATION:
                contentId = R.string.main_menu_device_ebubble_calibration;
                break;
            case MENU_TYPE_DEVICE_IMU_CALIBRATION:
                contentId = R.string.main_menu_device_imu_calibration;
                break;

            case MENU_TYPE_DEVICE_CAMERA_CALIBRATION:
                contentId = R.string.main_menu_device_camera_calibration;
                break;

            case MENU_TYPE_DEVICE_PHOTO_SURVEY:
                contentId = R.string.main_menu_device_photo_survey;
                break;
            case MENU_TYPE_DEVICE_LASER_SURVEY:
                contentId = R.string.main_menu_device_laser_survey;
                break;
            case MENU_TYPE_DEVICE_TERSUS_TAP:
                contentId = R.string.string_link_tap;
                break;
            case MENU_TYPE_DEVICE_RESET_FACTORY:
                contentId = R.string.label_debug_message_freset;
                break;
            case MENU_TYPE_DEVICE_SIM_PAY:
                contentId = R.string.main_menu_device_sim_flow;
                break;
            case MENU_TYPE_DEVICE_CONFIG_MANAGE:
                contentId = R.string.main_menu_device_working_mode_configuration;
                break;

            case MENU_TYPE_DEVICE_UBLOX_SETTING:
                contentId = R.string.button_setting;
                break;

            case MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2LINE:
                contentId = R.string.main_menu_tools_coord_calculate_2pt_2ine;
                break;

            case MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2ANGLE:
                contentId = R.string.main_menu_tools_coord_calculate_2pt_2angle;
                break;

            case MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_LINE_ANGLE:
                contentId = R.string.main_menu_tools_coord_calculate_2pt_line_angle;
                break;

            //四点计算
            case MENU_TYPE_TOOLS_COORD_CALCULATE_4PT:
                contentId = R.string.main_menu_tools_coord_calculate_4pt;
                break;

            //偏心点计算
            case MENU_TYPE_TOOLS_COORD_CALCULATE_OFFSET_POINT:
                contentId = R.string.main_menu_tools_coord_calculate_pt_offset;
                break;

            //点位延伸计算
            case MENU_TYPE_TOOLS_COORD_CALCULATE_EXTEND_POINT:
                contentId = R.string.main_menu_tools_coord_calculate_extend_point;
                break;

            //等分点计算
            case MENU_TYPE_TOOLS_COORD_CALCULATE_EQUAL_POINT:
                contentId = R.string.main_menu_tools_coord_calculate_equal_point;
                break;

            case MENU_TYPE_MAIN_PROJECT:
                // The four top-level category tiles are named only here. getMainIconResId has no
                // case for them, so they use its default icon.
                contentId = R.string.main_menu_project;
                break;

            case MENU_TYPE_MAIN_DEVICE:
                contentId = R.string.main_menu_device;
                break;

            case MENU_TYPE_MAIN_SURVEY:
                contentId = R.string.main_menu_survey;
                break;

            case MENU_TYPE_MAIN_TOOLS:
                contentId = R.string.main_menu_tools;
                break;

            case MENU_TYPE_SETTING_RECORD:
                contentId = R.string.main_menu_setting_record;
                break;

            case MENU_TYPE_SETTING_DISPLAY:
                contentId = R.string.main_menu_setting_display;
                break;
            // Both shortcut constants, 248 and 242, share one label.
            case MENU_TYPE_SETTING_SHORTCUT:
            case MENU_TYPE_SETTING_SHORTOUT:
                contentId = R.string.main_menu_setting_shortcuts;
                break;
            case MENU_TYPE_SETTING_SURVEY_RCET:
                contentId = R.string.main_menu_setting_survey_rect;
                break;
            case MENU_TYPE_SETTING_MAP:
                contentId = R.string.main_menu_setting_map;
                break;
            case MENU_TYPE_SETTING_FUNCTION:
                contentId = R.string.main_menu_setting_function;
                break;
            default:
                // Catches every constant without a case, for example MENU_TYPE_NULL,
                // DEVICE_TOTALSATION_ and SETTING_CODE_LIBRARY, and labels it with the unknown
                // string.
                contentId = R.string.unknown;
                break;
        }

        // Resolves the chosen resource id at call time through AppHelper, so the label follows the
        // app's current string resources.
        return AppHelper.getStringById(contentId);
    }
}
