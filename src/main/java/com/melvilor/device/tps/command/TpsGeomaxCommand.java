/*
 * Drives an instrument through "USER,<verb>:<args>" text commands. getCommandList builds three
 * setup items from the current SystemConfig, each expecting the reply "USER,0,0:0". Distance
 * measurement is switched on and off with DOMEAS, and the battery, battery-read, first-reply and
 * angle requests are fixed or formatted strings. Only the precision survey mode is offered and
 * polling is off. The start, mode, on, type and measure requests are null.
 */
package com.melvilor.device.tps.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;
import java.util.List;

import survey.geometry.AngleMode;
import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

public class TpsGeomaxCommand extends TpsDeviceCommand {
	@Override
	public CommandType getCommandType() {
		return CommandType.TYPE_COMMAND_TPS_GEOMAX;
	}
	
	/**
	 * Configuration is read when this is called, so the list must be rebuilt for it to reflect
	 * later changes to the vertical angle mode or the auto-survey azimuth interval.
	 */
	@Override
	public ArrayList<CommandItem> getCommandList() {
		ArrayList<CommandItem> outputCommands = new ArrayList<CommandItem>();

		CommandItem cmdItem = new CommandItem();
		// TYPE_VERTICAL sends 0 and any other mode sends 1, so a horizontal setting yields
		// "USER,SETVTY:1".
		int angleMode = SystemConfig.getInstance().getVerticalAngleMode() == AngleMode.TYPE_VERTICAL ? 0 : 1;
		cmdItem.command = TextUtil.format2("USER,SETVTY:%d", angleMode);
		cmdItem.response = "USER,0,0:0";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
		outputCommands.add(cmdItem);

		cmdItem = new CommandItem();
		cmdItem.command = TextUtil.format2("USER,SETHIN:%d", 0);
		cmdItem.response = "USER,0,0:0";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
		outputCommands.add(cmdItem);

		cmdItem = new CommandItem();
		// The interval is sent unchanged and without a range check; 5 gives "USER,SETFRE:5".
		int updateRate = SystemConfig.getInstance().getAutoSurveyAzimuthInterval();
		cmdItem.command = TextUtil.format2("USER,SETFRE:%d", updateRate);
		cmdItem.response = "USER,0,0:0";
		cmdItem.retryCount = 3;
		cmdItem.timeout = 9;
		cmdItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
		outputCommands.add(cmdItem);

		return outputCommands;
	}
	
	@Override
	public List<SurveyMode> getModes() {
		List<SurveyMode> modes = new ArrayList<SurveyMode>();

		modes.add(SurveyMode.MODE_SURVEY_DISTANCE_PRECISION);
		return modes;
	}
	
	@Override
	public String formatAngleCommand(double angle) {
		// Degrees become radians with eight decimals, so 45 yields "%F1Q,50011:0.78539816\r\n".
		return "%F1Q,50011:" + TextUtil.format2("%.8f\r\n", angle * Math.PI / 180.0);
	}
	
	@Override
	public String getTypeCommand(TargetType targetType) {
		return null;
	}
	
	@Override
	public String getDistanceCommand() {
		// Differs from getOffCommand only in the first argument, which is 1 here and 0 there. The
		// other two arguments stay 0 and 5000.
		return TextUtil.format2("USER,DOMEAS:%d,0,5000\r\n", 1);
	}
	
	@Override
	public boolean usesDmsAngle() {
		return true;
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
		return null;
	}	
	
	@Override
	public String getOffCommand() {
		return TextUtil.format2("USER,DOMEAS:%d,0,5000\r\n", 0);
	}	
	
	@Override
	public String getMeasureCommand() {
		return null;
	}
	
	@Override
	public String getBatteryCommand(int nPercent) {
		// For example, 80 gives "USER,SETGLI:80,0\r\n"; no range check is made.
		return TextUtil.format2("USER,SETGLI:%d,0\r\n", nPercent);
	}
	
	@Override
	public String readBattery() {
		return "USER,GETBAT:\r\n";
	}	

	@Override
	public String getFirstReply() {
		return "USER,SETPOW:\r\n";
	}	
	
	@Override
	public boolean needsPolling() {
		return false;
	}	
}
