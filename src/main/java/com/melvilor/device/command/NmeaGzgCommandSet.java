/*
 * Defines the NMEA GZG command type and its ordered startup commands: switch the receiver to
 * rover, enable GGA on com2, replace the com2 NMEA output list, then save the configuration.
 * SAVECONFIG comes last so that the saved state includes the new list.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

import java.util.ArrayList;

public class NmeaGzgCommandSet extends BatteryStatusCommand {
    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_NMEA_GZG;
    }

    @Override
    public ArrayList<CommandItem> getInitialItems() {
        ArrayList<CommandItem> commandItemArrayList = new ArrayList<>();

        // 切换为移动站
        CommandItem commandItem = new CommandItem();
        commandItem.command = "MODE ROVER";
        commandItem.retryCount = 3;
        // In NtripCommandSender.checkRetry a negative timeout finishes the item at its next check,
        // so the retry count of 3 never causes a resend there.
        commandItem.timeout = -1;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
        commandItemArrayList.add(commandItem);

        // 设置GPGGA输出
        commandItem = new CommandItem();
        commandItem.command = "GPGGA com2 1";
        commandItem.retryCount = 3;
        commandItem.timeout = -1;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
        commandItemArrayList.add(commandItem);

        // 设置NMEA输出列表
        commandItem = new CommandItem();
        // This is sent as one item. transmit appends a single CRLF, so the embedded CRLFs separate
        // the lines, and UNLOGALL clears com2 output before the list is enabled again.
        commandItem.command = "UNLOGALL com2\r\n" +
                "GPGGA com2 1\r\n" +
                "GPGSV com2 5\r\n" +
                "GPGSA com2 1\r\n" +
                "GPGST com2 1\r\n" +
                "GPVTG com2 1\r\n" +
                "GPZDA com2 1";
        commandItem.retryCount = 3;
        commandItem.timeout = -1;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
        commandItemArrayList.add(commandItem);

        // 保存配置
        commandItem = new CommandItem();
        commandItem.command = "SAVECONFIG";
        commandItem.retryCount = 3;
        commandItem.timeout = -1;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
        commandItemArrayList.add(commandItem);
        return commandItemArrayList;
    }

}
