package com.zenlevio.common.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * The app's one local database.
 */
public class MLDBUtils {

	private static final String DB_NAME = "zenlevio.db";

	private static DbUtils dbUtils;

	public static synchronized DbUtils getDbUtils(Context context) {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(context.getApplicationContext(), DB_NAME);
		}
		return dbUtils;
	}

}
