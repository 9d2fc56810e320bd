/*
 * Builds a POST to PostChangePassword for a member session, with uid and token carried through
 * MemberBaseRequest. Callers fill phoneNo, oldPassword and newPassword through the setters.
 * getTextParams copies them to "phone_no", "pwd_old" and "pwd_new" and passes the map to
 * signRequest, and check requires all three to be non-empty.
 */
package com.zenlevio.internal.request.member;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.RequestCheckUtils;

import java.util.Map;

public class PostChangePasswordRequest extends MemberBaseRequest<String> {
    private String phoneNo;
    private String oldPassword;
    private String newPassword;

    public PostChangePasswordRequest(Context context, RequestCallBack<String> requestCallBack, String uid, String token) {
        super(context, requestCallBack, uid, token);
    }
    @Override
    public String getApiMethodName() {
        return "/api/mobile/service/PostChangePassword";
    }
    @Override
    public Map<String, String> getTextParams() {
        MLHashMap txtParams = new MLHashMap();
        txtParams.put("phone_no", this.phoneNo);
        txtParams.put("pwd_old", this.oldPassword);
        txtParams.put("pwd_new",this.newPassword);
        // Signing runs last, after all three entries are in the map. A parameter added after this
        // call would not be in the map that signRequest was given.
        signRequest(txtParams);
        return txtParams;
    }
    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(phoneNo, "phoneNo");
        RequestCheckUtils.checkNotEmpty(oldPassword, "oldPassword");
        RequestCheckUtils.checkNotEmpty(newPassword, "newPassword");
    }
    @Override
    public HttpRequest.HttpMethod getRequestMethod() {
        return HttpRequest.HttpMethod.POST;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
