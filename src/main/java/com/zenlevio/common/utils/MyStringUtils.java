/*
 * Small null-tolerant conversions of text and numbers.
 */
package com.zenlevio.common.utils;

import java.util.Locale;

public class MyStringUtils {

	/**
	 * The trimmed String form, or null when the value is null or blank.
	 */
	public static String trimToNull(Object value) {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		return text.length() == 0 ? null : text;
	}

	/**
	 * Two decimals, e.g. 12.5 gives "12.50"; null gives "".
	 */
	public static String formatToPrice(Double price) {
		// Locale.US keeps the decimal separator a "." whatever the device language.
		return price == null ? "" : String.format(Locale.US, "%.2f", price);
	}

	/**
	 * Text that is not a number gives 0.
	 */
	public static Integer toInteger(String text) {
		// Null, " 12", "12.5" and values past Integer.MAX_VALUE all throw NumberFormatException
		// here, so each gives 0.
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
