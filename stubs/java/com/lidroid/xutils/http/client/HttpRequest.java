// Small working replacement of xUtils 2, written for this project from the app's calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * xUtils 2 also lists PUT, HEAD and more.
		 */
		GET, POST, DELETE
	}
}
