/*
 * Extends BaseCommand's initial, base and rover command lists by appending items to what the
 * parent returns. Text commands go through buildCommand("FJ", ...) and expect "@GEFJ". Binary
 * settings are written as space-separated hex byte strings, prefixed with the same fixed
 * seven-byte header and passed to buildHexCommand with 100; they expect "@GEOK". The base payload
 * is assembled at call time from fixed chunks, a chunk chosen by correction protocol, and the base
 * coordinate encoded as three doubles.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import app.survey.config.MeasureSetting;
import app.survey.config.ReceiverConfig;
import app.survey.config.BaseSettings;

import java.util.ArrayList;

public class ZhdA8Command extends BaseCommand{
	@Override
	public CommandType getCommandType() {
		return CommandType.TYPE_COMMAND_ZHD_A8;
	}

    @Override
    public ArrayList<CommandItem> getInitialItems() {
        // Parent items come first; the two items below are appended after them.
        ArrayList<CommandItem> commandList = super.getInitialItems();

        {
            CommandItem commandItem = new CommandItem();
            // FJ command with an empty argument.
            commandItem.command = buildCommand("FJ", 
            		"");
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.response = "@GEFJ";
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
            commandList.add(commandItem);
        }

        {
            // Fixed block; getRoverItems sends this identical block again as its last item.
            String strContext = "07 08 FF 00 00 00 00 00 00 00 "
                    + "07 08 06 00 03 00 00 00 00 00 "
                    + "07 08 08 00 03 00 00 00 00 00 "
                    + "07 08 12 00 05 00 00 00 00 00 "
                    + "07 08 26 00 03 00 00 00 00 00 "
                    + "07 08 0D 00 03 00 00 00 00 00 "
                    + "07 08 0C 00 03 00 00 00 00 00 "
                    + "07 08 29 00 03 00 00 00 00 00 ";

            CommandItem commandItem = new CommandItem();
            // Every hex command in this class uses this same header and the value 100.
            commandItem.command = buildHexCommand((byte) 100, "00 00 00 03 00 01 00 " + strContext);
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.response = "@GEOK";
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
            commandList.add(commandItem);
        }
        return commandList;
     }
	
    @Override
    public ArrayList<CommandItem> getBaseItems(BaseSettings surveyConfig, ReceiverConfig receiverConfig) {
        // Parent base items first, then one combined hex command.
        ArrayList<CommandItem> commandList = super.getBaseItems(surveyConfig, receiverConfig);

        String strContext = "07 08 FF 01 00 00 00 00 00 00 ";

        // Compared without regard to case; any other value, such as "RTCM32", takes the last
        // branch. A null protocol throws NullPointerException here.
        if (surveyConfig.protocol.equalsIgnoreCase("CMR")) {
            strContext += "07 08 02 01 03 00 02 00 00 00 ";
        } else if (surveyConfig.protocol.equalsIgnoreCase("RTCM23")) {
            strContext += "07 08 03 01 03 00 09 00 00 00 ";
        } else if (surveyConfig.protocol.equalsIgnoreCase("RTCM30")) {
            strContext += "07 08 03 01 03 00 21 00 00 00 ";
        } else {
            strContext += "07 08 03 01 03 00 31 00 00 00 ";
        }

        strContext += "03 25 00 00 00 00 00 00 00 00 00 00 ";

        // base position: latitude and longitude in radians, then height
        byte[] latitude = NumberParser.doubleToBytes(surveyConfig.baseCoord.getLatitude() * Math.PI / 180.0);
        // Degrees are scaled by π/180 first, so 30.0 becomes about 0.5236; height below is not
        // scaled.
        for (int i = 0; i < latitude.length; ++i) {
            // Each byte goes through "%02X " so the coordinate bytes join the same space-separated
            // layout as the fixed chunks.
            strContext += TextUtil.format2("%02X ", latitude[i]);
        }
        byte[] longitude = NumberParser.doubleToBytes(surveyConfig.baseCoord.getLongitude() * Math.PI / 180.0);
        for (int i = 0; i < longitude.length; ++i) {
            strContext += TextUtil.format2("%02X ", longitude[i]);
        }
        byte[] height = NumberParser.doubleToBytes(surveyConfig.baseCoord.getHeight());
        for (int i = 0; i < height.length; ++i) {
            strContext += TextUtil.format2("%02X ", height[i]);
        }

        strContext += "00 00 00 ";

        strContext += "01 08 0A 00 63 00 00 01 00 00 ";
        strContext += "02 06 01 04 00 00 00 00 ";
        strContext += "17 04 00 00 00 01 ";
        strContext += "08 0C 00 00 00 00 00 00 00 00 00 00 00 00 ";

        CommandItem commandItem = new CommandItem();
        commandItem.command = buildHexCommand((byte) 100, "00 00 00 03 00 01 00 " + strContext);
        commandItem.retryCount = 3;
        // Longer timeout than the 9 used for the other items.
        commandItem.timeout = 30;
        commandItem.response = "@GEOK";
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandList.add(commandItem);

        return commandList;
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSetting, ReceiverConfig receiverConfig) {
        // Parent rover items, then the FJ poll item and two hex blocks, in that order.
        ArrayList<CommandItem> commandList = super.getRoverItems(measureSetting, receiverConfig);

        {
            CommandItem commandItem = new CommandItem();
            commandItem.command = buildCommand("FJ",
            		TextUtil.format2("0A %02X ", measureSetting.pollInterval));
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.response = "@GEFJ";
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
            commandList.add(commandItem);
        }

        {
            // Same layout as the tail of the base payload, but with 05 in place of 0A in the 01 08
            // chunk and a final 00 in place of 01 in the 17 04 chunk.
            String strContext = "07 08 FF 01 00 00 00 00 00 00 "
                    + "01 08 05 00 63 00 00 01 00 00 "
                    + "02 06 01 04 00 00 00 00 "
                    + "17 04 00 00 00 00 "
                    + "08 0C 00 00 00 00 00 00 00 00 00 00 00 00 ";

            CommandItem commandItem = new CommandItem();
            commandItem.command = buildHexCommand((byte) 100, "00 00 00 03 00 01 00 " + strContext);
            commandItem.retryCount = 3;
            commandItem.timeout = 30;
            commandItem.response = "@GEOK";
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
            commandList.add(commandItem);
        }

        {
            // Identical to the block in getInitialItems, so the rover setup ends by sending it
            // again.
            String strContext = "07 08 FF 00 00 00 00 00 00 00 "
                    + "07 08 06 00 03 00 00 00 00 00 "
                    + "07 08 08 00 03 00 00 00 00 00 "
                    + "07 08 12 00 05 00 00 00 00 00 "
                    + "07 08 26 00 03 00 00 00 00 00 "
                    + "07 08 0D 00 03 00 00 00 00 00 "
                    + "07 08 0C 00 03 00 00 00 00 00 "
                    + "07 08 29 00 03 00 00 00 00 00 ";

            CommandItem commandItem = new CommandItem();
            commandItem.command = buildHexCommand((byte) 100, "00 00 00 03 00 01 00 " + strContext);
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.response = "@GEOK";
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
            commandList.add(commandItem);
        }

        return commandList;
    }
}
