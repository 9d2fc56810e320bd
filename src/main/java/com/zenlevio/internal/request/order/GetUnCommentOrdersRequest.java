/*
 * Pages through a member's orders for a phone number from the GetUnCommentOrders endpoint over
 * GET. The caller sets phoneNo, page and rows; check() applies rules to them, and getTextParams
 * maps them to wire keys, adds a timestamp and signs the map. Among these order requests, this one
 * alone puts a time value into its parameters.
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

public class GetUnCommentOrdersRequest extends MemberBaseRequest<String> {
	private String phoneNo;
	private Integer page;
	private Integer rows;

	public GetUnCommentOrdersRequest(Context context,
			RequestCallBack<String> requestCallBack, String uid, String token) {
		super(context, requestCallBack, uid, token);
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetUnCommentOrders";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap bizParams = new MLHashMap();
		bizParams.put("phone_no", this.phoneNo);
		bizParams.put("page", this.page);
		bizParams.put("rows", this.rows);
		// Stamped from System.currentTimeMillis() each time getTextParams runs, so two calls made
		// a second apart produce maps whose datatime values differ by about 1000. It is put before
		// signRequest, so the signed map includes it.
		bizParams.put("datatime", System.currentTimeMillis());
		signRequest(bizParams);
		return bizParams;
	}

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
