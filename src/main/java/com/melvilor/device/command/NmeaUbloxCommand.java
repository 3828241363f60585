/*
 * Reports the NMEA_UBLOX command type and sends no initial commands, taking everything else from
 * BatteryStatusCommand.
 */
package com.melvilor.device.command;

import java.util.ArrayList;

public class NmeaUbloxCommand extends BatteryStatusCommand {
    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_NMEA_UBLOX;
    }

    @Override
    public ArrayList<CommandItem> getInitialItems(){
        return new ArrayList<>();
    }
}
