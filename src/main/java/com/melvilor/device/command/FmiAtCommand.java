/*
 * Supplies AT-style command lists for the TYPE_COMMAND_NMEA_FMI receiver on top of
 * BatteryStatusCommand. Reset is a single warm-reset command. Startup first reads the parameters,
 * expecting a reply containing "Version", and then turns on GGA, GST, ZDA and SAT output, each
 * expecting "OK". Antenna height produces no commands, and commands are reported as always
 * enabled.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import app.survey.config.HeightMeasureMode;

import java.util.ArrayList;

public class FmiAtCommand extends BatteryStatusCommand {
    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_NMEA_FMI;
    }

    /**
     * 重启设置命令
     */
    @Override
    public ArrayList<CommandItem> getResetCommands() {
        // A one-item list: a warm reset that expects "OK" and is retried up to 3 times.
        ArrayList<CommandItem> commandItems = new ArrayList<>();

        CommandItem command = new CommandItem();
        command.command = "AT+WARM_RESET";
        command.response = "OK";
        command.retryCount = 3;
        command.timeout = -1;
        commandItems.add(command);
        return commandItems;
    }

    /**
     * 启动指令
     */
    @Override
    public ArrayList<CommandItem> getInitialItems() {
        ArrayList<CommandItem> commandItems = new ArrayList<>();


        // Its expected reply is "Version", not the "OK" that the output commands after it expect.
        CommandItem command = new CommandItem();
        command.command = "AT+READ_PARA";
        command.response = "Version";
        command.retryCount = 3;
        command.timeout = -1;
        command.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
        commandItems.add(command);


        command = new CommandItem();
        command.command = "AT+GPGGA=1";
        command.response = "OK";
        command.retryCount = 3;
        command.timeout = -1;
        command.description = AppHelper.getStringById(R.string.command_function_set_data_output);
        commandItems.add(command);

        command = new CommandItem();
        command.command = "AT+GPGST=1";
        command.response = "OK";
        command.retryCount = 3;
        command.timeout = -1;
        command.description = AppHelper.getStringById(R.string.command_function_set_data_output);
        commandItems.add(command);

        command = new CommandItem();
        command.command = "AT+GPZDA=1";
        command.response = "OK";
        command.retryCount = 3;
        command.timeout = -1;
        command.description = AppHelper.getStringById(R.string.command_function_set_data_output);
        commandItems.add(command);

        command = new CommandItem();
        command.command = "AT+GPSAT=1";
        command.response = "OK";
        command.retryCount = 3;
        command.timeout = -1;
        command.description = AppHelper.getStringById(R.string.command_function_set_data_output);
        commandItems.add(command);
        return commandItems;
    }

    /**
     * Returns an empty list rather than null, so callers get no height commands; the mode, height
     * and radius are ignored.
     */
    @Override
    public ArrayList<CommandItem> getHeightItems(
            HeightMeasureMode heightMeasureMode, double fAntennaHeight, double fAntennaRadius) {
        return new ArrayList<>();
    }

    @Override
    public boolean isCommandEnabled() {
        return true;
    }
}
