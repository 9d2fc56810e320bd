/*
 * Builds a GET call to the GetPersonInfo endpoint for a member whose uid and token are passed to
 * MemberBaseRequest. The caller sets phoneNo first. getTextParams then puts it under "phone_no"
 * and hands the map to signRequest, while check requires phoneNo to be non-empty.
 */
package com.zenlevio.internal.request.member;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.RequestCheckUtils;

import java.util.Map;

public class GetPersonInfo extends MemberBaseRequest<String> {
    private String phoneNo;

    public GetPersonInfo(Context context, RequestCallBack<String> requestCallBack, String uid, String token) {
        super(context, requestCallBack, uid, token);
    }
    @Override
    public String getApiMethodName() {
        return "/api/mobile/service/GetPersonInfo";
    }
    @Override
    public Map<String, String> getTextParams() {
        MLHashMap txtParams = new MLHashMap();
        // This is put before signRequest runs, so the map it receives already holds phone_no.
        // phoneNo stays null until setPhoneNo is called.
        txtParams.put("phone_no", this.phoneNo);
        signRequest(txtParams);
        return txtParams;
    }
    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(phoneNo, "phoneNo");
    }
    @Override
    public HttpRequest.HttpMethod getRequestMethod() {
        return HttpRequest.HttpMethod.GET;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
