/*
 * Asks GetCityByPosition which city contains a coordinate, sending lat and lng as GET query
 * parameters.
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
 * Get City By Position request
 */
public class GetCityByPositionRequest extends MLBaseRequest<String> {

	/**
	 * Primitive doubles default to 0.0, so a request whose setters were never called still sends
	 * lat and lng as zero.
	 */
	private double lat;
	private double lng;
	
	public GetCityByPositionRequest(Context context, RequestCallBack<String> requestCallBack) {
		super(context, requestCallBack);
	}

	@Override
	public String getApiMethodName() {
		return BASE_API_PATH + "GetCityByPosition";
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap txtParams = new MLHashMap();
		txtParams.put("lat", this.lat);
		txtParams.put("lng", this.lng);
		
		return txtParams;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * No validation here. GetMerchantsByPositionRequest uses boxed coordinates and checks them,
	 * but this request always passes check() and is always sent.
	 */
	@Override
	public void check() throws ApiRuleException {
		
	}

	
}
