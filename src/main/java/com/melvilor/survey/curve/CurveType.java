/*
 * Lists the kinds of curve element, each with an integer code used in the stored text form.
 * fromValue maps a code back to a constant, and getLabel gives the localized name of a constant.
 */
package com.melvilor.survey.curve;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum CurveType {
    CURVE_TYPE_LINE(0),
    CURVE_TYPE_CIRCLE_AZIMUTH(16),
    CURVE_TYPE_CIRCLE_RADIUS(),
    CURVE_TYPE_CIRCLE_POINT(),
    CURVE_TYPE_CURVE_SPIRAL(32);

    private final int value;

    /**
     * A constant with no code takes the next counter value. Traced in declaration order: LINE sets
     * the counter to 1 and AZIMUTH sets it to 17, so RADIUS gets 17, POINT gets 18, and SPIRAL
     * sets its own 32.
     */
    CurveType() {
        this.value = CurveTypeCounter.nextValue++;
    }

    CurveType(int value) {
        this.value = value;
        // An explicit code moves the counter so that later implicit constants continue from value
        // + 1.
        CurveTypeCounter.nextValue = value + 1;
    }

    public int getValue() {
        return value;
    }

    public static CurveType fromValue(int value) {
        CurveType[] array = CurveType.class.getEnumConstants();
        // This fast path works only when the code equals the ordinal, which holds just for LINE
        // (0). A code of 3 finds POINT at index 3, but POINT's value is 18, so the loop below
        // takes over.
        if (value < array.length && value >= 0 && array[value].value == value) {
            return array[value];
        }

        for (CurveType type : array) {

            if (type.value == value) {
                return type;
            }
        }

        // Any code that matches no constant, for example 5, falls back to LINE.
        return CURVE_TYPE_LINE;
    }

    /**
     * The counter sits in a nested holder class because an enum constructor may not read or write
     * the enum's own non-constant static fields.
     */
    private static class CurveTypeCounter {
        private static int nextValue = 0;
    }

    public String getLabel() {
        switch (this) {
            case CURVE_TYPE_LINE:
                return AppHelper.getStringById(R.string.string_element_straight_line);
            case CURVE_TYPE_CIRCLE_AZIMUTH:
                return AppHelper.getStringById(R.string.string_curve_design_type_circle_1);
            case CURVE_TYPE_CIRCLE_RADIUS:
                return AppHelper.getStringById(R.string.string_curve_design_type_circle_2);
            case CURVE_TYPE_CIRCLE_POINT:
                return AppHelper.getStringById(R.string.string_curve_design_type_circle_3);
            case CURVE_TYPE_CURVE_SPIRAL:
                return AppHelper.getStringById(R.string.string_curve_design_type_curve);
        }

        // Reached only by a constant that has no case above.
        return "";
    }
}
