package com.zenlevio.ui;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
