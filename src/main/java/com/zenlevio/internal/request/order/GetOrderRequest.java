/*
 * Fetches a single order by id from the GetOrder endpoint over GET for a signed-in member. The
 * caller sets the id; check() passes it to checkNotEmpty, and getTextParams places it under "id"
 * before passing the map to signRequest. It carries the same parameters as the other single-id
 * lookups, so only the endpoint path differs.
 */
package com.zenlevio.internal.request.order;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.RequestCheckUtils;
import com.zenlevio.internal.request.member.MemberBaseRequest;

import java.util.Map;

public class GetOrderRequest extends MemberBaseRequest<String> {
	private String id;

	public GetOrderRequest(Context context,
			RequestCallBack<String> requestCallBack, String uid, String token) {
		super(context, requestCallBack, uid, token);
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetOrder";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap bizParams = new MLHashMap();
		bizParams.put("id", this.id);
		// Signing happens only after the id is in the map.
		signRequest(bizParams);
		return bizParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(this.id, "id");
	}

	public void setId(String id) {
		this.id = id;
	}
}
