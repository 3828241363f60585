/*
 * Defines the per-receiver command set as an abstract base. Subclasses build CommandItem lists for
 * NTRIP, initialisation, registration, device, base, rover, radio and GNSS setup. They turn raw
 * link bytes into outgoing bytes through processData and answer a long row of capability questions
 * whose defaults here are fixed true or false values. One shared instance, held in a static field,
 * stands for the active receiver: getInstance creates a BatteryStatusCommand when none exists, and
 * switchCommand releases it and asks DirectionTypeRegistry for a new one whenever the model's
 * command type changes. Several defaults read DeviceManager's rtkConfig, and getExtendSourceItems
 * also writes to it.
 */
package com.melvilor.device.command;

import com.melvilor.software.settings.DirectionType;

import app.survey.config.DataLinkType;
import app.survey.config.DeviceAccount;
import app.survey.config.DeviceSettings;
import app.survey.config.GnssConfig;
import app.survey.config.HeightMeasureMode;
import app.survey.config.MeasureSetting;
import app.survey.config.NtripConfig;
import app.survey.config.OemType;
import app.survey.config.RadioConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.ServerConfig;
import app.survey.config.BaseSettings;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;
import app.survey.config.WorkMode;
import app.survey.config.TiltMode;

import java.util.ArrayList;

public abstract class DeviceCommand extends DirectionTypeRegistry {
    /**
     * The shared command set for the active receiver; null until getInstance or switchCommand
     * first fills it, and assigned nowhere else.
     */
    private static DeviceCommand instance = null;

    /**
     * Lazily creates a BatteryStatusCommand on the first call, so callers get a usable set before
     * any model has been chosen; later calls return whatever switchCommand last installed.
     */
    public static DeviceCommand getInstance() {
        if (instance == null) {
            instance = new BatteryStatusCommand();
        }
        return instance;
    }

    public abstract ArrayList<CommandItem> getNtripItems(NtripConfig rtcmSetting, DeviceAccount account,
                                                         ServerConfig serverSettings);

    /**
     * Although an instance method, this changes the shared static instance, not this object. A new
     * set is created only when none exists or the model's command type differs from the active
     * one. Asking for the type already active keeps the same object and whatever state it holds.
     */
    public void switchCommand(DeviceModel deviceConfig) {
        if (instance == null || deviceConfig.getCommandType() != instance.getCommandType()) {

            // The outgoing set is released before it is replaced; the default release below does
            // nothing.
            if (null != instance) instance.release();

            instance = DirectionTypeRegistry.createCommand(deviceConfig.getCommandType());
        }
    }

    /**
     * Channels are numbered from 1 unless a subclass overrides this.
     */
    public int getChannelStartIndex() {
        return 1;
    }

    public void prepare() {
    }

    /**
     * Capability flags from here on return fixed defaults; a subclass overrides only those on
     * which its receiver differs.
     */
    public boolean isCustomMode() {
        return false;
    }

    public boolean isUhfMode() {
        return false;
    }

    public boolean isLongRange() {
        return false;
    }

    public boolean isTpsMode() {
        return false;
    }

    public boolean isBinaryMode() {
        return false;
    }

    public boolean isSpecialMode() {
        return false;
    }

    public int getDefaultTimeout() {
        return 25;
    }

    public int getDefaultRetryCount() {
        return 3;
    }

    /**
     * Turns the first nSize bytes of buffer into the bytes to pass on; the NMEA_ZHD set, for
     * example, queues them and returns a framed packet, or an empty array when nothing is queued.
     */
    public abstract byte[] processData(byte[] buffer, int nSize);

    public boolean isSaveRequired() {
        return false;
    }

    public boolean needsReset() {
        return false;
    }

    public boolean isRadioLocked() {
        return false;
    }

    /**
     * Unlike most flags, radio control, data output, auto start, rover mode, base mode, reset,
     * command enabled, basic info and requiresReconnect default to true.
     */
    public boolean supportsRadioControl() {
        return true;
    }

    public boolean supportsDataOutput() {
        return true;
    }

    public boolean supportsCustomBaud() {
        return false;
    }

    public boolean isAutoStartSupported() {
        return true;
    }

    public boolean supportsLogFile() {
        return false;
    }

    public boolean supportsStakeout() {
        return false;
    }

    public boolean supportsBaseRestart() {
        return false;
    }

    public boolean supportsRoverMode() {
        return true;
    }

    public boolean supportsBaseMode() {
        return true;
    }

    public boolean isResetSupported() {
        return true;
    }

    public boolean isCommandEnabled() {
        return true;
    }

    public boolean isBasicInfoVisible() {
        return true;
    }

    public boolean isStaticRecordSupported() {
        return false;
    }

    public boolean isPpkSupported() {
        return false;
    }

    public boolean isStaticMode() {
        return false;
    }

    public boolean isPpkPointNameSupported() {
        return false;
    }

    public boolean isPpkRecordIntervalSupported() {
        return false;
    }

    public boolean isSupportBaseId() {
        return false;
    }

    public boolean isSupportPdop() {
        return false;
    }

    public boolean isSupportElevationMask() {
        return false;
    }

    public boolean isSupportDelayStartup() {
        return false;
    }

    public boolean hasDisplayBarName() {
        return false;
    }

    public boolean hasCollectionInterval() {
        return false;
    }

    public boolean isPdopSupported() {
        return false;
    }

    public boolean needsAuth() {
        return false;
    }

    public boolean isRelaySupported() {
        return false;
    }

    public boolean isSatelliteSettingSupported() {
        return false;
    }

    public boolean isCameraCapable() {
        return false;
    }

    public boolean isAutoRecordSupported() {
        return false;
    }

    public boolean isApnSupported() {
        return false;
    }

    public boolean isBaseUserEditable() {
        return false;
    }

    public boolean isBusy() {
        return false;
    }

    public boolean isDefaultSupported() {
        return false;
    }

    public boolean isDeviceMatched() {
        return false;
    }

    public boolean isDiffAgeSupported() {
        return false;
    }

    public boolean isExtendSerialEnabled() {
        return false;
    }

    public boolean isFlagEnabled() {
        return false;
    }

    public boolean supportsAntennaHeight() {
        return false;
    }

    public boolean isGeoidIgnored() {
        return false;
    }

    public boolean isGgaIntervalSupported() {
        return false;
    }

    public boolean isSimEnabled() {
        return false;
    }

    public boolean isRtkMode() {
        return false;
    }

    public boolean showDiffDelay() {
        return false;
    }

    /**
     * True only when the current connection type is a local (built-in) receiver.
     */
    public boolean hasCapability() {
        // Reads the live connection from DeviceLinkManager on every call, so the answer follows
        // the current link rather than the command set.
        return DeviceLinkManager.getInstance().getConnectionType().isLocal();
    }

    public abstract ArrayList<CommandItem> getInitialItems();

    public abstract ArrayList<CommandItem> getRegisterCommands(String msg);

    /**
     * The defaults give an empty string and an empty list, so a receiver with no separate init
     * step need not override either.
     */
    public String getInitCommand() {
        return "";
    }

    public ArrayList<CommandItem> getInitItems() {
        return new ArrayList<>();
    }

    public abstract ArrayList<CommandItem> getDeviceItems(DeviceSettings deviceConfig);

    public ArrayList<CommandItem> getStopStaticCommands() {
        return new ArrayList<>();
    }

    public abstract ArrayList<CommandItem> getBaseItems(BaseSettings surveySettings,
                                                        ReceiverConfig linkConfig);

    /**
     * Also reached through getExtendSourceItems and getDataLinkCommands, which pass the rover
     * settings held in DeviceManager's rtkConfig.
     */
    public abstract ArrayList<CommandItem> getRoverItems(MeasureSetting heightSettings,
                                                         ReceiverConfig linkConfig);

    /**
     * Returns null, not an empty list like the other builders, so callers must check for null; the
     * overload taking fileName returns an empty list instead.
     */
    public ArrayList<CommandItem> getCommandList() {
        return null;
    }

    /**
     * Also null by default for every option number and message, unlike the list builders around
     * it.
     */
    public ArrayList<CommandItem> getOptionItems(int nOption, String msg) {
        return null;
    }

    public ArrayList<CommandItem> getStopRecordCommands() {
        return new ArrayList<>();
    }

    /**
     * Commands sent again once the receiver has been set up anew (after a layer change).
     */
    public ArrayList<CommandItem> getPendingCommands() {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> getResetCommands() {
        return new ArrayList<>();
    }

    public abstract ArrayList<CommandItem> getOemRegisterCommands(String msg);

    public abstract ArrayList<CommandItem> getRadioItems(RadioConfig linkConfig);

    public abstract ArrayList<CommandItem> getGnssItems(GnssConfig gnssSetting);

    public ArrayList<CommandItem> getDeviceCommands(String fileName) {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> getCommandList(String fileName) {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> getHeightItems(HeightMeasureMode mode, double height, double diameter) {
        return new ArrayList<>();
    }

    /**
     * Sets workMode of the shared linkSettings to ExtendSource before building and leaves it set
     * afterwards, so every later reader of rtkConfig sees the extend-source link, not just this
     * call.
     */
    public ArrayList<CommandItem> getExtendSourceItems() {
        MeasureSetting roverSettings = DeviceManager.getInstance().rtkConfig.roverSettings;
        ReceiverConfig linkSettings = DeviceManager.getInstance().rtkConfig.linkSettings;
        linkSettings.workMode = DataLinkType.ExtendSource;
        return getRoverItems(roverSettings, linkSettings);
    }

    public ArrayList<CommandItem> getSettingItems(DeviceSettings deviceSettings) {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> createEmptyList() {
        return new ArrayList<>();
    }

    public int getPortIndex() {
        return 0;
    }

    public boolean supportsHeight() {
        return false;
    }

    public boolean supportsSatelliteInfo() {
        return false;
    }

    public boolean supportsCorrection() {
        return false;
    }

    public boolean isRtkEnabled() {
        return false;
    }

    public ArrayList<CommandItem> getAllCommands() {
        return new ArrayList<>();
    }

    public boolean isNotAlpha5Model() {
        return false;
    }

    public boolean supportsRoverSetting() {
        return false;
    }

    public boolean supportsPowerOff() {
        return false;
    }

    public String getFirmwareName() {
        return "";
    }

    public int getDeviceType() {
        return 0;
    }

    public ArrayList<CommandItem> buildQueryCommands() {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> buildSensorCommands() {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> buildRoverCommands() {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> buildJtcjCommands() {
        return new ArrayList<>();
    }

    public boolean supportsTilt() {
        return false;
    }

    public boolean requiresSurvey() {
        return false;
    }

    public boolean requiresBase() {
        return false;
    }

    public boolean requiresRover() {
        return false;
    }

    public ArrayList<CommandItem> getQueryCommands() {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> getRoverModeCommands() {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> getNoCommands() {
        return new ArrayList<>();
    }

    public String getPrefixCommand(String lineFormat, String centralMeridian, int protocolType) {
        return "";
    }

    public boolean supportsSetup() {
        return false;
    }

    public boolean supportsBaseRadio() {
        return false;
    }

    public boolean supportsDataLinkSwitch() {
        return false;
    }

    public boolean supportsMountPointQuery() {
        return false;
    }

    public ArrayList<CommandItem> getQueryAllCommands() {
        return new ArrayList<>();
    }

    public boolean supportsPowerQuery() {
        return false;
    }

    /**
     * The commands that set the link of the given role: a base gets the base items, any other role
     * the rover items, both from the current survey configuration.
     */
    public ArrayList<CommandItem> getDataLinkCommands(WorkMode role, ReceiverConfig linkConfig) {
        if (role == WorkMode.Base) {
            return getBaseItems(DeviceManager.getInstance().rtkConfig.baseSettings, linkConfig);
        }
        return getRoverItems(DeviceManager.getInstance().rtkConfig.roverSettings, linkConfig);
    }

    public ArrayList<CommandItem> getNtripStartCommands() {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> getImuCommandList(double height, AntennaType heightType, CoordRecord antenna) {
        return new ArrayList<>();
    }

    /**
     * Called once a link configuration has been shown.
     */
    public void refreshState() {
    }

    public boolean isReady() {
        return false;
    }

    public boolean isPowerSaving() {
        return false;
    }

    public boolean isBinaryProtocol() {
        return false;
    }

    public boolean isSerialBlocked() {
        return false;
    }

    public boolean requiresReconnect() {
        return true;
    }

    public boolean isPollingEnabled() {
        return false;
    }

    /**
     * supportsPpkRecordInterval and supportsPpkPointName default to isReady, so a subclass that only overrides isReady changes
     * all three.
     */
    public boolean supportsPpkRecordInterval() {
        return isReady();
    }

    public boolean supportsPpkPointName() {
        return isReady();
    }

    public boolean supportsGnssConfig() {
        return false;
    }

    public boolean supportsRadioSettings() {
        return false;
    }

    public boolean supportsExtendedQuery() {
        return false;
    }

    public boolean supportsBaseStop() {
        return false;
    }

    public boolean supportsMark() {
        return false;
    }

    public boolean supportsDataLinkQuery() {
        return false;
    }

    public boolean isDiMapApp() {
        return false;
    }

    public boolean isNetworkSaveSupported() {
        return false;
    }

    public boolean supportsDeviceRegister() {
        return false;
    }

    public boolean supportsImuCalibration() {
        return false;
    }

    public boolean supportsNetworkSetting() {
        return false;
    }

    public boolean supportsGnssSetting() {
        return false;
    }

    public boolean supportsDeviceSetting() {
        return false;
    }

    public String getExtraCommand() {
        return "";
    }

    public ArrayList<CommandItem> buildSicVersionCommands() {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> getCutOffAngleCommands() {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> getSatelliteCommands() {
        return new ArrayList<>();
    }

    public ArrayList<CommandItem> getBestPosOutputCommands() {
        return new ArrayList<>();
    }

    public String getTimeSyncCommand() {
        return "";
    }

    /**
     * Device name, heartbeat command and power-off command default to null; the other string
     * getters in this class default to an empty string, so callers must tell the two apart.
     */
    public String getDeviceName() {
        return null;
    }

    public String getPrefix() {
        return "";
    }

    public String getHeartbeatCommand() {
        return null;
    }

    public String buildFinishCommand(String pointName, String pointCode, int count) {
        return "";
    }

    public String buildStopCommand() {
        return "";
    }

    public String buildStartCommand(int pointIndex, String pointName, String pointCode, int count) {
        return "";
    }

    /**
     * Empty by default: the OEM type has no effect unless a subclass overrides this.
     */
    public void applyOemType(OemType oemType) {

    }

    /**
     * The text that switches the receiver off (with its line end); null when it has none.
     */
    public String getPowerOffCommand() {
        return null;
    }

    /**
     * Seconds between heartbeat commands; 0 for none.
     */
    public int getPollInterval() {
        return 0;
    }

    /**
     * Called by switchCommand on the outgoing set just before it is replaced; empty by default.
     */
    public void release() {
    }

    @Override
    public ArrayList<DirectionType> getDirectionTypes() {
        ArrayList<DirectionType> typeList = new ArrayList<>();
        // The PDA compass is offered in every case and is always the first entry.
        typeList.add(DirectionType.TYPE_PDA_COMPASS);

        if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey) {
            // Checks the type of the shared instance, which may differ from this object, through
            // getInstance, which creates the default set if none exists. In TiltSurvey mode with
            // TERSUS the list is compass, tilt heading, tilt azimuth; with any other type it is
            // compass and tilt azimuth. Outside TiltSurvey only the compass is listed.
            if (getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS
                    || getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR) {
                typeList.add(DirectionType.TYPE_RTK_TILT_HEADING);
            }

            typeList.add(DirectionType.TYPE_RTK_TILT_AZIMUTH);
        }

        return typeList;
    }
}
