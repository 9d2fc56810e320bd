/*
 * Registers a new account by POSTing the phone number, password and verification code to
 * PostRegister. It extends MLBaseRequest and sends the map without signRequest. Callers set all
 * three fields before sending, and check requires each to be non-empty. getTextParams sends
 * password under the "pwd" key, the same key PostLoginRequest uses.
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

public class PostRegisterRequest extends MLBaseRequest<String> {
    private String phoneNo;
    private String password;
    private String verify;

    public PostRegisterRequest(Context context, RequestCallBack<String> requestCallBack) {
        super(context,requestCallBack);
    }
    @Override
    public String getApiMethodName() {
        return "/api/mobile/service/PostRegister";
    }
    @Override
    public Map<String, String> getTextParams() {
        MLHashMap txtParams = new MLHashMap();
        txtParams.put("phone_no", phoneNo);
        txtParams.put("pwd", password);
        txtParams.put("verify",verify);
        return txtParams;
    }
    @Override
    public void check() throws ApiRuleException {
        // Every field that getTextParams sends is checked here, so none of this request's
        // parameters is optional.
        RequestCheckUtils.checkNotEmpty(phoneNo, "phoneNo");
        RequestCheckUtils.checkNotEmpty(password, "password");
        RequestCheckUtils.checkNotEmpty(verify, "verify");
    }
    @Override
    public HttpRequest.HttpMethod getRequestMethod() {
        return HttpRequest.HttpMethod.POST;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }
}
