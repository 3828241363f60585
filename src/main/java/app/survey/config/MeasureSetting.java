/*
 * Holds measurement options and converts six of them to and from one comma-separated line, in the
 * order pollInterval, timeout, autoSave, pin, scale, maxRecords.
 */
package app.survey.config;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

public class MeasureSetting {
    public int pollInterval = 5;
    public int timeout = 30;
    public boolean autoSave = false;
    public String pin = "1234";
    public double scale = 3.5;
    public int maxRecords = 1000;
    public String label = "";
    public String remark = "";
    public String offsetValue = "";
    public int portIndex = 0;
    public int baudIndex = 0;
    // The work mode code the receiver reports; not saved.
    public int mode = 0;

    public void parseSettings(String settings) {
        // An empty string leaves every field at its current value.
        if (settings.isEmpty()) {
            return;
        }
        StringSplitter stringSplitter = new StringSplitter();
        stringSplitter.split(settings, ",");

        pollInterval = stringSplitter.getInt(0);
        timeout = stringSplitter.getInt(1);

        // A zero or negative timeout falls back to 30.
        if (timeout <= 0) {
            timeout = 30;
        }

        autoSave = stringSplitter.getBoolean(2);
        pin = stringSplitter.getString(3);
        scale = stringSplitter.getDouble(4);
        maxRecords = stringSplitter.getInt(5);
    }

    /**
     * Copies the six serialized fields plus label and remark; offsetValue, portIndex, baudIndex
     * and mode keep their own values.
     */
    public void copyFrom(MeasureSetting source) {
        pollInterval = source.pollInterval;
        timeout = source.timeout;
        autoSave = source.autoSave;
        pin = source.pin;
        scale = source.scale;
        maxRecords = source.maxRecords;
        label = source.label;
        remark = source.remark;
    }

    @Override
    public String toString() {
        // autoSave is written as 1 or 0, and the field order matches what parseSettings reads by
        // index.
        return TextUtil.format2("%d,%d,%d,%s,%s,%d", pollInterval, timeout, autoSave ? 1 : 0, pin, TextUtil.formatDoubleAuto(scale, true), maxRecords);
    }
}
