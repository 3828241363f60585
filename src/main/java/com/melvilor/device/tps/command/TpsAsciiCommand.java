/*
 * Encodes total-station commands as hex byte pairs, each followed by a space, then appends a
 * three-digit decimal XOR checksum and the bytes 03 0D 0A. buildChecksumMessage does this framing
 * for every non-null command here. getCommandList wraps getStartCommand in its single setup item.
 * The mode, on, off and measure commands are short letter codes passed through the same framing.
 * Subclasses inherit all of this, and overriding getStartCommand changes the setup list unless
 * getCommandList is overridden as well.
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

public class TpsAsciiCommand extends TpsDeviceCommand {
	/**
	 * XORs all the message bytes, formats the low eight bits as three decimal digits, then
	 * hex-encodes the message followed by those digit characters. For example, "C" (0x43 = 67)
	 * gives "43 30 36 37 03 0D 0A". The message must be non-empty, because byte 0 seeds the
	 * checksum.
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

		// Each encoded byte ends with a space, but the closing 03 0D 0A has no trailing space.
		return output + "03 0D 0A";
	}

	@Override
	public CommandType getCommandType() {
		return CommandType.TYPE_COMMAND_TPS_ASCII;
	}

	@Override
	public ArrayList<CommandItem> getCommandList() {
		ArrayList<CommandItem> outputCommands = new ArrayList<CommandItem>();

		CommandItem cmdItem = new CommandItem();
		// getStartCommand is read at call time. Here "Z12" (XOR 89) yields "5A 31 32 30 38 39 03
		// 0D 0A", but in a subclass that returns null the command stays null.
		cmdItem.command = getStartCommand();
		cmdItem.response = "@TPOK;";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
		outputCommands.add(cmdItem);

		return outputCommands;
	}

	@Override
	public List<SurveyMode> getModes() {
		List<SurveyMode> modes = new ArrayList<SurveyMode>();

		modes.add(SurveyMode.MODE_SURVEY_DISTANCE_SKETCHY);
		modes.add(SurveyMode.MODE_SURVEY_DISTANCE_PRECISION);
		modes.add(SurveyMode.MODE_SURVEY_DISTANCE_TRACKING);
		return modes;
	}

	@Override
	public String formatAngleCommand(double angle) {
		return buildChecksumMessage(TextUtil.format2("J%sd", formatAngleDms(angle, true)));
	}

	@Override
	public String getStartCommand() {
		return buildChecksumMessage("Z12");
	}

	// 获取模式设置指令字
	@Override
	public String getModeCommand(SurveyMode mode) {
		// Any other mode falls through to the same Z32 message as MODE_SURVEY_DISTANCE_SKETCHY,
		// and a null mode throws NullPointerException from the enum switch.
		switch (mode) {
		case MODE_SURVEY_DISTANCE_SKETCHY:
			return buildChecksumMessage("Z32");
		case MODE_SURVEY_DISTANCE_PRECISION:
			return buildChecksumMessage("Z34");
		case MODE_SURVEY_DISTANCE_TRACKING:
			return buildChecksumMessage("Z31");
		}

		return buildChecksumMessage("Z32");
	}

	@Override
	public String getOnCommand() {
		return buildChecksumMessage("C");
	}

	@Override
	public String getOffCommand() {
		return buildChecksumMessage("N");
	}

	@Override
	public String getMeasureCommand() {
		// Produces exactly the same "C" message as getOnCommand.
		return buildChecksumMessage("C");
	}

	@Override
	public boolean needsPolling() {
		// Polling is off while TpsConnectManager reports offline and on otherwise.
		return !TpsConnectManager.getInstance().isOffline();
	}

	@Override
	public String getTypeCommand(TargetType targetType) {
		return null;
	}

	@Override
	public String getDistanceCommand() {
		return null;
	}
}
