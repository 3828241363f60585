/*
 * Lists the three ways a backsight orientation is set, each with a stored integer code and a
 * localized display name. fromValue maps a stored code back to a constant and falls back to
 * TYPE_POINT for unknown codes.
 */
package com.melvilor.software.settings;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum BacksightType {
    TYPE_POINT(0),
    TYPE_AZIMUTH,
    TYPE_POINT_LIST;

    private final int value;

    /**
     * Constants without an explicit code take the next counter value, so TYPE_AZIMUTH is 1 and
     * TYPE_POINT_LIST is 2.
     */
    private BacksightType()
    {
        this.value = BacksightTypeCounter.nextValue++;
    }

    private BacksightType(int value)
    {
        this.value = value;
        BacksightTypeCounter.nextValue = value + 1;
    }

    /**
     * The counter sits in a holder class because Java forbids an enum constructor from reading the
     * enum's own non-constant static fields.
     */
    private static class BacksightTypeCounter {
        private static int nextValue = 0;
    }
    /**
     * Uses a direct array lookup when the code equals the ordinal, and otherwise scans all
     * constants.
     */
    public static BacksightType fromValue(int value) {
        BacksightType enums[] = BacksightType.class.getEnumConstants();

        if (value < enums.length && value >= 0
                && enums[value].getValue() == value) {
            return enums[value];
        }

        for(BacksightType e : enums) {
            if (e.getValue() == value) {
                return e;
            }
        }

        return TYPE_POINT;
    }

    public int getValue()
    {
        return this.value;
    }

    public String getDisplayName ()
    {
        switch (this)
        {
            case TYPE_POINT:
                return AppHelper.getStringById(R.string.string_backsight_setting_type_point);
            case TYPE_AZIMUTH:
                return AppHelper.getStringById(R.string.string_backsight_setting_type_azimuth);
            case TYPE_POINT_LIST:
                return AppHelper.getStringById(R.string.string_backsight_setting_type_point_list);
            default:
                return "";
        }
    }
}
