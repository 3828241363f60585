/*
 * Drives a tilt-capable GNSS receiver over a line-based text protocol and turns its replies into
 * the inherited rtkConfig, deviceInfo and gnssConfig state. parseResponse takes each received
 * line: lines starting with '<' acknowledge or reject a command, and lines starting with '#' carry
 * receiver state. The '#' lines lose their checksum, are split into comma fields on the shared
 * sharedState splitter, and are dispatched on their first field, usually ending in an EventPoster
 * call. initialize() resets per-connection state and fills the radio-protocol list that #devinfo
 * parsing later searches by name. The getters then build option lists for the UI from the parsed
 * state.
 */
package com.melvilor.device.command;

import android.util.Base64;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.MountPointManager;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;
import java.util.Map;

import app.survey.config.CoordinateSystemType;
import app.survey.config.DataLinkType;
import app.survey.config.HeightMeasureMode;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.RtcmNodeType;
import app.survey.config.RtkConfig;
import app.survey.config.StartUpMode;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;
import app.event.EventPoster;
import app.event.ActivationCode;

import static com.melvilor.device.command.DeviceCommandBase.sharedState;

/**
 * Receiver adapter that reports every optional feature as supported except single base, and uses
 * its own parse type and tilt sensor type.
 */
public class TiltSurveyDevice extends DeviceManager {
    /**
     * These are static, so every instance and the static compute methods share the last #bubdata
     * reading. initialize() zeroes them.
     */
    private static double pitch = 0.0f;
    private static double heading = 0.0f;

    /**
     * Returns the last pitch in degrees worked out from a #bubdata record, or 0 after
     * initialize().
     */
    public static double getTiltAngle() {
        return pitch;
    }

    public static double getTiltDirection() {
        return heading;
    }

    /**
     * Set from field 6 of #version; initialize() sets it to 0, and getDataLinkTypes tests it to
     * decide whether TAP is offered.
     */
    public static float firmwareVersion = 1.0f;

    /**
     * This is -1 until a #rtkqual record arrives, and initialize() does not clear it.
     */
    private int rtkQuality = -1;

    /**
     * Holds field 3 of a finished "#tilt,calib,done" record, and only when that field is
     * non-empty, so an earlier result stays if a later one is blank.
     */
    public String tiltCalibResult = "";

    /**
     * Epoch counter from the last #rtkdata record, used to post how many epochs arrived since
     * then.
     */
    private int lastRtkEpoch = 0;

    /**
     * Last horizontal and vertical accuracy from #baseinfo "acc"; both at 0 means no earlier
     * reading, which keeps the first reading from posting a ping.
     */
    private int accHorizontal = 0;
    private int accVertical = 0;

    public boolean isSupportStaticRecord()
    {
        return true;
    }

    public boolean isSupportTilt()
    {
        return true;
    }

    public boolean isSupportRtkReset()
    {
        return true;
    }

    public boolean isSupportLicense()
    {
        return true;
    }

    public boolean isSupportSingleBase()
    {
        return false;
    }

    @Override
    public DeviceTypeEnum getTiltSensorType() {
        return DeviceTypeEnum.TYPE_TERSUS;
    }

    /**
     * The map is only emptied; this device puts no default settings in it.
     */
    @Override
    public void initValues(Map<String, String> settingsMap) {
        settingsMap.clear();
    }

    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_TERSUS;
    }

    /**
     * Must run before #devinfo records are parsed, because the radio-protocol list built at the
     * end is what those records are matched against by display name.
     */
    @Override
    public void initialize() {
        super.initialize();

        heading = 0.0f;
        pitch = 0.0f;
        firmwareVersion = 0.0f;

        lastRtkEpoch = 0;

        accHorizontal = 0;
        accVertical = 0;

        deviceInfo.deviceType = TiltMode.TiltSurvey;

        // Saving is turned on only when the coordinate sensor mode is INS, and off for any other
        // mode.
        final boolean bCoordinateSensorEnable = SystemConfig.getInstance().getCoordinateSensorMode() ==
                SensorMode.MODE_SENSOR_INS;
        DeviceLinkManager.getInstance().setSaveEnabled(bCoordinateSensorEnable);

        // Default base-info values; a #version record naming one of the two models it checks
        // replaces all of them.
        deviceInfo.baseInfo.pointName = "Oscar";
        deviceInfo.baseInfo.elevation = 0.023440000000000013;
        deviceInfo.baseInfo.scaleFactor = 0.024050000000000012;
        deviceInfo.baseInfo.easting = 0.0706;
        deviceInfo.baseInfo.northing = 0.0785;

        String frequencyList = SystemConfig.getInstance().getDefaultFrequencyString();
        // An empty configured frequency string falls back to a built-in list, which is longer for
        // the family that getConfig() reports.
        if (frequencyList.isEmpty()) {
            frequencyList = AppHelper.getConfig().isTersusFamily() ? "457.55|458.05|458.55|459.05|459.55|460.55|461.55|462.55|463.55|464.55|465.55" : "457.55|458.05|458.55|459.05|459.55|460.55|461.55|462.55";
        }
        // Frequencies are '|'-separated; the list is handed to the network settings for parsing.
        rtkConfig.linkSettings.networkSettings.parseFrequencies(frequencyList);

        // The description is a '|'-separated list whose first entry is the localized "no record"
        // text, followed by the three RINEX versions in the order #staticcfg maps to channels 1, 2
        // and 3.
        rtkConfig.staticSettings.description = String.format("%s|RINEX2.10|RINEX3.02|RINEX3.04",
                AppHelper.getStringById(R.string.string_no_record));

        // 6、网络差分类型
        diffTypes.clear();
        // The whole list is upper-cased, and its order fixes each format's position in
        // diffTypes.
        final String strCommandWithArray = "rtcm3.0|rtcm3.2|rtcm2.0|CMR|RTD".toUpperCase().trim();
        // The pipe is escaped because split takes a regular expression, and a bare "|" would split
        // between every character.
        final String[] strNameArray = strCommandWithArray.split("\\|");
        for (int i = 0; i < strNameArray.length; ++i) {
            diffTypes.add(strNameArray[i]);
        }

        // 7、电台协议
        radioProtocols.clear();

        // The first four protocols are built with the 4800, 9600 and 19200 baud list; their port
        // indexes 0 to 4 are what #devinfo stores as deviceType when a name matches.
        ArrayList<Integer> boadList = new ArrayList<>();
        boadList.add(4800);
        boadList.add(9600);
        boadList.add(19200);
        radioProtocols.add(new RadioProtocol("TRANSEOT", 0, boadList));
        radioProtocols.add(new RadioProtocol("TT450", 1, boadList));
        radioProtocols.add(new RadioProtocol("SOUTH", 2, boadList));
        radioProtocols.add(new RadioProtocol("SATEL", 3, boadList));

        // The same list object is emptied and refilled with 19200 alone for the last protocol.
        boadList.clear();
        boadList.add(19200);
        radioProtocols.add(new RadioProtocol("TRIMMK3", 4, boadList));
    }

    /**
     * Answers a command line with fixed reply text instead of sending it anywhere: "VERSION x"
     * gives "<VERSION x OK" followed by a canned #version record, "devinfo" and "staticcfg" give
     * an OK line plus canned records, and any other command gives an empty string.
     */
    @Override
    public String processCommand(Map<String, String> settingsMap, String receiveCommand)
    {
        // A local splitter is used here, so the shared splitter that parseResponse reads is left
        // untouched; the command is split on spaces, and the token after the command is echoed in
        // the VERSION reply.
        StringSplitter sharedState = new StringSplitter();
        sharedState.split(receiveCommand, " ");
        final String strCmd = sharedState.getString(0);
        final String strInfo = sharedState.getString(1);

        String strResult = "";
        if (strCmd.equals("VERSION"))
        {
            strResult += TextUtil.format2("<%s %s OK\r\n", strCmd, sharedState.getString(1));
            strResult +=String.format("#version,oscar,191303,75,1.0.0.424f6ca,1.0a,1*785414dd\r\n");
        }
        else if (strCmd.equals("devinfo")) {
            strResult += TextUtil.format2("<%s OK\r\n", strCmd);
            strResult += String.format("#devinfo,base,31.1904,121.593,40.2786,RTCM3.2,radio,9600,L,TRANSEOT,1*43fe972c\r\n");
        }
        else if (strCmd.equals("staticcfg")) {
            strResult += TextUtil.format2("<%s OK\r\n", strCmd);
            strResult += String.format("#staticcfg,off,0,1,10,1.8000,1,trs,rinex2.10,MTkxMzAz*3e3aa32c\r\n");
            strResult += String.format("#STATICFILEA,MTkxMzAzMTc5RTA1,57760,1*268f3f59\r\n");
        }
        return strResult;
    }

    // 接受接收机回应指令
    @Override
    public void parseResponse(String message) {
        // Lines starting with '<' are command replies: license replies post activation success or
        // failure, " NG " replies show an error toast, " OK" replies update the link type or work
        // mode, and then the method returns without reaching the '#' record parsing.
        if (0 == message.indexOf('<'))
        {
            // This check comes before the NG and OK branches, so a license reply never reaches
            // them; success needs " OK" somewhere after position 0.
            if (message.indexOf("<license-update ") >= 0)
            {
                EventPoster.postResult(message.indexOf(" OK") > 0 ? ActivationCode.CODE_ACTIVATION_SUCCESS : ActivationCode.CODE_ACTIVATION_FAILED);
            }
            else if (message.indexOf(" NG ") > 0) {
                // Splits on the whole " NG " token: for "<mode NG busy", field 0 is "<mode" and
                // field 1 is "busy".
                sharedState.split(message, " NG ");
                String strError = sharedState.getString(0);
                final String strInfo = sharedState.getString(1);
                // Both parts must be present, and the command part must be more than just the '<',
                // before any toast is shown.
                if (strError.length() > 1 && strInfo.length() > 0) {
                    if (AppHelper.isChineseLanguage()) {
                        if (strError.indexOf("<mode") >= 0)
                            AppHelper.showToastMessage("设置工作模式失败！", true);
                        else if (strError.indexOf("<roverlink") >= 0 || strError.indexOf("<baselink") >= 0)
                            AppHelper.showToastMessage("设置数据链失败！", true);
                        else if (strError.indexOf("<staticrecd") >= 0)
                            AppHelper.showToastMessage("设置静态记录失败！", true);
                        else if (strError.indexOf("<tilt") >= 0)
                            AppHelper.showToastMessage("设置惯导开关失败！", true);
                        else if (strError.indexOf("<rtkrst") >= 0)
                            AppHelper.showToastMessage("设置重新解算失败！", true);
                    } else {
                        if (strError.indexOf("<mode") >= 0 || strError.indexOf("<roverlink") >= 0 || strError.indexOf("<baselink") >= 0 ||
                                strError.indexOf("<staticrecd") >= 0 || strError.indexOf("<tilt") >= 0 || strError.indexOf("<rtkrst") >= 0) {
                            // Shows the receiver's reason followed by the command with its leading
                            // '<' dropped; "<mode NG busy" gives "busy(mode)".
                            AppHelper.showToastMessage(TextUtil.format2("%s(%s)", strInfo, strError.substring(1)), true);
                        }
                    }
                }
            }
            else if (message.indexOf(" OK") > 0)
            {
                // The link name is found by substring search in the order radio, cors, tersusnet,
                // pda, tap, so the first of these anywhere after position 0 wins; if none matches,
                // workMode keeps its old value.
                if (message.indexOf("<roverlink ") >= 0 || message.indexOf("<roverlink-") >= 0) {
                    if (message.indexOf("radio") > 0)
                        rtkConfig.linkSettings.workMode = DataLinkType.UHF;
                    else if (message.indexOf("cors") > 0) {
                        rtkConfig.linkSettings.workMode = DataLinkType.Network;
                        rtkConfig.linkSettings.ntripSettings.connectMode = ConnectMode.NTRIP;
                    } else if (message.indexOf("tersusnet") > 0) {
                        rtkConfig.linkSettings.workMode = DataLinkType.Network;
                        rtkConfig.linkSettings.ntripSettings.connectMode = ConnectMode.TERSUS_NET;
                    } else if (message.indexOf("pda") > 0 || message.indexOf("pdatersus") > 0) {
                        rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                    } else if (message.indexOf("tap") > 0) {
                        rtkConfig.linkSettings.workMode = DataLinkType.TAP;
                    }

                    // NMEA mode is 1 only when the link is TAP, and 0 for every other link,
                    // including one left unchanged.
                    DeviceLinkManager.getInstance().setNmeaMode((rtkConfig.linkSettings.workMode == DataLinkType.TAP) ? 1 : 0);

                } else if(message.indexOf("<mode ") >= 0 || message.indexOf("<mode-") >= 0) {
                    if (message.indexOf("rover") > 0)
                        rtkConfig.role = WorkMode.Rover;
                    else if (message.indexOf("base") > 0)
                        rtkConfig.role = WorkMode.Base;
                    else {
                        // A mode reply that names neither rover nor base clears the role and turns
                        // NMEA mode off.
                        DeviceLinkManager.getInstance().setNmeaMode(0);
                        rtkConfig.role = WorkMode.NULL;
                    }
                    EventPoster.postStart();
                }
            }
            return;
        }

        // 去掉末尾的校验码 "*xxxxxxxx"
        if (message.length() > 9 && '*' == message.charAt(message.length() - 9))
            message = message.substring(0, message.length() - 9);

        // From here on the checksum has been removed; these status records are passed on whole
        // with an index for each kind and are not split into fields.
        if (0 == message.indexOf("#datacast")) {
            EventPoster.postIndexedName(0, message);
            return;
        }
        if (0 == message.indexOf("#networkstat")) {
            EventPoster.postIndexedName(1, message);
            return;
        }
        if (0 == message.indexOf("#modemstat")) {
            EventPoster.postIndexedName(2, message);
            return;
        }
        // An exact comparison, so this matches only a bare "#wificfg" line with no fields after
        // it.
        if (message.equals("#wificfg")) {
            EventPoster.postIndexedName(64, message);
            return;
        }
        if (0 == message.indexOf("#REFCOORDSYSA") || 0 == message.indexOf("#OFFCOORDSYSA")) {
            // The CRLF that the line ending lost is added back before the bytes go to the
            // coordinate-system manager.
            final byte[] data = (message + "\r\n").getBytes();
            CoordSystemManager2.getInstance().applyData(data, data.length);
            return;
        }

        // The shared splitter keeps these fields for all the getString calls below; a record with
        // no field after its name is ignored.
        if (sharedState.split(message, ",") < 2)
            return;

        final String strCmd = sharedState.getString(0);
        if (strCmd.equals("#bubdata")) {
            // Each raw value is cut to a short before scaling by 0.001, so 1000 becomes 1.0 and
            // 866 becomes 0.866.
            final float A = (float) ((short) sharedState.getDouble(2) * 0.001);
            final float B = (float) ((short) sharedState.getDouble(3) * 0.001);
            final float C = (float) ((short) sharedState.getDouble(4) * 0.001);

            // With A=0, B=0.5, C=0.866, f is about 1.0, pitch is asin(0.5) = 30 degrees and
            // heading is atan2(0, 0.866) = 0. If all three values are 0, f is 0 and B/f is NaN,
            // which makes pitch NaN.
            final float f = (float) Math.sqrt(A * A + B * B + C * C);
            pitch = (float) (Math.asin(B / f) * 180.0f / Math.PI);
            heading = 0.0f;
            // Heading stays 0 when both A and C are close to zero, because atan2 gives no useful
            // direction there.
            if (Math.abs(A) + Math.abs(C) > 1.0e-8)
                heading = (float) (Math.atan2(A, C) * 180.0f / Math.PI);

            EventPoster.postPoint(heading, pitch);
        } else if (strCmd.equals("#version")) {
            // Fields 1 to 7 go to model alias, serial (field 2), battery text, firmware string,
            // hardware remark, numeric firmware version and part number; field 8 is not read.
            deviceInfo.stationAlias = sharedState.getString(1);

            deviceInfo.batteryText = sharedState.getString(3); // 电池电量

            deviceInfo.firmwareVersion = sharedState.getString(4);

            deviceInfo.stationRemark = sharedState.getString(5);

            firmwareVersion = (float) sharedState.getDouble(6);

            deviceInfo.stationName = sharedState.getString(7);

            // Only the first #version after the serial is cleared takes the serial and loads the
            // saved rover, base, link and GNSS settings for that serial, so a later #version does
            // not overwrite edits made since.
            if (deviceInfo.stationCode.isEmpty()) {
                deviceInfo.stationCode = sharedState.getString(2);
                RtkConfig savedConfig = DeviceSettingManager.getInstance().getRtkConfig(deviceInfo.stationCode);
                rtkConfig.roverSettings.copyFrom(savedConfig.roverSettings);
                rtkConfig.baseSettings.copyFrom(savedConfig.baseSettings);
                rtkConfig.linkSettings.copyFrom(savedConfig.linkSettings);

                this.gnssConfig.copyFrom(DeviceSettingManager.getInstance().getGnssConfig(deviceInfo.stationCode));
            }

            // The base-info values below are chosen by the model name in field 9 and overwrite
            // those set in initialize().
            final String strName = sharedState.getString(9);
            // Field 9 is compared without regard to case; a name matching neither branch keeps the
            // base-info defaults from initialize().
            if (strName.equalsIgnoreCase("Oscar")) {
                final String strShowName = AppHelper.isKoreanLanguage() ? "LUKA" : strName;

                deviceInfo.baseInfo.pointName = strShowName;
                deviceInfo.baseInfo.elevation = 0.09404000000000001;
                deviceInfo.baseInfo.scaleFactor = 0.09465000000000001;
                deviceInfo.baseInfo.easting = 0.0;
                deviceInfo.baseInfo.northing = 0.13;
            } else if (strName.equalsIgnoreCase("LUKA")) {
                deviceInfo.baseInfo.pointName = strName;
                // The alias and point name are replaced only for the two app ids checked here and
                // only when the UI language is Chinese.
                if ((AppId.APP_ID_SURVEY_TERSUS == AppHelper.getConfig() || AppId.APP_ID_SURVEY_TERSUS_BEIDOU == AppHelper.getConfig()) && AppHelper.isChineseLanguage()) {
                    deviceInfo.stationAlias = "TS10";
                    deviceInfo.baseInfo.pointName = "TS10";
                }

                deviceInfo.baseInfo.elevation = 0.08204;
                deviceInfo.baseInfo.scaleFactor = 0.07135;
                deviceInfo.baseInfo.easting = 0.0;
                deviceInfo.baseInfo.northing = 0.13;
            }

        } else if (strCmd.equals("#BAT")) {
            // 电池电量
            deviceInfo.batteryText = sharedState.getString(1);
        } else if (strCmd.equals("#devinfo")) {
            // Field 1 selects base, rover or neither. Each branch reads the following fields with
            // a moving index, because which fields are present depends on earlier ones.
            final String strMode = sharedState.getString(1);
            if (strMode.equalsIgnoreCase("base")) {
                rtkConfig.role = WorkMode.Base;

                // Traced with
                // "#devinfo,base,31.1904,121.593,40.2786,RTCM3.2,radio,9600,L,TRANSEOT,1": fields
                // 2 to 4 are the position, field 5 is the protocol, field 6 is "radio", then baud
                // 9600, power L, radio protocol TRANSEOT and channel 1.
                int index = 2;
                // "auto" takes the place of the three coordinate fields, so only one field is
                // skipped before the protocol.
                if (sharedState.getString(2).equalsIgnoreCase("auto")) {
                    rtkConfig.baseSettings.mode = StartUpMode.SINGLE;
                    index++;
                }else {
                    rtkConfig.baseSettings.mode = StartUpMode.REPEAT;
                    // Latitude, longitude and height are read in this order, and each read
                    // advances the index.
                    rtkConfig.baseSettings.baseCoord.setLatitude(sharedState.getDouble(index++));
                    rtkConfig.baseSettings.baseCoord.setLongitude(sharedState.getDouble(index++));
                    final double dHeight = sharedState.getDouble(index++);
                    rtkConfig.baseSettings.baseCoord.setHeight(dHeight);

                    // An invalid coordinate falls back to SINGLE start-up; a valid one has its
                    // height shifted by the current undulation from the live location cache.
                    if (!rtkConfig.baseSettings.baseCoord.isValid())
                        rtkConfig.baseSettings.mode = StartUpMode.SINGLE;
                    else
                        rtkConfig.baseSettings.baseCoord.setHeight(dHeight + LiveLocationCache.getInstance().getUndulation());
                }

                rtkConfig.baseSettings.protocol = sharedState.getString(index++);
                final String strDataLink = sharedState.getString(index++);
                DataLinkType eDataLink = DataLinkType.UHF;
                // radio/cors/tersusnet/uart
                if (strDataLink.equalsIgnoreCase("radio")) {
                    rtkConfig.linkSettings.networkSettings.baudRate = sharedState.getInt(index++);

                    // Power letter "H" gives High and "M" gives Medium; any other value, including
                    // "L" or an empty field, gives Low.
                    final String strPowerLevel = sharedState.getString(index++);
                    if (strPowerLevel.equals("H"))
                        rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
                    else if (strPowerLevel.equals("M"))
                        rtkConfig.linkSettings.networkSettings.power = RadioPower.Medium;
                    else
                        rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;

                    // The index is not advanced here, which is why the channel and frequency reads
                    // below use pre-increment. If no display name matches, deviceType keeps its
                    // old value.
                    final String strPrototal = sharedState.getString(index);
                    for (int i = 0; i < radioProtocols.size(); ++i) {
                        if (radioProtocols.get(i).getDisplayName().equalsIgnoreCase(strPrototal)) {
                            rtkConfig.linkSettings.networkSettings.deviceType = radioProtocols.get(i).getPortIndex();
                            break;
                        }
                    }

                    rtkConfig.linkSettings.networkSettings.setChannel(sharedState.getInt(++index));

                    // The value is used as a frequency only above 200; anything at or below 200
                    // leaves the frequency unchanged.
                    final double dRadioDistance = sharedState.getDouble(++index);
                    if (dRadioDistance > 200)
                        rtkConfig.linkSettings.networkSettings.setFrequency(dRadioDistance);

                } else if (strDataLink.equalsIgnoreCase("cors")) {
                    eDataLink = DataLinkType.Network;

                    rtkConfig.linkSettings.ntripSettings.connectMode = ConnectMode.NTRIP;
                    rtkConfig.linkSettings.ntripSettings.host = sharedState.getString(index++);
                    rtkConfig.linkSettings.ntripSettings.port = sharedState.getInt(index++);
                    rtkConfig.linkSettings.ntripSettings.baseMountPoint = sharedState.getString(index++);
                    // The password field arrives Base64 encoded and is decoded without line
                    // wrapping.
                    rtkConfig.linkSettings.ntripSettings.password = new String(Base64.decode(sharedState.getString(index++).getBytes(), Base64.NO_WRAP));
                } else if (strDataLink.equalsIgnoreCase("tersusnet")) {
                    eDataLink = DataLinkType.Network;
                    rtkConfig.linkSettings.ntripSettings.connectMode = ConnectMode.TERSUS_NET;

                } else if (strDataLink.equalsIgnoreCase("uart")) {
                    eDataLink = DataLinkType.ExtendSerialPort;
                    rtkConfig.linkSettings.radioSettings.baudRate = sharedState.getInt(index++);
                } else if (strDataLink.equalsIgnoreCase("pda")) {
                    eDataLink = DataLinkType.ExtendSource;
                } else if (strDataLink.equalsIgnoreCase("tap"))
                    eDataLink = DataLinkType.TAP;

                // Link types not listed above, such as an unknown name, keep the default UHF set
                // before the checks.
                DeviceLinkManager.getInstance().setNmeaMode((eDataLink == DataLinkType.TAP) ? 1 : 0);

                rtkConfig.linkSettings.workMode = eDataLink;
            }
            else if (strMode.equalsIgnoreCase("rover"))
            {
                rtkConfig.role = WorkMode.Rover;

                int index = 2;

                final String strDataLink = sharedState.getString(index++);
                // The rover default is ExtendSource, so "pda", "pdatersus" and unknown link names
                // all end up as ExtendSource.
                DataLinkType eDataLink = DataLinkType.ExtendSource;
                // radio/cors/tersusnet/ppp/pda
                if (strDataLink.equalsIgnoreCase("radio"))
                {
                    eDataLink = DataLinkType.UHF;

                    rtkConfig.linkSettings.networkSettings.baudRate = sharedState.getInt(index++);

                    final String strPrototal = sharedState.getString(index++);
                    for (int i = 0; i < radioProtocols.size(); ++i) {
                        if (radioProtocols.get(i).getDisplayName().equalsIgnoreCase(strPrototal)) {
                            rtkConfig.linkSettings.networkSettings.deviceType = radioProtocols.get(i).getPortIndex();
                            break;
                        }
                    }

                    rtkConfig.linkSettings.networkSettings.setChannel(sharedState.getInt(index++));

                    final double dRadioDistance = sharedState.getDouble(index++);
                    if (dRadioDistance > 200)
                        rtkConfig.linkSettings.networkSettings.setFrequency(dRadioDistance);

                } else if (strDataLink.equalsIgnoreCase("tersusnet")) {
                    eDataLink = DataLinkType.Network;
                    rtkConfig.linkSettings.ntripSettings.connectMode = ConnectMode.TERSUS_NET;

                    // Account and numeric channel are read only to step past those fields; only
                    // the third field is stored, as the mount point.
                    final String strAccount = sharedState.getString(index++);
                    final int nTempChannel = sharedState.getInt(index++);
                    final String strChannel = sharedState.getString(index++);
                    rtkConfig.linkSettings.ntripSettings.mountpoint = strChannel;
                } else if (strDataLink.equalsIgnoreCase("cors")) {
                    eDataLink = DataLinkType.Network;

                    final String strIp = sharedState.getString(index++);
                    final int nPort = sharedState.getInt(index++);
                    // When the host field is this fixed literal, the port picks the coordinate
                    // type (8002 WGS84, 8003 ITRF2008, anything else CGCS2000), and the next field
                    // picks the node type.
                    if (strIp.equals("CMCC")) {
                        rtkConfig.linkSettings.ntripSettings.connectMode = ConnectMode.CMCC_TERSUS;

                        if (nPort == 8002)
                            rtkConfig.linkSettings.ntripSettings.coordType = CoordinateSystemType.TYPE_WGS84;
                        else if (nPort == 8003)
                            rtkConfig.linkSettings.ntripSettings.coordType = CoordinateSystemType.TYPE_ITRF2008;
                        else
                            rtkConfig.linkSettings.ntripSettings.coordType = CoordinateSystemType.TYPE_CGCS2000;

                        // Any mount point name that is not one of the listed ones gives
                        // TYPE_NODE_11, the same as the last name listed.
                        final String strPoint = sharedState.getString(index++);
                        if (strPoint.equals("RTCM33_GRC"))
                            rtkConfig.linkSettings.ntripSettings.nodeType = RtcmNodeType.TYPE_NODE_1;
                        else if (strPoint.equals("RTCM33_GRCE"))
                            rtkConfig.linkSettings.ntripSettings.nodeType = RtcmNodeType.TYPE_NODE_3;
                        else if (strPoint.equals("RTCM33_GRCEpro"))
                            rtkConfig.linkSettings.ntripSettings.nodeType = RtcmNodeType.TYPE_NODE_4;
                        else if (strPoint.equals("RTCM33_GR"))
                            rtkConfig.linkSettings.ntripSettings.nodeType = RtcmNodeType.TYPE_NODE_9;
                        else if (strPoint.equals("RTCM33_GRCEJ"))
                            rtkConfig.linkSettings.ntripSettings.nodeType = RtcmNodeType.TYPE_NODE_11;
                        else
                            rtkConfig.linkSettings.ntripSettings.nodeType = RtcmNodeType.TYPE_NODE_11;
                        rtkConfig.linkSettings.ntripSettings.username = sharedState.getString(index++);
                    } else {
                        rtkConfig.linkSettings.ntripSettings.connectMode = ConnectMode.NTRIP;

                        rtkConfig.linkSettings.ntripSettings.host = strIp;
                        rtkConfig.linkSettings.ntripSettings.port = nPort;

                        rtkConfig.linkSettings.ntripSettings.mountpoint = sharedState.getString(index++);
                        rtkConfig.linkSettings.ntripSettings.username = sharedState.getString(index++);

                        // Same Base64 decoding as the base-side password.
                        rtkConfig.linkSettings.ntripSettings.password = new String(Base64.decode(sharedState.getString(index++).getBytes(), Base64.NO_WRAP));
                    }
                }
                else if (strDataLink.equalsIgnoreCase("pda")) {
                } else if (strDataLink.equalsIgnoreCase("pdatersus")) {

                } else if (strDataLink.equalsIgnoreCase("ppp") || strDataLink.equalsIgnoreCase("tap")) {
                    eDataLink = DataLinkType.TAP;
                }

                // Unlike the base branch, NMEA mode is set after workMode is stored and is read
                // back from it.
                rtkConfig.linkSettings.workMode = eDataLink;

                DeviceLinkManager.getInstance().setNmeaMode((rtkConfig.linkSettings.workMode == DataLinkType.TAP) ? 1 : 0);
            }
            else {
                rtkConfig.role = WorkMode.NULL;
            }

            // Posted after every #devinfo record, including one whose mode is neither base nor
            // rover.
            EventPoster.postStart();
        } else if (strCmd.equals("#staticcfg")) {
            // Field 1 is checked twice: "auto" sets autoSave, and any value except "off" enables
            // static recording, so "auto" sets both.
            rtkConfig.staticSettings.autoSave = sharedState.getString(1).equalsIgnoreCase("auto");

            rtkConfig.staticSettings.enabled = !sharedState.getString(1).equalsIgnoreCase("off");

            // Traced with "#staticcfg,off,0,1,10,1.8000,1,trs,rinex2.10,...": maxRange 0*60 = 0,
            // timeout 1*1000 = 1000, decimals 10, height 1.8, mode code 1, channel 1. Field 7 is
            // not read.
            rtkConfig.staticSettings.maxRange = sharedState.getInt(2) * 60;

            rtkConfig.staticSettings.timeout = (int) (sharedState.getDouble(3) * 1000.0);

            rtkConfig.staticSettings.decimals = sharedState.getInt(4);

            rtkConfig.staticSettings.heightSettings.setHeight(sharedState.getDouble(5));

            // Height code 1 gives PHASE_CENTER, code 2 gives UPRIGHT_DEVICE_BOTTON, and any other
            // code gives the slant mode.
            HeightMeasureMode eHeightMode = HeightMeasureMode.PHASE_CENTER;
            if (sharedState.getInt(6) == 2)
                eHeightMode = HeightMeasureMode.UPRIGHT_DEVICE_BOTTON;
            else if (sharedState.getInt(6) != 1)
                eHeightMode = HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE;

            // These codes index rinexFormatNames as set in initialize(). Code 0 is the "no record"
            // entry.
            if (sharedState.getString(8).equalsIgnoreCase("rinex2.10"))
                rtkConfig.staticSettings.channel = 1;
            else if (sharedState.getString(8).equalsIgnoreCase("rinex3.02"))
                rtkConfig.staticSettings.channel = 2;
            else if (sharedState.getString(8).equalsIgnoreCase("rinex3.04"))
                rtkConfig.staticSettings.channel = 3;
            else
                rtkConfig.staticSettings.channel = 0;

            rtkConfig.staticSettings.heightSettings.setMode(eHeightMode);

            // The point name in field 9 is Base64 encoded and is stored after decoding.
            rtkConfig.staticSettings.pointName = new String(Base64.decode(sharedState.getString(9).getBytes(), Base64.NO_WRAP));
        } else if (strCmd.equals("#STATICFILEA")) {
            // Field 1 is the Base64-encoded file name, field 2 its size in bytes, and field 3 the
            // recording time in minutes as shown in the text.
            final String fileName = new String(Base64.decode(sharedState.getString(1).getBytes(), Base64.NO_WRAP));
            int fileSize = sharedState.getInt(2);
            final int time = sharedState.getInt(3);

            // Sizes below 1024 are shown in bytes and sizes below 1048576 in KB to three decimals;
            // 57760 gives 57760/1024 = 56.40625, shown as "56.406KB".
            String fileSizeString = fileSize < 1024 ? TextUtil.format2("%dB", fileSize) : (fileSize < 1024 * 1024 ? TextUtil.format2("%.3fKB", fileSize / 1024.0) :
                    TextUtil.format2("%.3fMB", fileSize / 1024.0 / 1024.0));
            rtkConfig.staticSettings.recordInfo = String.format("%s[%d min]:%s[%s]", AppHelper.getStringById(R.string.SYS_STATIC_IN_REC), time, fileName, fileSizeString);
            // recordTime is the minutes field multiplied by 60, so 1 gives 60.
            rtkConfig.staticSettings.recordTime = time * 60;
            EventPoster.postRequest();
        } else if (strCmd.equals("#ecutoff")) {
            // The base elevation mask and the rover poll interval both take the value in field 1.
            rtkConfig.baseSettings.elevationMask = sharedState.getInt(1);
            rtkConfig.roverSettings.pollInterval = sharedState.getInt(1);
        } else if (strCmd.equals("#rtkqual")) {
            rtkQuality = sharedState.getInt(1);
        } else if (strCmd.equals("#baseinfo")) {
            // Fields are key/value pairs scanned from field 1; each known key advances i past its
            // value, and an unknown key is skipped alone.
            for (int i = 1; i < sharedState.getCount(); ++i) {
                final String strMode = sharedState.getString(i);
                if (strMode.equals("bat")) {
                    deviceInfo.heightSystem = sharedState.getString(++i);
                } else if (strMode.equals("format")) {
                    deviceInfo.minSatellites = sharedState.getInt(++i);
                } else if (strMode.equals("SV")) {
                    deviceInfo.maxSatellites = sharedState.getInt(++i);
                } else if (strMode.equals("acc")) {
                    final int horizontal = sharedState.getInt(++i);
                    final int vertical = sharedState.getInt(++i);
                    // A ping is posted only if an earlier reading exists and either axis moved by
                    // more than 20: (10,15) followed by (40,15) changes by 30 and posts one, while
                    // the first reading after (0,0) posts none.
                    if (Math.abs(accHorizontal) + Math.abs(accVertical) > 0) {
                        if (Math.abs(accHorizontal - horizontal) > 20 || Math.abs(accVertical - vertical) > 20)
                            EventPoster.postPing();
                    }

                    accHorizontal = horizontal;
                    accVertical = vertical;
                    // 跳过 acc 后的第三个字段
                    ++i;
                }
            }
        } else if (strCmd.equals("#rtkdata")) {
            // If the counter goes backwards, last is reset to the new value, so that record posts
            // nothing. Otherwise a change posts the gap: last 100 and new 103 posts 3, and the
            // first record after initialize() posts the whole epoch number.
            final int nEpoch = sharedState.getInt(2);
            if (lastRtkEpoch > nEpoch)
                lastRtkEpoch = nEpoch;
            if (lastRtkEpoch != nEpoch) {
                EventPoster.postFeature(nEpoch - lastRtkEpoch, rtkConfig.role, true);

                lastRtkEpoch = nEpoch;
            }
        } else if (strCmd.equals("#tilt")) {
            // Only "calib" records are handled. "done" posts 100, "error" or "fail" post -1,
            // "warning" posts -2, and any other value is read as an integer progress, so "45"
            // posts 45.
            if (sharedState.getString(1).equalsIgnoreCase("calib")) {
                final String strValue = sharedState.getString(2);
                if (strValue.equalsIgnoreCase("done")) {
                    if (!sharedState.getString(3).isEmpty())
                        tiltCalibResult = sharedState.getString(3);

                    EventPoster.postScale(100.0f);
                } else if (strValue.equalsIgnoreCase("error") || strValue.equalsIgnoreCase("fail"))
                    EventPoster.postScale(-1.0f);
                else if (strValue.equalsIgnoreCase("warning"))
                    EventPoster.postScale(-2.0f);
                else
                    EventPoster.postScale(sharedState.getInt(2));

            }
        } else if (strCmd.equals("#license")) {
            deviceInfo.siteNote = sharedState.getString(1);
        } else if (strCmd.equals("#licnotify")) {
            deviceInfo.channelId = sharedState.getInt(1);
        } else if (strCmd.equals("#mask")) {
            // Each system is disabled when its short name appears anywhere in the whole line, not
            // only in a particular field.
            this.gnssConfig.gpsEnabled = !message.contains("gps");
            this.gnssConfig.glonassEnabled = !message.contains("glo");
            this.gnssConfig.beidouEnabled = !message.contains("bds");
            this.gnssConfig.galileoEnabled = !message.contains("gal");
            this.gnssConfig.qzssEnabled = !message.contains("qzss");
        } else if (strCmd.equals("#ntripsrctbl")) {
            String mountPointList = "";
            // 挂载点从第 3 个字段开始
            for (int i = 3; i < sharedState.getCount(); ++i) {
                if (!mountPointList.isEmpty())
                    mountPointList += "|";
                mountPointList += sharedState.getString(i);
            }
            // Fields from index 3 are joined with '|' behind a fixed header, so fields "A" and "B"
            // give "@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK,A|B"; with no such fields the line ends in
            // "OK,".
            mountPointList = "@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK," + mountPointList;
            MountPointManager.getInstance().parseMountPointLine(mountPointList);

            EventPoster.postVisible(true);
        }
    }

    /**
     * Uses the static pitch and heading from the last #bubdata record, so it returns 0 before any
     * reading arrives.
     */
    public static double computeAzimuthOffset() {
        final double currentPitch = pitch * Math.PI / 180.0f;
        final double currentHeading = heading * Math.PI / 180.0f;
        // The sin(0) terms drop out, leaving dX = sin(pitch)·cos(heading) and dY = -sin(heading).
        // Pitch 30 and heading 0 give dX = 0.5 and dY = 0, so the result is 0 - 180 = -180.
        final double dX = Math.cos(0.0) * Math.sin(currentPitch) * Math.cos(currentHeading) + Math.sin(0.0) * Math.sin(currentHeading);
        final double dY = Math.sin(0.0) * Math.sin(currentPitch) * Math.cos(currentHeading) - Math.cos(0.0) * Math.sin(currentHeading);

        // When dX is nearly zero, for example with pitch 0 or heading 90, the method returns 0
        // instead of an angle.
        if (Math.abs(dX) > 1.0e-15)
            return Math.atan2(dY, dX) * 180.0f / Math.PI - 180.0f;
        else
            return 0.0f;
    }

    public static double computeAngularDistance() {
        final double currentPitch = pitch * Math.PI / 180.0f;
        final double currentHeading = heading * Math.PI / 180.0f;
        // Pitch 30 with heading 0 gives acos(cos 30°) = 30 degrees; pitch 0 with heading 90 gives
        // acos(0) = 90 degrees.
        return Math.acos(Math.cos(currentPitch) * Math.cos(currentHeading)) * 180 / Math.PI;
    }

    @Override
    public ArrayList<RadioPower> getRadioPowers() {
        ArrayList<RadioPower> list = new ArrayList<>();
        list.add(RadioPower.Low);
        list.add(RadioPower.Medium);
        list.add(RadioPower.High);
        return list;
    }

    @Override
    public ArrayList<ConnectMode> getConnectModes(WorkMode eWorkMode) {
        ArrayList<ConnectMode> list = new ArrayList<>();
        list.add(ConnectMode.NTRIP);
        list.add(ConnectMode.TERSUS_NET);
        if (eWorkMode == WorkMode.Rover && AppHelper.isChineseCustomLanguage())
            list.add(ConnectMode.CMCC_TERSUS);
        return list;
    }

    @Override
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode eWorkMode) {
        // Network and ExtendSource are offered in every case. UHF needs the radio flag or a part
        // number whose fourth character from the end is not '0', as in "ABC1234", where '1' adds
        // UHF. The serial port is offered only for Base.
        ArrayList<DataLinkType> list = new ArrayList<>();
        list.add(DataLinkType.Network);

        final String strFirmwareVersion = deviceInfo.stationName;
        // PN 倒数第四位不为0，或已检测到电台
        if (strFirmwareVersion.length() > 4 && strFirmwareVersion.charAt(strFirmwareVersion.length() - 4) != '0' ||
                deviceInfo.radioEnabled) {
            list.add(DataLinkType.UHF);
        }

        if (WorkMode.Base == eWorkMode)
            list.add(DataLinkType.ExtendSerialPort);

        list.add(DataLinkType.ExtendSource);

        // TAP is offered only to a rover whose numeric firmware is below 1.0 or at least 2.0: 1.5
        // gets no TAP, 2.0 does, and the 0 set by initialize() before any #version does as well.
        if (WorkMode.Rover == eWorkMode && (firmwareVersion < 1.0f || firmwareVersion >= 2.0f))
            list.add(DataLinkType.TAP);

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
    public boolean fillDeviceInfo(ArrayList<String> nameList, ArrayList<String> valueList) {
        // Both lists are cleared and then filled in matching order, so each name lines up with its
        // value by position. The method returns true in every case.
        nameList.clear();
        valueList.clear();

        nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
        valueList.add(deviceInfo.stationCode);
        nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_model));
        valueList.add(deviceInfo.stationAlias);
        nameList.add("PN");
        valueList.add(deviceInfo.stationName);
        nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_hardware_version));
        valueList.add(deviceInfo.stationRemark);
        nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
        valueList.add(deviceInfo.firmwareVersion);
        nameList.add(AppHelper.getStringById(R.string.label_activate_time));
        valueList.add(deviceInfo.siteNote);
        // The current data-link row appears only when the role is Base or Rover.
        if (WorkMode.Base == rtkConfig.role || WorkMode.Rover == rtkConfig.role) {
            nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
            valueList.add(rtkConfig.linkSettings.workMode.getDisplayName());
        }

        nameList.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
        String strPower = deviceInfo.batteryText;
        if (null != strPower) {
            // "80|60" becomes "A: 80%|B: 60%", and a missing half counts as 0. A single value has
            // any '%' removed and one added, so "75%" and "75" both become "75%"; a null stays
            // null.
            if (strPower.contains("|")) {
                final String[] batteryList = strPower.split("\\|");
                int batteryA = 0;
                if (null != batteryList && batteryList.length > 0) {
                    batteryA = NumberParser.parseInt(batteryList[0]);
                }
                int batteryB = 0;
                if (null != batteryList && batteryList.length > 1) {
                    batteryB = NumberParser.parseInt(batteryList[1]);
                }
                strPower = TextUtil.format2("A: %d%s|B: %d%s", batteryA, "%", batteryB, "%");
            } else {
                strPower = TextUtil.format2("%s%s", strPower.replace("%", ""), "%");
            }
        }
        valueList.add(strPower);

        return true;
    }

    /**
     * Returns -1 until a #rtkqual record has been parsed.
     */
    @Override
    public int getRtkQuality()
    {
        return rtkQuality;
    }
}
