// Small working replacement of xUtils 2, written for this project from the app's calls.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/**
	 * Only query parameters and headers are kept here, whereas xUtils 2 RequestParams also holds
	 * body parameters and files.
	 */
	private final StringBuilder query = new StringBuilder();
	private final List<String[]> headers = new ArrayList<String[]>();

	/** A null value is left out. */
	public void addQueryStringParameter(String name, String value) {
		if (value == null) {
			return;
		}
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(encode(name)).append('=').append(encode(value));
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	/** The URL-encoded (UTF-8) query string, without '?'. */
	public String getQueryString() {
		return query.toString();
	}

	/** Name/value pairs in the order added. */
	public List<String[]> getHeaders() {
		return headers;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
