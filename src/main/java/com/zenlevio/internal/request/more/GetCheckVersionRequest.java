/*
 * Queries GetCheckVersion by GET with two values, "type" and "id", set through setType and setId.
 * check performs no validation, so getTextParams puts both keys even when a setter was never
 * called, which leaves that value null. It extends MLBaseRequest and sends the map unsigned.
 */
package com.zenlevio.internal.request.more;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.MLBaseRequest;

import java.util.Map;

public class GetCheckVersionRequest extends MLBaseRequest<String> {

    /**
     * Both fields are plain strings with no default, and only getTextParams reads them.
     */
    private String type;
    private String id;

    public GetCheckVersionRequest(Context context, RequestCallBack<String> requestCallBack) {
        super(context,requestCallBack);
    }
    @Override
    public String getApiMethodName() {
        return "/api/mobile/service/GetCheckVersion";
    }
    @Override
    public Map<String, String> getTextParams() {
        MLHashMap txtParams = new MLHashMap();
        txtParams.put("type", type);
        txtParams.put("id",id);
        return txtParams;
    }
    @Override
    public void check() throws ApiRuleException {

    }
    @Override
    public HttpRequest.HttpMethod getRequestMethod() {
        return HttpRequest.HttpMethod.GET;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }
}
