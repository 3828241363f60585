/*
 * Pentax command set, battery-status behaviour, own command-type id.
 */
package com.melvilor.device.command;

public class PentaxCommandSet extends BatteryStatusCommand {

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_PENTAX;
    }

}
