package com.prirara.rtk.firmwareupdate.util;

public class VersionUtil {
	/**
	 * The digits of a version text as one number ("V1.2.3" gives 123); 0 without digits.
	 */
	public static int parseVersion(String version) {
		String digits = version == null ? "" : version.replaceAll("[^0-9]", "");
		if (digits.isEmpty()) {
			return 0;
		}
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
