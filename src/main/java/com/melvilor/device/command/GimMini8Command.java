package com.melvilor.device.command;

/**
 * Parser of the Mini 8. Their command set asks them nothing, so nothing of their
 * replies is kept.
 */
public class GimMini8Command extends NmeaOnlyReceiver {
    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_GIM_MINI_8;
    }
}
