/*
 * Reports the TPS F310 parse type; all data handling comes from TpsDataParser.
 */
package com.melvilor.device.tps.command;

import com.melvilor.device.command.CommandParseType;

public class TpsF310Parser extends TpsDataParser
{

	@Override
	public CommandParseType getParseType()
	{
		return CommandParseType.PARSE_TYPE_TPS_F310;
	}

}
