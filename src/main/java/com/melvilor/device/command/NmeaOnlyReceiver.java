package com.melvilor.device.command;

/**
 * A receiver that only streams NMEA: nothing of its replies is kept.
 */
public class NmeaOnlyReceiver extends DeviceManager {
    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_UNKNOWN;
    }

    @Override
    public void parseResponse(String line) {
    }
}
