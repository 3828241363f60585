/*
 * Lists the main menu styles. For each style it supplies a numeric value, a grid span, a column
 * count, an item layout resource and a localized name. Values are handed out in declaration order
 * by a counter, and fromValue turns a number back into a style, falling back to the list style.
 */
package com.melvilor.base;

import com.alpha.surpro.R;

public enum MenuStyle {

    MENU_TYPE_LIST,          //主菜单样式: 列表
    MENU_TYPE_GRID,          //主菜单样式: 九宫格
    MENU_TYPE_GRID_SIMPLE,   //主菜单样式: 简单九宫格

    ;

    /**
     * The running counter lives in a nested class because Java does not let enum constructors read
     * the enum's own non-constant static fields. With no explicit values, the three styles get 0,
     * 1 and 2.
     */
    private static class NextValueHolder
    {
        private static int nextValue = 0;
    }

    private final int value;

    MenuStyle()
    {
        this.value = NextValueHolder.nextValue++;
    }

    /**
     * Fixes a constant's value and restarts the counter after it, so the constants that follow
     * keep numbering from value + 1.
     */
    MenuStyle(int value)
    {
        this.value = value;
        NextValueHolder.nextValue = value + 1;
    }

    public int getValue()
    {
        return this.value;
    }

    public int getSpanCount() {
        switch (this) {
            case MENU_TYPE_LIST:
                return 2;
            default:
                return 5;
        }
    }

    public int getLayoutRes() {
        switch (this) {
            case MENU_TYPE_LIST:
                return R.layout.layout_gridview_menu_list_item;
            case MENU_TYPE_GRID:
            case MENU_TYPE_GRID_SIMPLE:
            default:
                return R.layout.layout_gridview_menu_grid_item;
        }
    }

    public int getColumnCount() {
        switch (this) {
            case MENU_TYPE_LIST:
                return 1;
            default:
                // Grid styles use four columns only when the app configuration is the survey cloud
                // map id, and three otherwise.
                return AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP ? 4 : 3;
        }
    }

    public String getDisplayName()
    {
        switch (this)
        {
            case MENU_TYPE_LIST:
                return AppHelper.getStringById(R.string.string_menu_type_list);

            case MENU_TYPE_GRID:
                return AppHelper.getStringById(R.string.string_menu_type_grid);
            case MENU_TYPE_GRID_SIMPLE:
                return AppHelper.getStringById(R.string.string_menu_type_simple);

            default:
                break;
        }

        return "";
    }

    /**
     * Tries the array slot equal to the value first, which matches while numbering follows
     * declaration order, then scans all styles. An unknown number such as 7 yields MENU_TYPE_LIST.
     */
    public static MenuStyle fromValue(int value)
    {
        MenuStyle[] types = MenuStyle.class.getEnumConstants();
        if (value < types.length && value >= 0 && types[value].getValue() == value)
           {
               return types[value];
           }

           for (MenuStyle type : types)
           {
               if (type.getValue() == value)
               {
                   return type;
               }
           }

           return MENU_TYPE_LIST;
    }

}
