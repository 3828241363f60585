/*
 * Lists the length units the app can display and converts between them and meters, which serve as
 * the base unit. Values come from declaration order, from 0 for meters to 8 for nautical miles,
 * and fromValue maps them back. toMeters scales by getMeterFactor, fromMeters applies the inverse
 * per unit, and toAreaUnits uses the squared factors. The suffix and display-name methods supply
 * matching labels for lengths, areas and volumes.
 */
package com.melvilor.base;

import com.alpha.surpro.R;

public enum UnitType {

    UNIT_TYPE_METER,        //米
    UNIT_TYPE_FEET_USA,     //美国测量英尺
    UNIT_TYPE_FEET_IOS,     //国际英尺
    UNIT_TYPE_CENTIMETER,   //厘米
    UNIT_TYPE_MILLIMETER,   //毫米
    UNIT_TYPE_KILOMETER,    //千米
    UNIT_TYPE_YARDS,        //码
    UNIT_TYPE_MILES,        //英里
    UNIT_TYPE_NAUTICAL_MILE,//海里

    ;

    /**
     * The counter is kept in a nested class because enum constructors may not touch the enum's own
     * static fields. Every constant here uses it, so each value equals its declaration position.
     */
    private static class NextValueHolder
    {
        private static int nextValue = 0;
    }

    /**
     * Holds the numeric code of the unit, set once by a constructor; fromValue maps it back.
     */
    private final int value;


    UnitType()
    {
        this.value = NextValueHolder.nextValue++;
    }

    UnitType(int value)
    {
        this.value = value;
        NextValueHolder.nextValue = value + 1;
    }


    public int getValue()
    {
        return this.value;
    }

    /**
     * Returns meters per one unit, which toMeters multiplies by: 0.3048 for international feet,
     * 1200/3937 for US survey feet and 1000 for kilometers. Meters has an empty case, and any
     * constant without a case would keep the starting 1.0.
     */
    public double getMeterFactor()
    {
        double dFactor = 1.0;
        switch (this)
        {
            case UNIT_TYPE_METER:
            {

            }
            break;
            case UNIT_TYPE_FEET_USA:
            {
                dFactor = 0.3048006096012192;
            }
            break;
            case UNIT_TYPE_FEET_IOS:
            {
                dFactor = 0.3048;
            }
            break;
            case UNIT_TYPE_CENTIMETER:
            {
                dFactor = 0.01;
            }
            break;
            case UNIT_TYPE_MILLIMETER:
            {
                dFactor = 0.001;
            }
            break;
            case UNIT_TYPE_KILOMETER:
            {
                dFactor = 1000.0;
            }
            break;
            case UNIT_TYPE_YARDS:
            {
                dFactor = 0.9144;
            }
            break;
            case UNIT_TYPE_MILES:
            {
                dFactor = 1609.344;
            }
            break;
            case UNIT_TYPE_NAUTICAL_MILE:
            {
                dFactor = 1852.00;
            }
            break;
        }

        return dFactor;
    }

    /**
     * Values match positions here, so the index check finds any value from 0 to 8 directly.
     * Anything else, such as -1, falls through the scan to UNIT_TYPE_METER.
     */
    public static UnitType fromValue(int value)
    {
        UnitType[] types = UnitType.class.getEnumConstants();
        if (value < types.length && value >= 0 && types[value].getValue() == value)
        {
            return types[value];
        }

        for (UnitType unitType : types)
        {
            if (unitType.getValue() == value)
            {
                return unitType;
            }
        }

        return UNIT_TYPE_METER;
    }

    /**
     * Applies the inverse of getMeterFactor, case by case. For example, 100 m gives 100 * 3937 /
     * 1200 ≈ 328.0833 US feet but 100 / 0.3048 ≈ 328.0840 international feet. Meters and any unit
     * without a case pass through unchanged.
     */
    public double fromMeters(double dValue)
    {
        switch (this)
        {
            case UNIT_TYPE_FEET_USA:
            {
                return dValue * 3937.0 / 1200.0;
            }
            case UNIT_TYPE_FEET_IOS:
            {
                return dValue / 0.3048;
            }
            case UNIT_TYPE_CENTIMETER:
            {
                return dValue * 100.0;
            }
            case UNIT_TYPE_MILLIMETER:
            {
                return dValue * 1000.0;
            }
            case UNIT_TYPE_KILOMETER:
            {
                return dValue * 0.001;
            }
            case UNIT_TYPE_YARDS:
            {
                return dValue / 0.9144;
            }
            case UNIT_TYPE_MILES:
            {
                return dValue / 1609.344;
            }
            case UNIT_TYPE_NAUTICAL_MILE:
            {
                return dValue / 1852.00;
            }
            default:
            {
                return dValue;
            }
        }
    }

    /**
     * Converts square meters to square units using the squared linear factors: 0.3048² =
     * 0.09290304, (3937/1200)² = 15499969/1440000, 0.9144² = 0.83612736, 1609.344² =
     * 2589988.110336 and 1852² = 3429904. For example, 1,000,000 m² gives 1 for kilometers.
     */
    public double toAreaUnits(double areaMeters) {
        switch (this) {
            case UNIT_TYPE_FEET_IOS:
                return areaMeters / 0.09290304;
            case UNIT_TYPE_FEET_USA:
                return areaMeters * 15499969d / 1440000d;
            case UNIT_TYPE_CENTIMETER:
                return areaMeters * 10000d;
            case UNIT_TYPE_MILLIMETER:
                return areaMeters * 1e6;
            case UNIT_TYPE_KILOMETER:
                return areaMeters * 1e-6;
            case UNIT_TYPE_YARDS:
                return areaMeters / 0.83612736;
            case UNIT_TYPE_MILES:
                return areaMeters / 2589988.110336;
            case UNIT_TYPE_NAUTICAL_MILE:
                return areaMeters / 3429904;
            case UNIT_TYPE_METER:
            default:
                return areaMeters;
        }
    }

    /**
     * For example, 5 in kilometers gives 5000 m, and 10 US feet gives about 3.048006 m.
     */
    public double toMeters(double dValue)
    {
        return dValue * getMeterFactor();
    }

    /**
     * Parses the text with NumberParser and then converts it. The text is read as a number in this
     * unit, not in meters.
     */
    public double parseToMeters(String strText)
    {
        return toMeters(NumberParser.parseDouble(strText));
    }

    /**
     * Meters, and any constant without a case, take the default meter name.
     */
    public String getDisplayName()
    {
        switch (this)
        {
            case UNIT_TYPE_FEET_USA:
            {
                return AppHelper.getStringById(R.string.string_unit_type_us_feet);
            }
            case UNIT_TYPE_FEET_IOS:
            {
                return AppHelper.getStringById(R.string.string_unit_type_feet);
            }
            case UNIT_TYPE_CENTIMETER:
            {
                return AppHelper.getStringById(R.string.string_unit_type_centimeter);
            }
            case UNIT_TYPE_MILLIMETER:
            {
                return AppHelper.getStringById(R.string.string_unit_type_millimeter);
            }
            case UNIT_TYPE_KILOMETER:
            {
                return AppHelper.getStringById(R.string.string_unit_type_kilometre);
            }
            case UNIT_TYPE_YARDS:
            {
                return AppHelper.getStringById(R.string.string_unit_type_yards);
            }
            case UNIT_TYPE_MILES:
            {
                return AppHelper.getStringById(R.string.string_unit_type_miles);
            }
            case UNIT_TYPE_NAUTICAL_MILE:
            {
                return AppHelper.getStringById(R.string.string_unit_type_nautical_miles);
            }
            default:
            {
                return AppHelper.getStringById(R.string.string_unit_type_meter);
            }
        }
    }

    /**
     * Both feet kinds share "ft", so the suffix alone does not tell US survey feet from
     * international feet. The meter suffix depends on whether the app language is Chinese.
     */
    public String getSuffix()
    {
        switch (this)
        {
            case UNIT_TYPE_FEET_USA:
            case UNIT_TYPE_FEET_IOS:
            {
                return "ft";
            }
            case UNIT_TYPE_CENTIMETER:
            {
                return "cm";
            }
            case UNIT_TYPE_MILLIMETER:
            {
                return "mm";
            }
            case UNIT_TYPE_KILOMETER:
            {
                return "km";
            }
            case UNIT_TYPE_YARDS:
            {
                return "yd";
            }
            case UNIT_TYPE_MILES:
            {
                return "mi";
            }
            case UNIT_TYPE_NAUTICAL_MILE:
            {
                return "nmi";
            }
            default:
            {
                if (AppHelper.isChineseLanguage())
                {
                    return "米";
                }
                return "m";
            }
        }

    }

    /**
     * Appends superscript two (U+00B2) to the same short unit names and makes the same language
     * choice for meters.
     */
    public String getAreaSuffix() {
        switch (this) {
            case UNIT_TYPE_FEET_IOS:
            case UNIT_TYPE_FEET_USA:
                return "ft\u00B2";
            case UNIT_TYPE_CENTIMETER:
                return "cm\u00B2";
            case UNIT_TYPE_MILLIMETER:
                return "mm\u00B2";
            case UNIT_TYPE_KILOMETER:
                return "km\u00B2";
            case UNIT_TYPE_YARDS:
                return "yd\u00B2";
            case UNIT_TYPE_MILES:
                return "mi\u00B2";
            case UNIT_TYPE_NAUTICAL_MILE:
                return "nmi\u00B2";
            case UNIT_TYPE_METER:
            default:
                if (AppHelper.isChineseLanguage())
                {
                    return "米\u00B2";
                }
                return "m\u00B2";
        }
    }

    /**
     * Follows the same scheme with superscript three (U+00B3) for volumes.
     */
    public String getVolumeSuffix() {
        switch (this) {
            case UNIT_TYPE_FEET_IOS:
            case UNIT_TYPE_FEET_USA:
                return "ft\u00B3";
            case UNIT_TYPE_CENTIMETER:
                return "cm\u00B3";
            case UNIT_TYPE_MILLIMETER:
                return "mm\u00B3";
            case UNIT_TYPE_KILOMETER:
                return "km\u00B3";
            case UNIT_TYPE_YARDS:
                return "yd\u00B3";
            case UNIT_TYPE_MILES:
                return "mi\u00B3";
            case UNIT_TYPE_NAUTICAL_MILE:
                return "nmi\u00B3";
            case UNIT_TYPE_METER:
            default:
                if (AppHelper.isChineseLanguage())
                {
                    return "米\u00B3";
                }
                return "m\u00B3";
        }
    }
}
