/*
 * Holds the latest GNSS fix summary: validity, satellite count, fix quality, fix type and status
 * text.
 */
package app.survey.config;

import com.melvilor.nmeaparse.FixType;

public class GnssStatus {
    public boolean valid = false;
    public int satelliteCount = 0;
    public int fixQuality = 0;
    public FixType fixType = FixType.FIX_TYPE_INVALID;
    public String statusText = "";
}
