/*
 * Holds a base station's startup settings and turns them into and out of a 13-field
 * comma-separated string. parse reads the top-level fields in order, then splits the fourth field
 * again on '|' according to mode. toString writes the same order, building that fourth field from
 * baseCoord in REPEAT mode or from pointRecord in SURVEY_POINT mode, and leaving it empty
 * otherwise. copyFrom writes values into the existing baseCoord and pointRecord objects.
 * resolveProtocol checks the stored protocol against DeviceManager.diffTypes, and toParams maps a
 * few fields onto a MeasureSetting.
 */
package app.survey.config;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.survey.PointRecordMode;

import java.util.ArrayList;

public class BaseSettings {
    public StartUpMode mode;
    public boolean autoStart;
    public String name = "";
    /**
     * Returned by resolveProtocol only while DeviceManager.diffTypes contains it.
     */
    public String protocol = "RTCM32";
    public PointRecordParams pointRecord;
    public boolean useLocalCoord;
    public boolean enableLog;
    public String pin;
    public double antennaHeight;
    public int timeout;
    public tagBLHCoord baseCoord;
    public int sampleInterval;
    public double heightLimit;
    public int elevationMask;
    public double pdopLimit;
    /**
     * Not read by parse, not written by toString and not copied by copyFrom.
     */
    public boolean pendingCount;
    // The receiver reports a manually entered base position; not saved.
    public boolean manual;
    
    /**
     * These defaults hold until parse or copyFrom overwrites them. Mode SINGLE means toString
     * leaves the fourth field empty.
     */
    public BaseSettings() {
        this.mode = StartUpMode.SINGLE;
        this.baseCoord = new tagBLHCoord();
        this.pointRecord = new PointRecordParams();
        this.autoStart = true;
        this.sampleInterval = 5;
        this.heightLimit = 3.5;
        this.elevationMask = 180;
        this.pdopLimit = 0.5;
        this.useLocalCoord = false;
        this.enableLog = false;
        this.pin = "1234";
        this.antennaHeight = 3.5;
        this.timeout = 1000;
    }
    
    /**
     * Returns the stored protocol when diffTypes lists it. Otherwise it returns the list's first
     * entry, or the stored protocol if the list is empty. For example, with list [A, B] and
     * protocol "RTCM32" it returns A. The field itself is never changed here.
     */
    public String resolveProtocol() {
        ArrayList<String> list = DeviceManager.diffTypes;
        if (list.contains(this.protocol)) {
            return this.protocol;
        }
        return list.size() > 0 ? list.get(0) : this.protocol;
    }
    
    /**
     * Builds a new MeasureSetting by direct assignment: sampleInterval goes to pollInterval,
     * useLocalCoord to autoSave, antennaHeight to scale and timeout to maxRecords. Other
     * MeasureSetting fields are not set here.
     */
    public MeasureSetting toParams() {
        MeasureSetting params = new MeasureSetting();
        params.pollInterval = this.sampleInterval;
        params.autoSave = this.useLocalCoord;
        params.pin = pin;
        params.scale = this.antennaHeight;
        params.maxRecords = this.timeout;
        return params;
    }
    
    public void parse(String input) {
        // Empty input leaves every field as it was. Input must not be null, since isEmpty is
        // called on it.
        if (input.isEmpty()) return;
        
        StringSplitter splitter = new StringSplitter();
        splitter.split(input, ",");
        this.name = splitter.getString(0);
        this.protocol = splitter.getString(1);
        // mode is set before the fourth field is examined, because the branches below choose its
        // layout by mode.
        this.mode = StartUpMode.fromCode(splitter.getInt(2));
        String rawData = splitter.getString(3);
        this.autoStart = splitter.getBoolean(4);
        this.sampleInterval = splitter.getInt(5);
        this.heightLimit = splitter.getDouble(6);
        this.elevationMask = splitter.getInt(7);
        this.pdopLimit = splitter.getDouble(8);
        this.useLocalCoord = splitter.getBoolean(9);
        this.pin = splitter.getString(10);
        this.antennaHeight = splitter.getDouble(11);
        this.timeout = splitter.getInt(12);
        
        // The fourth field holds either the fixed base coordinate or the survey-point parameters, '|'-separated
        if (this.mode == StartUpMode.REPEAT) {
            // Splitting again replaces the splitter's comma fields, so every top-level field must
            // be read before this line. In other modes the fourth field is ignored, and baseCoord
            // and pointRecord keep their old values.
            splitter.split(rawData, "\\|");
            this.baseCoord.setLatitude(splitter.getDouble(0));
            this.baseCoord.setLongitude(splitter.getDouble(1));
            this.baseCoord.setHeight(splitter.getDouble(2));
        } else if (this.mode == StartUpMode.SURVEY_POINT) {
            // Only SURVEY_POINT writes survey-point parameters in this field.
            splitter.split(rawData, "\\|");
            // The record mode is set first. The six values are then read in the order toString
            // writes them: fix type code, horizontal tolerance, vertical tolerance, PDOP limit,
            // minimum satellites, record interval.
            this.pointRecord.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_BASE_SURVEY);
            this.pointRecord.fixType = FixType.fromValue(splitter.getInt(0));
            this.pointRecord.horizontalTolerance = splitter.getDouble(1);
            this.pointRecord.verticalTolerance = splitter.getDouble(2);
            this.pointRecord.pdopLimit = splitter.getDouble(3);
            this.pointRecord.minSatellites = splitter.getInt(4);
            this.pointRecord.recordInterval = splitter.getInt(5);
        }
    }
    
    /**
     * Copies into this object's existing baseCoord and pointRecord instead of sharing other's, so
     * later changes to other do not reach them. manual and pendingCount are not copied.
     */
    public void copyFrom(BaseSettings other) {
        this.name = other.name;
        this.protocol = other.protocol;
        this.mode = other.mode;
        this.baseCoord.setLatitude(other.baseCoord.getLatitude());
        this.baseCoord.setLongitude(other.baseCoord.getLongitude());
        this.baseCoord.setHeight(other.baseCoord.getHeight());
        this.pointRecord.copyFrom(other.pointRecord);
        this.autoStart = other.autoStart;
        this.sampleInterval = other.sampleInterval;
        this.heightLimit = other.heightLimit;
        this.elevationMask = other.elevationMask;
        this.pdopLimit = other.pdopLimit;
        this.useLocalCoord = other.useLocalCoord;
        this.pin = other.pin;
        this.antennaHeight = other.antennaHeight;
        this.timeout = other.timeout;
    }
    
    @Override
    public String toString() {
        String rawData = "";
        if (this.mode == StartUpMode.REPEAT) {
            // Latitude and longitude get precision argument 10 and height gets 4, all joined by
            // '|' so parse can split them back.
            rawData = TextUtil.format2("%s|%s|%s",
                    TextUtil.formatFixed(this.baseCoord.getLatitude(), 10, true), 
                    TextUtil.formatFixed(this.baseCoord.getLongitude(), 10, true),
                    TextUtil.formatFixed(this.baseCoord.getHeight(), 4, true));
        } else if (this.mode == StartUpMode.SURVEY_POINT) {
            rawData = TextUtil.format2("%d|%s|%s|%s|%d|%d", this.pointRecord.fixType.getValue(), TextUtil.formatDoubleAuto(this.pointRecord.horizontalTolerance, true), TextUtil.formatDoubleAuto(this.pointRecord.verticalTolerance, true), TextUtil.formatDoubleAuto(this.pointRecord.pdopLimit, true), this.pointRecord.minSatellites, this.pointRecord.recordInterval);
        }
        
        // The field order matches parse indices 0 to 12, with booleans as 1 or 0 and mode as its
        // code. The round trip through parse holds only when name, protocol and pin contain no
        // comma.
        return TextUtil.format2("%s,%s,%d,%s,%d,%d,%s,%d,%s,%d,%s,%s,%d", 
                this.name, 
                this.protocol, 
                this.mode.getCode(), 
                rawData, 
                this.autoStart ? 1 : 0, 
                this.sampleInterval, 
                TextUtil.formatDoubleAuto(this.heightLimit, true), 
                this.elevationMask, 
                TextUtil.formatDoubleAuto(this.pdopLimit, true), 
                this.useLocalCoord ? 1 : 0, 
                this.pin, 
                TextUtil.formatDoubleAuto(this.antennaHeight, true), 
                this.timeout);
    }
}
