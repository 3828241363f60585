/*
 * Extends TpsFoif630Command with a target-type request and a fixed first reply, both hex-encoded
 * without a checksum.
 */
package com.melvilor.device.tps.command;

import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandType;

import survey.geometry.TargetType;

public class TpsFoif650Command extends TpsFoif630Command {
	@Override
	public CommandType getCommandType() {
		return CommandType.TYPE_COMMAND_TPS_FOIF_650;
	}	
	
	@Override
	public String getTypeCommand(TargetType targetType) {
		// Target code 1, for instance, gives "ZB1" and so "5A 42 31 ", with no line ending
		// appended.
		byte[] data = TextUtil.format2("ZB%d", targetType.getCode()).getBytes();		    
		String outputString = "";
		for(int i = 0; i < data.length; ++i)
			outputString += TextUtil.format2("%02X ", Byte.valueOf(data[i]));
		
		return outputString;
	}
	
	@Override
	public String getFirstReply() {
		// Returns "23 0D 0A ", with a space after every pair.
		byte [] cData = {0x23, 0x0D, 0x0A};
		String outputString = "";
		for(int i = 0; i < cData.length; ++i)
			outputString += TextUtil.format2("%02X ", Byte.valueOf(cData[i]));
		
		return outputString;
	}	
}
