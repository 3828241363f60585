/*
 * Lists work modes: NULL is -1 and Static 0, and Base, Rover and Drone take 1, 2 and 3 from the
 * nested counter. fromCode maps a code back to its constant and, unlike the other lookups here,
 * throws for unknown codes. getLabel picks a localized label.
 */
package app.survey.config;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum WorkMode {
    NULL(-1),

    Static(0),  // 静态

    Base,   // 基准站

    Rover,  // 移动站

    Drone;

    private final int code;

    private WorkMode() {
        this.code = WorkModeCounter.counter++;
    }

    private WorkMode(int value) {
        this.code = value;
        WorkModeCounter.counter = value + 1;
    }

    public static WorkMode fromCode(int code) {
        WorkMode[] rtklibWorkMode = WorkMode.class.getEnumConstants();

        // NULL at index 0 shifts every code by one, so code 2 finds Base at index 2, fails, and
        // the scan returns Rover.
        if (code < rtklibWorkMode.length && 0 <= code && rtklibWorkMode[code].getCode() == code) {
            return rtklibWorkMode[code];
        }
        else {
            for (WorkMode rtklibWorkMode1 : rtklibWorkMode) {
                if (rtklibWorkMode1.getCode() == code) {
                    return rtklibWorkMode1;
                }
            }
        }

        // Callers must handle IllegalArgumentException for codes outside -1 to 3.
        throw new IllegalArgumentException("No enum " + WorkMode.class + " with value " + code);
    }

    public String getLabel() {
        String strDescription = "";
        switch (this) {
            case Base:
                strDescription = AppHelper.getStringById(R.string.string_work_mode_base);
                break;

            case Static:
                strDescription = AppHelper.getStringById(R.string.string_work_mode_static);
                break;

            // NULL and Rover share this default; Drone still matches its own case although it is
            // written after default.
            default:
                strDescription = AppHelper.getStringById(R.string.string_work_mode_rover);
                break;

            case Drone:
                strDescription = AppHelper.getStringById(R.string.string_work_mode_drone);
                break;
        }

        return strDescription;
    }

    public int getCode() {
        return code;
    }

    private static class WorkModeCounter {
        private static int counter = 0;
    }
}
