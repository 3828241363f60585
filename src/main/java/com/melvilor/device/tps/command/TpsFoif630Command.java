/*
 * Adds checksummed hex framing to TpsFoifCommand, using the same XOR and decimal-digit scheme as
 * TpsAsciiCommand. Angle setting becomes a framed "J" message in place of the inherited plain
 * "/Dc" text, and getSecondReply returns a framed "J".
 */
package com.melvilor.device.tps.command;

import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandType;

public class TpsFoif630Command extends TpsFoifCommand {
	/**
	 * For example, "J" (0x4A = 74) becomes "4A 30 37 34 03 0D 0A". An empty message throws,
	 * because byte 0 seeds the checksum.
	 */
	protected String buildChecksumMessage(String message) {
		byte[] messageBytes = message.getBytes();
		int checksum = messageBytes[0];
		for (int i = 1; i < messageBytes.length; ++i) {
			checksum ^= messageBytes[i];
		}

		String checksumText = TextUtil.format2("%03d", checksum & 0xFF);
		String output = "";
		for (int i = 0; i < messageBytes.length; ++i) {
			output = output + TextUtil.format2("%02X ", Byte.valueOf(messageBytes[i]));
		}

		messageBytes = checksumText.getBytes();
		for (int i = 0; i < messageBytes.length; ++i) {
			output = output + TextUtil.format2("%02X ", Byte.valueOf(messageBytes[i]));
		}

		return output + "03 0D 0A";
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.TYPE_COMMAND_TPS_FOIF_630;
	}
	
	@Override
	public String getSecondReply() {
		return buildChecksumMessage("J");
	}	
	
	@Override
	public String formatAngleCommand(double angle) {
		return buildChecksumMessage(TextUtil.format2("J%sd", formatAngleDms(angle, true)));
	}
}
