package com.melvilor.survey.electric.dh;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

/**
 * Codes of the DH F points. POINT_CODE_13 is the centre section point.
 */
public enum PointCode {
    POINT_CODE_NULL(-1),
    POINT_CODE_13(13);

    private final int code;
    PointCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * POINT_CODE_NULL gives an empty string.
     */
    public String getDisplayName() {
        switch (this) {
            case POINT_CODE_13:
                return AppHelper.getStringById(R.string.string_electric_dh_point_code_13);
            default:
                return "";
        }
    }

    /**
     * Unknown codes give POINT_CODE_NULL.
     */
    public static PointCode fromCode(int nCode) {
        for (PointCode value : PointCode.class.getEnumConstants()) {
            if (value.getCode() == nCode) {
                return value;
            }
        }
        return POINT_CODE_NULL;
    }
}
