/*
 * Searches the product list over GET with seven parameters: city, category, search term, area,
 * sort order, page and page size. Setters fill the fields, and getTextParams copies all seven into
 * a map. check enforces a minimum of 1 on city, page and rows only. Category, searchterm, area and
 * orderBy are never checked, so check does not reject them when they are left null.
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

public class GetProductsRequest extends MLBaseRequest<String> {
	private Integer city;
	private String category;
	private String searchterm;
	/**
	 * Sent under the key areacode, not area.
	 */
	private String area;
	/**
	 * Sent under the lowercase key orderby.
	 */
	private Integer orderBy;
	private Integer page;
	private Integer rows;

	public GetProductsRequest(Context context,
			final RequestCallBack<String> callback) {
		super(context, callback);
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetProducts";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap txtParams = new MLHashMap();
		txtParams.put("city", this.city);
		txtParams.put("category", this.category);
		txtParams.put("searchterm", this.searchterm);
		// The map key differs from the field name, and the request carries only the key; renaming
		// the field does not change it.
		txtParams.put("areacode", this.area);
		txtParams.put("orderby", this.orderBy);
		txtParams.put("page", this.page);
		txtParams.put("rows", this.rows);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Only these three fields have rules. For example, a request with city 3, page 1 and rows
		// 20 and nothing else set passes check, since the three text fields and the sort field are
		// never tested.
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

	public void setCategory(String category) {
		this.category = category;
	}

	public void setSearchterm(String searchterm) {
		this.searchterm = searchterm;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setOrderBy(Integer orderBy) {
		this.orderBy = orderBy;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}

}
