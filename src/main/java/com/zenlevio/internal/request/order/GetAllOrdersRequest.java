/*
 * Fetches one page of a member's orders for a phone number from the GetAllOrders endpoint over
 * GET. The caller sets phoneNo, page and rows, check() applies rules to those three fields, and
 * getTextParams copies them into a map and passes it to signRequest. Since the fields are read
 * only when getTextParams runs, every setter must be called before the request is sent.
 */
package com.zenlevio.internal.request.order;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.RequestCheckUtils;
import com.zenlevio.internal.request.member.MemberBaseRequest;

import java.util.Map;

public class GetAllOrdersRequest extends MemberBaseRequest<String> {
	private String phoneNo;
	private Integer page;
	private Integer rows;

	public GetAllOrdersRequest(Context context,
			RequestCallBack<String> requestCallBack, String uid, String token) {
		super(context, requestCallBack, uid, token);
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetAllOrders";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap bizParams = new MLHashMap();
		// The wire key is snake_case "phone_no", not the field name.
		bizParams.put("phone_no", this.phoneNo);
		bizParams.put("page", this.page);
		bizParams.put("rows", this.rows);
		// Signing comes last so the map it receives already holds all three paging parameters.
		signRequest(bizParams);
		return bizParams;
	}

	/**
	 * phoneNo is passed to checkNotEmpty; page and rows each go to checkMinValue with a minimum of
	 * 1, so paging here counts from 1, not 0.
	 */
	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(this.phoneNo, "phoneNo");
		RequestCheckUtils.checkMinValue(this.page, 1, "page");
		RequestCheckUtils.checkMinValue(this.rows, 1, "rows");
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}
}
