/*
 * Supplies the startup commands for the TYPE_COMMAND_NMEA_FGS receiver and inherits all other
 * behaviour from BatteryStatusCommand. The three items run in list order: com3 is switched to
 * compass mode, then the output logs are reset, then com3 is set back to auto mode.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

import java.util.ArrayList;

public class FgsOutputCommand extends BatteryStatusCommand {
  @Override
  public CommandType getCommandType() {
    return CommandType.TYPE_COMMAND_NMEA_FGS;
  }

  /**
   * 启动指令
   */
  @Override
  public ArrayList<CommandItem> getInitialItems() {
    ArrayList<CommandItem> commandItems = new ArrayList<>();

    CommandItem command = new CommandItem();
    command.command = "interfacemode com3 compass compass on";
    command.retryCount = 3;
    command.timeout = -1;
    command.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
    commandItems.add(command);

    command = new CommandItem();
    // A single item carries several lines separated by CR LF. unlogall clears the current logs
    // first, then GGA, GSA, GST and ZDA are logged on a period of 1 and GSV on a period of 5.
    command.command =
        "unlogall\r\nlog gpgga ontime 1\r\nlog gpgsv ontime 5\r\nlog gpgsa ontime 1\r\nlog gpgst ontime 1\r\nlog gpzda ontime 1\r\n";
    command.retryCount = 3;
    command.timeout = -1;
    command.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
    commandItems.add(command);

    command = new CommandItem();
    command.command = "interfacemode com3 auto auto on";
    command.retryCount = 3;
    command.timeout = -1;
    command.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
    commandItems.add(command);

    return commandItems;
  }
}
