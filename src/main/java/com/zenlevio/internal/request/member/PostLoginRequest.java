/*
 * Posts login credentials to PostLogin. It extends MLBaseRequest with only a context and callback,
 * and getTextParams sends "uid" and "pwd" without calling signRequest. The setters must run first,
 * because check tests both fields with RequestCheckUtils.checkNotEmpty and getTextParams reads
 * them as they stand.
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

public class PostLoginRequest extends MLBaseRequest<String> {
    /**
     * The login identifier set by setUid. It is a field of this class, not the uid that
     * MemberBaseRequest takes in its constructor.
     */
    private String uid;
    private String pwd;

    public PostLoginRequest(Context context, RequestCallBack<String> requestCallBack) {
        super(context,requestCallBack);
    }
    @Override
    public String getApiMethodName() {
        return "/api/mobile/service/PostLogin";
    }
    @Override
    public Map<String, String> getTextParams() {
        MLHashMap txtParams = new MLHashMap();
        txtParams.put("uid", uid);
        txtParams.put("pwd", pwd);
        return txtParams;
    }
    @Override
    public void check() throws ApiRuleException {
        RequestCheckUtils.checkNotEmpty(uid, "uid");
        RequestCheckUtils.checkNotEmpty(pwd, "pwd");
    }
    @Override
    public HttpRequest.HttpMethod getRequestMethod() {
        return HttpRequest.HttpMethod.POST;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
