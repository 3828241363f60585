/*
 * Enumerates the kinds of payload that can be imported or shared, each tagged with a numeric code
 * that is not its ordinal. Codes come from the constructors: an explicit value pins a constant and
 * reseeds a shared counter, and each later constant without a value takes the next number.
 * fromCode turns an incoming code back into a constant, and getCodeText renders a code as a hex
 * tag. execute hands the payload text or file name to the manager that imports that kind of data.
 * getFilePath and getTitle supply the folder and display title for each kind.
 */
package com.melvilor.cloud;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.cad.mxcad.MxCadFileOpenRecordActivity;
import com.melvilor.cad.symbol.SymbolLibrary;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.device.ntrip.NtripServerManager;
import com.melvilor.layer.LayerManager;
import com.melvilor.layer.wms.WmsLayerManager;
import com.melvilor.project.CadDrawLibraryManager;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.SurveyRangeManager;
import com.melvilor.project.format.CodeImportFormat;
import com.melvilor.setting.coordsystem.CoordinateSystemManager;
import com.melvilor.project.format.DataFormatManager;
import com.melvilor.project.format.FormatConfig;
import com.melvilor.project.format.GeoidFileFormat;
import com.melvilor.project.format.GridFileFormat;
import com.melvilor.project.format.PointFileFormat;
import com.melvilor.project.format.RoadFileManager;
import com.melvilor.project.format.TriangleFileFormat;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.correct.ControlPointListEditor;
import com.melvilor.setting.correct.CorrectManager;
import com.melvilor.software.CustomFunctionStore;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.MenuConfigManager;
import com.melvilor.software.settings.PilingCorrectConfig;
import com.melvilor.software.settings.PointPairRecord;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.custom.AttributeCustomLibrary;
import com.melvilor.survey.electric.ElectricFunctionLibrary;
import com.melvilor.survey.electric.ElectricLineLibrary;
import com.melvilor.survey.section.CustomSlopeSectionManager;
import com.melvilor.survey.section.CustomSlopeTemplateManager;
import com.melvilor.survey.stakeout.ExcavationLineManager;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.triangle.TriangleLibraryManager;

import app.dict.io.CoordinateManager;

public enum FunctionType{
    /**
     * Codes follow declaration order. Inserting, removing or reordering a constant without an
     * explicit value therefore shifts the code of every later implicit constant, up to the next
     * explicit one, and changes what fromCode and getCodeText produce for them. Here NULL is -1,
     * ALL is 0, and POINT_LIST through EXCAVATION_LINE_LIST get 1 through 20.
     */
    TYPE_FUNCTION_NULL          (-1),
    TYPE_FUNCTION_ALL           (0),
    TYPE_FUNCTION_POINT_LIST,
    TYPE_FUNCTION_CONTROL_POINT_LIST,
    TYPE_FUNCTION_LINE_LIST,
    TYPE_FUNCTION_SURVEY_RANGE,
    TYPE_FUNCTION_CORS_LIST,
    TYPE_FUNCTION_MENU_CONFIG,
    TYPE_FUNCTION_CUSTOM_FUNCTION,
    TYPE_FUNCTION_ELECTRIC_CUSTOM,
    TYPE_FUNCTION_WMS_CONFIG_LIST,
    TYPE_FUNCTION_TPS_LOGIN_INFO,
    TYPE_FUNCTION_CROSS_SECTION_LIST,
    TYPE_FUNCTION_SLOPE_LIST,
    TYPE_FUNCTION_STAKE_POINT_LIST,
    TYPE_FUNCTION_PILING_POINT_LIST,
    TYPE_FUNCTION_CAD_SYMBOL_LIST,
    TYPE_FUNCTION_CURVE_LINE_LIST,
    TYPE_FUNCTION_ELEVATION_LIST,
    TYPE_FUNCTION_ATTRIBUTE_CUSTOM,
    TYPE_FUNCTION_WFS_CONFIG,
    TYPE_FUNCTION_EXCAVATION_LINE_LIST,

    TYPE_FUNCTION_COMPANY_INFO(95),

    /**
     * FORMAT_START takes 96 and the nine constants after it take 97 through 105. FORMAT_END is
     * pinned to 111, so no constant carries 106 to 110 and fromCode returns TYPE_FUNCTION_NULL for
     * them.
     */
    TYPE_FUNCTION_FORMAT_START(96),
    TYPE_FUNCTION_FORMAT_POINT_IMPORT,
    TYPE_FUNCTION_FORMAT_POINT_EXPORT,
    TYPE_FUNCTION_FORMAT_LINE,
    TYPE_FUNCTION_FORMAT_POINT,
    TYPE_FUNCTION_FORMAT_CONTROL_POINT,
    TYPE_FUNCTION_FORMAT_TRANSECT_EXPORT,
    TYPE_FUNCTION_FORMAT_TRANSECT_IMPORT,
    TYPE_FUNCTION_FORMAT_STAKE_POINT,
    TYPE_FUNCTION_FORMAT_PILING_POINT,
    TYPE_FUNCTION_FORMAT_END(111),

    TYPE_FUNCTION_SHORT_CUTS(112),

    /**
     * COORDINATE_SYSTEM takes 128 and the next five take 129 to 133. TEXT is pinned to 159, just
     * below the 160 boundary that getFilePath tests.
     */
    TYPE_FUNCTION_COORDINATE_SYSTEM(128),
    TYPE_FUNCTION_COORDINATE_SYSTEM_ITEM,
    TYPE_FUNCTION_DEVICE_CONFIG,
    TYPE_FUNCTION_DEVICE_CONFIG_ITEM,
    TYPE_FUNCTION_COORDINATE_SYSTEM_RTCM,
    TYPE_FUNCTION_CALIBRATION_MODEL_ITEM,
    TYPE_FUNCTION_TEXT(159),

    /**
     * FILE opens the block at 160, and the eleven constants after it take 161 to 171. Every
     * constant from here to the end has a code of at least 160, which getFilePath uses to tell
     * file kinds from text kinds.
     */
    TYPE_FUNCTION_FILE(160),
    TYPE_FUNCTION_FILE_CODE_LIBRARY,
    TYPE_FUNCTION_FILE_GEOID,
    TYPE_FUNCTION_FILE_GRID,
    TYPE_FUNCTION_FILE_ELEVATION,
    TYPE_FUNCTION_FILE_ROAD,
    TYPE_FUNCTION_FILE_GDD,
    TYPE_FUNCTION_FILE_CAD_DRAW,
    TYPE_FUNCTION_FILE_PROJECT,
    TYPE_FUNCTION_FILE_ELECTRIC,
    TYPE_FUNCTION_FILE_MXCAD_FILE,
    TYPE_FUNCTION_PROJECT_FILE,
    TYPE_FUNCTION_FILE_LAN(254),
    TYPE_FUNCTION_SHARE_CODE(255);

    /**
     * Numeric identifier, set once by a constructor. It can be negative and differs from the
     * ordinal.
     */
    private final int code;

    /**
     * Holds the running counter outside the enum because a Java enum constructor may not read or
     * write the enum's own non-constant static fields. This nested class is initialized on first
     * use, inside the first constant's constructor.
     */
    private static class OrdinalCounter
    {
        private static int nextCode = 0;
    }

    /**
     * Takes the counter's current value and advances it. For example, FORMAT_START(96) leaves the
     * counter at 97, so FORMAT_POINT_IMPORT gets 97 and leaves it at 98.
     */
    private FunctionType()
    {
        this.code = OrdinalCounter.nextCode++;
    }

    /**
     * Pins the code and reseeds the counter to value + 1, so the next implicit constant continues
     * from here. An explicit value lower than an earlier code would make later implicit codes
     * collide with earlier ones.
     */
    private FunctionType(int value)
    {
        this.code = value;
        OrdinalCounter.nextCode = value + 1;
    }

    /**
     * Looks up the constant for a numeric code. It returns TYPE_FUNCTION_NULL rather than null
     * when nothing matches, so callers compare against that constant.
     */
    public static FunctionType fromCode(int value)
    {
        Object[] oList = FunctionType.class.getEnumConstants();

        // First tries the constant whose ordinal equals value and keeps it only if its code also
        // equals value. For example, fromCode(3) picks CONTROL_POINT_LIST at ordinal 3, whose code
        // is 2, so the check fails and the scan below decides.
        if (value < oList.length && value >= 0)
        {
            FunctionType t = (FunctionType)oList[value];
            if (t.code == value)
            {
                return t;
            }
        }

        // Linear scan over all 56 constants; since no two codes are equal, the first match is the
        // only one. fromCode(161) reaches this scan because 161 exceeds the array length, and it
        // returns TYPE_FUNCTION_FILE_CODE_LIBRARY.
        for(FunctionType t : (FunctionType[])FunctionType.class.getEnumConstants())
        {
            if(t.code == value)
            {
                return t;
            }
        }

        // Reached for codes no constant carries, such as 50, 106 or 300.
        return TYPE_FUNCTION_NULL;
    }

    /**
     * Imports one payload according to this constant. List, configuration and parameter kinds read
     * strText, while the file kinds read szFileName. bImportDefaultStyle is forwarded only to the
     * coordinate system, code library and CAD drawing importers. Nothing is returned, so success
     * or failure is left to the callees.
     */
    public void execute(String strText, String szFileName, boolean bImportDefaultStyle)
    {
        switch (this)
        {
            // The point, stake point and piling point lists share one parser and differ only in
            // the integer passed as its second argument.
            case TYPE_FUNCTION_POINT_LIST:
                //执行坐标点库导入
                PointFileFormat.getInstance().parseSurveyText(strText, 0);
                break;
            case TYPE_FUNCTION_STAKE_POINT_LIST:
                //执行放样点库导入
                PointFileFormat.getInstance().parseSurveyText(strText, 1);
                break;
            case TYPE_FUNCTION_PILING_POINT_LIST:
                //执行桩点库导入
                PointFileFormat.getInstance().parseSurveyText(strText, 16);
                break;
            case TYPE_FUNCTION_CAD_SYMBOL_LIST:
                //导入符号
                SymbolLibrary.getInstance().importText(strText);
                break;
            case TYPE_FUNCTION_CONTROL_POINT_LIST:
                //执行控制点库导入
                ControlPointListEditor editor = new ControlPointListEditor();
                // A new editor is built for each import, and savePoints is called only after load,
                // so the points parsed from this text are the ones saved.
                editor.load(strText);
                editor.savePoints();
                break;
            case TYPE_FUNCTION_LINE_LIST:
                //执行线库导入
                LineStakeout.getInstance().parseLines(strText);
                break;
            case TYPE_FUNCTION_CURVE_LINE_LIST:
                //执行弧线库导入
                StakeoutCurveController.getInstance().importCurves(strText);
                break;
            case TYPE_FUNCTION_EXCAVATION_LINE_LIST:
                //1.添加开挖线
                ExcavationLineManager.getInstance().parseLines(strText);
                break;
            case TYPE_FUNCTION_SURVEY_RANGE:
                //1.添加线
                SurveyRangeManager.getInstance().parsePoints(strText);
                break;
            case TYPE_FUNCTION_CORS_LIST:
                //执行CORS服务器列表导入
                NtripServerManager.getInstance().importFromText(strText);
                break;
            case TYPE_FUNCTION_MENU_CONFIG:
                //执行菜单config导入
                MenuConfigManager.getInstance().importConfig(strText);
                break;
            case TYPE_FUNCTION_CUSTOM_FUNCTION:
                //执行自定义功能导入
                CustomFunctionStore.getInstance().addFunctionFromHex(strText);
                break;
            case TYPE_FUNCTION_ELECTRIC_CUSTOM:
                //执行电力采集编码
                ElectricFunctionLibrary.getInstance().addFunctionFromString(strText);
                break;
            case TYPE_FUNCTION_ATTRIBUTE_CUSTOM:
                //执行附加属性
                AttributeCustomLibrary.getInstance().addItemFromHex(strText);
                break;
            case TYPE_FUNCTION_WMS_CONFIG_LIST:
                //执行引入天地图相关配置
                WmsLayerManager.getInstance().importFromText(strText);
                break;
            case TYPE_FUNCTION_WFS_CONFIG:
                //执行添加WFS图层
                LayerManager.getInstance().addWfsLayer(strText);
                break;

            case TYPE_FUNCTION_CROSS_SECTION_LIST:
                //执行自定义抽面的首尾桩号参数
                CustomSlopeSectionManager.getInstance().importItems(strText);
                break;
            case TYPE_FUNCTION_SLOPE_LIST:
                //执行自定义边坡参数模板
                CustomSlopeTemplateManager.getInstance().importTemplates(strText);
                break;
            case TYPE_FUNCTION_COMPANY_INFO:
                //执行公司信息导入
                CompanyUploadTask task = new CompanyUploadTask();
                task.sendCompanyUpload(strText);
                break;

            // All eleven format constants share this path. createByFunction receives this constant
            // and decides which format manager, if any, gets the new item.
            case TYPE_FUNCTION_FORMAT_START:
            case TYPE_FUNCTION_FORMAT_POINT_IMPORT:
            case TYPE_FUNCTION_FORMAT_POINT_EXPORT:
            case TYPE_FUNCTION_FORMAT_LINE:
            case TYPE_FUNCTION_FORMAT_POINT:
            case TYPE_FUNCTION_FORMAT_STAKE_POINT:
            case TYPE_FUNCTION_FORMAT_CONTROL_POINT:
            case TYPE_FUNCTION_FORMAT_TRANSECT_EXPORT:
            case TYPE_FUNCTION_FORMAT_TRANSECT_IMPORT:
            case TYPE_FUNCTION_FORMAT_PILING_POINT:
            case TYPE_FUNCTION_FORMAT_END:
                //执行自定义格式导入
                DataFormatManager dataFormat = DataFormatManager.createByFunction(this);
                // When no DataFormatManager matches this constant, the text is ignored.
                if (null != dataFormat)
                {
                    // A fresh FormatConfig is filled from the text for each import.
                    FormatConfig customItem = new FormatConfig();
                    customItem.parseFrom(strText);
                    // Set after parseFrom, so the item always has a header whatever the parsed
                    // text specified.
                    customItem.hasHeader = true;

                    dataFormat.addCustomItem(customItem);
                }
                break;
            case TYPE_FUNCTION_SHORT_CUTS:
                //执行自定义快捷键导入
                ShortcutManager.getInstance().importShortcuts(strText);
                break;

            // The plain and item coordinate system constants import identically, with
            // bImportDefaultStyle passed through unchanged.
            case TYPE_FUNCTION_COORDINATE_SYSTEM_ITEM:
            case TYPE_FUNCTION_COORDINATE_SYSTEM:
                //执行坐标系导入
                CoordinateSystemManager.getInstance().importCoordinateSystem(strText, bImportDefaultStyle);
                break;
            case TYPE_FUNCTION_COORDINATE_SYSTEM_RTCM:
                //执行RTCM坐标系导入
                tagRtcmCoordinateSystemParameter rtcmCoordinateSystemParameter = new tagRtcmCoordinateSystemParameter();
                // The RTCM parameters are parsed into a new object first and only then passed to
                // the manager's setter.
                rtcmCoordinateSystemParameter.parseString(strText);
                CoordSystemManager2.getInstance().setRtcmCoordinateSystemParameter(rtcmCoordinateSystemParameter);
                break;
            case TYPE_FUNCTION_CALIBRATION_MODEL_ITEM:
                //执行标定模型导入
                PointPairRecord pointPairRecord = new PointPairRecord();
                pointPairRecord.parse(strText);

                // The record is saved through CorrectManager only when add reports true.
                // PilingCorrectConfig receives it regardless of that result.
                if (CorrectManager.getInstance().add(pointPairRecord))
                {
                    CorrectManager.getInstance().save();
                }

                PilingCorrectConfig.getInstance().addRecord(pointPairRecord);
                break;
            // In the file cases the path comes from szFileName and strText is not read.
            case TYPE_FUNCTION_FILE_CODE_LIBRARY:
                //导入编码库
                CodeLibraryManager.getInstance().importFile(szFileName, bImportDefaultStyle);
                break;
            case TYPE_FUNCTION_FILE_GEOID:
                //导入格网文件
                GeoidFileFormat.getInstance().importFile(szFileName);
                break;
            case TYPE_FUNCTION_FILE_GRID:
                //导入格网文件
                GridFileFormat.getInstance().importFile(szFileName);
                break;
            case TYPE_FUNCTION_FILE_ELEVATION:
                //导入三角网文件
                TriangleFileFormat.getInstance().importTriangleFile(szFileName);
                break;
            // Unlike FILE_ELEVATION, this kind passes strText, not a file path, to
            // addItemFromName.
            case TYPE_FUNCTION_ELEVATION_LIST:
                //执行三角网参数导入
                TriangleLibraryManager.getInstance().addItemFromName(strText);
                break;
            case TYPE_FUNCTION_FILE_ROAD:
                //ROAD文件
                RoadFileManager.getInstance().saveRoadToDatabase(szFileName);
                break;
            case TYPE_FUNCTION_FILE_ELECTRIC:
                //电子线文件
                ElectricLineLibrary.getInstance().importLine(szFileName);
                break;
            case TYPE_FUNCTION_FILE_GDD:
                //导入GDD格式
                CoordinateManager.getInstance().importFile(szFileName);
                break;
            case TYPE_FUNCTION_FILE_CAD_DRAW:
                //导入cad图纸库
                CadDrawLibraryManager.getInstance().importFile(szFileName, bImportDefaultStyle);
                break;
            // Only records the file name through a static call; nothing is parsed here.
            case TYPE_FUNCTION_FILE_MXCAD_FILE:
                //记录cad图纸
                MxCadFileOpenRecordActivity.addRecord(szFileName);
                break;
            // Copies the text to the clipboard through the current activity's ClipboardManager and
            // then shows a completion toast. AppHelper.currentActivity must be non-null when this
            // case runs.
            case TYPE_FUNCTION_TEXT:
                ClipboardManager cm2 = (ClipboardManager)AppHelper.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本数据复制到剪贴板
                ClipData textCd2 = ClipData.newPlainText("id", strText);
                // setPrimaryClip replaces whatever the clipboard held.
                cm2.setPrimaryClip(textCd2);

                AppHelper.showToastMessage(AppHelper.getStringById(R.string.toast_copy_finish), true);
                break;
            // Constants with no case, such as TYPE_FUNCTION_NULL, TYPE_FUNCTION_TPS_LOGIN_INFO,
            // TYPE_FUNCTION_DEVICE_CONFIG or TYPE_FUNCTION_FILE_PROJECT, end here and nothing is
            // imported.
            default :
                break;
        }
    }

    /**
     * Returns the folder tied to a constant. Codes below 160, which covers every text, list and
     * configuration kind including TEXT at 159, yield an empty string. File kinds ask their own
     * manager.
     */
    public String getFilePath()
    {
        if (code < 160)
        {
            return "";
        }

        switch (this)
        {
        case TYPE_FUNCTION_FILE_CODE_LIBRARY:
            // The code library folder comes from CodeImportFormat, while execute imports these
            // files through CodeLibraryManager.
            return CodeImportFormat.getInstance().getTempDir();
        case TYPE_FUNCTION_FILE_GEOID:
            return GeoidFileFormat.getInstance().getTempDir();
        case TYPE_FUNCTION_FILE_GRID:
            return GridFileFormat.getInstance().getTempDir();
        case TYPE_FUNCTION_FILE_ELEVATION:
            return TriangleFileFormat.getInstance().getTempDir();
        case TYPE_FUNCTION_FILE_ROAD:
            return RoadFileManager.getInstance().getTempDir();
        case TYPE_FUNCTION_FILE_ELECTRIC:
            return ProjectManager.getInstance().getElectricPath();
        case TYPE_FUNCTION_FILE_GDD:
            return CoordinateManager.getInstance().getFilePath();
        case TYPE_FUNCTION_FILE_CAD_DRAW:
            return CadDrawLibraryManager.getInstance().getRootPath();
        case TYPE_FUNCTION_FILE_MXCAD_FILE:
            return ProjectManager.getInstance().getMapPath();
        case TYPE_FUNCTION_FILE_PROJECT:
            return ProjectManager.getInstance().getProjectsPath();
        // TYPE_FUNCTION_FILE, PROJECT_FILE, FILE_LAN and SHARE_CODE fall through to this case and
        // get the project manager's import path.
        default:
            return ProjectManager.getInstance().getImportPath();
        }
    }

    /**
     * The %02X pattern writes the code as at least two uppercase hex digits after XSDH. For
     * example, 5 gives XSDH05, 161 gives XSDHA1 and 255 gives XSDHFF.
     */
    public String getCodeText()
    {
        return TextUtil.format2("XSDH%02X", code);
    }

    /**
     * Resolves a display title from string resources. Several constants share one title: the point
     * and stake point lists, both coordinate system kinds plus RTCM, and all the format constants.
     * Constants with no case, such as NULL, ALL, PROJECT_FILE or SHARE_CODE, get an empty string.
     */
    public String getTitle()
    {
        switch (this)
        {
            case TYPE_FUNCTION_POINT_LIST:
            case TYPE_FUNCTION_STAKE_POINT_LIST:
                return AppHelper.getStringById(R.string.title_library_coordinate_point);//"坐标点库";
            case TYPE_FUNCTION_PILING_POINT_LIST:
                return AppHelper.getStringById(R.string.title_point_piling);//"桩点库";
            case TYPE_FUNCTION_CAD_SYMBOL_LIST:
                return AppHelper.getStringById(R.string.string_symbol);//"符号";
            case TYPE_FUNCTION_CONTROL_POINT_LIST:
                return AppHelper.getStringById(R.string.string_transform_control_list);//"控制点列表";
            case TYPE_FUNCTION_LINE_LIST:
                return AppHelper.getStringById(R.string.title_line_data_list);//"线库";
            case TYPE_FUNCTION_CURVE_LINE_LIST:
                return AppHelper.getStringById(R.string.title_curve_data_list);//"弧线库";
            case TYPE_FUNCTION_EXCAVATION_LINE_LIST:
                return AppHelper.getStringById(R.string.string_excavation_line);//"开挖线";
            case TYPE_FUNCTION_SURVEY_RANGE:
                return AppHelper.getStringById(R.string.string_survey_range);//"采集范围";
            case TYPE_FUNCTION_CORS_LIST:
                return AppHelper.getStringById(R.string.title_server_item_edit);//"服务器列表";
            case TYPE_FUNCTION_MENU_CONFIG:
                return AppHelper.getStringById(R.string.title_main_function_config);//"菜单config";
            case TYPE_FUNCTION_CUSTOM_FUNCTION:
                return AppHelper.getStringById(R.string.main_menu_survey_custom_function);//"自定义功能";
            case TYPE_FUNCTION_ELECTRIC_CUSTOM:
                return AppHelper.getStringById(R.string.string_electric_survey_type);//"电力编码";
            case TYPE_FUNCTION_ATTRIBUTE_CUSTOM:
                return AppHelper.getStringById(R.string.string_point_attributes);//"附加属性";

            case TYPE_FUNCTION_WMS_CONFIG_LIST:
                return AppHelper.getStringById(R.string.string_wms_map_manage);//"天地图配置";
            case TYPE_FUNCTION_WFS_CONFIG:
                return AppHelper.getStringById(R.string.string_wfs_map);//"wfs配置";


            case TYPE_FUNCTION_TPS_LOGIN_INFO:
                return AppHelper.getStringById(R.string.string_tps_remote_view);//"远程视频";

            case TYPE_FUNCTION_CROSS_SECTION_LIST:
                return AppHelper.getStringById(R.string.title_road_cross_section);//"道路断面";
            case TYPE_FUNCTION_SLOPE_LIST:
                return AppHelper.getStringById(R.string.title_road_slope);//"边坡";

            // The only title written directly rather than taken from resources, so it does not
            // follow the app's language.
            case TYPE_FUNCTION_COMPANY_INFO:
                return "公司信息";

            case TYPE_FUNCTION_FORMAT_START:
            case TYPE_FUNCTION_FORMAT_POINT_IMPORT:
            case TYPE_FUNCTION_FORMAT_POINT_EXPORT:
            case TYPE_FUNCTION_FORMAT_LINE:
            case TYPE_FUNCTION_FORMAT_POINT:
            case TYPE_FUNCTION_FORMAT_STAKE_POINT:
            case TYPE_FUNCTION_FORMAT_CONTROL_POINT:
            case TYPE_FUNCTION_FORMAT_TRANSECT_EXPORT:
            case TYPE_FUNCTION_FORMAT_TRANSECT_IMPORT:
            case TYPE_FUNCTION_FORMAT_PILING_POINT:
            case TYPE_FUNCTION_FORMAT_END:
                return  AppHelper.getStringById(R.string.title_custom_format_manage);//"自定义格式";

            case TYPE_FUNCTION_SHORT_CUTS:
                return  AppHelper.getStringById(R.string.title_shortcut_key);//"自定义快捷键";

            case TYPE_FUNCTION_COORDINATE_SYSTEM_ITEM:
            case TYPE_FUNCTION_COORDINATE_SYSTEM:
                return  AppHelper.getStringById(R.string.title_coordinate_system);//"坐标系统";
            case TYPE_FUNCTION_COORDINATE_SYSTEM_RTCM:
                return  AppHelper.getStringById(R.string.title_coordinate_system);//"坐标系统";

            case TYPE_FUNCTION_CALIBRATION_MODEL_ITEM:
                return AppHelper.getStringById(R.string.string_device_model);//"设备型号";

            case TYPE_FUNCTION_DEVICE_CONFIG:
            case TYPE_FUNCTION_DEVICE_CONFIG_ITEM:
                return AppHelper.getStringById(R.string.main_menu_device_working_mode_configuration);//"工作模式";

            case TYPE_FUNCTION_FILE:
            case TYPE_FUNCTION_FILE_LAN:
                return AppHelper.getStringById(R.string.label_file);//"文件";
            case TYPE_FUNCTION_FILE_CODE_LIBRARY:
                return  AppHelper.getStringById(R.string.title_code_library);//"编码库";
            case TYPE_FUNCTION_FILE_GEOID:
                return  AppHelper.getStringById(R.string.title_geoid_file);//"高程异常拟合";
            case TYPE_FUNCTION_FILE_GRID:
                return  AppHelper.getStringById(R.string.title_grid_file);//"格网文件";
            case TYPE_FUNCTION_FILE_ELEVATION:
                return  AppHelper.getStringById(R.string.title_elevation_data_list);//"三角网库";
            case TYPE_FUNCTION_ELEVATION_LIST:
                return  AppHelper.getStringById(R.string.title_elevation_control);//"三角网参数";
            case TYPE_FUNCTION_FILE_ROAD:
                return  AppHelper.getStringById(R.string.label_format_name_road);//"道路文件";
            case TYPE_FUNCTION_FILE_ELECTRIC:
                return  AppHelper.getStringById(R.string.title_electric_line);//"电子线";
            case TYPE_FUNCTION_FILE_GDD:
                return  AppHelper.getStringById(R.string.title_gis_dic_template);//"GDD字典文件";
            case TYPE_FUNCTION_FILE_CAD_DRAW:
                return  AppHelper.getStringById(R.string.title_cad_draw_library);//"cad图纸库";
            case TYPE_FUNCTION_FILE_MXCAD_FILE:
                return  AppHelper.getStringById(R.string.label_format_export_name_cad);//"cad图纸";
            case TYPE_FUNCTION_FILE_PROJECT:
                return  AppHelper.getStringById(R.string.string_project_data);//"引入工程";
            case TYPE_FUNCTION_TEXT:
                return  AppHelper.getStringById(R.string.cad_element_type_text_content);//"文字";
            default:
                break;
        }

        return "";
    }

    public int getCode()
    {
        return code;
    }

};
