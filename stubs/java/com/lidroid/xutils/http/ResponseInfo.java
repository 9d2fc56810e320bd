// Small working replacement of xUtils 2, written for this project from the app's calls.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result is carried, without xUtils' status code.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
