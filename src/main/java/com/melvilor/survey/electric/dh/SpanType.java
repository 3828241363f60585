package com.melvilor.survey.electric.dh;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

/**
 * Span flag of a DH type 3 point (a crossed line). SPAN_TYPE_NULL is the unset flag.
 */
public enum SpanType {
    SPAN_TYPE_NULL(-1),
    SPAN_TYPE_0(0),
    SPAN_TYPE_1(1);

    private final int code;
    SpanType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * SPAN_TYPE_NULL gives an empty string.
     */
    public String getDisplayName() {
        switch (this) {
            case SPAN_TYPE_0:
                return AppHelper.getStringById(R.string.string_electric_dh_span_type_0);
            case SPAN_TYPE_1:
                return AppHelper.getStringById(R.string.string_electric_dh_span_type_1);
            default:
                return "";
        }
    }

    /**
     * Unknown codes give SPAN_TYPE_NULL.
     */
    public static SpanType fromCode(int nCode) {
        for (SpanType value : SpanType.class.getEnumConstants()) {
            if (value.getCode() == nCode) {
                return value;
            }
        }
        return SPAN_TYPE_NULL;
    }
}
