/*
 * Lists start-up modes with codes 0 to 5 in declaration order and 16 and 17 for the two custom
 * modes. It maps codes and names back to constants and gives display labels. SINGLE(0) and
 * CUSTOM_ICE_1(16) set the nested counter, and the other constants take the next number from it.
 */
package app.survey.config;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum StartUpMode {
    SINGLE(0),
    REPEAT,
    SURVEY_POINT,

    SMARTBASE,
    HP,
    SMART_BASE_SERVICE,

    CUSTOM_ICE_1(16),
    CUSTOM_ICE_2;

    private final int code;

    private StartUpMode()
    {
        code = StartUpModeCounter.counter++;
    }

    private StartUpMode(int code) {
        this.code = code;
        // Moves the counter past the explicit code, so REPEAT gets 1 after SINGLE and CUSTOM_ICE_2
        // gets 17 after CUSTOM_ICE_1.
        StartUpModeCounter.counter = code + 1;
    }

    public static StartUpMode fromName(String strName)
    {
        StartUpMode[] modes = StartUpMode.class.getEnumConstants();

        for (StartUpMode mode : modes) {
            // toString is not overridden, so this compares against the constant name
            // case-insensitively: "smartbase" gives SMARTBASE, and no match gives SINGLE.
            if (strName.equalsIgnoreCase(mode.toString())) {
                return mode;
            }
        }

        return SINGLE;
    }

    public static StartUpMode fromCode(int code)
    {
        StartUpMode[] modes = StartUpMode.class.getEnumConstants();

        // Codes 0 to 5 sit at their own index and take the fast path. Codes 16 and 17 lie beyond
        // the eight constants, so the scan finds the custom modes; any other code gives SINGLE.
        if (code < modes.length && 0 <= code && modes[code].getCode() == code)
        {
            return modes[code];
        }
        else
        {
            for (StartUpMode mode : modes) {
                if (mode.code == code) {
                    return mode;
                }
            }
        }
        return StartUpMode.SINGLE;
    }

    public String getLabel()
    {
        String strLabel = "";

        switch(this)
        {
            case SMARTBASE:
                strLabel = AppHelper.getStringById(R.string.string_base_start_up_baselink);
                break;
            case SINGLE:
                strLabel = AppHelper.getStringById(R.string.string_base_start_up_single);
                break;
            case REPEAT:
                strLabel = AppHelper.getStringById(R.string.string_base_start_up_repeat);
                break;
            case SURVEY_POINT:
                strLabel = AppHelper.getStringById(R.string.string_base_start_up_survey_point);
                break;
            case HP:
                strLabel = AppHelper.getStringById(R.string.string_base_start_up_high_precision);
                break;
            case SMART_BASE_SERVICE:
                strLabel = AppHelper.getStringById(R.string.string_base_start_up_situoli_base_service);
                break;
            // The two custom modes use fixed text rather than string resources.
            case CUSTOM_ICE_1:
                strLabel = "差分标定";
                break;
            case CUSTOM_ICE_2:
                strLabel = "自动收敛";
                break;
        }

        return strLabel;
    }

    public int getCode() {
        return code;
    }

    // 枚举静态内部类，用于给枚举元素依次编号
    private static class StartUpModeCounter {
        private static int counter = 0;
    }
}
