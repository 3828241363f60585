package com.prirara.rtk.firmwareupdate.common;

/**
 * Result of a version check: whether a newer firmware exists, its version and notes.
 */
public interface OnUpdateCheckListener {
	void versionInfo(Boolean hasUpdate, String version, String info);

	void getVersionInfoFaill(int statusCode, String msg);
}
