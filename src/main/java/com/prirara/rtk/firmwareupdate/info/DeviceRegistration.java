package com.prirara.rtk.firmwareupdate.info;

/**
 * The receiver's answer to device.regi: the result, the value and what follows.
 */
public class DeviceRegistration {
	private String result = "";
	private String value = "";
	private String extra = "";

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
