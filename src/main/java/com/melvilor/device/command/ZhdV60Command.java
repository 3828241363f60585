/*
 * Inherits all ZhdV30Command behavior; only the reported command type differs.
 */
package com.melvilor.device.command;

public class ZhdV60Command extends ZhdV30Command
{
  @Override
  public CommandType getCommandType()
  {
    return CommandType.TYPE_COMMAND_ZHD_V60;
  }
}
