/*
 * Sends an MLRequest through xUtils. check() runs first, and a rule failure goes straight to the
 * request's callback. Otherwise the text parameters and headers are copied into RequestParams, and
 * the call is sent asynchronously to the server base plus the request's path, with the result
 * delivered to the request's own callback.
 */
package com.zenlevio.internal;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.zenlevio.common.utils.LogUtil;

import java.util.Map;

public class BaseHttpClient {

	
	/**
	 * The zenlevio.server system property can override this base. The path appended later already
	 * starts with a slash, for example "/api/mobile/service/GetAreas".
	 */
	public static final String SERVER_URL = System.getProperty("zenlevio.server", "https://www.medical-service.example");
	
	public static <T> void doRequest(MLRequest<T> request){
		
		try {
			request.check();
		}catch(ApiRuleException e){
			LogUtil.logError(e.getErrMsg());
			// A request that fails check() is reported to onFailure at once, and is not sent.
			request.getRequestCallBack().onFailure(new HttpException(0, e.getErrMsg()), e.getErrMsg());
			return;
		}
		
		RequestParams params = new RequestParams();
		
		for (Map.Entry<String, String> entry : request.getTextParams().entrySet()){
			// Text params become query-string parameters whatever the HTTP method is.
			params.addQueryStringParameter(entry.getKey(), entry.getValue());
		}
		
		HttpUtils httpUtils = new HttpUtils();
		// A fresh HttpUtils is made per call with cache expiry 0, so a repeated GET is fetched
		// again instead of being answered from the xUtils cache.
		httpUtils.configCurrentHttpCacheExpiry(0);
		
		if (!request.getHeaderMap().isEmpty()){
			for (Map.Entry<String, String> entry : request.getHeaderMap().entrySet()){
				params.addHeader(entry.getKey(), entry.getValue());
			}
		}
		
		httpUtils.send(request.getRequestMethod(), SERVER_URL + request.getApiMethodName(), params, request.getRequestCallBack());
		
	}
}
