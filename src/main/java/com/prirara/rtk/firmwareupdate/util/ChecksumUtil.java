package com.prirara.rtk.firmwareupdate.util;

import java.util.Locale;

public class ChecksumUtil {
	/**
	 * XOR of the characters between the leading '#' or '$' and '*', as two hex digits.
	 */
	public static String calculate(String sentence) {
		int end = sentence.indexOf('*');
		if (end < 0) {
			end = sentence.length();
		}
		int checksum = 0;
		for (int i = 1; i < end; i++) {
			checksum ^= sentence.charAt(i);
		}
		return String.format(Locale.US, "%02X", checksum & 0xFF);
	}

	/**
	 * XOR of all bytes.
	 */
	public static byte calculateByte(byte[] data) {
		byte checksum = 0;
		for (byte b : data) {
			checksum ^= b;
		}
		return checksum;
	}
}
