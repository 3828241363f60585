/*
 * Lists radio power levels with sequential codes, and gives each a command token and a display
 * label; one label depends on the current command type.
 */
package app.survey.config;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;

public enum RadioPower {
    Low,
    Medium,
    High,
    Hemisphere_100,
    Hemisphere_200,
    Hemisphere_500,
    Hemisphere_1000,
    FOIF_625,
    FOIF_1250,
    FOIF_2000,
    FOIF_2500,
    TopCon_100,
    TopCon_250,
    TopCon_500,
    TopCon_1000,
    TopCon_2000;

    private static class PowerCounter
    {
        private static int value = 0;
    }

    private final int value;

    /**
     * No constant passes an explicit code, so each code equals its ordinal, from 0 for Low to 15
     * for TopCon_2000.
     */
    RadioPower() {
        value =  PowerCounter.value++;
    }

    /**
     * The ordinal lookup always succeeds for 0 to 15; any other code falls back to Low.
     */
    public static RadioPower fromCode(int code) {
        RadioPower enums[] = RadioPower.class.getEnumConstants();
        if (code < enums.length && code >= 0) {
            if (enums[code].value == code) {
                return enums[code];
            }
        }

        for (RadioPower e : enums) {
            if (e.value == code) {
                return e;
            }
        }

        return Low;
    }

    /**
     * Only Low, Medium and High have their own tokens; every other level, FOIF and TopCon
     * included, gives AUTO.
     */
    public String getLevelName() {
        switch (this) {
            case Low:
                return "LOW";

            case Medium:
                return "MID";

            case High:
                return "HIGH";

            case Hemisphere_100:
            case Hemisphere_200:
            case Hemisphere_500:
            case Hemisphere_1000:
            default:
                return "AUTO";
        }
    }

    public int getCode() {
        return value;
    }

    @Override
    public String toString() {
        // TopCon levels show their power, with 500 written as 500mW for SOKKIA commands and 0.5W
        // otherwise. FOIF levels fall to the default and give an empty string.
        switch (this) {
            case Low:
                return AppHelper.getStringById(R.string.string_power_low);
            case Medium:
                return AppHelper.getStringById(R.string.string_power_medium);
            case High:
                return AppHelper.getStringById(R.string.string_power_high);

            case Hemisphere_100:
                return "Hemisphere_100";
            case Hemisphere_200:
                return "Hemisphere_200";
            case Hemisphere_500:
                return "Hemisphere_500";
            case Hemisphere_1000:
                return "Hemisphere_1000";

            case TopCon_100:
                return "100mW";
            case TopCon_250:
                return "250mW";
            case TopCon_500:
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SOKKIA) {
                    return "500mW";
                }
                return "0.5W";
            case TopCon_1000:
                return "1W";
            case TopCon_2000:
                return "2W";
            default:
                return "";
        }
    }
}
