/*
 * Builds a DELETE call to the DeleteUnpayOrder endpoint for a signed-in member, naming one order
 * by id together with an order state. Callers set both fields first, because getTextParams reads
 * them only when it runs; it then hands the filled map to signRequest.
 */
package com.zenlevio.internal.request.order;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.request.member.MemberBaseRequest;

import java.util.Map;

public class DeleteUnpayOrderRequest extends MemberBaseRequest<String> {
	/**
	 * Sent under the key "id"; no rule in check() looks at it.
	 */
	private String id;
	/**
	 * Sent under the key "orderState", the same spelling as the field.
	 */
	private String orderState;

	public DeleteUnpayOrderRequest(Context context,
			RequestCallBack<String> requestCallBack, String uid, String token) {
		super(context, requestCallBack, uid, token);
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/DeleteUnpayOrder";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap bizParams = new MLHashMap();
		bizParams.put("id", this.id);
		bizParams.put("orderState", this.orderState);
		// signRequest gets the map only after both keys are put, so whatever it adds is computed
		// with id and orderState already present.
		signRequest(bizParams);
		return bizParams;
	}

	/**
	 * No rule is applied here, so both fields go out exactly as the setters left them.
	 */
	@Override
	public void check() throws ApiRuleException {
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.DELETE;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
}
