/*
 * Holds a receiver's identity, versions, reported status values and nested link and coordinate
 * records as public fields with defaults. isLegacyReceiver is its one method and classifies the
 * receiver by substrings of stationCode. Most fields start empty, false, 0 or -1, but the strings
 * declared without an initializer start as null.
 */
package app.survey.config;

import com.melvilor.nmeaparse.tagGnssRefStationItem;

public class RefStationConfig {
    public boolean useDgps = false;
    public boolean useRtk = false;
    public boolean useHeight = false;
    public boolean useTilt = false;
    public String stationCode = "";
    
    public String stationName = "";
    
    public String stationAlias = "";
    
    public String stationRemark = "";
    
    public String antennaName = "";
    
    public String firmwareVersion = "";
    public String hardwareVersion = "";
    
    public String serialNumber = "";
    
    public String ownerName = "";
    
    public String batteryText = "";
    
    public int sequence = 0;
    
    public boolean enabled = false;

    public String siteNote = "";
    
    public int channelId = -1;
    
    public String channelName = "";
    
    /**
     * Each nested record is created together with this object, so it is not null unless
     * reassigned.
     */
    public CoordRecord baseInfo = new CoordRecord();
    
    public SiteInfo roverInfo = new SiteInfo();
    
    public ReceiverInfo ntripInfo = new ReceiverInfo();
    
    public CommBase rtkInfo = new CommBase();
    
    public tagGnssRefStationItem refStation = new tagGnssRefStationItem();
    
    public WorkState antennaType = WorkState.None;
    
    public TiltMode deviceType = TiltMode.None;
    
    public String startTime = "";
    
    public String endTime = "";
    
    public String coordSystem = "";
    
    public String heightSystem = "";
    
    /**
     * Both counts stay -1 until a value is set, which tells them apart from a real count of 0.
     */
    public int minSatellites = -1;
    
    public int maxSatellites = -1;
    
    public String elevationText = "";
    
    public String azimuthText = "";
    
    public String noteA = "";
    
    public String noteB = "";
    
    public String noteC = "";
    
    public String noteD = "";
    
    public boolean checked = false;
    
    public boolean locked = false;
    
    public int retryCount = 0;
    
    public String modelName = "";
    
    /**
     * This string and the ones below up to rawFooter have no initializer and stay null until set,
     * unlike the empty-string fields above.
     */
    public String gpsTime;
    
    public String serverTag;
    
    public String mountName;
    
    public String rawHeader;
    
    public String logPath;
    
    public String instrumentId;
    
    public String hostName;
    
    public String userName;
    
    public String rawFooter;
    
    public boolean verified;

    // The receiver's own settings and state, as its replies report them
    public boolean ttsEnabled = false;

    public int ttsVolume = 0;

    public boolean wifiEnabled = false;

    public String wifiAddress = "";

    public boolean networkEnabled = false;

    public boolean shareNetEnabled = false;

    // Days of use left after the RTK licence ran out
    public int expireDays = 0;

    public boolean radioEnabled = false;

    // Host and port of the current work mode's link, as the receiver reports them
    public String host = "";

    public String port = "";

    public String outputCode = "";

    public int rtkVolume = 0;

    public VersionInfo versionInfo = new VersionInfo();

    public boolean baseAlertVisible = false;

    public boolean baseAlertChecked = false;

    public String posThreshold = "";

    public String hrmsThreshold = "";

    public boolean charging = false;

    public String power = "";

    public boolean autoApnSupported = false;

    // bit 0x2: the receiver's network link can also go over Wi-Fi
    public int networkTypeFlags = 0;

    public String partNumber = "";

    public String osVersion = "";

    public String productCode = "";

    // Registration code and registration state the receiver reports
    public String registrationCode = "";

    public String state = "";

    // Service expiry dates, battery state and further versions the receiver reports; not saved.
    public String slinkExpireDate = "";

    public String xfillExpireDate = "";

    public boolean batteryEmpty = false;

    public String sensorVersion = "";

    public String bootVersion = "";

    public String extraInfo = "";

    public String vector = "";
    
    /**
     * True when stationCode contains S6 but not S62, or G99 but not G9902, or contains A80. For
     * example, "S63" gives true, "S620" false, "G9902X" false and "A80" true. The check uses
     * contains, so a match anywhere in the code counts. An empty code gives false, and a null code
     * would throw.
     */
    public boolean isLegacyReceiver() {
        return ((this.stationCode.contains("S6") && !this.stationCode.contains("S62")) || (this
                .stationCode.contains("G99") && !this.stationCode.contains("G9902")) || this.stationCode
                .contains("A80"));
    }
}
