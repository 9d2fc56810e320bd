/*
 * Sends the phone number and the verification code the user entered to the PostCheckRegisterVerify
 * endpoint as a POST. It extends MLBaseRequest directly, so it takes no uid or token, and
 * getTextParams does not call signRequest. The map holds only "phone_no" and "verify", and check
 * requires both setters to have supplied non-empty values.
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

public class PostCheckRegisterVerifyRequest extends MLBaseRequest<String> {
    private String phoneNo;
    private String verify;

    public PostCheckRegisterVerifyRequest(Context context, RequestCallBack<String> requestCallBack) {
        super(context,requestCallBack);
    }
    @Override
    public String getApiMethodName() {
        return "/api/mobile/service/PostCheckRegisterVerify";
    }
    @Override
    public Map<String, String> getTextParams() {
        MLHashMap txtParams = new MLHashMap();
        txtParams.put("phone_no", phoneNo);
        // Both keys are put even if the setters were never called, because the fields stay null
        // until setPhoneNo and setVerify run.
        txtParams.put("verify", verify);

        return txtParams;
    }
    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(phoneNo, "phoneNo");
        RequestCheckUtils.checkNotEmpty(verify, "verify");
    }
    @Override
    public HttpRequest.HttpMethod getRequestMethod() {
        return HttpRequest.HttpMethod.POST;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }
}
