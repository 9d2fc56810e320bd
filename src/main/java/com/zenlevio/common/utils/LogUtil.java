/*
 * Writes debug-only error and warning lines under one tag.
 */
package com.zenlevio.common.utils;

import android.util.Log;

import com.zenlevio.ui.BuildConfig;

/**
 * Logs only in debug builds. The message is formatted only when arguments are given.
 */
public class LogUtil {

	private static final String TAG = "zenlevio";

	public static void logError(String format, Object... args) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, format(format, args));
		}
	}

	/**
	 * Passing a Throwable selects this overload over the varargs one, so the stack trace is kept.
	 */
	public static void logError(String msg, Throwable tr) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, msg, tr);
		}
	}

	public static void logWarn(String format, Object... args) {
		if (BuildConfig.DEBUG) {
			Log.w(TAG, format(format, args));
		}
	}

	/**
	 * With no args the text is not run through String.format, so a "%" in it is kept as is and
	 * null prints as "null".
	 */
	private static String format(String format, Object... args) {
		return args.length == 0 ? String.valueOf(format) : String.format(format, args);
	}

}
