package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;

import app.survey.config.BaseSettings;
import app.survey.config.DeviceAccount;
import app.survey.config.DeviceSettings;
import app.survey.config.GnssConfig;
import app.survey.config.MeasureSetting;
import app.survey.config.NtripConfig;
import app.survey.config.RadioConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.ServerConfig;

import java.util.ArrayList;

/**
 * KQGEO command sets: each command is one binary frame, written as hex text, and the receiver
 * answers "@GEKQ" followed by the frame id in decimal (0x86 gives "@GEKQ134;").
 */
public abstract class KqgeoBaseCommand extends DeviceCommand {

    /**
     * Frames as the ZHD sets do.
     */
    protected String buildFrame(byte id, String content) {
        return BaseCommand.buildHexCommand(id, content);
    }

    /**
     * The one-byte code of a differential format, as the receiver reports it in @GEKQ210.
     */
    protected String addChecksum(String protocol) {
        int code;
        switch (protocol == null ? "" : protocol.toUpperCase()) {
            case "RTCM30":
                code = 1;
                break;
            case "RTCM23":
                code = 2;
                break;
            case "CMR":
                code = 3;
                break;
            case "CMR+":
                code = 4;
                break;
            case "SCMRX":
                code = 6;
                break;
            case "DGPS":
                code = 8;
                break;
            default:
                code = 0;
                break;
        }
        return TextUtil.format2("%02X ", code);
    }

    private CommandItem queryItem(int id) {
        CommandItem cmd = new CommandItem();
        cmd.command = buildFrame((byte) id, "");
        cmd.retryCount = 3;
        cmd.timeout = 1;
        cmd.response = TextUtil.format2("@GEKQ%d;", id);
        cmd.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        return cmd;
    }

    public ArrayList<CommandItem> createEmptyList() {
        return new ArrayList<>();
    }

    /**
     * Reads serial number, firmware, versions and the working configuration.
     */
    @Override
    public ArrayList<CommandItem> getInitialItems() {
        ArrayList<CommandItem> ret = new ArrayList<>();
        ret.add(queryItem(0xC8));
        ret.add(queryItem(0xCB));
        ret.add(queryItem(0xD9));
        ret.add(queryItem(0xD2));
        return ret;
    }

    @Override
    public ArrayList<CommandItem> getRegisterCommands(String msg) {
        ArrayList<CommandItem> ret = new ArrayList<>();
        String content = "";
        for (int i = 0; i < msg.length(); ++i)
            content += TextUtil.format2("%02X ", (int) msg.charAt(i));

        CommandItem cmd = new CommandItem();
        cmd.command = buildFrame((byte) 0xCD, content);
        cmd.retryCount = 3;
        cmd.timeout = 9;
        cmd.response = "@GEKQ205;";
        cmd.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        ret.add(cmd);
        return ret;
    }

    @Override
    public ArrayList<CommandItem> getOemRegisterCommands(String msg) {
        return createEmptyList();
    }

    @Override
    public ArrayList<CommandItem> getNtripItems(NtripConfig ntripConfig, DeviceAccount deviceAccount, ServerConfig serverConfig) {
        return createEmptyList();
    }

    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings baseConfig, ReceiverConfig receiverConfig) {
        return createEmptyList();
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSettings, ReceiverConfig receiverConfig) {
        return createEmptyList();
    }

    @Override
    public ArrayList<CommandItem> getDeviceItems(DeviceSettings deviceConfig) {
        return createEmptyList();
    }

    @Override
    public ArrayList<CommandItem> getRadioItems(RadioConfig radioConfig) {
        return createEmptyList();
    }

    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig gnssConfig) {
        return createEmptyList();
    }

    @Override
    public byte[] processData(byte[] buffer, int nSize) {
        return null;
    }
}
