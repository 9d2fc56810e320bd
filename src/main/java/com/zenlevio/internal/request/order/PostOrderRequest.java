/*
 * Places an order over POST through the PostOrder endpoint for a signed-in member, naming a phone
 * number, a product, a quantity and an optional extra value. The caller sets these fields; check()
 * applies rules to the first three, and getTextParams maps all four to snake_case keys and passes
 * the map to signRequest. Because getTextParams reads the fields when it runs, every setter must
 * be called before the request is sent.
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

public class PostOrderRequest extends MemberBaseRequest<String> {
	private String phoneNo;
	private String productId;
	private Integer qty;
	/**
	 * Sent as "appendant"; check() has no rule for it, so it may be null or empty.
	 */
	private String appendant;

	public PostOrderRequest(Context context,
			RequestCallBack<String> requestCallBack, String uid, String token) {
		super(context, requestCallBack, uid, token);
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.POST;
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/PostOrder";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap bizParams = new MLHashMap();
		// Field names become snake_case keys: phoneNo as "phone_no" and productId as "product_id".
		bizParams.put("phone_no", this.phoneNo);
		bizParams.put("product_id", this.productId);
		bizParams.put("qty", this.qty);
		bizParams.put("appendant", this.appendant);
		// Signing comes after all four puts, so it covers the quantity and the appendant too.
		signRequest(bizParams);
		return bizParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(this.phoneNo, "phoneNo");
		RequestCheckUtils.checkNotEmpty(this.productId, "productId");
		RequestCheckUtils.checkMinValue(this.qty, 1, "qty");
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public void setAppendant(String appendant) {
		this.appendant = appendant;
	}
}
