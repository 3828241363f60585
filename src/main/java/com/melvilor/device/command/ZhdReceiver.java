/*
 * Adapts the shared DeviceManager to receivers that answer with semicolon-separated text records
 * whose first field is a tag such as @GEVC or @GEGC. initialize resets the differential formats
 * and radio protocol lists, and adds extra protocols only when DeviceCommand reports the A16/iRTK5
 * command type. parseResponse splits each record into sharedState and writes the decoded fields
 * into the inherited deviceInfo and rtkConfig. The @GEVC record also picks the OEM type, a model
 * name and the antenna offsets stored in baseInfo. fillDeviceInfo and the list getters later read
 * that same state to build label and value lists.
 */
package com.melvilor.device.command;

import android.util.Base64;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.software.TenantAppConfig;
import com.melvilor.software.settings.DeviceConnectConfig;

import app.advert.ActivationManager;
import app.survey.config.DataLinkType;
import app.survey.config.OemType;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.StartUpMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class ZhdReceiver extends DeviceManager
{
    @Override
    public ArrayList<RadioPower> getRadioPowers() {
        ArrayList<RadioPower> list = new ArrayList<>();
        list.add(RadioPower.Low);
        list.add(RadioPower.Medium);
        list.add(RadioPower.High);

        return list;
    }

    @Override
    public boolean supportsBaseMode() {
        return super.supportsBaseMode();
    }

    @Override
    public boolean supportsRoverMode() {
        return super.supportsRoverMode();
    }

    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_ZHD;
    }

    @Override
    public void initialize() {
        super.initialize();

        // Cleared first so only the four formats below remain, whatever super.initialize put in
        // the list.
        diffTypes.clear();
        diffTypes.add("RTCM32");
        diffTypes.add("RTCM30");
        diffTypes.add("CMR");
        diffTypes.add("RTCM23");

        // Default base format, replaced by parseResponse when a @GEIB record arrives.
        rtkConfig.baseSettings.protocol = "RTCM32";

        ArrayList<Integer> baudList = new ArrayList<>();
        baudList.add(9600);
        baudList.add(19200);

        radioProtocols.clear();
        // This protocol is added for every command type; the ones that follow are added only for
        // the A16/iRTK5 command type checked next.
        radioProtocols.add(new RadioProtocol("HI-TARGET", 10, baudList));

        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZHD_A16_IRTK5) {
            radioProtocols.add(new RadioProtocol("SOUTH", 1, baudList));
            radioProtocols.add(new RadioProtocol("TRANSEOT", 2));

            baudList.clear();
            baudList.add(19200);
            radioProtocols.add(new RadioProtocol("TRIMMARK III", 4, baudList));
            radioProtocols.add(new RadioProtocol("TRIMTALK45S", 5));
        }
    }

    @Override
    public void parseResponse(String response) {
        // A record needs at least a tag and one more field. No branch below reads field 1, so the
        // values start at index 2.
        int fieldCount = sharedState.split(response, ";");
        if (fieldCount < 2)
            return;

        String cmd = sharedState.getString(0);
        // @GESV is recognised but ignored; any tag not listed falls through every branch and
        // changes nothing.
        if (cmd.equals("@GESV")) {
            // 不处理该响应
        } else if (cmd.equals("@GEVC")) {
            if (fieldCount < 5) {
                return;
            }

            // @GEVC carries the device status at fixed positions: 2 serial, 3 a note later shown
            // as activate time, 4 OEM code, 5 role, 6 link, 7 protocol, 8 channel, 9 battery, 10
            // power code, 11 baud, 12 model name.
            deviceInfo.serialNumber = sharedState.getString(2);
            deviceInfo.siteNote = sharedState.getString(3);

            OemType currentOEM = OemType.TYPE_OEM_NULL;
            // Codes 4 and 9 select the two OEM types in the switch; 0 and any unknown code keep
            // TYPE_OEM_NULL, which is still applied.
            switch (sharedState.getInt(4)) {
                case 4:
                    currentOEM = OemType.TYPE_OEM_TRIMBLE;
                    break;

                case 9:
                    currentOEM = OemType.TYPE_OEM_NOVATEL;
                    break;

                case 0:
                default:
                    break;
            }
            DeviceCommand.getInstance().applyOemType(currentOEM);

            // The tenant lookup and activation run only under the cloud map app id, and they use
            // the serial number just read from field 2.
            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
                TenantAppConfig.getInstance().queryTenantByDevice(deviceInfo.serialNumber);
                ActivationManager.getInstance().beginActivation();
            }

            // 工作模式
            if (sharedState.getInt(5) == 0) {
                // Only 0 means base; every other value, including unexpected ones, gives rover.
                rtkConfig.role = WorkMode.Base;
            }
            else {
                rtkConfig.role = WorkMode.Rover;
            }

            // LinkModel
            switch (sharedState.getInt(6)) {
                case 0:
                    rtkConfig.linkSettings.workMode = DataLinkType.UHF;
                    break;
                case 1:
                    rtkConfig.linkSettings.workMode = DataLinkType.Network;
                    break;
                case 2:
                    // The role is decoded before this switch because code 2 depends on it: a base
                    // keeps ExtendSerialPort, while a rover gets ExtendSource, the same result as
                    // code 4.
                    rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
                    if (rtkConfig.role == WorkMode.Rover) {
                        rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                    }
                    break;
                case 3:
                    rtkConfig.linkSettings.workMode = DataLinkType.Network;
                    break;
                case 4:
                    rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                    break;

                default:
                    // Codes 1 and 3 both map to Network, and any code outside 0 to 4 falls back to
                    // UHF.
                    rtkConfig.linkSettings.workMode = DataLinkType.UHF;
                    break;
            }

            // LinkParams
            rtkConfig.linkSettings.networkSettings.deviceType = sharedState.getInt(7);
            rtkConfig.linkSettings.networkSettings.setChannel(sharedState.getInt(8));

            // Battary power
            deviceInfo.batteryText = sharedState.getString(9);

            // Power codes: 128 gives Low, 129 gives Medium, and anything else, such as 0 or 130,
            // gives High.
            if (sharedState.getInt(10) == 128) {
                rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;
            } else if (sharedState.getInt(10) == 129) {
                rtkConfig.linkSettings.networkSettings.power = RadioPower.Medium;
            } else {
                rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
            }

            rtkConfig.linkSettings.networkSettings.baudRate = sharedState.getInt(11);

            // Device Name
            deviceInfo.stationAlias = sharedState.getString(12);

            // An empty model name is replaced by a default chosen from the command type and the
            // factory type in DeviceConnectConfig; for command types not listed here the name
            // stays empty.
            if (deviceInfo.stationAlias.length() <= 0) {
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZHD_A16_IRTK5) {
                    if (FactoryType.TYPE_FACTORY_ZHD_HISIND == DeviceConnectConfig.getInstance().getFactoryType()) {
                        deviceInfo.stationAlias = "iRTK5";
                    } else if (FactoryType.TYPE_FACTORY_ZHD_HUAXING == DeviceConnectConfig.getInstance().getFactoryType()) {
                        deviceInfo.stationAlias = "A16";
                    } else {
                        deviceInfo.stationAlias = "V98";
                    }
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZHD_V90) {
                    if (FactoryType.TYPE_FACTORY_ZHD_HISIND == DeviceConnectConfig.getInstance().getFactoryType()) {
                        deviceInfo.stationAlias = "iRTK2";
                    } else if (FactoryType.TYPE_FACTORY_ZHD_HUAXING == DeviceConnectConfig.getInstance().getFactoryType()) {
                        deviceInfo.stationAlias = "A12";
                    } else {
                        deviceInfo.stationAlias = "V90";
                    }
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZHD_V30) {
                    if (FactoryType.TYPE_FACTORY_ZHD_HISIND == DeviceConnectConfig.getInstance().getFactoryType()) {
                        deviceInfo.stationAlias = "H32";
                    } else if (FactoryType.TYPE_FACTORY_ZHD_HUAXING == DeviceConnectConfig.getInstance().getFactoryType()) {
                        deviceInfo.stationAlias = "A10";
                    } else {
                        deviceInfo.stationAlias = "V30";
                    }
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZHD_V60) {
                    // The V60, V100 and TS3 command types each get one fixed name, whatever the
                    // factory type.
                    deviceInfo.stationAlias = "V60";
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZHD_A8) {
                    if (FactoryType.TYPE_FACTORY_ZHD_HUAXING == DeviceConnectConfig.getInstance().getFactoryType()) {
                        deviceInfo.stationAlias = "A8";
                    } else {
                        deviceInfo.stationAlias = "V8";
                    }
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZHD_V100) {
                    deviceInfo.stationAlias = "V100";
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZHD_TS3) {
                    deviceInfo.stationAlias = "TS3";
                }
            }

            // The point name follows the model name, but the final else below blanks it when no
            // offset row matches that name.
            deviceInfo.baseInfo.pointName = deviceInfo.stationAlias;

            // Offsets are looked up by exact, case-sensitive model name, including a default set
            // above, and the first matching branch wins. For example, an empty name with command
            // type TYPE_COMMAND_ZHD_V30 and factory TYPE_FACTORY_ZHD_HISIND takes its name from
            // that branch and so gets the row with elevation and scale factor 0.04875.
            if (deviceInfo.stationAlias.equals("V30") || deviceInfo.stationAlias.equals("iRTK") || deviceInfo.stationAlias.equals("A7") || deviceInfo.stationAlias.equals("A8") || deviceInfo.stationAlias.equals("V50") || deviceInfo.stationAlias.equals("F61") || deviceInfo.stationAlias.equals("F62") || deviceInfo.stationAlias.equals("F66")) {
                deviceInfo.baseInfo.elevation = 0.0755;
                deviceInfo.baseInfo.scaleFactor = 0.0782;
                deviceInfo.baseInfo.easting = 0.0351;
                deviceInfo.baseInfo.northing = 0.08695;
            } else if (deviceInfo.stationAlias.equals("A16") || deviceInfo.stationAlias.equals("iRTK5") || deviceInfo.stationAlias.equals("V98")) {
                deviceInfo.baseInfo.elevation = 0.08954000000000001;
                deviceInfo.baseInfo.scaleFactor = 0.08725000000000001;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("A10")) {
                deviceInfo.baseInfo.elevation = 0.042100000000000005;
                deviceInfo.baseInfo.scaleFactor = 0.042100000000000005;
                deviceInfo.baseInfo.easting = 0.055;
                deviceInfo.baseInfo.northing = 0.092;
            } else if (deviceInfo.stationAlias.equals("A10-2")) {
                deviceInfo.baseInfo.elevation = 0.0334;
                deviceInfo.baseInfo.scaleFactor = 0.0418;
                deviceInfo.baseInfo.easting = 0.055;
                deviceInfo.baseInfo.northing = 0.092;
            } else if (deviceInfo.stationAlias.equals("iRTK2")) {
                deviceInfo.baseInfo.elevation = 0.0889;
                deviceInfo.baseInfo.scaleFactor = 0.0903;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("iRTK2-2")) {
                deviceInfo.baseInfo.elevation = 0.0945;
                deviceInfo.baseInfo.scaleFactor = 0.0898;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("V90")) {
                deviceInfo.baseInfo.elevation = 0.0880;
                deviceInfo.baseInfo.scaleFactor = 0.09040000000000001;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("V98")) {
                deviceInfo.baseInfo.elevation = 0.08954000000000001;
                deviceInfo.baseInfo.scaleFactor = 0.08725000000000001;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("V100")) {
                deviceInfo.baseInfo.elevation = 0.07690000000000001;
                deviceInfo.baseInfo.scaleFactor = 0.06490000000000001;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("V100-2")) {
                deviceInfo.baseInfo.elevation = 0.0771;
                deviceInfo.baseInfo.scaleFactor = 0.06440000000000001;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("V30 Plus") || deviceInfo.stationAlias.equals("A8 Plus") || deviceInfo.stationAlias.equals("F61 Plus")) {
                deviceInfo.baseInfo.elevation = 0.0985;
                deviceInfo.baseInfo.scaleFactor = 0.0873;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("V90 Plus")) {
                deviceInfo.baseInfo.elevation = 0.094500;
                deviceInfo.baseInfo.scaleFactor = 0.08980;

                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("V60") || deviceInfo.stationAlias.equals("F60")) {
                deviceInfo.baseInfo.elevation = 0.039909999999999994;
                deviceInfo.baseInfo.scaleFactor = 0.04981;
                deviceInfo.baseInfo.easting = 0.05639;
                deviceInfo.baseInfo.northing = 0.09195;
            } else if (deviceInfo.stationAlias.equals("V60-2")) {
                deviceInfo.baseInfo.elevation = 0.03801;
                deviceInfo.baseInfo.scaleFactor = 0.03841;
                deviceInfo.baseInfo.easting = 0.05639;
                deviceInfo.baseInfo.northing = 0.09195;
            } else if (deviceInfo.stationAlias.equals("V8") || deviceInfo.stationAlias.equals("V9") || deviceInfo.stationAlias.equals("A4") || deviceInfo.stationAlias.equals("A6") || deviceInfo.stationAlias.equals("F12") || deviceInfo.stationAlias.equals("F16")) {
                deviceInfo.baseInfo.elevation = 0.03816;
                deviceInfo.baseInfo.scaleFactor = 0.03816;
                deviceInfo.baseInfo.easting = 0.06484000000000001;
                deviceInfo.baseInfo.northing = 0.098;
            } else if (deviceInfo.stationAlias.equals("F91")) {
                deviceInfo.baseInfo.elevation = 0.088;
                deviceInfo.baseInfo.scaleFactor = 0.09040000000000001;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("H32")) {
                deviceInfo.baseInfo.elevation = 0.04875;
                deviceInfo.baseInfo.scaleFactor = 0.04875;
                deviceInfo.baseInfo.easting = 0.06125;
                deviceInfo.baseInfo.northing = 0.09078;
            } else if (deviceInfo.stationAlias.equals("A12")) {
                deviceInfo.baseInfo.elevation = 0.0902;
                deviceInfo.baseInfo.scaleFactor = 0.09179999999999999;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("A20")) {
                deviceInfo.baseInfo.elevation = 0.0766;
                deviceInfo.baseInfo.scaleFactor = 0.0643;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("TS3")) {
                deviceInfo.baseInfo.elevation = 0.0765;
                deviceInfo.baseInfo.scaleFactor = 0.0638;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("TS5")) {
                deviceInfo.baseInfo.elevation = 0.0985;
                deviceInfo.baseInfo.scaleFactor = 0.0873;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("TS7")) {
                deviceInfo.baseInfo.elevation = 0.11727;
                deviceInfo.baseInfo.scaleFactor = 0.12498000000000001;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else if (deviceInfo.stationAlias.equals("EFT M3")) {
                deviceInfo.baseInfo.elevation = 0.07690000000000001;
                deviceInfo.baseInfo.scaleFactor = 0.06490000000000001;
                deviceInfo.baseInfo.easting = 0.00000;
                deviceInfo.baseInfo.northing = 0.1300;
            } else {
                // For an unknown name, easting, northing, elevation and scale factor keep whatever
                // baseInfo already held; only the point name is cleared.
                deviceInfo.baseInfo.pointName = "";
            }
        } else if (cmd.equals("@GEVr")) {
            // @GEVr carries the same network values as @GEVC fields 7 to 11 but in a different
            // order: 2 baud rate, 3 protocol, 4 channel, 5 power code.
            if (fieldCount < 6) {
                return;
            }

            rtkConfig.linkSettings.networkSettings.baudRate = sharedState.getInt(2);
            rtkConfig.linkSettings.networkSettings.deviceType = sharedState.getInt(3);
            rtkConfig.linkSettings.networkSettings.setChannel(sharedState.getInt(4));

            // Same power mapping as in @GEVC: 128 Low, 129 Medium, any other code High.
            if (sharedState.getInt(5) == 128) {
                rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;
            } else if (sharedState.getInt(5) == 129) {
                rtkConfig.linkSettings.networkSettings.power = RadioPower.Medium;
            } else {
                rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
            }
        } else if (cmd.equals("@GEGA")) {
            // The guard is one more than the highest index read here, fields 2 and 3.
            if (fieldCount < 4) {
                return;
            }

            rtkConfig.linkSettings.baseSettings.account.password = sharedState.getString(2);
            rtkConfig.linkSettings.baseSettings.account.host = sharedState.getString(3);
        } else if (cmd.equals("@GEFJ")) {
            if (fieldCount < 4) {
                return;
            }

            // Field 3 feeds both the rover poll interval and the base elevation mask, so the two
            // always match after this record; @GEECUTOFF does the same with field 2.
            rtkConfig.roverSettings.pollInterval = sharedState.getInt(3);
            rtkConfig.baseSettings.elevationMask = sharedState.getInt(3);
        }
        else if (cmd.equals("@GEECUTOFF")) {
            rtkConfig.roverSettings.pollInterval = sharedState.getInt(2);
            rtkConfig.baseSettings.elevationMask = sharedState.getInt(2);
        } else if (cmd.equals("@GESI")) {
            if (fieldCount < 3) {
                return;
            }

            // The battery text is stored as received; fillDeviceInfo removes and re-adds the
            // percent sign when it shows the value.
            deviceInfo.batteryText = sharedState.getString(2);
        } else if (cmd.equals("@GEGC")) {
            if (fieldCount < 5) {
                return;
            }

            // Field 2 chooses the connection: 1 means CUSTOM2, with password and mountpoint in
            // plain fields 3 and 4; any other value means NTRIP, with credentials starting at
            // field 8.
            if (sharedState.getInt(2) == 1) {
                rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.CUSTOM2;
                rtkConfig.linkSettings.baseSettings.password = sharedState.getString(3);
                rtkConfig.linkSettings.baseSettings.mountpoint = sharedState.getString(4);
            } else {
                rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
                // Field 8 is Base64 text that decodes to "mountpoint:username"; for example, a
                // decoded "MP01:user1" gives mountpoint MP01 and username user1.
                String userPassword = new String(Base64.decode(sharedState.getString(8).getBytes(), Base64.NO_WRAP));
                String[] sSysParam = userPassword.split(":");
                // Both values are set only when the decoded text splits into at least two pieces.
                // "MP01" alone, or "MP01:" (String.split drops trailing empty pieces), leaves the
                // previous mountpoint and username in place.
                if (sSysParam != null && sSysParam.length >= 2) {
                    rtkConfig.linkSettings.baseSettings.mountpoint = sSysParam[0];
                    rtkConfig.linkSettings.baseSettings.username = sSysParam[1];
                }
                rtkConfig.linkSettings.baseSettings.password = sharedState.getString(9);
            }

            // Host, port and account are read from the same positions in both connection modes.
            rtkConfig.linkSettings.baseSettings.host = sharedState.getString(5);
            rtkConfig.linkSettings.baseSettings.port = sharedState.getInt(6);
            rtkConfig.linkSettings.baseSettings.account.account = sharedState.getString(7);
        } else if (cmd.equals("@GEIB")) {
            if (fieldCount < 8) {
                return;
            }

            // Field 3 is the format code: 1 gives RTCM23, 2 gives RTCM30, 3 gives CMR, and 7 or
            // any unknown code gives RTCM32. Field 4 is not read.
            switch (sharedState.getInt(3)) {
                case 1:
                    rtkConfig.baseSettings.protocol = "RTCM23";
                    break;

                case 2:
                    rtkConfig.baseSettings.protocol = "RTCM30";
                    break;

                case 3:
                    rtkConfig.baseSettings.protocol = "CMR";
                    break;

                case 7:
                    rtkConfig.baseSettings.protocol = "RTCM32";
                    break;

                default:
                    rtkConfig.baseSettings.protocol = "RTCM32";
                    break;
            }
            // Each @GEIB record sets the repeat start-up mode and takes the base coordinate from
            // fields 5 to 7 as latitude, longitude and height.
            rtkConfig.baseSettings.mode = StartUpMode.REPEAT;
            rtkConfig.baseSettings.baseCoord.setLatitude(sharedState.getDouble(5));
            rtkConfig.baseSettings.baseCoord.setLongitude(sharedState.getDouble(6));
            rtkConfig.baseSettings.baseCoord.setHeight(sharedState.getDouble(7));
        }
    }


    @Override
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode workMode) {
        // The same four link types are returned whatever workMode is passed, for base and rover
        // alike.
        ArrayList<DataLinkType> list = new ArrayList<>();
        list.add(DataLinkType.Network);
        list.add(DataLinkType.UHF);
        list.add(DataLinkType.ExtendSerialPort);
        list.add(DataLinkType.ExtendSource);

        return list;
    }

    @Override
    public ArrayList<StartUpMode> getStartUpModes() {
        ArrayList<StartUpMode> list = new ArrayList<>();
        list.add(StartUpMode.REPEAT);
        list.add(StartUpMode.SURVEY_POINT);

        return list;
    }

    @Override
    public boolean fillDeviceInfo(ArrayList<String> labels, ArrayList<String> values) {
        // Both lists are cleared and then filled in step, so label i always describes value i.
        labels.clear();
        values.clear();

        // 序列号
        labels.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
        values.add(deviceInfo.serialNumber);

        // Activate Time
        labels.add(AppHelper.getStringById(R.string.label_activate_time));
        values.add(deviceInfo.siteNote);

        // 型号
        labels.add(AppHelper.getStringById(R.string.label_detail_device_info_model));
        values.add(deviceInfo.stationAlias);

        // The data link row is added only for the base or rover role, so the lists hold five rows
        // in those roles and four otherwise.
        if ((rtkConfig.role == WorkMode.Base) || (rtkConfig.role == WorkMode.Rover) ) {
            // 当前差分数据链路
            labels.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
            values.add(rtkConfig.linkSettings.workMode.getDisplayName());
        }

        // 电池
        labels.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
        // Any percent signs in the stored text are removed and one is added back, so both "85" and
        // "85%" show as "85%".
        values.add(TextUtil.format2("%s%s", deviceInfo.batteryText.replace("%", ""), "%"));

        // Always returns true, with at least four rows in each list.
        return true;
    }
}
