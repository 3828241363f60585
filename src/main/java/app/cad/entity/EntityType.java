/*
 * Enumerates the kinds of entity the app handles, each with an integer code, and maps codes back
 * to constants. A code is either given explicitly or counted up from the previous constant, which
 * forms blocks: CAD types 0 to 15, blocks 32 to 34, polylines and shapefile types 48 to 53, web
 * feature types 58 to 60, drawn shapes 64 to 73, custom entities 160 to 255, tools from 256, and
 * 512. getName, getLabel and getIcon give localized names and menu bitmaps through AppHelper for
 * the constants they list. Unlisted constants get the literal "unknown" or a null bitmap.
 */
package app.cad.entity;

import android.graphics.Bitmap;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

// CAD数据类型
public enum EntityType {
    /**
     * -1 lies outside every block and is what fromValue returns for an unknown code.
     */
    ENTITY_TYPE_NULL(-1),
    ENTITY_TYPE_POINT(0),                      //点
    /**
     * Implicit codes follow declaration order: CAD_LINE is 1 and CAD_EASE is 15. Inserting a
     * constant here shifts the code of every later implicit constant up to CAD_BLOCK, and with it
     * what fromValue returns for those codes.
     */
    ENTITY_TYPE_CAD_LINE,                      //线（CAD）
    ENTITY_TYPE_CAD_POLYLINE,                  //折线（CAD）
    ENTITY_TYPE_CAD_POLYGON,                   //多边形（CAD）
    ENTITY_TYPE_CAD_TEXT,                      //文本（CAD）
    ENTITY_TYPE_CAD_ARC,                       //弧（CAD）
    ENTITY_TYPE_CAD_ELLIPSE,                   //椭圆（CAD）
    ENTITY_TYPE_CAD_CIRCLE,                    //圆（CAD）
    ENTITY_TYPE_CAD_POINT,                     //点（CAD）
    ENTITY_TYPE_CAD_XLINE,                     //直线（CAD）
    ENTITY_TYPE_CAD_RAY,                       //射线（CAD）
    ENTITY_TYPE_CAD_BSPLINE,                   //B曲线（CAD）
    ENTITY_TYPE_CAD_SPLINE,                    //样条曲线（CAD）
    ENTITY_TYPE_CAD_LWPOLYLINE,                //Auto2000折线（CAD）
    ENTITY_TYPE_CAD_MTEXT,                     //多段文本（CAD）
    ENTITY_TYPE_CAD_EASE,                      //Ease 缓和曲线
    /**
     * An explicit value restarts the count, so CAD_INSERT is 33 and CAD_PROXY is 34.
     */
    ENTITY_TYPE_CAD_BLOCK(32),                 //块（CAD）（普通用户不涉及该图元）
    ENTITY_TYPE_CAD_INSERT,                    //块引用（CAD）（普通用户不涉及该图元）
    ENTITY_TYPE_CAD_PROXY,                     //代理图元，代理图元指的是那些无法直接支持的图元对象，如AUTOCAD REGION实体，天正自定义实体对象等（普通用户不涉及该图元）
    /**
     * SHP_POINT to POLYGON follow as 49 to 53.
     */
    ENTITY_TYPE_POLYLINE(48),                  //折线
    ENTITY_TYPE_SHP_POINT,                     //shp点图元（普通用户不涉及该图元）
    ENTITY_TYPE_SHP_POLYLINE,                  //shp线图元（普通用户不涉及该图元）
    ENTITY_TYPE_SHP_POLYGON,                   //shp面图元（普通用户不涉及该图元）
    ENTITY_TYPE_LINE,                          //线实体
    ENTITY_TYPE_POLYGON,                       //多边形
    /**
     * The web feature types take 58 to 60.
     */
    ENTITY_TYPE_WFS_POINT(58),                 //wfs点图元
    ENTITY_TYPE_WFS_POLYLINE,                  //wfs线图元
    ENTITY_TYPE_WFS_POLYGON,                   //wfs面图元
    /**
     * Drawn shapes count from 64 up to SQUARE_DRAW at 73.
     */
    ENTITY_TYPE_ARC_3P(64),
    ENTITY_TYPE_CIRCLE_3P,
    ENTITY_TYPE_SQUARE,
    ENTITY_TYPE_SQUARE_CENTER,
    ENTITY_TYPE_RECT_BASE,
    ENTITY_TYPE_RECT_CENTER,
    ENTITY_TYPE_ELLIPSE,
    ENTITY_TYPE_LINE_EX,
    ENTITY_TYPE_RECT_DRAW,
    ENTITY_TYPE_SQUARE_DRAW,
    /**
     * At 160, the following constants get 161 to 191, so each one's suffix matches its code in
     * hex: A1 is 0xA1 and BF is 0xBF.
     */
    ENTITY_TYPE_CUSTOM_ENTITY_START(160),
    ENTITY_TYPE_ENTITY_A1,
    ENTITY_TYPE_ENTITY_A2,
    ENTITY_TYPE_ENTITY_A3,
    ENTITY_TYPE_ENTITY_A4,
    ENTITY_TYPE_ENTITY_A5,
    ENTITY_TYPE_ENTITY_A6,
    ENTITY_TYPE_ENTITY_A7,
    ENTITY_TYPE_ENTITY_A8,
    ENTITY_TYPE_ENTITY_A9,
    ENTITY_TYPE_ENTITY_AA,
    ENTITY_TYPE_ENTITY_AB,
    ENTITY_TYPE_ENTITY_AC,
    ENTITY_TYPE_ENTITY_AD,
    ENTITY_TYPE_ENTITY_AE,
    ENTITY_TYPE_ENTITY_AF,
    ENTITY_TYPE_ENTITY_B0,
    ENTITY_TYPE_ENTITY_B1,
    ENTITY_TYPE_ENTITY_B2,
    ENTITY_TYPE_ENTITY_B3,
    ENTITY_TYPE_ENTITY_B4,
    ENTITY_TYPE_ENTITY_B5,
    ENTITY_TYPE_ENTITY_B6,
    ENTITY_TYPE_ENTITY_B7,
    ENTITY_TYPE_ENTITY_B8,
    ENTITY_TYPE_ENTITY_B9,
    ENTITY_TYPE_ENTITY_BA,
    ENTITY_TYPE_ENTITY_BB,
    ENTITY_TYPE_ENTITY_BC,
    ENTITY_TYPE_ENTITY_BD,
    ENTITY_TYPE_ENTITY_BE,
    ENTITY_TYPE_ENTITY_BF,
    /**
     * Closes the custom range at 255.
     */
    ENTITY_TYPE_CUSTOM_ENTITY_END(0xFF),       // 自定义结束
    /**
     * Tool types count from 256 up to SUB_RECT at 268.
     */
    ENTITY_TYPE_TOOLS_2CIRCLE_INTERSECT_POINT(0x100),
    ENTITY_TYPE_TOOLS_4_POINTS_INTERSECT_POINT,
    ENTITY_TYPE_TOOLS_DIST_OFFSET_POINT,   // 偏移
    ENTITY_TYPE_TOOLS_ENTITY_OFFSET,   // 偏移
    ENTITY_TYPE_TOOLS_LINE_DIVIDE_POINT,
    ENTITY_TYPE_TOOLS_DISTANCE_POINT,
    ENTITY_TYPE_TOOLS_LINE_INVERT,
    ENTITY_TYPE_TOOLS_OBJECT_INTERSECT_POINT,
    ENTITY_TYPE_TOOLS_LINE_EXTEND,   // 延长
    ENTITY_TYPE_TOOLS_AREA_DIVISION_POINT,
    ENTITY_TYPE_TOOLS_RECT_OFFSET_POINT,
    ENTITY_TYPE_TOOLS_SQUARE_OFFSET_POINT,
    ENTITY_TYPE_TOOLS_SUB_RECT,
    /**
     * The measuring tools take 272 to 275.
     */
    ENTITY_TYPE_TOOLS_MEASURE_DISTANCE(0x110),
    ENTITY_TYPE_TOOLS_MEASURE_ANGLE,
    ENTITY_TYPE_TOOLS_MEASURE_OBJECT_DISTANCE,
    ENTITY_TYPE_TOOLS_MEASURE_AREA,


    ENTITY_TYPE_TOOLS_EXTEND_POINT(0x110),
    ENTITY_TYPE_TOOLS_OFFSET_POINT,
    ENTITY_TYPE_TOOLS_DIVIDE_POINT,
    ENTITY_TYPE_TOOLS_2PT_2LINE,
    ENTITY_TYPE_TOOLS_2PT_2ANGLE,
    ENTITY_TYPE_TOOLS_2PT_LINE_ANGLE,

    // 扩展
    ENTITY_TYPE_MULTI_DELETE(0x200),               // 多选删除
    ;

    /**
     * Tries the code as an array index first and accepts that slot only if the constant there
     * carries the same code; otherwise it scans and returns the first constant in declaration
     * order with that code, or ENTITY_TYPE_NULL. For example, with fromValue(0), slot 0 holds
     * ENTITY_TYPE_NULL with code -1, so the scan finds ENTITY_TYPE_POINT. Negative input skips the
     * index step.
     */
    public static EntityType fromValue(int iValue)
    {
        final EntityType[] values = EntityType.class.getEnumConstants();

        if(iValue <  values.length
                && iValue >= 0
                && values[iValue].getValue() == iValue) {
            return values[iValue];
        }

        for (EntityType type : values) {
            if (type.getValue() == iValue) {
                return type;
            }
        }

        return ENTITY_TYPE_NULL;
    }

    // 未指定值的常量依次取上一个值加一
    private static class ValueCounter {
        /**
         * The counter lives in a nested class because enum constructors may not read the enum's
         * own non-constant static fields; this class is initialized on first use, before the first
         * constant is built.
         */
        private static int nextValue = 0;
    }

    private final int value;

    EntityType() {
        // Takes the next code and advances the counter, so declaration order decides the value.
        this.value = ValueCounter.nextValue++;
    }

    EntityType(int iValue) {
        // Sets the counter so that the next implicit constant gets iValue + 1.
        this.value = iValue;
        ValueCounter.nextValue = iValue + 1;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Covers the creatable shape kinds: getName on CAD_TEXT gives "unknown" while getLabel gives
     * the text string. CAD_CIRCLE uses the two-point circle string here but the plain circle
     * string in getLabel.
     */
    public String getName()
    {
        String strName = "unknown";
        switch (this){
            case ENTITY_TYPE_CAD_LINE:
            case ENTITY_TYPE_LINE:
            case ENTITY_TYPE_LINE_EX:
                strName = AppHelper.getStringById(R.string.cad_entity_type_line);
                break;
            case ENTITY_TYPE_POLYLINE:
            case ENTITY_TYPE_CAD_POLYLINE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_polyline);
                break;
            case ENTITY_TYPE_POLYGON:
            case ENTITY_TYPE_CAD_POLYGON:
                strName = AppHelper.getStringById(R.string.cad_entity_type_polygon);
                break;
            case ENTITY_TYPE_CAD_CIRCLE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_circle_2p);
                break;
            case ENTITY_TYPE_CAD_BSPLINE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_b_spline);
                break;
            case ENTITY_TYPE_CAD_SPLINE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_spline);
                break;
            case ENTITY_TYPE_ARC_3P:
                strName = AppHelper.getStringById(R.string.cad_entity_type_arc);
                break;
            case ENTITY_TYPE_SQUARE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_square);
                break;
            case ENTITY_TYPE_SQUARE_CENTER:
                strName = AppHelper.getStringById(R.string.cad_entity_type_square_center);
                break;
            case ENTITY_TYPE_RECT_BASE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_rect);
                break;
            case ENTITY_TYPE_RECT_CENTER:
                strName = AppHelper.getStringById(R.string.cad_entity_type_rect_center);
                break;
            case ENTITY_TYPE_RECT_DRAW:
                strName = AppHelper.getStringById(R.string.cad_entity_type_rect_draw);
                break;
            case ENTITY_TYPE_SQUARE_DRAW:
                strName = AppHelper.getStringById(R.string.cad_entity_type_square_draw);
                break;
            case ENTITY_TYPE_CIRCLE_3P:
                strName = AppHelper.getStringById(R.string.cad_entity_type_circle_3p);
                break;
            default:
                break;
        }

        return strName;
    }

    /**
     * Covers imported kinds as well: the CAD, shapefile and web feature variants of point,
     * polyline and polygon share one string each, and block and insert share another.
     */
    public String getLabel()
    {
        String strName = "unknown";
        switch (this){
            case ENTITY_TYPE_CAD_LINE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_line);
                break;
            case ENTITY_TYPE_CAD_POLYLINE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_polyline);
                break;
            case ENTITY_TYPE_CAD_POLYGON:
                strName = AppHelper.getStringById(R.string.cad_entity_type_polygon);
                break;
            case ENTITY_TYPE_CAD_TEXT:
                strName = AppHelper.getStringById(R.string.cad_entity_type_text);
                break;
            case ENTITY_TYPE_CAD_ARC:
                strName = AppHelper.getStringById(R.string.cad_entity_type_arc);
                break;
            case ENTITY_TYPE_CAD_ELLIPSE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_ellipse);
                break;
            case ENTITY_TYPE_CAD_CIRCLE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_circle);
                break;
            case ENTITY_TYPE_CAD_XLINE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_xline);
                break;
            case ENTITY_TYPE_CAD_RAY:
                strName = AppHelper.getStringById(R.string.cad_entity_type_ray);
                break;
            case ENTITY_TYPE_CAD_BSPLINE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_b_spline);
                break;
            case ENTITY_TYPE_CAD_SPLINE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_spline);
                break;
            case ENTITY_TYPE_CAD_BLOCK:
            case ENTITY_TYPE_CAD_INSERT:
                strName = AppHelper.getStringById(R.string.cad_entity_type_block);
                break;
            case ENTITY_TYPE_CAD_LWPOLYLINE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_lwpolyline);
                break;
            case ENTITY_TYPE_POINT:
            case ENTITY_TYPE_CAD_POINT:
            case ENTITY_TYPE_SHP_POINT:
            case ENTITY_TYPE_WFS_POINT:
                strName = AppHelper.getStringById(R.string.cad_entity_type_point);
                break;
            case ENTITY_TYPE_LINE:
            case ENTITY_TYPE_LINE_EX:
                strName = AppHelper.getStringById(R.string.cad_entity_type_line);
                break;
            case ENTITY_TYPE_POLYLINE:
            case ENTITY_TYPE_SHP_POLYLINE:
            case ENTITY_TYPE_WFS_POLYLINE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_polyline);
                break;
            case ENTITY_TYPE_POLYGON:
            case ENTITY_TYPE_SHP_POLYGON:
            case ENTITY_TYPE_WFS_POLYGON:
                strName = AppHelper.getStringById(R.string.cad_entity_type_polygon);
                break;
            case ENTITY_TYPE_CAD_MTEXT:
                strName = AppHelper.getStringById(R.string.cad_entity_type_m_text);
                break;
            case ENTITY_TYPE_CAD_PROXY:
                strName = AppHelper.getStringById(R.string.cad_entity_type_Proxy);
                break;
            case ENTITY_TYPE_ELLIPSE:
                strName = AppHelper.getStringById(R.string.cad_entity_type_ellipse);
                break;
            default:
                break;
        }

        return strName;
    }

    /**
     * Returns null for unlisted kinds such as CAD_TEXT or POINT, so callers must handle null.
     * RECT_DRAW and SQUARE_DRAW use the offset-point menu icons.
     */
    public Bitmap getIcon()
    {
        Bitmap bmpIcon = null;
        switch (this){
            case ENTITY_TYPE_CAD_LINE:
            case ENTITY_TYPE_LINE:
            case ENTITY_TYPE_LINE_EX:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_cad_line);
                break;
            case ENTITY_TYPE_CAD_POLYLINE:
            case ENTITY_TYPE_POLYLINE:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_cad_polyline);
                break;
            case ENTITY_TYPE_CAD_POLYGON:
            case ENTITY_TYPE_POLYGON:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_cad_polygon);
                break;
            case ENTITY_TYPE_CIRCLE_3P:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_cad_circle_3p);
                break;
            case ENTITY_TYPE_CAD_CIRCLE:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_cad_circle);
                break;
            case ENTITY_TYPE_SQUARE:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_cad_square);
                break;
            case ENTITY_TYPE_SQUARE_CENTER:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_cad_square_center);
                break;
            case ENTITY_TYPE_RECT_BASE:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_cad_rect);
                break;
            case ENTITY_TYPE_RECT_CENTER:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_cad_rect_center);
                break;
            case ENTITY_TYPE_CAD_BSPLINE:
            case ENTITY_TYPE_CAD_SPLINE:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_cad_spline);
                break;
            case ENTITY_TYPE_ARC_3P:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_cad_arc);
                break;
            case ENTITY_TYPE_RECT_DRAW:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_rect_offset_point);
                break;
            case ENTITY_TYPE_SQUARE_DRAW:
                bmpIcon = AppHelper.loadBitmap(R.drawable.icon_menu_square_offset_point);
                break;
            default:
                break;
        }

        return bmpIcon;
    }
}
