/*
 * Lists the sensor modes used for tilt survey, each with an integer code from 0 (MODE_SENSOR_NULL)
 * to 4 (MODE_SENSOR_INS). fromValue maps codes back and treats unknown codes as MODE_SENSOR_NULL.
 * getIconRes picks the status icon.
 */
package com.melvilor.software.settings;

import com.alpha.surpro.R;

public enum SensorMode {
    MODE_SENSOR_NULL(0),
    MODE_SENSOR_BUBBLE,

    MODE_SENSOR_TILT,

    MODE_SENSOR_TILT_SOUTH,

    MODE_SENSOR_INS;

    private final int value;
    private SensorMode()
    {
        this.value = SensorModeCounter.nextValue++;
    }

    private SensorMode(int value)
    {
        this.value = value;
        SensorModeCounter.nextValue = value + 1;
    }

    /**
     * Keeps the next code outside the enum body, where constructors may update it.
     */
    private static class SensorModeCounter {
        private static int nextValue = 0;
    }
    public static SensorMode fromValue(int value) {
        SensorMode enums[] = SensorMode.class.getEnumConstants();

        if(value < enums.length && value >= 0 && enums[value].getValue() == value)
        {
            return enums[value];
        }

        for(SensorMode e : enums)
        {
            if(e.getValue() == value)
            {
                return e;
            }
        };

        return MODE_SENSOR_NULL;
    }

    public int getValue()
    {
        return this.value;
    }

    /**
     * INS and both tilt modes share the tilt-on icon, bubble has its own icon, and
     * MODE_SENSOR_NULL gets the off icon.
     */
    public int getIconRes() {
        switch (this) {
            case MODE_SENSOR_INS: // 惯导测量
            case MODE_SENSOR_TILT: // 传感器倾斜测量

            case MODE_SENSOR_TILT_SOUTH: // 南方倾斜测量
            {
                return R.drawable.icon_tilt_survey_on;
            }
            case MODE_SENSOR_BUBBLE: // 长气泡倾斜测量
                return R.drawable.icon_tilt_survey_bubble;
            default:
                return R.drawable.icon_tilt_survey_off;
        }
    }
}
