/*
 * Interprets text replies from a receiver and turns them into device info, RTK settings and shared
 * option lists, and reports the receiver's fixed capabilities to the rest of the app.
 * parseResponse first checks three free-text reply forms by substring. Any other reply is split on
 * semicolons into sharedState and dispatched on its header field. initialize resets the role to
 * NULL and rebuilds the static protocol, differential-source and PPP-source lists. It must
 * therefore run before replies arrive: the first work-status reply then fixes the role, and a
 * later protocol reply can trim the protocol list. fillDeviceInfo reads what parseResponse stored
 * and builds paired label and value lists for display.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.TenantAppConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.DeviceConnectConfig;

import app.advert.ActivationManager;
import app.event.EventPoster;
import app.survey.config.DataLinkType;
import app.survey.config.HeightMeasureMode;
import app.survey.config.PppSourceItem;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.RtkConfig;
import app.survey.config.StartUpMode;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;
import java.util.Map;

public class GecnCommand extends DeviceManager
{
    /**
     * Count taken from the "Registered Function Number:" reply; stays 0 until that reply arrives
     * and is read through getFunctionNumber.
     */
    private int functionNumber = 0;
    private int statusCode = 0;

    public long lastResetTime = 0;

    public GecnCommand()
    {
    }

    @Override
    public void parseResponse(String responseContent)
    {
        // The three free-text forms are tested before the semicolon split, and each returns early,
        // so such a reply never reaches the header dispatch below.
        int pos = responseContent.indexOf("Registered Function Number:");
        if (pos >= 0) {
            // Takes the text after the first colon and cuts it at the first dot past index 0, e.g.
            // "Registered Function Number: 12.0" gives "12.0" and then "12".
            String content = responseContent.substring(responseContent.indexOf(':') + 1).trim();
            if (content.indexOf('.') > 0) {
                content = content.substring(0, content.indexOf('.'));
            }

            functionNumber = NumberParser.parseInt(content);
            return;
        } else if (responseContent.indexOf("Function:") >= 0) {
            // The "> 0" tests require each marker to appear after the start of the reply, so a
            // reply beginning with "ROVER" is ignored here.
            if (responseContent.indexOf("ROVER") > 0) {
                if (responseContent.indexOf("Expired time") > 0 || responseContent.indexOf("Status") > 0) {
                    // An open status stores a fixed string. Otherwise the text after the last
                    // colon is kept with hyphens removed, e.g. "...: 12-34" gives "1234";
                    // fillDeviceInfo shows siteNote as the activation time.
                    if (responseContent.indexOf("Open") > 0 || responseContent.indexOf("open") > 0) {
                        this.deviceInfo.siteNote = "29991231";
                    } else {
                        this.deviceInfo.siteNote = responseContent
                                .substring(responseContent.lastIndexOf(':') + 1)
                                .replace("-", "")
                                .trim();
                    }
                }
            } else if (responseContent.indexOf("ZONEGLOBAL") > 0) {
                if (responseContent.indexOf("Status") > 0) {
                    // The text after the last colon is stored untrimmed, so any leading space is
                    // kept.
                    this.deviceInfo.ownerName = responseContent.substring(responseContent.lastIndexOf(':') + 1);
                }
            }
            return;
        } else if (responseContent.indexOf("ID:") == 0) {
            this.deviceInfo.stationName =
                    responseContent.substring(responseContent.indexOf(':') + 1, responseContent.indexOf(' ')).trim();
            this.deviceInfo.channelName = responseContent.substring(responseContent.lastIndexOf(':') + 1).trim();
            return;
        }

        // Replies with fewer than three fields are dropped, so every structured header below needs
        // at least a header and two values.
        int count = sharedState.split(responseContent, ";");
        if (count < 3) {
            return;
        }

        String header = sharedState.getString(0);
        if (header.equals("@GECNPW")) {
            this.deviceInfo.enabled = sharedState.getBoolean(1);
            this.deviceInfo.batteryText = sharedState.getString(2);
        } else if (header.equals("@GECNPV")) {
            boolean isParkVisionEnabled = false;
            // Checks only the even fields 2, 4, 6 and so on, stopping before the last field; with
            // 7 fields it checks 2 and 4.
            for (int i = 2; i < count - 1; i += 2) {
                if (sharedState.getInt(i) == 3003) {
                    isParkVisionEnabled = true;
                    break;
                }
            }

            // Rebuilds the static list that initialize filled. The first entry depends on the app
            // id, and the other three are added only when code 3003 was not found.
            DeviceManager.radioProtocols.clear();
            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP) {
                DeviceManager.radioProtocols.add(new RadioProtocol("alpha-5", 3));
            } else {
                DeviceManager.radioProtocols.add(new RadioProtocol("Transparent", 3));
            }
            if (!isParkVisionEnabled) {
                DeviceManager.radioProtocols.add(new RadioProtocol("MAC", 1));
                DeviceManager.radioProtocols.add(new RadioProtocol("South", 4));
                DeviceManager.radioProtocols.add(new RadioProtocol("TRIM450S", 2));
            }

        } else if (header.equals("@GECNMB")) {
            this.deviceInfo.enabled = sharedState.getBoolean(1);
            this.deviceInfo.batteryText = sharedState.getString(2);
            // Fields 3 to 7 are read and their values discarded.
            sharedState.getInt(3);
            sharedState.getInt(4);
            sharedState.getInt(5);
            sharedState.getInt(6);
            sharedState.getInt(7);

            int workStatus = sharedState.getInt(8);

            this.statusCode = sharedState.getInt(9);

            // The role is taken only while it is still NULL, that is from the first report after
            // initialize. A 1 gives Base and a 3 gives Rover; any other value leaves NULL, so a
            // later reply can still set it.
            if (this.rtkConfig.role == WorkMode.NULL) {
                switch (workStatus) {
                    case 1:
                        this.rtkConfig.role = WorkMode.Base;
                        break;
                    case 3:
                        this.rtkConfig.role = WorkMode.Rover;
                        break;

                    default:
                        break;
                }
            }

        } else if (header.equals("@GECNSI")) {
            // Field 2 holds a model code. Each test checks whether the code occurs anywhere in a
            // slash-separated list, and the first hit wins; e.g. "T3" already matches the second
            // list and becomes "T300".
            this.deviceInfo.stationAlias = sharedState.getString(2);
            if ("621/A07".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "G200";
            } else if ("T31/T32/A04/A05".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "T300";
            } else if ("T33/A03/A06".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "T300 Plus";
            } else if ("T36".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "T30";
            } else if ("T41/A20".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "N5";
            } else if ("T51/N09".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "N6";

                // 企业配置
                if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_SINGULAR) {
                    this.deviceInfo.stationAlias = "Y1";
                } else if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_FENNEL_CONSTRUCT) {
                    this.deviceInfo.stationAlias = "FGS200";
                } else if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_GEOMATOS) {
                    this.deviceInfo.stationAlias = "GHG100";
                } else if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_SUNNAV) {
                    this.deviceInfo.stationAlias = "S12";
                }
            } else if ("T42".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "T30";
            } else if ("A21/A26".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "N5";
            } else if ("A25".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "T30";
            } else if ("N01".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "T300 Plus";
            } else if ("A27".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "T300";
            } else if ("P01".indexOf(this.deviceInfo.stationAlias) >= 0) {
                this.deviceInfo.stationAlias = "P01";
            } else {
                // An unmatched code is kept as the alias unless the factory type is one of these
                // two, which turn it into "Y1".
                if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_SINGULAR
                        || DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_SUNNAV) {
                    this.deviceInfo.stationAlias = "Y1";
                }
            }

            // This factory type overrides whatever alias was chosen above. Every other alias then
            // gets its own antenna offsets; elevation and scaleFactor are equal except for Y1, P01
            // and N6.
            if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_ALPHA) {
                this.deviceInfo.stationAlias = "Alpha5";
                this.deviceInfo.baseInfo.pointName = this.deviceInfo.stationAlias;
                this.deviceInfo.baseInfo.elevation = 0.0425;
                this.deviceInfo.baseInfo.scaleFactor = 0.0425;
                this.deviceInfo.baseInfo.easting = 0.0185;
                this.deviceInfo.baseInfo.northing = 0.0690;
            } else if (this.deviceInfo.stationAlias.equalsIgnoreCase("G200")) {
                this.deviceInfo.baseInfo.pointName = "G200";
                this.deviceInfo.baseInfo.elevation = 0.0230;
                this.deviceInfo.baseInfo.scaleFactor = 0.0230;
                this.deviceInfo.baseInfo.easting = 0.0530;
                this.deviceInfo.baseInfo.northing = 0.0760;
            } else if (this.deviceInfo.stationAlias.equalsIgnoreCase("T300")) {
                this.deviceInfo.baseInfo.pointName = "T300";
                this.deviceInfo.baseInfo.elevation = 0.0373;
                this.deviceInfo.baseInfo.scaleFactor = 0.0373;
                this.deviceInfo.baseInfo.easting = 0.07529999999999999;
                this.deviceInfo.baseInfo.northing = 0.0790;
            } else if (this.deviceInfo.stationAlias.equalsIgnoreCase("T300 Plus")) {
                this.deviceInfo.baseInfo.pointName = "T300 Plus";
                this.deviceInfo.baseInfo.elevation = 0.03270000000000001;
                this.deviceInfo.baseInfo.scaleFactor = 0.03270000000000001;
                this.deviceInfo.baseInfo.easting = 0.0707;
                this.deviceInfo.baseInfo.northing = 0.0790;
            } else if (this.deviceInfo.stationAlias.equalsIgnoreCase("T30")) {
                this.deviceInfo.baseInfo.pointName = "T30";
                this.deviceInfo.baseInfo.elevation = 0.0287;
                this.deviceInfo.baseInfo.scaleFactor = 0.0287;
                this.deviceInfo.baseInfo.easting = 0.06670000000000001;
                this.deviceInfo.baseInfo.northing = 0.0775;
            } else if (this.deviceInfo.stationAlias.equalsIgnoreCase("N5")) {
                this.deviceInfo.baseInfo.pointName = "N5";
                this.deviceInfo.baseInfo.elevation = 0.0337;
                this.deviceInfo.baseInfo.scaleFactor = 0.0337;
                this.deviceInfo.baseInfo.easting = 0.0717;
                this.deviceInfo.baseInfo.northing = 0.0775;
            } else if (this.deviceInfo.stationAlias.equalsIgnoreCase("N3")) {
                this.deviceInfo.baseInfo.pointName = "N3";
                this.deviceInfo.baseInfo.elevation = 0.0337;
                this.deviceInfo.baseInfo.scaleFactor = 0.0337;
                this.deviceInfo.baseInfo.easting = 0.0717;
                this.deviceInfo.baseInfo.northing = 0.0775;
            } else if (this.deviceInfo.stationAlias.equalsIgnoreCase("Y1")) {
                // Under this factory type the Y1 alias is renamed again, while the offsets below
                // stay the same.
                if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_SUNNAV) {
                    this.deviceInfo.stationAlias = "S12";
                    this.deviceInfo.baseInfo.pointName = this.deviceInfo.stationAlias;
                } else {
                    this.deviceInfo.baseInfo.pointName = "Y1";
                }
                this.deviceInfo.baseInfo.elevation = 0.0340;
                this.deviceInfo.baseInfo.scaleFactor = 0.0167;
                this.deviceInfo.baseInfo.easting = 0.0380;
                this.deviceInfo.baseInfo.northing = 0.0615;
            } else if (this.deviceInfo.stationAlias.equalsIgnoreCase("P01")) {
                this.deviceInfo.baseInfo.pointName = "P01";
                this.deviceInfo.baseInfo.elevation = 0.033299999999999996;
                this.deviceInfo.baseInfo.scaleFactor = 0.0433;
                this.deviceInfo.baseInfo.easting = 0.01648;
                this.deviceInfo.baseInfo.northing = 0.0690;
            } else if (this.deviceInfo.stationAlias.equalsIgnoreCase("N6")) {
                this.deviceInfo.baseInfo.pointName = "N6";
                this.deviceInfo.baseInfo.elevation = 0.0340;
                this.deviceInfo.baseInfo.scaleFactor = 0.0167;
                this.deviceInfo.baseInfo.easting = 0.0380;
                this.deviceInfo.baseInfo.northing = 0.0615;
            } else {
                // Aliases with no entry get an empty point name and zero offsets, so values from
                // an earlier reply do not linger.
                this.deviceInfo.baseInfo.pointName = "";
                this.deviceInfo.baseInfo.elevation = 0.0;
                this.deviceInfo.baseInfo.scaleFactor = 0.0;
                this.deviceInfo.baseInfo.easting = 0.0;
                this.deviceInfo.baseInfo.northing = 0.0;
            }

        } else if (header.equals("@GECNDR")) {
            // Fields 1 to 9 are read in order; only five of them are stored in rtkConfig, but all
            // nine are posted below.
            int dataFlag = sharedState.getInt(1);
            int storePoint = sharedState.getInt(2);
            // Seconds are converted to whole milliseconds by truncation, e.g. 0.5 gives 500 and
            // 1.2345 gives 1234.
            int interval = (int) (sharedState.getDouble(3) * 1000);
            int logDiffRaw = sharedState.getInt(4);

            boolean isUseTilt = sharedState.getBoolean(5);
            double range = sharedState.getDouble(6);
            double height = sharedState.getDouble(7);
            boolean isAutoPoint = sharedState.getBoolean(8);
            int radioChannelIndex = sharedState.getInt(9);

            // Logging is enabled only for a flag of exactly 1; any other value turns it off.
            this.rtkConfig.baseSettings.enableLog = (dataFlag == 1);
            this.rtkConfig.staticSettings.channel = storePoint;
            this.rtkConfig.staticSettings.timeout = interval;
            this.rtkConfig.staticSettings.useTilt = isUseTilt;
            this.rtkConfig.staticSettings.autoSave = isAutoPoint;

            EventPoster.postGrid(
                    dataFlag,
                    storePoint,
                    interval,
                    logDiffRaw,
                    isUseTilt,
                    range,
                    height,
                    isAutoPoint,
                    radioChannelIndex);
        } else if (header.equals("@GECNAH")) {
            this.rtkConfig.staticSettings.heightSettings.setHeight(sharedState.getDouble(1));
            this.rtkConfig.staticSettings.remark = sharedState.getString(2);
            // A mode code of 10 selects the upright form, and any other value falls back to the
            // slanting form.
            if (sharedState.getInt(3) == 10) {
                this.rtkConfig.staticSettings.heightSettings.setMode(HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE);
            } else {
                this.rtkConfig.staticSettings.heightSettings.setMode(HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE);
            }
        } else if (header.equals("@GECNSS")) {
            EventPoster.postNumber(sharedState.getInt(1));
        } else if (header.equals("@GECNVB")) {
            // Fields 3 to 6 carry serial, hardware version, firmware version and the value shown
            // as the BIOS version.
            this.deviceInfo.stationCode = sharedState.getString(3);
            this.deviceInfo.stationRemark = sharedState.getString(4);
            this.deviceInfo.firmwareVersion = sharedState.getString(5);
            this.deviceInfo.antennaName = sharedState.getString(6);

            // Tenant lookup and activation run only in the cloud map app, and only after the
            // serial has been stored.
            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
                TenantAppConfig.getInstance().queryTenantByDevice(this.deviceInfo.stationCode);

                ActivationManager.getInstance().beginActivation();
            }
            // Stored settings are looked up by the serial set just above, so that line must come
            // first. this.rtkConfig itself is not reassigned; its four sections and gnssConfig are
            // updated through copyFrom.
            RtkConfig rtkSetting =
                    DeviceSettingManager.getInstance().getRtkConfig(this.deviceInfo.stationCode);
            this.rtkConfig.roverSettings.copyFrom(rtkSetting.roverSettings);
            this.rtkConfig.baseSettings.copyFrom(rtkSetting.baseSettings);
            this.rtkConfig.staticSettings.copyFrom(rtkSetting.staticSettings);
            this.rtkConfig.linkSettings.copyFrom(rtkSetting.linkSettings);

            this.gnssConfig.copyFrom(DeviceSettingManager.getInstance().getGnssConfig(this.deviceInfo.stationCode));
        } else if (header.equals("@GECNINS")) {
            boolean isBoardEnabled = sharedState.getBoolean(1);
            boolean isInsValid = sharedState.getBoolean(2);
            int sysError = sharedState.getInt(3);
            int gnssStatus = sharedState.getInt(4);
            int insError = sharedState.getInt(5);
            int solutionState = sharedState.getInt(6);

            // When the board flag is set or INS is not valid, the method returns without sending a
            // command or posting.
            if (isBoardEnabled || !isInsValid) {
                return;
            }

            // A reset is sent when insError has any bit of the mask set and more than 1000 ms have
            // passed since the last command. For example, 0x010 & 0x713 = 0x010, which is greater
            // than 0.
            if (((insError & 0X713) > 0) && (System.currentTimeMillis() - lastResetTime > 1000)) {
                // Restart
                lastResetTime = System.currentTimeMillis();

                DeviceLinkManager.getInstance().sendCommand("insrtk reset\r\n");
            } else {
                // This runs only when no reset was due. A sysError outside 0 to 4, such as -1 or
                // 5, asks for re-initialization under the same 1000 ms limit.
                if ((sysError < 0 || sysError > 4) && (System.currentTimeMillis() - lastResetTime > 1000)) {
                    // Re-initialization
                    lastResetTime = System.currentTimeMillis();

                    DeviceLinkManager.getInstance().sendCommand("insrtk init\r\n");
                }
            }

            // The status is posted even when a command was held back by the time limit.
            EventPoster.postBounds(sysError, gnssStatus, insError, solutionState);
        }
    }

    public int getFunctionNumber()
    {
        return functionNumber;
    }

    @Override
    public void initValues(Map<String, String> mapCommandParam)
    {
        // Clears the caller's map, so this receiver supplies no command parameters.
        mapCommandParam.clear();
    }

    public boolean isSurveyDiMap()
    {
        return AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP;
    }

    @Override
    public ArrayList<RadioPower> getRadioPowers() {
        // A new list is built on each call with the same three power levels.
        ArrayList<RadioPower> radioLevels = new ArrayList<RadioPower>();
        radioLevels.add(RadioPower.TopCon_500);
        radioLevels.add(RadioPower.TopCon_1000);
        radioLevels.add(RadioPower.TopCon_2000);
        return radioLevels;
    }

    @Override
    public CommandParseType getParseType()
    {
        return CommandParseType.PARSE_TYPE_COMNAV;
    }

    // 数据链
    @Override
    public ArrayList<ConnectMode> getConnectModes(WorkMode workMode) {
        // NTRIP is the only connect mode, whatever the work mode.
        ArrayList<ConnectMode> list = new ArrayList<>();
        list.add(ConnectMode.NTRIP);
        return list;
    }

    @Override
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode workMode)
    {
        // The order is Network, UHF, the extended serial port only for Base, then the extended
        // source.
        ArrayList<DataLinkType> list = new ArrayList<>();
        list.add(DataLinkType.Network);
        list.add(DataLinkType.UHF);
        if (workMode == WorkMode.Base) {
            list.add(DataLinkType.ExtendSerialPort);
        }
        list.add(DataLinkType.ExtendSource);
        return list;
    }

    @Override
    public ArrayList<StartUpMode> getStartUpModes()
    {
        // The same three start-up modes are offered for every receiver of this class.
        ArrayList<StartUpMode> list = new ArrayList<>();
        list.add(StartUpMode.SINGLE);
        list.add(StartUpMode.REPEAT);
        list.add(StartUpMode.SURVEY_POINT);
        return list;
    }

    @Override
    public void initialize() {
        super.initialize();
        // NULL lets the first @GECNMB work status decide the role; a demo connection sets Rover
        // straight away instead.
        this.rtkConfig.role = WorkMode.NULL;

        // A demo connection gets fixed identity strings and antenna offsets, since no receiver
        // will send them.
        if (DeviceLinkManager.getInstance().getConnectionType().isDemo()) {
            this.rtkConfig.role = WorkMode.Rover;
            this.rtkConfig.linkSettings.workMode = DataLinkType.UHF;

            this.deviceInfo.stationCode = SoftwareAuthorization.getInstance().getSerialPrefix();
            this.deviceInfo.stationRemark = "V8.3.7_00000000";
            this.deviceInfo.firmwareVersion = "601AJ-219A2-1";
            this.deviceInfo.antennaName = "7.3.0";
            if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_SUNNAV) {
                this.deviceInfo.stationAlias = "S12";
                this.deviceInfo.baseInfo.pointName = this.deviceInfo.stationAlias;
            } else {
                this.deviceInfo.stationAlias = "Y1";
                this.deviceInfo.baseInfo.pointName = this.deviceInfo.stationAlias;
            }

            // The same factory override and offsets as in the @GECNSI branch, applied after the
            // alias set above.
            if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_ALPHA) {
                this.deviceInfo.stationAlias = "Alpha5";
                this.deviceInfo.baseInfo.pointName = this.deviceInfo.stationAlias;
                this.deviceInfo.baseInfo.elevation = 0.0425;
                this.deviceInfo.baseInfo.scaleFactor = 0.0425;
                this.deviceInfo.baseInfo.easting = 0.0185;
                this.deviceInfo.baseInfo.northing = 0.0690;
            } else {
                this.deviceInfo.baseInfo.elevation = 0.0340;
                this.deviceInfo.baseInfo.scaleFactor = 0.0167;
                this.deviceInfo.baseInfo.easting = 0.0380;
                this.deviceInfo.baseInfo.northing = 0.0615;
            }
        }

        this.statusCode = 0;

        this.deviceInfo.deviceType = TiltMode.TiltSurvey;

        // Saving is enabled only when the coordinate sensor mode is INS.
        DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);

        // 初始化范围收发信道

        String strRange = "455.05|456.05|457.05|458.05|459.05|460.05|461.05|462.05|463.05|454.05";

        // The default pipe-separated frequency list is used except in the di-map app. That app
        // uses the configured string, or its own fallback list when the configured string is
        // empty.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP) {
            strRange = SystemConfig.getInstance().getDefaultFrequencyString();
            if (strRange.isEmpty()) {
                strRange = "441.25|442.25|443.25|444.25|445.25|446.25|447.25|448.25";
            }
        }

        this.rtkConfig.linkSettings.networkSettings.parseFrequencies(strRange);

        // 初始化差分源
        DeviceManager.diffTypes.clear();
        String templateText = "CMR|RTCM30|RTCM32|RTCM32(MSM)|DGPS";
        // The template is upper-cased and split on "|" into five entries, which are added in
        // order.
        String[] sourceList = templateText.toUpperCase().trim().split("\\|");
        for (int i = 0; i < sourceList.length; ++i) {
            DeviceManager.diffTypes.add(sourceList[i]);
        }

        // 初始化电台协议
        radioProtocols.clear();
        // The full four-entry list is set here; a later @GECNPV reply can shrink it to one entry.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP) {
            DeviceManager.radioProtocols.add(new RadioProtocol("alpha-5", 3));
        } else {
            DeviceManager.radioProtocols.add(new RadioProtocol("Transparent", 3));
        }
        DeviceManager.radioProtocols.add(new RadioProtocol("MAC", 1));
        DeviceManager.radioProtocols.add(new RadioProtocol("South", 4));
        DeviceManager.radioProtocols.add(new RadioProtocol("TRIM450S", 2));

        // 初始化PPP校正来源
        DeviceManager.pppSources.clear();
        // Three PPP correction sources are listed with codes 0, 1 and 2.
        DeviceManager.pppSources.add(new PppSourceItem("bhs", 0));
        DeviceManager.pppSources.add(new PppSourceItem("b2b", 1));
        DeviceManager.pppSources.add(new PppSourceItem("has", 2));
    }

    @Override
    public boolean fillDeviceInfo(ArrayList<String> infoLabelArray, ArrayList<String> infoItemArray)
    {
        // Both lists are cleared and then filled in step, so a label and its value share the same
        // index.
        infoLabelArray.clear();
        infoItemArray.clear();

        infoLabelArray.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));// 设备序列号
        infoItemArray.add(this.deviceInfo.stationCode);

        infoLabelArray.add(AppHelper.getStringById(R.string.label_detail_device_info_hardware_version));// 硬件版本
        infoItemArray.add(this.deviceInfo.stationRemark);

        infoLabelArray.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));// 设备固件版本
        infoItemArray.add(this.deviceInfo.firmwareVersion);

        infoLabelArray.add(AppHelper.getStringById(R.string.label_detail_device_info_bios_version));
        infoItemArray.add(this.deviceInfo.antennaName);

        // The data link row appears only for Base or Rover, so while the role is NULL the lists
        // are one row shorter.
        if (rtkConfig.role == WorkMode.Base
                || rtkConfig.role == WorkMode.Rover) {
            infoLabelArray.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
            infoItemArray.add(rtkConfig.linkSettings.workMode.getDisplayName());
        }

        infoLabelArray.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));// 电量

        // The battery text comes from field 2 of @GECNPW or @GECNMB and is stored in batteryText.
        // A null value is added to the list as is.
        String batteryLife = this.deviceInfo.batteryText;
        if (batteryLife != null) {
            // Two pipe-separated values are shown as two batteries, e.g. "80|60" gives "A: 80%|B:
            // 60%"; a missing second part shows as 0.
            if (batteryLife.contains("|")) {
                String[] infoParts = batteryLife.split("\\|");
                int tempValue1 = infoParts == null || infoParts.length <= 0 ? 0 : NumberParser.parseInt(infoParts[0]);
                int tempValue2 = infoParts == null || infoParts.length <= 1 ? 0 : NumberParser.parseInt(infoParts[1]);
                batteryLife = TextUtil.format2("A: %d%s|B: %d%s", tempValue1, "%", tempValue2, "%");
            } else {
                // A single value has any percent signs removed and one appended, so both "75" and
                // "75%" give "75%".
                batteryLife = TextUtil.format2("%s%s", batteryLife.replace("%", ""), "%");
            }
        }
        infoItemArray.add(batteryLife);

        // The activation time row is added only after a "Function:" reply has filled siteNote.
        if (!this.deviceInfo.siteNote.isEmpty()) {
            infoLabelArray.add(AppHelper.getStringById(R.string.label_activate_time));// 激活时间
            infoItemArray.add(this.deviceInfo.siteNote);
        }

        return true;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * These capability flags are constants and are true for this receiver.
     */
    public boolean supportsPositionOutput() {
        return true;
    }

    public boolean supportsRawData() {
        return true;
    }

    public boolean supportsSatelliteInfo() {
        return true;
    }

    public boolean supportsDataLinkSwitch() {
        return true;
    }

    public boolean supportsFactoryReset() {
        return true;
    }

    @Override
    public String processCommand(Map<String, String> mapCommandParam, String commandID) {
        // Every command ID yields an empty string.
        return "";
    }
}
