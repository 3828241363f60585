/*
 * Produces plain-text requests of the form "%R1Q,<code>,<n>:<args>", with replies matched on a
 * "%R1P,0,<code>:" prefix. getCommandList gives a three-step setup. getModeCommand and
 * getTypeCommand translate survey settings into numeric arguments. The on, off and measure
 * requests are fixed strings, and the battery request embeds its percentage. Distance measurement
 * reuses the on command, and polling is always enabled.
 */
package com.melvilor.device.tps.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;

import java.util.ArrayList;
import java.util.List;

import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

public class TpsFoifPadCommand extends TpsDeviceCommand {
	@Override
	public CommandType getCommandType() {
		return CommandType.TYPE_COMMAND_TPS_FOIF_PAD;
	}	
	
	@Override
	public ArrayList<CommandItem> getCommandList() {
		// Builds three setup items, each with three retries and a timeout of 9. These setup
		// commands carry no CR LF, unlike the single requests built by the methods below.
		ArrayList<CommandItem> outputCommands = new ArrayList<CommandItem>();
		CommandItem cmdItem = new CommandItem();
		
		cmdItem.command = "%R1Q,50012,50012:0";
		cmdItem.response = "%R1P,0,50012:";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
		outputCommands.add(cmdItem);
		
		cmdItem = new CommandItem();
		cmdItem.command = "%R1Q,50024,50024:1";
		cmdItem.response = "%R1P,0,50024:";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
		outputCommands.add(cmdItem);
		
		cmdItem = new CommandItem();
		cmdItem.command = "%R1Q,2023,2023:";
		cmdItem.response = "%R1P,0,2023:";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
		outputCommands.add(cmdItem);		
		
		return outputCommands;
	}	
	
	@Override
	public List<SurveyMode> getModes() {
		List<SurveyMode> modes = new ArrayList<SurveyMode>();

		modes.add(SurveyMode.MODE_SURVEY_DISTANCE_PRECISION);
		modes.add(SurveyMode.MODE_SURVEY_DISTANCE_SKETCHY);
		modes.add(SurveyMode.MODE_SURVEY_DISTANCE_TRACKING);		
		return modes;
	}	
	
	@Override
	public String formatAngleCommand(double angle) {
		// Converts degrees to radians with eight decimals, so 180 gives
		// "%R1Q,2113,999:3.14159265\r\n".
		return "%R1Q,2113,999:" + TextUtil.format2("%.8f\r\n", angle * Math.PI / 180.0);
	}	
	
	@Override
	public String getDistanceCommand() {
		return getOnCommand();
	}
	
	@Override
	public boolean usesDmsAngle() {
		return true;
	}	
	
	@Override
	public String getTypeCommand(TargetType targetType) {
		// Reflectorless maps to 1 and sheet maps to 2, while every other target type keeps its own
		// getCode value.
		int iTargetType = targetType.getCode();
		if (TargetType.TYPE_TARGET_REFLECTORLESS == targetType)
			iTargetType = 1;
		else if (TargetType.TYPE_TARGET_SHEET == targetType)
			iTargetType = 2;
		
		return "%R1Q,50011,999:" + TextUtil.format2("%d\r\n", iTargetType);
	}
	
	@Override
	public String getStartCommand() {
		return null;
	}
	
	@Override
	public String getModeCommand(SurveyMode mode) {
		// Sketchy, precision and tracking map to 1, 2 and 6. An unlisted mode falls back to 2,
		// whereas TpsAsciiCommand falls back to its MODE_SURVEY_DISTANCE_SKETCHY message. A null
		// mode throws NullPointerException.
		switch (mode)
		{
		case MODE_SURVEY_DISTANCE_SKETCHY:
			return "%R1Q,2020,0:1\r\n";
		case MODE_SURVEY_DISTANCE_PRECISION:
			return "%R1Q,2020,0:2\r\n";
		case MODE_SURVEY_DISTANCE_TRACKING:
			return "%R1Q,2020,0:6\r\n";
		}
		return "%R1Q,2020,0:2\r\n";
	}
	
	@Override
	public String getOnCommand() {
		return "%R1Q,17017,17017:2\r\n";
	}
	
	@Override
	public String getOffCommand() {
		return "%R1Q,2008,0:0,0\r\n";
	}		
	
	@Override
	public String getMeasureCommand() {
		return "%R1Q,2003,2003:0\r\n";
	}
	
	@Override
	public String getBatteryCommand(int nPercent) {
		// The percentage is not range-checked; 40 gives "%R1Q,50009,0:40\r\n".
		return "%R1Q,50009,0:" +  TextUtil.format2("%d\r\n", nPercent);
	}
	
	@Override
	public boolean needsPolling() {
		return true;
	}
}
