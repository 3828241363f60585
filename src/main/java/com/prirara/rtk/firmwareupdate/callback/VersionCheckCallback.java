package com.prirara.rtk.firmwareupdate.callback;

/**
 * The server's answer on the latest firmware: where to get it, its version, MD5 and notes.
 */
public interface VersionCheckCallback {
	void onVersionInfo(int statusCode, String url, String version, String md5, String info);

	void onCheckFailed(int statusCode, String msg);
}
