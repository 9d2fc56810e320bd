/*
 * Describes the GET call that loads one product's details by its string id. setId fills the only
 * field, getTextParams sends it as id, and check requires it to be non-empty.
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

public class GetProductDetailRequest extends MLBaseRequest<String> {
	/**
	 * Stays null unless setId is called, so check sees an unset id as null.
	 */
	private String id;

	public GetProductDetailRequest(Context context,
			final RequestCallBack<String> callback) {
		super(context, callback);
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetProductDetail";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap txtParams = new MLHashMap();
		// The map holds just this one entry.
		txtParams.put("id", this.id);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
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
