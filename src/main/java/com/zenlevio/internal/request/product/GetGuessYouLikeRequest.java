/*
 * Builds the GET request for the guess-you-like endpoint from three integers: a city, a page
 * number and a page size. Setters fill the fields, getTextParams copies them into a string map
 * under the keys city, page and rows, and check applies a lower bound of 1 to each.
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

public class GetGuessYouLikeRequest extends MLBaseRequest<String> {
	/**
	 * Boxed Integer fields stay null until their setter runs, so an unset value is distinct from
	 * zero.
	 */
	private Integer city;
	private Integer page;
	private Integer rows;

	public GetGuessYouLikeRequest(Context context,
			final RequestCallBack<String> callback) {
		super(context, callback);
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetGuessYouLike";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap txtParams = new MLHashMap();
		// MLHashMap's own put accepts the Integer values, so callers hand over numbers rather than
		// strings.
		txtParams.put("city", this.city);
		txtParams.put("page", this.page);
		txtParams.put("rows", this.rows);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Each field is checked against a minimum of 1; for example, page 0 or rows 0 falls below
		// that bound.
		RequestCheckUtils.checkMinValue(this.city, 1, "city");
		RequestCheckUtils.checkMinValue(this.page, 1, "page");
		RequestCheckUtils.checkMinValue(this.rows, 1, "rows");
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	public void setCity(Integer city) {
		this.city = city;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}

}
