/*
 * Fetches the disclaimer text with a GET to GetDisclaimer, built the same way as
 * GetAboutUsRequest. No parameters are sent: getTextParams returns a new empty MLHashMap, check is
 * empty, and there are no setters, so the object needs nothing beyond its constructor arguments.
 */
package com.zenlevio.internal.request.more;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.MLBaseRequest;

import java.util.Map;

public class GetDisclaimerRequest extends MLBaseRequest<String> {
    public GetDisclaimerRequest(Context context, RequestCallBack<String> requestCallBack) {
        super(context,requestCallBack);
    }
    @Override
    public String getApiMethodName() {
        return "/api/mobile/service/GetDisclaimer";
    }
    @Override
    public Map<String, String> getTextParams() {
        return new MLHashMap();
    }
    @Override
    public void check() throws ApiRuleException {

    }
    @Override
    public HttpRequest.HttpMethod getRequestMethod() {
        return HttpRequest.HttpMethod.GET;
    }
}
