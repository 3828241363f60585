package com.prirara.rtk.firmwareupdate.callback;

import java.util.List;

/**
 * The downloaded firmware, cut into command packets, or why there is none.
 */
public interface DownloadCallback {
	void onError(int statusCode, String msg);

	void onPacketsReady(List<byte[]> packets, byte[] digest, int fullSize);
}
