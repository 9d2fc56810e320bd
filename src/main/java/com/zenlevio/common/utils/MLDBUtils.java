/*
 * Opens the app's local database by a fixed file name.
 */
package com.zenlevio.common.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * The app's one local database.
 */
public class MLDBUtils {

	private static final String DB_NAME = "zenlevio.db";

	/**
	 * DbUtils.create keeps one instance per database file.
	 */
	public static DbUtils getDbUtils(Context context) {
		// The application context is passed so the returned instance does not keep the caller's
		// Activity.
		return DbUtils.create(context.getApplicationContext(), DB_NAME);
	}

}
