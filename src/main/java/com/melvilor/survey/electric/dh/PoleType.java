package com.melvilor.survey.electric.dh;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

/**
 * Pole type of a DH type 3 point (a crossed line). POLE_TYPE_NULL is the unset type.
 */
public enum PoleType {
    POLE_TYPE_NULL(-1),
    POLE_TYPE_0(0),
    POLE_TYPE_1(1),
    POLE_TYPE_2(2);

    private final int code;
    PoleType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * POLE_TYPE_NULL gives an empty string.
     */
    public String getDisplayName() {
        switch (this) {
            case POLE_TYPE_0:
                return AppHelper.getStringById(R.string.string_electric_dh_pole_type_0);
            case POLE_TYPE_1:
                return AppHelper.getStringById(R.string.string_electric_dh_pole_type_1);
            case POLE_TYPE_2:
                return AppHelper.getStringById(R.string.string_electric_dh_pole_type_2);
            default:
                return "";
        }
    }

    /**
     * Unknown codes give POLE_TYPE_NULL.
     */
    public static PoleType fromCode(int nCode) {
        for (PoleType value : PoleType.class.getEnumConstants()) {
            if (value.getCode() == nCode) {
                return value;
            }
        }
        return POLE_TYPE_NULL;
    }
}
