/*
 * Requests the hot-city list with a parameterless GET to GetHotCitys.
 */
package com.zenlevio.internal.request;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.MLBaseRequest;

import java.util.Map;

/**
 * Get Hot Citys request
 */
public class GetHotCitysRequest extends MLBaseRequest<String> {

	public GetHotCitysRequest(Context context, RequestCallBack<String> requestCallBack) {
		super(context, requestCallBack);
	}

	@Override
	public String getApiMethodName() {
		return BASE_API_PATH + "GetHotCitys";
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	@Override
	public Map<String, String> getTextParams() {
		// A new empty map is returned on each call, so doRequest adds no query parameters.
		return new MLHashMap();
	}

	/**
	 * Never throws, so doRequest always sends this request.
	 */
	@Override
	public void check() throws ApiRuleException {
		
	}

}
