/*
 * Adapts TpsAsciiCommand's checksummed hex framing to an instrument that uses degree-minute-second
 * angles and is never polled. Setup sends one fixed Z32 message. Distance measurement reuses the
 * inherited checksummed "C" on command, and the measure request is an unchecksummed three-byte
 * sequence. The angle, target, start, mode and off requests are all null.
 */
package com.melvilor.device.tps.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;

import java.util.ArrayList;

import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

public class TpsF310Command extends TpsAsciiCommand {
	@Override
	public CommandType getCommandType() {
		return CommandType.TYPE_COMMAND_TPS_F310;
	}

	/**
	 * Without this override, the inherited list would take its command from getStartCommand, which
	 * returns null here.
	 */
	@Override
	public ArrayList<CommandItem> getCommandList() {
		ArrayList<CommandItem> outputCommands = new ArrayList<CommandItem>();

		CommandItem cmdItem = new CommandItem();
		cmdItem.command = buildChecksumMessage("Z32");
		cmdItem.response = "@TPOK;";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
		outputCommands.add(cmdItem);
		
		return outputCommands;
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
	public String formatAngleCommand(double angle) {
		return null;
	}

	@Override
	public String getTypeCommand(TargetType targetType) {
		return null;
	}
	
	@Override
	public String getStartCommand() {
		return null;
	}
	
	@Override
	public String getModeCommand(SurveyMode mode) {
		return null;
	}
	
	@Override
	public String getMeasureCommand() {
		// Hex-encoded without a checksum, so the result is "00 0D 0A ", with a space after each
		// pair including the last.
		byte [] cData = {0x00, 0x0D, 0x0A};
		String outputString = "";
		for(int i = 0; i < cData.length; ++i)
			outputString += TextUtil.format2("%02X ", Byte.valueOf(cData[i]));
		
		return outputString;	
	}
	
	@Override
	public String getOffCommand() {
		return null;
	}	
	
	@Override
	public boolean needsPolling() {
		return false;
	}
}
