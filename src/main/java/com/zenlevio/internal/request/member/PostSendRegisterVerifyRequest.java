/*
 * Asks the PostSendRegisterVerify endpoint, by POST, to issue a registration verification code for
 * one phone number. Its single "phone_no" parameter uses the same key that
 * PostCheckRegisterVerifyRequest and PostRegisterRequest send. No uid or token is involved and no
 * signRequest call is made. check only requires phoneNo to be non-empty.
 */
package com.zenlevio.internal.request.member;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.MLBaseRequest;
import com.zenlevio.internal.RequestCheckUtils;

import java.util.Map;

public class PostSendRegisterVerifyRequest extends MLBaseRequest<String> {
    private String phoneNo;

    public PostSendRegisterVerifyRequest(Context context, RequestCallBack<String> requestCallBack) {
        super(context,requestCallBack);
    }
    @Override
    public String getApiMethodName() {
        return "/api/mobile/service/PostSendRegisterVerify";
    }
    @Override
    public Map<String, String> getTextParams() {
        MLHashMap txtParams = new MLHashMap();
        txtParams.put("phone_no", phoneNo);
        return txtParams;
    }
    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(phoneNo, "phoneNo");
    }
    @Override
    public HttpRequest.HttpMethod getRequestMethod() {
        return HttpRequest.HttpMethod.POST;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
