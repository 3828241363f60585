package com.melvilor.device.tps.command;

import com.melvilor.device.command.CommandParseType;

/**
 * Only the parse type differs; all parsing is inherited from TpsAsciiParser.
 */
public class TpsSouthCommand extends TpsAsciiParser {

	@Override
	public CommandParseType getParseType() {
		return  CommandParseType.PARSE_TYPE_TPS_SOUTH;
	}	

}
