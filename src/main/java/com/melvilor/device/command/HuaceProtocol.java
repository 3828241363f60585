package com.melvilor.device.command;

/**
 * Parser of the Huace receivers. Their command set asks them nothing, so nothing of their
 * replies is kept.
 */
public class HuaceProtocol extends NmeaOnlyReceiver {
    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_HUACE;
    }
}
