/*
 * Builds Trimble-style binary command frames for the receiver and returns them as space-separated
 * hex strings. buildFrame wraps a command byte and a hex payload as 02, 00, command, length,
 * payload, checksum and 03, with computeChecksum summing the middle bytes. getInitialItems,
 * getRoverItems and getCutOffAngleCommands return ordered CommandItem lists, each item carrying
 * the frame, a reply prefix, a retry count, a timeout and a resource description; the cut-off list
 * reads the rover poll interval from DeviceManager. processData returns null, so
 * ConnectionManager.sendBytes passes raw bytes through unchanged.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.software.settings.NtripCorsConfig;
import app.survey.config.DataLinkType;
import app.survey.config.DeviceAccount;
import app.survey.config.DeviceSettings;
import app.survey.config.GnssConfig;
import app.survey.config.MeasureSetting;
import app.survey.config.NtripConfig;
import app.survey.config.RadioConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.ServerConfig;
import app.survey.config.BaseSettings;

import java.util.ArrayList;

public class TrimbleCommand extends DeviceCommand {
    public TrimbleCommand() {
    }

    /**
     * Returns an empty list, as do the device, radio, NTRIP, registration, GNSS and satellite
     * builders below, so those settings produce no commands for this receiver.
     */
    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings setting, ReceiverConfig receiverConfig) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getDeviceItems(DeviceSettings config) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getRadioItems(RadioConfig setting) {
        return new ArrayList<>();
    }

    /**
     * Three frames with command byte 0x64: the first two share one fixed payload and differ only
     * in timeout and expected reply, and the third swaps the fixed 5A byte for the rover poll
     * interval.
     */
    @Override
    public ArrayList<CommandItem> getCutOffAngleCommands() {
        ArrayList<CommandItem> list = new ArrayList<>();

        CommandItem commandItem5 = new CommandItem();
        commandItem5.command =  buildFrame((byte)0x64, "00 00 00 03 00 01 00 01 08 5A 00 63 00 00 01 00 ff");
        commandItem5.retryCount = 3;
        commandItem5.timeout = 9;
        commandItem5.response = "@GEOK";
        commandItem5.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
        list.add(commandItem5);

        CommandItem commandItem6 = new CommandItem();
        commandItem6.command =  buildFrame((byte)0x64, "00 00 00 03 00 01 00 01 08 5A 00 63 00 00 01 00 ff");
        commandItem6.retryCount = 3;
        commandItem6.timeout = 2;
        commandItem6.response = "@GETB**";
        commandItem6.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
        list.add(commandItem6);

        CommandItem commandItem3 = new CommandItem();
        // The poll interval fills one payload byte as two hex digits; for example, 10 gives 0A and
        // the payload reads 00 00 00 03 00 01 00 01 08 0A 00 63 00 00 01 00 ff.
        String s1 = "00 00 00 03 00 01 00 " + TextUtil.format2("01 08 %02X 00 63 00 00 01 00 ff", DeviceManager.getInstance().rtkConfig.roverSettings.pollInterval);
        commandItem3.command =  buildFrame((byte)0x64, s1);
        commandItem3.retryCount = 3;
        commandItem3.timeout = 9;
        commandItem3.response = "@GEOK";
        commandItem3.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
        list.add(commandItem3);

        return list;
    }

    @Override
    public ArrayList<CommandItem> getNtripItems(NtripConfig config, DeviceAccount commandSet, ServerConfig dataLinkSet) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getOemRegisterCommands(String text) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig config) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getSatelliteCommands() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getRegisterCommands(String response) {
        return new ArrayList<>();
    }

    /**
     * ConnectionManager writes these frames in list order, each as a text line ending in CRLF,
     * once a connection succeeds; the list holds 31 frames, 20 of them from the query loop below.
     */
    @Override
    public ArrayList<CommandItem> getInitialItems() {
        ArrayList<CommandItem> list = new ArrayList<>();

        CommandItem commandItem3 = new CommandItem();
        commandItem3.command =  buildFrame((byte)0x6f, "");
        commandItem3.retryCount = 3;
        commandItem3.timeout = 9;
        commandItem3.response = "@GETB6E";
        commandItem3.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        list.add(commandItem3);

        CommandItem commandItem5 = new CommandItem();
        // This is the same frame that getHeartbeatCommand returns.
        commandItem5.command =  buildFrame((byte)0x41, "");
        commandItem5.retryCount = 3;
        commandItem5.timeout = -1;
        commandItem5.response = "@GETB41";
        commandItem5.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        list.add(commandItem5);

        CommandItem commandItem6 = new CommandItem();
        commandItem6.command =  buildFrame((byte)0x4a, "");
        commandItem6.retryCount = 3;
        commandItem6.timeout = 9;
        commandItem6.response = "@GETB4B";
        commandItem6.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        list.add(commandItem6);

        CommandItem commandItem7 = new CommandItem();
        commandItem7.command =  buildFrame((byte)0x06, "");
        commandItem7.retryCount = 3;
        commandItem7.timeout = 9;
        commandItem7.response = "@GETB07";
        commandItem7.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        list.add(commandItem7);

        CommandItem commandItem8 = new CommandItem();
        // Ten seven-byte groups are joined and then prefixed with the seven-byte header the other
        // 0x64 frames use, so the payload is 77 bytes, its length byte is 4D and the whole frame
        // is 83 bytes.
        String s = "";
        s = s + "07 05 FF 11 00 00 00 ";
        s = s + "07 05 0A 11 03 00 01 ";
        s = s + "07 05 0A 11 03 00 02 ";
        s = s + "07 05 0A 11 03 00 08 ";
        s = s + "07 05 0A 11 03 00 09 ";
        s = s + "07 05 0A 11 03 00 0C ";
        s = s + "07 05 0A 11 03 00 30 ";
        s = s + "07 05 0A 11 03 00 0E ";
        s = s + "07 05 0A 11 03 00 23 ";
        s = s + "07 05 0A 11 03 00 26 ";
        s = "00 00 00 03 00 01 00 " + s;
        commandItem8.command =  buildFrame((byte)0x64, s);
        commandItem8.retryCount = 3;
        commandItem8.timeout = 9;
        commandItem8.response = "@GEOK";
        commandItem8.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        list.add(commandItem8);

        CommandItem commandItem9 = new CommandItem();
        commandItem9.command =  buildFrame((byte)0x84, "84 92");
        commandItem9.retryCount = 3;
        commandItem9.timeout = 0;
        commandItem9.response = "@GEOK";
        commandItem9.description = AppHelper.getStringById(R.string.command_function_set_radio_info);
        list.add(commandItem9);

        String s1 = "00 00 00 03 00 01 00 07 05 FF 03 00 00 00";
        CommandItem commandItem12 = new CommandItem();
        commandItem12.command =  buildFrame((byte)0x64, s1);
        commandItem12.retryCount = 3;
        commandItem12.timeout = 0;
        commandItem12.response = "@GEOK";
        commandItem12.description = AppHelper.getStringById(R.string.command_function_set_radio_info);
        list.add(commandItem12);

        // Repeats the 0x84 frame after the 0x64 frame above; getRoverItems starts with this same
        // three-frame sequence.
        CommandItem commandItem22 = new CommandItem();
        commandItem22.command =  buildFrame((byte)0x84, "84 92");
        commandItem22.retryCount = 3;
        commandItem22.timeout = 0;
        commandItem22.response = "@GEOK";
        commandItem22.description = AppHelper.getStringById(R.string.command_function_set_radio_info);
        list.add(commandItem22);

        CommandItem commandItem23 = new CommandItem();
        commandItem23.command =  buildFrame((byte)0x77, "0D");
        commandItem23.retryCount = 3;
        commandItem23.timeout = 9;
        commandItem23.response = "@GETB77";
        commandItem23.description = AppHelper.getStringById(R.string.command_function_get_uhf_channel);
        list.add(commandItem23);

        // Twenty queries, one per index 0 to 19 written as a hex byte: i = 10 gives payload 0F 0A
        // 01.
        for (int i = 0; i < 20; i++) {
            CommandItem commandItem25 = new CommandItem();
            commandItem25.command =  buildFrame((byte)0x77, TextUtil.format2("0F %02X 01", i));
            commandItem25.retryCount = 3;
            commandItem25.timeout = 0;
            commandItem25.response = "@GETB77";
            commandItem25.description = AppHelper.getStringById(R.string.command_function_get_uhf_frequency);
            list.add(commandItem25);
        }

        CommandItem commandItem24 = new CommandItem();
        commandItem24.command =  buildFrame((byte)0x77, "2E");
        commandItem24.retryCount = 3;
        commandItem24.timeout = 9;
        commandItem24.response = "@GETB77";
        commandItem24.description = AppHelper.getStringById(R.string.command_function_get_uhf_protocol);
        list.add(commandItem24);

        // Reusing the name commandItem25 is legal because the loop's variable is scoped to the
        // loop body.
        CommandItem commandItem25 = new CommandItem();
        commandItem25.command =  buildFrame((byte)0x77, "26");
        commandItem25.retryCount = 3;
        commandItem25.timeout = 9;
        commandItem25.response = "@GETB77";
        commandItem25.description = AppHelper.getStringById(R.string.command_function_get_uhf_protocol);
        list.add(commandItem25);

        return list;
    }

    /**
     * receiverConfig is always read, while its networkSettings is read only in the UHF branch;
     * measureSetting supplies the poll interval for the last frame.
     */
    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSetting, ReceiverConfig receiverConfig) {
        ArrayList<CommandItem> list = new ArrayList<>();

        CommandItem commandItem1 = new CommandItem();
        commandItem1.command =  buildFrame((byte)0x84, "84 92");
        commandItem1.retryCount = 3;
        commandItem1.timeout = 0;
        commandItem1.response = "@GEOK";
        commandItem1.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink);
        list.add(commandItem1);

        String s1 = "00 00 00 03 00 01 00 07 05 FF 03 00 00 00";
        CommandItem commandItem12 = new CommandItem();
        commandItem12.command =  buildFrame((byte)0x64, s1);
        commandItem12.retryCount = 3;
        commandItem12.timeout = 0;
        commandItem12.response = "@GEOK";
        commandItem12.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink);
        list.add(commandItem12);

        CommandItem commandItem22 = new CommandItem();
        commandItem22.command =  buildFrame((byte)0x84, "84 92");
        commandItem22.retryCount = 3;
        commandItem22.timeout = 0;
        commandItem22.response = "@GEOK";
        commandItem22.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink);
        list.add(commandItem22);

        CommandItem commandItem23 = new CommandItem();
        commandItem23.command =  buildFrame((byte)0x77, "24");
        commandItem23.retryCount = 3;
        commandItem23.timeout = 9;
        commandItem23.response = "@GETB77";
        commandItem23.description = AppHelper.getStringById(R.string.command_function_set_radio_frequency);
        list.add(commandItem23);

        // The channel, mode and 0x77 25 frames are added only in UHF work mode; other modes go
        // from the 0x77 24 query straight to the poll interval frame.
        if (receiverConfig.workMode == DataLinkType.UHF) {
            CommandItem commandItem5 = new CommandItem();
            // Masking to the low byte keeps the channel to two hex digits.
            commandItem5.command =  buildFrame((byte)0x77, TextUtil.format2("27 %02X", receiverConfig.networkSettings.channel & 0xff));
            commandItem5.retryCount = 3;
            commandItem5.timeout = 9;
            commandItem5.response = "@GETB77";
            commandItem5.description = AppHelper.getStringById(R.string.command_function_set_radio_channel);
            list.add(commandItem5);

            CommandItem commandItem6 = new CommandItem();
            commandItem6.command =  buildFrame((byte)0x77, TextUtil.format2("0E %02X", receiverConfig.networkSettings.mode));
            commandItem6.retryCount = 3;
            commandItem6.timeout = 9;
            commandItem6.response = "@GETB77";
            commandItem6.description = AppHelper.getStringById(R.string.command_function_set_radio_mode);
            list.add(commandItem6);

            CommandItem commandItem7 = new CommandItem();
            commandItem7.command =  buildFrame((byte)0x77, "25");
            commandItem7.retryCount = 3;
            commandItem7.timeout = 9;
            commandItem7.response = "@GETB77";
            commandItem7.description = AppHelper.getStringById(R.string.command_function_set_radio_info);
            list.add(commandItem7);
        }

        CommandItem commandItem3 = new CommandItem();
        // Same cut-off frame as in getCutOffAngleCommands, but here the byte comes from
        // measureSetting.pollInterval rather than from DeviceManager's rover settings.
        String s = "00 00 00 03 00 01 00 " + TextUtil.format2("01 08 %02X 00 63 00 00 01 00 ff", measureSetting.pollInterval);
        commandItem3.command =  buildFrame((byte)0x64, s);
        commandItem3.retryCount = 3;
        commandItem3.timeout = 9;
        commandItem3.response = "@GEOK";
        commandItem3.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
        list.add(commandItem3);

        // Building this list also persists the work mode and sets the device's data link, even if
        // the commands are never sent.
        NtripCorsConfig.getInstance().setDataLinkType(receiverConfig.workMode);
        NtripCorsConfig.getInstance().saveDefault();

        DeviceManager.getInstance().rtkConfig.linkSettings.workMode = receiverConfig.workMode;
        return list;
    }

    @Override
    public String getHeartbeatCommand() {
        return buildFrame((byte)'\u0041', "");
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_TRIMBLE;
    }

    @Override
    public boolean isBinaryProtocol() {
        return true;
    }

    @Override
    public byte[] processData(byte[] pData, int nLen) {
        return null;
    }

    /**
     * Sums bytes 1 through len - 3 modulo 256, leaving out the start byte and the last two slots
     * kept for checksum and end byte. With len equal to the frame length, as buildFrame passes it,
     * the sum covers the second byte, command, length and payload. Masking after each addition
     * gives the same result as a single final mod 256.
     */
    int computeChecksum(byte[] data, int len) {
        int checksum;
        checksum = 0;

        for (int i = 1; i < len - 2; i++) {
            checksum += data[i] & 0xff;
            checksum &= 0xff;
        }
        return checksum;
    }

    /**
     * 构建 Trimble 二进制命令包。
     * @param command 命令字节
     * @param dataHex 数据区的 16 进制字符串（每两个字符代表一个字节）
     * @return 以空格分隔的 16 进制数据包字符串
     */
    String buildFrame(byte command, String dataHex) {
        String result = "";

        // Spaces only separate pairs; a lone trailing hex digit is dropped, because payloadLen and
        // the loop below both count whole pairs only.
        dataHex = dataHex.replace(" ", "");

        int payloadLen = dataHex.length() / 2;

        // Six framing bytes: 02, 00, command and length before the payload, and checksum and 03
        // after it.
        int pktLen = payloadLen + 6;

        byte[] buffer = new byte[pktLen];

        buffer[0] = (byte) 0x02;

        buffer[1] = 0;

        buffer[2] = command;

        // The length byte keeps only the low 8 bits of the payload length.
        buffer[3] = (byte) (payloadLen & 0xff);

        {
            int index = 0;

            while (dataHex.length() >= 2) {
                String temp = dataHex.substring(0, 2);

                dataHex = dataHex.substring(2);

                // Integer.valueOf with radix 16 throws NumberFormatException on a pair that is not
                // hex.
                buffer[index + 4] = Integer.valueOf(temp, 16).byteValue();

                index += 1;
            }
        }

        // 4 + payloadLen + 2 equals pktLen, so the checksum covers indexes 1 to pktLen - 3; for
        // command 0x77 with payload 0D that is 00 + 77 + 01 + 0D = 85.
        byte byCheckSum = (byte)(computeChecksum(buffer, 4 + payloadLen + 2) & 0xff);

        buffer[pktLen - 2] = byCheckSum;

        buffer[pktLen - 1] = (byte)0x03;

        // Each byte becomes two hex digits and a space, and trim removes the final space.
        for (int i = 0; i < pktLen; i++) {
            result += com.melvilor.base.TextUtil.format2("%02X ", buffer[i]);
        }
        return result.trim();
    }
}
