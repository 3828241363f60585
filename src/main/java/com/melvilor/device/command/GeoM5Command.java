package com.melvilor.device.command;

/**
 * Parser of the GEO M5 family; it speaks the @GNSS dialect of the other GEO receivers.
 */
public class GeoM5Command extends GeoCommand {
    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_GEO_M5;
    }
}
