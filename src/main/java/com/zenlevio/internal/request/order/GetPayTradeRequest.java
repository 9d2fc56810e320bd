package com.zenlevio.internal.request.order;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.request.member.MemberBaseRequest;

import java.util.Map;

/**
 * Calls the GetPayTrade endpoint over GET with an order id and a payment-way value for a signed-in
 * member. Both fields are set by the caller and are read only when getTextParams builds the map,
 * which is then passed to signRequest. check() enforces nothing, so both values are sent as the
 * setters left them.
 */
public class GetPayTradeRequest extends MemberBaseRequest<String> {
	private String id;
	/**
	 * Sent under the key "payway", in the same lower-case spelling as the field.
	 */
	private String payway;

	public GetPayTradeRequest(Context context,
			RequestCallBack<String> requestCallBack, String uid, String token) {
		super(context, requestCallBack, uid, token);
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetPayTrade";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap bizParams = new MLHashMap();
		bizParams.put("id", this.id);
		bizParams.put("payway", this.payway);
		// Runs after both keys are put, so signRequest sees id and payway together.
		signRequest(bizParams);
		return bizParams;
	}

	@Override
	public void check() throws ApiRuleException {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}
}
