/*
 * Pulls resultStatus and memo out of a raw payment reply by string search. Call parseResult before
 * the getters, which return null until then.
 */
package com.zenlevio.common.alipay;

/**
 * A payment reply of the form resultStatus={...};memo={...};result={...}.
 */
public class Result {

	private String rawResult;
	private String resultCode;
	private String result;

	public Result(String rawResult) {
		this.rawResult = rawResult;
	}

	/**
	 * The code is resultStatus, the result shown to the user is memo.
	 */
	public void parseResult() {
		this.resultCode = getValue("resultStatus");
		this.result = getValue("memo");
	}

	/**
	 * Reads from just after "key={" to the next "};", or else to the last "}". For example,
	 * "resultStatus={9000};memo={}" gives "9000" and "", and a missing key gives null.
	 */
	private String getValue(String key) {
		String prefix = key + "={";
		int start = rawResult.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf('}');
		}
		return end < start ? null : rawResult.substring(start, end);
	}

	public String getResultCode() {
		return this.resultCode;
	}

	public String getResult() {
		return this.result;
	}

}
