package com.melvilor.device.command;

import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.software.settings.SensorMode;

import java.util.ArrayList;
import java.util.Map;

import app.device.link.ConnectListener.ConnectState;
import app.survey.config.ContinuousRtkType;
import app.survey.config.CoordRecord;
import app.survey.config.DataLinkType;
import app.survey.config.GnssConfig;
import app.survey.config.GnssOption;
import app.survey.config.PppSourceItem;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.RefStationConfig;
import app.survey.config.RtkConfig;
import app.survey.config.StartUpMode;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

/**
 * The connected receiver as the app knows it: its details, its survey configuration and the
 * option lists of its brand, kept up to date from the receiver's replies. One instance serves the
 * app; setDeviceType replaces it by the parser of the model's brand.
 */
public abstract class DeviceManager extends DeviceCommandBase {
    private static DeviceManager instance = null;

    /**
     * Until setDeviceType installs a brand's parser, the plain NMEA one answers.
     */
    public static DeviceManager getInstance() {
        if (null == instance) {
            instance = new NmeaOnlyReceiver();
        }
        return instance;
    }

    // Radio protocols, PPP sources and base differential formats the receiver offers
    public static ArrayList<RadioProtocol> radioProtocols = new ArrayList<>();
    public static ArrayList<PppSourceItem> pppSources = new ArrayList<>();
    public static ArrayList<String> diffTypes = new ArrayList<>();
    public static ArrayList<GnssOption> sbasModes = new ArrayList<>();

    // Set by initialize(), which the base constructor calls before field initialisers would run
    public RefStationConfig deviceInfo;
    public RtkConfig rtkConfig;
    public GnssConfig gnssConfig;
    public CommandDeviceType cameraType;
    public LabelSettings labelSettings;

    /**
     * The parser is replaced only when the model's parse type differs, so a model of the same
     * brand keeps what was read from the receiver.
     */
    public void setDeviceType(DeviceModel model) {
        if (getInstance().getParseType() != model.getParseType()) {
            DeviceManager protocol = createProtocol(model.getParseType());
            if (null != protocol) {
                instance = protocol;
            }
        }
    }

    @Override
    public void initialize() {
        deviceInfo = new RefStationConfig();
        rtkConfig = new RtkConfig();
        gnssConfig = new GnssConfig();
        cameraType = CommandDeviceType.TYPE_NULL;
        labelSettings = new LabelSettings();
    }

    /**
     * Forgets what was read from the previous receiver.
     */
    public void resetState() {
        initialize();
    }

    /**
     * One reply line of the receiver.
     */
    public abstract void parseResponse(String line);

    public void onDataReceived(String line) {
        parseResponse(line);
    }

    /**
     * Demo receiver: the settings it starts with.
     */
    public void initValues(Map<String, String> values) {
    }

    /**
     * Demo receiver: the reply to one command; GET answers from the settings, SET stores.
     */
    public String processCommand(Map<String, String> values, String command) {
        String[] fields = command.split(",", 3);
        if (fields.length >= 2 && fields[0].equalsIgnoreCase("GET")) {
            String value = values.get(fields[1]);
            return value == null ? "" : appendChecksum(TextUtil.format2("@GNSS,GET,%s,OK,%s", fields[1], value));
        }
        if (fields.length >= 2 && fields[0].equalsIgnoreCase("SET")) {
            if (fields.length == 3) {
                values.put(fields[1], fields[2]);
            }
            return appendChecksum("@GNSS," + command + ",OK");
        }
        return "";
    }

    private static String appendChecksum(String sentence) {
        int checksum = 0;
        for (int i = 1; i < sentence.length(); i++) {
            checksum ^= sentence.charAt(i);
        }
        return TextUtil.format2("%s*%02X\r\n", sentence, checksum);
    }

    /**
     * The rows of the device information page; false when the receiver gives none.
     */
    public boolean fillDeviceInfo(ArrayList<String> labels, ArrayList<String> values) {
        return false;
    }

    /**
     * The sensor modes offered for the receiver's tilt mode; "disable" (MODE_SENSOR_NULL) first.
     */
    public ArrayList<SensorMode> getSensorModes() {
        ArrayList<SensorMode> modes = new ArrayList<>();
        modes.add(SensorMode.MODE_SENSOR_NULL);
        TiltMode tiltMode = getTiltMode();
        if (tiltMode == TiltMode.TiltSurvey) {
            modes.add(SensorMode.MODE_SENSOR_INS);
        } else if (tiltMode == TiltMode.Incline) {
            modes.add(SensorMode.MODE_SENSOR_BUBBLE);
            modes.add(SensorMode.MODE_SENSOR_TILT);
        } else if (tiltMode == TiltMode.E_Bubble) {
            modes.add(SensorMode.MODE_SENSOR_BUBBLE);
        } else if (tiltMode == TiltMode.Incline_South) {
            modes.add(SensorMode.MODE_SENSOR_TILT_SOUTH);
        }
        return modes;
    }

    /**
     * The offered protocol with that port index; a rover is offered those with option 1, a base
     * those with option 2. Null when there is none.
     */
    public RadioProtocol getRadioProtocol(int portIndex, WorkMode workMode) {
        for (RadioProtocol protocol : getRadioProtocols()) {
            boolean offered = workMode == WorkMode.Base ? protocol.isBaseSupported() : protocol.isRoverSupported();
            if (offered && protocol.getPortIndex() == portIndex) {
                return protocol;
            }
        }
        return null;
    }

    public int getStatusCode() {
        return 0;
    }

    /**
     * The rows of the network information page; false when the receiver gives none.
     */
    public boolean fillNetworkInfo(ArrayList<String> labels, ArrayList<String> values) {
        return false;
    }

    /**
     * The rows of the radio information page; false when the receiver gives none.
     */
    public boolean fillUhfInfo(ArrayList<String> labels, ArrayList<String> values) {
        return false;
    }

    /**
     * The links the receiver reports (its reply fills supportedModes, e.g. the TX FEATURES); the
     * phone link alone while it has reported none.
     */
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode workMode) {
        ArrayList<DataLinkType> linkTypes = new ArrayList<>(rtkConfig.linkSettings.supportedModes);
        if (linkTypes.isEmpty()) {
            linkTypes.add(DataLinkType.ExtendSource);
        }
        return linkTypes;
    }

    public ArrayList<ConnectMode> getConnectModes(WorkMode workMode) {
        return new ArrayList<>();
    }

    public ArrayList<RadioPower> getRadioPowers() {
        return new ArrayList<>();
    }

    public ArrayList<StartUpMode> getStartUpModes() {
        return new ArrayList<>();
    }

    public ArrayList<RadioProtocol> getRadioProtocols() {
        return radioProtocols;
    }

    public ArrayList<GnssOption> getGnssOptions() {
        return sbasModes;
    }

    public ArrayList<PppSourceItem> getPppSources() {
        return pppSources;
    }

    public CommandDeviceType getDeviceType() {
        return getLaserType();
    }

    public CommandDeviceType getLaserType() {
        return cameraType;
    }

    public DeviceTypeEnum getTiltSensorType() {
        return DeviceTypeEnum.TYPE_NULL;
    }

    /**
     * The work modes the receiver can be set to.
     */
    public ArrayList<WorkMode> getSupportedWorkModes() {
        ArrayList<WorkMode> workModes = new ArrayList<>();
        if (supportsRoverMode()) {
            workModes.add(WorkMode.Rover);
        }
        if (supportsBaseMode()) {
            workModes.add(WorkMode.Base);
        }
        return workModes;
    }

    public boolean supportsRoverMode() {
        return true;
    }

    public boolean supportsBaseMode() {
        return true;
    }

    public boolean matchesDevice() {
        return false;
    }

    public boolean isSpecialMode() {
        return false;
    }

    /**
     * The antenna models of the receiver, the one it reports first.
     */
    public ArrayList<CoordRecord> getModelList() {
        ArrayList<CoordRecord> modelList = new ArrayList<>();
        modelList.add(deviceInfo.baseInfo);
        return modelList;
    }

    public TiltMode getTiltMode() {
        return deviceInfo.deviceType;
    }

    public ContinuousRtkType getContinuousRtkType() {
        return ContinuousRtkType.TYPE_CONT_RTK_NONE;
    }

    /**
     * Whether the receiver reports PPP corrections on.
     */
    public boolean isPppEnabled() {
        return false;
    }

    public boolean isSbasSupported() {
        return false;
    }

    public boolean isBeidouSupported() {
        return false;
    }

    public boolean isGalileoSupported() {
        return false;
    }

    public boolean isQzssSupported() {
        return false;
    }

    public boolean isOemMode() {
        return false;
    }

    public boolean isSettingSupported() {
        return false;
    }

    public boolean isArtkEnabled() {
        return false;
    }

    public boolean isNetworkSupported() {
        return false;
    }

    public boolean isNewHardware() {
        return false;
    }

    public boolean hasLband() {
        return false;
    }

    public boolean hasPpp() {
        return false;
    }

    public boolean supportsPpk() {
        return false;
    }

    public boolean hasRtx() {
        return false;
    }

    public boolean isContRtkSupported() {
        return false;
    }

    public boolean isCustomChannel() {
        return false;
    }

    public boolean isCustomFrequency() {
        return false;
    }

    public boolean isGgaOutputEnabled() {
        return false;
    }

    public boolean isProjectOpen() {
        return false;
    }

    public boolean isRunning() {
        return false;
    }

    public boolean isShareNetSupported() {
        return false;
    }

    public boolean isWifiSupported() {
        return false;
    }

    public boolean isTtsSupported() {
        return false;
    }

    public boolean isCameraSupported() {
        return false;
    }

    public boolean isLegacyModel() {
        return false;
    }

    public boolean supportsRecording() {
        return false;
    }

    public boolean supportsStaticLog() {
        return false;
    }

    public boolean supportsLaser() {
        return false;
    }

    public boolean supportsTilt() {
        return false;
    }

    public boolean supportsCameraCalib() {
        return false;
    }

    public boolean isInitialized() {
        return false;
    }

    public boolean isSurveyEnabled() {
        return false;
    }

    public boolean supportsAntennaSetting() {
        return false;
    }

    public boolean supportsCameraOffset() {
        return false;
    }

    public boolean supportsLaserSetting() {
        return false;
    }

    public boolean isExtraInfoReceived() {
        return false;
    }

    public boolean isDualMode() {
        return false;
    }

    public boolean supportsDetailInfo() {
        return false;
    }

    public boolean supportsTiltCompensation() {
        return false;
    }

    public boolean isPpkMode() {
        return false;
    }

    public boolean isSatelliteExtended() {
        return false;
    }

    public boolean supportsStakeout() {
        return false;
    }

    public CommandDeviceType getCameraType() {
        return cameraType;
    }

    public boolean isConnected() {
        return DeviceLinkManager.getInstance().getConnectState() == ConnectState.SUCCESS;
    }

    public boolean isRadioMode() {
        DataLinkType linkType = rtkConfig.linkSettings.workMode;
        return linkType == DataLinkType.UHF || linkType == DataLinkType.ExtendSerialPort;
    }

    public boolean isCorsMode() {
        DataLinkType linkType = rtkConfig.linkSettings.workMode;
        return linkType == DataLinkType.Network || linkType == DataLinkType.ExtendSource;
    }

    public int getRtkQuality() { return -1; }
}
