package com.melvilor.survey.electric.sw;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

/**
 * Object types of SW electric points, numbered by their value. NULL (-1) is the result for unknown
 * values and has an empty name.
 */
public enum SwPointType {
    POINT_TYPE_NULL(-1, 0),
    POINT_TYPE_0(0, R.string.string_electric_sw_point_type_0),
    POINT_TYPE_1(1, R.string.string_electric_sw_point_type_1),
    POINT_TYPE_2(2, R.string.string_electric_sw_point_type_2),
    POINT_TYPE_3(3, R.string.string_electric_sw_point_type_3),
    POINT_TYPE_4(4, R.string.string_electric_sw_point_type_4),
    POINT_TYPE_5(5, R.string.string_electric_sw_point_type_5),
    POINT_TYPE_6(6, R.string.string_electric_sw_point_type_6),
    POINT_TYPE_7(7, R.string.string_electric_sw_point_type_7),
    POINT_TYPE_8(8, R.string.string_electric_sw_point_type_8),
    POINT_TYPE_9(9, R.string.string_electric_sw_point_type_9),
    POINT_TYPE_10(10, R.string.string_electric_sw_point_type_10),
    POINT_TYPE_11(11, R.string.string_electric_sw_point_type_11),
    POINT_TYPE_12(12, R.string.string_electric_sw_point_type_12),
    POINT_TYPE_13(13, R.string.string_electric_sw_point_type_13),
    POINT_TYPE_14(14, R.string.string_electric_sw_point_type_14),
    POINT_TYPE_15(15, R.string.string_electric_sw_point_type_15),
    POINT_TYPE_16(16, R.string.string_electric_sw_point_type_16),
    POINT_TYPE_17(17, R.string.string_electric_sw_point_type_17),
    POINT_TYPE_18(18, R.string.string_electric_sw_point_type_18),
    POINT_TYPE_19(19, R.string.string_electric_sw_point_type_19),
    POINT_TYPE_20(20, R.string.string_electric_sw_point_type_20),
    POINT_TYPE_21(21, R.string.string_electric_sw_point_type_21),
    POINT_TYPE_22(22, R.string.string_electric_sw_point_type_22),
    POINT_TYPE_23(23, R.string.string_electric_sw_point_type_23),
    POINT_TYPE_24(24, R.string.string_electric_sw_point_type_24),
    POINT_TYPE_25(25, R.string.string_electric_sw_point_type_25),
    POINT_TYPE_26(26, R.string.string_electric_sw_point_type_26),
    POINT_TYPE_27(27, R.string.string_electric_sw_point_type_27),
    POINT_TYPE_28(28, R.string.string_electric_sw_point_type_28),
    POINT_TYPE_29(29, R.string.string_electric_sw_point_type_29),
    POINT_TYPE_30(30, R.string.string_electric_sw_point_type_30),
    POINT_TYPE_31(31, R.string.string_electric_sw_point_type_31),
    POINT_TYPE_32(32, R.string.string_electric_sw_point_type_32),
    POINT_TYPE_33(33, R.string.string_electric_sw_point_type_33);

    private final int value;
    private final int nameId;

    SwPointType(int value, int nameId) {
        this.value = value;
        this.nameId = nameId;
    }

    public static SwPointType fromValue(int value) {
        for (SwPointType v : SwPointType.class.getEnumConstants()) {
            if (v.value == value) {
                return v;
            }
        }
        return POINT_TYPE_NULL;
    }

    public String getName() {
        return nameId == 0 ? "" : AppHelper.getStringById(nameId);
    }

    public int getValue() {
        return value;
    }
}
