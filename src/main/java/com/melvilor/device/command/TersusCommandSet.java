/*
 * Builds the text command sequences for one receiver type. Most builders return an ordered list of
 * CommandItem records: command text, expected reply prefix, retry count, timeout and a UI
 * description, which a caller sends and matches. Several builders also change shared state while
 * the list is built, before anything is sent. getGnssItems copies the GNSS config into
 * DeviceManager, and getRadioItems only saves the radio config. The idle, base and rover builders
 * store the new role in DeviceManager.rtkConfig and persist it under the station code, but only
 * over a serial connection. Base and rover link commands vary with the data link type and connect
 * mode, while point collection uses raw "stopgo" strings ending in CR LF.
 */
package com.melvilor.device.command;

import android.util.Base64;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ResponseParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.NtripServerManager;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.AntennaType;
import app.survey.config.CoordinateSystemType;
import app.survey.config.DataLinkType;
import app.survey.config.DeviceAccount;
import app.survey.config.DeviceSettings;
import app.survey.config.GnssConfig;
import app.survey.config.HeightMeasureMode;
import app.survey.config.MeasureSetting;
import app.survey.config.NtripConfig;
import app.survey.config.RadioConfig;
import app.survey.config.RadioPower;
import app.survey.config.ReceiverConfig;
import app.survey.config.RtkConfig;
import app.survey.config.ServerConfig;
import app.survey.config.StartUpMode;
import app.survey.config.BaseSettings;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class TersusCommandSet extends DeviceCommand {

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_TERSUS;
    }
    
    public String getStartCommand() {
        return "";
    }

    public String getEndCommand() {
        return "";
    }

    public boolean isLinkLimited() {
        // A link counts as limited whenever the app is not the full version. This flag drives
        // getSourceType and forces channel 255 in both the base and rover radio commands.
        boolean bLimited = !AppHelper.getConfig().isFullVersion();
        return bLimited;
    }

    public int getSourceType() {
        // 1 for a limited link, 0 for the full version.
        int nSourceType = isLinkLimited() ? 1 : 0;
        return nSourceType;
    }

    @Override
    public boolean hasCapability() {
        return true;
    }

    @Override
    public boolean isResetSupported() {
        return false;
    }

    @Override
    public ArrayList<CommandItem> getResetCommands() {
        ArrayList<CommandItem> list = new ArrayList<>();

        CommandItem item = new CommandItem();
        // The reply is matched by its "<rtkreset" prefix, with up to 3 tries and a timeout of 9 in
        // the sender's units.
        item.command = "rtkreset";
        item.response = "<rtkreset";
        item.retryCount = 3;
        item.timeout = 9;
        list.add(item);

        return list;
    }

    @Override
    public boolean isSatelliteSettingSupported() {
        return true;
    }

    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig gnssConfig) {
        // Each system whose flag is true is appended to sOff and each false one to sOn, joined by
        // single spaces. Example: GPS and BeiDou true, the rest false gives sOff "gps bds" and sOn
        // "glo gal qzss".
        String sOff = "";
        String sOn = "";
        if (gnssConfig.gpsEnabled) {
            sOff += "gps";
        } else {
            sOn += "gps";
        }

        if (gnssConfig.glonassEnabled) {
            // A space is added only once the list already has a token, so neither string gets a
            // leading space.
            if (!sOff.isEmpty()) {
                sOff += " ";
            }
            sOff += "glo";
        } else {
            if (!sOn.isEmpty()) {
                sOn += " ";
            }
            sOn += "glo";
        }

        if (gnssConfig.galileoEnabled) {
            if (!sOff.isEmpty()) {
                sOff += " ";
            }
            sOff += "gal";
        } else {
            if (!sOn.isEmpty()) {
                sOn += " ";
            }
            sOn += "gal";
        }

        if (gnssConfig.beidouEnabled) {
            if (!sOff.isEmpty()) {
                sOff += " ";
            }
            sOff += "bds";
        } else {
            if (!sOn.isEmpty()) {
                sOn += " ";
            }
            sOn += "bds";
        }

        if (gnssConfig.sbasEnabled) {
            if (!sOff.isEmpty()) {
                sOff += " ";
            }
            // The sbasEnabled flag controls the "qzss" token.
            sOff += "qzss";
        } else {
            if (!sOn.isEmpty()) {
                sOn += " ";
            }
            sOn += "qzss";
        }

        ArrayList<CommandItem> list = new ArrayList<>();

        // An empty string adds no item. With every flag true only the "mask … off" item is sent,
        // and with every flag false only the "mask … on" item. Both items expect the "#mask"
        // prefix.
        if (!sOff.isEmpty()) {
            CommandItem item = new CommandItem();
            item.command = TextUtil.format2("mask %s off", sOff);
            item.response = "#mask";
            item.retryCount = 3;
            item.timeout = -1;
            item.description = AppHelper.getStringById(R.string.command_function_set_used_sate);
            list.add(item);
        }
        if (!sOn.isEmpty()) {
            CommandItem item = new CommandItem();
            item.command = TextUtil.format2("mask %s on", sOn);
            item.response = "#mask";
            item.retryCount = 3;
            item.timeout = -1;
            item.description = AppHelper.getStringById(R.string.command_function_set_used_sate);
            list.add(item);
        }

        // The requested config is stored in DeviceManager as soon as the list is built, not after
        // the device replies.
        DeviceManager.getInstance().gnssConfig.copyFrom(gnssConfig);

        return list;
    }

    public boolean supportsTilt() {
        return false;
    }

    public boolean supportsVersionQuery() {
        return true;
    }

    @Override
    public boolean isStaticRecordSupported() {
        return false;
    }

    public boolean supportsSourceTable() {
        return false;
    }

    public boolean supportsLicense() {
        return true;
    }

    @Override
    public boolean supportsRoverMode() {
        return true;
    }

    @Override
    public String getPrefix() {
        // Most expected replies below start with this prefix; the license query and mask replies
        // start with "#" instead.
        return "<";
    }

    @Override
    public String getInitCommand() {
        // The VERSION argument is the checksum of the app tag's bytes, cast to int.
        // getQueryCommands sends the same value without the trailing CR LF, so both must change
        // together.
        byte[] pSourceId = AppHelper.getConfig().getAppTag().getBytes();

        return TextUtil.format2("VERSION %d\r\n", (int) ResponseParser.calcChecksum(pSourceId, 0, pSourceId.length));
    }

    @Override
    public String getPowerOffCommand() {
        // Like getInitCommand and the stopgo builders, this raw string carries its own CR LF. The
        // CommandItem command texts in this class carry none.
        return "shutdown\r\n";
    }


    public int getDefaultPort() {
        return 0;
    }

    @Override
    public ArrayList<CommandItem> getInitialItems() {
        // Four queries are sent in order: the VERSION handshake first, then license, device info
        // and static config. All four have 3 tries and a timeout of 9.
        ArrayList<CommandItem> list = new ArrayList<>();

        byte[] pSourceId = AppHelper.getConfig().getAppTag().getBytes();

        CommandItem item1 = new CommandItem();
        // Uses the same checksum value as getInitCommand, so both paths send the same handshake
        // number.
        item1.command = TextUtil.format2("VERSION %d", (int) ResponseParser.calcChecksum(pSourceId, 0, pSourceId.length));
        item1.response = "<VERSION";
        item1.retryCount = 3;
        item1.timeout = 9;
        item1.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        list.add(item1);

        CommandItem item2 = new CommandItem();
        // The query expects "#license", while the register command below expects "<license".
        item2.command = "license";
        item2.response = "#license";
        item2.retryCount = 3;
        item2.timeout = 9;
        item2.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        list.add(item2);
        
        CommandItem item3 = new CommandItem();
        item3.command = "devinfo";
        item3.response = "<devinfo";
        item3.retryCount = 3;
        item3.timeout = 9;
        item3.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        list.add(item3);

        CommandItem item4 = new CommandItem();
        item4.command = "staticcfg";
        item4.response = "<staticcfg";
        item4.retryCount = 3;
        item4.timeout = 9;
        item4.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        list.add(item4);

        return list;
    }

    @Override
    public ArrayList<CommandItem> getRegisterCommands(String sLicense) {
        ArrayList<CommandItem> list = new ArrayList<>();

        CommandItem item = new CommandItem();
        // The license text is inserted as given. Its timeout of 3 is shorter than the 9 used by
        // the queries.
        item.command = TextUtil.format2("license update %s", sLicense);
        item.response = "<license";
        item.retryCount = 3;
        item.timeout = 3;
        item.description = AppHelper.getStringById(R.string.command_function_instrument_registering);
        list.add(item);

        return list;
    }

    @Override
    public ArrayList<CommandItem> getCommandList() {
        ArrayList<CommandItem> list = new ArrayList<>();

        CommandItem item = new CommandItem();
        item.command = "mode idle";
        item.response = "<mode-idle";
        item.retryCount = 3;
        item.timeout = 9;
        item.description = AppHelper.getStringById(R.string.command_function_set_base_stop);
        list.add(item);

        // 串口通信时，保存idle模式到设备设置中
        if (DeviceLinkManager.getInstance().getConnectionType().isCom()) {
            RtkConfig rtkConfigNew = new RtkConfig();
            rtkConfigNew.copyFrom(DeviceManager.getInstance().rtkConfig);

            rtkConfigNew.role = WorkMode.NULL;

            DeviceManager.getInstance().rtkConfig.copyFrom(rtkConfigNew);

            DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode, rtkConfigNew);
        }

        return list;
    }

    @Override
    public ArrayList<CommandItem> getRadioItems(RadioConfig config) {
        ArrayList<CommandItem> list = new ArrayList<>();

        // 只保存电台配置，不发送命令
        String sConfig = config.toString();
        // The config's string form is parsed into the live networkSettings, stored in SystemConfig
        // and saved with saveConfig. The returned list stays empty, so nothing is sent to the
        // device.
        DeviceManager.getInstance().rtkConfig.linkSettings.networkSettings.parseFrom(sConfig);
        SystemConfig.getInstance().setRadioConfig(sConfig);
        SystemConfig.getInstance().saveConfig();

        return list;
    }

    @Override
    public ArrayList<CommandItem> getNtripItems(NtripConfig ntrip, DeviceAccount account, ServerConfig serverConfig) {
        ArrayList<CommandItem> list = new ArrayList<>();

        // "mountpoint:username" is Base64-encoded with NO_WRAP, so the command stays on one line.
        // Example: "M1" and "u" give "M1:u", which encodes to "TTE6dQ==".
        String sAccountInfo = TextUtil.format2("%s:%s", ntrip.mountpoint, ntrip.username);
        String sAccountInfoBase64 = Base64.encodeToString(sAccountInfo.getBytes(), Base64.NO_WRAP);

        CommandItem chainItem = new CommandItem();
        chainItem.command = TextUtil.format2("reqsrctbl %s %d %s", ntrip.host, ntrip.port, sAccountInfoBase64);
        chainItem.response = "#ntripsrctbl";
        // The source-table request gets 30 retries and a timeout of 90, far more than the 3 and 9
        // used elsewhere.
        chainItem.retryCount = 30;
        chainItem.timeout = 90;
        chainItem.description = AppHelper.getStringById(R.string.command_function_set_start_get_mount_point);
        list.add(chainItem);

        return list;
    }

    @Override
    public ArrayList<CommandItem> getStopRecordCommands() {
        ArrayList<CommandItem> list = new ArrayList<>();

        CommandItem item = new CommandItem();
        // Recording is turned off first, so the staticcfg query that follows reports the stopped
        // state.
        item.command = "staticrecd off";
        item.response = "<staticrecd";
        item.retryCount = 3;
        item.timeout = 9;
        item.description = AppHelper.getStringById(R.string.command_function_set_stop_record);
        list.add(item);

        // 重新获取静态配置
        CommandItem item4 = new CommandItem();
        item4.command = "staticcfg";
        item4.response = "<staticcfg";
        item4.retryCount = 3;
        item4.timeout = 9;
        item4.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        list.add(item4);

        return list;
    }

    public ArrayList<CommandItem> getTiltSetupCommands() {
        ArrayList<CommandItem> lists = new ArrayList<CommandItem>();

        // Outside INS sensor mode the list comes back empty.
        if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
            // RTK板卡倾斜模块开启模式
            if (AntennaConfig.getInstance().getHeightType() != AntennaType.Pole) {
                AntennaConfig.getInstance().setHeightType(AntennaType.Pole);
                AntennaConfig.getInstance().save();
            }

            CommandItem item = new CommandItem();
            // The height is printed with 4 decimals. Example: 1.8 gives "tilt on 1.8000".
            item.command = TextUtil.format2("tilt on %.4f", AntennaConfig.getInstance().getHeightValue());
            item.response = "<tilt";
            item.retryCount = 3;
            item.timeout = 9;
            lists.add(item);
        }

        return lists;
    }

    @Override
    public ArrayList<CommandItem> getHeightItems(HeightMeasureMode heightMeasureMode, double dHeight, double dAntennaOffset) {
        ArrayList<CommandItem> lists = new ArrayList<CommandItem>();
        // Unlike getTiltSetupCommands, this uses dHeight directly, leaves AntennaConfig untouched,
        // and ignores heightMeasureMode and dAntennaOffset.
        if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
            CommandItem item = new CommandItem();
            item.command = TextUtil.format2("tilt on %.4f", dHeight);
            item.response = "<tilt";
            item.retryCount = 3;
            item.timeout = 9;
            lists.add(item);
        }

        return lists;
    }

    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings surveyConfig, ReceiverConfig receiverConfig) {
        ArrayList<CommandItem> list = new ArrayList<>();

        String sCommand = "";

        // sType stays "radio" for UHF, and the Network and ExtendSerialPort branches replace it.
        // It is reused in the "mode base" command, so the link and mode commands name the same
        // type.
        String sType = "radio";

        switch (receiverConfig.workMode) {
            case UHF:
                String sRadioPower = "";
                // High maps to "H", Medium to "M", and any other value to "L".
                if (receiverConfig.networkSettings.power == RadioPower.High) {
                    sRadioPower = "H";
                } else if (receiverConfig.networkSettings.power == RadioPower.Medium) {
                    sRadioPower = "M";
                } else {
                    sRadioPower = "L";
                }

                int nChannelNo = receiverConfig.networkSettings.getChannelIndex();
                // The last index of the frequency table, or any limited link, sends channel 255;
                // every other index is sent as is. Example: with 5 frequencies, index 4 becomes
                // 255.
                if (nChannelNo == RadioConfig.getFrequencies().length - 1) {
                    nChannelNo = 255;
                }
                
                if (isLinkLimited()) {
                    nChannelNo = 255;
                }
                
                // The fields are baud rate, power letter, device type name, channel and frequency,
                // with the frequency printed to 5 decimals.
                sCommand = TextUtil.format2("baselink radio %d %s %s %d %.5f", 
                                            receiverConfig.networkSettings.resolveBaudRate(), 
                                            sRadioPower, 
                                            receiverConfig.networkSettings.resolveDeviceType().getDisplayName(), 
                                            nChannelNo, 
                                            receiverConfig.networkSettings.getFrequency());
                break;

            case Network:
                // The TERSUS_NET mode sends a fixed host with port 2201. Every other connect mode
                // sends host, port, password and the Base64 username, and the username must be
                // non-null for getBytes.
                if (receiverConfig.baseSettings.connectMode == ConnectMode.TERSUS_NET) {
                    sType = "tersusnet";
                    sCommand = TextUtil.format2("baselink tersusnet %s %d", 
                                                "asiacaster1.tersus-gnss.com", 
                                                2201);
                } else {
                    
                    sType = "cors";
                    sCommand = TextUtil.format2("baselink cors %s %d %s %s", 
                            receiverConfig.baseSettings.host, 
                            receiverConfig.baseSettings.port, 
                            receiverConfig.baseSettings.password, 
                            Base64.encodeToString(receiverConfig.baseSettings.username.getBytes(), Base64.NO_WRAP));
                }
                break;

            case ExtendSerialPort:
                sType = "uart";
                sCommand = TextUtil.format2("baselink uart %d", receiverConfig.radioSettings.baudRate);
                break;

            // For any other link type sCommand stays "", and the baselink item below is still
            // added with that text.
            default:
                break;
        }

        CommandItem item = new CommandItem();
        item.command = sCommand;
        item.response = "<baselink";
        item.retryCount = 3;
        item.timeout = 9;
        item.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        list.add(item);

        CommandItem item2 = new CommandItem();
        // In SINGLE start-up mode the command asks for "auto" positioning; otherwise the stored
        // base coordinate is sent.
        if (surveyConfig.mode == StartUpMode.SINGLE) {
            item2.command = TextUtil.format2("mode base auto %s %s", surveyConfig.resolveProtocol(), sType);
        } else {
            // The height sent is the coordinate height minus the cached undulation. Example: 52.3
            // minus 30.1 gives "22.2000".
            double dAntennaHeight = surveyConfig.baseCoord.getHeight() - LiveLocationCache.getInstance().getUndulation();
            item2.command = TextUtil.format2("mode base %.10f %.10f %.4f %s %s",
                            surveyConfig.baseCoord.getLatitude(),
                            surveyConfig.baseCoord.getLongitude(),
                            dAntennaHeight,
                            surveyConfig.resolveProtocol(),
                            sType);
        }
        item2.response = "<mode-base";
        item2.retryCount = 3;
        item2.timeout = 9;
        item2.description = AppHelper.getStringById(R.string.command_function_set_base_mode);

        list.add(item2);

        CommandItem item3 = new CommandItem();
        // Base mode uses surveyConfig.sampleInterval here, while rover mode sends
        // measureSetting.pollInterval with the same command.
        item3.command = TextUtil.format2("ecutoff %d", surveyConfig.sampleInterval);
        item3.response = "<ecutoff";
        item3.retryCount = 3;
        item3.timeout = 9;
        item3.description = AppHelper.getStringById(R.string.command_function_set_base_mode);

        list.add(item3);

        // Over a serial connection only, the Base role is saved together with the survey and
        // receiver settings, in the same way as getCommandList.
        if (DeviceLinkManager.getInstance().getConnectionType().isCom()) {
            // 保存“基准站”工作模式
            RtkConfig rtkConfigNew = new RtkConfig();
            rtkConfigNew.copyFrom(DeviceManager.getInstance().rtkConfig);

            rtkConfigNew.role = WorkMode.Base;

            rtkConfigNew.baseSettings.copyFrom(surveyConfig);

            rtkConfigNew.linkSettings.copyFrom(receiverConfig);

            DeviceManager.getInstance().rtkConfig.copyFrom(rtkConfigNew);

            DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode, rtkConfigNew);
        }

        return list;
    }

    @Override
    public ArrayList<CommandItem> getDeviceItems(DeviceSettings deviceSettings) {
        ArrayList<CommandItem> list = new ArrayList<>();

        // 发送静态模式记录命令
        String sRtkAntenna;
        // enabled selects "ARP" and disabled selects "L1PC". The same flag is written to
        // rtkConfig.staticSettings at once, before the device replies.
        if (deviceSettings.enabled) {
            sRtkAntenna = "ARP";
        } else {
            sRtkAntenna = "L1PC";
        }
        CommandItem item1 = new CommandItem();
        item1.command = TextUtil.format2("RTKANTENNA %s", sRtkAntenna);
        item1.response = "<RTKANTENNA";
        item1.retryCount = 3;
        item1.timeout = -1;
        item1.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        list.add(item1);
        DeviceManager.getInstance().rtkConfig.staticSettings.enabled = deviceSettings.enabled; // update rtk setting

        HeightMeasureMode measureType = deviceSettings.heightSettings.getMode();
        // UPRIGHT_DEVICE_BOTTON maps to 2, UPRIGHT_FORM_MEASEURING_LINE to 1, and any other mode
        // to 0.
        int nMeasureType = 0;
        if (measureType == HeightMeasureMode.UPRIGHT_DEVICE_BOTTON) {
            nMeasureType = 2;
        } else if (measureType == HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE) {
            nMeasureType = 1;
        }

        int nSatelliteType = 0;
        // Channels 1, 2 and 3 map to 0x02, 0x04 and 0x08; any other channel sends 0.
        if (deviceSettings.channel == 1) {
            nSatelliteType = 0x02;
        } else if (deviceSettings.channel == 2) {
            nSatelliteType = 0x04;
        } else if (deviceSettings.channel == 3) {
            nSatelliteType = 0x08;
        }

        // pinCode is sent Base64-encoded with NO_WRAP as the last field, so spaces in it cannot
        // split the command; it must be non-null.
        String sFileName = Base64.encodeToString(deviceSettings.pinCode.getBytes(), Base64.NO_WRAP);

        // The fields in order are: auto or manual, maxRange divided by 60, timeout divided by 1000
        // (1500 gives 1.5 before formatting), decimals, height to 4 decimals, measure code, a
        // literal 1, satellite code and the encoded pinCode.
        String sRecordCommand = TextUtil.format2("staticrecd %s %d %s %d %.4f %d 1 %d %s",
                deviceSettings.autoSave?"auto":"manual",
                deviceSettings.maxRange / 60,
                TextUtil.formatDoubleAuto(deviceSettings.timeout / 1000., true),
                deviceSettings.decimals,
                deviceSettings.heightSettings.getHeight(),
                nMeasureType,
                nSatelliteType,
                sFileName);

        CommandItem item2 = new CommandItem();
        item2.command = sRecordCommand;
        item2.response = "<staticrecd";
        item2.retryCount = 3;
        item2.timeout = 9;
        item2.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        list.add(item2);

        // 重新获取静态配置
        CommandItem item4 = new CommandItem();
        item4.command = "staticcfg";
        item4.response = "<staticcfg";
        item4.retryCount = 3;
        item4.timeout = 9;
        item4.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        list.add(item4);

        return list;
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSetting, ReceiverConfig receiverConfig) {
        ArrayList<CommandItem> list = new ArrayList<>();

        String sCommand = "";

        // As in getBaseItems, sType defaults to "radio" and is reused in the "mode rover" command,
        // so the link and mode commands match.
        String sType = "radio";

        switch (receiverConfig.workMode) {
            case TAP:
                sType = "tap";
                sCommand = TextUtil.format2("roverlink %s", sType);
                break;

            case UHF:

                // Same channel rule as the base command: the last table index or a limited link
                // sends 255.
                int nChannelNo = receiverConfig.networkSettings.getChannelIndex();
                if (nChannelNo == RadioConfig.getFrequencies().length - 1) {
                    nChannelNo = 255;
                }
                if (isLinkLimited()) {
                    nChannelNo = 255;
                }

                // Unlike the base radio command, no power letter is sent.
                sCommand = TextUtil.format2("roverlink radio %d %s %d %.5f", 
                        receiverConfig.networkSettings.resolveBaudRate(), 
                        receiverConfig.networkSettings.resolveDeviceType().getDisplayName(), 
                        nChannelNo, 
                        receiverConfig.networkSettings.getFrequency());
                break;

            case Network:
                if (receiverConfig.baseSettings.connectMode == ConnectMode.TERSUS_NET) {
                    sType = "tersusnet";
                    // The TERSUS_NET mode sends a fixed host and port 2201 with only the password.
                    sCommand = TextUtil.format2("roverlink %s %s %d %s", 
                            sType, 
                            "asiacaster1.tersus-gnss.com", 
                            2201, 
                            receiverConfig.baseSettings.password);
                    
                } else if (receiverConfig.baseSettings.connectMode == ConnectMode.CMCC_TERSUS) {
                    sType = "cors";
                    CoordinateSystemType coordinateSystemType = receiverConfig.baseSettings.coordType;
                    // The source id starts at 8001 and switches to 8002 for WGS84 or 8003 for
                    // ITRF2008; the username is sent unencoded here.
                    int nSourceId = 8001;
                    if (coordinateSystemType == CoordinateSystemType.TYPE_WGS84) {
                        nSourceId = 8002;
                    } else if (coordinateSystemType == CoordinateSystemType.TYPE_ITRF2008) {
                        nSourceId = 8003;
                    }

                    // The format string is sent as written, including the three spaces before the
                    // trailing 1.
                    sCommand = TextUtil.format2("roverlink %s %s %d %s   1", 
                            sType, 
                            "CMCC", 
                            nSourceId, 
                            receiverConfig.baseSettings.username);
                    
                } else {
                    sType = "cors";
                    // The last field is 1 when NtripServerManager knows this host and port,
                    // otherwise 0.
                    sCommand = TextUtil.format2("roverlink %s %s %d %s %s %s %d", 
                            sType, 
                            receiverConfig.baseSettings.host, 
                            receiverConfig.baseSettings.port, 
                            receiverConfig.baseSettings.password, 
                            receiverConfig.baseSettings.mountpoint, 
                            Base64.encodeToString(receiverConfig.baseSettings.username.getBytes(), Base64.NO_WRAP), 
                            (NtripServerManager.getInstance().hasServer(receiverConfig.baseSettings.host, 
                                    receiverConfig.baseSettings.port) ? 1 : 0));
                }
                break;

            case ExtendSource:
                // 终端数据源
                NtripConfig cfg = NtripCorsConfig.getInstance();
                sType = "pda";
                if (cfg.connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_TERSUS) {
                    sCommand = TextUtil.format2("roverlink %s %s %d %s   1", 
                            sType, 
                            "CMCC", 
                            8001, 
                            cfg.username);
                } else {
                    sCommand = TextUtil.format2("roverlink %s %s %d %s %s %s %d", 
                            sType, 
                            cfg.host, 
                            cfg.port, 
                            cfg.password, 
                            cfg.mountpoint, 
                            Base64.encodeToString(cfg.username.getBytes(), Base64.NO_WRAP), 
                            (NtripServerManager.getInstance().hasServer(cfg.host, cfg.port) ? 1 : 0));
                }
                break;

            default:
                break;
        }

        // As with the base command, an unmatched link type leaves an empty roverlink command that
        // is still added.
        CommandItem item = new CommandItem();
        item.command = sCommand;
        item.response = "<roverlink";
        item.retryCount = 3;
        item.timeout = 9;
        item.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
        list.add(item);

        CommandItem item2 = new CommandItem();
        // For UHF this stays "mode rover radio", because that branch keeps the default type.
        item2.command = TextUtil.format2("mode rover %s", sType);
        item2.response = "<mode-rover";
        item2.retryCount = 3;
        item2.timeout = 9;
        item2.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
        list.add(item2);

        CommandItem item3 = new CommandItem();
        item3.command = TextUtil.format2("ecutoff %d", measureSetting.pollInterval);
        item3.response = "<ecutoff";
        item3.retryCount = 3;
        item3.timeout = 9;
        item3.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
        list.add(item3);

        // Over a serial connection only, the Rover role is saved with the measure and receiver
        // settings. Before saving, NMEA mode is set to 1 for a TAP link and 0 otherwise.
        if (DeviceLinkManager.getInstance().getConnectionType().isCom()) {
            // 保存“流动站”工作模式
            RtkConfig rtkConfigNew = new RtkConfig();
            rtkConfigNew.copyFrom(DeviceManager.getInstance().rtkConfig);

            rtkConfigNew.role = WorkMode.Rover;

            rtkConfigNew.roverSettings.copyFrom(measureSetting);

            rtkConfigNew.linkSettings.copyFrom(receiverConfig);

            DeviceManager.getInstance().rtkConfig.copyFrom(rtkConfigNew);

            DeviceLinkManager.getInstance().setNmeaMode(receiverConfig.workMode == DataLinkType.TAP ? 1 : 0);
            DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode, rtkConfigNew);
        }

        return list;
    }

    @Override
    public ArrayList<CommandItem> getOemRegisterCommands(String sReceiver) {
        return new ArrayList<>();
    }
    
    @Override
    public String buildStartCommand(int pointIndex, String pointName, String pointCode, int count) {
        // Every argument is ignored; each start sends the same raw string.
        return "stopgo go\r\n";
    }

    @Override
    public String buildFinishCommand(String pointName, String pointCode, int count) {
        // Slanting maps to 0, Upright to 1, and any other height type to 2.
        int nAntennaType;
        if (AntennaConfig.getInstance().getHeightType() == AntennaType.Slanting)
            nAntennaType = 0;
        else if (AntennaConfig.getInstance().getHeightType() == AntennaType.Upright)
            nAntennaType = 1;
        else
            nAntennaType = 2; // AntennaType.Pole
        // Example: an upright antenna at 1.8 gives "stopgo stop 1.8000 1" followed by CR LF.
        return TextUtil.format2("stopgo stop %.4f %d\r\n", AntennaConfig.getInstance().getHeightValue(), nAntennaType);
    }

    @Override
    public byte[] processData(byte[] pData, int nLength) {
        return null;
    }
}
