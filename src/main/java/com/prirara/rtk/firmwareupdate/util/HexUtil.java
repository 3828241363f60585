package com.prirara.rtk.firmwareupdate.util;

public class HexUtil {
	private static final char[] LOWER = "0123456789abcdef".toCharArray();
	private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

	public static String toHexString(byte[] data, boolean upperCase) {
		char[] digits = upperCase ? UPPER : LOWER;
		StringBuilder builder = new StringBuilder(data.length * 2);
		for (byte b : data) {
			builder.append(digits[(b >> 4) & 0x0F]).append(digits[b & 0x0F]);
		}
		return builder.toString();
	}
}
