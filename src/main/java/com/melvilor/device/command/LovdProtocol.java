/*
 * NmeaOnlyReceiver variant for PARSE_TYPE_LOVD that reports PPP support and registers two PPP
 * sources.
 */
package com.melvilor.device.command;

import app.survey.config.PppSourceItem;

public class LovdProtocol extends NmeaOnlyReceiver {
	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_LOVD;
	}

    @Override
    public boolean hasPpp() {
        return true;
    }

	@Override
	public void initialize() {
		super.initialize();
		// pppSources is reached through the class, so it is shared; clearing first stops repeated
		// initialize calls from adding duplicate entries.
		DeviceManager.pppSources.clear();
		DeviceManager.pppSources.add(new PppSourceItem("B2b", 1));
		DeviceManager.pppSources.add(new PppSourceItem("E6-has", 2));
	}
}
