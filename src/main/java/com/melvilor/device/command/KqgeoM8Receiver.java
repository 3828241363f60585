/*
 * Adapts the shared device manager to a receiver family whose variant (M8mini, M8Pro or any other
 * command type) is read from DeviceCommand each time it matters. initialize fills the differential
 * format list, the radio protocol table and per-variant base antenna defaults. parseResponse takes
 * one semicolon-separated reply, splits it into sharedState, and for replies whose second field is
 * OK dispatches on the leading tag. The tag decides whether the reply lands in deviceInfo,
 * rtkConfig, the mount point list or a posted event. The capability lists and the device info
 * table read that same variant and the state parseResponse fills.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.MountPointManager;

import app.survey.config.DataLinkType;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.StartUpMode;
import app.survey.config.WorkMode;
import app.event.ActivationCode;
import app.event.EventPoster;

import java.util.ArrayList;

public class KqgeoM8Receiver extends DeviceManager {
    @Override
    public ArrayList<RadioPower> getRadioPowers() {
        // Low and High are always offered; Medium is inserted between them only for M8Pro, so the
        // list stays ordered from weakest to strongest.
        ArrayList<RadioPower> list = new ArrayList<>();
        list.add(RadioPower.Low);
        CommandType commandType = DeviceCommand.getInstance().getCommandType();
        if(commandType == CommandType.TYPE_COMMAND_KQGEO_M8Pro)
            list.add(RadioPower.Medium);

        list.add(RadioPower.High);
        return list;
    }

    public boolean hasValidSerial() {
        // Requires at least 11 characters and a '5' at index 8, the ninth character; a
        // 12-character serial whose ninth character is '5' passes, a 10-character one never does.
        return deviceInfo.serialNumber.length() > 10 && deviceInfo.serialNumber.charAt(8) == '5';
    }


    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_KQGEO;
    }

    @Override
    public void initialize() {
        super.initialize();

        // Cleared first so a repeated initialize does not append the same formats twice.
        diffTypes.clear();
        {
            // Only M8Pro gets the five-format list; M8mini and every other type get the
            // seven-format list that adds sCMRx and DGPS.
            String strLine = DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_KQGEO_M8mini
                    ? (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_KQGEO_M8Pro ? "RTCM32|RTCM30|RTCM23|CMR|CMR+" : "RTCM32|RTCM30|RTCM23|CMR|CMR+|sCMRx|DGPS")
                    : "RTCM32|RTCM30|RTCM23|CMR|CMR+|sCMRx|DGPS";
            // Upper-casing turns sCMRx into SCMRX, so every stored entry is upper case.
            strLine = strLine.toUpperCase().trim();
            // The pipe is escaped because split takes a regular expression, where a bare | would
            // mean alternation.
            String[] typeInfo = strLine.split("\\|");
            for (int i = 0; i < typeInfo.length; i++) {
                diffTypes.add(typeInfo[i]);
            }
        }

        radioProtocols.clear();
        {
            ArrayList<Integer> baudRates = new ArrayList<>();
            baudRates.add(9600);
            baudRates.add(19200);
            // Protocol ids run 0 to 4 in table order; only SOUTH and TRIMMARK3 are built with a
            // baud rate list.
            radioProtocols.add(new RadioProtocol("TRANSEOT", 0));
            radioProtocols.add(new RadioProtocol("SOUTH", 1, baudRates));
            radioProtocols.add(new RadioProtocol("TRIM450S", 2));
            radioProtocols.add(new RadioProtocol("RESERVED", 3));

            // The same list object is emptied and refilled so TRIMMARK3 is built with 19200 alone.
            baudRates.clear();
            baudRates.add(19200);
            radioProtocols.add(new RadioProtocol("TRIMMARK3", 4, baudRates));
        }

        // Each variant gets its own base point name and offsets; elevation and scaleFactor always
        // receive the same number.
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_KQGEO_M8mini) {
            deviceInfo.baseInfo.pointName = "M8Mini";
            deviceInfo.baseInfo.elevation = 0.0615;
            deviceInfo.baseInfo.scaleFactor = 0.0615;
            deviceInfo.baseInfo.easting = 0.0270;
            deviceInfo.baseInfo.northing = 0.0555;
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_KQGEO_M8Pro) {
            deviceInfo.baseInfo.pointName = "M8Pro";
            deviceInfo.baseInfo.elevation = 0.0282;
            deviceInfo.baseInfo.scaleFactor = 0.0282;
            deviceInfo.baseInfo.easting = 0.1250;
            deviceInfo.baseInfo.northing = 0.0655;
        } else {
            deviceInfo.baseInfo.pointName = "M8";
            deviceInfo.baseInfo.elevation = 0.0195;
            deviceInfo.baseInfo.scaleFactor = 0.0195;
            deviceInfo.baseInfo.easting = 0.0718;
            deviceInfo.baseInfo.northing = 0.1001;
        }
    }

    @Override
    public void parseResponse(String strResponse) {
        // A reply needs at least tag, state and one value, so "@GEKQ200;OK;ABC123" gives a count
        // of 3 and sets the serial, while "@GEKQ200;OK" is dropped.
        int nCount = sharedState.split(strResponse, ";");
        if (nCount < 3)
            return;

        String tag = sharedState.getString(0);

        String stateText = sharedState.getString(1);
        // Any state other than the exact text OK discards the reply without touching stored state.
        if (!stateText.equals("OK"))
            return;

        // Tags 217 and 203 both carry firmware and site owner, but at different field positions.
        if (tag.equals("@GEKQ217")) {
            deviceInfo.firmwareVersion = sharedState.getString(2);
            deviceInfo.bootVersion = sharedState.getString(3);
            deviceInfo.hardwareVersion = sharedState.getString(4);
            deviceInfo.roverInfo.siteOwner = sharedState.getString(5);
        } else if (tag.equals("@GEKQ203")) {
            deviceInfo.roverInfo.siteOwner = sharedState.getString(2);
            deviceInfo.firmwareVersion = sharedState.getString(3);
            deviceInfo.serialNumber = sharedState.getString(4);
            deviceInfo.siteNote = sharedState.getString(5);
        } else if (tag.equals("@GEKQ200")) {
            deviceInfo.serialNumber = sharedState.getString(2);
        } else if (tag.equals("@GEKQ210")) {
            // M8mini numbers the network field 14 differently from the other variants: here 1 is
            // ExtendSource and 3 is UHF, while the other layout uses 3 for ExtendSource and 1 for
            // UHF; 2 (serial port) and 4 (L_Band) agree.
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_KQGEO_M8mini) {
                int diffMode = sharedState.getInt(2);
                int network = sharedState.getInt(14);
                // Mode 0 sets only the role and leaves the previous link type in place; 4 and 6
                // are rover modes, 5 is base, and any other code is treated as rover with L_Band
                // or no link.
                switch (diffMode) {
                    case 0:
                        rtkConfig.role = WorkMode.Static;
                        break;
                    case 4:
                        rtkConfig.role = WorkMode.Rover;
                        if (network == 1) {
                            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                        } else {
                            rtkConfig.linkSettings.workMode = DataLinkType.Network;
                            rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
                        }
                        break;
                    case 5:
                        rtkConfig.role = WorkMode.Base;
                        if (network == 2) {
                            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
                        } else if (network == 3) {
                            rtkConfig.linkSettings.workMode = DataLinkType.UHF;
                        } else {
                            rtkConfig.linkSettings.workMode = DataLinkType.Network;
                            rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.TCP_KQGEO;
                        }
                        break;
                    case 6:
                        rtkConfig.role = WorkMode.Rover;
                        if (network == 1) {
                            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                        } else if (network == 2) {
                            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
                        } else if (network == 3) {
                            rtkConfig.linkSettings.workMode = DataLinkType.UHF;
                        } else if (network == 4) {
                            rtkConfig.linkSettings.workMode = DataLinkType.L_Band;
                        } else {
                            rtkConfig.linkSettings.workMode = DataLinkType.Network;
                            rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.TCP_KQGEO;
                        }
                        break;
                    default:
                        rtkConfig.role = WorkMode.Rover;
                        if (network == 4) {
                            rtkConfig.linkSettings.workMode = DataLinkType.L_Band;
                        } else {
                            rtkConfig.linkSettings.workMode = DataLinkType.None;
                        }
                        break;
                }
                // Field 3 feeds both pollInterval and protocolCode, and field 9 below likewise
                // feeds both autoSave and useLocalCoord.
                rtkConfig.roverSettings.pollInterval = sharedState.getInt(3);
                rtkConfig.staticSettings.protocolCode = sharedState.getInt(3);
                // The startup mode is not read from the reply; it is forced to REPEAT on every
                // parse.
                rtkConfig.baseSettings.mode = StartUpMode.REPEAT;
                rtkConfig.baseSettings.elevationMask = sharedState.getInt(6);
                rtkConfig.baseSettings.pdopLimit = sharedState.getDouble(7);
                rtkConfig.baseSettings.heightLimit = sharedState.getDouble(8);
                rtkConfig.roverSettings.autoSave = sharedState.getBoolean(9);
                rtkConfig.baseSettings.useLocalCoord = sharedState.getBoolean(9);
                rtkConfig.baseSettings.protocol = getRtcmFormat(sharedState.getInt(13));
                rtkConfig.staticSettings.pointRecord = sharedState.getInt(16);
                rtkConfig.linkSettings.networkSettings.setChannel(sharedState.getInt(17));
                // Only the first character of field 18 counts: 'h' is High, 'm' is Medium, and
                // anything else, including upper case, falls to Low.
                if (sharedState.getChar(18) == 'h')
                    rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
                else if (sharedState.getChar(18) == 'm')
                    rtkConfig.linkSettings.networkSettings.power = RadioPower.Medium;
                else
                    rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;
                int type = sharedState.getInt(19);
                rtkConfig.linkSettings.networkSettings.deviceType = type;
                // Only device type 1 takes its baud rate from the reply (field 20); type 4 is
                // fixed at 19200 and every other type at 9600.
                if (type == 1) {
                    rtkConfig.linkSettings.networkSettings.baudRate = sharedState.getInt(20);
                } else if (type == 4) {
                    rtkConfig.linkSettings.networkSettings.baudRate = 19200;
                } else {
                    rtkConfig.linkSettings.networkSettings.baudRate = 9600;
                }
                // autoRecord is true only for the exact value 2; 0, 1 or any other number clear
                // it.
                rtkConfig.linkSettings.autoRecord = sharedState.getInt(21) == 2;

            } else {
                // The non-mini layout is longer and moves several fields: device type sits at
                // field 4, baud rate at 10, and connection details run up to field 32.
                int diffMode = sharedState.getInt(2);
                int network = sharedState.getInt(14);
                switch (diffMode) {
                    case 0:
                        rtkConfig.role = WorkMode.Static;
                        break;
                    case 4:
                        rtkConfig.role = WorkMode.Rover;
                        if (network == 3) {
                            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                        } else {
                            rtkConfig.linkSettings.workMode = DataLinkType.Network;
                            rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
                        }
                        break;
                    case 5:
                        rtkConfig.role = WorkMode.Base;
                        if (network == 2) {
                            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
                        } else if (network == 1) {
                            rtkConfig.linkSettings.workMode = DataLinkType.UHF;
                        } else {
                            rtkConfig.linkSettings.workMode = DataLinkType.Network;
                            rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.TCP_KQGEO;
                        }
                        break;
                    case 6:
                        rtkConfig.role = WorkMode.Rover;
                        if (network == 3) {
                            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                        } else if (network == 2) {
                            rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
                        } else if (network == 1) {
                            rtkConfig.linkSettings.workMode = DataLinkType.UHF;
                        } else if (network == 4) {
                            rtkConfig.linkSettings.workMode = DataLinkType.L_Band;
                        } else {
                            rtkConfig.linkSettings.workMode = DataLinkType.Network;
                            rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.TCP_KQGEO;
                        }
                        break;
                    default:
                        rtkConfig.role = WorkMode.Rover;
                        if (network == 4) {
                            rtkConfig.linkSettings.workMode = DataLinkType.L_Band;
                        } else {
                            rtkConfig.linkSettings.workMode = DataLinkType.None;
                        }
                        break;
                }

                rtkConfig.roverSettings.pollInterval = sharedState.getInt(3);
                rtkConfig.staticSettings.protocolCode = sharedState.getInt(3);
                int type = sharedState.getInt(4);
                rtkConfig.linkSettings.networkSettings.deviceType = type;
                {
                    rtkConfig.baseSettings.mode = StartUpMode.REPEAT;
                    rtkConfig.baseSettings.elevationMask = sharedState.getInt(6);
                    rtkConfig.baseSettings.pdopLimit = sharedState.getDouble(7);
                    rtkConfig.baseSettings.heightLimit = sharedState.getDouble(8);
                    rtkConfig.baseSettings.useLocalCoord = (sharedState.getBoolean(9));
                    rtkConfig.roverSettings.autoSave = sharedState.getBoolean(9);

                    if (type == 1) {
                        rtkConfig.linkSettings.networkSettings.baudRate = sharedState.getInt(10);
                    } else if (type == 4) {
                        rtkConfig.linkSettings.networkSettings.baudRate = 19200;
                    } else {
                        rtkConfig.linkSettings.networkSettings.baudRate = 9600;
                    }
                    // The flag is inverted: a reply value of 1 stores 0, and any other value
                    // stores 1.
                    rtkConfig.linkSettings.baseSettings.sendFlag = (sharedState.getInt(11) == 1) ? 0 : 1;
                    rtkConfig.baseSettings.protocol = getRtcmFormat(sharedState.getInt(13));
                    rtkConfig.linkSettings.baseSettings.sourceInfo.sourceName = sharedState.getString(15);
                    // Same single-character power rule as the mini layout, but read from field 16.
                    if (sharedState.getChar(16) == 'h')
                        rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
                    else if (sharedState.getChar(16) == 'm')
                        rtkConfig.linkSettings.networkSettings.power = RadioPower.Medium;
                    else
                        rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;
                    rtkConfig.linkSettings.networkSettings.setChannel(sharedState.getInt(17));
                    rtkConfig.linkSettings.baseSettings.serverAddress = (sharedState.getString(20));
                    rtkConfig.linkSettings.baseSettings.password = (sharedState.getString(22));
                    rtkConfig.linkSettings.baseSettings.mountpoint = (sharedState.getString(24));
                    rtkConfig.linkSettings.baseSettings.username = (sharedState.getString(25));
                    rtkConfig.staticSettings.pointRecord = sharedState.getInt(26);
                    rtkConfig.linkSettings.baseSettings.sourceInfo.sourceHost = sharedState.getString(27);
                    rtkConfig.linkSettings.baseSettings.sourceInfo.sourceFormat = sharedState.getString(28);
                    rtkConfig.linkSettings.networkSettings.protocolName = sharedState.getString(29);
                    // connectMode here is what the switch above just set, or the value kept from
                    // an earlier parse when the branch taken did not set it. TCP_KQGEO reads host
                    // and port from fields 18 and 19; any other mode reads them from fields 30 and
                    // 31.
                    if (rtkConfig.linkSettings.baseSettings.connectMode == ConnectMode.TCP_KQGEO) {
                        rtkConfig.linkSettings.baseSettings.host = sharedState.getString(18);
                        rtkConfig.linkSettings.baseSettings.port = sharedState.getInt(19);
                    } else {
                        rtkConfig.linkSettings.baseSettings.host = sharedState.getString(30);
                        rtkConfig.linkSettings.baseSettings.port = sharedState.getInt(31);
                    }
                    // As in the mini layout, only the value 2 turns autoRecord on, here read from
                    // field 32.
                    rtkConfig.linkSettings.autoRecord = sharedState.getInt(32) == 2;
                }
            }
        } else if (tag.equals("@GEKQ221")) {
            deviceInfo.extraInfo = sharedState.getString(2);
        } else if (tag.equals("@GEKQ201")) {
            // Two integer fields are joined into one string with the pattern %d|%d.
            deviceInfo.extraInfo = TextUtil.format2("%d|%d", sharedState.getInt(2), sharedState.getInt(3));
        } else if (tag.equals("@GEKQ129")) {
            rtkConfig.staticSettings.pinCode = sharedState.getString(2);
            sharedState.getInt(3);
        } else if (tag.equals("@GEKQ204")) {
            sharedState.getInt(2);
            sharedState.getInt(3);
        } else if (tag.equals("@GEKQ099")) {
            // Only flag 3 produces the memory-full toast; other flag values are ignored.
            int flag = sharedState.getInt(2);
            if (flag == 3) {
                AppHelper.showToastMessage(AppHelper.getStringById(R.string.SYS_OS_MEMORY_FULL), true);
            }

        } else if (tag.equals("@GEKQ211")) {
            String ntripCaster = "";
            // Mount point names sit at every third field starting at 3, and the last field is
            // never read; with 10 fields, i takes 3 and 6, and 9 stops the loop because 9 < 9
            // fails, giving "name3|name6".
            for (int i = 3; i < sharedState.getCount() - 1; i += 3) {
                if (!ntripCaster.isEmpty())
                    ntripCaster += "|";
                ntripCaster += sharedState.getString(i);
            }

            // The collected names get a fixed header so parseMountPointLine receives them as a
            // mount point list reply line.
            ntripCaster = "@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK," + ntripCaster;

            MountPointManager.getInstance().parseMountPointLine(ntripCaster);

            // Posted only after the list has been handed to MountPointManager.
            EventPoster.postVisible(true);
        } else if (tag.equals("@GEKQ205")) {
            // siteNote is stored first whatever the result; result code 1 means failed, 2 means
            // overtime, and any other value, including 0, is reported as success.
            deviceInfo.siteNote = sharedState.getString(3);
            if (sharedState.getInt(2) == 1) {
                EventPoster.postResult(ActivationCode.CODE_ACTIVATION_FAILED);
            } else if (sharedState.getInt(2) == 2) {
                EventPoster.postResult(ActivationCode.CODE_ACTIVATION_OVERTIME);
            } else {
                EventPoster.postResult(ActivationCode.CODE_ACTIVATION_SUCCESS);
            }
        } else if (tag.equals("@GEKQ206")) {
            deviceInfo.siteNote = sharedState.getString(2);
        } else if (tag.equals("@GEKQ209")) {
            // nothing to do for this response
        } else if (tag.equals("@GEKQ135")) {
            sharedState.getInt(2);
        } else if (tag.equals("@GEKQ133")) {
            // The percentage is forwarded unchanged as a progress value.
            int totalPercent = sharedState.getInt(2);

            EventPoster.postScale(totalPercent);
        } else if (tag.equals("@GEKQ127")) {
            sharedState.getString(2);
            sharedState.getInt(3);
            sharedState.getInt(4);
        }
    }

    /**
     * Codes 1, 2, 3, 4, 6 and 8 map to named formats; 0, 5, 7 and any unknown code fall back to
     * RTCM32.
     */
    private String getRtcmFormat(int number) {
        switch (number) {
            case 1:
                return "RTCM30";
            case 2:
                return "RTCM23";
            case 3:
                return "CMR";
            case 4:
                return "CMR+";
            case 6:
                return "sCMRx";
            case 8:
                return "DGPS";
            default:
                return "RTCM32";
        }
    }

    @Override
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode role) {
        // The role argument does not change the result; M8mini omits Network, and the remaining
        // order is None, Network, UHF, serial port, external source.
        ArrayList<DataLinkType> list = new ArrayList<>();
        list.add(DataLinkType.None);
        if(DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_KQGEO_M8mini)
            list.add(DataLinkType.Network);
        list.add(DataLinkType.UHF);
        list.add(DataLinkType.ExtendSerialPort);
        list.add(DataLinkType.ExtendSource);
        return list;
    }

    @Override
    public ArrayList<StartUpMode> getStartUpModes() {
        // Both variants offer the same two startup modes, REPEAT first.
        ArrayList<StartUpMode> list = new ArrayList<>();
        list.add(StartUpMode.REPEAT);
        list.add(StartUpMode.SURVEY_POINT);
        return list;
    }

    @Override
    public boolean fillDeviceInfo(ArrayList<String> itemArray, ArrayList<String> infoArray) {
        // The two lists are filled in parallel, so each label and its value share an index;
        // clearing both first keeps them aligned on reuse.
        itemArray.clear();
        infoArray.clear();

        itemArray.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
        infoArray.add(deviceInfo.serialNumber);

        itemArray.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
        infoArray.add(deviceInfo.firmwareVersion);

        itemArray.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_version));
        // The OEM version row shows roverInfo.siteOwner, which tags 217 and 203 fill.
        infoArray.add(deviceInfo.roverInfo.siteOwner);

        // The activation time row shows siteNote, which tags 203, 205 and 206 fill.
        itemArray.add(AppHelper.getStringById(R.string.label_activate_time));
        infoArray.add(deviceInfo.siteNote);

        WorkMode role = rtkConfig.role;
        // The current data link row is added only for Rover or Base, so Static yields four rows;
        // the method always returns true.
        if (role == WorkMode.Rover || role == WorkMode.Base) {
            itemArray.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
            infoArray.add(rtkConfig.linkSettings.workMode.getDisplayName());
        }

        return true;
    }
}
