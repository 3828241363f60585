package com.melvilor.device.command;

import com.melvilor.base.TextUtil;

import app.survey.config.AntennaType;
import app.survey.config.BaseSettings;
import app.survey.config.DeviceAccount;
import app.survey.config.DeviceSettings;
import app.survey.config.GnssConfig;
import app.survey.config.NtripConfig;
import app.survey.config.RadioConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.ServerConfig;

import java.util.ArrayList;

/**
 * Singular command sets. A command is one binary frame written as hex text; the receiver answers
 * "@GECN" followed by the id in hex ("@GECN27;" for 0x0027).
 */
public abstract class CommandBuilder extends DeviceCommand {
    private static int sequence = 0;

    /**
     * Hex text of one frame: AA 55, the id (low byte first), the operation (0 read, 2 write), the
     * output rate, a sequence number, the payload length, the payload and the XOR of all bytes
     * after AA 55.
     */
    public static String createItem(short id, byte[] data, int operation, int rate) {
        byte[] head = {(byte) id, (byte) (id >> 8), (byte) operation, (byte) rate, (byte) sequence++, (byte) data.length};
        String frame = "AA 55";
        int checksum = 0;
        for (byte value : head) {
            checksum ^= value;
            frame += TextUtil.format2(" %02X", value);
        }
        for (byte value : data) {
            checksum ^= value;
            frame += TextUtil.format2(" %02X", value);
        }
        return frame + TextUtil.format2(" %02X", (byte) checksum);
    }

    /**
     * Starts the sequence numbers of a new command list from 0.
     */
    protected void initCommands() {
        sequence = 0;
    }

    protected ArrayList<CommandItem> getTiltCommands(double height, AntennaType type, String antennaName) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings surveySettings, ReceiverConfig linkConfig) {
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
