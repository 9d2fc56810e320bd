package com.zenlevio.internal.request.order;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.RequestCheckUtils;
import com.zenlevio.internal.request.member.MemberBaseRequest;

import java.util.Map;

/**
 * Requests the GetPayOrder endpoint over GET for one order id, on behalf of a signed-in member.
 * setId must run before sending; check() passes the id to checkNotEmpty, and getTextParams writes
 * it under "id" and then gives the map to signRequest. The parameters are the same as in
 * GetOrderRequest; only the path and the response differ.
 */
public class GetPayOrderRequest extends MemberBaseRequest<String> {
	private String id;

	public GetPayOrderRequest(Context context,
			RequestCallBack<String> requestCallBack, String uid, String token) {
		super(context, requestCallBack, uid, token);
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetPayOrder";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap bizParams = new MLHashMap();
		bizParams.put("id", this.id);
		// Putting the id before this call means the signed map includes it.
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
