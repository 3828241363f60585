/*
 * Lists the data categories a format manager can belong to, each with an integer code and a
 * display title. A constant without an explicit code takes the previous code plus one, so codes
 * run in blocks: -1, 0 to 10, 15 to 23, 32, 48 to 51 and 80 to 81. fromCode turns a stored code
 * back into a constant, and getTitle gives the localized name shown to users.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum FormatCategory {
    /**
     * 空
     */
    FORMAT_TYPE_NULL(-1),

    /**
     * 首个格式
     */
    FORMAT_TYPE_POINT_DATA(0),

    /**
     * 线文件
     */
    FORMAT_TYPE_LINE_DATA,

    /**
     * 测量数据导出
     */
    FORMAT_TYPE_SURVEY_DATA_EXPORT,

    /**
     * 测量数据导入
     */
    FORMAT_TYPE_SURVEY_DATA_IMPORT,

    /**
     * 参数
     */
    FORMAT_TYPE_CONTROL_POINT_DATA,

    /**
     * 横断面数据导出
     */
    FORMAT_TYPE_TRANSECT_EXPORT,

    /**
     * 横断面设计数据导入
     */
    FORMAT_TYPE_TRANSECT_IMPORT,

    /**
     * 桩记录
     */
    FORMAT_TYPE_PILING_DATA,

    /**
     * CAD数据
     */
    FORMAT_TYPE_CAD_DATA,

    /**
     * 区域点位导入
     */
    FORMAT_TYPE_RANGE_POINT_DATA,

    /**
     * 坐标点库文件
     */
    FORMAT_TYPE_STAKE_POINT_DATA,

    /**
     * 线库
     */
    FORMAT_TYPE_LINE_DATA_IMPORT(15),

    /**
     * 道路设计数据
     */
    FORMAT_TYPE_ROAD_DATA_IMPORT,

    /**
     * 道路平曲线
     */
    FORMAT_TYPE_ROAD_FLAT_CURVE_IMPORT,

    /**
     * 道路竖曲线
     */
    FORMAT_TYPE_ROAD_VERTICAL_CURVE_IMPORT,

    /**
     * 道路断链
     */
    FORMAT_TYPE_ROAD_BROKEN_CHAIN_IMPORT,

    /**
     * 道路标准横断面
     */
    FORMAT_TYPE_ROAD_STANDARD_SECTION,

    /**
     * 道路超高表
     */
    FORMAT_TYPE_ROAD_SUPER_HIGH,

    /**
     * 道路加宽表
     */
    FORMAT_TYPE_ROAD_SUPER_WIDTH,

    /**
     * 道路检查
     */
    FORMAT_TYPE_ROAD_CHECK,

    /**
     * 编码数据导入
     */
    FORMAT_TYPE_CODE_IMPORT(32),

    /**
     * 高程拟合
     */
    FORMAT_TYPE_GEOID_FILE_IMPORT(48),

    /**
     * 格网拟合
     */
    FORMAT_TYPE_GRID_FILE_IMPORT,

    /**
     * 三角网文件
     */
    FORMAT_TYPE_TRIANGLE_FILE_IMPORT,

    /**
     * 坐标系统
     */
    FORMAT_TYPE_COORD_SYSTEM_IMPORT,

    /**
     * 土方体积格式化
     */
    FORMAT_TYPE_VOLUME_EXPORT(80),

    /**
     * 坐标转换
     */
    FORMAT_TYPE_COORD_TRANSFORM;

    /**
     * Holds the next automatic code outside the enum, because an enum constructor may not read the
     * enum's own non-constant static fields, which are not yet initialized while the constants are
     * built.
     */
    private static class IdCounter {
        private static int nextCode = 0;
    }

    /**
     * Sets an explicit code and restarts numbering after it; for example,
     * FORMAT_TYPE_LINE_DATA_IMPORT(15) makes the next constant, FORMAT_TYPE_ROAD_DATA_IMPORT, code
     * 16.
     */
    private FormatCategory(int i) {
        this.code = i;
        IdCounter.nextCode = this.code + 1;
    }

    /**
     * Takes the next code and advances the counter, so declaration order fixes every implicit
     * code. Inserting a constant shifts the codes after it up to the next explicit one, which
     * changes what stored codes map to.
     */
    private FormatCategory() {
        this.code = IdCounter.nextCode++;
    }

    /**
     * 枚举的分类
     * 
     * @param value
     *            int值
     * @return 枚举值
     */
    public static FormatCategory fromCode(int value) {
        // First tries the constant at the position equal to value and keeps it only if its code
        // matches; otherwise it scans all 28 constants. For 32 the index is past the end and the
        // scan returns FORMAT_TYPE_CODE_IMPORT. For 1, position 1 holds FORMAT_TYPE_POINT_DATA
        // with code 0, so the scan returns FORMAT_TYPE_LINE_DATA. A code with no constant, such as
        // 12, returns FORMAT_TYPE_NULL.
        FormatCategory[] formats = FormatCategory.class.getEnumConstants();
        if (value < formats.length && value >= 0 && formats[value].getCode() == value) {
            return formats[value];
        } else {
            for (FormatCategory format : formats) {
                if (format.getCode() == value) {
                    return format;
                }
            }
        }
        return FORMAT_TYPE_NULL;
    }

    /**
     * 返回格式分类的显示名称
     */
    public String getTitle() {
        // Categories without a case here, such as the transect, road section, super-elevation,
        // widening and road check categories, get an empty string. Survey data import and export
        // share the point-library title, and line and point data both use the line-library title
        // with the file kind in parentheses.
        switch (this) {
        case FORMAT_TYPE_SURVEY_DATA_IMPORT:
        case FORMAT_TYPE_SURVEY_DATA_EXPORT:
            return AppHelper.getStringById(R.string.main_menu_project_point_library);

        case FORMAT_TYPE_STAKE_POINT_DATA:
            return AppHelper.getStringById(R.string.title_stake_point_library);
        case FORMAT_TYPE_LINE_DATA:
            return String.format("%s(%s)", AppHelper.getStringById(R.string.title_line_library), AppHelper.getStringById(R.string.string_import_line_file));
        case FORMAT_TYPE_POINT_DATA:
            return String.format("%s(%s)", AppHelper.getStringById(R.string.title_line_library),
                    AppHelper.getStringById(R.string.string_import_coordinate_file));
        case FORMAT_TYPE_RANGE_POINT_DATA:
            return AppHelper.getStringById(R.string.string_import_coordinate_file);
        case FORMAT_TYPE_CONTROL_POINT_DATA:
            return AppHelper.getStringById(R.string.string_conversion_parameter_file);
        case FORMAT_TYPE_PILING_DATA:
            return AppHelper.getStringById(R.string.title_point_piling);
        case FORMAT_TYPE_CAD_DATA:
            return AppHelper.getStringById(R.string.main_menu_survey_cad_survey);
        case FORMAT_TYPE_CODE_IMPORT:
            return AppHelper.getStringById(R.string.title_code_library);
        case FORMAT_TYPE_GEOID_FILE_IMPORT:
            return AppHelper.getStringById(R.string.label_format_name_geoid);
        case FORMAT_TYPE_GRID_FILE_IMPORT:
            return AppHelper.getStringById(R.string.label_format_name_grid);
        case FORMAT_TYPE_TRIANGLE_FILE_IMPORT:
            return AppHelper.getStringById(R.string.string_elevation_control_type_triangle_file);
        case FORMAT_TYPE_COORD_SYSTEM_IMPORT:
            return AppHelper.getStringById(R.string.label_format_name_coord_system);
        case FORMAT_TYPE_ROAD_DATA_IMPORT:
            return AppHelper.getStringById(R.string.string_road_design_data);
        case FORMAT_TYPE_ROAD_FLAT_CURVE_IMPORT:
            return String.format("%s(%s)", AppHelper.getStringById(R.string.string_road_design_data), AppHelper.getStringById(R.string.title_road_flat_curve));
        case FORMAT_TYPE_ROAD_VERTICAL_CURVE_IMPORT:
            return String.format("%s(%s)", AppHelper.getStringById(R.string.string_road_design_data), AppHelper.getStringById(R.string.title_road_vertical_curve));
        case FORMAT_TYPE_ROAD_BROKEN_CHAIN_IMPORT:
            return String.format("%s(%s)", AppHelper.getStringById(R.string.string_road_design_data), AppHelper.getStringById(R.string.dialog_title_road_broken_chain));

        case FORMAT_TYPE_VOLUME_EXPORT:
            return AppHelper.getStringById(R.string.string_tools_calculation_volume);
        case FORMAT_TYPE_COORD_TRANSFORM:
            return AppHelper.getStringById(R.string.string_coordinate_transform);

        default:
            return "";
        }
    }

    public int getCode() {
        return this.code;
    }

    private final int code;
}
