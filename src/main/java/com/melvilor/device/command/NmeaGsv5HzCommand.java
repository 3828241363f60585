/*
 * BatteryStatusCommand variant that only reports TYPE_COMMAND_NMEA_GSV_5HZ.
 */
package com.melvilor.device.command;

public class NmeaGsv5HzCommand extends BatteryStatusCommand {
	@Override
	public CommandType getCommandType() {
		return CommandType.TYPE_COMMAND_NMEA_GSV_5HZ;
	}
}
