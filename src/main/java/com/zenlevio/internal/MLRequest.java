/*
 * Contract read by BaseHttpClient.doRequest. It calls check() first, then getTextParams,
 * getHeaderMap, getRequestMethod, getApiMethodName and getRequestCallBack to build and send the
 * call.
 */
package com.zenlevio.internal;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

public interface MLRequest<T> {
	
	/**
	 * Implementations put this prefix before their method name to form the path appended to the
	 * server base.
	 */
	public final static String BASE_API_PATH = "/api/mobile/service/";
	
	public abstract String getApiMethodName();
	
	public abstract HttpRequest.HttpMethod getRequestMethod();
	
	public abstract Map<String, String> getTextParams();
	
	public abstract Context getContext();
	
	public abstract RequestCallBack<T> getRequestCallBack();
	
	public abstract Map<String, String> getHeaderMap();
	
	public abstract void check() throws ApiRuleException;

}
