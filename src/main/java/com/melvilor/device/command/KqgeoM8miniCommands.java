/*
 * Builds the command sequences for the KQGEO M8 mini receiver as CommandItem lists. Each item
 * holds a frame from buildFrame, a retry count, a timeout, the expected reply and a display label.
 * The reply text is @GEKQ followed by the frame's opcode in decimal, so 0x69 gives 105, and an
 * item's opcode and response must change together. Base and rover setup share a layout: an
 * optional point-name frame, then a mode frame made of space-separated hex bytes, then a 0xD2
 * request. Rover setup also reads the base protocol from the global DeviceManager rather than from
 * its arguments.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import app.survey.config.BaseSettings;
import app.survey.config.DataLinkType;
import app.survey.config.DeviceAccount;
import app.survey.config.MeasureSetting;
import app.survey.config.NtripConfig;
import app.survey.config.RadioPower;
import app.survey.config.ReceiverConfig;
import app.survey.config.ServerConfig;

import java.util.ArrayList;

public class KqgeoM8miniCommands extends KqgeoBaseCommand {

    @Override
    public ArrayList<CommandItem> createEmptyList() {
        return new ArrayList<>();
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_KQGEO_M8mini;
    }

    @Override
    public ArrayList<CommandItem> getInitialItems() {
        // The 0x86 request is placed before the parent's initial items and the 0x87 and 0xDD
        // requests after them, so the parent's items sit between these in the returned list.
        ArrayList<CommandItem> ret = new ArrayList<>();

        CommandItem cmd = new CommandItem();
        cmd.command = buildFrame((byte) 0x86, "01");
        cmd.retryCount = 3;
        cmd.timeout = 1;
        cmd.response = "@GEKQ134;";
        cmd.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        ret.add(cmd);

        ret.addAll(super.getInitialItems());

        cmd = new CommandItem();
        cmd.command = buildFrame((byte) 0x87, "");
        cmd.retryCount = 3;
        cmd.timeout = 1;
        cmd.response = "@GEKQ135;";
        cmd.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        ret.add(cmd);

        cmd = new CommandItem();
        cmd.command = buildFrame((byte) 0xDD, "");
        cmd.retryCount = 3;
        // Gets the longer timeout of 9, against 1 for the two requests above.
        cmd.timeout = 9;
        cmd.response = "@GEKQ221;";
        cmd.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        ret.add(cmd);

        return ret;
    }

    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings baseConfig, ReceiverConfig receiverConfig) {
        ArrayList<CommandItem> ret = new ArrayList<>();

        String cmdContent;
        // The point-name frames are added only when local coordinates are used; the mode frame
        // below is always added.
        if (baseConfig.useLocalCoord) {
            cmdContent = "";
            String pin = baseConfig.pin;
            int i;
            // Each character is cut to its low 8 bits and written as two hex digits, and names
            // longer than 32 characters are truncated. For example, pin "AB" gives 41 42 followed
            // by 30 zero bytes.
            for (i = 0; i < pin.length() && i < 32; ++i)
                cmdContent += TextUtil.format2("%02X ", (byte) pin.charAt(i));

            // pad the name field to 32 bytes
            for (; i < 32; ++i)
                cmdContent += "00 ";

            // Only the low byte of timeout is kept, so 10 becomes 0A and 300 becomes 2C.
            cmdContent += TextUtil.format2("%02X ", (byte)(baseConfig.timeout & 0xFF));

            CommandItem cmd = new CommandItem();
            cmd.command = buildFrame((byte) 0x80, cmdContent);
            cmd.retryCount = 3;
            cmd.timeout = 9;
            cmd.response = "@GEKQ128;";
            cmd.description = AppHelper.getStringById(R.string.command_function_set_point_name);
            ret.add(cmd);

            cmd = new CommandItem();
            cmd.command = buildFrame((byte) 0x81, "");
            cmd.retryCount = 3;
            cmd.timeout = 9;
            cmd.response = "@GEKQ129;";
            cmd.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            ret.add(cmd);
        }

        cmdContent = "00 ";
        // The cast keeps only the low byte of sampleInterval; this field is written in lowercase
        // hex, unlike the other fields.
        cmdContent += TextUtil.format2("%02x ", (byte) baseConfig.sampleInterval);
        cmdContent += baseConfig.useLocalCoord ? "01 " : "00 ";

        cmdContent += "00 ";
        cmdContent += "00 ";
        cmdContent += "00 ";
        byte[] dataBytes = NumberParser.doubleToBytes(baseConfig.baseCoord.getLatitude());
        // Each coordinate's bytes are written in the reverse of the order in which doubleToBytes
        // returns them.
        for (int i = dataBytes.length - 1; i >= 0; --i) {
            cmdContent += TextUtil.format2("%02X ", dataBytes[i]);
        }
        dataBytes = NumberParser.doubleToBytes(baseConfig.baseCoord.getLongitude());
        for (int i = dataBytes.length - 1; i >= 0; --i) {
            cmdContent += TextUtil.format2("%02X ", dataBytes[i]);
        }
        dataBytes = NumberParser.doubleToBytes(baseConfig.baseCoord.getHeight());
        for (int i = dataBytes.length - 1; i >= 0; --i) {
            cmdContent += TextUtil.format2("%02X ", dataBytes[i]);
        }
        //总共24个字节

        cmdContent += addChecksum(baseConfig.protocol);

        DataLinkType workMode = receiverConfig.workMode;
        // UHF is written as 03 and ExtendSerialPort as 02; every other work mode is sent as 00.
        if (workMode == DataLinkType.UHF) {
            cmdContent += "03 ";
        } else if (workMode == DataLinkType.ExtendSerialPort) {
            cmdContent += "02 ";
        } else {
            cmdContent += "00 ";
        }

        cmdContent += TextUtil.format2("%02X ", receiverConfig.networkSettings.channel);

        RadioPower power = receiverConfig.networkSettings.power;
        // Any power other than High or Medium, including a null value, selects 0x6C.
        if (power == RadioPower.High) {
            cmdContent += TextUtil.format2("%02X ", (byte)0x68);
        } else if (power == RadioPower.Medium) {
            cmdContent += TextUtil.format2("%02X ", (byte)0x6D);
        } else {
            cmdContent += TextUtil.format2("%02X ", (byte)0x6C);
        }

        cmdContent += TextUtil.format2("%02X ", receiverConfig.networkSettings.resolveDeviceType().getPortIndex());

        // One byte flags the baud rate: 1 for exactly 19200 and 0 for any other rate.
        cmdContent += TextUtil.format2("%02X ", receiverConfig.networkSettings.resolveBaudRate() == 19200 ? 1 : 0);

        CommandItem cmd = new CommandItem();
        cmd.command = buildFrame((byte) 0x69, cmdContent);
        cmd.retryCount = 3;
        cmd.timeout = 9;
        cmd.response = "@GEKQ105;OK;";
        cmd.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        ret.add(cmd);

        cmd = new CommandItem();
        cmd.command = buildFrame((byte) 0xD2, "");
        cmd.retryCount = 3;
        cmd.timeout = 9;
        cmd.response = "@GEKQ210;";
        cmd.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        ret.add(cmd);

        return ret;
    }

    @Override
    public ArrayList<CommandItem> getNtripItems(NtripConfig ntripConfig, DeviceAccount deviceAccount, ServerConfig serverConfig) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSettings, ReceiverConfig receiverConfig) {
        ArrayList<CommandItem> ret = new ArrayList<>();

        String cmdContent;
        // As in base setup, the point-name frames are added only when autoSave is on, with the low
        // byte of maxRecords as the last byte of the name frame.
        if (measureSettings.autoSave) {
            cmdContent = "";
            String pin = measureSettings.pin;
            int i;
            for (i = 0; i < pin.length() && i < 32; ++i)
                cmdContent += TextUtil.format2("%02X ", (byte) pin.charAt(i));

            // pad the name field to 32 bytes
            for (; i < 32; ++i)
                cmdContent += "00 ";

            cmdContent += TextUtil.format2("%02X ", (byte)(measureSettings.maxRecords & 0xFF));

            CommandItem cmd = new CommandItem();
            cmd.command = buildFrame((byte) 0x80, cmdContent);
            cmd.retryCount = 3;
            cmd.timeout = 9;
            cmd.response = "@GEKQ128;";
            cmd.description = AppHelper.getStringById(R.string.command_function_set_point_name);
            ret.add(cmd);

            cmd = new CommandItem();
            cmd.command = buildFrame((byte) 0x81, "");
            cmd.retryCount = 3;
            cmd.timeout = 9;
            cmd.response = "@GEKQ129;";
            cmd.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            ret.add(cmd);
        }

        cmdContent = "00 ";
        // Low byte of pollInterval, in lowercase hex as in the base frame.
        cmdContent += TextUtil.format2("%02x ", (byte) measureSettings.pollInterval);
        cmdContent += measureSettings.autoSave ? "01 " : "00 ";
        cmdContent += "00 ";
        cmdContent += "00 ";
        cmdContent += "00 ";

        CommandItem cmd = new CommandItem();
        DataLinkType workMode = receiverConfig.workMode;
        // Work modes other than UHF, ExtendSerialPort, ExtendSource and L_Band get the short 0x65
        // frame with only the six bytes above. Those four modes get the longer 0x6A frame, which
        // carries the radio settings.
        if (workMode != DataLinkType.UHF && workMode != DataLinkType.ExtendSerialPort
                && workMode != DataLinkType.ExtendSource && workMode != DataLinkType.L_Band) {
            cmd.command = buildFrame((byte) 0x65, cmdContent);
            cmd.response = "@GEKQ101;OK;";
        } else {
            // The checksum text comes from the base protocol held in DeviceManager's rtkConfig, so
            // rover setup depends on that shared state being set before this call.
            cmdContent += addChecksum(DeviceManager.getInstance().rtkConfig.baseSettings.protocol);

            if (workMode == DataLinkType.UHF) {
                cmdContent += "03 ";
            } else if (workMode == DataLinkType.ExtendSerialPort) {
                cmdContent += "02 ";
            } else if (workMode == DataLinkType.ExtendSource) {
                cmdContent += "01 ";
            } else if (workMode == DataLinkType.L_Band) {
                cmdContent += "04 ";
            } else {
                cmdContent += "00 ";
            }
            cmdContent += "00 ";
            cmdContent += TextUtil.format2("%02X ", receiverConfig.networkSettings.channel);

            RadioPower power = receiverConfig.networkSettings.power;
            if (power == RadioPower.High) {
                cmdContent += TextUtil.format2("%02X ", (byte)0x68);
            } else if (power == RadioPower.Medium) {
                cmdContent += TextUtil.format2("%02X ", (byte)0x6D);
            } else {
                cmdContent += TextUtil.format2("%02X ", (byte)0x6C);
            }

            cmdContent += TextUtil.format2("%02X ", receiverConfig.networkSettings.resolveDeviceType().getPortIndex());
            cmdContent += TextUtil.format2("%02X ", receiverConfig.networkSettings.resolveBaudRate() == 19200 ? 1 : 0);
            // A fixed trailing byte of 01 ends the rover frame; the base frame has no such byte.
            cmdContent += TextUtil.format2("%02X ", 1);

            cmd.command = buildFrame((byte) 0x6A, cmdContent);
            cmd.response = "@GEKQ106;OK;";
        }
        // Retry count, timeout and label are set after the branch because they are the same for
        // both frame forms.
        cmd.retryCount = 3;
        cmd.timeout = 9;
        cmd.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
        ret.add(cmd);

        // Both setup paths end with this 0xD2 request after the mode frame.
        cmd = new CommandItem();
        cmd.command = buildFrame((byte) 0xD2, "");
        cmd.retryCount = 3;
        cmd.timeout = 9;
        cmd.response = "@GEKQ210;";
        cmd.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        ret.add(cmd);

        return ret;
    }

}
