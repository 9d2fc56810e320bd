/*
 * Signals that a request broke a rule in MLRequest.check(), carrying an error code and message
 * through ApiException.
 */
package com.zenlevio.internal;

public class ApiRuleException extends ApiException{

	private static final long serialVersionUID = 5421727812418264119L;

	public ApiRuleException(String errCode, String errMsg) {
		super(errCode, errMsg);
	}

}
