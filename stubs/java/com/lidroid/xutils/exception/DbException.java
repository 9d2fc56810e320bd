// Small working replacement of xUtils 2, written for this project from the app's calls.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	/**
	 * xUtils 2 also offers message-only and message-with-cause constructors.
	 */
	public DbException(Throwable cause) {
		super(cause);
	}
}
