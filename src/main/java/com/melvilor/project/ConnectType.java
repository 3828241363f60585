/*
 * Maps each connection kind to an integer code and a localized display label, and turns a stored
 * code back into a constant. Codes come from constructor arguments where given, otherwise from a
 * running counter, so here they are 0, 1, 2 and 3 in declaration order.
 */
package com.melvilor.project;

import com.alpha.surpro.R;

import com.melvilor.base.AppHelper;

public enum ConnectType {
    TYPE_CONNECT_NULL(0), TYPE_CONNECT_LINE, TYPE_CONNECT_POLYLINE, TYPE_CONNECT_POLYGON;

    /**
     * Enum constructors may not read the enum's own non-constant static fields, so the running
     * counter lives in this nested class instead.
     */
    private static class OrdinalCounter { // 利用OrdinalCounter对枚举定义的顺序计数，顺序从0开始
        private static int counter; // 利用static实现进程内对象的共享
    }

    private final int typeValue; // 枚举对应的离散值

    private ConnectType() { // 未指定值时按定义顺序递增编号
        this.typeValue = OrdinalCounter.counter++;
    }

    private ConnectType(int typeValue) {
        this.typeValue = typeValue;
        // After TYPE_CONNECT_NULL(0) the counter is 1, so LINE gets 1, POLYLINE 2 and POLYGON 3.
        OrdinalCounter.counter = typeValue + 1; // 后续常量从该值之后继续编号
    }

    // 根据离散值得到其枚举值
    public static ConnectType fromCode(int typeValue) {
        ConnectType[] cts = ConnectType.class.getEnumConstants();
        // Fast path: fromCode(2) finds cts[2] is POLYLINE with code 2 and returns it; fromCode(7)
        // is out of range, fails the scan and yields TYPE_CONNECT_NULL.
        if (typeValue < cts.length && typeValue >= 0
                && cts[typeValue].typeValue == typeValue) { // 若传入的值和对应了枚举下标的值相等，直接返回枚举
            return cts[typeValue];
        }
        for (ConnectType ct: cts) {
            if (ct.typeValue == typeValue) {
                return ct;
            }
        }
        return TYPE_CONNECT_NULL; // 找不到时返回默认值
    }

    // 根据枚举，获取对应的显示字符串
    public String getLabel() {
        switch (this) {
            case TYPE_CONNECT_LINE:
                return AppHelper.getStringById(R.string.cad_entity_type_line);
            case TYPE_CONNECT_POLYLINE:
                return AppHelper.getStringById(R.string.cad_entity_type_polyline);
            case TYPE_CONNECT_POLYGON:
                return AppHelper.getStringById(R.string.cad_entity_type_polygon);
            case TYPE_CONNECT_NULL:
                return AppHelper.getStringById(R.string.string_none);
            default:
                return AppHelper.getStringById(R.string.string_none);
        }
    }

    // 根据枚举，获取自定义的离散值
    public int getCode() {
        return typeValue;
    }

}
