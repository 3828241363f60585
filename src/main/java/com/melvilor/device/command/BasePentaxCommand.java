package com.melvilor.device.command;

/**
 * Parser of the FOIF receivers; PentaxCommand uses it with its own antenna values.
 */
public class BasePentaxCommand extends DeviceManager {

    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_FOIF;
    }

    @Override
    public void parseResponse(String strResponse) {
    }
}
