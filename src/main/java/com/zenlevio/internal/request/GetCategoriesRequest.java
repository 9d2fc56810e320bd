/*
 * Builds a GET to GetCategories for one city id. setCity must be called before doRequest, because
 * check() validates the id before anything is sent.
 */
package com.zenlevio.internal.request;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.MLBaseRequest;
import com.zenlevio.internal.RequestCheckUtils;

import java.util.Map;

/**
 * Get Categories request
 */
public class GetCategoriesRequest extends MLBaseRequest<String> {

	/**
	 * Boxed Integer, null until setCity is called. getTextParams sends it under the key "city".
	 */
	private Integer city;
	
	public GetCategoriesRequest(Context context, RequestCallBack<String> requestCallBack) {
		super(context, requestCallBack);
	}

	@Override
	public String getApiMethodName() {
		return BASE_API_PATH + "GetCategories";
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap txtParams = new MLHashMap();
		txtParams.put("city", this.city);
		
		return txtParams;
	}

	public void setCity(Integer city) {
		this.city = city;
	}

	@Override
	public void check() throws ApiRuleException {
		// A city that fails this check is logged, and doRequest hands it to the callback's
		// onFailure as an HttpException with code 0, without any network call.
		RequestCheckUtils.checkMinValue(this.city, 1, "ctiy");
	}

}
