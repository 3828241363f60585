/*
 * Supplies request strings for an instrument driven by short control bytes. The on, off and
 * measure requests are each a one-byte code followed by 0D 0A, written as hex pairs with a
 * trailing space after each. There is no setup sequence, polling is off, and distance measurement
 * reuses the on command. Angle setting is the exception: it is sent as readable "/Dc" text
 * formatted by AngleFormat. Subclasses replace several of these pieces.
 */
package com.melvilor.device.tps.command;

import com.melvilor.base.AngleFormat;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;

import java.util.ArrayList;

import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

public class TpsFoifCommand extends TpsDeviceCommand {
	public TpsFoifCommand() {
	}
	
	@Override
	public CommandType getCommandType() {
		return CommandType.TYPE_COMMAND_TPS_FOIF;
	}
	
	@Override
	public ArrayList<CommandItem> getCommandList() {
		ArrayList<CommandItem> outputCommands = new ArrayList<CommandItem>();
		// Returns an empty list, so no setup commands are issued for this type.
		return outputCommands;
	}
	
	@Override
	public String formatAngleCommand(double angle) {
		// The angle text comes from AngleFormat.FORMAT_ANGLE_DU_FENMIAO, called with MODE_DEFAULT
		// and 0. Unlike the other commands, the result is plain text rather than hex pairs.
		return TextUtil.format2("/Dc %s\r\n", AngleFormat.FORMAT_ANGLE_DU_FENMIAO.formatPlain(angle, AngleFormat.MODE_DEFAULT, 0));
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
	public String getOnCommand() {
		// Encodes to "11 0D 0A ". getOffCommand differs only in its first byte, which is 12.
		byte [] cData = {0x11, 0x0D, 0x0A};
		String outputString = "";
		for(int i = 0; i < cData.length; ++i)
			outputString += TextUtil.format2("%02X ", Byte.valueOf(cData[i]));
		
		return outputString;
	}
	
	@Override
	public String getOffCommand() {
		byte [] cData = {0x12, 0x0D, 0x0A};
		String outputString = "";
		for(int i = 0; i < cData.length; ++i)
			outputString += TextUtil.format2("%02X ", Byte.valueOf(cData[i]));
		
		return outputString;
	}
	
	@Override
	public String getMeasureCommand() {
		byte [] cData = {0x00, 0x0D, 0x0A};
		String outputString = "";
		for(int i = 0; i < cData.length; ++i)
			outputString += TextUtil.format2("%02X ", Byte.valueOf(cData[i]));
		
		return outputString;
	}
	
	@Override
	public boolean needsPolling() {
		return false;
	}
	
}
