/*
 * Finds merchants near a position with a GET to GetMerchantsByPosition. The caller sets latitude
 * and longitude, check() confirms both are present, and getTextParams sends them under the shorter
 * keys lat and lng.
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
 * Get Merchants By Position request
 */
public class GetMerchantsByPositionRequest extends MLBaseRequest<String> {

	/**
	 * Boxed Double rather than double, so a coordinate that is never set stays null instead of
	 * becoming 0.0, and checkNotEmpty can then see it.
	 */
	private Double latitude;
	
	private Double longitude;
	
	public GetMerchantsByPositionRequest(Context context, RequestCallBack<String> requestCallBack) {
		super(context, requestCallBack);
	}

	@Override
	public String getApiMethodName() {
		return BASE_API_PATH + "GetMerchantsByPosition";
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap txtParams = new MLHashMap();
		// The server keys are "lat" and "lng", not the field names. These are the same keys
		// GetCityByPositionRequest sends.
		txtParams.put("lat", this.latitude);
		txtParams.put("lng", this.longitude);
		
		return txtParams;
	}
	

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	@Override
	public void check() throws ApiRuleException {
		// Both coordinates must be set; any value, south or west included, is a position.
		RequestCheckUtils.checkNotEmpty(this.latitude, "latitude");
		RequestCheckUtils.checkNotEmpty(this.longitude, "longitude");
	}

}
