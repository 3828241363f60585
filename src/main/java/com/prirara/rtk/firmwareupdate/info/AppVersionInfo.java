package com.prirara.rtk.firmwareupdate.info;

/**
 * A value the receiver reports.
 */
public class AppVersionInfo {
	private String value = "";

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
