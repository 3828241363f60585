/*
 * Defines the stake-number formats for mileage values and renders a distance given in meters in
 * the selected format. formatMileage first converts the distance to the project's length unit
 * through ProjectManager. It then splits the result into a whole stake count and a remainder
 * joined by "+". fromValue maps a number back to a format and defaults to the plain one.
 */
package com.melvilor.base;

import com.melvilor.project.ProjectManager;

public enum MileageType {

    Mileage_TYPE_0,          //无桩号格式
    Mileage_TYPE_K,          //Kn+000.000
    Mileage_TYPE_DK,         //DKn+000.000
    Mileage_TYPE_000,        //n+000.000
    Mileage_TYPE_00,         //n+00.000

    ;

    private static class NextValueHolder
    {
        private static int nextValue = 0;
    }

    private final int value;

    MileageType()
    {
        this.value = NextValueHolder.nextValue++;
    }

    MileageType(int value)
    {
        this.value = value;
        NextValueHolder.nextValue = value + 1;
    }

    public int getValue()
    {
        return this.value;
    }

    /**
     * Returns the pattern text shown for the format. Mileage_TYPE_0 has no case and falls to the
     * default, "0.000".
     */
    public String getFormatPattern()
    {
        switch (this)
        {
            case Mileage_TYPE_K:
                return "Kn+000.000";

            case Mileage_TYPE_DK:
                return "DKn+000.000";

            case Mileage_TYPE_000:
                return "n+000.000";

            case Mileage_TYPE_00:
                return "n+00.000";

            default:
                break;
        }

        return "0.000";
    }

    /**
     * Unknown numbers fall back to Mileage_TYPE_0, which formats the value as a plain number.
     */
    public static MileageType fromValue(int value)
    {
        MileageType[] types = MileageType.class.getEnumConstants();
        if (value < types.length && value >= 0 && types[value].getValue() == value)
           {
               return types[value];
           }

           for (MileageType type : types)
           {
               if (type.getValue() == value)
               {
                   return type;
               }
           }

           return Mileage_TYPE_0;
    }

    public String format(double dMileage)
    {
        return formatMileage(dMileage, true);
    }

    /**
     * Math.floor keeps the remainder non-negative. With meters as the unit, 12345.678 gives "K12+"
     * followed by TextUtil's text for about 345.678, and -250 gives "K-1+" with a remainder of
     * 750. Mileage_TYPE_00 splits by hundreds instead, so 12345.678 becomes "123+" and about
     * 45.678. bShowZero is passed to TextUtil.formatDoubleAuto unchanged.
     */
    public String formatMileage(double dMileage, boolean bShowZero) {
        dMileage = ProjectManager.getInstance().getLengthUnit().fromMeters(dMileage);
        switch (this) {
            case Mileage_TYPE_K:
                int nStake = (int) Math.floor(dMileage / 1000.0);
                return String.format("K%d+%s", nStake, TextUtil.formatDoubleAuto(dMileage - nStake * 1000, bShowZero));

            case Mileage_TYPE_DK:
                int nStake_DK = (int) Math.floor(dMileage / 1000.0);
                return String.format("DK%d+%s", nStake_DK, TextUtil.formatDoubleAuto(dMileage - nStake_DK * 1000, bShowZero));

            case Mileage_TYPE_000:
                int nStake_000 = (int) Math.floor(dMileage / 1000.0);
                return String.format("%d+%s", nStake_000, TextUtil.formatDoubleAuto(dMileage - nStake_000 * 1000, bShowZero));

            case Mileage_TYPE_00:
                int nStake_00 = (int) Math.floor(dMileage / 100.0);
                return String.format("%d+%s", nStake_00, TextUtil.formatDoubleAuto(dMileage - nStake_00 * 100, bShowZero));

            default:
                return TextUtil.formatDoubleAuto(dMileage, bShowZero);
        }
    }
}
