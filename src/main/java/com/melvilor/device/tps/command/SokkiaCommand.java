/*
 * Reuses TrimbleCommand except for its command type and the measure, on and off strings, which
 * leave out the trailing "0A" byte that TrimbleCommand sends.
 */
package com.melvilor.device.tps.command;

import com.melvilor.device.command.CommandType;

public class SokkiaCommand extends TrimbleCommand {

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_TPS_SOKKIA;
    }

    @Override
    public String getMeasureCommand() {
        return "00 0D";
    }

    @Override
    public String getOnCommand() {
        return "11 0D";
    }

    @Override
    public String getOffCommand() {
        return "12 0D";
    }
}
