/*
 * Reports PARSE_TYPE_TPS_TRIMBLE as its parse type; all other behavior comes unchanged from
 * TpsDataParser.
 */
package com.melvilor.device.tps.command;

import com.melvilor.device.command.CommandParseType;

public class TpsTrimbleCommand extends TpsDataParser {
	@Override
	public CommandParseType  getParseType() {
		return CommandParseType.PARSE_TYPE_TPS_TRIMBLE;
	}
}
