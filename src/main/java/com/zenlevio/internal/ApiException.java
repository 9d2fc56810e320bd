/*
 * Checked exception whose message is the code and text joined by a colon; the code survives only
 * there, while getErrMsg returns the text alone.
 */
package com.zenlevio.internal;

/**
 * A request error with a code and a message.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = -3406713212934427761L;

	private String errMsg;

	public ApiException(String errCode, String errMsg) {
		super(errCode + ":" + errMsg);
		this.errMsg = errMsg;
	}

	public String getErrMsg() {
		return this.errMsg;
	}

}
