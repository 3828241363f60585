/*
 * Holds whether a fix is valid and its status text; it starts invalid and empty.
 */
package app.survey.config;

import com.melvilor.nmeaparse.FixType;

/** 设备状态 */
public class FixStatus {
    public boolean valid = false;

    public String status;

    public FixStatus() {
        FixType quality = FixType.FIX_TYPE_INVALID;
        status = "";
    }
}
