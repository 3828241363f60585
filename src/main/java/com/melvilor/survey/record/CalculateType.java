/*
 * Enumerates the coordinate-calculation functions, each with an integer code and a localized
 * label. Codes come from a shared counter: TYPE_CALCULATE_NULL is -1, TYPE_CALCULATE_FOUR_POINT is
 * fixed at 0, and each later constant takes the next value, ending at 11 for TYPE_CALCULATE_ROAD.
 * fromCode turns a stored code back into a constant, and getLabel gives its display text.
 */
package com.melvilor.survey.record;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

// 计算类型
public enum CalculateType
{
	TYPE_CALCULATE_NULL(-1),
	TYPE_CALCULATE_FOUR_POINT (0),                        //4点计算
	TYPE_CALCULATE_TWO_POINT_TWO_LINE,                    //两点两线
	TYPE_CALCULATE_TWO_POINT_TWO_ANGLE,                   //两点两角
	TYPE_CALCULATE_TWO_POINT_LINE_ANGLE,                  //两点一线一角
	TYPE_CALCULATE_OFFSET_POINT,                          //点推求点
	TYPE_CALCULATE_EQUAL_POINT,                           //等分点
	TYPE_CALCULATE_EXTEND_POINT,                          //延伸点
	TYPE_CALCULATE_AVERAGE_POINT,                         //均值点
	TYPE_CALCULATE_CIRCLE_CENTER,                         //圆心
	TYPE_CALCULATE_FOOT_POINT,
	TYPE_CALCULATE_AREA_DIVISION,
	TYPE_CALCULATE_ROAD;
	;
	
    /**
     * The counter sits in a nested class because an enum constructor may not read a non-constant
     * static field of its own enum. It is read and advanced while the constants are built in
     * declaration order.
     */
    private static class CalculateTypeCounter {
        private static int counter = 0;
    }

    private final int code;
    /**
     * Takes the next counter value, so inserting or reordering constants shifts the codes of every
     * later constant.
     */
    private CalculateType() {
        this.code = CalculateTypeCounter.counter++;
    }

    /**
     * Fixes an explicit code and restarts the counter after it, so the next implicit constant gets
     * code + 1.
     */
    private CalculateType(int code) {
        this.code = code;
        CalculateTypeCounter.counter = code + 1;
    }

    /**
     * Tries the constant at index code first, then scans all constants; an unknown code returns
     * TYPE_CALCULATE_NULL. Here each position is one above its code, so the index test fails. For
     * example, fromCode(2) finds TYPE_CALCULATE_TWO_POINT_TWO_LINE (code 1) at index 2, and the
     * scan then returns TYPE_CALCULATE_TWO_POINT_TWO_ANGLE.
     */
    public static CalculateType fromCode(int code) {
        CalculateType defaultType = TYPE_CALCULATE_NULL;
        CalculateType[] items = CalculateType.class.getEnumConstants();
        if (code < items.length && code>= 0 && items[code].getCode() == code) {
            return items[code];
        }

        for (CalculateType item:items) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return defaultType;
    }

    public int getCode() {
        return code;
    }

	
	// 计算功能说明
	public String getLabel()
	{
		// Each label is looked up from string resources through AppHelper; TYPE_CALCULATE_NULL
		// falls to the default branch and returns the empty string.
		String sName = "";
		switch (this)
		{
            case TYPE_CALCULATE_FOUR_POINT:
                sName = AppHelper.getStringById(R.string.main_menu_tools_coord_calculate_4pt);  //四点
                break;
            case TYPE_CALCULATE_TWO_POINT_TWO_LINE:
                sName = AppHelper.getStringById(R.string.main_menu_tools_coord_calculate_2pt_2ine);  //两点两线
                break;
            case TYPE_CALCULATE_TWO_POINT_TWO_ANGLE:
                sName = AppHelper.getStringById(R.string.main_menu_tools_coord_calculate_2pt_2angle);  //两点两角
                break;
            case TYPE_CALCULATE_TWO_POINT_LINE_ANGLE:
                sName = AppHelper.getStringById(R.string.main_menu_tools_coord_calculate_2pt_line_angle);  //两点一线一角
                break;
            case TYPE_CALCULATE_OFFSET_POINT:
                sName = AppHelper.getStringById(R.string.main_menu_tools_coord_calculate_pt_offset);  //点推求点
                break;
            case TYPE_CALCULATE_EQUAL_POINT:
                sName = AppHelper.getStringById(R.string.main_menu_tools_coord_calculate_equal_point);  //对边等分点
                break;
            case TYPE_CALCULATE_EXTEND_POINT:
                sName = AppHelper.getStringById(R.string.main_menu_tools_coord_calculate_extend_point);  //延伸点
                break;
            case TYPE_CALCULATE_AVERAGE_POINT:
                sName = AppHelper.getStringById(R.string.string_tools_average);  //均值点
                break;
            case TYPE_CALCULATE_CIRCLE_CENTER:
                sName = AppHelper.getStringById(R.string.string_tools_circle_center);  //拟合圆心
                break;
            case TYPE_CALCULATE_FOOT_POINT:
                sName = AppHelper.getStringById(R.string.main_menu_tools_foot_point);  //垂点计算
                break;
            case TYPE_CALCULATE_AREA_DIVISION:
                sName = AppHelper.getStringById(R.string.button_cad_tools_area_division_point);  //等面积分点
                break;
            case TYPE_CALCULATE_ROAD:
                sName = AppHelper.getStringById(R.string.title_road_measure);  //道路路线
                break;
            default:
                break;
        }
		
		return sName;
	}	
};
