package com.prirara.rtk.firmwareupdate.common;

/**
 * Receives the bytes to send to the receiver during an update and the update's status.
 */
public interface OnCommandResponseListener {
	/**
	 * @param state 1 start, 2 data packet, 3 end, 4 done
	 * @param percent progress of the data packets, -1 outside them
	 */
	void command(byte[] data, int state, int percent);

	void status(int statusCode, String msg);
}
