/*
 * Base for member requests that keeps the uid and token given at construction. A subclass must
 * call signRequest only after every other parameter is in its map, since anything added later is
 * not covered by the sign.
 */
package com.zenlevio.internal.request.member;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.internal.MLBaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * A request of a logged-in member, signed with the member's uid and token.
 */
public abstract class MemberBaseRequest<T> extends MLBaseRequest<T> {

	private String uid;

	private String token;

	public MemberBaseRequest(Context context, RequestCallBack<T> requestCallBack, String uid, String token) {
		super(context, requestCallBack);
		this.uid = uid;
		this.token = token;
	}

	/**
	 * Adds uid and sign = md5 of the non-null params sorted by key as "k=v&k=v" followed by the
	 * token. The token itself is not sent.
	 */
	protected void signRequest(Map<String, String> params) {
		params.put("uid", this.uid);
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy orders keys by String.compareTo, and uid is already in the map, so it
		// is signed too; e.g. {b=2, a=1} with uid u signs "a=1&b=2&uid=u" followed by the token. A
		// null key would make this copy throw NullPointerException.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (entry.getValue() != null) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		sb.append(this.token);
		params.put("sign", Utils.getMd5(sb.toString()));
	}

}
