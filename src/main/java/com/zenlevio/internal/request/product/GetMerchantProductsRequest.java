/*
 * Requests one page of a merchant's products over GET, identified by a string id and paged by two
 * integers. The three setters store the values, and getTextParams maps them to the keys id, page
 * and rows. check needs a non-empty id plus page and rows of at least 1. All three fields begin as
 * null.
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

public class GetMerchantProductsRequest extends MLBaseRequest<String> {
	private String id;
	private Integer page;
	private Integer rows;

	public GetMerchantProductsRequest(Context context,
			final RequestCallBack<String> callback) {
		super(context, callback);
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetMerchantProducts";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap txtParams = new MLHashMap();
		// The keys are literal strings equal to the field names, and the request carries these
		// strings, not the setter names.
		txtParams.put("id", this.id);
		txtParams.put("page", this.page);
		txtParams.put("rows", this.rows);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// The id is tested for emptiness, while page and rows get a numeric floor, matching their
		// String and Integer types.
		RequestCheckUtils.checkNotEmpty(this.id, "id");
		RequestCheckUtils.checkMinValue(this.page, 1, "page");
		RequestCheckUtils.checkMinValue(this.rows, 1, "rows");
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}

}
