/*
 * Turns survey settings into command sentences for a GNSS receiver over a data link, and wraps
 * outgoing raw bytes in a binary frame. Every text command goes through addChecksum and is packed
 * into a CommandItem with the reply prefix it waits for, a retry count, a timeout and a
 * description; the builders return these items as ordered lists. processData keeps a byte queue
 * across calls and drains at most 1014 bytes per call into one "$$GI" frame. getBaseItems,
 * getRoverItems and buildRoverCommands also write the chosen role and settings into the shared
 * DeviceManager rtkConfig. The radio builders may save a frequency list through SystemConfig.
 */
package com.melvilor.device.command;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import app.device.link.ConnectListener;
import app.survey.config.DataLinkType;
import app.survey.config.DeviceAccount;
import app.survey.config.DeviceSettings;
import app.survey.config.GnssConfig;
import app.survey.config.HeightMeasureMode;
import app.survey.config.MeasureSetting;
import app.survey.config.NetworkType;
import app.survey.config.NtripConfig;
import app.survey.config.RadioConfig;
import app.survey.config.RadioPower;
import app.survey.config.ReceiverConfig;
import app.survey.config.ServerConfig;
import app.survey.config.BaseSettings;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.TextUtil;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

/**
 * The capability flags near the end return fixed values, so they do not depend on which receiver
 * is connected.
 */
public class DataLinkCommandSet extends DeviceCommand {
    /**
     * Persists across processData calls, so bytes beyond one frame's capacity wait in the queue
     * for the next call.
     */
    protected ByteQueue frameBuffer = new ByteQueue();

    /**
     * XORs every byte of the sentence, then adds the '$' prefix and '*' suffix, so neither sign is
     * part of the checksum. Example: "AB" is 0x41 ^ 0x42 = 0x03, giving "$AB*03". getBytes() uses
     * the platform default charset, so non-ASCII text in a sentence changes both the bytes and the
     * checksum. No CRLF is added here; the raw-string builders append it themselves.
     */
    public static String addChecksum(String sentence) {
        byte checksum = 0;
        byte[] data = sentence.getBytes();
        for (int i = 0; i < data.length; i++) checksum ^= data[i] & 0xFF;
        return TextUtil.format2("$%s*%02X", sentence, checksum);
    }

    /**
     * Plain XOR over the first length bytes. wrapPacket passes the frame built so far, so the sum
     * covers "$$GI", the length bytes, the type byte and the payload.
     */
    private byte xorChecksum(byte[] data, int length) {
        byte checksum = 0;
        for (int i = 0; i < length; i++) checksum ^= data[i];
        return checksum;
    }

    /**
     * Called with len 0, it only drains what is already queued, so a caller can empty the queue by
     * calling repeatedly. Example: 1500 bytes appended gives a 1014-byte payload (a 1024-byte
     * frame) on the first call, then a 486-byte payload (a 496-byte frame) on a following call
     * with len 0.
     */
    @Override public byte[] processData(byte[] data, int len) {
        if (len > 0) {
            frameBuffer.append(data, len);
        }

        int bufferLen = frameBuffer.size();
        // With nothing queued, an empty array is returned rather than null, so callers can always
        // check the length.
        if (bufferLen <= 0) {
            return new byte[0];
        }

        // 1014 payload bytes plus the 10 bytes of framing caps a frame at 1024 bytes.
        bufferLen = Math.min(bufferLen, 1014);
        byte[] packetData = new byte[bufferLen];
        // If the queue yields no bytes, no frame is built and the caller gets an empty array.
        if (frameBuffer.read(packetData, bufferLen) <= 0) {
            return new byte[0];
        }

        return wrapPacket(packetData, bufferLen);
    }

    // Frame: "$$GI", little-endian length (payload + 1), type 0x02, payload, XOR checksum, CRLF
    protected byte[] wrapPacket(byte[] data, int dataLen) {
        // Returns null for empty input. processData never reaches this case, because it returns
        // early when the queue is empty.
        if (data == null || dataLen <= 0) return null;
        int packetIndex = 0;
        // The 10 extra bytes are 4 header bytes, 2 length bytes, 1 type byte, 1 checksum byte and
        // 2 bytes of CRLF.
        byte[] result = new byte[dataLen + 10];
        result[packetIndex++] = '$';
        result[packetIndex++] = '$';
        result[packetIndex++] = 'G';
        result[packetIndex++] = 'I';
        // The length counts the type byte as well as the payload. Example: a 5-byte payload gives
        // 6, written as 0x06 then 0x00.
        int contentLen = dataLen + 1;
        result[packetIndex++] = (byte) (contentLen & 0xFF);
        result[packetIndex++] = (byte) ((contentLen >> 8) & 0xFF);
        result[packetIndex++] = (byte) 0x02;
        System.arraycopy(data, 0, result, packetIndex, dataLen);
        packetIndex += dataLen;
        // At this point packetIndex equals 7 + dataLen, so the checksum covers every byte before
        // its own slot.
        result[packetIndex] = xorChecksum(result, packetIndex);
        packetIndex++;
        result[packetIndex++] = '\r';
        result[packetIndex] = '\n';
        return result;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_GOOD_SURVEY;
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public String readBattery() {
        // The receiver is not asked for its battery level. When a local link is connected,
        // the status shows this Android device's own charge instead. In every other state
        // batteryText (the battery text) is left unchanged.
        if (DeviceLinkManager.getInstance().getConnectionType().isLocal() && DeviceLinkManager.getInstance()
                .getConnectState() == ConnectListener.ConnectState.SUCCESS) {
            // Stays 0 when the API level is below Lollipop or the lookup throws, so the status
            // then reads "0%".
            int batteryValue = 0;
            try {
                BatteryManager batteryManager =
                        (BatteryManager) AppHelper.currentActivity.getSystemService(Context.BATTERY_SERVICE);
                // BatteryManager.getIntProperty exists only from API 21 (Lollipop).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    batteryValue = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                }
            } catch (Exception ignored) {
            }
            DeviceManager.getInstance().deviceInfo.batteryText = TextUtil.formatInt(batteryValue) + "%";
        }

        // Always returns an empty string; the method's only effect is the batteryText update
        // above.
        return "";
    }

    @Override
    public String buildStartCommand(int count, String pointName, String codeValue, int type) {
        // PPK marker sentences are produced only when the rover settings have autoSave on;
        // otherwise the caller gets an empty string.
        if (DeviceManager.getInstance().rtkConfig.roverSettings.autoSave) {
            HeightMeasureMode measureMode = AntennaConfig.getInstance().getPhaseCenterLabel();
            // "BOTTOM" is also the fallback for any mode not listed below, including null.
            String heightMode = "BOTTOM";
            if (measureMode == HeightMeasureMode.PHASE_CENTER) {
                heightMode = "PHASE";
            } else if (measureMode == HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE) {
                heightMode = "SLOPE";
            } else if (measureMode == HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE) {
                heightMode = "VERTICAL";
            } else if (measureMode == HeightMeasureMode.UPRIGHT_DEVICE_BOTTON) {
                heightMode = "BOTTOM";
            }

            double antennaHeight = AntennaConfig.getInstance().getHeightValue();
            // Example: point "P1", count 3, phase-center mode, height 1.8 and type 0 give
            // "PPK_MARKER-START,P1,3,PHASE,1.800,0,1000" before the checksum is added.
            String text = TextUtil.format2("PPK_MARKER-START,%s,%d,%s,%.3f,%d,1000", pointName, count, heightMode, antennaHeight, type);
            // This sentence is returned as a raw string rather than as a CommandItem, so the CRLF
            // terminator is appended here.
            return addChecksum(text) + "\r\n";
        }

        return "";
    }

    @Override
    public String buildStopCommand() {
        // Uses the same autoSave gate as buildStartCommand, so a stop marker is produced only
        // under the same setting as a start marker.
        if (DeviceManager.getInstance().rtkConfig.roverSettings.autoSave) {
            return addChecksum("PPK_MARKER-STOP") + "\r\n";
        }

        return "";
    }

    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig settings) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> buildQueryCommands() {
        // readBattery is called for its side effect of refreshing the local battery text; its
        // empty return value is dropped. The list then queries the receiver configuration and
        // antenna, sets the NMEA output rates, and reads back APN, features, registration,
        // versions and PPP state, in that order.
        ArrayList<CommandItem> commands = new ArrayList<>();
        readBattery();

        CommandItem commandItem = new CommandItem();
        commandItem.command = addChecksum("YQPZ,1");
        commandItem.response = "$YQPZ";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(commandItem);

        CommandItem antennaMeasureItem = new CommandItem();
        antennaMeasureItem.command = addChecksum("get_antenna");
        antennaMeasureItem.response = "$get_antenna";
        antennaMeasureItem.retryCount = 3;
        antennaMeasureItem.timeout = 9;
        antennaMeasureItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(antennaMeasureItem);

        CommandItem item7 = new CommandItem();
        // The GGA interval is stored in milliseconds and sent in seconds. Example: 500 becomes 0.5
        // before formatDoubleAuto turns it into text.
        String text = TextUtil.format2("hc_gnss_nmea,set,gpgga,%s",
                TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));
        item7.command = addChecksum(text);
        item7.response = "$hc_gnss_nmea,set,gpgga";
        item7.retryCount = 3;
        item7.timeout = 9;
        item7.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
        commands.add(item7);

        CommandItem item8 = new CommandItem();
        item8.command = addChecksum("hc_gnss_nmea,set,gpgsa,1");
        item8.response = "$hc_gnss_nmea,set,gpgsa";
        item8.retryCount = 3;
        item8.timeout = 9;
        item8.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
        commands.add(item8);

        CommandItem item9 = new CommandItem();
        item9.command = addChecksum("hc_gnss_nmea,set,gpgsv,5");
        item9.response = "$hc_gnss_nmea,set,gpgsv";
        item9.retryCount = 3;
        item9.timeout = 9;
        item9.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
        commands.add(item9);

        CommandItem item3 = new CommandItem();
        item3.command = addChecksum("hc_gnss_nmea,set,gpgst,1");
        item3.response = "$hc_gnss_nmea,set,gpgst";
        item3.retryCount = 3;
        item3.timeout = 9;
        item3.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
        commands.add(item3);

        CommandItem item = new CommandItem();
        item.command = addChecksum("hc_gnss_nmea,set,gpzda,1");
        item.response = "$hc_gnss_nmea,set,gpzda";
        item.retryCount = 3;
        item.timeout = 9;
        item.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
        commands.add(item);

        // Unlike most items, the expected reply here has no leading '$'.
        CommandItem apnConfigItem = new CommandItem();
        apnConfigItem.command = addChecksum(TextUtil.format2("hc_apn_config,2"));
        apnConfigItem.response = "hc_apn_config";
        apnConfigItem.retryCount = 3;
        apnConfigItem.timeout = 9;
        apnConfigItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(apnConfigItem);

        CommandItem featureItem = new CommandItem();
        featureItem.command = addChecksum("get_features");
        featureItem.response = "$get_features";
        featureItem.retryCount = 3;
        featureItem.timeout = 9;
        featureItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(featureItem);

        CommandItem registerItem = new CommandItem();
        registerItem.command = addChecksum("JSJZC,5");
        registerItem.response = "$JSJZC";
        registerItem.retryCount = 3;
        registerItem.timeout = 9;
        registerItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(registerItem);

        CommandItem versionItem = new CommandItem();
        versionItem.command = addChecksum("GPSver");
        versionItem.response = "$GPSver";
        versionItem.retryCount = 3;
        // The version and PPP queries pass -1 as the timeout, where the other queries pass 9.
        versionItem.timeout = -1;
        versionItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(versionItem);

        CommandItem pppGetItem = new CommandItem();
        pppGetItem.command = addChecksum("get_PPP");
        pppGetItem.response = "$get_PPP";
        pppGetItem.retryCount = 3;
        pppGetItem.timeout = -1;
        pppGetItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(pppGetItem);

        CommandItem verItem = new CommandItem();
        verItem.command = addChecksum("gps,ver");
        verItem.response = "$gps";
        verItem.retryCount = 3;
        verItem.timeout = -1;
        verItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(verItem);

        return commands;
    }

    @Override
    public ArrayList<CommandItem> getRegisterCommands(String registerString) {
        // Sends the registration code, then repeats the "JSJZC,5" status query from
        // buildQueryCommands so the new registration state is read back. registerString goes into
        // the sentence as is, so a comma inside it would add a field.
        ArrayList<CommandItem> commands = new ArrayList<>();
        CommandItem item = new CommandItem();
        item.command = addChecksum(TextUtil.format2("JSJZC,1,%s", registerString));
        item.response = "$JSJZC";
        item.retryCount = 3;
        item.timeout = 9;
        item.description = AppHelper.getStringById(R.string.title_instrument_register);
        commands.add(item);

        CommandItem secondCommand = new CommandItem();
        secondCommand.command = addChecksum("JSJZC,5");
        secondCommand.response = "$JSJZC";
        secondCommand.retryCount = 3;
        secondCommand.timeout = 9;
        secondCommand.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(secondCommand);

        return commands;
    }

    @Override
    public ArrayList<CommandItem> getHeightItems(HeightMeasureMode mode,
                                                             double sensorHeight,
                                                             double antennaHeight) {
        // Returns an empty list unless the coordinate sensor mode is INS. Only antennaHeight is
        // written into the sentence.
        ArrayList<CommandItem> commands = new ArrayList<>();

        if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS) {
            String text = TextUtil.format2("set_INS_AntennaHeight,%s", TextUtil.formatDoubleAuto(antennaHeight, true));
            CommandItem antennaHeightItem = new CommandItem();
            antennaHeightItem.command = addChecksum(text);
            antennaHeightItem.response = "$setAntennaHeight";
            // The expected reply prefix differs from the command name sent above.
            antennaHeightItem.retryCount = 3;
            antennaHeightItem.timeout = 9;
            antennaHeightItem.description = AppHelper.getStringById(R.string.command_function_set_ant_height);
            commands.add(antennaHeightItem);
        }

        return commands;
    }

    @Override
    public ArrayList<CommandItem> buildSensorCommands() {
        ArrayList<CommandItem> commands = new ArrayList<>();
        // In tilt survey mode, the calculated height is passed as the antennaHeight argument, so
        // that value is what getHeightItems sends.
        if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey) {
            commands.addAll(getHeightItems(AntennaConfig.getInstance().getPhaseCenterLabel(),
                    AntennaConfig.getInstance().getHeightValue(),
                    AntennaConfig.getInstance().getCalculatedHeight()));
        }

        // The camera queries are added only for this device model, with shorter 5-second timeouts.
        if (DeviceLinkManager.getInstance().getDeviceTypeValue() == DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK) {
            CommandItem cameraItem = new CommandItem();
            cameraItem.command = addChecksum("camera,get");
            cameraItem.response = "$camera,get";
            cameraItem.retryCount = 3;
            cameraItem.timeout = 5;
            cameraItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(cameraItem);

            CommandItem cameraOffsetItem = new CommandItem();
            cameraOffsetItem.command = addChecksum("get_camera_offset");
            cameraOffsetItem.response = "$get_camera_offset";
            cameraOffsetItem.retryCount = 3;
            cameraOffsetItem.timeout = 5;
            cameraOffsetItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(cameraOffsetItem);
        }

        return commands;
    }

    @Override
    public ArrayList<CommandItem> getNtripItems(NtripConfig config,
                                                          DeviceAccount account,
                                                          ServerConfig serverConfig) {
        // With a serverConfig, one wifi sentence is sent. Without one, the APN is set first and
        // then a cellular link is opened, and account must then be non-null. Both paths wait for a
        // "$cors_tables" reply, with 30 retries and a 90-second timeout instead of the usual 3 and
        // 9.
        ArrayList<CommandItem> commands = new ArrayList<>();
        if (serverConfig != null) {
            CommandItem item = new CommandItem();
            String text = TextUtil.format2("wifi,1,1,%s,%d,0,+,+,+,%s,%s,1",
                    config.host,
                    config.port,
                    serverConfig.ip,
                    serverConfig.domain);
            item.command = addChecksum(text);
            item.response = "$cors_tables";
            item.retryCount = 30;
            item.timeout = 90;
            item.description = AppHelper.getStringById(R.string.command_function_set_start_get_mount_point);
            commands.add(item);
        } else {
            CommandItem firstItem = new CommandItem();
            String cmdApn = TextUtil.format2("hc_apn_config,1,%s,%s,%s", account.account, account.password, account.host);
            firstItem.command = addChecksum(cmdApn);
            firstItem.response = "hc_apn_config";
            firstItem.retryCount = 3;
            firstItem.timeout = 9;
            firstItem.description = AppHelper.getStringById(R.string.command_function_set_apn_name);
            commands.add(firstItem);

            CommandItem secondItem = new CommandItem();
            String cmd3G = TextUtil.format2("3G,1,%s,%d,0,+,+,+,1,1", config.host, config.port);
            secondItem.command = addChecksum(cmd3G);
            secondItem.response = "$cors_tables";
            secondItem.retryCount = 30;
            secondItem.timeout = 90;
            secondItem.description = AppHelper.getStringById(R.string.command_function_set_start_get_mount_point);
            commands.add(secondItem);
        }

        return commands;
    }

    /**
     * Builds the link setup for one work mode. A mode matching no branch gives an empty list.
     * isBase only changes which role value (2 for base, 1 for rover) and which credential field go
     * into the sentences. It is static, so getBaseItems and getRoverItems share it.
     */
    public static ArrayList<CommandItem> buildDataLinkCommands(ReceiverConfig config, boolean isBase) {
        ArrayList<CommandItem> commands = new ArrayList<>();

        if (config.workMode == DataLinkType.UHF) {
            RadioPower power = config.networkSettings.power;
            int powerValue = 0;
            // Power maps High to 2, Medium to 1 and Low to 0. Any other value, including null,
            // stays 0.
            if (power == RadioPower.High) {
                powerValue = 2;
            } else if (power == RadioPower.Medium) {
                powerValue = 1;
            } else if (power == RadioPower.Low) {
                powerValue = 0;
            }

            // When the stored frequency value and the selected frequency differ by more than
            // 0.0001, the frequency is set again and the list is saved as the app default. This
            // writes to disk while a command list is still being built.
            if (Math.abs(config.networkSettings.getFrequencyValue() - config.networkSettings.getFrequency()) > 0.0001) {
                config.networkSettings.setFrequency(config.networkSettings.getFrequency());
                SystemConfig.getInstance().setDefaultFrequencyString(config.networkSettings.getFrequencyList());
                SystemConfig.getInstance().saveConfig();
            }

            // The frequency is scaled by 1000 and truncated. Example: 463.125 gives channel
            // 463125.
            int channel = (int) (config.networkSettings.getFrequency() * 1000.0);
            CommandItem radioItem = new CommandItem();
            String cmdRadio = TextUtil.format2("NZDT,%d,%d,%d,%d,%d",
                    (isBase ? 2 : 1),
                    channel,
                    config.networkSettings.resolveBaudRate(),
                    powerValue,
                    config.networkSettings.resolveDeviceType().getPortIndex());
            radioItem.command = addChecksum(cmdRadio);
            radioItem.response = "$NZDT";
            radioItem.retryCount = 3;
            radioItem.timeout = 9;
            radioItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_uhf);
            commands.add(radioItem);
        } else if (config.workMode == DataLinkType.Network) {
            // Any source type other than Wi-Fi takes the cellular path below.
            if (config.baseSettings.sourceType == NetworkType.TYPE_WIFI) {
                CommandItem wifiItem = new CommandItem();
                String cmdWifi = TextUtil.format2("wifi,1,%d,%s,%d,%d,%s,%s,%s,%s,%s,%d",
                        (isBase ? 2 : 1),
                        config.baseSettings.host,
                        config.baseSettings.port,
                        0,
                        isBase ? config.baseSettings.getMountPoint() : config.baseSettings.password,
                        config.baseSettings.mountpoint,
                        config.baseSettings.username,
                        config.baseSettings.serverConfig.ip,
                        config.baseSettings.serverConfig.domain,
                        1);
                wifiItem.command = addChecksum(cmdWifi);
                wifiItem.response = "$wifi,1";
                wifiItem.retryCount = 10;
                wifiItem.timeout = 15;
                wifiItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commands.add(wifiItem);
            } else {
                // The cellular path has three steps: set the APN, open the link, then query the
                // APN again to read back what the receiver stored.
                CommandItem apnItem = new CommandItem();
                String cmdApn = TextUtil.format2("hc_apn_config,1,%s,%s,%s",
                        config.baseSettings.account.account,
                        config.baseSettings.account.password,
                        config.baseSettings.account.host);
                apnItem.command = addChecksum(cmdApn);
                apnItem.response = "hc_apn_config";
                apnItem.retryCount = 3;
                apnItem.timeout = 9;
                apnItem.description = AppHelper.getStringById(R.string.command_function_set_apn_name);
                commands.add(apnItem);

                CommandItem item3G = new CommandItem();
                String cmd3G = TextUtil.format2("3G,%d,%s,%d,%d,%s,%s,%s,%d,%d",
                        (isBase ? 2 : 1),
                        config.baseSettings.host,
                        config.baseSettings.port,
                        0,
                        isBase ? config.baseSettings.getMountPoint() : config.baseSettings.password,
                        config.baseSettings.mountpoint,
                        config.baseSettings.username,
                        1,
                        1);
                item3G.command = addChecksum(cmd3G);
                item3G.response = "$3G";
                item3G.retryCount = 10;
                item3G.timeout = 15;
                item3G.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
                commands.add(item3G);

                CommandItem getItem = new CommandItem();
                getItem.command = addChecksum(TextUtil.format2("hc_apn_config,2"));
                getItem.response = "hc_apn_config";
                getItem.retryCount = 3;
                getItem.timeout = 9;
                getItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
                commands.add(getItem);
            }
        } else if (config.workMode == DataLinkType.ExtendSerialPort) {
            CommandItem externalItem = new CommandItem();
            // An external serial port link needs only this single switch command.
            externalItem.command = addChecksum(TextUtil.format2("WZDT,1"));
            externalItem.response = "$WZDT";
            externalItem.retryCount = 3;
            externalItem.timeout = 9;
            externalItem.description = AppHelper.getStringById(R.string.command_function_set_cur_datalink_ext);
            commands.add(externalItem);
        } else if (config.workMode == DataLinkType.PPP) {
            CommandItem pppItem = new CommandItem();
            // Sets the PPP protocol by name, then get_PPP reads the state back. findProtocol()
            // must return non-null.
            String cmdPpp = TextUtil.format2("set_PPP,1,%s", config.dataLinkSettings.findProtocol().getName());
            pppItem.command = addChecksum(cmdPpp);
            pppItem.response = "$set_PPP";
            pppItem.retryCount = 3;
            pppItem.timeout = 9;
            pppItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
            commands.add(pppItem);

            CommandItem getPppItem = new CommandItem();
            String cmdGetPpp = addChecksum("get_PPP");
            getPppItem.command = cmdGetPpp;
            getPppItem.response = "$get_PPP";
            getPppItem.retryCount = 3;
            getPppItem.timeout = 9;
            getPppItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commands.add(getPppItem);
        } else if (config.workMode == DataLinkType.ExtendSource) {
            CommandItem ntripItem = new CommandItem();
            // Fields are taken from ntripSettings in this order: host, port, password, mount
            // point, username.
            String cmdNtrip = TextUtil.format2("SBCF,%s,%d,%s,%s,%s",
                    config.ntripSettings.host,
                    config.ntripSettings.port,
                    config.ntripSettings.password,
                    config.ntripSettings.mountpoint,
                    config.ntripSettings.username);
            ntripItem.command = addChecksum(cmdNtrip);
            ntripItem.response = "$SBCF";
            ntripItem.retryCount = 3;
            ntripItem.timeout = 9;
            ntripItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
            commands.add(ntripItem);
        } else if (config.workMode == DataLinkType.UHF_Network) {
            // Uses the same power mapping and frequency sync as the UHF branch above.
            RadioPower power = config.networkSettings.power;
            int powerValue = 0;
            if (power == RadioPower.High) {
                powerValue = 2;
            } else if (power == RadioPower.Medium) {
                powerValue = 1;
            } else if (power == RadioPower.Low) {
                powerValue = 0;
            }

            if (Math.abs(config.networkSettings.getFrequencyValue() - config.networkSettings.getFrequency()) > 0.0001) {
                config.networkSettings.setFrequency(config.networkSettings.getFrequency());
                SystemConfig.getInstance().setDefaultFrequencyString(config.networkSettings.getFrequencyList());
                SystemConfig.getInstance().saveConfig();
            }

            int channel = (int) (config.networkSettings.getFrequency() * 1000.0);
            CommandItem udfDsuItem = new CommandItem();
            // A single sentence carries the radio parameters, the baseSettings link and the
            // ntripSettings credentials. The field after the port index is left empty, so
            // "..,%d,,%s" keeps the positions of the fields that follow it.
            String cmdUdfDsu = TextUtil.format2("sfs,1,2,%d,%d,%d,%d,,%s,%d,1,%s,%s,%s,1,1",
                    channel,
                    config.networkSettings.resolveBaudRate(),
                    powerValue,
                    config.networkSettings.resolveDeviceType().getPortIndex(),
                    config.baseSettings.host,
                    config.baseSettings.port,
                    config.baseSettings.getMountPoint(),
                    config.baseSettings.mountpoint,
                    config.baseSettings.username,
                    config.ntripSettings.password,
                    config.ntripSettings.mountpoint,
                    config.ntripSettings.username);

            udfDsuItem.command = addChecksum(cmdUdfDsu);
            udfDsuItem.response = "$sfs";
            udfDsuItem.retryCount = 3;
            udfDsuItem.timeout = 9;
            udfDsuItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
            commands.add(udfDsuItem);
        }
        return commands;
    }

    @Override
    public ArrayList<CommandItem> getOemRegisterCommands(String command) {
        ArrayList<CommandItem> commands = new ArrayList<>();

        return commands;
    }

    @Override
    public ArrayList<CommandItem> getDeviceItems(DeviceSettings settings) {
        // The timeout is stored in milliseconds and sent as whole seconds, truncated. Example:
        // 2500 gives 2. Then "YQPZ,1" reads the configuration back.
        ArrayList<CommandItem> commands = new ArrayList<>();
        String staticCommand = TextUtil.format2("static,%d,%d,%d,%.3f,%d,%d,1,%.3f,%s",
                1,
                1,
                settings.decimals,
                settings.offset,
                0,
                (int) (settings.timeout / 1000.0),
                settings.heightSettings.getHeight(),
                settings.pinCode);

        CommandItem staticItem = new CommandItem();
        staticItem.command = addChecksum(staticCommand);
        staticItem.response = "$static";
        staticItem.retryCount = 3;
        staticItem.timeout = 9;
        staticItem.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
        commands.add(staticItem);

        CommandItem getItem = new CommandItem();
        getItem.command = addChecksum("YQPZ,1");
        getItem.response = "$YQPZ";
        getItem.retryCount = 3;
        getItem.timeout = 9;
        getItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(getItem);

        return commands;
    }

    @Override
    public ArrayList<CommandItem> getSettingItems(DeviceSettings settings) {
        // Works on a copy, so the caller's settings keep their maxRange while the copy is set to
        // 0.
        DeviceSettings temp = new DeviceSettings();
        temp.copyFrom(settings);
        temp.maxRange = 0;
        return getDeviceItems(temp);
    }

    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings surveyConfig, ReceiverConfig settings) {
        ArrayList<CommandItem> commands = new ArrayList<>();
        // The protocol code maps CMR to 1, sCMRx to 2, RTCM30 to 4 and RTCM32 to 17, ignoring
        // case. Any other name gives 4. protocol must be non-null.
        int cmrVersion = surveyConfig.protocol.equalsIgnoreCase("CMR") ? 1 : (surveyConfig.protocol.equalsIgnoreCase("sCMRx") ? 2 : 4);
        cmrVersion = surveyConfig.protocol.equalsIgnoreCase("RTCM30") ? 4 : cmrVersion;
        cmrVersion = surveyConfig.protocol.equalsIgnoreCase("RTCM32") ? 17 : cmrVersion;
        // The base antenna height is scaled by 100000 and truncated to an int. Example: 1.5 gives
        // 150000.
        double antennaOffset = AntennaConfig.getInstance().getBaseAntenna().calcHeightWith(null);
        String baseCommand = TextUtil.format2("rtk_base,%d,%d,%d,%.3f,%d,1,%d,%.10f,%.10f,%.4f,%d",
                1,
                1,
                surveyConfig.sampleInterval,
                surveyConfig.heightLimit,
                (int) (antennaOffset * 100000.0),
                cmrVersion,
                surveyConfig.baseCoord.getLatitude(),
                surveyConfig.baseCoord.getLongitude(),
                surveyConfig.baseCoord.getHeight(),
                surveyConfig.useLocalCoord ? 1 : 2);
        CommandItem baseItem = new CommandItem();
        baseItem.command = addChecksum(baseCommand);
        baseItem.response = "$rtk_base";
        baseItem.retryCount = 3;
        baseItem.timeout = 9;
        baseItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commands.add(baseItem);

        // Order matters here: the base mode sentence comes first, then the link setup for the base
        // role, then a configuration read-back.
        commands.addAll(buildDataLinkCommands(settings, true));
        CommandItem statusItem = new CommandItem();
        statusItem.command = addChecksum("YQPZ,1");
        statusItem.response = "$YQPZ";
        statusItem.retryCount = 3;
        statusItem.timeout = 9;
        statusItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(statusItem);

        // The shared rtkConfig is updated when the list is built, before any command is sent, so
        // it holds these values even if the receiver later rejects them.
        DeviceManager.getInstance().rtkConfig.role = WorkMode.Base;
        DeviceManager.getInstance().rtkConfig.baseSettings.copyFrom(surveyConfig);
        DeviceManager.getInstance().rtkConfig.linkSettings.copyFrom(settings);
        return commands;
    }

    @Override
    public ArrayList<CommandItem> buildRoverCommands() {
        // Unlike getRoverItems, this builds the rover sentence from the settings already stored in
        // rtkConfig and adds no data link commands.
        ArrayList<CommandItem> commands = new ArrayList<>();
        MeasureSetting measureSetting = DeviceManager.getInstance().rtkConfig.roverSettings;

        String roverCommandString = TextUtil.format2("rtk_rover,%d,%d,%d,%.3f,%d,%d",
                1,
                1,
                measureSetting.pollInterval,
                measureSetting.scale,
                0,
                measureSetting.autoSave ? 1 : 2);
        CommandItem roverItem = new CommandItem();
        roverItem.command = addChecksum(roverCommandString);
        roverItem.response = "$rtk_rover";
        roverItem.retryCount = 3;
        roverItem.timeout = 9;
        roverItem.description = AppHelper.getStringById(R.string.command_function_set_base_stop);
        commands.add(roverItem);

        CommandItem statusItem = new CommandItem();
        statusItem.command = addChecksum("YQPZ,1");
        statusItem.response = "$YQPZ";
        statusItem.retryCount = 3;
        statusItem.timeout = 9;
        statusItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(statusItem);

        DeviceManager.getInstance().rtkConfig.role = WorkMode.Rover;
        return commands;
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSetting, ReceiverConfig settings) {
        ArrayList<CommandItem> commands = new ArrayList<>();

        // autoSave is sent as 1 when on and 2 when off.
        String roverCommandString = TextUtil.format2("rtk_rover,%d,%d,%d,%.3f,%d,%d",
                1,
                1,
                measureSetting.pollInterval,
                measureSetting.scale,
                0,
                measureSetting.autoSave ? 1 : 2);
        CommandItem roverItem = new CommandItem();
        roverItem.command = addChecksum(roverCommandString);
        roverItem.response = "$rtk_rover";
        roverItem.retryCount = 3;
        roverItem.timeout = 9;
        roverItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
        commands.add(roverItem);

        commands.addAll(buildDataLinkCommands(settings, false));
        CommandItem statusItem = new CommandItem();
        statusItem.command = addChecksum("YQPZ,1");
        statusItem.response = "$YQPZ";
        statusItem.retryCount = 3;
        statusItem.timeout = 9;
        statusItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commands.add(statusItem);

        // Stores the role, the measure settings and the link settings in rtkConfig, so
        // buildRoverCommands and the PPK builders later read these values.
        DeviceManager.getInstance().rtkConfig.role = WorkMode.Rover;
        DeviceManager.getInstance().rtkConfig.roverSettings.copyFrom(measureSetting);
        DeviceManager.getInstance().rtkConfig.linkSettings.copyFrom(settings);
        return commands;
    }

    @Override
    public ArrayList<CommandItem> buildJtcjCommands() {
        // The expected reply includes ",2", so only that echo of the sentence counts as a match.
        ArrayList<CommandItem> commands = new ArrayList<>();
        CommandItem item = new CommandItem();
        item.command = addChecksum("JTCJ,2");
        item.response = "$JTCJ,2";
        item.retryCount = 3;
        item.timeout = 9;
        item.description = AppHelper.getStringById(R.string.command_function_set_static_mode_output);
        commands.add(item);
        return commands;
    }

    @Override
    public ArrayList<CommandItem> getInitialItems() {
        // The initial command list is the same single JTCJ item.
        return buildJtcjCommands();
    }

    @Override
    public ArrayList<CommandItem> getRadioItems(RadioConfig config2) {
        // Sends no radio commands. It only parses the frequency list into the shared link settings
        // and saves it as the app default, so the caller always gets an empty list.
        ArrayList<CommandItem> commands = new ArrayList<>();
        String frequencyList = config2.getFrequencyList();
        DeviceManager.getInstance().rtkConfig.linkSettings.networkSettings.parseFrequencies(frequencyList);
        SystemConfig.getInstance().setDefaultFrequencyString(frequencyList);
        SystemConfig.getInstance().saveConfig();
        return commands;
    }

    @Override
    public String buildFinishCommand(String pointName, String codeValue, int type) {
        // No finish sentence exists for this receiver, so the result is always empty.
        return "";
    }

    @Override
    public String getHeartbeatCommand() {
        // Returned as a raw string with its own CRLF, like the PPK marker sentences.
        return addChecksum("GBJSJ,1") + "\r\n";
    }

    @Override
    public boolean supportsBaseMode() {
        return true;
    }

    @Override
    public boolean isPpkSupported() {
        return true;
    }

    @Override
    public boolean supportsTilt() {
        return false;
    }

    @Override
    public boolean isCameraCapable() {
        return true;
    }

    @Override
    public boolean hasCapability() {
        return false;
    }

    @Override
    public boolean supportsPpkRecordInterval() {
        return false;
    }

    @Override
    public boolean supportsPpkPointName() {
        return false;
    }

    @Override
    public boolean requiresSurvey() {
        return true;
    }

    @Override
    public boolean requiresBase() {
        return true;
    }

    @Override
    public boolean requiresRover() {
        return false;
    }

    @Override
    public boolean needsAuth() {
        return false;
    }
}
