/*
 * Reuses the SicII command builder unchanged and only reports the South SIC INS command type.
 */
package com.melvilor.device.command;

public class SouthSicInsCommand extends SicIICommandBuilder {
    public SouthSicInsCommand() {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_SOUTH_SIC_INS;
    }
}
