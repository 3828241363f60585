package com.prirara.rtk.firmwareupdate.info;

/**
 * The receiver's answer to device.info.
 */
public class DeviceInfo {
	private boolean ok = false;
	private String value = "";

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
