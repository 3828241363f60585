/*
 * Turns a receiver's semicolon-separated @GEAN replies into device state. initialize sets
 * defaults, and on demo links a fixed identity, in the deviceInfo, rtkConfig, diffTypes and
 * pppSources fields inherited from DeviceManager. parseResponse then refines that state one reply
 * at a time: the model reply sets the alias and antenna offsets, the serial reply narrows data
 * links, radio protocols and PPP sources, and the registration reply loads stored settings while
 * stationCode is still empty. Mode and data-link replies share lastLocationMode and useUhf, so
 * either arrival order ends in the same workMode. The remaining query methods build menus and the
 * info table from this state.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;

import app.survey.config.DataLinkType;
import app.survey.config.PppSourceItem;
import app.survey.config.RadioProtocol;
import app.survey.config.RtkConfig;
import app.survey.config.StartUpMode;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;
import java.util.Map;

public class AllyNavCommand extends DeviceManager {

    private int lastLocationMode = 0;
    private boolean useUhf = false;

    /**
     * Only one model alias can pass. Its firmware text is cut to the "V…" token and compared
     * numerically with 1.0.7. For example, "M_V1.0.8 beta" becomes "V1.0.8"; its third field 8
     * beats 7, so the method returns true. Every other alias returns false whatever its firmware.
     */
    public boolean isFirmwareSupported() {
        if (deviceInfo.stationAlias.equalsIgnoreCase("R26")) {
            String strFirmwareVersion = deviceInfo.firmwareVersion;
            // The check uses > 0, not >= 0, so a string already starting with 'V', or one with no
            // 'V', is kept whole. Only a prefix before the first 'V' is dropped.
            if (strFirmwareVersion.indexOf('V') > 0) {
                strFirmwareVersion = strFirmwareVersion.substring(strFirmwareVersion.indexOf('V'));
            }
            // Anything after the first space, such as a " beta" tag, is cut. Otherwise the last
            // dotted field would not parse as a number.
            if (strFirmwareVersion.indexOf(' ') > 0) {
                strFirmwareVersion = strFirmwareVersion.substring(0, strFirmwareVersion.indexOf(' '));
            }
            return 0 <= compareVersion(strFirmwareVersion, "V1.0.7");
        }

        return false;
    }

    /**
     * Returns 1, 0 or -1 as the first version is newer, equal or older. 'V' and spaces are
     * stripped, the rest is split on dots, and up to four numeric fields are compared left to
     * right. The comparison is numeric, so "1.0.10" beats "1.0.7", where a string comparison would
     * not.
     */
    private int compareVersion(String versionString1, String versionString2) {
        String strVersion1 = versionString1.replace("V", "").replace(" ", "").trim();
        String strVersion2 = versionString2.replace("V", "").replace(" ", "").trim();
        final StringSplitter splitter1 = new StringSplitter();
        final StringSplitter splitter2 = new StringSplitter();
        splitter1.split(strVersion1, "\\.");
        splitter2.split(strVersion2, "\\.");

        // The first field that differs decides the result. A fifth or later field is never looked
        // at.
        if (splitter2.getInt(0) > splitter1.getInt(0)) {
            return -1;
        } else if (splitter2.getInt(0) < splitter1.getInt(0)) {
            return 1;
        } else if (splitter2.getInt(1) > splitter1.getInt(1)) {
            return -1;
        } else if (splitter2.getInt(1) < splitter1.getInt(1)) {
            return 1;
        } else if (splitter2.getInt(2) > splitter1.getInt(2)) {
            return -1;
        } else if (splitter2.getInt(2) < splitter1.getInt(2)) {
            return 1;
        } else if (splitter2.getInt(3) > splitter1.getInt(3)) {
            return -1;
        } else if (splitter2.getInt(3) < splitter1.getInt(3)) {
            return 1;
        }

        return 0;
    }

    @Override
    public void initValues(Map<String, String> map) {
        // Clears the map so that this command set passes no parameters.
        map.clear();
    }

    public boolean isConnectionAllowed() {
        // The R10 command type may connect only over Bluetooth. Every other command type is
        // allowed on any link.
        return (CommandType.TYPE_COMMAND_ALLYNAV_R10 != DeviceCommand.getInstance().getCommandType()) || (DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.BLUETOOTH);
    }

    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_ALLYNAV;
    }

    @Override
    public boolean isSettingSupported() {
        return true;
    }

    public boolean supportsDataLinkSwitch() {
        return true;
    }

    @Override
    public void initialize() {
        super.initialize();

        // Demo links have no receiver to answer queries. This block therefore sets a fixed rover
        // identity and serial that the rest of the class treats as if a device had reported them.
        if (DeviceLinkManager.getInstance().getConnectionType().isDemo()) {
            rtkConfig.role = WorkMode.Rover;
            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;

            deviceInfo.stationCode = SoftwareAuthorization.getInstance().getSerialPrefix();

            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV) {
                deviceInfo.stationName = "312305802060767"; // R23
                deviceInfo.firmwareVersion = "M_V1.0.3 beta";
                deviceInfo.stationAlias = "R23";

            } else {
                deviceInfo.stationName = "311007701090000";
                deviceInfo.firmwareVersion = "V3.1.3";
                deviceInfo.stationAlias = "R10";
            }

            String strNameId = deviceInfo.stationName;
            // Same tilt test as the @GEAN0103 handler, but without its other checks. With
            // "312305802060767" the second-to-last character is '6', so the demo device gets
            // TiltSurvey.
            if ((strNameId.length() > 2) && (strNameId.charAt(strNameId.length() - 2) == '1' || strNameId.charAt(strNameId.length() - 2) == '6')) {
                deviceInfo.deviceType = TiltMode.TiltSurvey;
            }
        }

        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV) {

            // The factory setting can replace the reported alias. pointName then copies the final
            // alias.
            if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_SUNNAV) {
                deviceInfo.stationAlias = "S26";
            } else if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_VERTAX_NAV) {
                deviceInfo.stationAlias = "VR11";
            }

            deviceInfo.baseInfo.pointName = deviceInfo.stationAlias;
            // These offsets repeat the ones the @GEAN0102 handler sets for the same model. Change
            // both places together, or a reconnect will show different values before and after the
            // model reply.
            deviceInfo.baseInfo.elevation = 0.139;

            deviceInfo.baseInfo.scaleFactor = 0.139;
            deviceInfo.baseInfo.easting = 0.000;
            deviceInfo.baseInfo.northing = 0.065;

        } else {
            // The other command type always starts as a rover on an external source.
            // getDataLinkTypes also offers only None and ExtendSource for it.
            rtkConfig.role = WorkMode.Rover;
            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;

            if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_SINGULAR) {
                deviceInfo.stationAlias = "Sfaira ONE";
                deviceInfo.baseInfo.elevation = 0.125;
                deviceInfo.baseInfo.scaleFactor = 0.125;
            } else if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_FENNEL_CONSTRUCT) {
                deviceInfo.stationAlias = "FGS Lite Plus";
                deviceInfo.baseInfo.elevation = 0.125;
                deviceInfo.baseInfo.scaleFactor = 0.125;
            } else if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_GEOMATOS) {
                deviceInfo.stationAlias = "GHG Smart";
                deviceInfo.baseInfo.elevation = 0.125;
                deviceInfo.baseInfo.scaleFactor = 0.125;
            } else {
                if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_VERTAX_NAV) {
                    deviceInfo.stationAlias = "VR9";
                } else {
                    deviceInfo.stationAlias = "R10";
                }

                deviceInfo.baseInfo.elevation = 0.149;
                deviceInfo.baseInfo.scaleFactor = 0.149;
            }

            deviceInfo.baseInfo.pointName = deviceInfo.stationAlias;
            deviceInfo.baseInfo.easting = 0.000;
            deviceInfo.baseInfo.northing = 0.000;
        }

        // Clears the stale mode so a later @GEAN0108 reply does not re-derive workMode from the
        // previous connection.
        lastLocationMode = 0;

        deviceInfo.roverInfo.maxFrequency = 10;

        // Saving through the link manager is switched on only when the coordinate sensor mode is
        // INS.
        DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);

        // frequencies
        String strDefaultFrequency = SystemConfig.getInstance().getDefaultFrequencyString();
        // The pipe-separated list below is used only when the system config supplies no
        // frequencies.
        if (strDefaultFrequency.isEmpty()) {
            strDefaultFrequency = "460.0125|461.0125|462.0125|463.0125|464.0125|465.0125|466.0125|467.0125";
        }
        rtkConfig.linkSettings.networkSettings.parseFrequencies(strDefaultFrequency);

        // RTCM Format
        diffTypes.clear();
        // The pipe-separated literal becomes two entries, "RTCM30" and "RTCM32". diffTypes is
        // cleared first, so repeated initialize calls do not duplicate them.
        String[] splitString = "RTCM30|RTCM32".toUpperCase().trim().split("\\|");
        for (String strRtcm : splitString) {
            diffTypes.add(strRtcm);
        }

        // Starts with all four links. A later @GEAN0103 reply can drop Network or UHF depending on
        // the serial.
        rtkConfig.linkSettings.supportedModes.clear();
        rtkConfig.linkSettings.supportedModes.add(DataLinkType.Network);
        rtkConfig.linkSettings.supportedModes.add(DataLinkType.UHF);
        rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSerialPort);
        rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSource);

        // Default PPP sources. The serial reply may later remove the second one.
        pppSources.clear();
        pppSources.add(new PppSourceItem("B2b", 1));
        pppSources.add(new PppSourceItem("E6-has", 2));
    }

    @Override
    public String processCommand(Map<String, String> map, String strCommandId) {
        // This command set builds no command strings; every id yields an empty string.
        return "";
    }

    @Override
    public void parseResponse(String strResponse) {
        // Replies with fewer than three semicolon-separated fields are dropped. This applies even
        // to prefixes that read only field 1.
        if (sharedState.split(strResponse, ";") < 3) {
            return;
        }

        String strPrefix = sharedState.getString(0);

        // battery level, estimated from the voltage when not reported directly
        if (strPrefix.equals("@GEAN05")) {
            deviceInfo.power = sharedState.getString(1);

            // Field 2 is a reported percentage. When it is zero or negative, field 3 is read as a
            // voltage, clamped into the model's range and scaled linearly.
            int nBatteryLevel = sharedState.getInt(2);
            if (nBatteryLevel <= 0) {
                int mvoltage_min = 2981;
                int mvoltage_max = 4056;

                if (deviceInfo.stationAlias.equalsIgnoreCase("R26")) {
                    mvoltage_max = 4069;
                }

                int mvoltage = sharedState.getInt(3);
                if (mvoltage > mvoltage_max) {
                    mvoltage = mvoltage_max;
                }

                if (mvoltage < mvoltage_min) {
                    mvoltage = mvoltage_min;
                }

                // Example with the default range: 3500 gives (3500 − 2981) × 100 / 1075 = 48.28,
                // which truncates to 48. Clamping keeps the result between 0 and 100.
                nBatteryLevel = (int) ((long) (mvoltage - mvoltage_min) * 100 / (double) (mvoltage_max - mvoltage_min));
            }

            // The percentage is stored as text in batteryText; fillDeviceInfo strips any '%' and
            // appends exactly one.
            deviceInfo.batteryText = TextUtil.format2("%d", nBatteryLevel);
        }
        // 设备固件版本信息 Device firmware version information
        else if (strPrefix.equals("@GEAN0101")) {
            deviceInfo.firmwareVersion = sharedState.getString(1);
        }
        // 获取设备类型 Get device type
        else if (strPrefix.equals("@GEAN0102")) {
            // The raw alias is stored first. The branches below may then replace it by factory
            // type and set the antenna offsets for that model.
            deviceInfo.stationAlias = sharedState.getString(1);
            // This match is a prefix test, the next one finds the name anywhere in the alias, and
            // the last two need an exact match ignoring case. Any other alias keeps its text, but
            // baseInfo is left untouched.
            if (deviceInfo.stationAlias.indexOf("R10") == 0) {
                if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_VERTAX_NAV) {
                    deviceInfo.stationAlias = "VR9";
                }
                rtkConfig.role = WorkMode.Rover;
                rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;

                deviceInfo.baseInfo.pointName = deviceInfo.stationAlias;
                deviceInfo.baseInfo.elevation = 0.149;
                deviceInfo.baseInfo.scaleFactor = 0.149;
                deviceInfo.baseInfo.easting = 0.000;
                deviceInfo.baseInfo.northing = 0.000;

            } else if (deviceInfo.stationAlias.indexOf("Sfaira ONE") >= 0) {
                // A " Pro" suffix in this family's alias is rewritten to " Plus" before the
                // factory overrides are applied.
                deviceInfo.stationAlias = deviceInfo.stationAlias.replace(" Pro", " Plus");

                if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_FENNEL_CONSTRUCT) {
                    deviceInfo.stationAlias = "FGS Lite Plus";
                } else if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_GEOMATOS) {
                    deviceInfo.stationAlias = "GHG Smart";
                }
                rtkConfig.role = WorkMode.Rover;
                rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;

                deviceInfo.baseInfo.pointName = deviceInfo.stationAlias;
                deviceInfo.baseInfo.elevation = 0.125;
                deviceInfo.baseInfo.scaleFactor = 0.125;
                deviceInfo.baseInfo.easting = 0.000;
                deviceInfo.baseInfo.northing = 0.000;

            } else if (deviceInfo.stationAlias.equalsIgnoreCase("R23")) {
                if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_VERTAX_NAV) {
                    deviceInfo.stationAlias = "VR10";
                }

                deviceInfo.baseInfo.pointName = deviceInfo.stationAlias;
                deviceInfo.baseInfo.elevation = 0.139;

                deviceInfo.baseInfo.scaleFactor = 0.139;
                deviceInfo.baseInfo.easting = 0.000;
                deviceInfo.baseInfo.northing = 0.065;

            } else if (deviceInfo.stationAlias.equalsIgnoreCase("R26")) {
                if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_SUNNAV) {
                    deviceInfo.stationAlias = "S26";
                } else if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_VERTAX_NAV) {
                    deviceInfo.stationAlias = "VR11";
                }

                deviceInfo.baseInfo.pointName = deviceInfo.stationAlias;
                deviceInfo.baseInfo.elevation = 0.023;

                deviceInfo.baseInfo.scaleFactor = 0.023;
                deviceInfo.baseInfo.easting = 0.056;
                deviceInfo.baseInfo.northing = 0.070;
            }
        }
        // 获取设备编号 Get device number
        else if (strPrefix.equals("@GEAN0103")) {
            // The serial is trimmed before its fixed character positions are read.
            deviceInfo.stationName = sharedState.getString(1).trim();

            // Serials of 10 characters or fewer skip the tilt, link and PPP rules. That leaves the
            // supported links and PPP sources from initialize unchanged.
            if (deviceInfo.stationName.length() > 10) {
                // Tilt comes from characters 4–6 or the second-to-last character. For
                // "312305802060767", characters 4–6 are "058", but the second-to-last is '6', so
                // the result is TiltSurvey.
                if ("086".equals(deviceInfo.stationName.substring(4, 7)) || deviceInfo.stationName.charAt(deviceInfo.stationName.length() - 2) == '1' || deviceInfo.stationName.charAt(deviceInfo.stationName.length() - 2) == '6') {
                    deviceInfo.deviceType = TiltMode.TiltSurvey;
                } else {
                    deviceInfo.deviceType = TiltMode.None;
                }

                // UHF is dropped when the two characters before the last two are "00". In the
                // example they are "07", so UHF stays.
                boolean bEnableUHF = !deviceInfo.stationName.substring(deviceInfo.stationName.length() - 4, deviceInfo.stationName.length() - 2).equals("00");
                boolean bEnableNetwork;
                // Where network support sits in the serial depends on characters 2–3. In the
                // example these are "23", not "31", so the pair 6–5 characters from the end is
                // used; it is "06", so Network stays.
                if (deviceInfo.stationName.substring(2, 4).equals("31")) {
                    bEnableNetwork = deviceInfo.stationName.substring(deviceInfo.stationName.length() - 8, deviceInfo.stationName.length() - 6).equals("17");
                } else {
                    bEnableNetwork = deviceInfo.stationName.substring(deviceInfo.stationName.length() - 6, deviceInfo.stationName.length() - 4).equals("06");
                }
                rtkConfig.linkSettings.supportedModes.clear();
                if (bEnableNetwork) {
                    rtkConfig.linkSettings.supportedModes.add(DataLinkType.Network);
                }
                if (bEnableUHF) {
                    rtkConfig.linkSettings.supportedModes.add(DataLinkType.UHF);
                }
                // The two external links are always kept. Network and UHF depend on the serial,
                // and the list is rebuilt in this fixed order.
                rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSerialPort);
                rtkConfig.linkSettings.supportedModes.add(DataLinkType.ExtendSource);

                pppSources.clear();
                pppSources.add(new PppSourceItem("B2b", 1));
                // A serial with "096" at characters 4–6 offers only the first PPP source. The
                // example has "058", so both sources are listed.
                if (!"096".equals(deviceInfo.stationName.substring(4, 7))) {
                    pppSources.add(new PppSourceItem("E6-has", 2));
                }
            }

            radioProtocols.clear();

            // Serials of 8 characters or fewer carry no radio code.
            String radioCode = deviceInfo.stationName.length() > 8 ? deviceInfo.stationName.substring(deviceInfo.stationName.length() - 4, deviceInfo.stationName.length() - 2) : "";

            // Codes "15" and "16" give only the two higher-rate protocols at one baud rate. Code
            // "18" gives all eight with wider rate lists. Any other code, including the empty one,
            // falls through to the six classic protocols.
            if (radioCode.equals("15") || radioCode.equals("16")) {
                ArrayList<Integer> baudRateList = new ArrayList<>();
                baudRateList.add(11000);

                radioProtocols.add(new RadioProtocol("CSS", 262, baudRateList));
                radioProtocols.add(new RadioProtocol("Lora", 517, baudRateList));
            } else if (radioCode.equals("18")) {
                ArrayList<Integer> baudRateList = new ArrayList<>();
                baudRateList.add(4800);
                baudRateList.add(9600);
                baudRateList.add(19200);

                radioProtocols.add(new RadioProtocol("TRIMTALK", 1, 3, baudRateList));
                radioProtocols.add(new RadioProtocol("TRIMMK3", 2, 3, baudRateList));
                radioProtocols.add(new RadioProtocol("TT450S", 4, 3, baudRateList));
                radioProtocols.add(new RadioProtocol("TRANSEOT", 5, 3, baudRateList));
                radioProtocols.add(new RadioProtocol("south", 9, 3, baudRateList));
                radioProtocols.add(new RadioProtocol("satel", 13, 3, baudRateList));

                baudRateList.clear();
                baudRateList.add(11000);
                baudRateList.add(12000);
                baudRateList.add(15000);
                baudRateList.add(18000);
                radioProtocols.add(new RadioProtocol("CSS", 282, baudRateList));
                radioProtocols.add(new RadioProtocol("Lora", 537, baudRateList));
            } else {
                // Only code "17" switches the classic protocols' third argument from 3 to 1 and
                // adds the two higher-rate protocols. The example code "07" gives six protocols at
                // 9600 with 3.
                boolean bSupportCss = radioCode.equals("17");

                ArrayList<Integer> baudRateList = new ArrayList<>();
                baudRateList.add(9600);
                radioProtocols.add(new RadioProtocol("TRIMTALK", 1, bSupportCss ? 1 : 3, baudRateList));
                radioProtocols.add(new RadioProtocol("TRIMMK3", 2, bSupportCss ? 1 : 3, baudRateList));
                radioProtocols.add(new RadioProtocol("TT450S", 4, bSupportCss ? 1 : 3, baudRateList));
                radioProtocols.add(new RadioProtocol("TRANSEOT", 5, bSupportCss ? 1 : 3, baudRateList));
                radioProtocols.add(new RadioProtocol("south", 9, bSupportCss ? 1 : 3, baudRateList));
                radioProtocols.add(new RadioProtocol("satel", 13, bSupportCss ? 1 : 3, baudRateList));

                if (bSupportCss) {
                    baudRateList.clear();
                    baudRateList.add(11000);

                    radioProtocols.add(new RadioProtocol("CSS", 282, baudRateList));
                    radioProtocols.add(new RadioProtocol("Lora", 537, baudRateList));
                }
            }
        }
        // 获取设备注册码 Get device registration code
        else if (strPrefix.equals("@GEAN0104")) {
            // Stored settings load only while stationCode is empty. Once a serial prefix or an
            // earlier reply has filled it, later registration replies are ignored.
            if (deviceInfo.stationCode.isEmpty()) {
                deviceInfo.stationCode = sharedState.getString(1);
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV) {
                    // Settings saved under this registration code replace the rover, base, static
                    // and link parts of rtkConfig. This happens only for this command type, while
                    // gnssConfig below is loaded for both types.
                    RtkConfig referrerSetting = DeviceSettingManager.getInstance().getRtkConfig(deviceInfo.stationCode);
                    rtkConfig.roverSettings.copyFrom(referrerSetting.roverSettings);
                    rtkConfig.baseSettings.copyFrom(referrerSetting.baseSettings);
                    rtkConfig.staticSettings.copyFrom(referrerSetting.staticSettings);
                    rtkConfig.linkSettings.copyFrom(referrerSetting.linkSettings);
                }

                gnssConfig.copyFrom(DeviceSettingManager.getInstance().getGnssConfig(deviceInfo.stationCode));
            }
        }
        // 获取基站/移动站模式 Get the base station/mobile station mode
        else if (strPrefix.equals("@GEAN0105")) {
            int nMode = sharedState.getInt(1);
            // The mode is recorded before the switch, so even cases that return early because of
            // PPP leave it for the @GEAN0108 handler.
            lastLocationMode = nMode;
            switch (nMode) {
                case 0: // Fix
                {
                    // In PPP mode this case returns before changing anything, so the role stays as
                    // it was. Cases 1, 2 and 4 set Rover before their PPP check.
                    if (rtkConfig.linkSettings.workMode == DataLinkType.PPP) {
                        return;
                    }

                    LiveLocationCache.getInstance().setSolutionType(FixType.FIX_TYPE_FIXEDPOS);

                    rtkConfig.role = WorkMode.Base;
                    rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
                }
                break;

                case 1: // Rover
                {
                    rtkConfig.role = WorkMode.Rover;
                    if (rtkConfig.linkSettings.workMode == DataLinkType.PPP) {
                        return;
                    }

                    rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                }
                break;

                case 2: {
                    rtkConfig.role = WorkMode.Rover;
                    if (rtkConfig.linkSettings.workMode == DataLinkType.PPP) {
                        return;
                    }

                    // The link comes from useUhf as last reported. If @GEAN0108 arrives after this
                    // reply, it recomputes the link for mode 2.
                    rtkConfig.linkSettings.workMode = useUhf ? DataLinkType.UHF : DataLinkType.Network;
                }
                break;

                // This case has no PPP check, so it overwrites a PPP workMode with UHF or Network.
                case 3: {
                    LiveLocationCache.getInstance().setSolutionType(FixType.FIX_TYPE_FIXEDPOS);

                    rtkConfig.role = WorkMode.Base;

                    rtkConfig.linkSettings.workMode = useUhf ? DataLinkType.UHF : DataLinkType.Network;
                }
                break;

                case 4: {
                    rtkConfig.role = WorkMode.Rover;
                    if (rtkConfig.linkSettings.workMode == DataLinkType.PPP) {
                        return;
                    }

                    if (useUhf) {
                        rtkConfig.linkSettings.workMode = DataLinkType.UHF;
                    } else {
                        // Without UHF, the NTRIP/CORS config's link type chooses between the
                        // external source and Network.
                        if (NtripCorsConfig.getInstance().getDataLinkType() == DataLinkType.ExtendSource) {
                            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                        } else {
                            rtkConfig.linkSettings.workMode = DataLinkType.Network;
                        }
                    }
                }
                break;

                // Modes 5 and 6 change only the role and keep the current workMode. Numbers
                // outside 0–6 change nothing.
                case 5:
                    rtkConfig.role = WorkMode.Static;
                    break;
                case 6:
                    rtkConfig.role = WorkMode.NULL;
                    break;
                default:
                    break;
            }
        }
        else if (strPrefix.equals("@GEAN0106")) {
            sharedState.getInt(1);
        }
        else if (strPrefix.equals("@GEAN0107")) {
            sharedState.getInt(1);
        }
        // data link: UHF or not
        else if (strPrefix.equals("@GEAN0108")) {
            // In PPP mode the UHF flag is not even stored, so useUhf keeps its previous value.
            if (rtkConfig.linkSettings.workMode == DataLinkType.PPP) {
                return;
            }

            useUhf = (1 == sharedState.getInt(1));

            // Only modes 2, 3 and 4 depend on the flag. After modes 0, 1, 5 or 6 it is stored for
            // later but workMode is left as it is.
            if (lastLocationMode == 2 || lastLocationMode == 3) {
                rtkConfig.linkSettings.workMode = useUhf ? DataLinkType.UHF : DataLinkType.Network;
            } else if (lastLocationMode == 4) {
                if (useUhf) {
                    rtkConfig.linkSettings.workMode = DataLinkType.UHF;
                } else {
                    if (NtripCorsConfig.getInstance().getDataLinkType() == DataLinkType.ExtendSource) {
                        rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                    } else {
                        rtkConfig.linkSettings.workMode = DataLinkType.Network;
                    }
                }
            }
        }
        else if (strPrefix.equals("@GEAN0109")) {
            sharedState.getInt(1);
        }
    }

    @Override
    public boolean supportsRoverMode() {
        return true;
    }

    @Override
    public boolean supportsBaseMode() {
        return true;
    }

    @Override
    public ArrayList<ConnectMode> getConnectModes(WorkMode eWorkMode) {
        ArrayList<ConnectMode> list = new ArrayList<>();

        list.add(ConnectMode.NTRIP);

        // The second NTRIP variant is offered only outside base mode. Base gets plain NTRIP and
        // TCP client.
        if (eWorkMode != WorkMode.Base) {
            list.add(ConnectMode.NTRIP_ALLYNAV);
        }

        list.add(ConnectMode.TCP_CLIENT);

        return list;
    }

    @Override
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode eWorkMode) {
        ArrayList<DataLinkType> list = new ArrayList<>();

        // For this command type the list follows the serial-filtered supportedModes. In rover mode
        // the external serial port is left out.
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV) {
            ArrayList<DataLinkType> allDatalinks = rtkConfig.linkSettings.supportedModes;
            for (int i = 0; i < allDatalinks.size(); i++) {
                if (eWorkMode != WorkMode.Rover || allDatalinks.get(i) != DataLinkType.ExtendSerialPort) {
                    list.add(allDatalinks.get(i));
                }
            }
        } else {
            // The other command type always gets these two entries, whatever the work mode.
            list.add(DataLinkType.None);
            list.add(DataLinkType.ExtendSource);
        }

        return list;
    }

    @Override
    public ArrayList<StartUpMode> getStartUpModes() {
        ArrayList<StartUpMode> list = new ArrayList<>();

        list.add(StartUpMode.SINGLE);
        list.add(StartUpMode.REPEAT);
        list.add(StartUpMode.SURVEY_POINT);

        return list;
    }

    @Override
    public boolean fillDeviceInfo(ArrayList<String> itemNameList, ArrayList<String> itemValueList) {
        itemNameList.clear();
        itemValueList.clear();

        itemNameList.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
        itemValueList.add(deviceInfo.stationCode);

        itemNameList.add("PN");
        itemValueList.add(deviceInfo.stationName);

        itemNameList.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
        itemValueList.add(deviceInfo.firmwareVersion);

        itemNameList.add(AppHelper.getStringById(R.string.label_detail_device_info_model));
        itemValueList.add(deviceInfo.stationAlias);

        // The current-datalink row appears only for Base and Rover. Static and NULL roles omit it,
        // so the two lists can have five or six entries.
        if (rtkConfig.role == WorkMode.Base || rtkConfig.role == WorkMode.Rover) {
            itemNameList.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
            itemValueList.add(rtkConfig.linkSettings.workMode.getDisplayName());
        }

        itemNameList.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
        itemValueList.add(TextUtil.format2("%s%s", deviceInfo.batteryText.replace("%", ""), "%"));

        // The method always returns true, having filled both lists in step.
        return true;
    }

}
