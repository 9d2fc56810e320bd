/*
 * Asks the GetOrderProduct endpoint, over GET, for data tied to one order id on behalf of a
 * signed-in member. setId must be called first: check() passes the id to checkNotEmpty, and
 * getTextParams puts it in the map under "id" before handing that map to signRequest.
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

public class GetOrderProductRequest extends MemberBaseRequest<String> {
	private String id;

	public GetOrderProductRequest(Context context,
			RequestCallBack<String> requestCallBack, String uid, String token) {
		super(context, requestCallBack, uid, token);
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetOrderProduct";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap bizParams = new MLHashMap();
		bizParams.put("id", this.id);
		// Called after the id is put, so the map signRequest receives already holds the only
		// business parameter.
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
