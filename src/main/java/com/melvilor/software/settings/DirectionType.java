/*
 * Lists the sources a heading or azimuth can come from, each with an integer code and a localized
 * name. Codes run from 0 for TYPE_RTK_MOVE up to 6 for TYPE_AR_AZIMUTH, numbered by a counter as
 * in the other settings enums. fromValue turns a code back into a constant and returns
 * TYPE_PDA_COMPASS for any code it does not find.
 */
package com.melvilor.software.settings;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum DirectionType {
    TYPE_RTK_MOVE(0),
    TYPE_PDA_COMPASS,
    TYPE_RTK_TILT_HEADING,
    TYPE_RTK_TILT_AZIMUTH,

    TYPE_STATION_POINT,
    TYPE_HEADING_AZIMUTH,
    TYPE_AR_AZIMUTH;

    private final int value;

    private DirectionType()
    {
        this.value = DirectionTypeCounter.nextValue++;
    }

    private DirectionType(int value)
    {
        this.value = value;
        DirectionTypeCounter.nextValue = value + 1;
    }

    /**
     * Holds the running code in a nested class, since enum constructors cannot touch the enum's
     * own mutable statics.
     */
    private static class DirectionTypeCounter {
        private static int nextValue = 0;
    }

    public static DirectionType fromValue(int value) {
        DirectionType enums[] = DirectionType.class.getEnumConstants();

        // Direct index lookup works only while each code equals its ordinal; the scan below covers
        // any gap.
        if(value < enums.length && value >= 0 && enums[value].getValue() == value)
        {
            return enums[value];
        }

        for(DirectionType e : enums)
        {
            if(e.getValue() == value)
            {
                return e;
            }
        };

        return TYPE_PDA_COMPASS;
    }

    public int getValue()
    {
        return this.value;
    }

    /**
     * TYPE_AR_AZIMUTH falls through to default, so it is the only constant shown with an empty
     * name.
     */
    public String getDisplayName() {
        switch (this) {
            case TYPE_RTK_MOVE: // RTK 移动方向
                return AppHelper.getStringById(R.string.string_direction_rtk_move_display);

            case TYPE_PDA_COMPASS: // PDA 电子罗盘
                return AppHelper.getStringById(R.string.string_direction_pda_north_display);

            case TYPE_RTK_TILT_HEADING:
                return AppHelper.getStringById(R.string.string_direction_rtk_tilt_heading);

            case TYPE_RTK_TILT_AZIMUTH:
                return AppHelper.getStringById(R.string.string_direction_rtk_tilt_azimuth);

            case TYPE_STATION_POINT:
                return AppHelper.getStringById(R.string.string_direction_station_point_display);

            case TYPE_HEADING_AZIMUTH:
                return AppHelper.getStringById(R.string.string_direction_heading_display);

            case TYPE_AR_AZIMUTH:
            default:
                return "";
        }
    }
}
