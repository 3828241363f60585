package com.melvilor.device.command;

/**
 * Only the command type differs; all other behaviour comes from BaseCommand.
 */
public class ZhdV100Command extends BaseCommand {
  @Override
  public CommandType getCommandType() {
    return CommandType.TYPE_COMMAND_ZHD_V100;
  }
}
