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
 * ZHD command sets. A command is one frame written as hex text; the receiver answers "@GE"
 * followed by the two-letter command ("@GESV" for SV).
 */
public abstract class BaseCommand extends DeviceCommand {

    /**
     * Hex text of one frame: AA 55, the id, the payload length, the payload (hex bytes separated
     * by spaces) and the XOR of id, length and payload.
     */
    public static String buildHexCommand(byte id, String content) {
        String[] items = content.trim().isEmpty() ? new String[0] : content.trim().split("\\s+");
        int checksum = (id & 0xFF) ^ (items.length & 0xFF);
        String frame = TextUtil.format2("AA 55 %02X %02X ", id, (byte) items.length);
        for (String item : items) {
            int value = Integer.parseInt(item, 16);
            checksum ^= value;
            frame += TextUtil.format2("%02X ", (byte) value);
        }
        return frame + TextUtil.format2("%02X", (byte) checksum);
    }

    /**
     * A two-letter text command: its letters, then the hex payload, framed as in buildHexCommand
     * with id 0x24.
     */
    protected String buildCommand(String command, String content) {
        String letters = "";
        for (int i = 0; i < command.length(); ++i)
            letters += TextUtil.format2("%02X ", (int) command.charAt(i));
        return buildHexCommand((byte) 0x24, letters + content);
    }

    private CommandItem queryItem(String command, int timeout) {
        CommandItem commandItem = new CommandItem();
        commandItem.command = buildCommand(command, "");
        commandItem.retryCount = 3;
        commandItem.timeout = timeout;
        commandItem.response = "@GE" + command;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        return commandItem;
    }

    /**
     * Asks for the model and serial (SV), the version (VC) and the board (IB).
     */
    @Override
    public ArrayList<CommandItem> getInitialItems() {
        ArrayList<CommandItem> commandList = new ArrayList<>();
        commandList.add(queryItem("SV", 120));
        commandList.add(queryItem("VC", 60));
        commandList.add(queryItem("IB", 9));
        return commandList;
    }

    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings surveyConfig, ReceiverConfig receiverConfig) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSetting, ReceiverConfig receiverConfig) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getNtripItems(NtripConfig ntripConfig, DeviceAccount account, ServerConfig serverConfig) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getRegisterCommands(String msg) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getOemRegisterCommands(String msg) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getDeviceItems(DeviceSettings deviceConfig) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getRadioItems(RadioConfig linkConfig) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig gnssSetting) {
        return new ArrayList<>();
    }

    @Override
    public byte[] processData(byte[] buffer, int nSize) {
        return null;
    }
}
