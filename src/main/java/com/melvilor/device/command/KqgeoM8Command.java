/*
 * Only getCommandType is overridden, naming TYPE_COMMAND_KQGEO_M8; everything else comes from
 * KqgeoBaseCommand.
 */
package com.melvilor.device.command;

public class KqgeoM8Command extends KqgeoBaseCommand {
    public KqgeoM8Command() {
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_KQGEO_M8;
    }
}
