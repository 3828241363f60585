/*
 * Inherits all parsing from TpsDataParser and only reports its own parse type.
 */
package com.melvilor.device.tps.command;

import com.melvilor.device.command.CommandParseType;

public class KtsCommand extends TpsDataParser
{

	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_TPS_KTS440;
	}
}
