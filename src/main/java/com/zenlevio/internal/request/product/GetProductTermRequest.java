/*
 * Builds the GET call for a product's terms, naming the product by one string id. The value stored
 * by setId is the only parameter and is sent under the key id. check holds it to be non-empty.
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

public class GetProductTermRequest extends MLBaseRequest<String> {
	/**
	 * Null until setId assigns it.
	 */
	private String id;

	public GetProductTermRequest(Context context,
			final RequestCallBack<String> callback) {
		super(context, callback);
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetProductTerm";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap txtParams = new MLHashMap();
		txtParams.put("id", this.id);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// No other value is validated, since id is the request's only input.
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
