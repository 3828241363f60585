/*
 * Builds the request strings for an instrument that uses a plain-text protocol: requests look like
 * "%R1Q,<code>:<args>" and replies are matched on a "%R1P,0,<code>:" prefix. It extends
 * TpsAsciiCommand, but none of its own overrides use the inherited checksummed hex framing.
 * getCommandList supplies the setup sequence. The get*Command methods each return one request
 * string, or null where this class has no such request. getDistanceCommand reuses getOnCommand,
 * and polling stays enabled whatever the connection state.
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

public class TpsAlphaPadCommand extends TpsAsciiCommand {
	@Override
	public CommandType getCommandType() {
		return CommandType.TYPE_COMMAND_TPS_ALPHA_PAD;
	}
	
	/**
	 * Returns four items, each with three retries and a timeout of 9. This override replaces the
	 * inherited list, so the null returned by getStartCommand never reaches a CommandItem here.
	 */
	@Override
	public ArrayList<CommandItem> getCommandList() {
		ArrayList<CommandItem> outputCommands = new ArrayList<CommandItem>();

		// The first three requests are prepared but not added to the list
		CommandItem cmdItem = new CommandItem();
		cmdItem.command = "%R1Q,5003:";
		cmdItem.response = "%R1P,0,5003:";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);

		cmdItem = new CommandItem();
		cmdItem.command = "%R1Q,5004:";
		cmdItem.response = "%R1P,0,5004:";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);

		cmdItem = new CommandItem();
		cmdItem.command = "%R1Q,5034:";
		cmdItem.response = "%R1P,0,5034:";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
		
		cmdItem = new CommandItem();		
		cmdItem.command = "%R1Q,17022:";
		cmdItem.response = "%R1P,0,17022:";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
		outputCommands.add(cmdItem);
		
		cmdItem = new CommandItem();
		cmdItem.command = "%R1Q,2021:";
		cmdItem.response = "%R1P,0,2021:";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
		outputCommands.add(cmdItem);

		cmdItem = new CommandItem();
		cmdItem.command = "%R1Q,2023:";
		cmdItem.response = "%R1P,0,2023:";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
		outputCommands.add(cmdItem);

		// This is the only item with an argument after the colon, yet its expected reply still
		// ends at the code prefix.
		cmdItem = new CommandItem();
		cmdItem.command = "%R1Q,1000:1";
		cmdItem.response = "%R1P,0,1000:";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
		outputCommands.add(cmdItem);
		
		return outputCommands;
	}
	
	@Override
	public List<SurveyMode> getModes() {
		// Precision comes first here, while TpsAsciiCommand's list starts with
		// MODE_SURVEY_DISTANCE_SKETCHY.
		List<SurveyMode> modes = new ArrayList<SurveyMode>();

		modes.add(SurveyMode.MODE_SURVEY_DISTANCE_PRECISION);
		modes.add(SurveyMode.MODE_SURVEY_DISTANCE_SKETCHY);
		modes.add(SurveyMode.MODE_SURVEY_DISTANCE_TRACKING);		
		return modes;
	}

	@Override
	public String formatAngleCommand(double angle) {
		// Converts degrees to radians with eight decimals, so 90 becomes "%R1Q,2113:1.57079633".
		// Unlike the type and battery requests, no CR LF is appended.
		return "%R1Q,2113:" + TextUtil.format2("%.8f", angle * Math.PI / 180.0);
	}
	
	@Override
	public String getDistanceCommand() {
		return getOnCommand();
	}
	
	@Override
	public String getTypeCommand(TargetType targetType) {
		// Reflectorless and sheet targets are remapped to 1 and 2, and every other type sends its
		// own getCode value. A reflectorless target, for example, yields "%R1Q,17021:1\r\n".
		int iTargetType = targetType.getCode();
		if (TargetType.TYPE_TARGET_REFLECTORLESS == targetType)
			iTargetType = 1;
		else if (TargetType.TYPE_TARGET_SHEET == targetType)
			iTargetType = 2;
		
		return "%R1Q,17021:" + TextUtil.format2("%d\r\n", iTargetType);
	}
	
	/**
	 * Returns null, as do getModeCommand, getOffCommand and getMeasureCommand below, so this class
	 * supplies no request of those kinds.
	 */
	@Override
	public String getStartCommand() {
		return null;
	}	

	@Override
	public String getModeCommand(SurveyMode mode) {
		return null;
	}

	/**
	 * getDistanceCommand returns this same string, so switching on and starting a distance
	 * measurement produce identical requests.
	 */
	@Override
	public String getOnCommand() {
		return "%R1Q,2008:1,1\r\n";
	}
	
	@Override
	public String getOffCommand() {
		return null;
	}	
	
	@Override
	public String getMeasureCommand() {
		return null;
	}
	
	@Override
	public String getBatteryCommand(int nPercent) {
		// The percentage is written as a plain decimal and is not range-checked here; 75 gives
		// "%R1Q,60009:75\r\n".
		return "%R1Q,60009:" +  TextUtil.format2("%d\r\n", nPercent);
	}

	/**
	 * Always true, whereas the inherited version returns false while TpsConnectManager reports
	 * offline.
	 */
	@Override
	public boolean needsPolling() {
		return true;
	}
}
