package com.dorvedor.mon.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts names made of "dorvedor", optional whitespace, then one or more digits, with nothing
 * before or after.
 */
public final class DeviceNameValidator {
	private static final Pattern NAME_PATTERN = Pattern.compile("dorvedor\\s*\\d+");

	/**
	 * @param name the name to test; may be null.
	 * @return true if the lower-cased name matches the device name pattern; false otherwise.
	 */
	public static boolean isDeviceName(String name) {
		if (name == null) {
			return false;
		}
		// Lower-casing first makes the check case-insensitive: "DorveDor 10" and "DORVEDOR10" match,
		// "DorveDor" alone does not.
		final Matcher matcher = NAME_PATTERN.matcher(name.toLowerCase());
		return matcher.matches();
	}
}
