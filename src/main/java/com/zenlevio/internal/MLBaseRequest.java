/*
 * Holds the parts of MLRequest that the concrete requests share: the context, the callback and a
 * header map. The API path, the method, the parameters and check() are left to subclasses.
 */
package com.zenlevio.internal;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

public abstract class MLBaseRequest<T> implements MLRequest<T> {

	private Context context;
	
	private RequestCallBack<T> requestCallBack;
	
	/**
	 * getHeaderMap returns this map itself, so any header put into it before doRequest is sent. It
	 * starts empty, sized for two entries.
	 */
	protected Map<String, String> headerMap = new HashMap<String, String>(2);
	
	public MLBaseRequest(Context context, RequestCallBack<T> requestCallBack) {
		this.context = context;
		this.requestCallBack = requestCallBack;
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public RequestCallBack<T> getRequestCallBack() {
		return this.requestCallBack;
	}

	@Override
	public Map<String, String> getHeaderMap() {
		return this.headerMap;
	}
	

}
