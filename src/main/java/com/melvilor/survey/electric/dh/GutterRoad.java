/*
 * Maps the integer gutter road codes to enum constants and back, and builds a display label from a
 * localized name and a width. Most codes match their constant's suffix, but a few do not, so
 * getWidth and getDisplayName switch on the constant rather than trusting the code. fromCode turns
 * a stored code back into a constant and falls back to GUTTER_ROAD_NULL for unknown codes. All
 * codes are distinct, so each code maps to exactly one constant.
 */
package com.melvilor.survey.electric.dh;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum GutterRoad {
    /**
     * The fallback for any unknown code; code -1, width -1, empty display name.
     */
    GUTTER_ROAD_NULL(-1),
    GUTTER_ROAD_184(184),
    GUTTER_ROAD_408(408),
    GUTTER_ROAD_186(186),
    GUTTER_ROAD_183(183),
    GUTTER_ROAD_185(185),
    GUTTER_ROAD_710(710),
    /**
     * The _1/_2 pairs carry distinct codes (191/192, 175/176) so fromCode can tell them apart,
     * while getWidth and getDisplayName treat each pair as one.
     */
    GUTTER_ROAD_191_1(191),
    GUTTER_ROAD_173(173),
    GUTTER_ROAD_175_1(175),
    GUTTER_ROAD_191_2(192),
    GUTTER_ROAD_175_2(176),
    GUTTER_ROAD_906(906),
    GUTTER_ROAD_905(905),
    GUTTER_ROAD_904(904),
    GUTTER_ROAD_201(201),
    GUTTER_ROAD_203(203),
    GUTTER_ROAD_211(211),
    GUTTER_ROAD_212(212),
    GUTTER_ROAD_213(213),
    GUTTER_ROAD_206(206),
    GUTTER_ROAD_317(317),
    GUTTER_ROAD_1000(1000),
    GUTTER_ROAD_915(915),
    GUTTER_ROAD_914(914),
    GUTTER_ROAD_938(938),
    GUTTER_ROAD_937(937),
    GUTTER_ROAD_0(0),
    GUTTER_ROAD_1(1),
    GUTTER_ROAD_2(2),
    GUTTER_ROAD_3(3),
    /**
     * Named 7 but coded 4, so getCode and getWidth return 4 and its label reads "…(4)", while
     * fromCode(7) finds nothing and returns GUTTER_ROAD_NULL.
     */
    GUTTER_ROAD_7(4),
    GUTTER_ROAD_10(10),
    GUTTER_ROAD_11(11),
    GUTTER_ROAD_12(12),
    GUTTER_ROAD_13(13),
    GUTTER_ROAD_14(14),
    GUTTER_ROAD_15(15),
    GUTTER_ROAD_16(16),
    GUTTER_ROAD_17(17),
    GUTTER_ROAD_18(18),
    GUTTER_ROAD_19(19),
    GUTTER_ROAD_20(20),
    GUTTER_ROAD_21(21),
    GUTTER_ROAD_22(22);


    /**
     * The value that fromCode matches against; final, and set once per constant.
     */
    private final int code;
    GutterRoad(int code) {
        this.code = code;
    }

    /**
     * True for codes 200 to 299, which are 201, 203, 206, 211, 212 and 213 here. GUTTER_ROAD_191_2
     * (192) does not count.
     */
    public boolean isSeries200() {
        return getCode() >= 200 && getCode() < 300;
    }

    /**
     * Folds each _1/_2 pair onto one width, so both 192 and 191 give 191, and both 176 and 175
     * give 175. Every other constant returns its own code, including -1 for GUTTER_ROAD_NULL.
     */
    public int getWidth() {
        switch (this) {
        case GUTTER_ROAD_191_2:
        case GUTTER_ROAD_191_1:
            return 191;
        case GUTTER_ROAD_175_2:
        case GUTTER_ROAD_175_1:
            return 175;
        default:
            return getCode();
        }
    }

    /**
     * Builds "name(width)" from a localized string resource, so the text depends on the app's
     * current resources.
     */
    public String getDisplayName() {
        String strName = "";
        switch (this) {
            // The null constant returns early, so it never gets the "(-1)" suffix.
            case GUTTER_ROAD_NULL:
                return "";
            case GUTTER_ROAD_0:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_0);
                break;
            case GUTTER_ROAD_1:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_1);
                break;
            case GUTTER_ROAD_2:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_2);
                break;
            case GUTTER_ROAD_3:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_3);
                break;
            case GUTTER_ROAD_7:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_7);
                break;
            case GUTTER_ROAD_10:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_10);
                break;
            case GUTTER_ROAD_11:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_11);
                break;
            case GUTTER_ROAD_12:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_12);
                break;
            case GUTTER_ROAD_13:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_13);
                break;
            case GUTTER_ROAD_14:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_14);
                break;
            case GUTTER_ROAD_15:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_15);
                break;
            case GUTTER_ROAD_16:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_16);
                break;
            case GUTTER_ROAD_17:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_17);
                break;
            case GUTTER_ROAD_18:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_18);
                break;
            case GUTTER_ROAD_19:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_19);
                break;
            case GUTTER_ROAD_20:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_20);
                break;
            case GUTTER_ROAD_21:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_21);
                break;
            case GUTTER_ROAD_22:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_22);
                break;
            case GUTTER_ROAD_184:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_184);
                break;
            case GUTTER_ROAD_408:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_408);
                break;
            case GUTTER_ROAD_186:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_186);
                break;
            case GUTTER_ROAD_183:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_183);
                break;
            case GUTTER_ROAD_185:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_185);
                break;
            case GUTTER_ROAD_710:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_710);
                break;
            case GUTTER_ROAD_173:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_173);
                break;
            case GUTTER_ROAD_906:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_906);
                break;
            case GUTTER_ROAD_905:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_905);
                break;
            case GUTTER_ROAD_904:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_904);
                break;
            case GUTTER_ROAD_201:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_201);
                break;
            case GUTTER_ROAD_203:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_203);
                break;
            case GUTTER_ROAD_211:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_211);
                break;
            case GUTTER_ROAD_212:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_212);
                break;
            case GUTTER_ROAD_213:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_213);
                break;
            case GUTTER_ROAD_206:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_206);
                break;
            case GUTTER_ROAD_317:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_317);
                break;
            case GUTTER_ROAD_1000:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_1000);
                break;
            case GUTTER_ROAD_915:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_915);
                break;
            case GUTTER_ROAD_914:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_914);
                break;
            case GUTTER_ROAD_938:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_938);
                break;
            case GUTTER_ROAD_937:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_937);
                break;
            // Both constants of a pair share one string resource, so GUTTER_ROAD_191_2 shows the
            // same name as GUTTER_ROAD_191_1.
            case GUTTER_ROAD_191_2:
            case GUTTER_ROAD_191_1:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_191);
                break;
            case GUTTER_ROAD_175_2:
            case GUTTER_ROAD_175_1:
                strName = AppHelper.getStringById(R.string.string_electric_dh_gutter_road_175);
                break;
        }
        // Every constant except GUTTER_ROAD_NULL has a case above, so strName always holds a
        // resource string here. The suffix is the width, not the code: GUTTER_ROAD_191_2 yields
        // "<name>(191)", and GUTTER_ROAD_7 yields "<name>(4)".
        return String.format("%s(%d)", strName, getWidth());
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Returns the constant whose code equals nCode, or GUTTER_ROAD_NULL if there is none.
     */
    public static GutterRoad fromCode(int nCode) {
        GutterRoad[] values = GutterRoad.class.getEnumConstants();
        // Fast path when the code equals the ordinal
        if (nCode < values.length && nCode >= 0 && values[nCode].getCode() == nCode) {
            return values[nCode];
        }

        // A linear scan in declaration order. Codes are unique, so the first match is the only
        // one. For example, fromCode(192) returns GUTTER_ROAD_191_2 and fromCode(-1) returns
        // GUTTER_ROAD_NULL.
        for (GutterRoad value : values) {
            if (value.getCode() == nCode) {
                return value;
            }
        }
        // Reached for codes that no constant has, such as 7 or 5.
        return GUTTER_ROAD_NULL;
    }
}
