/*
 * Provides the Huace command set, which builds no commands: some item builders return empty lists
 * and others return null, readBattery returns an empty string, and processData returns null.
 * Callers must therefore handle both null and empty results.
 */
package com.melvilor.device.command;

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

public class HuaceCommand extends DeviceCommand {

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_HUACE;
    }
    
    /**
     * Returns a fresh empty list rather than null, as do getInitItems, getBaseItems and
     * getRoverItems.
     */
    @Override
    public ArrayList<CommandItem> getInitialItems() {
        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }
    
    @Override
    public ArrayList<CommandItem> getInitItems() {
        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }

    /**
     * The radio, GNSS and device builders return null instead of a list.
     */
    @Override
    public ArrayList<CommandItem> getRadioItems(RadioConfig radioSettings) {
        return null;
    }

    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig gpsSettings) {
        return null;
    }

    @Override
    public ArrayList<CommandItem> getDeviceItems(DeviceSettings deviceSettings) {
        return null;
    }

    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings readyParam, ReceiverConfig linkSettings) {
        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }

    /**
     * Both register-command builders return null whatever command text they receive.
     */
    @Override
    public ArrayList<CommandItem> getRegisterCommands(String command) {
        return null;
    }

    @Override
    public String readBattery() {
        return "";
    }

    @Override
    public ArrayList<CommandItem> getOemRegisterCommands(String command) {
        return null;
    }

    /**
     * Returns null whichever NTRIP, account and server settings are passed.
     */
    @Override
    public ArrayList<CommandItem> getNtripItems(
            NtripConfig ntrip,
            DeviceAccount deviceAccount,
            ServerConfig serverConfig
    ) {
        return null;
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSetting, ReceiverConfig readyParam) {
        ArrayList<CommandItem> arraryCommand = new ArrayList<CommandItem>();

        return arraryCommand;
    }

    @Override
    public byte[] processData(byte[] command, int nCommandCode) {
        return null;
    }

    @Override
    public int getPollInterval()
    {
        return 0;
    }
}
