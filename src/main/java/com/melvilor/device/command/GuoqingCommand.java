package com.melvilor.device.command;

/**
 * Parser of the Guoqing receivers; they answer in the @GNSS dialect of the GEO receivers.
 */
public class GuoqingCommand extends GeoCommand {
    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_GUOQING;
    }
}
