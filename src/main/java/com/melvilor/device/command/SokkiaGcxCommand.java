/*
 * Drives a receiver through a text protocol in which each query carries a %tag% prefix and
 * parseResponse finds that tag in the reply to decide which field of deviceInfo, rtkConfig or
 * gnssConfig to fill. The model reply picks fixed base offsets and the Galileo and BeiDou flags,
 * and replies to the satellite-system queries turn the SBAS, BeiDou and Galileo flags on. A reply
 * about the internal UHF radio triggers configureRadio, which sends a fixed run of terminal and
 * modem commands and, for a base on the internal radio, RTCM3 output settings. initialize resets
 * flags and default offsets; fillDeviceInfo turns the parsed values into label rows.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.MountPointManager;
import com.melvilor.software.settings.SystemConfig;

import app.event.EventPoster;
import app.survey.config.DataLinkType;
import app.survey.config.RadioPower;
import app.survey.config.WorkMode;

import java.util.ArrayList;
import java.util.Locale;

public class SokkiaGcxCommand extends DeviceManager {
    /**
     * These three flags back isBeidouSupported, isSbasSupported and isGalileoSupported; they are
     * set only by initialize, the model branch and the satellite-system replies of parseResponse.
     */
    private boolean beidouEnabled = false;
    private boolean sbasEnabled = false;
    private boolean galileoEnabled = false;

    /**
     * Sends a fixed series of command batches through DeviceLinkManager. It points the modem port
     * and current terminal at each other in echo mode, sends ++++ and queries the UHF channel,
     * type and power, sends ATO, then puts both back in cmd mode with RTS/CTS off. The batches go
     * out in this order because each later line relies on the modes the earlier ones set.
     */
    private void configureRadio(boolean externalMode) {

        // In external mode the radio port is switched on before any query and switched off again
        // after the last batch.
        if (externalMode) {

            DeviceLinkManager.getInstance().sendCommand("%set_radio_on%set,pwr/pb/r2/mode,on\r\n");
        }

        DeviceLinkManager.getInstance().sendCommand(
                "%TEST%\r\n"
                        + "%GET_CUR_TERM%print,/cur/term\r\n"       // 读取终端配置
                        + "%%dm,/dev/modem/a\r\n"
        );

        DeviceLinkManager.getInstance().sendCommand(
                "%GET_PORT_RATE%print,/par/dev/ser/a/rate\r\n"        // 读取通信波特率
                        + "%GET_PORT_IMODE%print,/par/dev/modem/a/imode\r\n"    // 读取通信输入模式
        );

        DeviceLinkManager.getInstance().sendCommand(
                "%setrtscts%set,/par/dev/modem/a/rtscts,off\r\n"
                        + "%%set,cur/term/eoff,\"#MOFF#\"\r\n"
        );


        DeviceLinkManager.getInstance().sendCommand(
                "%%set,cur/term/echo,/dev/null\r\n"
                        + "%%set,cur/term/imode,cmd\r\n"
                        + "%%dm,/dev/modem/a\r\n"
        );

        DeviceLinkManager.getInstance().sendCommand(
                "%1%set,/par/dev/modem/a/ewrap,off\r\n"
                        + "%2%set,/par/dev/modem/a/echo,/dev/null\r\n"        // 串口回显
                        + "%3%set,/par/dev/modem/a/imode,echo\r\n"            // 串口模式
        );

        DeviceLinkManager.getInstance().sendCommand(
                "%4%set,/par/dev/modem/a/echo,/cur/term\r\n"        // 串口回显
                        + "%5%set,/par/cur/term/imode,echo\r\n"
                        + "%6%set,/par/cur/term/echo,/dev/modem/a\r\n"
        );

        // These tags are the ones parseResponse matches, so the replies set the channel, fecLevel
        // and power of networkSettings.
        DeviceLinkManager.getInstance().sendCommand(
                "++++\r\n"
                        + "%get_uhf_channel%" + "print,modem/uhf/chtx\r\n"
                        + "%get_uhf_type%" + "print,modem/uhf/type\r\n"
        );

        DeviceLinkManager.getInstance().sendCommand(
                "%get_uhf_power%" + "print,modem/uhf/lpower\r\n"
                        + "ATO\r\n"
                        + "%%#MOFF#\r\n"
                        + "#OFF#\r\n"
                        + "#EOFF#\r\n"
        );

        DeviceLinkManager.getInstance().sendCommand(
                "%%set,/par/dev/modem/a/echo,/dev/null\r\n"
                        + "%%set,/par/dev/modem/a/imode,cmd\r\n"
                        + "%%#MOFF#\r\n"
        );

        DeviceLinkManager.getInstance().sendCommand(
                "%%set,/par/cur/term/echo,/dev/null\r\n"
                        + "%%set,cur/term/imode,cmd\r\n"
        );

        DeviceLinkManager.getInstance().sendCommand(
                "%%set,/par/dev/modem/a/imode,cmd\r\n"
                        + "%%set,/par/dev/modem/a/rtscts,off\r\n"
        );

        if (externalMode) {
            DeviceLinkManager.getInstance().sendCommand(
                    "%set_radio_on%set,pwr/pb/r2/mode,off\r\n"
            );
        } else {

            // Only a base on the internal radio gets RTCM output configured; a rover, or any run
            // in external mode, gets none.
            if (rtkConfig.role == WorkMode.Base) {
                DeviceLinkManager.getInstance().sendCommand(
                        "%CTrSERBASE2RTCM_MSM1%em,/dev/modem/a,rtcm3/"
                                + "{1073:" + String.format(Locale.ENGLISH, "%.2f", 1.00) + ","
                                + "1083:" + String.format(Locale.ENGLISH, "%.2f", 1.00) + "}\r\n"
                );

                DeviceLinkManager.getInstance().sendCommand(
                        "%%em,/dev/modem/a,rtcm3/"
                                + "{1093:" + String.format(Locale.ENGLISH, "%.2f", 1.00) + ","
                                + "1103:" + String.format(Locale.ENGLISH, "%.2f", 1.00) + "}\r\n"
                );

                DeviceLinkManager.getInstance().sendCommand(
                        "%%em,/dev/modem/a,rtcm3/"
                                + "{1113:" + String.format(Locale.ENGLISH, "%.2f", 1.00) + ","
                                + "1123:" + String.format(Locale.ENGLISH, "%.2f", 1.00) + "}\r\n"
                );

                DeviceLinkManager.getInstance().sendCommand(
                        "%%em,/dev/modem/a,rtcm3/"
                                + "{1113:" + String.format(Locale.ENGLISH, "%.2f", 1.00) + ","
                                + "1123:" + String.format(Locale.ENGLISH, "%.2f", 1.00) + "}\r\n"
                );

                DeviceLinkManager.getInstance().sendCommand(
                        "%CTrSERBASE2RTCM_MSM2%em,/dev/modem/a,rtcm3/"
                                + "{1006:{10.0,0.8},"
                                + "1008:{10.0,1.8},"
                                + "4091t:{10.0,2.8},"
                                + "1033:{10.0,3.8}}\r\n"
                );
            }
        }
    }

    @Override
    public boolean isSpecialMode() {
        return super.isSpecialMode();
    }

    @Override
    public boolean isBeidouSupported() {
        return beidouEnabled;
    }

    @Override
    public boolean isGalileoSupported() {
        return galileoEnabled;
    }

    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_SOKKIA;
    }

    @Override
    public boolean isSbasSupported() {
        return sbasEnabled;
    }

    /**
     * Runs the parent setup first, then clears all three support flags so support is reported only
     * once replies set them again. It loads the same offsets the model branch of parseResponse
     * uses for the default model: easting 0, elevation about 0.1518, scaleFactor 0.1524, northing
     * 0.1.
     */
    @Override
    public void initialize() {
        super.initialize();

        beidouEnabled = false;
        sbasEnabled = false;
        galileoEnabled = false;

        deviceInfo.baseInfo.pointName = "GCX2";
        deviceInfo.baseInfo.easting = 0.0;
        deviceInfo.baseInfo.elevation = 0.15180000000000002 - deviceInfo.baseInfo.easting;
        deviceInfo.baseInfo.scaleFactor = 0.1524 - deviceInfo.baseInfo.easting;
        deviceInfo.baseInfo.northing = 0.1;
    }

    @Override
    public void parseResponse(String strValue) {
        String strData = strValue;

        // strData is the text after the first space: "%power_level% 85" gives "85". A reply with
        // no space, or whose first space is its first or last character, gives an empty string.
        // Tags are tried in the order below and the first one the reply contains wins.
        int nIndex = strData.indexOf(" ");

        if (nIndex > 0 && nIndex + 1 < strData.length()) {
            strData = strData.substring(nIndex + 1);
        } else {
            strData = "";
        }

        if (strValue.contains("%power_level%")) {
            deviceInfo.batteryText = strData;
        } else if (strValue.contains("%rcv_ver_main%")) {
            deviceInfo.firmwareVersion = strData;
        } else if (strValue.contains("%rcv_ver_boot%")) {
            deviceInfo.antennaName = strData;
        } else if (strValue.contains("%rcv_ver_hardware")) {
            deviceInfo.hardwareVersion = strData;
        } else if (strValue.contains("%device_model%")) {
            // The model name is stored first; the branches below use it to choose base offsets and
            // the support flags, and an unknown model resets the offsets to 0 and clears both
            // flags.
            deviceInfo.stationAlias = strData;

            // GCX3 is checked on strData and the other models on deviceInfo.stationAlias; both hold the
            // same value at this point.
            if (strData.equalsIgnoreCase("GCX3")) {
                deviceInfo.baseInfo.pointName = "GCX3";
                deviceInfo.baseInfo.easting = 0.0;
                deviceInfo.baseInfo.elevation = 0.15669999999999998 - deviceInfo.baseInfo.easting;
                deviceInfo.baseInfo.scaleFactor = 0.1546 - deviceInfo.baseInfo.easting;
                deviceInfo.baseInfo.northing = 0.1;
                galileoEnabled = true;
                beidouEnabled = true;
            } else if (deviceInfo.stationAlias.equalsIgnoreCase("GCX2")) {
                deviceInfo.baseInfo.pointName = "GCX2";
                deviceInfo.baseInfo.easting = 0.0;
                deviceInfo.baseInfo.elevation = 0.15180000000000002 - deviceInfo.baseInfo.easting;
                deviceInfo.baseInfo.scaleFactor = 0.1524 - deviceInfo.baseInfo.easting;
                deviceInfo.baseInfo.northing = 0.1;
                galileoEnabled = false;
                beidouEnabled = false;
            } else if (deviceInfo.stationAlias.equalsIgnoreCase("HiPer VR")) {
                deviceInfo.baseInfo.pointName = "HiPer VR";
                deviceInfo.baseInfo.elevation = 0.0587 - deviceInfo.baseInfo.easting;
                deviceInfo.baseInfo.easting = 0.0;
                deviceInfo.baseInfo.scaleFactor = 0.0528 - deviceInfo.baseInfo.easting;
                deviceInfo.baseInfo.northing = 0.1;
                // This model also gets fixed radio settings: slot 1, device type 1, FEC level 2,
                // 13 channels and the 1000 power level, plus a frequency list.
                rtkConfig.linkSettings.networkSettings.slot = 1;
                rtkConfig.linkSettings.networkSettings.deviceType = 1;
                rtkConfig.linkSettings.networkSettings.fecLevel = 2;
                rtkConfig.linkSettings.networkSettings.channelCount = 13;
                rtkConfig.linkSettings.networkSettings.power = RadioPower.TopCon_1000;
                String frequencies = SystemConfig.getInstance().getDefaultFrequencyString();
                // When the configured list is empty, ten built-in frequencies separated by | are
                // parsed instead.
                if (frequencies.isEmpty()) {
                    frequencies = "451.55|453.55|455.55|457.55|459.55|461.55|463.55|465.55|467.55|469.55";
                }
                rtkConfig.linkSettings.networkSettings.parseFrequencies(frequencies);

                galileoEnabled = true;
                beidouEnabled = true;
            } else {
                deviceInfo.baseInfo.pointName = "";
                deviceInfo.baseInfo.easting = 0.0;
                deviceInfo.baseInfo.elevation = 0.0 - deviceInfo.baseInfo.easting;
                deviceInfo.baseInfo.scaleFactor = 0.0 - deviceInfo.baseInfo.easting;
                deviceInfo.baseInfo.northing = 0.0;
                galileoEnabled = false;
                beidouEnabled = false;
            }

        } else if (strValue.contains("%device_sn%")) {
            deviceInfo.serialNumber = strData;
        } else if (strValue.contains("%gnss_sn%")) {
            deviceInfo.roverInfo.siteLabel = strData;
        } else if (strValue.contains("%gnss_ver%")) {
            deviceInfo.roverInfo.siteOwner = strData;
        } else if (strValue.contains("%get_position_mode%")) {

            // A reply of sp makes this a base on LONGLINK; any other reply, empty included, makes
            // it a rover and leaves the link mode as it was.
            if (strData.equals("sp")) {
                rtkConfig.role = WorkMode.Base;
                rtkConfig.linkSettings.workMode = DataLinkType.LONGLINK;
            } else {
                rtkConfig.role = WorkMode.Rover;
            }

        } else if (strValue.contains("%get_ref_pos_geo%")) {    // 读取基站储存坐标
            // The coordinates follow the first {; fields 1 to 3, split on commas, hold latitude
            // and longitude in degree-minute-second form and the height. The height's closing } is
            // cut off before parsing. Without a { after the first character, the after-space text
            // is split instead.
            int nPose = strValue.indexOf("{");
            if (nPose > 0 && nPose + 1 < strValue.length()) {
                strData = strValue.substring(nPose + 1);
            }
            String strLat = extractField(strData, 1, ",");
            double dLat = AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_dms.parseAngle(strLat);

            String strLon = extractField(strData, 2, ",");
            double dLon = AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_dms.parseAngle(strLon);

            String strHeight = extractField(strData, 3, ",");
            nPose = strHeight.indexOf("}");
            double dHeight = 0.00;
            if (nPose > 0) {
                dHeight = NumberParser.parseDouble(strHeight.substring(0, nPose));
            } else {
                dHeight = NumberParser.parseDouble(strHeight);
            }

            rtkConfig.baseSettings.baseCoord.setLatitude(dLat);
            rtkConfig.baseSettings.baseCoord.setLongitude(dLon);
            rtkConfig.baseSettings.baseCoord.setHeight(dHeight);
        } else if (strValue.contains("%get_rtcm3_base_stid%")) {
            rtkConfig.baseSettings.name = strData;

        } else if (strValue.contains("%get_pos_elm%")) { // 读取高度截止角
            // The same integer is stored in both pollInterval and elevationMask.
            rtkConfig.roverSettings.pollInterval = NumberParser.parseInt(strData);    //高度截止角
            rtkConfig.baseSettings.elevationMask = NumberParser.parseInt(strData);    //高度截止角

        } else if (strValue.contains("%get_bt_clint_addr%")) {
            String strAddress = "";
            strAddress = extractField(strValue, 1, "%get_bt_clint_addr%");
            // An all-zero address is stored as empty; quotes are stripped in every case.
            if (strAddress.contains("00:00:00:00:00:00")) {
                strAddress = "";
            }
            rtkConfig.linkSettings.storageSettings.name = (strAddress.replace("\"", ""));
        } else if (strValue.contains("%get_bt_clint_pin%")) {
            // The reply's content is not read; the code is always set to 0000.
            rtkConfig.linkSettings.storageSettings.code = ("0000");
        } else if (strValue.contains("%get_bt_client_enable%")) {

            // Only y sets LONGLINK; any other answer leaves the link mode unchanged.
            if (strData.equalsIgnoreCase("y")) {
                rtkConfig.linkSettings.workMode = DataLinkType.LONGLINK;
            }
        } else if (strValue.contains("%get_uhf_mode%")) {    // 读取内置电台状态

            // on selects the UHF link and configures the internal radio; any other answer runs
            // configureRadio in external mode.
            if (strData.equalsIgnoreCase("on")) {
                rtkConfig.linkSettings.workMode = DataLinkType.UHF;

                configureRadio(false);
            } else {
                configureRadio(true);
            }
        } else if (strValue.contains("%get_uhf_channel%")) {    // 读取内置电台频率
            // Radio replies carry their value after the first =, not after the space; with no =
            // after the first character, or = as the last character, nothing changes.
            int nPose = strValue.indexOf("=");
            if (nPose > 0 && nPose + 1 < strValue.length()) {
                strData = strValue.substring(nPose + 1);

                rtkConfig.linkSettings.networkSettings.setChannel(NumberParser.parseInt(strData));
            }

        } else if (strValue.contains("%get_uhf_type%")) {
            int nPose = strValue.indexOf("=");
            if (nPose > 0 && nPose + 1 < strValue.length()) {
                strData = strValue.substring(nPose + 1);

                rtkConfig.linkSettings.networkSettings.fecLevel = NumberParser.parseInt(strData);
            }

        } else if (strValue.contains("%get_uhf_power%")) {    // 读取电台功率
            int nPose = strValue.indexOf("=");
            if (nPose > 0 && nPose + 1 < strValue.length()) {
                strData = strValue.substring(nPose + 1);

                int nPower = NumberParser.parseInt(strData);
                // 2, 3 and 4 map to the 500, 250 and 100 power levels; every other number maps to
                // 1000.
                switch (nPower) {
                    case 2:
                        rtkConfig.linkSettings.networkSettings.power = RadioPower.TopCon_500;
                        break;
                    case 3:
                        rtkConfig.linkSettings.networkSettings.power = RadioPower.TopCon_250;
                        break;
                    case 4:
                        rtkConfig.linkSettings.networkSettings.power = RadioPower.TopCon_100;
                        break;
                    default:
                        rtkConfig.linkSettings.networkSettings.power = RadioPower.TopCon_1000;
                        break;
                }
            }

        } else if (strValue.contains("%get_network_state%")) {    // 网络状态
            // The state text follows the first #, with quotes removed; without one the after-space
            // text is used.
            int nPose = strValue.indexOf("#");
            if (nPose > 0 && nPose + 1 < strValue.length()) {
                strData = strValue.substring(nPose + 1).replace("\"", "");
            }

            // The new text is compared with the state stored from the previous reply, ignoring
            // case: a changed state containing connected gives 1, an unchanged one gives 2,
            // anything else 0. For example, stored "network closed" and reply "connected" gives 1;
            // the next identical reply gives 2.
            int nState = 0;
            if (rtkConfig.linkSettings.baseSettings.networkState.equalsIgnoreCase(strData) == false
                    && strData.contains("connected")) {
                nState = 1;
            } else if (rtkConfig.linkSettings.baseSettings.networkState.equalsIgnoreCase(strData) == true
                    && strData.contains("connected")) {
                nState = 2;
            } else {
                // An empty state is both posted and stored as "network closed".
                if (strData.isEmpty()) {
                    strData = "network closed";
                }
                nState = 0;
            }

            // The event is posted before the new state is stored, so the comparison above always
            // uses the previous reply.
            EventPoster.postProfile(nState, strData);

            rtkConfig.linkSettings.baseSettings.networkState = strData;
        } else if (strValue.contains("%get_network_mode%")) {    // 网络模式

            // Depends on networkState already set by a %get_network_state% reply; before one
            // arrives the Network link is not chosen.
            if (strData.equalsIgnoreCase("on")
                    && rtkConfig.linkSettings.baseSettings.networkState.contains("connected")) {
                rtkConfig.linkSettings.workMode = DataLinkType.Network;
            }
        } else if (strValue.contains("%get_ntrip_imode%")) {

            // Only a rover not on the Network link with rtcm3 input switches to ExtendSource.
            if (strData.equalsIgnoreCase("rtcm3")
                    && rtkConfig.role == WorkMode.Rover
                    && rtkConfig.linkSettings.workMode != DataLinkType.Network) {
                rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;

                // Switches the terminal to cmd mode, sets a jps entry naming /dev/ntrip/a, then
                // switches it to jps mode; the mode change must come first for the set line to be
                // taken as a command.
                DeviceLinkManager.getInstance().sendCommand(
                        "set,cur/term/imode,cmd\r\n"
                                + "set,cur/term/jps/1,{rtcm3,-1,y,/dev/ntrip/a}\r\n"
                                + "set,cur/term/imode,jps\r\n"
                );
            }
        } else if (strValue.contains("%CASTER_TABLE%")) {    // CASTER 列表

            // Each source-table reply is passed on one line at a time as the after-space text.
            MountPointManager.getInstance().parseSourceTableLine(strData);

        } else if (strValue.contains("%get_pos_navsys_gps%")) {
            // GPS and GLONASS have no support flag here; their replies only record whether each is
            // on.
            gnssConfig.gpsEnabled = strData.equalsIgnoreCase("ON");
        } else if (strValue.contains("%get_pos_navsys_gln%")) {
            gnssConfig.glonassEnabled = strData.equalsIgnoreCase("ON");
        } else if (strValue.contains("%get_pos_navsys_sbas%")) {
            // Any answer, ON or OFF, marks SBAS as supported; gnssConfig.mode records 1 for ON and
            // 0 otherwise. BeiDou and Galileo below work the same way.
            gnssConfig.mode = strData.equalsIgnoreCase("ON") ? 1 : 0;
            sbasEnabled = true;
        } else if (strValue.contains("%get_pos_navsys_beidou%")) {
            gnssConfig.beidouEnabled = strData.equalsIgnoreCase("ON");
            beidouEnabled = true;
        } else if (strValue.contains("%get_pos_navsys_galileo%")) {
            galileoEnabled = true;
            gnssConfig.galileoEnabled = strData.equalsIgnoreCase("ON");
        }
    }

    /**
     * Delegates splitting to NtripCommandSender, so field numbering follows splitField.
     */
    protected String extractField(String str, int index, String separator) {
        return NtripCommandSender.getInstance().splitField(str, index, separator);
    }

    @Override
    public boolean fillDeviceInfo(ArrayList<String> vectorItem, ArrayList<String> vectorValue) {
        // Both lists are cleared, then filled as eight parallel pairs, so entry i of vectorValue
        // belongs to label i of vectorItem; the method always returns true.
        vectorItem.clear();
        vectorValue.clear();

        vectorItem.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
        vectorValue.add(deviceInfo.serialNumber);

        vectorItem.add(AppHelper.getStringById(R.string.label_detail_device_info_model));
        vectorValue.add(deviceInfo.stationAlias);

        vectorItem.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
        vectorValue.add(deviceInfo.firmwareVersion);

        vectorItem.add(AppHelper.getStringById(R.string.label_detail_device_info_hardware_version));
        vectorValue.add(deviceInfo.hardwareVersion);

        // The BIOS row shows antennaName, which parseResponse fills from %rcv_ver_boot%; the OEM
        // serial and version rows come from %gnss_sn% and %gnss_ver%.
        vectorItem.add(AppHelper.getStringById(R.string.label_detail_device_info_bios_version));
        vectorValue.add(deviceInfo.antennaName);

        vectorItem.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_serial));
        vectorValue.add(deviceInfo.roverInfo.siteLabel);

        vectorItem.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_version));
        vectorValue.add(deviceInfo.roverInfo.siteOwner);

        vectorItem.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
        // Every % is removed from the battery text before it is passed with a single "%" to the
        // %s%s pattern, so replies of "85%" and "85" end with one % either way.
        vectorValue.add(TextUtil.format2("%s%s", deviceInfo.batteryText.replace("%", ""), "%"));

        return true;
    }
}
