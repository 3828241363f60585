package com.melvilor.device.command;

/**
 * The "$sta-s" status packets of the GoodSurvey K6. Their layout is given nowhere in the app, so a
 * packet is only taken off the stream and nothing of it is kept.
 */
public class StaDataParser {
    public static void parse(byte[] payload, int length) {
    }
}
