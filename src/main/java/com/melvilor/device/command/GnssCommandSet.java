/*
 * Builds the ordered command lists that configure a GNSS receiver over a text protocol, and wraps
 * outgoing bytes in length-prefixed, checksummed frames. Each CommandItem pairs a command text
 * with the reply that acknowledges it, a retry count, a timeout and a display string; most replies
 * are the command echoed as "@GNSS,<command>,OK". The public overrides build lists for rover,
 * base, static recording, network, constellation, registration and start-up. The base and rover
 * lists share dataLinkCommands, which adds radioCommands and/or ntripCommands. processData keeps
 * unsent bytes in the reader queue between calls, and several lists read the global DeviceManager
 * and SystemConfig singletons.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.TextUtil;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import app.survey.config.DataLinkType;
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
import app.survey.config.ServerConfig;
import app.survey.config.StartUpMode;
import app.survey.config.BaseSettings;
import app.survey.config.WorkMode;

import java.util.ArrayList;

/**
 * Every list built here is a plain ArrayList whose order is the order the items were appended, so
 * a maintainer inserting an item must place it where the receiver should get it relative to the
 * mode switch and the final start or reconnect item.
 */
public class GnssCommandSet extends DeviceCommand {
    /**
     * Queue shared across processData calls: data handed in by one call stays here until it is
     * read out into a frame, and each call reads at most 500 bytes from it.
     */
    protected ByteQueue reader = new ByteQueue();

    /**
     * Returns seven network items in a fixed order: address, port, mountpoint, user, password,
     * auto-connect, then RECONNECT last, after every parameter item. use_file_library is true on
     * the base path (getBaseItems) and false on the rover path (getRoverItems), and here it only
     * changes which mountpoint value is sent.
     */
    private ArrayList<CommandItem> ntripCommands(NtripSetting networkSettings, boolean use_file_library) {
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem command1 = new CommandItem();
        // The host is inserted as given, with no quoting or escaping, so a host containing a comma
        // becomes extra comma-separated fields in the command text.
        command1.command = TextUtil.format2("SET,NETWORK.ADDR,%s", networkSettings.host);
        command1.response = TextUtil.format2("@GNSS,%s,OK", command1.command);
        command1.retryCount = 5;
        command1.timeout = 9;
        command1.description = AppHelper.getStringById(R.string.command_function_set_network_param);
        commands.add(command1);

        CommandItem command2 = new CommandItem();
        command2.command = TextUtil.format2("SET,NETWORK.PORT,%d", networkSettings.port);
        command2.response = TextUtil.format2("@GNSS,%s,OK", command2.command);
        command2.retryCount = 5;
        command2.timeout = 9;
        command2.description = AppHelper.getStringById(R.string.command_function_set_network_param);
        commands.add(command2);

        CommandItem command3 = new CommandItem();
        // The base path sends the value returned by getMountPoint(), while the rover path sends
        // the raw mountpoint field.
        command3.command = TextUtil.format2("SET,NETWORK.MOUNTPOINT,%s", use_file_library ? networkSettings.getMountPoint() : networkSettings.mountpoint);
        command3.response = TextUtil.format2("@GNSS,%s,OK", command3.command);
        command3.retryCount = 5;
        command3.timeout = 9;
        command3.description = AppHelper.getStringById(R.string.command_function_set_network_param);
        commands.add(command3);

        CommandItem command4 = new CommandItem();
        command4.command = TextUtil.format2("SET,NETWORK.MOUNTPOINTUSER,%s", networkSettings.username);
        command4.response = TextUtil.format2("@GNSS,%s,OK", command4.command);
        command4.retryCount = 5;
        command4.timeout = 9;
        command4.description = AppHelper.getStringById(R.string.command_function_set_network_param);
        commands.add(command4);

        CommandItem command5 = new CommandItem();
        command5.command = TextUtil.format2("SET,NETWORK.MOUNTPOINTPASS,%s", networkSettings.password);
        command5.response = TextUtil.format2("@GNSS,%s,OK", command5.command);
        command5.retryCount = 5;
        command5.timeout = 9;
        command5.description = AppHelper.getStringById(R.string.command_function_set_network_param);
        commands.add(command5);

        // The passed setting object is changed in place and stays enabled after this method
        // returns; as a result the auto-connect item built next always carries YES.
        networkSettings.enabled = true;
        CommandItem command6 = new CommandItem();
        command6.command = TextUtil.format2("SET,NETWORK.AUTO_CONNECT,%s", networkSettings.enabled ? "YES" : "NO");
        command6.response = TextUtil.format2("@GNSS,%s,OK", command6.command);
        command6.retryCount = 5;
        command6.timeout = 9;
        command6.description = AppHelper.getStringById(R.string.command_function_set_network_param);
        commands.add(command6);

        CommandItem command7 = new CommandItem();
        // RECONNECT takes no value, so its acknowledgment is "@GNSS,SET,NETWORK.RECONNECT,OK".
        command7.command = "SET,NETWORK.RECONNECT";
        command7.response = TextUtil.format2("@GNSS,%s,OK", command7.command);
        command7.retryCount = 5;
        command7.timeout = 9;
        command7.description = AppHelper.getStringById(R.string.command_function_set_network_param);
        commands.add(command7);

        return commands;
    }

    /**
     * Produces the radio part of a data link: the mode item first, then a power item only on the
     * base path, then frequency and air baud items. Which frequency command is used depends on the
     * port index of the resolved device type (see the check below). The RadioConfig parameter is
     * named networkSettings but holds radio settings.
     */
    private ArrayList<CommandItem> radioCommands(RadioConfig networkSettings, boolean use_file_library) {
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem command1 = new CommandItem();
        // Only the low byte of the protocol index is sent as the mode. A value of 261 (0x105)
        // sends mode 5 and takes the TX/RX branch below.
        command1.command = TextUtil.format2("SET,RADIO.MODE,%d", networkSettings.resolveDeviceType().getPortIndex() & 0xFF);
        command1.response = TextUtil.format2("@GNSS,%s,OK", command1.command);
        command1.retryCount = 5;
        command1.timeout = 9;
        command1.description = AppHelper.getStringById(R.string.command_function_set_radio_mode);
        commands.add(command1);

        // Only the base path, where dataLinkCommands is called with true, adds a power item; rover
        // lists never change the radio power.
        if (use_file_library) {
            CommandItem command = new CommandItem();
            // Any power value other than High, including a null power, sends LOW.
            if (networkSettings.power == RadioPower.High) {
                command.command = "SET,RADIO.POWER,HIGH";
            } else {
                command.command = "SET,RADIO.POWER,LOW";
            }
            command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
            command.retryCount = 3;
            command.timeout = 9;
            command.description = AppHelper.getStringById(R.string.command_function_set_radio_power);
            commands.add(command);
        }

        // Port indices 0 to 255 use the single FREQUENCY command plus a fixed channel; indices
        // from 256 up use the separate TX or RX frequency command and no channel item. For
        // example, index 3 sends mode 3 and takes this first branch.
        if (networkSettings.resolveDeviceType().getPortIndex() < 256) {
            CommandItem command2 = new CommandItem();
            // Both branches render the frequency the same way through formatFixed with the same
            // arguments, so only the key name differs between them.
            command2.command = TextUtil.format2("SET,RADIO.FREQUENCY,%s", TextUtil.formatFixed(networkSettings.getFrequencyValue(), 4, true));
            command2.response = TextUtil.format2("@GNSS,%s,OK", command2.command);
            command2.retryCount = 3;
            command2.timeout = 9;
            command2.description = AppHelper.getStringById(R.string.command_function_set_radio_frequency);
            commands.add(command2);

            CommandItem command20 = new CommandItem();
            // The channel is always 1 on this branch, whatever the radio settings hold.
            command20.command = TextUtil.format2("SET,RADIO.CHANNEL,%d", 1);
            command20.response = TextUtil.format2("@GNSS,%s,OK", command20.command);
            command20.retryCount = 3;
            command20.timeout = 9;
            command20.description = AppHelper.getStringById(R.string.command_function_set_radio_channel);
            commands.add(command20);

            CommandItem command21 = new CommandItem();
            command21.command = TextUtil.format2("SET,RADIO.AIR.BAUD,%d", networkSettings.resolveBaudRate());
            command21.response = TextUtil.format2("@GNSS,%s,OK", command21.command);
            command21.retryCount = 3;
            command21.timeout = -1;
            command21.description = AppHelper.getStringById(R.string.command_function_set_radio_info);
            commands.add(command21);

        } else {
            CommandItem command2 = new CommandItem();
            // The base path sets the transmit frequency and the rover path sets the receive
            // frequency, both from the same getFrequencyValue().
            if (use_file_library) {
                command2.command = TextUtil.format2("SET,RADIO.FREQUENCY.TX,%s", TextUtil.formatFixed(networkSettings.getFrequencyValue(), 4, true));
            } else {
                command2.command = TextUtil.format2("SET,RADIO.FREQUENCY.RX,%s", TextUtil.formatFixed(networkSettings.getFrequencyValue(), 4, true));
            }
            command2.response = TextUtil.format2("@GNSS,%s,OK", command2.command);
            command2.retryCount = 3;
            command2.timeout = 9;
            command2.description = AppHelper.getStringById(R.string.command_function_set_radio_frequency);
            commands.add(command2);

            CommandItem command21 = new CommandItem();
            command21.command = TextUtil.format2("SET,RADIO.AIR.BAUD,%d", networkSettings.resolveBaudRate());
            command21.response = TextUtil.format2("@GNSS,%s,OK", command21.command);
            command21.retryCount = 3;
            command21.timeout = 9;
            command21.description = AppHelper.getStringById(R.string.command_function_set_radio_info);
            commands.add(command21);
        }

        return commands;
    }

    /**
     * XOR of the first size bytes of data. An empty range gives 0; for example, bytes 0x41 and
     * 0x42 give 0x03. buildFrame passes only the payload, so the header bytes are not covered.
     */
    private byte    xorChecksum(byte[] data, int size) {
        byte check = 0;
        for (int i = 0; i < size; i++) {
            // Compound XOR on a byte keeps the result in byte range, so no masking is needed.
            check ^= data[i];
        }
        return check;
    }

    /**
     * 函数功能：将缓存的数据按每帧最多500字节打包。
     *
     * @param data 新收到的数据
     * @param size 数据长度
     * @return 打包后的帧
     */
    @Override
    public byte[] processData(byte[] data, int size) {
        // A call with size 0 or less appends nothing but still goes on to frame any bytes already
        // queued, so such a call can be used to drain data left over from an earlier call.
        if (size > 0) {
            reader.append(data, size);
        }

        // With an empty queue the method skips framing and falls through to the empty-array
        // return.
        int available = reader.size();
        if (available > 0) {

            int copySize = reader.size();
            // Each frame carries at most 500 payload bytes. With 1200 bytes queued this call
            // frames 500 with the continue flag set to 1; with 320 queued it frames all 320 with
            // the flag set to 0.
            int readSize = copySize < 500 ? copySize : 500;

            byte[] readData = new byte[readSize];

            int readCount = reader.read(readData, readSize);
            if (readCount > 0) {
                // The flag is 1 only when more bytes were queued than this frame holds, which
                // tells the receiver another frame follows.
                int n_continue = copySize != readSize ? 1 : 0;
                return buildFrame(readData, readSize, n_continue);
            }
        }
        // Callers get an empty array here, never null, when nothing was read. buildFrame's null
        // return cannot reach this point because readSize is always at least 1 when it is called.
        return new byte[0];
    }

    //-----------------------------------------------------------------------------
    // 函数功能：卫星系统配置
    //-----------------------------------------------------------------------------
    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig gnssConfig) {
        // GPS and GLONASS items are always present. SBAS, BeiDou, Galileo and QZSS items are added
        // only when DeviceManager reports support for each one, so the list has between two and
        // six items, always in this order.
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem command = new CommandItem();
        // Each constellation item sends ENABLE or DISABLE from its boolean flag, so a disabled
        // system is switched off explicitly rather than left unchanged.
        command.command = TextUtil.format2("SET,GPS.GPS,%s", gnssConfig.gpsEnabled ? "ENABLE" : "DISABLE");
        command.response = TextUtil.format2("@GNSS,%s,OK", command.command);
        command.retryCount = 3;
        command.timeout = 9;
        command.description = AppHelper.getStringById(R.string.command_function_set_used_gps);
        commands.add(command);

        CommandItem command21 = new CommandItem();
        command21.command = TextUtil.format2("SET,GPS.GLONASS,%s", gnssConfig.glonassEnabled ? "ENABLE" : "DISABLE");
        command21.response = TextUtil.format2("@GNSS,%s,OK", command21.command);
        command21.retryCount = 3;
        command21.timeout = 9;
        command21.description = AppHelper.getStringById(R.string.command_function_set_used_glonass);
        commands.add(command21);

        // The support checks query the DeviceManager singleton at build time, so the result
        // depends on which device info is loaded when the list is built.
        if (DeviceManager.getInstance().isSbasSupported()) {
            CommandItem command3 = new CommandItem();
            command3.command = TextUtil.format2("SET,GPS.SBAS,%s", gnssConfig.isEnabled() ? "ENABLE" : "DISABLE");
            command3.response = TextUtil.format2("@GNSS,%s,OK", command3.command);
            command3.retryCount = 3;
            command3.timeout = 9;
            command3.description = AppHelper.getStringById(R.string.command_function_set_used_sbas);
            commands.add(command3);
        }

        if (DeviceManager.getInstance().isBeidouSupported()) {
            CommandItem command5 = new CommandItem();
            command5.command = TextUtil.format2("SET,GPS.BEIDOU,%s", gnssConfig.beidouEnabled ? "ENABLE" : "DISABLE");
            command5.response = TextUtil.format2("@GNSS,%s,OK", command5.command);
            command5.retryCount = 3;
            command5.timeout = 9;
            command5.description = AppHelper.getStringById(R.string.command_function_set_used_beidou);
            commands.add(command5);
        }

        if (DeviceManager.getInstance().isGalileoSupported()) {
            CommandItem command7 = new CommandItem();
            command7.command = TextUtil.format2("SET,GPS.GALILEO,%s", gnssConfig.galileoEnabled ? "ENABLE" : "DISABLE");
            command7.response = TextUtil.format2("@GNSS,%s,OK", command7.command);
            command7.retryCount = 3;
            command7.timeout = 9;
            command7.description = AppHelper.getStringById(R.string.command_function_set_used_galileo);
            commands.add(command7);
        }

        if (DeviceManager.getInstance().isQzssSupported()) {
            CommandItem command8 = new CommandItem();
            command8.command = TextUtil.format2("SET,GPS.QZSS,%s", gnssConfig.qzssEnabled ? "ENABLE" : "DISABLE");
            command8.response = TextUtil.format2("@GNSS,%s,OK", command8.command);
            command8.retryCount = 3;
            command8.timeout = 9;
            command8.description = AppHelper.getStringById(R.string.command_function_set_used_qzss);
            commands.add(command8);
        }

        return commands;
    }

    /**
     * Sets up static recording. The list switches the receiver to STATIC mode first, then sends
     * the recording and antenna-height parameters, and ends with STARTRECORD, so recording starts
     * only after every parameter item.
     */
    @Override
    public ArrayList<CommandItem> getDeviceItems(DeviceSettings config) {
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem command1 = new CommandItem();
        command1.command = "SET,DEVICE.SYS_MODE,STATIC";
        command1.response = TextUtil.format2("@GNSS,%s,OK", command1.command);
        command1.retryCount = 5;
        command1.timeout = 9;
        command1.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
        commands.add(command1);

        CommandItem command31 = new CommandItem();
        command31.command = TextUtil.format2("SET,DEVICE.RECORD.CUTANGLE,%d", config.decimals);
        command31.response = TextUtil.format2("@GNSS,%s,OK", command31.command);
        command31.retryCount = 3;
        command31.timeout = 9;
        command31.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
        commands.add(command31);

        CommandItem command32 = new CommandItem();
        command32.command = TextUtil.format2("SET,GPS.BASE.PDOP_THRESHOLD,%s", TextUtil.formatDouble(config.offset));
        command32.response = TextUtil.format2("@GNSS,%s,OK", command32.command);
        command32.retryCount = 3;
        command32.timeout = -1;
        command32.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
        commands.add(command32);

        CommandItem command2 = new CommandItem();
        // Auto-record sends YES or NO, and the same autoSave flag also decides the point name sent
        // by the next item.
        command2.command = TextUtil.format2("SET,DEVICE.RECORD.AUTO_REC,%s", config.autoSave ? "YES" : "NO");
        command2.response = TextUtil.format2("@GNSS,%s,OK", command2.command);
        command2.retryCount = 3;
        command2.timeout = 9;
        command2.description = AppHelper.getStringById(R.string.command_function_set_auto_record);
        commands.add(command2);

        CommandItem command3 = new CommandItem();
        // When autoSave is on, the point name is the fixed text "1234"; otherwise pinCode is sent
        // as the point name.
        command3.command = TextUtil.format2("SET,DEVICE.RECORD.POINTNAME,%s", config.autoSave ? "1234" : config.pinCode);
        command3.response = TextUtil.format2("@GNSS,%s,OK", command3.command);
        command3.retryCount = 3;
        command3.timeout = 9;
        command3.description = AppHelper.getStringById(R.string.command_function_set_point_name);
        commands.add(command3);

        CommandItem command4 = new CommandItem();
        // The antenna height is sent first, then the height measurement type code; both use a
        // shorter timeout of 5.
        command4.command = TextUtil.format2("SET,DEVICE.MEASURE.HEIGHT,%s", TextUtil.formatDouble(config.heightSettings.getHeight()));
        command4.response = TextUtil.format2("@GNSS,%s,OK", command4.command);
        command4.retryCount = 3;
        command4.timeout = 5;
        command4.description = AppHelper.getStringById(R.string.command_function_set_ant_height);
        commands.add(command4);

        CommandItem command5 = new CommandItem();
        command5.command = TextUtil.format2("SET,DEVICE.MEASURE.TYPE,%d", config.heightSettings.getMode().getCode());
        command5.response = TextUtil.format2("@GNSS,%s,OK", command5.command);
        command5.retryCount = 3;
        command5.timeout = 5;
        command5.description = AppHelper.getStringById(R.string.command_function_set_ant_height);
        commands.add(command5);

        CommandItem command6 = new CommandItem();
        // The record interval is taken from a millisecond value and divided by 1000 with integer
        // division, with 1 as the floor. For example, 2500 sends 2, 1999 sends 1, and 800 is below
        // 1000 so it also sends 1.
        command6.command = TextUtil.format2("SET,DEVICE.RECORD.INTERVAL,%s", config.timeout >= 1000 ? config.timeout / 1000 : 1);
        command6.response = TextUtil.format2("@GNSS,%s,OK", command6.command);
        command6.retryCount = 3;
        command6.timeout = 9;
        command6.description = AppHelper.getStringById(R.string.command_function_set_record_interval);
        commands.add(command6);

        // A negative maxRange leaves the record-time item out entirely. Zero sends 9999, and any
        // positive value is sent as is, e.g. 30 sends 30.
        if (config.maxRange >= 0) {
            CommandItem command7 = new CommandItem();
            command7.command = TextUtil.format2("SET,DEVICE.RECORD.TIME,%d", config.maxRange == 0 ? 9999 : config.maxRange);
            command7.response = TextUtil.format2("@GNSS,%s,OK", command7.command);
            command7.retryCount = 3;
            command7.timeout = 9;
            command7.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
            commands.add(command7);
        }

        CommandItem command8 = new CommandItem();
        command8.command = TextUtil.format2("SET,DEVICE.RECORD.STARTRECORD");
        command8.response = TextUtil.format2("@GNSS,%s,OK", command8.command);
        command8.retryCount = 3;
        command8.timeout = 9;
        command8.description = AppHelper.getStringById(R.string.command_function_set_start_record);
        commands.add(command8);

        return commands;
    }

    /**
     * Puts the receiver back in rover mode and restores its output list. BESTNAVB uses the rate
     * from SystemConfig's getGgaFrequency, while the other logs use the fixed rates written in the
     * string; for example, a rate of 200 gives "BESTNAVB:200|BESTSATB:1000|...".
     */
    @Override
    public ArrayList<CommandItem> getCommandList() {
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem command1 = new CommandItem();
        command1.command = "SET,DEVICE.SYS_MODE,ROVER";
        command1.response = TextUtil.format2("@GNSS,%s,OK", command1.command);
        command1.retryCount = 5;
        command1.timeout = 9;
        command1.description = AppHelper.getStringById(R.string.command_function_set_base_stop);
        commands.add(command1);

        CommandItem command2 = new CommandItem();
        command2.command = TextUtil.format2("SET,DEVICE.LOGLIST,BESTNAVB:%d|BESTSATB:1000|STADOPB:1000|SATSINFOB:5000|BASEINFOB:5000",
                SystemConfig.getInstance().getGgaFrequency());
        command2.response = TextUtil.format2("@GNSS,%s,OK", command2.command);
        command2.retryCount = 3;
        command2.timeout = 9;
        command2.description = AppHelper.getStringById(R.string.command_function_set_data_output);
        commands.add(command2);

        return commands;
    }

    @Override
    public ArrayList<CommandItem> getStopRecordCommands() {
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem command1 = new CommandItem();
        command1.command = TextUtil.format2("SET,DEVICE.RECORD.STOPRECORD");
        command1.response = TextUtil.format2("@GNSS,%s,OK", command1.command);
        command1.retryCount = 3;
        command1.timeout = 9;
        command1.description = AppHelper.getStringById(R.string.command_function_set_stop_record);
        commands.add(command1);

        CommandItem command2 = new CommandItem();
        command2.command = TextUtil.format2("SET,DEVICE.RECORD.STOPRECORD");
        command2.response = TextUtil.format2("@GNSS,%s,OK", command2.command);
        command2.retryCount = 3;
        command2.timeout = 9;
        command2.description = AppHelper.getStringById(R.string.command_function_set_stop_record);
        commands.add(command2);

        return commands;
    }

    /**
     * Switches to rover mode and selects the extended-source data link. The link name is taken
     * straight from the enum's toString(), unlike dataLinkCommands, which remaps some link types.
     */
    @Override
    public ArrayList<CommandItem> getExtendSourceItems() {
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem command1 = new CommandItem();
        command1.command = "SET,DEVICE.SYS_MODE,ROVER";
        command1.response = TextUtil.format2("@GNSS,%s,OK", command1.command);
        command1.retryCount = 5;
        command1.timeout = 9;
        command1.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
        commands.add(command1);

        CommandItem command2 = new CommandItem();
        command2.command = TextUtil.format2("SET,DEVICE.CUR_DATALINK,%s", DataLinkType.ExtendSource.toString());
        command2.response = TextUtil.format2("@GNSS,%s,OK", command2.command);
        command2.retryCount = 3;
        command2.timeout = 9;
        command2.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink);
        commands.add(command2);

        return commands;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_ALPHA;
    }

    //-----------------------------------------------------------------------------
    // 函数功能：获取配置参数
    //-----------------------------------------------------------------------------
    @Override
    public ArrayList<CommandItem> getAllCommands() {
        // Reads back the whole configuration with one GETALL request.
        ArrayList<CommandItem> commands = new ArrayList<>();

        // 获取配置参数
        CommandItem command1 = new CommandItem();
        // GETALL is not acknowledged with an echo; the expected response is the fixed text
        // "@GNSS,GET,DEVICE.CUR_DATALINK".
        command1.command = "GETALL";
        command1.response = "@GNSS,GET,DEVICE.CUR_DATALINK";
        command1.retryCount = 3;
        command1.timeout = 9;
        command1.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(command1);

        return commands;
    }

    //-----------------------------------------------------------------------------
    // 函数功能：配置是否进行对杆高的设置
    //-----------------------------------------------------------------------------
    @Override
    public ArrayList<CommandItem> getHeightItems(HeightMeasureMode heightMeasureMode, double poleHeight, double secondHeight) {
        // Yields an empty list unless the coordinate sensor mode in SystemConfig is INS. In INS
        // mode it yields one pole-height item built only from poleHeight.
        ArrayList<CommandItem> commands = new ArrayList<>();

        if (SystemConfig.getInstance().getCoordinateSensorMode() != SensorMode.MODE_SENSOR_INS) {
            return commands;
        }

        // 杆高
        CommandItem command61 = new CommandItem();
        // poleHeight is formatted by formatDoubleAuto and sent as the pole-height value, with a
        // timeout of 5 like the other height items.
        command61.command = TextUtil.format2("SET,DEVICE.POLE_HEIGHT,%s", TextUtil.formatDoubleAuto(poleHeight, true));
        command61.response = TextUtil.format2("@GNSS,%s,OK", command61.command);
        command61.retryCount = 3;
        command61.timeout = 5;
        command61.description = AppHelper.getStringById(R.string.command_function_set_ant_height);
        commands.add(command61);

        return commands;
    }

    /**
     * Returns false only when stationAlias exactly equals one of the two listed aliases, and true
     * for every other alias. The comparison is case-sensitive, and stationAlias must be non-null
     * because equals is called on it.
     */
    @Override
    public boolean isNotAlpha5Model() {
        return DeviceManager.getInstance().deviceInfo.stationAlias.equals("Alpha 5S") || DeviceManager.getInstance().deviceInfo.stationAlias.equals("Alpha 5W") ? false : true;
    }

    //-----------------------------------------------------------------------------
    // 函数功能：配置基准站参数
    //-----------------------------------------------------------------------------
    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings surveyConfig, ReceiverConfig receiverConfig) {
        // Builds the whole base-station setup in one list: the differential type, then an optional
        // stop-record item, the switch to BASE mode, the base parameters, the data-link items, and
        // finally STARTBASE. The mode switch comes before the base parameters, and the start comes
        // after all of them.
        ArrayList<CommandItem> commands = new ArrayList<>();

        // 基准站参数指令
        CommandItem localCommand5 = new CommandItem();
        localCommand5.command = TextUtil.format2("SET,GPS.BASE.DIFF_TYPE,%s", surveyConfig.resolveProtocol());
        localCommand5.response = TextUtil.format2("@GNSS,%s,OK", localCommand5.command);
        localCommand5.retryCount = 3;
        localCommand5.timeout = 9;
        localCommand5.description = AppHelper.getStringById(R.string.command_function_set_diff_mode);
        commands.add(localCommand5);

        // If the receiver's current role is Static, recording is stopped first, before the switch
        // to base mode.
        if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static) {
            CommandItem command01 = new CommandItem();
            command01.command = TextUtil.format2("SET,DEVICE.RECORD.STOPRECORD");
            command01.response = TextUtil.format2("@GNSS,%s,OK", command01.command);
            command01.retryCount = 3;
            command01.timeout = 9;
            command01.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
            commands.add(command01);
        }

        CommandItem command1 = new CommandItem();
        command1.command = "SET,DEVICE.SYS_MODE,BASE";
        command1.response = TextUtil.format2("@GNSS,%s,OK", command1.command);
        command1.retryCount = 5;
        command1.timeout = 9;
        command1.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commands.add(command1);

        CommandItem command11 = new CommandItem();
        command11.command = TextUtil.format2("SET,DEVICE.RTK.RECORD_RAW,%s", surveyConfig.useLocalCoord ? "YES" : "NO");
        command11.response = TextUtil.format2("@GNSS,%s,OK", command11.command);
        command11.retryCount = 3;
        command11.timeout = 9;
        command11.description = AppHelper.getStringById(R.string.command_function_set_record_raw);
        commands.add(command11);

        // This extra OEM command is sent only when the mode is REPEAT and the station alias
        // matches one of the two named models. Its expected response is the plain text "A3" rather
        // than an echo, and its timeout is -1.
        if (surveyConfig.mode == StartUpMode.REPEAT
                && (DeviceManager.getInstance().deviceInfo.stationAlias.equals("Alpha 3") || DeviceManager.getInstance().deviceInfo.stationAlias.equals("Alpha 4i"))) {
            CommandItem command111 = new CommandItem();
            command111.command = "A3,OEM,CONFIG UNDULATION 0";
            command111.response = "A3";
            command111.retryCount = 3;
            command111.timeout = -1;
            command111.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
            commands.add(command111);
        }

        CommandItem command21 = new CommandItem();
        command21.retryCount = 3;
        command21.timeout = 9;
        // REPEAT sends the stored base coordinate using the %.10f|%.10f|%.4f patterns for
        // latitude, longitude and height. Every other startup mode sends SINGLE with no
        // coordinate.
        switch (surveyConfig.mode) {
            case REPEAT:
                command21.command = TextUtil.format2("SET,GPS.BASE.POSITION,REPEAT,%.10f|%.10f|%.4f",
                        surveyConfig.baseCoord.getLatitude(), surveyConfig.baseCoord.getLongitude(),
                        surveyConfig.baseCoord.getHeight());
                command21.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
                break;
            default:
                command21.command = "SET,GPS.BASE.POSITION,SINGLE";
                command21.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
                break;
        }
        // The response is set after the switch, so it echoes whichever position command was
        // chosen.
        command21.response = TextUtil.format2("@GNSS,%s,OK", command21.command);
        commands.add(command21);

        CommandItem command22 = new CommandItem();
        command22.command = TextUtil.format2("SET,GPS.BASE.PDOP_THRESHOLD,%.2f", surveyConfig.heightLimit);
        command22.response = TextUtil.format2("@GNSS,%s,OK", command22.command);
        command22.retryCount = 3;
        command22.timeout = 9;
        command22.description = AppHelper.getStringById(R.string.command_function_set_pdop_limit);
        commands.add(command22);

        CommandItem command200 = new CommandItem();
        command200.command = TextUtil.format2("SET,GPS.BASE.DELAY_START,%d", surveyConfig.elevationMask);
        command200.response = TextUtil.format2("@GNSS,%s,OK", command200.command);
        command200.retryCount = 3;
        command200.timeout = 9;
        command200.description = AppHelper.getStringById(R.string.command_function_set_base_delay_start);
        commands.add(command200);

        CommandItem command3 = new CommandItem();
        command3.command = TextUtil.format2("SET,GPS.BASE.SITE_ID,%s", surveyConfig.name);
        command3.response = TextUtil.format2("@GNSS,%s,OK", command3.command);
        command3.retryCount = 3;
        command3.timeout = 9;
        command3.description = AppHelper.getStringById(R.string.command_function_set_base_id);
        commands.add(command3);

        CommandItem command4 = new CommandItem();
        command4.command = TextUtil.format2("SET,GPS.BASE.AUTO_BASE,%s", surveyConfig.autoStart ? "YES" : "NO");
        command4.response = TextUtil.format2("@GNSS,%s,OK", command4.command);
        command4.retryCount = 3;
        command4.timeout = 9;
        command4.description = AppHelper.getStringById(R.string.command_function_set_base_auto_start);
        commands.add(command4);

        CommandItem command6 = new CommandItem();
        command6.command = TextUtil.format2("SET,GPS.ELE_MASK,%d", surveyConfig.sampleInterval);
        command6.response = TextUtil.format2("@GNSS,%s,OK", command6.command);
        command6.retryCount = 3;
        command6.timeout = 9;
        command6.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
        commands.add(command6);

        // The extra output list is added only when the link is ExtendSerialPort, and it comes
        // before the data-link items.
        if (receiverConfig.workMode == DataLinkType.ExtendSerialPort) {
            CommandItem command7 = new CommandItem();
            command7.command = TextUtil.format2("SET,DEVICE.LOGLIST,GGA:100|ZDA:500|BESTNAVB:1000",
                    SystemConfig.getInstance().getGgaFrequency());
            command7.response = TextUtil.format2("@GNSS,%s,OK", command7.command);
            command7.retryCount = 3;
            command7.timeout = 9;
            command7.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commands.add(command7);
        }

        // Passing true selects the base behaviour of the shared helpers: a radio power item, the
        // TX frequency key, and the getMountPoint() mountpoint.
        ArrayList<CommandItem> subCommands1 = dataLinkCommands(receiverConfig, true);
        commands.addAll(subCommands1);

        CommandItem command5 = new CommandItem();
        // STARTBASE goes last, with more retries (5) and the longest timeout in this list (15), so
        // the base starts only after every setting above it.
        command5.command = TextUtil.format2("SET,DEVICE.STARTBASE");
        command5.response = TextUtil.format2("@GNSS,%s,OK", command5.command);
        command5.retryCount = 5;
        command5.timeout = 15;
        command5.description = AppHelper.getStringById(R.string.command_function_set_base_start);
        commands.add(command5);

        return commands;
    }

    //-----------------------------------------------------------------------------
    // 函数功能：频道设置
    //-----------------------------------------------------------------------------
    @Override
    public ArrayList<CommandItem> getRadioItems(RadioConfig networkSettings) {
        // Sends nothing: the method always returns an empty list. Instead it parses the frequency
        // list into the global RTK radio settings and stores it as the default frequency string.
        ArrayList<CommandItem> commands = new ArrayList<>();

        String strFrequencyList = networkSettings.getFrequencyList();
        DeviceManager.getInstance().rtkConfig.linkSettings.networkSettings.parseFrequencies(strFrequencyList);
        SystemConfig.getInstance().setDefaultFrequencyString(strFrequencyList);
        // Saves the configuration right away, so the new default frequency list is kept even
        // though no command goes to the receiver.
        SystemConfig.getInstance().saveConfig();

        return commands;
    }

    /**
     * Frame layout: "$RM", then a two-byte little-endian length, the continue flag, the payload,
     * an XOR checksum of the payload, and CR LF, for a total of size plus 9 bytes. For example,
     * size 500 (0x01F4) gives byte 3 = 0xF4, byte 4 = 0x01, and a 509-byte frame. Null data or a
     * size of 0 or less returns null.
     */
    protected byte[] buildFrame(byte[] data, int size, int continueFlag) {
        if (null == data || 0 >= size) {
            return null;
        }

        byte[] result = new byte[size + 9];

        result[0] = '$';
        result[1] = 'R';
        result[2] = 'M';
        // The length field holds only 16 bits; processData never passes more than 500 bytes, so
        // the value always fits.
        result[3] = (byte) (size & 0xff);
        result[4] = (byte) ((size >> 8) & 0xff);
        result[5] = (byte) continueFlag;
        System.arraycopy(data, 0, result, 6, size);
        // The checksum covers only the payload bytes, not the "$RM" marker, the length or the
        // flag.
        result[6 + size] = xorChecksum(data, size);
        result[7 + size] = 0x0D;
        result[8 + size] = 0x0A;

        return result;
    }

    /**
     * Sends the license key, then rereads the whole configuration with GETALL, so the refreshed
     * values arrive right after registration.
     */
    @Override
    public ArrayList<CommandItem> getRegisterCommands(String key) {
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem command21 = new CommandItem();
        // The key is inserted into the command text as is.
        command21.command = TextUtil.format2("SET,DEVICE.LICENSE,%s", key);
        command21.response = TextUtil.format2("@GNSS,%s,OK", command21.command);
        command21.retryCount = 3;
        command21.timeout = 9;
        command21.description = AppHelper.getStringById(R.string.title_instrument_register);
        commands.add(command21);

        CommandItem command1 = new CommandItem();
        command1.command = "GETALL";
        command1.response = "@GNSS,GET,DEVICE.CUR_DATALINK";
        command1.retryCount = 3;
        command1.timeout = 9;
        command1.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(command1);

        return commands;
    }

    /**
     * Chooses the data-link name and then appends radio items, network items, or both, depending
     * on the two link-type predicates. The boolean parameter is passed straight through to
     * radioCommands and ntripCommands.
     */
    protected ArrayList<CommandItem> dataLinkCommands(ReceiverConfig receiverConfig, boolean use_file_library) {
        ArrayList<CommandItem> commands = new ArrayList<>();

        // Most link types are sent under their enum toString() text; only the two types checked
        // below are renamed.
        String strCommand = receiverConfig.workMode.toString();

        if (receiverConfig.workMode == DataLinkType.PPP)
            strCommand = "NO_DATALINK";
        else if (receiverConfig.workMode == DataLinkType.ExtendSerialPort)
            strCommand = "EXTUHF";

        CommandItem command0 = new CommandItem();
        // The CUR_DATALINK item always comes first, before any radio or network parameter item.
        command0.command = TextUtil.format2("SET,DEVICE.CUR_DATALINK,%s", strCommand);
        command0.response = TextUtil.format2("@GNSS,%s,OK", command0.command);
        command0.retryCount = 3;
        command0.timeout = 9;
        command0.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink);
        commands.add(command0);

        // for 电台配置
        if (receiverConfig.workMode.usesUhfRadio()) {
            // This is reached only when the link type reports usesUhfRadio(); the radio parameters
            // come from the receiver's networkSettings field.
            ArrayList<CommandItem> subCommands = radioCommands(receiverConfig.networkSettings, use_file_library);
            commands.addAll(subCommands);
        }

        // for 网络配置
        if (receiverConfig.workMode.isNetworkBased()) {
            // For network links, the NTRIP items use receiverConfig.baseSettings as the network
            // settings. Note that ntripCommands sets the enabled flag on that object.
            ArrayList<CommandItem> subCommands2 = ntripCommands(receiverConfig.baseSettings, use_file_library);
            commands.addAll(subCommands2);
        }

        return commands;
    }

    /**
     * Returns items only when the DeviceManager role is Rover; any other role gets an empty list.
     * For a rover it restores the output list and, in INS sensor mode, adds the tilt-sensor setup
     * and the pole height.
     */
    @Override
    public ArrayList<CommandItem> getInitialItems() {
        ArrayList<CommandItem> commands = new ArrayList<>();

        // The output list here is built the same way as in getCommandList and getRoverItems, with
        // BESTNAVB at the getGgaFrequency() rate.
        if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover) {
            CommandItem command1 = new CommandItem();
            command1.command = TextUtil.format2("SET,DEVICE.LOGLIST,BESTNAVB:%d|BESTSATB:1000|STADOPB:1000|SATSINFOB:5000|BASEINFOB:5000",
                    SystemConfig.getInstance().getGgaFrequency());
            command1.response = TextUtil.format2("@GNSS,%s,OK", command1.command);
            command1.retryCount = 3;
            command1.timeout = 9;
            command1.description = AppHelper.getStringById(R.string.command_function_set_data_output);
            commands.add(command1);
        }

        // 开启或关闭惯导
        if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover &&
                SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
            // The tilt sensor type decides the setup. The checked type turns on the SLANTSTATUSB
            // log and then SLANTAPB; any other type gets a single IMU.NAVI item.
            if (DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_UNICORE) {
                CommandItem slantStatusBCommand = new CommandItem();
                // This log request is acknowledged by "@GNSS,LOG,SLANTSTATUSB" instead of an echo
                // with OK.
                slantStatusBCommand.command = "LOG,SLANTSTATUSB,ONTIME,1HZ";
                slantStatusBCommand.response = "@GNSS,LOG,SLANTSTATUSB";
                slantStatusBCommand.retryCount = 3;
                slantStatusBCommand.timeout = 9;
                slantStatusBCommand.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commands.add(slantStatusBCommand);

                CommandItem slantAPbCommand = new CommandItem();
                slantAPbCommand.command = TextUtil.format2("SET,IMU.SLANTAPB,ON");
                slantAPbCommand.response = TextUtil.format2("@GNSS,%s,OK", slantAPbCommand.command);
                slantAPbCommand.retryCount = 3;
                slantAPbCommand.timeout = 9;
                slantAPbCommand.description = AppHelper.getStringById(R.string.command_function_set_data_output);
                commands.add(slantAPbCommand);
            } else {
                CommandItem ioControlCommand = new CommandItem();
                ioControlCommand.command = TextUtil.format2("SET,IMU.NAVI,%s",
                        SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS ? "ON" : "OFF");
                ioControlCommand.response = TextUtil.format2("@GNSS,%s,OK", ioControlCommand.command);
                ioControlCommand.retryCount = 3;
                ioControlCommand.timeout = 9;
                commands.add(ioControlCommand);
            }

            // ins 的杆高输出，也归在这里发
            ArrayList<CommandItem> subCommands1 = getHeightItems(AntennaConfig.getInstance().getPhaseCenterLabel(), AntennaConfig.getInstance().getHeightValue(), AntennaConfig.getInstance().getCalculatedHeight());
            // getHeightItems checks the INS sensor mode again, and that check already holds in
            // this branch, so it adds the single pole-height item from the antenna configuration.
            commands.addAll(subCommands1);
        }

        return commands;
    }

    //-----------------------------------------------------------------------------
    // 函数功能：配置移动站所有设置参数（网络差分时使用）
    //-----------------------------------------------------------------------------
    @Override
    public ArrayList<CommandItem> getNtripItems(NtripConfig registerParam, DeviceAccount accountSetting, ServerConfig strTCPServerInfo) {
        // Sets up a rover for network corrections. It selects the NETWORK link, sends the host,
        // port, user and password, and then asks for the mountpoint list instead of setting a
        // mountpoint.
        ArrayList<CommandItem> commands = new ArrayList<>();

        CommandItem command21 = new CommandItem();
        command21.command = TextUtil.format2("SET,DEVICE.CUR_DATALINK,NETWORK");
        command21.response = TextUtil.format2("@GNSS,%s,OK", command21.command);
        command21.retryCount = 3;
        command21.timeout = 9;
        command21.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
        commands.add(command21);

        // NTRIP服务命令配置
        CommandItem command2 = new CommandItem();
        // The caster address and port items get 5 retries, more than the 3 used for the data-link
        // item above them.
        command2.command = TextUtil.format2("SET,NETWORK.ADDR,%s", registerParam.host);
        command2.response = TextUtil.format2("@GNSS,%s,OK", command2.command);
        command2.retryCount = 5;
        command2.timeout = 9;
        command2.description = AppHelper.getStringById(R.string.command_function_set_network_param);
        commands.add(command2);

        CommandItem command22 = new CommandItem();
        command22.command = TextUtil.format2("SET,NETWORK.PORT,%d", registerParam.port);
        command22.response = TextUtil.format2("@GNSS,%s,OK", command22.command);
        command22.retryCount = 5;
        command22.timeout = 9;
        command22.description = AppHelper.getStringById(R.string.command_function_set_network_param);
        commands.add(command22);

        CommandItem command3 = new CommandItem();
        command3.command = TextUtil.format2("SET,NETWORK.MOUNTPOINTUSER,%s", registerParam.username);
        command3.response = TextUtil.format2("@GNSS,%s,OK", command3.command);
        command3.retryCount = 5;
        command3.timeout = 9;
        command3.description = AppHelper.getStringById(R.string.command_function_set_network_param);
        commands.add(command3);

        CommandItem command30 = new CommandItem();
        command30.command = TextUtil.format2("SET,NETWORK.MOUNTPOINTPASS,%s", registerParam.password);
        command30.response = TextUtil.format2("@GNSS,%s,OK", command30.command);
        command30.retryCount = 5;
        command30.timeout = 9;
        command30.description = AppHelper.getStringById(R.string.command_function_set_network_param);
        commands.add(command30);

        CommandItem command31 = new CommandItem();
        // The mountpoint query has the largest limits in this class, 30 retries and a timeout of
        // 90, and expects "@GNSS,GET,NETWORK.MOUNTPOINT,OK".
        command31.command = TextUtil.format2("GET,NETWORK.MOUNTPOINT");
        command31.response = TextUtil.format2("@GNSS,%s,OK", command31.command);
        command31.retryCount = 30;
        command31.timeout = 90;
        command31.description = AppHelper.getStringById(R.string.command_function_set_start_get_mount_point);
        commands.add(command31);

        return commands;
    }

    /**
     * Rover setup: stop static recording if the current role is Static, switch to ROVER, restore
     * the output list, set raw recording and the elevation mask, add the data-link items, and end
     * with the PPP switch.
     */
    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSetting, ReceiverConfig receiverConfig) {
        ArrayList<CommandItem> commands = new ArrayList<>();

        // The stop-record item comes before the mode switch, so a receiver that was recording
        // statically stops before it becomes a rover.
        if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static) {
            CommandItem command01 = new CommandItem();
            command01.command = TextUtil.format2("SET,DEVICE.RECORD.STOPRECORD");
            command01.response = TextUtil.format2("@GNSS,%s,OK", command01.command);
            command01.retryCount = 3;
            command01.timeout = 9;
            command01.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
            commands.add(command01);
        }

        CommandItem command1 = new CommandItem();
        command1.command = "SET,DEVICE.SYS_MODE,ROVER";
        command1.response = TextUtil.format2("@GNSS,%s,OK", command1.command);
        command1.retryCount = 5;
        command1.timeout = 9;
        command1.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
        commands.add(command1);

        // 数据设定
        CommandItem command2 = new CommandItem();
        // The output list is sent after the switch to ROVER, with the same BESTNAVB rate rule as
        // getCommandList.
        command2.command = TextUtil.format2("SET,DEVICE.LOGLIST,BESTNAVB:%d|BESTSATB:1000|STADOPB:1000|SATSINFOB:5000|BASEINFOB:5000",
                SystemConfig.getInstance().getGgaFrequency());
        command2.response = TextUtil.format2("@GNSS,%s,OK", command2.command);
        command2.retryCount = 3;
        command2.timeout = 9;
        command2.description = AppHelper.getStringById(R.string.command_function_set_data_output);
        commands.add(command2);

        CommandItem command21 = new CommandItem();
        command21.command = TextUtil.format2("SET,DEVICE.RTK.RECORD_RAW,%s", measureSetting.autoSave ? "YES" : "NO");
        command21.response = TextUtil.format2("@GNSS,%s,OK", command21.command);
        command21.retryCount = 3;
        command21.timeout = 9;
        command21.description = AppHelper.getStringById(R.string.command_function_set_record_raw);
        commands.add(command21);

        CommandItem command3 = new CommandItem();
        command3.command = TextUtil.format2("SET,GPS.ELE_MASK,%d", measureSetting.pollInterval);
        command3.response = TextUtil.format2("@GNSS,%s,OK", command3.command);
        command3.retryCount = 3;
        command3.timeout = 9;
        command3.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
        commands.add(command3);

        // for 流动站数据源配置
        ArrayList<CommandItem> subCommands1 = dataLinkCommands(receiverConfig, false);
        // Passing false selects the rover behaviour of the helpers: no radio power item, the RX
        // frequency key, and the raw mountpoint field.
        commands.addAll(subCommands1);

        // PPP开关
        CommandItem command31 = new CommandItem();
        // PPP.B2B is sent on every rover setup: ENABLE when the link type is PPP, where the data
        // link was sent as NO_DATALINK, and DISABLE for every other link.
        command31.command = TextUtil.format2("SET,PPP.B2B,%s", receiverConfig.workMode == DataLinkType.PPP ? "ENABLE" : "DISABLE");
        command31.response = TextUtil.format2("@GNSS,%s,OK", command31.command);
        command31.retryCount = 3;
        command31.timeout = 9;
        command31.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink);
        commands.add(command31);

        return commands;
    }

    // 函数功能：关机指令
    @Override
    public String getPowerOffCommand() {
        // This string carries its own CR LF terminator, while the CommandItem texts built in this
        // class carry none.
        return "SET,DEVICE.POWEROFF\r\n";
    }

    /**
     * hasCapability and each supports* query below return a constant true.
     */
    @Override
    public boolean hasCapability() {
        return true;
    }

    @Override
    public boolean supportsRoverSetting() {
        return true;
    }

    @Override
    public boolean supportsDataOutput() {
        return true;
    }

    @Override
    public boolean supportsPowerOff() {
        return true;
    }

    @Override
    public String getPrefix() {
        return "@GNSS,";
    }

    /**
     * The heartbeat polls the power level and, like the power-off string, includes its own CR LF.
     */
    @Override
    public String getHeartbeatCommand() {
        return "GET,DEVICE.POWER_LEVEL\r\n";
    }

    @Override
    public boolean supportsBaseMode() {
        return true;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating.
     */
    @Override
    public ArrayList<CommandItem> getOemRegisterCommands(String reply) {
        return null;
    }

    /**
     * Returns a fixed firmware name that does not depend on the connected device.
     */
    @Override
    public String getFirmwareName() {
        return "Firmware_Alpha3";
    }
}
