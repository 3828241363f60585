package com.melvilor.device.command;

/**
 * Parser of the Da Dao receivers. Their command set asks them nothing, so nothing of their
 * replies is kept.
 */
public class DaDaoCommand extends NmeaOnlyReceiver {
    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_DA_DAO;
    }
}
