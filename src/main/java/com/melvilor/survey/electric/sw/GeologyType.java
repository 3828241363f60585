/*
 * Lists the geology categories offered in the SW point form, each with an integer value used as
 * the picker id and a localised label; GEOLOGY_TYPE_NULL (-1) is the result for unknown values and
 * is never offered in the picker.
 */
package com.melvilor.survey.electric.sw;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum GeologyType {
    /**
     * Numbering: NULL(-1) sets the counter to 0 and TYPE_0(0) sets it to 1, so TYPE_1 to TYPE_5
     * get 1 to 5.
     */
    GEOLOGY_TYPE_NULL(-1), GEOLOGY_TYPE_0(0), GEOLOGY_TYPE_1, GEOLOGY_TYPE_2, GEOLOGY_TYPE_3, GEOLOGY_TYPE_4, GEOLOGY_TYPE_5;

    private GeologyType() {
        this.value = ValueCounter.nextValue++;
    }

    private GeologyType(int value) {
        this.value = value;
        ValueCounter.nextValue = value + 1;
    }

    /**
     * An enum constructor cannot read the enum's own static fields, so the counter sits in this
     * nested class.
     */
    private static class ValueCounter {
        private static int nextValue = 0;
    }

    /**
     * For example, value 3 first looks at index 3, which holds GEOLOGY_TYPE_2 (value 2), so the
     * lookup scans and finds GEOLOGY_TYPE_3. A value that matches nothing returns NULL.
     */
    public static GeologyType fromValue(int value) {
        GeologyType[] values = GeologyType.class.getEnumConstants();
        if (value < values.length && value >= 0) {
            if (values[value].value == value) {
                return values[value];
            }
        }
        for (GeologyType v : values) {
            if (v.value == value) {
                return v;
            }
        }

        return GEOLOGY_TYPE_NULL;
    }

    /**
     * GEOLOGY_TYPE_NULL gets an empty string.
     */
    public String getName() {
        String name = "";

        switch (this) {
        case GEOLOGY_TYPE_0:
            name = AppHelper.getStringById(R.string.string_electric_sw_geology_type_0);
            break;
        case GEOLOGY_TYPE_1:
            name = AppHelper.getStringById(R.string.string_electric_sw_geology_type_1);
            break;
        case GEOLOGY_TYPE_2:
            name = AppHelper.getStringById(R.string.string_electric_sw_geology_type_2);
            break;
        case GEOLOGY_TYPE_3:
            name = AppHelper.getStringById(R.string.string_electric_sw_geology_type_3);
            break;
        case GEOLOGY_TYPE_4:
            name = AppHelper.getStringById(R.string.string_electric_sw_geology_type_4);
            break;
        case GEOLOGY_TYPE_5:
            name = AppHelper.getStringById(R.string.string_electric_sw_geology_type_5);
            break;
        default:
            break;
        }

        return name;
    }

    public int getValue() {
        return value;
    }

    private final int value;
}
