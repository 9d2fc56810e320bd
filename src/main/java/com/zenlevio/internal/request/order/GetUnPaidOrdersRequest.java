/*
 * Fetches one page of a member's unpaid orders for a phone number from the GetUnPaidOrders
 * endpoint over GET. The caller sets phoneNo, page and rows; check() applies the rules to them,
 * and getTextParams maps them under snake_case keys and passes the map to signRequest. All three
 * fields are read only when the request is built, so every setter must be called first.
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

public class GetUnPaidOrdersRequest extends MemberBaseRequest<String> {
	private String phoneNo;
	private Integer page;
	private Integer rows;

	public GetUnPaidOrdersRequest(Context context,
			RequestCallBack<String> requestCallBack, String uid, String token) {
		super(context, requestCallBack, uid, token);
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.GET;
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/GetUnPaidOrders";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap bizParams = new MLHashMap();
		// The field phoneNo is sent as "phone_no".
		bizParams.put("phone_no", this.phoneNo);
		bizParams.put("page", this.page);
		bizParams.put("rows", this.rows);
		// Signing follows all three puts, so the map it receives is complete.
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
