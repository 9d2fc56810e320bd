/*
 * Shared helpers for the app preferences file, dp-to-pixel conversion, server URL building and MD5
 * hex digests.
 */
package com.zenlevio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlevio.internal.BaseHttpClient;

import java.security.MessageDigest;

public class Utils {

	private static final String PREFERENCES_NAME = "zenlevio";

	/**
	 * The one preferences file of the app: city, login and period settings, current position.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
		// 0.5 gives 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * A relative path is put after the server URL; null or an absolute URL is returned as it is.
	 */
	public static String getFullUrl(String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// A leading slash is added only when missing, so "img/a.png" and "/img/a.png" give the
		// same URL.
		return BaseHttpClient.SERVER_URL + (url.startsWith("/") ? url : "/" + url);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String getMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including null text, comes out as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

}
