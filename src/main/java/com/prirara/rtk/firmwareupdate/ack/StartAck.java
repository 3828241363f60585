package com.prirara.rtk.firmwareupdate.ack;

/**
 * The receiver's answer to one firmware update step: OK or not.
 */
public class StartAck {
	private boolean ok = false;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}
}
