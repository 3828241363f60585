/*
 * Gives the KTS440 instrument its own command type and an empty startup command list, and inherits
 * everything else from TpsFoifCommand.
 */
package com.melvilor.device.tps.command;

import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;

import java.util.ArrayList;

public class Kts440Command extends TpsFoifCommand
{
    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_TPS_KTS440;
    }

    @Override
    public ArrayList<CommandItem> getCommandList() {
        return new ArrayList<>();
    }
}
