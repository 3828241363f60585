/*
 * Builds ordered lists of "#sic" receiver commands, each a CommandItem holding the command, its
 * response text, a retry count, a timeout value and a localized description. Nearly every builder
 * asks isNewHardware(), which reads the DeviceManager singleton, and picks one of two key sets,
 * such as device.cur_sysmode against device.sys_mode or uhf.* against radio.*. Base and rover
 * setup both end with buildDataLinkCommands, which dispatches on the receiver's work mode to one
 * per-link builder. getInitialItems chains output settings with info, link and satellite queries.
 * buildUhfCommands and getInitialItems also write settings back into caller or global objects.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;

import app.survey.config.DeviceAccount;
import app.survey.config.DeviceSettings;
import app.survey.config.GnssConfig;
import app.survey.config.HeightMeasureMode;
import app.survey.config.MeasureSetting;
import app.survey.config.NtripConfig;
import app.survey.config.NtripSetting;
import app.survey.config.RadioConfig;
import app.survey.config.RadioPower;
import app.survey.config.ReceiverConfig;
import app.survey.config.SerialPortConfig;
import app.survey.config.ServerConfig;
import app.survey.config.StartUpMode;
import app.survey.config.BaseSettings;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;
import app.survey.config.DataLinkType;
import app.survey.config.AntennaHeight;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

/**
 * SIC协议II代命令构建器。
 */
public class SicIICommandBuilder extends DeviceCommand {

    /**
     * Returns a one-item list that makes Bluetooth the current data link. Only the value word
     * depends on the hardware generation: "bluetooth" on new hardware and "blue" otherwise. The
     * response text stops at the key name, so one response string serves both variants.
     * buildDataLinkCommands calls this for the ExtendSource work mode.
     */
    private ArrayList<CommandItem> buildBlueDataLinkCommands(boolean checkPower) {
        final ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        if (isNewHardware()) {
            commandItem.command = "#sic,,set,device.cur_datalink,bluetooth";
        } else {
            commandItem.command = "#sic,,set,device.cur_datalink,blue";
        }
        commandItem.response = "SIC,,SET,DEVICE.CUR_DATALINK";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_blue);
        commands.add(commandItem);

        return commands;
    }

    /**
     * Returns a one-item list that makes the external port the current data link. It uses the same
     * retry count of 3 and timeout value of 9 as the other link switches. buildDataLinkCommands
     * calls it for the ExtendSerialPort work mode and passes receiverSettings.radioSettings.
     */
    private ArrayList<CommandItem> buildExtDataLinkCommands(SerialPortConfig serialPortSettings) {
        final ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        commandItem.command = "#sic,,set,device.cur_datalink,ext";
        commandItem.response = "SIC,,SET,DEVICE.CUR_DATALINK";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_datalink_ext);
        commands.add(commandItem);

        return commands;
    }

    /**
     * Builds the network data-link sequence for either generation. isBaseStation only changes what
     * goes into the NTRIP parameters, not the number or order of items. On new hardware the result
     * is always eight items: link switch, NTRIP stop, the three APN values, cellular reset, NTRIP
     * work parameters and NTRIP start. On older hardware it is one packed network.allpara item and
     * network.init, preceded by a link switch only when the stored link mode is not already
     * Network.
     */
    private ArrayList<CommandItem> buildNetworkDataLinkCommands(
            NtripSetting ntripSettings,
            boolean isBaseStation) {
        final ArrayList<CommandItem> commands = new ArrayList<>();

        if (isNewHardware()) {
            CommandItem commandItem = new CommandItem();
            commandItem.command = "#sic,,set,device.cur_datalink,cellular_net";
            commandItem.response = "SIC,,SET,DEVICE.CUR_DATALINK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
            commands.add(commandItem);

            // The NTRIP connection is stopped before any APN or work-parameter value is written,
            // and start_connect is added last. This way the connection is started again only after
            // every new value in this list has been sent.
            commandItem = new CommandItem();
            commandItem.command = "#sic,,set,transportation.ntrip.stop_connect";
            commandItem.response = "SIC,,SET,TRANSPORTATION.NTRIP.STOP_CONNECT";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_disconnect_network);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // The three APN items take their values from ntripSettings.account in the order
            // account, password, host, and send them as APN, APN user and APN password.
            // getNtripItems maps a DeviceAccount onto the same three keys in the same order. The
            // response for each stops at a comma after the key, so it does not carry the value
            // sent.
            commandItem.command = TextUtil.format2("#sic,,set,network.cellular_net.apn,%s", ntripSettings.account.account);
            commandItem.response = "SIC,,SET,NETWORK.CELLULAR_NET.APN,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_apn_name);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,network.cellular_net.apn_user,%s", ntripSettings.account.password);
            commandItem.response = "SIC,,SET,NETWORK.CELLULAR_NET.APN_USER,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_apn_user);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,network.cellular_net.apn_password,%s", ntripSettings.account.host);
            commandItem.response = "SIC,,SET,NETWORK.CELLULAR_NET.APN_PASSWORD,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_apn_password);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // The cellular reset follows all three APN writes, so it runs once with the complete
            // set of new APN values rather than after each one.
            commandItem.command = "#sic,,set,network.cellular_net.reset";
            commandItem.response = "SIC,,SET,NETWORK.CELLULAR_NET.RESET";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_reset);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // Six |-separated fields: the literal "ntrip", then host, port, mountpoint, username
            // and password, for example ntrip|h|2101|mp|u|p. A base station sends
            // getMountPoint() in place of password.
            commandItem.command = TextUtil.format2(
                    "#sic,,set,transportation.ntrip.workpara,%s|%s|%d|%s|%s|%s",
                    "ntrip",
                    ntripSettings.host,
                    ntripSettings.port,
                    ntripSettings.mountpoint,
                    ntripSettings.username,
                    isBaseStation ? ntripSettings.getMountPoint() : ntripSettings.password);
            // The response text ends with a comma after the key, like the APN items, so it does
            // not include the parameter values that were sent.
            commandItem.response = "SIC,,SET,TRANSPORTATION.NTRIP.WORKPARA,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_apn_password);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // start_connect is the final item on new hardware. Its retry count of 3 and timeout
            // value of 9 match the rest of this branch.
            commandItem.command = "#sic,,set,transportation.ntrip.start_connect";
            commandItem.response = "SIC,,SET,TRANSPORTATION.NTRIP.START_CONNECT";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_reconnect_network);
            commands.add(commandItem);
        } else {
            // Older hardware checks DeviceManager's stored rtkConfig.linkSettings.workMode, not
            // the settings being applied. When that is already Network, the link switch is skipped
            // and the list starts directly with network.allpara. When the switch is sent, it uses
            // retry count 10 and timeout value 30, larger than the 3 and 9 used for link switches
            // elsewhere in this file.
            if (DeviceManager.getInstance().rtkConfig.linkSettings.workMode != DataLinkType.Network) {
                CommandItem commandItem = new CommandItem();
                commandItem.command = "#sic,,set,device.cur_datalink,network";
                commandItem.response = "SIC,,SET,DEVICE.CUR_DATALINK";
                commandItem.retryCount = 10;
                commandItem.timeout = 30;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commands.add(commandItem);
            }

            // allPara is one string of 18 pipe-separated fields built from 19 arguments, because
            // the tenth field joins mountpoint and username with a colon. Both layouts put
            // MODEGPRS in field five, host and port in fields seven and eight, and
            // mountpoint:username in field ten. Fields eleven to thirteen hold account.account,
            // account.password and account.host, and field sixteen holds OFF. Field six holds a
            // mode literal that differs between the two layouts.
            String allPara;

            // Base layout: fields one and two both carry ntripSettings.password, fields three and
            // four are empty, field nine is getMountPoint(), and fields fourteen and fifteen are
            // OFF and ON. Take password pw, host h, port 2101, getMountPoint() g, mountpoint mp,
            // username u and account values a, b, c. The string begins "pw|pw|||MODEGPRS|", then
            // has the base mode literal, and ends "|h|2101|g|mp:u|a|b|c|OFF|ON|OFF||".
            if (isBaseStation) {
                allPara = TextUtil.format2(
                        "%s|%s|%s|%s|%s|%s|%s|%d|%s|%s:%s|%s|%s|%s|%s|%s|%s|%s|%s",
                        ntripSettings.password,
                        ntripSettings.password,
                        "",
                        "",
                        "MODEGPRS",
                        "MODESOUTH",
                        ntripSettings.host,
                        ntripSettings.port,
                        ntripSettings.getMountPoint(),
                        ntripSettings.mountpoint,
                        ntripSettings.username,
                        ntripSettings.account.account,
                        ntripSettings.account.password,
                        ntripSettings.account.host,
                        "OFF",
                        "ON",
                        "OFF",
                        "",
                        "");
            } else {
                // Rover layout: the first four fields are empty, field nine carries
                // ntripSettings.password, and fields fourteen and fifteen stay empty. With the
                // same example values the whole string is
                // "||||MODEGPRS|MODENTRIP|h|2101|pw|mp:u|a|b|c|||OFF||".
                allPara = TextUtil.format2(
                        "%s|%s|%s|%s|%s|%s|%s|%d|%s|%s:%s|%s|%s|%s|%s|%s|%s|%s|%s",
                        "",
                        "",
                        "",
                        "",
                        "MODEGPRS",
                        "MODENTRIP",
                        ntripSettings.host,
                        ntripSettings.port,
                        ntripSettings.password,
                        ntripSettings.mountpoint,
                        ntripSettings.username,
                        ntripSettings.account.account,
                        ntripSettings.account.password,
                        ntripSettings.account.host,
                        "",
                        "",
                        "OFF",
                        "",
                        "");
            }

            CommandItem commandItem = new CommandItem();
            // Unlike most set commands in this file, this one carries its own "\r\n" terminator.
            // It also gets retry count 15 and timeout value 45, larger than the 3 and 9 used for
            // single-value writes.
            commandItem.command = TextUtil.format2("#sic,,set,network.allpara,%s\r\n", allPara);
            commandItem.response = "SIC,,SET,NETWORK.ALLPARA";
            commandItem.retryCount = 15;
            commandItem.timeout = 45;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_datalink_network_parmater);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // network.init is the last older-hardware item. It has the largest retry count (60)
            // and timeout value (180) in this method, the same values getNtripItems gives its
            // source-table queries.
            commandItem.command = "#sic,,set,network.init";
            commandItem.response = "SIC,,SET,NETWORK.INIT";
            commandItem.retryCount = 60;
            commandItem.timeout = 180;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_reconnect_network);
            commands.add(commandItem);
        }

        return commands;
    }

    /**
     * Turns the receiver's workMode into data-link commands by calling one per-link builder, so
     * the list holds exactly that builder's items, or a single item for SLINK and for any other
     * mode. The settings passed on are taken from receiverSettings as named: Network gets
     * baseSettings as its NTRIP settings, and UHF gets networkSettings as its radio settings.
     * isBaseStation is forwarded only to the network and UHF builders; getBaseItems passes true
     * and getRoverItems passes false.
     */
    private ArrayList<CommandItem> buildDataLinkCommands(ReceiverConfig receiverSettings, boolean isBaseStation) {
        final ArrayList<CommandItem> commands = new ArrayList<>();

        switch (receiverSettings.workMode) {
            case ExtendSource:
                commands.addAll(buildBlueDataLinkCommands(false));
                break;
            case ExtendSerialPort:
                commands.addAll(buildExtDataLinkCommands(receiverSettings.radioSettings));
                break;
            case Network:
                commands.addAll(buildNetworkDataLinkCommands(receiverSettings.baseSettings, isBaseStation));
                break;
            case UHF:
                commands.addAll(buildUhfCommands(receiverSettings.networkSettings, isBaseStation));
                break;
            // SLINK is built inline. Unlike the generic link switches, its response text includes
            // the value and OK: "SIC,,SET,DEVICE.CUR_DATALINK,SLINK,OK".
            case SLINK: {
                CommandItem commandItem = new CommandItem();
                commandItem.command = "#sic,,set,device.cur_datalink,slink";
                commandItem.response = "SIC,,SET,DEVICE.CUR_DATALINK,SLINK,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink) + ": SLINK";
                commands.add(commandItem);
                break;
            }
            // Any work mode without its own case falls through to here and sends no_datalink. The
            // receiver is therefore always given an explicit link setting, even for modes this
            // switch does not name. The response includes NO_DATALINK and OK.
            default: {
                CommandItem commandItem = new CommandItem();
                commandItem.command = "#sic,,set,device.cur_datalink,no_datalink";
                commandItem.response = "SIC,,SET,DEVICE.CUR_DATALINK,NO_DATALINK,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink) + ": SLINK";
                commands.add(commandItem);
                break;
            }
        }

        return commands;
    }

    /**
     * Always starts with the UHF link switch, then adds protocol, an optional frequency list and
     * the channel. New hardware uses uhf.* keys and may add a power item for a base station,
     * giving three to five items. Older hardware uses radio.* keys and never adds power, giving
     * three or four items.
     */
    private ArrayList<CommandItem> buildUhfCommands(RadioConfig radioSettings, boolean isBaseStation) {
        final ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        commandItem.command = "#sic,,set,device.cur_datalink,uhf";
        commandItem.response = "SIC,,SET,DEVICE.CUR_DATALINK";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
        commands.add(commandItem);

        if (isNewHardware()) {
            CommandItem cmdItem = new CommandItem();
            // The protocol value is the display name of radioSettings.resolveDeviceType(), placed
            // after the comma as text.
            cmdItem.command = TextUtil.format2("#sic,,set,uhf.protocol,%s", radioSettings.resolveDeviceType().getDisplayName());
            cmdItem.response = "SIC,,SET,UHF.PROTOCOL";
            cmdItem.retryCount = 3;
            cmdItem.timeout = 9;
            cmdItem.description = AppHelper.getStringById(R.string.command_function_set_radio_mode);
            commands.add(cmdItem);

            // A frequency item is added only when getFrequencyValue() and getFrequency() differ by
            // more than 0.0001. For example, 463.125 against 463.125 adds nothing. 463.125 against
            // 464.0 (difference 0.875) calls setFrequency(getFrequency()) and then sends
            // getFrequencyList(). The write runs before getFrequencyList() is read, so that call
            // sees the object after the write, and the caller's radioSettings keeps the change
            // after this method returns.
            if (Math.abs(radioSettings.getFrequencyValue() - radioSettings.getFrequency()) > 0.0001) {
                radioSettings.setFrequency(radioSettings.getFrequency());

                String frequency = radioSettings.getFrequencyList();
                cmdItem = new CommandItem();
                cmdItem.command = TextUtil.format2("#sic,,set,uhf.frequency,%s", frequency);
                // The expected response repeats the frequency list and ends with OK. For example,
                // list text f gives "SIC,,SET,UHF.FREQUENCY,f,OK".
                cmdItem.response = TextUtil.format2("SIC,,SET,UHF.FREQUENCY,%s,OK", frequency);
                cmdItem.retryCount = 3;
                cmdItem.timeout = 9;
                cmdItem.description = AppHelper.getStringById(R.string.command_function_set_radio_frequency);
                commands.add(cmdItem);
            }

            cmdItem = new CommandItem();
            // The channel is sent as an integer, and the same number is appended in brackets to
            // the description. Channel 5 gives a command ending ",5" and a description ending
            // "[5]".
            cmdItem.command = TextUtil.format2("#sic,,set,uhf.cur_channel,%d", radioSettings.channel);
            cmdItem.response = "SIC,,SET,UHF.CUR_CHANNEL";
            cmdItem.retryCount = 3;
            cmdItem.timeout = 9;
            cmdItem.description = AppHelper.getStringById(R.string.command_function_set_radio_channel);
            cmdItem.description += TextUtil.format2("[%d]", radioSettings.channel);
            commands.add(cmdItem);

            // Power is sent only for a base station, and only when DeviceManager reports more than
            // one radio power level. High maps to high, Low maps to low, and every other
            // RadioPower value maps to middle. The response stops at the key, so all three choices
            // share it.
            if (isBaseStation && DeviceManager.getInstance().getRadioPowers().size() > 1) {
                cmdItem = new CommandItem();
                if (radioSettings.power == RadioPower.High) {
                    cmdItem.command = "#sic,,set,uhf.power,high";
                } else if (radioSettings.power == RadioPower.Low) {
                    cmdItem.command = "#sic,,set,uhf.power,low";
                } else {
                    cmdItem.command = "#sic,,set,uhf.power,middle";
                }
                cmdItem.response = "SIC,,SET,UHF.POWER";
                cmdItem.retryCount = 3;
                cmdItem.timeout = 9;
                cmdItem.description = AppHelper.getStringById(R.string.command_function_set_radio_power);
                commands.add(cmdItem);
            }
        } else {
            // Older hardware repeats the same steps under radio.* keys: protocol, the same
            // tolerance test and write-back for the frequency, and the channel. It adds no power
            // item.
            CommandItem cmdItem = new CommandItem();
            cmdItem.command = TextUtil.format2("#sic,,set,radio.protocol,%s", radioSettings.resolveDeviceType().getDisplayName());
            cmdItem.response = "SIC,,SET,RADIO.PROTOCOL";
            cmdItem.retryCount = 3;
            cmdItem.timeout = 9;
            cmdItem.description = AppHelper.getStringById(R.string.command_function_set_radio_mode);
            commands.add(cmdItem);

            if (Math.abs(radioSettings.getFrequencyValue() - radioSettings.getFrequency()) > 0.0001) {
                radioSettings.setFrequency(radioSettings.getFrequency());

                String frequency = radioSettings.getFrequencyList();
                cmdItem = new CommandItem();
                cmdItem.command = TextUtil.format2("#sic,,set,radio.frequency,%s", frequency);
                cmdItem.response = TextUtil.format2("SIC,,SET,RADIO.FREQUENCY,%s,OK", frequency);
                cmdItem.retryCount = 3;
                cmdItem.timeout = 9;
                cmdItem.description = AppHelper.getStringById(R.string.command_function_set_radio_frequency);
                commands.add(cmdItem);
            }

            cmdItem = new CommandItem();
            cmdItem.command = TextUtil.format2("#sic,,set,radio.cur_channel,%d", radioSettings.channel);
            cmdItem.response = "SIC,,SET,RADIO.CUR_CHANNEL";
            cmdItem.retryCount = 3;
            cmdItem.timeout = 9;
            cmdItem.description = AppHelper.getStringById(R.string.command_function_set_radio_channel);
            cmdItem.description += TextUtil.format2("[%d]", radioSettings.channel);
            commands.add(cmdItem);
        }

        return commands;
    }

    /**
     * Builds the device-information queries used by getInitialItems. Five queries are common to
     * both generations: antenna info, device SN, app version, expire date and GNSS SN. New
     * hardware adds fourteen more, for 19 items: board, firmware, two expiry dates, power, PDOP,
     * cut angle, xfill enable, three record settings and three UHF values. Older hardware adds
     * three, for 8 items: point name, radio frequency and static settings. Every item shares the
     * same description string.
     */
    private ArrayList<CommandItem> buildDeviceInfoCommands() {
        final ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem commandItem = new CommandItem();

        commandItem.command = "#sic,,get,antenna.info";
        commandItem.response = "SIC,,GET,ANTENNA.INFO,OK";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = TextUtil.format2("#sic,,get,device.info.sn");
        commandItem.response = TextUtil.format2("SIC,,GET,DEVICE.INFO.SN,OK");
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = TextUtil.format2("#sic,,get,device.info.app_ver");
        commandItem.response = TextUtil.format2("SIC,,GET,DEVICE.INFO.APP_VER,OK");
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = TextUtil.format2("#sic,,get,device.expire_date");
        commandItem.response = TextUtil.format2("SIC,,GET,DEVICE.EXPIRE_DATE,OK");
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = TextUtil.format2("#sic,,get,gnss.info.sn");
        commandItem.response = TextUtil.format2("SIC,,GET,GNSS.INFO.SN,OK");
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(commandItem);

        if (isNewHardware()) {
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,get,device.info.board");
            commandItem.response = TextUtil.format2("SIC,,GET,DEVICE.INFO.BOARD,OK");
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.info.firmware_ver";
            commandItem.response = "SIC,,GET,GNSS.INFO.FIRMWARE_VER,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // This item and several others in the method set timeout to 0 instead of 9: xfill
            // expiry, power_free, xfill enable, and gnss.static on older hardware. The slink and
            // xfill expiry responses also stop at the key, without OK.
            commandItem.command = "#sic,,get,gnss.slink.expire_date";
            commandItem.response = "SIC,,GET,GNSS.SLINK.EXPIRE_DATE";
            commandItem.retryCount = 3;
            commandItem.timeout = 0;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.xfill.expire_date";
            commandItem.response = "SIC,,GET,GNSS.XFILL.EXPIRE_DATE";
            commandItem.retryCount = 3;
            commandItem.timeout = 0;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,device.power_free";
            commandItem.response = "SIC,,GET,DEVICE.POWER_FREE,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 0;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.pdop";
            commandItem.response = "SIC,,GET,GNSS.PDOP,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.cutangle";
            commandItem.response = "SIC,,GET,GNSS.CUTANGLE,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.xfill.enable";
            commandItem.response = "SIC,,GET,GNSS.XFILL.ENABLE,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 0;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,device.record.rtk_record";
            commandItem.response = "SIC,,GET,DEVICE.RECORD.RTK_RECORD,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,device.record.point_name";
            commandItem.response = "SIC,,GET,DEVICE.RECORD.POINT_NAME,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,device.record.interval";
            commandItem.response = "SIC,,GET,DEVICE.RECORD.INTERVAL,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,uhf.info.model";
            commandItem.response = "SIC,,GET,UHF.INFO.MODEL,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,uhf.available_protocol";
            commandItem.response = "SIC,,GET,UHF.AVAILABLE_PROTOCOL,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,uhf.frequency";
            commandItem.response = "SIC,,GET,UHF.FREQUENCY,OK,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);
        } else {
            // On older hardware the point-name key is "pointname" without an underscore. This
            // matches the set command in the older branch of getDeviceItems.
            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,device.record.pointname";
            commandItem.response = "SIC,,GET,DEVICE.RECORD.POINTNAME,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,radio.frequency";
            commandItem.response = "SIC,,GET,RADIO.FREQUENCY,OK,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.static";
            commandItem.response = "SIC,,GET,GNSS.STATIC,OK,";
            commandItem.retryCount = 3;
            commandItem.timeout = 0;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);
        }

        return commands;
    }

    /**
     * Returns the five constellation enable queries (GPS, GLONASS, BDS, Galileo, SBAS) on new
     * hardware, and an empty list on older hardware. getInitialItems therefore gains nothing from
     * it on older receivers. The responses stop at the key name.
     */
    private ArrayList<CommandItem> buildGnssSatelliteQueryCommands() {
        final ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem commandItem;

        if (isNewHardware()) {
            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.satellite.enable.gps";
            commandItem.response = "SIC,,GET,GNSS.SATELLITE.ENABLE.GPS";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.satellite.enable.glonass";
            commandItem.response = "SIC,,GET,GNSS.SATELLITE.ENABLE.GLONASS";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.satellite.enable.bds";
            commandItem.response = "SIC,,GET,GNSS.SATELLITE.ENABLE.BDS";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.satellite.enable.galileo";
            commandItem.response = "SIC,,GET,GNSS.SATELLITE.ENABLE.GALILEO";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.satellite.enable.sbas";
            commandItem.response = "SIC,,GET,GNSS.SATELLITE.ENABLE.SBAS";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);
        }

        return commands;
    }

    /**
     * Each call asks DeviceManager again and nothing is cached in this class. Every builder
     * therefore follows the manager's answer at the moment it runs.
     */
    private boolean isNewHardware() {
        return DeviceManager.getInstance().isNewHardware();
    }

    /**
     * 构建卫星设置命令列表（GPS/GLONASS/BDS/Galileo/SBAS）
     */
    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig gnssSettings) {
        // Always returns four items in the order GPS, GLONASS, SBAS, BDS, and adds a fifth for
        // Galileo only when DeviceManager reports Galileo support. Each flag chooses both the
        // enable or disable key and the matching response, so the response names the same action
        // as the command. SBAS is driven by gnssSettings.isEnabled(); the others use their own
        // fields. This method does not branch on hardware generation.
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        if (gnssSettings.gpsEnabled) {
            commandItem.command = "#sic,,set,gnss.satellite.enable.gps,all";
            commandItem.response = "SIC,,SET,GNSS.SATELLITE.ENABLE.GPS";
        } else {
            commandItem.command = "#sic,,set,gnss.satellite.disable.gps,all";
            commandItem.response = "SIC,,SET,GNSS.SATELLITE.DISABLE.GPS";
        }
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_gps);
        commands.add(commandItem);

        commandItem = new CommandItem();
        if (gnssSettings.glonassEnabled) {
            commandItem.command = "#sic,,set,gnss.satellite.enable.glonass,all";
            commandItem.response = "SIC,,SET,GNSS.SATELLITE.ENABLE.GLONASS";
        } else {
            commandItem.command = "#sic,,set,gnss.satellite.disable.glonass,all";
            commandItem.response = "SIC,,SET,GNSS.SATELLITE.DISABLE.GLONASS";
        }
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_glonass);
        commands.add(commandItem);

        commandItem = new CommandItem();
        if (gnssSettings.isEnabled()) {
            commandItem.command = "#sic,,set,gnss.satellite.enable.sbas,all";
            commandItem.response = "SIC,,SET,GNSS.SATELLITE.ENABLE.SBAS";
        } else {
            commandItem.command = "#sic,,set,gnss.satellite.disable.sbas,all";
            commandItem.response = "SIC,,SET,GNSS.SATELLITE.DISABLE.SBAS";
        }
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_sbas);
        commands.add(commandItem);

        commandItem = new CommandItem();
        if (gnssSettings.beidouEnabled) {
            commandItem.command = "#sic,,set,gnss.satellite.enable.bds,all";
            commandItem.response = "SIC,,SET,GNSS.SATELLITE.ENABLE.BDS";
        } else {
            commandItem.command = "#sic,,set,gnss.satellite.disable.bds,all";
            commandItem.response = "SIC,,SET,GNSS.SATELLITE.DISABLE.BDS";
        }
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_beidou);
        commands.add(commandItem);

        // Galileo's response text includes ",ALL,OK", which the other four constellation items
        // leave out. When support is not reported, no Galileo item is sent at all, neither enable
        // nor disable.
        if (DeviceManager.getInstance().isGalileoSupported()) {
            commandItem = new CommandItem();
            if (gnssSettings.galileoEnabled) {
                commandItem.command = "#sic,,set,gnss.satellite.enable.galileo,all";
                commandItem.response = "SIC,,SET,GNSS.SATELLITE.ENABLE.GALILEO,ALL,OK";
            } else {
                commandItem.command = "#sic,,set,gnss.satellite.disable.galileo,all";
                commandItem.response = "SIC,,SET,GNSS.SATELLITE.DISABLE.GALILEO,ALL,OK";
            }
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_galileo);
            commands.add(commandItem);
        }

        return commands;
    }

    /**
     * 构建静态记录命令序列
     */
    @Override
    public ArrayList<CommandItem> getDeviceItems(DeviceSettings staticSettings) {
        // Builds the static-recording setup. New hardware sends point name, static system mode,
        // record interval, cut angle, PDOP and the two height items as separate keys. Older
        // hardware sends point name, static system mode and one packed gnss.static value. Both
        // generations end with the auto_rec item, on or off from staticSettings.autoSave. New
        // hardware therefore yields eight items and older hardware four.
        ArrayList<CommandItem> commands = new ArrayList<>();

        if (isNewHardware()) {
            CommandItem commandItem = new CommandItem();
            // The response text ends with a comma after the key, so it does not depend on the pin
            // code sent.
            commandItem.command = TextUtil.format2("#sic,,set,device.record.point_name,%s", staticSettings.pinCode);
            commandItem.response = "SIC,,SET,DEVICE.RECORD.POINT_NAME,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_point_name);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,set,device.cur_sysmode,static";
            commandItem.response = "SIC,,SET,DEVICE.CUR_SYSMODE,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
            commands.add(commandItem);

            // The stored timeout is divided by 1000.0 before formatting, so 1000 becomes 1.0 and
            // 500 becomes 0.5. formatDoubleAuto then turns that value into the interval text.
            String interval = TextUtil.formatDoubleAuto(staticSettings.timeout / 1000.0, true);
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,device.record.interval,%s", interval);
            commandItem.response = "SIC,,SET,DEVICE.RECORD.INTERVAL";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // The cut angle is taken from staticSettings.decimals and sent as an integer. The PDOP
            // item below takes staticSettings.offset through formatDouble.
            commandItem.command = TextUtil.format2("#sic,,set,gnss.cutangle,%d", staticSettings.decimals);
            commandItem.response = "SIC,,SET,GNSS.CUTANGLE,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
            commands.add(commandItem);

            String pdop = TextUtil.formatDouble(staticSettings.offset);
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,gnss.pdop,%s", pdop);
            commandItem.response = "SIC,,SET,GNSS.PDOP,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
            commands.add(commandItem);

            // getHeightItems receives the mode, getHeight() and getMeasuredHeight(). On this
            // new-hardware branch it adds the measurement height and method items.
            commands.addAll(getHeightItems(staticSettings.heightSettings.getMode(),
                    staticSettings.heightSettings.getHeight(), staticSettings.heightSettings.getMeasuredHeight()));
        } else {
            CommandItem commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,device.record.pointname,%s", staticSettings.pinCode);
            commandItem.response = "SIC,,SET,DEVICE.RECORD.POINTNAME";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_point_name);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,set,device.sys_mode,static";
            commandItem.response = "SIC,,SET,DEVICE.SYS_MODE";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
            commands.add(commandItem);

            // This branch formats the interval with "%.1f" instead of formatDoubleAuto. So 500
            // gives "0.5", 1000 gives "1.0" and 15000 gives "15.0". The cut angle is written as a
            // plain integer string.
            String interval = TextUtil.format2("%.1f", staticSettings.timeout / 1000.0);
            String decimals = TextUtil.format2("%d", staticSettings.decimals);
            // The standard height is multiplied by 1000, rounded and padded to at
            // least four digits: 0.25 gives 0250 and 1.5 gives 1500. A value of 12.345 gives
            // 12345, which is longer than four digits and is not cut.
            String height = TextUtil.format2("%04d", (int) Math.round(staticSettings.heightSettings.getMeasuredHeight() * 1000.0));
            // PDOP is always printed with five decimals here, so an offset of 3 becomes "3.00000".
            String pdop = TextUtil.format2("%.5f", staticSettings.offset);
            // The packed value joins decimals, interval, pdop and height with pipes and adds a
            // trailing pipe. For example, decimals 10, timeout 1000, offset 3 and measured height
            // 1.5 give "10|1.0|3.00000|1500|".
            String command = TextUtil.format2("%s|%s|%s|%s|", decimals, interval, pdop, height);
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,gnss.static,%s", command);
            commandItem.response = "SIC,,SET,GNSS.STATIC";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.title_static_setting);
            commands.add(commandItem);
        }

        CommandItem commandItem = new CommandItem();
        // auto_rec is added after either branch, so both generations send it last with the same
        // key and response.
        commandItem.command = TextUtil.format2("#sic,,set,device.record.auto_rec,%s", staticSettings.autoSave ? "on" : "off");
        commandItem.response = "SIC,,SET,DEVICE.RECORD.AUTO_REC";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_auto_record);
        commands.add(commandItem);

        return commands;
    }

    /**
     * 构建开始记录命令序列
     */
    @Override
    public ArrayList<CommandItem> getSettingItems(DeviceSettings recordSettings) {
        // Builds the record-start sequence: point name, interval, cut angle, PDOP, the height
        // items, and finally start_record. Recording is therefore started only after every setting
        // in the list. The keys are the ones getDeviceItems uses on new hardware. This method does
        // not call isNewHardware() itself; only the height items depend on it, and they are empty
        // on older hardware. Values come from recordSettings: interval is timeout divided by
        // 1000.0, cut angle is decimals, and PDOP is offset.
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        commandItem.command = TextUtil.format2("#sic,,set,device.record.point_name,%s", recordSettings.pinCode);
        commandItem.response = "SIC,,SET,DEVICE.RECORD.POINT_NAME,";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_point_name);
        commands.add(commandItem);

        String interval = TextUtil.formatDoubleAuto(recordSettings.timeout / 1000.0, true);
        commandItem = new CommandItem();
        commandItem.command = TextUtil.format2("#sic,,set,device.record.interval,%s", interval);
        commandItem.response = "SIC,,SET,DEVICE.RECORD.INTERVAL";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
        commands.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = TextUtil.format2("#sic,,set,gnss.cutangle,%d", recordSettings.decimals);
        commandItem.response = "SIC,,SET,GNSS.CUTANGLE,";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
        commands.add(commandItem);

        String pdop = TextUtil.formatDouble(recordSettings.offset);
        commandItem = new CommandItem();
        commandItem.command = TextUtil.format2("#sic,,set,gnss.pdop,%s", pdop);
        commandItem.response = "SIC,,SET,GNSS.PDOP,";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
        commands.add(commandItem);

        commands.addAll(getHeightItems(recordSettings.heightSettings.getMode(),
                recordSettings.heightSettings.getHeight(), recordSettings.heightSettings.getMeasuredHeight()));

        commandItem = new CommandItem();
        commandItem.command = "#sic,,set,device.record.start_record";
        commandItem.response = "SIC,,SET,DEVICE.RECORD.START_RECORD";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_start_record);
        commands.add(commandItem);

        return commands;
    }

    /**
     * 构建停止记录命令序列
     */
    @Override
    public ArrayList<CommandItem> getStopRecordCommands() {
        // Returns a one-item list with the stop_record command. Both hardware generations use the
        // same key and response.
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        commandItem.command = "#sic,,set,device.record.stop_record";
        commandItem.response = "SIC,,SET,DEVICE.RECORD.STOP_RECORD";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_stop_record);
        commands.add(commandItem);

        return commands;
    }

    /**
     * 生成标记关命令字符串
     *
     * @return 标记关命令字符串，空字符串表示不支持
     */
    @Override
    public String buildFinishCommand(String markName, String strRemark, int markCode) {
        // Returns an empty string, which the method comment says means unsupported, unless the
        // hardware is new and marks are enabled in receiverState. The standard height is sent
        // times 1000, rounded.
        if (isNewHardware() && DeviceManager.getInstance().rtkConfig.roverSettings.autoSave) {
            // With markName P1, a calculated height of 1.8 and markCode 3, the result is
            // "#sic,,set,device.record.mark,P1|1800|3|off\r\n".
            return TextUtil.format2("#sic,,set,device.record.mark,%s|%d|%d|off\r\n",
                    markName, (int) Math.round(AntennaConfig.getInstance().getCalculatedHeight() * 1000.0), markCode);
        }
        return "";
    }

    /**
     * 生成标记开命令字符串
     *
     * @return 标记开命令字符串，空字符串表示不支持
     */
    @Override
    public String buildStartCommand(int markCouple, String markName, String strRemark, int markCode) {
        // Uses the same gate as buildFinishCommand: new hardware and
        // rtkConfig.roverSettings.autoSave; otherwise it returns an empty string. When the gate
        // passes, three CRLF-terminated commands are joined into one string in the order height,
        // method, mark. The antenna values therefore reach the receiver before the mark command.
        if (isNewHardware() && DeviceManager.getInstance().rtkConfig.roverSettings.autoSave) {
            String command = "";
            // The height is multiplied by 1000 and rounded, so 1.2345 becomes 1235.
            command += TextUtil.format2("#sic,,set,antenna.measurement.height,%d\r\n",
                    (int) Math.round(AntennaConfig.getInstance().getHeightValue() * 1000.0));
            // The method value is the integer flag of AntennaConfig's phase-centre label, the same
            // kind of getFlag() value that getHeightItems sends.
            command += TextUtil.format2("#sic,,set,antenna.measurement.method,%d\r\n",
                    AntennaConfig.getInstance().getPhaseCenterLabel().getFlag());
            // The mark carries getCalculatedHeight(), not the getHeightValue() used for the
            // measurement height above, so the two numbers can differ. With markName P1,
            // calculated height 1.6 and code 3, this part is
            // "#sic,,set,device.record.mark,P1|1600|3|on\r\n". It ends with "on" where
            // buildFinishCommand ends with "off".
            command += TextUtil.format2("#sic,,set,device.record.mark,%s|%d|%d|on\r\n",
                    markName, (int) Math.round(AntennaConfig.getInstance().getCalculatedHeight() * 1000.0), markCode);
            return command;
        }
        return "";
    }

    /**
     * 构建停止基准站命令序列
     */
    @Override
    public ArrayList<CommandItem> getCommandList() {
        // Returns one stop-base item. New hardware uses gnss.base.stop_base and older hardware
        // uses device.stopbase; each has a response ending in OK.
        ArrayList<CommandItem> commands = new ArrayList<>();

        if (isNewHardware()) {
            CommandItem cmdItem = new CommandItem();
            cmdItem.command = "#sic,,set,gnss.base.stop_base";
            cmdItem.response = "SIC,,SET,GNSS.BASE.STOP_BASE,OK";
            cmdItem.retryCount = 3;
            cmdItem.timeout = 9;
            cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_stop);
            commands.add(cmdItem);
        } else {
            CommandItem cmdItem = new CommandItem();
            cmdItem.command = "#sic,,set,device.stopbase";
            cmdItem.response = "SIC,,SET,DEVICE.STOPBASE,OK";
            cmdItem.retryCount = 3;
            cmdItem.timeout = 9;
            cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_stop);
            commands.add(cmdItem);
        }

        return commands;
    }

    @Override
    public CommandType getCommandType() {
        // getInitialItems compares its own command type with this constant before adding the
        // SICAAT item. On new hardware, instances of this class therefore always get that item;
        // only a subclass that overrides this method can change the result.
        return CommandType.TYPE_COMMAND_SOUTH_SIC_II;
    }

    @Override
    public ArrayList<CommandItem> buildSicVersionCommands() {
        ArrayList<CommandItem> commandList = new ArrayList<>();
        CommandItem commandItem = new CommandItem();
        commandItem.command = "#sic,,set,device.sic_version,sic_2.0\r\n";
        commandItem.response = "SIC,,SET,DEVICE.SIC_VERSION,SIC_2.0,OK";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commandList.add(commandItem);
        return commandList;
    }

    @Override
    public String getHeartbeatCommand() {
        // New hardware gets a power_free query with its own "\r\n" terminator; older hardware gets
        // an empty string.
        return isNewHardware() ? "#sic,,get,device.power_free\r\n" : "";
    }

    /**
     * supportsGnssConfig, supportsRadioSettings and supportsExtendedQuery all return
     * isNewHardware(), so they change together with the DeviceManager flag.
     */
    @Override
    public boolean supportsGnssConfig() {
        return isNewHardware();
    }

    @Override
    public boolean supportsRadioSettings() {
        return isNewHardware();
    }

    @Override
    public boolean supportsExtendedQuery() {
        return isNewHardware();
    }

    /**
     * On new hardware, returns two items: measurement height, then measurement method. On older
     * hardware it returns an empty list, so callers that add these items send nothing extra there.
     */
    @Override
    public ArrayList<CommandItem> getHeightItems(HeightMeasureMode eHeightMeasureMode, double dAntennaHeight,
                                                              double dAntennaHeightStandard) {
        final ArrayList<CommandItem> commandList = new ArrayList<>();

        if (isNewHardware()) {
            CommandItem commandItem = new CommandItem();
            // The height is rounded to whole millimetres: 1.2345 becomes 1235.
            commandItem.command = TextUtil.format2("#sic,,set,antenna.measurement.height,%d",
                    (int) Math.round(dAntennaHeight * 1000.0));
            commandItem.response = "SIC,,SET,ANTENNA.MEASUREMENT.HEIGHT";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_ant_height);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            // The method is sent as the integer from eHeightMeasureMode.getFlag(); each mode maps
            // to whatever number its flag returns.
            commandItem.command = TextUtil.format2("#sic,,set,antenna.measurement.method,%d",
                    eHeightMeasureMode.getFlag());
            commandItem.response = "SIC,,SET,ANTENNA.MEASUREMENT.METHOD";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_ant_measure);
            commandList.add(commandItem);
        }

        return commandList;
    }

    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings surveyConfig, ReceiverConfig receiverSettings) {
        // Builds the base-station start sequence, then appends the base variant of the data-link
        // commands. New hardware: base system mode, cut angle, a record start or stop block, start
        // mode, for REPEAT the height items and fixed position, then delay, difference type, PDOP,
        // site ID and start_base. Older hardware: base system mode, position mode, delay,
        // diff_type, PDOP, site ID, and for REPEAT the startbase command carrying the coordinates.
        ArrayList<CommandItem> commands = new ArrayList<>();

        if (isNewHardware()) {
            CommandItem commandItem = new CommandItem();
            commandItem.command = "#sic,,set,device.cur_sysmode,base";
            commandItem.response = "SIC,,SET,DEVICE.CUR_SYSMODE";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // The cut angle value comes from surveyConfig.sampleInterval and is sent as an
            // integer.
            commandItem.command = TextUtil.format2("#sic,,set,gnss.cutangle,%d", surveyConfig.sampleInterval);
            commandItem.response = "SIC,,SET,GNSS.CUTANGLE";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
            commands.add(commandItem);

            // useLocalCoord chooses between starting and stopping recording. Starting sends point
            // name from surveyConfig.pin, interval from surveyConfig.timeout divided by 1000.0,
            // rtk_record on, then start_record. Stopping sends stop_record, then rtk_record off.
            // Each of the four recording commands carries its own "\r\n".
            if (surveyConfig.useLocalCoord) {
                commandItem = new CommandItem();
                commandItem.command = TextUtil.format2("#sic,,set,device.record.point_name,%s", surveyConfig.pin);
                commandItem.response = "SIC,,SET,DEVICE.RECORD.POINT_NAME";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_point_name);
                commands.add(commandItem);

                String interval = TextUtil.formatDoubleAuto(surveyConfig.timeout / 1000.0, true);
                commandItem = new CommandItem();
                commandItem.command = TextUtil.format2("#sic,,set,device.record.interval,%s", interval);
                commandItem.response = "SIC,,SET,DEVICE.RECORD.INTERVAL";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
                commands.add(commandItem);

                commandItem = new CommandItem();
                // rtk_record is switched on before start_record, so recording begins with RTK
                // recording already enabled. The stop branch reverses the order: stop first, then
                // rtk_record off.
                commandItem.command = "#sic,,set,device.record.rtk_record,on\r\n";
                commandItem.response = "SIC,,SET,DEVICE.RECORD.RTK_RECORD";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_reset);
                commands.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,device.record.start_record\r\n";
                commandItem.response = "SIC,,SET,DEVICE.RECORD.START_RECORD";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_start_record);
                commands.add(commandItem);
            } else {
                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,device.record.stop_record\r\n";
                commandItem.response = "SIC,,SET,DEVICE.RECORD.STOP_RECORD";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_south_unlog_raw_data);
                commands.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,device.record.rtk_record,off\r\n";
                commandItem.response = "SIC,,SET,DEVICE.RECORD.RTK_RECORD";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_reset);
                commands.add(commandItem);
            }

            // 基准站启动
            commandItem = new CommandItem();
            commandItem.retryCount = 3;
            commandItem.timeout = 9;

            // REPEAT selects the repeat start mode, and every other StartUpMode falls through to
            // single. The response stops at the key name, so both choices share it.
            switch (surveyConfig.mode) {
                case REPEAT:
                    commandItem.command = "#sic,,set,gnss.base.start_mode,repeat";
                    commandItem.response = "SIC,,SET,GNSS.BASE.START_MODE";
                    break;
                default:
                    commandItem.command = "#sic,,set,gnss.base.start_mode,single";
                    commandItem.response = "SIC,,SET,GNSS.BASE.START_MODE";
                    break;
            }

            commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
            commands.add(commandItem);

            // For REPEAT, the base antenna from AntennaConfig supplies the height items
            // (phase-centre label and getHeightValue()) before the fixed position is sent.
            // calcHeightWith(null) is called twice: once as the third argument to getHeightItems
            // and once to reduce the coordinate height.
            if (surveyConfig.mode == StartUpMode.REPEAT) {
                AntennaHeight baseAntennaSettings = AntennaConfig.getInstance().getBaseAntenna();

                commands.addAll(getHeightItems(baseAntennaSettings.getPhaseCenterLabel(),
                        baseAntennaSettings.getHeightValue(), baseAntennaSettings.calcHeightWith(null)));

                commandItem = new CommandItem();
                // Latitude and longitude are printed with ten decimals, and the height with four
                // after subtracting calcHeightWith(null). For example, latitude 30.5, longitude
                // 114.25, height 50.0 and an antenna value of 1.8 give
                // "30.5000000000|114.2500000000|48.2000".
                commandItem.command = TextUtil.format2("#sic,,set,gnss.base.start_position,%.10f|%.10f|%.4f",
                        surveyConfig.baseCoord.getLatitude(), surveyConfig.baseCoord.getLongitude(),
                        surveyConfig.baseCoord.getHeight() - baseAntennaSettings.calcHeightWith(null));
                commandItem.response = "SIC,,SET,GNSS.BASE.START_POSITION";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_delay_start);
                commands.add(commandItem);
            }

            commandItem = new CommandItem();
            // The delay value is taken from surveyConfig.elevationMask and sent as an integer.
            commandItem.command = TextUtil.format2("#sic,,set,gnss.base.delay_start,%d",
                    surveyConfig.elevationMask);
            commandItem.response = "SIC,,SET,GNSS.BASE.DELAY_START";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_delay_start);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // New hardware writes gnss.base.difftype, while the older branch writes
            // gnss.base.diff_type. Both send surveyConfig.resolveProtocol() as text.
            commandItem.command = TextUtil.format2("#sic,,set,gnss.base.difftype,%s",
                    surveyConfig.resolveProtocol());
            commandItem.response = "SIC,,SET,GNSS.BASE.DIFFTYPE";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_diff_mode);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // PDOP comes from surveyConfig.heightLimit with two decimals, so 3 becomes "3.00" and
            // 2.5 becomes "2.50".
            commandItem.command = TextUtil.format2("#sic,,set,gnss.base.pdop,%.2f", surveyConfig.heightLimit);
            commandItem.response = "SIC,,SET,GNSS.BASE.PDOP";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,gnss.base.site_id,%s", surveyConfig.name);
            commandItem.response = "SIC,,SET,GNSS.BASE.SITE_ID";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // start_base is the last base item on new hardware, after every base parameter has
            // been written. The data-link commands follow it.
            commandItem.command = "#sic,,set,gnss.base.start_base";
            commandItem.response = "SIC,,SET,GNSS.BASE.START_BASE";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
            commands.add(commandItem);
        } else {
            // Older hardware uses sys_mode and gnss.base.position where new hardware uses
            // cur_sysmode and start_mode.
            CommandItem commandItem = new CommandItem();
            commandItem.command = "#sic,,set,device.sys_mode,base";
            commandItem.response = "SIC,,SET,DEVICE.SYS_MODE";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.retryCount = 3;
            commandItem.timeout = 9;

            // As on new hardware, REPEAT selects repeat and every other mode selects single, with
            // one response text for both.
            switch (surveyConfig.mode) {
                case REPEAT:
                    commandItem.command = "#sic,,set,gnss.base.position,repeat";
                    commandItem.response = "SIC,,SET,GNSS.BASE.POSITION";
                    break;
                default:
                    commandItem.command = "#sic,,set,gnss.base.position,single";
                    commandItem.response = "SIC,,SET,GNSS.BASE.POSITION";
                    break;
            }

            commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,gnss.base.delay_start,%d",
                    surveyConfig.elevationMask);
            commandItem.response = "SIC,,SET,GNSS.BASE.DELAY_START";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_delay_start);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,gnss.base.diff_type,%s",
                    surveyConfig.resolveProtocol());
            commandItem.response = "SIC,,SET,GNSS.BASE.DIFF_TYPE";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_diff_mode);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,gnss.base.pdop,%.2f", surveyConfig.heightLimit);
            commandItem.response = "SIC,,SET,GNSS.BASE.PDOP";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_diff_mode);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,gnss.base.site_id,%s", surveyConfig.name);
            commandItem.response = "SIC,,SET,GNSS.BASE.SITE_ID";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_diff_mode);
            commands.add(commandItem);

            // For REPEAT, the older branch sends device.startbase last, after the site ID.
            // Latitude and longitude use ten decimals, and baseCoord.getHeight() uses four
            // decimals with no antenna-height subtraction, so a height of 50.0 gives 50.0000.
            if (surveyConfig.mode == StartUpMode.REPEAT) {
                commandItem = new CommandItem();
                commandItem.command = TextUtil.format2("#sic,,set,device.startbase,%.10f|%.10f|%.4f",
                        surveyConfig.baseCoord.getLatitude(), surveyConfig.baseCoord.getLongitude(),
                        surveyConfig.baseCoord.getHeight());
                commandItem.response = "SIC,,SET,DEVICE.STARTBASE";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_delay_start);
                commands.add(commandItem);
            }
        }

        // Both generations append the data-link commands with isBaseStation set to true. This
        // picks the base layout of the network parameters and allows the UHF power item.
        commands.addAll(buildDataLinkCommands(receiverSettings, true));

        return commands;
    }

    @Override
    public ArrayList<CommandItem> getRadioItems(RadioConfig radioSettings) {
        final ArrayList<CommandItem> commandList = new ArrayList<>();
        CommandItem commandItem;

        if (isNewHardware()) {
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,uhf.frequency,%s", radioSettings.getFrequencyList());
            commandItem.response = "SIC,,SET,UHF.FREQUENCY";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_radio_frequency);
            commandList.add(commandItem);
        } else {
            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,radio.frequency,%s", radioSettings.getFrequencyList());
            commandItem.response = "SIC,,SET,RADIO.FREQUENCY";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_radio_frequency);
            commandList.add(commandItem);
        }

        return commandList;
    }

    @Override
    public ArrayList<CommandItem> getOemRegisterCommands(String enableOutputString) {
        // Returns a new empty list every time, so callers get no OEM registration commands from
        // this builder.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getRegisterCommands(String strRegisterCode) {
        // Sends the registration code, then reads the expire date back, so the expiry query runs
        // after the code has been sent. The set response embeds the code: code ABC gives
        // "SIC,,SET,DEVICE.REGI,ABC,OK". The expiry query is written in upper case as
        // "#SIC,,GET,DEVICE.EXPIRE_DATE".
        ArrayList<CommandItem> commandList = new ArrayList<>();
        CommandItem commandItem = new CommandItem();
        commandItem.command = TextUtil.format2("#sic,,set,device.regi,%s", strRegisterCode);
        commandItem.response = TextUtil.format2("SIC,,SET,DEVICE.REGI,%s,OK", strRegisterCode);
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.title_instrument_register);
        commandList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = TextUtil.format2("#SIC,,GET,DEVICE.EXPIRE_DATE");
        commandItem.response = TextUtil.format2("SIC,,GET,DEVICE.EXPIRE_DATE,OK");
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commandList.add(commandItem);

        return commandList;
    }

    @Override
    public ArrayList<CommandItem> getInitialItems() {
        // Builds the start-up list. New hardware first turns all NMEA and PSIC output off, then
        // enables the chosen sentences. Older hardware first unlogs raw data, then logs its
        // sentences. Both then add the device-info, data-link and satellite queries. One app
        // configuration replaces the whole list at the end.
        ArrayList<CommandItem> commandList = new ArrayList<>();
        CommandItem commandItem;

        if (isNewHardware()) {
            commandItem = new CommandItem();
            commandItem.command = "#sic,,set,gnss.nmea.all,off";
            commandItem.response = "@SIC,,SET,GNSS.NMEA.ALL,OFF,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,set,gnss.psic.all,off";
            commandItem.response = "@SIC,,SET,GNSS.PSIC.ALL,OFF,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commandList.add(commandItem);

            // isTiltModeSensor is true only when DeviceManager's tilt mode is TiltSurvey and
            // SystemConfig's coordinate sensor mode is MODE_SENSOR_INS. For any other tilt mode it
            // is false, and the sensor mode is not consulted.
            boolean isTiltModeSensor = (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey ?
                    SystemConfig.getInstance().getCoordinateSensorMode() ==
                            SensorMode.MODE_SENSOR_INS : false);

            // Outside the INS sensor case, GGA is set to SystemConfig.getGgaFrequency() divided by
            // 1000.0 and formatted by formatDouble; the same text is repeated in the expected
            // response. A stored 1000, for example, passes 1.0 to formatDouble. GSA, ZDA and GST
            // follow, each at 1.
            if (!isTiltModeSensor) {
                commandItem = new CommandItem();
                commandItem.command = TextUtil.format2("#sic,,set,gnss.nmea.gga,%s",
                        TextUtil.formatDouble(SystemConfig.getInstance().
                                getGgaFrequency() / 1000.0));
                commandItem.response = TextUtil.format2("SIC,,SET,GNSS.NMEA.GGA,%s,OK",
                        TextUtil.formatDouble(SystemConfig.getInstance().
                                getGgaFrequency() / 1000.0));
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,gnss.nmea.gsa,1";
                commandItem.response = "SIC,,SET,GNSS.NMEA.GSA,1,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,gnss.nmea.zda,1";
                commandItem.response = "SIC,,SET,GNSS.NMEA.ZDA,1,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,gnss.nmea.gst,1";
                commandItem.response = "SIC,,SET,GNSS.NMEA.GST,1,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);
            } else {
                // In the INS sensor case, the four NMEA items are replaced by a single SICPST item
                // at 1.
                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,gnss.psic.sicpst,1";
                commandItem.response = "SIC,,SET,GNSS.PSIC.SICPST,1,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);
            }

            commandItem = new CommandItem();
            // SICGSI and SICBSI are set to 5 in both cases, after the branch above.
            commandItem.command = "#sic,,set,gnss.psic.sicgsi,5";
            commandItem.response = "SIC,,SET,GNSS.PSIC.SICGSI,5,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,set,gnss.psic.sicbsi,5";
            commandItem.response = "SIC,,SET,GNSS.PSIC.SICBSI,5,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commandList.add(commandItem);

            // Only this class's own command type adds SICAAT in on-change mode, with timeout value
            // 0.
            if (getCommandType() == CommandType.TYPE_COMMAND_SOUTH_SIC_II) {
                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,gnss.psic.sicaat,onchanged";
                commandItem.response = "SIC,,SET,GNSS.PSIC.SICAAT,ONCHANGED,OK";
                commandItem.retryCount = 3;
                commandItem.timeout = 0;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);
            }

            // For TiltSurvey, SICTCM is set to 1 with the INS sensor and to OFF otherwise, using
            // upper-case command text and timeout value 5. The height items then come from
            // AntennaConfig. The height value and phase-centre label are also written into
            // DeviceManager's rtkConfig.staticSettings.heightSettings, so the stored static height
            // settings match what these items send.
            if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey) {
                commandItem = new CommandItem();
                if (isTiltModeSensor) {
                    commandItem.command = "#SIC,,SET,GNSS.PSIC.SICTCM,1";
                    commandItem.response = "@SIC,,SET,GNSS.PSIC.SICTCM,1,OK";
                } else {
                    commandItem.command = "#SIC,,SET,GNSS.PSIC.SICTCM,OFF";
                    commandItem.response = "@SIC,,SET,GNSS.PSIC.SICTCM,OFF,OK";
                }
                commandItem.retryCount = 3;
                commandItem.timeout = 5;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commandList.add(commandItem);

                commandList.addAll(getHeightItems(
                        AntennaConfig.getInstance().getPhaseCenterLabel(),
                        AntennaConfig.getInstance().getHeightValue(),
                        AntennaConfig.getInstance().getCalculatedHeight()));

                DeviceManager.getInstance().rtkConfig.staticSettings.heightSettings.setHeight(AntennaConfig.getInstance().getHeightValue());
                DeviceManager.getInstance().rtkConfig.staticSettings.heightSettings.setMode(AntennaConfig.getInstance().getPhaseCenterLabel());
            }
        } else {
            // Older hardware unlogs raw data first, then logs GGA, GSA, ZDA and GST on time at 1,
            // GSV at 5 and BPQ at 10. GST is the only item in this group with timeout value 0.
            commandItem = new CommandItem();
            commandItem.command = "#sic,,unlog,rawdata";
            commandItem.response = "SIC,,UNLOG,RAWDATA,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,log,gga,ontime,1";
            commandItem.response = "SIC,,LOG,GGA,ONTIME,1,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,log,gsa,ontime,1";
            commandItem.response = "SIC,,LOG,GSA,ONTIME,1,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,log,zda,ontime,1";
            commandItem.response = "SIC,,LOG,ZDA,ONTIME,1,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,log,gst,ontime,1";
            commandItem.response = "SIC,,LOG,GST,ONTIME,1,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 0;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,log,gsv,ontime,5";
            commandItem.response = "SIC,,LOG,GSV,ONTIME,5,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,log,bpq,ontime,10";
            commandItem.response = "SIC,,LOG,BPQ,ONTIME,10,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commandList.add(commandItem);
        }

        // These three query groups are appended in this order for both generations; the satellite
        // group is empty on older hardware.
        commandList.addAll(buildDeviceInfoCommands());
        commandList.addAll(buildDataLinkQueryCommands());
        commandList.addAll(buildGnssSatelliteQueryCommands());

        // 甲方客制化
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_B) {
            // For APP_ID_SURVEY_CUSTOMIZE_B, everything built above, output settings included, is
            // cleared. It is replaced by four queries: antenna info, device SN, app version and
            // current data link. The last one repeats the first item of
            // buildDataLinkQueryCommands.
            commandList.clear();

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,antenna.info";
            commandItem.response = "SIC,,GET,ANTENNA.INFO,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,get,device.info.sn");
            commandItem.response = TextUtil.format2("SIC,,GET,DEVICE.INFO.SN,OK");
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,get,device.info.app_ver");
            commandItem.response = TextUtil.format2("SIC,,GET,DEVICE.INFO.APP_VER,OK");
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,device.cur_datalink";
            commandItem.response = "@SIC,,GET,DEVICE.CUR_DATALINK,OK,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_get_data_link);
            commandList.add(commandItem);
        }

        return commandList;
    }

    /**
     * Queries the current link, the auto-record state, and the values the base and link builders
     * set for each generation. Both generations start with the current data link and auto_rec. New
     * hardware adds twelve queries, for 14 items: UHF power, channel and protocol, start mode,
     * delay, difftype, PDOP, site ID, three APN values and the NTRIP work parameters. Older
     * hardware adds nine, for 11 items. The method is protected, so a subclass can change this
     * group without touching getInitialItems.
     */
    protected ArrayList<CommandItem> buildDataLinkQueryCommands() {
        final ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        commandItem.command = "#sic,,get,device.cur_datalink";
        commandItem.response = "@SIC,,GET,DEVICE.CUR_DATALINK,OK,";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_get_data_link);
        commands.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = "#sic,,get,device.record.auto_rec";
        commandItem.response = "SIC,,GET,DEVICE.RECORD.AUTO_REC,OK";
        commandItem.retryCount = 3;
        // auto_rec uses timeout value 5 instead of 9.
        commandItem.timeout = 5;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(commandItem);

        if (isNewHardware()) {
            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,uhf.power";
            commandItem.response = "SIC,,GET,UHF.POWER,OK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#SIC,,GET,UHF.CUR_CHANNEL";
            commandItem.response = "SIC,,GET,UHF.CUR_CHANNEL,OK,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_get_uhf_channel);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#SIC,,GET,UHF.PROTOCOL";
            commandItem.response = "SIC,,GET,UHF.PROTOCOL,OK,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_get_uhf_protocol);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.base.start_mode";
            commandItem.response = "SIC,,GET,GNSS.BASE.START_MODE,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.base.delay_start";
            commandItem.response = "SIC,,GET,GNSS.BASE.DELAY_START,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.base.difftype";
            commandItem.response = "SIC,,GET,GNSS.BASE.DIFFTYPE,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.base.pdop";
            commandItem.response = "SIC,,GET,GNSS.BASE.PDOP,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.base.site_id";
            commandItem.response = "SIC,,GET,GNSS.BASE.SITE_ID,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,network.cellular_net.apn";
            commandItem.response = "SIC,,GET,NETWORK.CELLULAR_NET.APN,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_get_netWork_parameter);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,network.cellular_net.apn_user";
            commandItem.response = "SIC,,GET,NETWORK.CELLULAR_NET.APN_USER,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_get_netWork_parameter);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,network.cellular_net.apn_password";
            commandItem.response = "SIC,,GET,NETWORK.CELLULAR_NET.APN_PASSWORD,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_get_netWork_parameter);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,transportation.ntrip.workpara";
            commandItem.response = "SIC,,GET,TRANSPORTATION.NTRIP.WORKPARA,OK,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_get_netWork_parameter);
            commands.add(commandItem);
        } else {
            // Older hardware reads the radio.* channel and protocol and the older base keys
            // (position, diff_type). These match the keys that getBaseItems and buildUhfCommands
            // write on that generation.
            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,radio.cur_channel";
            commandItem.response = "SIC,,GET,RADIO.CUR_CHANNEL,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_get_uhf_channel);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,radio.protocol";
            commandItem.response = "SIC,,GET,RADIO.PROTOCOL,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_get_uhf_protocol);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.base.position";
            commandItem.response = "SIC,,GET,GNSS.BASE.POSITION,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.base.delay_start";
            commandItem.response = "SIC,,GET,GNSS.BASE.DELAY_START,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.base.diff_type";
            commandItem.response = "SIC,,GET,GNSS.BASE.DIFF_TYPE,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.base.pdop";
            commandItem.response = "SIC,,GET,GNSS.BASE.PDOP,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "#sic,,get,gnss.base.site_id";
            commandItem.response = "SIC,,GET,GNSS.BASE.SITE_ID,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // network.allpara reads back the packed string that buildNetworkDataLinkCommands and
            // getNtripItems write on older hardware.
            commandItem.command = "#sic,,get,network.allpara";
            commandItem.response = "SIC,,GET,NETWORK.ALLPARA,OK,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_get_netWork_parameter);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // The last older-hardware item is a log request rather than a get, and its response
            // text is GPXXX rather than a SIC echo.
            commandItem.command = "#sic,,log,gpxxx";
            commandItem.response = "GPXXX";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(commandItem);
        }

        return commands;
    }

    @Override
    public ArrayList<CommandItem> getNtripItems(NtripConfig ntripConfig, DeviceAccount deviceAccount,
                                                      ServerConfig serverConfig) {
        // Builds the sequence that fetches the NTRIP source table. New hardware switches to the
        // cellular link, rewrites the APN only when it differs from the stored account, writes the
        // NTRIP work parameters, then requests the source table. Older hardware switches to the
        // network link, writes the rover layout of network.allpara, then asks for
        // network.sourcetable. Neither branch has a base-station variant.
        ArrayList<CommandItem> commandList = new ArrayList<>();

        if (isNewHardware()) {
            CommandItem commandItem = new CommandItem();
            commandItem.command = "#sic,,set,device.cur_datalink,cellular_net";
            commandItem.response = "SIC,,SET,DEVICE.CUR_DATALINK";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
            commandList.add(commandItem);

            // The comparison below uses the account DeviceManager stores under
            // rtkConfig.linkSettings.baseSettings, not anything read from the receiver.
            final DeviceAccount curAccount = DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.account;
            // The three fields are compared with equalsIgnoreCase, so "internet" and "INTERNET"
            // count as equal and the APN writes are skipped. Any one differing field sends all
            // three values plus the reset. curAccount's fields must not be null, because
            // equalsIgnoreCase is called on them. A null field in deviceAccount simply counts as
            // different.
            if (!curAccount.account.equalsIgnoreCase(deviceAccount.account) ||
                    !curAccount.password.equalsIgnoreCase(deviceAccount.password) ||
                    !curAccount.host.equalsIgnoreCase(deviceAccount.host)) {
                commandItem = new CommandItem();
                commandItem.command = TextUtil.format2("#sic,,set,network.cellular_net.apn,%s",
                        deviceAccount.account);
                commandItem.response = "SIC,,SET,NETWORK.CELLULAR_NET.APN,";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_apn_name);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = TextUtil.format2("#sic,,set,network.cellular_net.apn_user,%s",
                        deviceAccount.password);
                commandItem.response = "SIC,,SET,NETWORK.CELLULAR_NET.APN_USER,";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_apn_user);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = TextUtil.format2("#sic,,set,network.cellular_net.apn_password,%s",
                        deviceAccount.host);
                commandItem.response = "SIC,,SET,NETWORK.CELLULAR_NET.APN_PASSWORD,";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_apn_password);
                commandList.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,network.cellular_net.reset";
                commandItem.response = "SIC,,SET,NETWORK.CELLULAR_NET.RESET";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_reset);
                commandList.add(commandItem);
            }

            commandItem = new CommandItem();
            // Uses the same six-field layout as the new-hardware network link, with
            // ntripConfig.password always in the last field. There is no getMountPoint()
            // alternative here.
            commandItem.command = TextUtil.format2("#sic,,set,transportation.ntrip.workpara,%s|%s|%d|%s|%s|%s",
                    "ntrip",
                    ntripConfig.host,
                    ntripConfig.port,
                    ntripConfig.mountpoint,
                    ntripConfig.username,
                    ntripConfig.password);
            commandItem.response = "SIC,,SET,TRANSPORTATION.NTRIP.WORKPARA,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_apn_password);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            // The source-table request gets retry count 60 and timeout value 180, the same values
            // buildNetworkDataLinkCommands gives network.init. Its expected response ends with OK.
            commandItem.command = TextUtil.format2("#sic,,get,transportation.ntrip.sourcetable");
            commandItem.response = "";
            commandItem.response = "SIC,,GET,TRANSPORTATION.NTRIP.SOURCETABLE,OK";
            commandItem.retryCount = 60;
            commandItem.timeout = 180;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_start_get_mount_point);
            commandList.add(commandItem);
        } else {
            CommandItem commandItem = new CommandItem();
            commandItem.command = "#sic,,set,device.cur_datalink,network";
            commandItem.response = "SIC,,SET,DEVICE.CUR_DATALINK,";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
            commandList.add(commandItem);

            // paraAll uses the rover layout from buildNetworkDataLinkCommands: four empty fields,
            // MODEGPRS and MODENTRIP, host and port, ntripConfig.password in field nine, and
            // mountpoint:username in field ten. Fields eleven to thirteen hold
            // deviceAccount.account, password and host. With the earlier example values, the
            // string is "||||MODEGPRS|MODENTRIP|h|2101|pw|mp:u|a|b|c|||OFF||".
            final String paraAll = TextUtil.format2(
                    "%s|%s|%s|%s|%s|%s|%s|%d|%s|%s:%s|%s|%s|%s|%s|%s|%s|%s|%s",
                    "",
                    "",
                    "",
                    "",
                    "MODEGPRS",
                    "MODENTRIP",
                    ntripConfig.host,
                    ntripConfig.port,
                    ntripConfig.password,
                    ntripConfig.mountpoint,
                    ntripConfig.username,
                    deviceAccount.account,
                    deviceAccount.password,
                    deviceAccount.host,
                    "",
                    "",
                    "OFF",
                    "",
                    "");

            commandItem = new CommandItem();
            // Here allpara uses retry count 3 and timeout value 9, smaller than the 15 and 45 used
            // when the same key is written as part of the data link.
            commandItem.command = TextUtil.format2("#sic,,set,network.allpara,%s", paraAll);
            commandItem.response = "SIC,,SET,NETWORK.ALLPARA";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_datalink_network_parmater);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            // The older source-table query expects ENDSOURCETABLE as its response text and uses
            // retry count 60 and timeout value 180.
            commandItem.command = TextUtil.format2("#sic,,get,network.sourcetable");
            commandItem.response = "";
            commandItem.response = "ENDSOURCETABLE";
            commandItem.retryCount = 60;
            commandItem.timeout = 180;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_start_get_mount_point);
            commandList.add(commandItem);
        }

        return commandList;
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSettings, ReceiverConfig receiverSettings) {
        // Builds the rover start sequence, then appends the rover variant of the data-link
        // commands. New hardware sends rover system mode, cut angle, and a record start or stop
        // block chosen by measureSettings.autoSave. Older hardware sends the rover system mode
        // only when needed, then the rover cut angle.
        final ArrayList<CommandItem> commands = new ArrayList<>();

        if (isNewHardware()) {
            CommandItem commandItem = new CommandItem();
            commandItem.command = "#sic,,set,device.cur_sysmode,rover";
            commandItem.response = "SIC,,SET,DEVICE.CUR_SYSMODE";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
            commands.add(commandItem);

            commandItem = new CommandItem();
            // The cut angle comes from measureSettings.pollInterval and is sent as an integer.
            // Older hardware sends the same value under gnss.rover.cutangle.
            commandItem.command = TextUtil.format2("#sic,,set,gnss.cutangle,%d", measureSettings.pollInterval);
            commandItem.response = "SIC,,SET,GNSS.CUTANGLE";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
            commands.add(commandItem);

            // When autoSave is true, this sends point name from measureSettings.pin, the interval,
            // rtk_record on, then start_record. When false, it sends stop_record, then rtk_record
            // off. As in getBaseItems, the four recording commands carry their own "\r\n".
            if (measureSettings.autoSave) {
                commandItem = new CommandItem();
                commandItem.command = TextUtil.format2("#sic,,set,device.record.point_name,%s", measureSettings.pin);
                commandItem.response = "SIC,,SET,DEVICE.RECORD.POINT_NAME";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_point_name);
                commands.add(commandItem);

                // The interval is measureSettings.maxRecords divided by 1000.0 before
                // formatDoubleAuto, so 1000 becomes 1.0 and 200 becomes 0.2.
                String interval = TextUtil.formatDoubleAuto(measureSettings.maxRecords / 1000.0, true);
                commandItem = new CommandItem();
                commandItem.command = TextUtil.format2("#sic,,set,device.record.interval,%s", interval);
                commandItem.response = "SIC,,SET,DEVICE.RECORD.INTERVAL";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
                commands.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,device.record.rtk_record,on\r\n";
                commandItem.response = "SIC,,SET,DEVICE.RECORD.RTK_RECORD";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_reset);
                commands.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,device.record.start_record\r\n";
                commandItem.response = "SIC,,SET,DEVICE.RECORD.START_RECORD";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_start_record);
                commands.add(commandItem);
            } else {
                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,device.record.stop_record\r\n";
                commandItem.response = "SIC,,SET,DEVICE.RECORD.STOP_RECORD";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_south_unlog_raw_data);
                commands.add(commandItem);

                commandItem = new CommandItem();
                commandItem.command = "#sic,,set,device.record.rtk_record,off\r\n";
                commandItem.response = "SIC,,SET,DEVICE.RECORD.RTK_RECORD";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_network_reset);
                commands.add(commandItem);
            }
        } else {
            // On older hardware, the system-mode switch is skipped when DeviceManager's stored
            // rtkConfig.role is already Rover. In that case the list starts with the rover cut
            // angle.
            if (DeviceManager.getInstance().rtkConfig.role != WorkMode.Rover) {
                CommandItem commandItem = new CommandItem();
                commandItem.command = "#sic,,set,device.sys_mode,rover";
                commandItem.response = "SIC,,SET,DEVICE.SYS_MODE";
                commandItem.retryCount = 3;
                commandItem.timeout = 9;
                commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
                commands.add(commandItem);
            }

            CommandItem commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("#sic,,set,gnss.rover.cutangle,%d", measureSettings.pollInterval);
            commandItem.response = "SIC,,SET,GNSS.ROVER.CUTANGLE";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
            commands.add(commandItem);
        }

        // isBaseStation set to false selects the rover layout of the network parameters and leaves
        // out the UHF power item.
        commands.addAll(buildDataLinkCommands(receiverSettings, false));

        return commands;
    }

    @Override
    public byte[] processData(byte[] data, int length) {
        // Returns null for any data and length.
        return null;
    }

    @Override
    public String getPowerOffCommand() {
        // The power-off command is the same for both generations and carries its own "\r\n".
        return "#sic,,set,device.poweroff\r\n";
    }

    @Override
    public String getExtraCommand() {
        // Always returns an empty string.
        return "";
    }

    /**
     * These four capability flags return true regardless of hardware, unlike the supports* flags
     * above that follow isNewHardware().
     */
    @Override
    public boolean isStaticRecordSupported() {
        return true;
    }

    @Override
    public boolean supportsBaseStop() {
        return true;
    }

    @Override
    public boolean supportsMark() {
        return true;
    }

    @Override
    public boolean supportsDataLinkQuery() {
        return true;
    }

    @Override
    public int getDefaultRetryCount() {
        // Returns 5. Every item built in this class sets its own retryCount explicitly, mostly to
        // 3.
        return 5;
    }
}
