/*
 * Builds the ordered command lists that set up a GNSS receiver as a base station, a rover or a
 * static recorder, choose satellite systems and antenna height, and save or reset it. Each builder
 * returns CommandItem objects with the command text, the expected reply, a retry count, a timeout
 * and a localized description, and the caller sends them in list order. The mode builders read
 * shared state from the DeviceManager singleton (rtkConfig, deviceInfo.stationName) and from
 * SystemConfig. They branch on the data link type and on characters at fixed positions of the
 * station name, and they splice in the radio or network link commands from getUhfLinkCommands. The
 * base, rover, static and GNSS builders also write the new settings into DeviceManager and save
 * them through DeviceSettingManager while the list is built. The other overrides return constant
 * flags, fixed strings or empty lists.
 */
package com.melvilor.device.command;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import app.device.link.ConnectListener.ConnectState;
import app.survey.config.DataLinkType;
import app.survey.config.DeviceAccount;
import app.survey.config.DeviceSettings;
import app.survey.config.GnssConfig;
import app.survey.config.HeightMeasureMode;
import app.survey.config.MeasureSetting;
import app.survey.config.NtripConfig;
import app.survey.config.RadioConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.RtkConfig;
import app.survey.config.ServerConfig;
import app.survey.config.StartUpMode;
import app.survey.config.BaseSettings;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class AllynavCommandSet extends DeviceCommand
{
    @Override
    public CommandType getCommandType() {
        // Constant type tag for this command set; it does not depend on the connected device.
        return CommandType.TYPE_COMMAND_ALLYNAV;
    }

    /**
     * Builds the base-station sequence, and the data link decides most branches. With the external
     * serial port, the correction logs go to COM1 and the radio steps are skipped. With any other
     * link, COM2 is used, CONCOM45 and getUhfLinkCommands(radioSettings, true) configure the link,
     * and the MODE3SETGPS1/MODE3SETGPS0 pair brackets the receiver commands. Then come the
     * rover-then-base mode switch, the correction logs for the chosen protocol, NMEA output,
     * SAVECONFIG and finally RESET CPU. Building the list also rewrites and saves the shared
     * rtkConfig, and getUhfLinkCommands may save SystemConfig as well.
     */
    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings surveySettings, ReceiverConfig radioSettings) {
        ArrayList<CommandItem> commandList = new ArrayList<>();

        // In the static role COM2 is cleared and set to 115200 before anything else, and
        // SETCOM2BUAD115200 follows later. The role comes from the stored rtkConfig, not from a
        // parameter, and the rover list starts with the same pair.
        if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static) {
            CommandItem commandItem = new CommandItem();
            commandItem.command = "UNLOGALL COM2";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            // Timeout -1 here and on the next item, instead of the 9 used by most items in this
            // list.
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "CONFIG COM2 115200";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        }

        // With the external serial port as data link, COM1 is cleared and reconfigured with the
        // serial port's baud rate placed after "CONFIG COM1".
        if (radioSettings.workMode == DataLinkType.ExtendSerialPort) {
            CommandItem commandItem = new CommandItem();
            commandItem.command = "UNLOGALL COM1";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("CONFIG COM1 %d", radioSettings.radioSettings.baudRate);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        }

        //关闭接收机数据输出
        CommandItem commandItem = new CommandItem();
        // The same command comes back several times. This method sends it again after the link
        // commands when the link is not the external serial port, and getRoverItems and
        // getDeviceItems also start with it.
        commandItem.command = "SET UART CONFIG";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
        commandList.add(commandItem);

        //关闭com
        if (radioSettings.workMode == DataLinkType.ExtendSerialPort) {
            commandItem = new CommandItem();
            // The argument is fixed, so this is always SETMODE0. With the external serial port it
            // is followed by SETCOM1BUAD and later by CONCOM25. Every other link gets MODE0 here
            // instead and a SETMODE3 after the link commands.
            commandItem.command = TextUtil.format2("SETMODE%d", 0);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            //设置电台波特率
            commandItem = new CommandItem();
            // Sends the same radioSettings.radioSettings.baudRate used by the CONFIG COM1 item
            // above, appended straight after the command word by the %d pattern with no separator.
            commandItem.command = TextUtil.format2("SETCOM1BUAD%d", radioSettings.radioSettings.baudRate);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

        } else {
            commandItem = new CommandItem();
            // Only for links other than the external serial port; it pairs with the SETMODE3 sent
            // after the link commands further down.
            commandItem.command = "MODE0";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        }

        //静态模块
        if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static) {
            //板间通讯波特率
            commandItem = new CommandItem();
            // Sent only in the static role, repeating the 115200 speed already given to COM2 by
            // the CONFIG item at the top of the list.
            commandItem.command = "SETCOM2BUAD115200";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        }

        //关闭网络差分数据打开电台差分
        commandItem = new CommandItem();
        // DTON1 only for a UHF link and DTON0 for every other link. The value is rewritten on
        // every base or rover setup, not just when UHF is chosen.
        commandItem.command = TextUtil.format2("DTON%d", radioSettings.workMode == DataLinkType.UHF ? 1 : 0);
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
        commandList.add(commandItem);
        // The COM4 speed depends on the link: 38400 for UHF, and 115200 only when the stored
        // rtkConfig lists Network among its supported modes. Otherwise no COM4 item is added. The
        // Network check reads DeviceManager's stored link settings, not radioSettings.
        if (radioSettings.workMode == DataLinkType.UHF) {
            //近端蓝牙波特率
            commandItem = new CommandItem();
            commandItem.command = "SETCOM4BUAD38400";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
            commandList.add(commandItem);
        } else
        {
            if (DeviceManager.getInstance().rtkConfig.linkSettings.supportedModes.contains(DataLinkType.Network)) {
                //近端蓝牙波特率
                commandItem = new CommandItem();
                commandItem.command = "SETCOM4BUAD115200";
                commandItem.response = "@GEAN00;";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
                commandList.add(commandItem);
            }
        }

        // Branches again on the external serial port. That link gets only CONCOM25. Every other
        // link gets CONCOM45, a SAVE LIST, the link commands, a second SET UART CONFIG and
        // SETMODE3, in that order.
        if (radioSettings.workMode == DataLinkType.ExtendSerialPort) {
            //配置用板间通讯波特率
            commandItem = new CommandItem();
            commandItem.command = "CONCOM25";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        } else
        {
            //配置用板间通讯波特率
            commandItem = new CommandItem();
            commandItem.command = "CONCOM45";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            //板间通讯波特率保存
            commandItem = new CommandItem();
            // SAVE LIST expects "@GEAN0103;" rather than "@GEAN00;", here and in every later SAVE
            // LIST item of this class.
            commandItem.command = "SAVE LIST";
            commandItem.response = "@GEAN0103;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            //设置电台
            commandList.addAll(getUhfLinkCommands(radioSettings, true));

            //设置com
            commandItem = new CommandItem();
            // Follows the items appended just above by getUhfLinkCommands(radioSettings, true).
            // That call adds nothing when the link is not a supported UHF link, a supported
            // Network link or an ExtendSource link.
            commandItem.command = "SET UART CONFIG";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            //功能
            commandItem = new CommandItem();
            // Inside this else branch the link is never the external serial port, so the ternary
            // yields 3 and the command is SETMODE3.
            commandItem.command = TextUtil.format2("SETMODE%d", radioSettings.workMode == DataLinkType.ExtendSerialPort ? 0 : 3);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        }

        //存储
        commandItem = new CommandItem();
        // Sent for every link, after either CONCOM25 or the whole radio setup, so both branches
        // store their list before the receiver-side commands begin.
        commandItem.command = "SAVE LIST";
        commandItem.response = "@GEAN0103;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
        commandList.add(commandItem);

        // MODE3SETGPS1 opens a block that MODE3SETGPS0 closes near the end of the list. Both are
        // added under the same condition (the link is not the external serial port), so adding or
        // removing one without the other breaks the pairing.
        if (radioSettings.workMode != DataLinkType.ExtendSerialPort) {
            commandItem = new CommandItem();
            commandItem.command = "MODE3SETGPS1";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            // Base setup selects NMEA version V31 here, while getRoverItems selects V41; this item
            // is skipped for the external serial port.
            commandItem.command = "CONFIG NMEA0183 V31";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
            commandList.add(commandItem);
        }

        //关闭com
        commandItem = new CommandItem();
        // COM1 output is always cleared. COM2 is cleared only for links other than the external
        // serial port, which are the cases where the correction logs below go to COM2.
        commandItem.command = "UNLOGALL COM1";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
        commandList.add(commandItem);
        if (radioSettings.workMode != DataLinkType.ExtendSerialPort) {
            commandItem = new CommandItem();
            commandItem.command = "UNLOGALL COM2";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
            commandList.add(commandItem);
        }

        //设置模式
        commandItem = new CommandItem();
        // The base sequence passes through MODE ROVER first. The MODE BASE item comes only after
        // MASK, so switching to base is the last mode step.
        commandItem.command = "MODE ROVER";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
        commandList.add(commandItem);

        //设置卫星高度角
        commandItem = new CommandItem();
        // MASK takes surveySettings.sampleInterval as an integer; getRoverItems sends
        // roverSettings.pollInterval with the same command.
        commandItem.command = TextUtil.format2("MASK %d", surveySettings.sampleInterval);
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
        commandList.add(commandItem);

        // StartUpMode.SINGLE sends MODE BASE with no coordinates. Every other start-up mode first
        // sets undulation to 0.0 and then sends the stored baseCoord. In that case baseCoord must
        // be non-null, because its getters are called directly.
        if (surveySettings.mode == StartUpMode.SINGLE) {
            commandItem = new CommandItem();
            commandItem.command = "MODE BASE";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
            commandList.add(commandItem);
        } else
        {
            commandItem = new CommandItem();
            commandItem.command = "CONFIG UNDULATION 0.0";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            //设置基站位置
            commandItem = new CommandItem();
            // The pattern writes latitude and longitude with ten decimals and height with four, in
            // that order, separated by single spaces.
            commandItem.command = TextUtil.format2("MODE BASE %.10f %.10f %.4f", surveySettings.baseCoord.getLatitude(), surveySettings.baseCoord.getLongitude(), surveySettings.baseCoord.getHeight());
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        }

        //设置差分协议及输出频率

        String portName = radioSettings.workMode == DataLinkType.ExtendSerialPort ? "COM1" : "COM2";
        // portName puts the correction logs on COM1 for the external serial port and on COM2 for
        // every other link. The protocol name is compared, ignoring case, against CMR, RTCM32 and
        // DGPS, and any other value falls through to the last branch. protocol must not be null,
        // since equalsIgnoreCase is called on it.
        if (surveySettings.protocol.equalsIgnoreCase("CMR")) {
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s CMRREF ONTIME 5", portName);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s CMROBS ONTIME 1", portName);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s CMRGLOOBS ONTIME 1", portName);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        }
        else if (surveySettings.protocol.equalsIgnoreCase("RTCM32")) {
            commandItem = new CommandItem();
            // The interval is 2 when AppHelper.isChineseLanguage() is true and 1 otherwise. The
            // same settings therefore give different output intervals depending on the app
            // language. The same rule applies to RTCM1084, 1094 and 1124 here and to the four
            // observation messages of the default branch.
            commandItem.command = TextUtil.format2("LOG %s RTCM1074 ONTIME %d", portName, AppHelper.isChineseLanguage() ? 2 : 1);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s RTCM1084 ONTIME %d", portName, AppHelper.isChineseLanguage() ? 2 : 1);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s RTCM1094 ONTIME %d", portName, AppHelper.isChineseLanguage() ? 2 : 1);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s RTCM1124 ONTIME %d", portName, AppHelper.isChineseLanguage() ? 2 : 1);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            //天线参考坐标
            commandItem = new CommandItem();
            // RTCM1006 and RTCM1033 use a fixed interval of 10, whatever the language.
            commandItem.command = TextUtil.format2("LOG %s RTCM1006 ONTIME 10", portName);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            //天线参考坐标
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s RTCM1033 ONTIME 10", portName);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        }
        else if (surveySettings.protocol.equalsIgnoreCase("DGPS")) {
            //差分协议差分站配置
            commandItem = new CommandItem();
            // The DGPS branch logs RTCM1819 every 1 and RTCM24 every 10, both on portName.
            commandItem.command = TextUtil.format2("LOG %s RTCM1819 ONTIME 1", portName);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            //差分协议差分站配置
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s RTCM24 ONTIME 10", portName);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        } else
        {
            //差分协议差分站配置
            commandItem = new CommandItem();
            // Default branch, used for any protocol name other than the three above: RTCM1033 at
            // 10, then RTCM1004, 1005, 1012 and 1104 at the language-dependent rate.
            commandItem.command = TextUtil.format2("LOG %s RTCM1033 ONTIME 10", portName);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            //差分协议差分站配置
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s RTCM1004 ONTIME %d", portName, AppHelper.isChineseLanguage() ? 2 : 1);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            //差分协议差分站配置
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s RTCM1005 ONTIME %d", portName, AppHelper.isChineseLanguage() ? 2 : 1);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s RTCM1012 ONTIME %d", portName, AppHelper.isChineseLanguage() ? 2 : 1);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("LOG %s RTCM1104 ONTIME %d", portName, AppHelper.isChineseLanguage() ? 2 : 1);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        }

        commandItem = new CommandItem();
        // These NMEA logs always go to COM2, whatever portName is. With the external serial port,
        // corrections leave on COM1 while GGA, GSV and GSA stay on COM2.
        commandItem.command = "LOG COM2 GPGGA ONTIME 1";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "LOG COM2 GPGSV ONTIME 5";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "LOG COM2 GPGSA ONTIME 1";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
        commandList.add(commandItem);

        //PPK 设置
        if (isPpkSupported()) {
            // Added only when isPpkSupported() is true, and this class returns false, so the item
            // is not added here. When present, ENABLE or DISABLE comes from
            // surveySettings.useLocalCoord.
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("SET PPK %s", surveySettings.useLocalCoord ? "ENABLE" : "DISABLE");
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
            commandList.add(commandItem);
        }

        if (radioSettings.workMode != DataLinkType.ExtendSerialPort) {
            commandItem = new CommandItem();
            // Closes the block opened by MODE3SETGPS1, under the same condition, and uses timeout
            // -1 like its opener.
            commandItem.command = "MODE3SETGPS0";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
            commandList.add(commandItem);
        }

        //保存
        commandItem = new CommandItem();
        // SAVECONFIG comes before RESET CPU so that storing happens before the restart; the
        // restart must stay the final item.
        commandItem.command = "SAVECONFIG";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
        commandList.add(commandItem);

        //重启
        commandItem = new CommandItem();
        // Last command of the base list, with timeout -1; nothing is appended after it.
        commandItem.command = "RESET CPU";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = -1;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_base_mode);
        commandList.add(commandItem);

        //保存RTK模式参数
        RtkConfig config = new RtkConfig();
        // Makes a copy of the current rtkConfig, overlays the base and link settings, writes it
        // back into the shared DeviceManager instance and saves it under the device's stationCode.
        // This runs while the list is built, so the shared and stored config change even if the
        // caller never sends the list or a command fails.
        config.copyFrom(DeviceManager.getInstance().rtkConfig);
        config.baseSettings.copyFrom(surveySettings);
        config.linkSettings.copyFrom(radioSettings);
        DeviceManager.getInstance().rtkConfig.copyFrom(config);
        DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode, config);

        return commandList;
    }

    /**
     * Returns the link-specific commands for a UHF radio, a Network modem or an ExtendSource link,
     * and isBase switches the few items that differ between base and rover. For UHF and Network,
     * the branch needs the link type to be selected and also listed in the stored rtkConfig's
     * supportedModes; otherwise the list is empty. The UHF branch can also change radioSettings
     * and save SystemConfig as a side effect.
     */
    protected ArrayList<CommandItem> getUhfLinkCommands(ReceiverConfig radioSettings, boolean isBase)
    {
        ArrayList<CommandItem> commandList = new ArrayList<>();

        // Both conditions are needed. A UHF link on a device whose stored supportedModes lack UHF
        // falls through to the later branches. Since it is neither Network nor ExtendSource, it
        // then gets an empty list.
        if (radioSettings.workMode == DataLinkType.UHF && DeviceManager.getInstance().rtkConfig.linkSettings.supportedModes.contains(DataLinkType.UHF)) {
            // When the two frequency getters differ by more than 0.0001, getFrequency() is written
            // back through setFrequency, and the frequency list is saved as SystemConfig's
            // default. A difference at or below that tolerance leaves both untouched.
            if (Math.abs(radioSettings.networkSettings.getFrequencyValue() - radioSettings.networkSettings.getFrequency()) > 0.0001) {
                radioSettings.networkSettings.setFrequency(radioSettings.networkSettings.getFrequency());
                SystemConfig.getInstance().setDefaultFrequencyString(radioSettings.networkSettings.getFrequencyList());
                SystemConfig.getInstance().saveConfig();
            }

            // radioModelIndex comes from the fourth- and third-from-last characters of
            // stationName, and only for names longer than 10 characters. For example,
            // "ABCDEFG1501" (11 characters) yields "15" and index 1, while "16", "17" and "18"
            // give 2, 3 and 4. Anything else, or a shorter name, leaves 0.
            int radioModelIndex = 0;
            String modelCode = DeviceManager.getInstance().deviceInfo.stationName;
            if (modelCode.length() > 10 && modelCode.substring(modelCode.length() - 4, modelCode.length() - 2).equals("15")) {
                radioModelIndex = 1;
            } else if (modelCode.length() > 10 && modelCode.substring(modelCode.length() - 4, modelCode.length() - 2).equals("16")) {
                radioModelIndex = 2;
            } else if (modelCode.length() > 10 && modelCode.substring(modelCode.length() - 4, modelCode.length() - 2).equals("17")) {
                radioModelIndex = 3;
            } else if (modelCode.length() > 10 && modelCode.substring(modelCode.length() - 4, modelCode.length() - 2).equals("18")) {
                radioModelIndex = 4;
            }

            // Every model index except 1 first gets the two items below. Model 1 skips them and
            // also the closing ATA, so its AT commands go out without this entry step.
            if (radioModelIndex != 1) {
                //进入透传模式
                CommandItem item = new CommandItem();
                // An empty command that waits for a reply of five asterisks, with a timeout of 1
                // and an empty description. The "+++" item after it gets 4 retries and a timeout
                // of 2 instead of the usual values.
                item.command = "";
                item.response = "*****";
                item.retryCount = 3;
                item.timeout = 1;
                item.description = "";
                commandList.add(item);

                item = new CommandItem();
                item.command = "+++";
                item.response = "@GEAN00;";
                item.retryCount = 4;
                item.timeout = 2;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
                commandList.add(item);
            }

            // ATS101 is sent only for model indices 1 and 2, with 0 for a base and 2 for a rover.
            if (radioModelIndex == 1 || radioModelIndex == 2) {
                CommandItem item = new CommandItem();
                item.command = TextUtil.format2("ATS101=%d", isBase ? 0 : 2);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
                commandList.add(item);
            }

            //基准设置
            CommandItem item = new CommandItem();
            // The first field is 01 only for a base on model index 0 and 00 otherwise, followed by
            // the same frequency twice with four decimals. For a base on model 0 at 463.125, the
            // pattern gives ATP0=01 463.1250 463.1250.
            item.command = TextUtil.format2("ATP0=%02d %.4f %.4f", isBase && radioModelIndex == 0 ? 1 : 0, radioSettings.networkSettings.getFrequency(), radioSettings.networkSettings.getFrequency());
            item.response = "@GEAN00;";
            item.retryCount = 3;
            item.timeout = 9;
            item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
            commandList.add(item);

            // A base sends ATS131, set to 1 only on model index 0. A rover always sends ATS132=0.
            if (isBase) {
                item = new CommandItem();
                item.command = TextUtil.format2("ATS131=%d", radioModelIndex == 0 ? 1 : 0);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
                commandList.add(item);
            } else
            {
                item = new CommandItem();
                item.command = TextUtil.format2("ATS132=%d", 0);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
                commandList.add(item);
            }

            item = new CommandItem();
            item.response = "@GEAN00;";
            item.retryCount = 3;
            item.timeout = 9;
            // Only the low byte of the port index is sent, so a port index of 0x0203 gives
            // ATS186=3. The same port index also picks the ATS103 value and decides whether ATS104
            // is sent.
            item.command = TextUtil.format2("ATS186=%d", radioSettings.networkSettings.resolveDeviceType().getPortIndex() & 0xFF);
            item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
            commandList.add(item);

            //电台透传速率，-1 表示不设置
            int baudIndex = -1;
            // radioModelIndex can only be 0 to 4, so baudIndex stays -1, and ATS103 is skipped,
            // only for model index 1. Model 0 always uses 2 and model 2 uses 1. Models 3 and 4
            // also look at the port index, and model 4 at the baud rate too.
            if (radioModelIndex == 0) {
                baudIndex = 2;
            }
            else if (radioModelIndex == 2) {
                baudIndex = 1;
            }
            else if (radioModelIndex == 3) {
                // Model 3 splits on port index 0x0100: below it the value is 2, at or above it 5.
                if (radioSettings.networkSettings.resolveDeviceType().getPortIndex() < 0x0100) {
                    baudIndex = 2;
                }
                else {
                    baudIndex = 5;
                }
            }
            else if (radioModelIndex == 4) {
                if (radioSettings.networkSettings.resolveDeviceType().getPortIndex() < 0x0100) {
                    // For model 4 below port index 0x0100, baudRate 19200 maps to 4, 4800 to 0 and
                    // every other rate to 2.
                    baudIndex = (radioSettings.networkSettings.baudRate == 19200 ? 4 : (radioSettings.networkSettings.baudRate == 4800 ? 0 : 2));
                }
                else {
                    // For model 4 at or above port index 0x0100, 15000 maps to 7, 18000 to 8,
                    // 12000 to 6 and any other rate to 5. For example, baudRate 18000 with port
                    // index 0x0150 sends ATS103=8.
                    baudIndex = (radioSettings.networkSettings.baudRate == 15000 ? 7 : (radioSettings.networkSettings.baudRate == 18000 ? 8 : (radioSettings.networkSettings.baudRate == 12000 ? 6 : 5)));
                }
            }

            if (baudIndex >= 0) {
                item = new CommandItem();
                item.command = TextUtil.format2("ATS103=%d", baudIndex);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
                commandList.add(item);
            }

            // ATS104 carries protocolName and is sent only when the port index is at least 0x0200.
            // Port indices from 0x0100 to 0x01FF get ATS103 but no ATS104.
            if (radioSettings.networkSettings.resolveDeviceType().getPortIndex() >= 0x0200) {
                item = new CommandItem();
                item.command = TextUtil.format2("ATS104=%s", radioSettings.networkSettings.protocolName);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
                commandList.add(item);
            }

            //存储
            item = new CommandItem();
            // AT&W comes after all the radio parameters. ATA then follows, with timeout -1, for
            // every model except index 1.
            item.command = "AT&W";
            item.response = "@GEAN00;";
            item.retryCount = 3;
            item.timeout = 9;
            item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
            commandList.add(item);

            if (radioModelIndex != 1) {
                //重启
                item = new CommandItem();
                item.command = "ATA";
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = -1;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
                commandList.add(item);
            }
        }
        else if (radioSettings.workMode == DataLinkType.Network && DeviceManager.getInstance().rtkConfig.linkSettings.supportedModes.contains(DataLinkType.Network)) {
            // For a Network link, SETG3CONFIG opens a block that SETG3QUIT closes, and every G3
            // item is placed between them. The APN line is always sent. After it, NTRIP-style
            // connect modes send mode 1 with credentials, and all other connect modes send mode 2
            // with only host and port.
            CommandItem item;
            item = new CommandItem();
            item.command = "SETG3CONFIG";
            item.response = "@GEAN00;";
            item.retryCount = 3;
            item.timeout = 9;
            item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
            commandList.add(item);

            item = new CommandItem();
            // The three values are each wrapped in double quotes, in the order account.account,
            // account.host, account.password, separated by single spaces.
            item.command = TextUtil.format2("SETG3APN \"%s\" \"%s\" \"%s\"", radioSettings.baseSettings.account.account, radioSettings.baseSettings.account.host, radioSettings.baseSettings.account.password);
            item.response = "@GEAN00;";
            item.retryCount = 3;
            item.timeout = 9;
            item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
            commandList.add(item);

            // Three connect modes take the credential path: NTRIP, CORS_CONNECT_MODE_NTRIP and the
            // one checked just below. All others use the SETG3MODE2 branch.
            if (radioSettings.baseSettings.connectMode == ConnectMode.NTRIP ||
                    radioSettings.baseSettings.connectMode == ConnectMode.NTRIP_ALLYNAV ||
                    radioSettings.baseSettings.connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP) {
                String host = radioSettings.baseSettings.host;
                int port = radioSettings.baseSettings.port;
                String mountPoint = radioSettings.baseSettings.mountpoint;
                String account = radioSettings.baseSettings.username;

                // In this one connect mode, the host, port, account and mount point read from
                // baseSettings are replaced with fixed values before any item is built. Edits to
                // those settings therefore have no effect in this mode.
                if (radioSettings.baseSettings.connectMode == ConnectMode.NTRIP_ALLYNAV) {
                    port = 40599;
                    host = "203.0.113.10";
                    account = "ACCOUNT_PLACEHOLDER";
                    mountPoint = "ACCOUNT_PLACEHOLDER";
                }

                item = new CommandItem();
                item.command = "SETG3MODE1";
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                item = new CommandItem();
                // Host and port are appended directly after SETG3IP0 and SETG3PORT0 with no
                // separator.
                item.command = TextUtil.format2("SETG3IP0%s", host);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                item = new CommandItem();
                item.command = TextUtil.format2("SETG3PORT0%d", port);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                item = new CommandItem();
                // Mount point and account are joined with a colon, so mount point MP01 and account
                // user1 give SETG3NAMEMP01:user1.
                item.command = TextUtil.format2("SETG3NAME%s:%s", mountPoint, account);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                // Only a rover sends SETG3UPCOORD10, placed before the source item.
                if (!isBase) {
                    //开始发送GGA
                    item = new CommandItem();
                    item.command = "SETG3UPCOORD10";
                    item.response = "@GEAN00;";
                    item.retryCount = 3;
                    item.timeout = 9;
                    item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                    commandList.add(item);
                }

                item = new CommandItem();
                // A base sends baseSettings.getMountPoint(), and a rover sends
                // baseSettings.sourceInfo.sourceName, which must be non-null on the rover path.
                item.command = TextUtil.format2("SETG3SOUR%s", isBase ? radioSettings.baseSettings.getMountPoint() : radioSettings.baseSettings.sourceInfo.sourceName);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);
            }
            else {
                item = new CommandItem();
                // Non-NTRIP connect modes use SETG3MODE2 with only host and port, taken straight
                // from baseSettings with no override.
                item.command = "SETG3MODE2";
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                item = new CommandItem();
                item.command = TextUtil.format2("SETG3IP0%s", radioSettings.baseSettings.host);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                item = new CommandItem();
                item.command = TextUtil.format2("SETG3PORT0%d", radioSettings.baseSettings.port);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);
            }

            item = new CommandItem();
            // SETG3QUIT is the only G3 item that expects "@GEAN0301;", and it ends both the
            // Network and the ExtendSource blocks.
            item.command = "SETG3QUIT";
            item.response = "@GEAN0301;";
            item.retryCount = 3;
            item.timeout = 9;
            item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
            commandList.add(item);
        }
        else if (radioSettings.workMode == DataLinkType.ExtendSource) {
            // ExtendSource writes the G3 block only when Network is a supported mode, or when
            // stationName is longer than 10 and its characters 2 and 3 read "31". Otherwise it
            // returns an empty list.
            boolean isSupportGsmNetwork = DeviceManager.getInstance().rtkConfig.linkSettings.supportedModes.contains(DataLinkType.Network);
            String modelCode = DeviceManager.getInstance().deviceInfo.stationName;
            if (modelCode.length() > 10 && modelCode.substring(2, 4).equals("31")) {
                //通用差分电台
                isSupportGsmNetwork = true;
            }

            if (isSupportGsmNetwork) {
                CommandItem item;
                item = new CommandItem();
                item.command = "SETG3CONFIG";
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                item = new CommandItem();
                item.command = "SETG3MODE1";
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                item = new CommandItem();
                // All four slots are sent with no host text or with port 0: IP0 and PORT0, then
                // IP1 and PORT1, all under mode 1.
                item.command = TextUtil.format2("SETG3IP0%s", "");
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                item = new CommandItem();
                item.command = TextUtil.format2("SETG3PORT0%d", 0);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                item = new CommandItem();
                item.command = TextUtil.format2("SETG3IP1%s", "");
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                item = new CommandItem();
                item.command = TextUtil.format2("SETG3PORT1%d", 0);
                item.response = "@GEAN00;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);

                item = new CommandItem();
                item.command = "SETG3QUIT";
                item.response = "@GEAN0301;";
                item.retryCount = 3;
                item.timeout = 9;
                item.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commandList.add(item);
            }
        }

        return commandList;
    }

    /**
     * Builds the rover sequence. Unlike the base list, it always uses CONCOM45 and the link
     * commands from getUhfLinkCommands(radioSettings, false), and it sets SETMODE4. It then picks
     * a tilt or INS command and the antenna height by model, switches to MODE ROVER, sets timeouts
     * and NMEA V41 output on COM2, adds COM3 binary output and PPS by model, and enables or
     * disables PPP. It ends with SAVECONFIG and no restart, and building it updates and saves the
     * shared rtkConfig and NtripCorsConfig.
     */
    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting roverSettings, ReceiverConfig radioSettings) {
        ArrayList<CommandItem> commandList = new ArrayList<>();

        // Same static-role prefix as in getBaseItems, here with the rover description.
        if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static) {
            CommandItem commandItem = new CommandItem();
            commandItem.command = "UNLOGALL COM2";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "CONFIG COM2 115200";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
            commandList.add(commandItem);
        }

        //关闭接收机数据输出
        CommandItem commandItem = new CommandItem();
        commandItem.command = "SET UART CONFIG";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //关闭com
        commandItem = new CommandItem();
        // The rover always sends MODE0 here, whatever the link; this method has no
        // external-serial-port branch.
        commandItem.command = "MODE0";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //静态模块
        if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static) {
            //板间通讯波特率
            commandItem = new CommandItem();
            commandItem.command = "SETCOM2BUAD115200";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
            commandList.add(commandItem);
        }

        //关闭网络差分数据打开电台差分
        commandItem = new CommandItem();
        // Same DTON and COM4 rules as the base list; the COM4 choice again reads the stored
        // supportedModes, not radioSettings.
        commandItem.command = TextUtil.format2("DTON%d", radioSettings.workMode == DataLinkType.UHF ? 1 : 0);
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);
        if (radioSettings.workMode == DataLinkType.UHF) {
            //近端蓝牙波特率
            commandItem = new CommandItem();
            commandItem.command = "SETCOM4BUAD38400";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
            commandList.add(commandItem);
        } else {
            if (DeviceManager.getInstance().rtkConfig.linkSettings.supportedModes.contains(DataLinkType.Network)) {
                //近端蓝牙波特率
                commandItem = new CommandItem();
                commandItem.command = "SETCOM4BUAD115200";
                commandItem.response = "@GEAN00;";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
                commandList.add(commandItem);
            }
        }

        //配置用板间通讯波特率
        commandItem = new CommandItem();
        // Always CONCOM45 here; rover setup has no CONCOM25 path.
        commandItem.command = "CONCOM45";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //板间通讯波特率保存
        commandItem = new CommandItem();
        commandItem.command = "SAVE LIST";
        commandItem.response = "@GEAN0103;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //设置电台
        commandList.addAll(getUhfLinkCommands(radioSettings, false));

        //设置com
        commandItem = new CommandItem();
        commandItem.command = "SET UART CONFIG";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //功能
        commandItem = new CommandItem();
        // The rover uses SETMODE4 where the base list uses SETMODE3, or SETMODE0 for the external
        // serial port.
        commandItem.command = TextUtil.format2("SETMODE%d", 4);
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //存储
        commandItem = new CommandItem();
        commandItem.command = "SAVE LIST";
        commandItem.response = "@GEAN0103;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //设置陀螺仪倾斜补偿
        commandItem = new CommandItem();
        // The tilt item depends on stationName. Names longer than 8 with "086" at characters 4 to
        // 6 get SET GYRO START/STOP when characters 2 and 3 are "31", and CONFIG INS
        // SLANTMEAS/DISABLE otherwise. All other names get AT+FILTER_STOP. For example,
        // "AB31086XY" yields SET GYRO START in INS sensor mode. getInitialItems repeats the same
        // selection, so both copies must change together.
        String modelCode = DeviceManager.getInstance().deviceInfo.stationName;
        if (modelCode.length() > 8 && "086".equals(modelCode.substring(4, 7))) {
            if ("31".equals(modelCode.substring(2, 4))) {
                if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
                    commandItem.command = "SET GYRO START";
                }
                else {
                    commandItem.command = "SET GYRO STOP";
                }
            } else {
                if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
                    commandItem.command = "CONFIG INS SLANTMEAS";
                }
                else {
                    commandItem.command = "CONFIG INS DISABLE";
                }
            }
        }
        else {
            // The sense is inverted here: INS sensor mode sends AT+FILTER_STOP=DISABLE, and any
            // other mode sends ENABLE.
            if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
                commandItem.command = "AT+FILTER_STOP=DISABLE";
            }
            else {
                commandItem.command = "AT+FILTER_STOP=ENABLE";
            }
        }
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_getall_output);
        commandList.add(commandItem);

        // Adds the antenna-height command only in INS sensor mode, because getHeightItems returns
        // an empty list otherwise. AntennaConfig's height value is passed for both height
        // arguments.
        commandList.addAll(getHeightItems(AntennaConfig.getInstance().getPhaseCenterLabel(), AntennaConfig.getInstance().getHeightValue(), AntennaConfig.getInstance().getHeightValue()));

        //开始RTK
        commandItem = new CommandItem();
        // After RTKCOMMAND RESET, logging on COM1, COM2 and COM3 is cleared, so the LOG items
        // below start from empty ports.
        commandItem.command = "RTKCOMMAND RESET";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "UNLOGALL COM1";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "UNLOGALL COM2";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "UNLOGALL COM3";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //设置模式
        commandItem = new CommandItem();
        commandItem.command = "MODE ROVER";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //设置卫星高度角
        commandItem = new CommandItem();
        // MASK takes roverSettings.pollInterval as an integer.
        commandItem.command = TextUtil.format2("MASK %d", roverSettings.pollInterval);
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //RTK超时
        commandItem = new CommandItem();
        // The RTK and DGPS timeouts are both fixed at 20, not taken from settings.
        commandItem.command = "RTKTIMEOUT 20";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //DGPS超时
        commandItem = new CommandItem();
        commandItem.command = "DGPSTIMEOUT 20";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //设置动态差分寻北
        commandItem = new CommandItem();
        commandItem.command = "HEADINGMODE LOWDYNAMIC";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //设置为自动大地水准面
        commandItem = new CommandItem();
        commandItem.command = "CONFIG UNDULATION Auto";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        //切换为4.0格式
        commandItem = new CommandItem();
        // Rover output uses NMEA V41, while base setup uses V31.
        commandItem.command = "CONFIG NMEA0183 V41";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_rover_mode);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        // The GGA interval is SystemConfig's GGA frequency divided by 1000.0, so a stored 200
        // gives 0.2 and 1000 gives 1.0 before formatDoubleAuto renders it. The division is in
        // floating point, so values below 1000 give fractional intervals, not 0.
        commandItem.command = TextUtil.format2("LOG COM2 GPGGA ONTIME %s", TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "LOG COM2 GNGSA ONTIME 1";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        // SATSINFOB COM2 5 replaces the LOG form for stationNames longer than 8 whose characters 4
        // to 6 are 081, 079, 096 or 086. Other names use LOG COM2 SATINFOB ONTIME 5.
        if (modelCode.length() > 8 && ("081".equals(modelCode.substring(4, 7)) || "079".equals(modelCode.substring(4, 7)) || "096".equals(modelCode.substring(4, 7)) || "086".equals(modelCode.substring(4, 7)))) {
            commandItem.command = "SATSINFOB COM2 5";
        }
        else {
            commandItem.command = "LOG COM2 SATINFOB ONTIME 5";
        }
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        // GPGST uses the short "GPGST COM2 1" form instead of LOG ... ONTIME.
        commandItem.command = "GPGST COM2 1";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "LOG COM2 GPVTG ONTIME 1";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "LOG COM2 GPZDA ONTIME 1";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        // Reference-station output on COM2 at a fixed interval of 10.
        commandItem.command = "LOG COM2 REFSTATIONA ONTIME 10";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
        commandList.add(commandItem);

        // The second-to-last character of stationName chooses the COM3 output. '1' gives PSRVELB
        // and BESTPOSB every 0.1 plus a POSITIVE PPS setting. '6' gives the same two logs and
        // GPGGA every 0.2 plus a NEGATIVE PPS setting. Any other character adds nothing, and a
        // name ending in "10" takes the first branch.
        if (modelCode.length() > 2 && modelCode.charAt(modelCode.length() - 2) == '1') {
            commandItem = new CommandItem();
            commandItem.command = "LOG COM3 PSRVELB ONTIME 0.1";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "LOG COM3 BESTPOSB ONTIME 0.1";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "CONFIG PPS ENABLE2 GPS POSITIVE 5000 1000 0 0";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
            commandList.add(commandItem);
        } else if (modelCode.length() > 2 && modelCode.charAt(modelCode.length() - 2) == '6') {
            commandItem = new CommandItem();
            commandItem.command = "LOG COM3 PSRVELB ONTIME 0.2";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "LOG COM3 BESTPOSB ONTIME 0.2";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "LOG COM3 GPGGA ONTIME 0.2";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "CONFIG PPS ENABLE2 GPS NEGATIVE 500000 1000 0 0";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
            commandList.add(commandItem);

        }

        // A PPP link sends SYS CONFIG, SET CONCOM 12 and SET MODE 0, then the signal group and PPP
        // service chosen by the protocol code, then CONFIG PPP CONVERGE. Every other link sends
        // only CONFIG PPP DISABLE, so leaving PPP turns it off at the next rover setup.
        if (radioSettings.workMode == DataLinkType.PPP) {
            commandItem = new CommandItem();
            commandItem.command = "SYS CONFIG";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_south_set_network_ppp);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "SET CONCOM 12";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_south_set_network_ppp);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "SET MODE 0";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_south_set_network_ppp);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            // Protocol code 1 selects signal groups 3 and 6 and the B2b-PPP service, and any other
            // code selects group 2 and E6-HAS. Both items call findProtocol() separately, so it
            // must return non-null each time.
            if (radioSettings.dataLinkSettings.findProtocol().getCode() == 1) {
                commandItem.command = "CONFIG SIGNALGROUP 3 6";
            }
            else {
                commandItem.command = "CONFIG SIGNALGROUP 2";
            }
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_south_set_network_ppp);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            if (radioSettings.dataLinkSettings.findProtocol().getCode() == 1) {
                commandItem.command = "CONFIG PPP ENABLE B2b-PPP";
            }
            else {
                commandItem.command = "CONFIG PPP ENABLE E6-HAS";
            }
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_south_set_network_ppp);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            // Fixed values 15 and 25, not taken from settings.
            commandItem.command = "CONFIG PPP CONVERGE 15 25";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_south_set_network_ppp);
            commandList.add(commandItem);
        }
        else {
            commandItem = new CommandItem();
            commandItem.command = "CONFIG PPP DISABLE";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_south_set_network_ppp);
            commandList.add(commandItem);
        }

        //PPK 设置
        if (isPpkSupported()) {
            commandItem = new CommandItem();
            // Added only when isPpkSupported() is true, which this class's override never returns.
            // The flag here is roverSettings.autoSave, while the base list uses
            // surveySettings.useLocalCoord.
            commandItem.command = TextUtil.format2("SET PPK %s", roverSettings.autoSave ? "ENABLE" : "DISABLE");
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
            commandList.add(commandItem);
        }

        //保存
        commandItem = new CommandItem();
        // Unlike the base and static lists, rover setup ends with SAVECONFIG and no RESET CPU.
        commandItem.command = "SAVECONFIG";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
        commandList.add(commandItem);

        //保存RTK模式参数
        RtkConfig config = new RtkConfig();
        // Same copy, overlay and save pattern as the base list, here overlaying roverSettings and
        // the link settings, and done before returning.
        config.copyFrom(DeviceManager.getInstance().rtkConfig);
        config.roverSettings.copyFrom(roverSettings);
        config.linkSettings.copyFrom(radioSettings);
        DeviceManager.getInstance().rtkConfig.copyFrom(config);

        // The chosen link type is also stored in NtripCorsConfig and saved as its default before
        // the RTK config is saved under stationCode.
        NtripCorsConfig.getInstance().setDataLinkType(radioSettings.workMode);
        NtripCorsConfig.getInstance().saveDefault();

        DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode, config);

        return commandList;
    }

    /**
     * Builds the static-recording sequence. Model-specific parameters (MASK, name, recording
     * interval, auto save, antenna parameters) are sent only for stationNames longer than 5 whose
     * characters 2 and 3 are "31". Every model then gets MODE5, SAVE LIST and RESET CPU, and the
     * static settings are copied into the shared rtkConfig and saved while the list is built.
     */
    @Override
    public ArrayList<CommandItem> getDeviceItems(DeviceSettings staticSettings)
    {
        ArrayList<CommandItem> commandList = new ArrayList<>();

        //关闭所有输出
        CommandItem commandItem = new CommandItem();
        commandItem.command = "SET UART CONFIG";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_static_mode_output);
        commandList.add(commandItem);

        String modelCode = DeviceManager.getInstance().deviceInfo.stationName;
        if (modelCode.length() > 5 && "31".equals(modelCode.substring(2, 4))) {
            commandItem = new CommandItem();
            // This block uses String.format, which formats with the default locale, while the
            // other builders use TextUtil.format2. MASK takes staticSettings.decimals as an
            // integer.
            commandItem.command = String.format("MASK %d", staticSettings.decimals);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_getall_output);
            commandList.add(commandItem);

            //设置静态名字
            commandItem = new CommandItem();
            // The static name is taken from staticSettings.pinCode and sent as it is, with timeout
            // -1.
            commandItem.command = String.format("SET STATIC NAME %s", staticSettings.pinCode);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_static_mode_output);
            commandList.add(commandItem);

            // staticSettings.timeout is mapped to a code from 1 to 10: 100 gives 1, 200 gives 2,
            // 500 gives 3, 1000 gives 4, 2000 gives 5, 5000 gives 6, 10000 gives 7, 15000 gives 8,
            // 30000 gives 9 and 60000 gives 10. Any other value, such as 300, keeps the default 4,
            // the same code as 1000.
            int frequencyValue = 4;
            if (staticSettings.timeout == 100) {
                frequencyValue = 1;
            } else if (staticSettings.timeout == 200) {
                frequencyValue = 2;
            } else if (staticSettings.timeout == 500) {
                frequencyValue = 3;
            } else if (staticSettings.timeout == 1000) {
                frequencyValue = 4;
            } else if (staticSettings.timeout == 2000) {
                frequencyValue = 5;
            } else if (staticSettings.timeout == 5000) {
                frequencyValue = 6;
            } else if (staticSettings.timeout == 10000) {
                frequencyValue = 7;
            } else if (staticSettings.timeout == 15000) {
                frequencyValue = 8;
            } else if (staticSettings.timeout == 30000) {
                frequencyValue = 9;
            } else if (staticSettings.timeout == 60000) {
                frequencyValue = 10;
            }

            //设置静态频率
            commandItem = new CommandItem();
            commandItem.command = String.format("SET STATIC FREQ %d", frequencyValue);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_static_mode_output);
            commandList.add(commandItem);

            //设置静态自动存储
            commandItem = new CommandItem();
            commandItem.command = String.format("SET STATIC AUTO %d", staticSettings.autoSave ? 1 : 0);
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_static_mode_output);
            commandList.add(commandItem);

            // The height mode maps to antenna type 0 to 4 in the order shown. A mode that matches
            // none of them keeps 0, the same value as UPRIGHT_FORM_MEASEURING_LINE.
            int antennaType = 0;
            if (staticSettings.heightSettings.getMode() == HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE) {
                antennaType = 0;
            }
            else if(staticSettings.heightSettings.getMode() == HeightMeasureMode.UPRIGHT_DEVICE_BOTTON) {
                antennaType = 1;
            }
            else if(staticSettings.heightSettings.getMode() == HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE) {
                antennaType = 2;
            }
            else if(staticSettings.heightSettings.getMode() == HeightMeasureMode.SLANTING_FORM_ALTIMETRY) {
                antennaType = 3;
            }
            else if(staticSettings.heightSettings.getMode() == HeightMeasureMode.PHASE_CENTER) {
                antennaType = 4;
            }

            //设置天线高参数
            commandItem = new CommandItem();
            // Sends the antenna type, then the entered height, extend pole length and calculated
            // phase-centre height, in that order, each through formatFixed with 4 decimals.
            commandItem.command = String.format("SET ANT PARA %d %s %s %s", antennaType, TextUtil.formatFixed(staticSettings.heightSettings.getHeight(), 4, true), TextUtil.formatFixed(SystemConfig.getInstance().getExtendPoleLength(), 4, true), TextUtil.formatFixed(staticSettings.heightSettings.getMeasuredHeight(), 4, true));
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_static_mode_output);
            commandList.add(commandItem);
        }

        //输出静态
        commandItem = new CommandItem();
        // MODE5 is sent for every model, after the model-specific block; getBaseItems and
        // getRoverItems use MODE0 at this point.
        commandItem.command = TextUtil.format2("MODE%d", 5);
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_static_mode_output);
        commandList.add(commandItem);

        //存储
        commandItem = new CommandItem();
        commandItem.command = "SAVE LIST";
        commandItem.response = "@GEAN0103;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_static_mode_output);
        commandList.add(commandItem);

        //重启
        commandItem = new CommandItem();
        // Ends with RESET CPU after SAVE LIST, with timeout -1, as the base list does.
        commandItem.command = "RESET CPU";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = -1;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_static_mode_output);
        commandList.add(commandItem);

        //保存RTK模式参数
        RtkConfig config = new RtkConfig();
        // Overlays only staticSettings onto the copy of the shared rtkConfig, then writes it back
        // and saves it under stationCode.
        config.copyFrom(DeviceManager.getInstance().rtkConfig);
        config.staticSettings.copyFrom(staticSettings);
        DeviceManager.getInstance().rtkConfig.copyFrom(config);
        DeviceSettingManager.getInstance().saveRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode, config);

        return commandList;
    }

    /**
     * Sends MASK or UNMASK for GPS, BDS, GLO, GAL and QZSS in that order, each from its own flag,
     * then the SBAS setting and SAVECONFIG. The GNSS config is copied into DeviceManager and saved
     * under stationCode as the list is built.
     */
    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig gnssConfig)
    {
        ArrayList<CommandItem> commandList = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        // true sends UNMASK and false sends MASK, so gpsEnabled true gives "UNMASK GPS"; the same
        // rule covers the four items below.
        commandItem.command = String.format("%s GPS", gnssConfig.gpsEnabled ? "UNMASK" : "MASK");
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_used_gps);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = String.format("%s BDS", gnssConfig.beidouEnabled ? "UNMASK" : "MASK");
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_used_beidou);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = String.format("%s GLO", gnssConfig.glonassEnabled ? "UNMASK" : "MASK");
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_used_glonass);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = String.format("%s GAL", gnssConfig.galileoEnabled ? "UNMASK" : "MASK");
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_used_galileo);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = String.format("%s QZSS", gnssConfig.qzssEnabled ? "UNMASK" : "MASK");
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_used_qzss);
        commandList.add(commandItem);

        //SBAS
        commandItem = new CommandItem();
        // SBAS follows gnssConfig.isEnabled(): true gives ENABLE AUTO, false gives DISABLE.
        commandItem.command = TextUtil.format2("CONFIG SBAS %s", gnssConfig.isEnabled() ? "ENABLE AUTO" : "DISABLE");
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_used_sbas);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "SAVECONFIG";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_data_output);
        commandList.add(commandItem);

        // Unlike the RTK builders, there is no copy and overlay step: the config is copied
        // straight into DeviceManager.gnssConfig and passed to saveGnssConfig.
        DeviceManager.getInstance().gnssConfig.copyFrom(gnssConfig);
        DeviceSettingManager.getInstance().saveGnssConfig(DeviceManager.getInstance().deviceInfo.stationCode, gnssConfig);

        return commandList;
    }

    /**
     * Returns one antenna-height item in INS sensor mode and an empty list otherwise. The command
     * form follows the same stationName tests as the tilt item in getRoverItems, and the value
     * written is the height argument rendered by formatDoubleAuto.
     */
    @Override
    public ArrayList<CommandItem> getHeightItems(HeightMeasureMode measureMode, double heightSlant, double height)
    {
        ArrayList<CommandItem> commandList = new ArrayList<>();

        if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
            //设置天线高
            CommandItem commandItem = new CommandItem();
            String modelCode = DeviceManager.getInstance().deviceInfo.stationName;
            // Names longer than 8 with "086" at characters 4 to 6 use SET GYRO HGT when characters
            // 2 and 3 are "31", and CONFIG ANTENNADELTAHEN otherwise.
            if (modelCode.length() > 8 && "086".equals(modelCode.substring(4, 7))) {
                if ("31".equals(modelCode.substring(2, 4))) {
                    commandItem.command = TextUtil.format2("SET GYRO HGT %s", TextUtil.formatDoubleAuto(height, true));
                }
                else {
                    commandItem.command = TextUtil.format2("CONFIG ANTENNADELTAHEN %s", TextUtil.formatDoubleAuto(height, true));
                }
            }
            else {
                // All other names send the height as the third component of AT+CLUB_VECTOR, with
                // the first two fixed at 0.00.
                commandItem.command = TextUtil.format2("AT+CLUB_VECTOR=0.00,0.00,%s", TextUtil.formatDoubleAuto(height, true));
            }
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            // Timeout -1 rather than 9.
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById( R.string.command_function_set_ant_height);
            commandList.add(commandItem);
        }

        return commandList;
    }

    /**
     * A single RESET item, the one item in this class with no description assigned.
     */
    @Override
    public ArrayList<CommandItem> getResetCommands() {
        ArrayList<CommandItem> commandList = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        commandItem.command = "RESET";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandList.add(commandItem);

        return commandList;
    }

    @Override
    public ArrayList<CommandItem> getRegisterCommands(String command) {
        return new ArrayList<CommandItem>();
    }

    /**
     * Chooses the start-up commands from the shared role. With role NULL, it loads the saved RTK
     * and GNSS configs for stationCode and replays the full rover and GNSS lists. For a rover in
     * TiltSurvey mode, it sends only the tilt item and the antenna height. An empty stationName
     * appends a SAVE LIST.
     */
    @Override
    public ArrayList<CommandItem> getInitialItems() {
        ArrayList<CommandItem> commandList = new ArrayList<>();
        RtkConfig rtkSettings = DeviceManager.getInstance().rtkConfig;

        if (rtkSettings.role == WorkMode.NULL) {
            RtkConfig rtkSettings2 = DeviceSettingManager.getInstance().getRtkConfig(DeviceManager.getInstance().deviceInfo.stationCode);
            // getRoverItems copies the loaded settings into the shared rtkConfig and saves them,
            // so this path also rewrites stored state.
            commandList.addAll(getRoverItems(rtkSettings2.roverSettings, rtkSettings2.linkSettings));

            GnssConfig gnssSettings = DeviceSettingManager.getInstance().getGnssConfig(DeviceManager.getInstance().deviceInfo.stationCode);
            commandList.addAll(getGnssItems(gnssSettings));
        }
        else if (rtkSettings.role == WorkMode.Rover) {
            // Same stationName selection as in getRoverItems. A rover outside TiltSurvey, or a
            // Base or Static role, adds nothing in this block.
            if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey) {
                CommandItem commandItem = new CommandItem();
                String modelCode = DeviceManager.getInstance().deviceInfo.stationName;
                if (modelCode.length() > 8 && "086".equals(modelCode.substring(4, 7))) {
                    if ("31".equals(modelCode.substring(2, 4))) {
                        if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
                            commandItem.command = "SET GYRO START";
                        }
                        else {
                            commandItem.command = "SET GYRO STOP";
                        }
                    } else {
                        if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
                            commandItem.command = "CONFIG INS SLANTMEAS";
                        }
                        else {
                            commandItem.command = "CONFIG INS DISABLE";
                        }
                    }
                }
                else {
                    if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
                        commandItem.command = "AT+FILTER_STOP=DISABLE";
                    }
                    else {
                        commandItem.command = "AT+FILTER_STOP=ENABLE";
                    }
                }
                commandItem.response = "@GEAN00;";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById( R.string.command_function_set_getall_output);
                commandList.add(commandItem);

                commandList.addAll(getHeightItems(AntennaConfig.getInstance().getPhaseCenterLabel(), AntennaConfig.getInstance().getHeightValue(), AntennaConfig.getInstance().getHeightValue()));
            }
        }

        // The substring tests above are all guarded by length checks, so an empty name passes them
        // without exceptions. This SAVE LIST is then appended after whatever the role branch
        // produced.
        if (DeviceManager.getInstance().deviceInfo.stationName.isEmpty()) {
            //存储
            CommandItem commandItem = new CommandItem();
            commandItem.command = "SAVE LIST";
            commandItem.response = "@GEAN0103;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commandList.add(commandItem);
        }

        return commandList;
    }

    /**
     * Refreshes the battery text through readBattery first, discarding its returned string, then
     * returns a single SAVE LIST item.
     */
    public ArrayList<CommandItem> getSaveCommands() {
        readBattery();

        ArrayList<CommandItem> commandList = new ArrayList<>();

        //存储
        CommandItem commandItem = new CommandItem();
        commandItem.command = "SAVE LIST";
        commandItem.response = "@GEAN0103;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById( R.string.command_function_set_getall_output);
        commandList.add(commandItem);

        return commandList;
    }

    /**
     * A new empty list on each call.
     */
    public ArrayList<CommandItem> getEmptyCommands() {
        return new ArrayList<CommandItem>();
    }

    /**
     * Returns a SET SAMPLE line with the point name and AntennaConfig's height to three decimals,
     * ending in CRLF, but only when autoSave is on and isPpkSupported() is true. With this class's
     * isPpkSupported(), the result is the empty string.
     */
    @Override
    public String buildFinishCommand(String pointName, String pointCode, int count) {
        RtkConfig rtkSettings = DeviceManager.getInstance().rtkConfig;

        if (rtkSettings.roverSettings.autoSave && isPpkSupported()) {
            return TextUtil.format2("SET SAMPLE %s %.3f\r\n", pointName, AntennaConfig.getInstance().getHeightValue());
        }

        return "";
    }

    /**
     * Always returns the empty string, whatever the arguments or autoSave.
     */
    @Override
    public String buildStartCommand(int pointIndex, String pointName, String pointCode, int count) {
        RtkConfig rtkSettings = DeviceManager.getInstance().rtkConfig;

        if (rtkSettings.roverSettings.autoSave) {
            isPpkSupported();
        }

        return "";
    }

    public int getDefaultValue() {
        return 0;
    }

    /**
     * Updates deviceInfo.batteryText from the Android battery level, but only for a local
     * connection in SUCCESS state; otherwise the text is left untouched. It always returns the
     * empty string.
     */
    @Override
    public String readBattery() {
        //电量
        if (DeviceLinkManager.getInstance().getConnectionType().isLocal() && DeviceLinkManager.getInstance().getConnectState() == ConnectState.SUCCESS) {
            // The level defaults to 0. Below API 21 (LOLLIPOP), or when the lookup throws, for
            // example because currentActivity is null, the text becomes 0 followed by a percent
            // sign.
            int iBLevel = 0;

            try {
                BatteryManager batteryManager = (BatteryManager) AppHelper.currentActivity.getSystemService(Context.BATTERY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iBLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                }
            } catch (Exception ignored) {

            }

            // A capacity of 85 is written as 85 followed by a percent sign, through
            // TextUtil.formatInt.
            DeviceManager.getInstance().deviceInfo.batteryText = TextUtil.formatInt(iBLevel)+ "%";
        }

        return "";
    }

    /**
     * True unless stationName is longer than 8 and characters 4 to 6 are "096". For example,
     * "AB31096XY" does not match, while any name of 8 characters or fewer always does.
     */
    @Override
    public boolean isDeviceMatched() {
        String modelCode = DeviceManager.getInstance().deviceInfo.stationName;
        return modelCode.length() <= 8 || !"096".equals(modelCode.substring(4, 7));
    }

    /**
     * Sends nothing to the receiver. It parses the frequency list into the shared link
     * networkSettings, stores the list as SystemConfig's default and saves SystemConfig, then
     * returns an empty list.
     */
    @Override
    public ArrayList<CommandItem> getRadioItems(RadioConfig radioConfig) {
        ArrayList<CommandItem> commandList = new ArrayList<>();
        String frequencyList = radioConfig.getFrequencyList();
        DeviceManager.getInstance().rtkConfig.linkSettings.networkSettings.parseFrequencies(frequencyList);
        SystemConfig.getInstance().setDefaultFrequencyString(frequencyList);
        SystemConfig.getInstance().saveConfig();
        return commandList;
    }

    @Override
    public ArrayList<CommandItem> getOemRegisterCommands(String command) {
        return new ArrayList<CommandItem>();
    }

    @Override
    public ArrayList<CommandItem> getNtripItems(NtripConfig ntripConfig, DeviceAccount account, ServerConfig serverConfig) {
        return new ArrayList<CommandItem>();
    }

    /**
     * Returns null for every buffer and offset.
     */
    @Override
    public byte[] processData(byte[] dataBuffer, int offset) {
        return null;
    }

    /**
     * The power-off string already ends in CRLF, unlike the command texts in the CommandItem
     * lists.
     */
    @Override
    public String getPowerOffCommand() {
        return "SHUTDOWN\r\n";
    }

    /**
     * The capability methods below return constants and read no device state, so they give the
     * same answers for every connected model.
     */
    public boolean supportsTilt() {
        return false;
    }

    public boolean supportsVersionQuery() {
        return true;
    }

    @Override
    public boolean hasCapability() {
        return true;
    }

    public boolean supportsFirmwareUpgrade() {
        return false;
    }

    @Override
    public boolean isStaticRecordSupported() {
        return true;
    }

    @Override
    public boolean supportsBaseMode() {
        return true;
    }

    @Override
    public boolean supportsRoverMode() {
        return true;
    }

    @Override
    public boolean isSatelliteSettingSupported() {
        return true;
    }

    public boolean supportsRadioQuery() {
        return false;
    }

    public boolean supportsNetworkQuery() {
        return false;
    }

    /**
     * Because this returns false, every isPpkSupported() branch in this class is skipped: the SET
     * PPK items in the base and rover lists and the SET SAMPLE line in buildFinishCommand.
     */
    @Override
    public boolean isPpkSupported() {
        return false;
    }
}
