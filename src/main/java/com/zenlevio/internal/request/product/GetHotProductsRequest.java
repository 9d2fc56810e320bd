/*
 * Describes the GET call for the hot products endpoint, filtered by one integer city value. The
 * caller sets the city, getTextParams sends it under the key city, and check holds it to a minimum
 * of 1.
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

public class GetHotProductsRequest extends MLBaseRequest<String> {
	/**
	 * Boxed, so a city that was never set stays null rather than defaulting to 0.
	 */
	private Integer city;

	public GetHotProductsRequest(Context context,
			final RequestCallBack<String> callback) {
		super(context, callback);
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetHotProducts";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap txtParams = new MLHashMap();
		txtParams.put("city", this.city);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// With a bound of 1, a city of 0 (the primitive default) is not a valid choice.
		RequestCheckUtils.checkMinValue(this.city, 1, "city");
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	public void setCity(Integer city) {
		this.city = city;
	}

}
