/*
 * Describes one GET call to the appendant agreement endpoint, keyed by a single id string. A
 * caller builds it with a context and a string callback and sets the id. The inherited request
 * code then reads the path, the method, the parameter map and the check from the overrides below.
 */
package com.zenlevio.internal.request.product;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.MLBaseRequest;
import com.zenlevio.internal.RequestCheckUtils;

import java.util.Map;

public class GetAppendantAgreementRequest extends MLBaseRequest<String> {
	/**
	 * Starts as null, and setId is the only place it is assigned.
	 */
	private String id;

	public GetAppendantAgreementRequest(Context context,
			final RequestCallBack<String> callback) {
		super(context, callback);
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetAppendantAgreement";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap txtParams = new MLHashMap();
		txtParams.put("id", this.id);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// The id is the only value validated; check() declares ApiRuleException for a failed rule.
		RequestCheckUtils.checkNotEmpty(this.id, "id");
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	public void setId(String id) {
		this.id = id;
	}

}
