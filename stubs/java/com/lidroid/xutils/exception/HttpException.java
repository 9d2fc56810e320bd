// Small working replacement of xUtils 2, written for this project from the app's calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	/**
	 * xUtils 2 also offers constructors without a code or with a cause.
	 */
	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status, 0 when nothing answered. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
