/*
 * Shows a product's term information as HTML in a WebView. onCreate reads the id and sets up the
 * title bar and the WebView, then requestProductItem shows progress and fetches a JSON object
 * whose html entry is loaded into the WebView. A failure dismisses the progress indicator and
 * shows a network-error toast.
 */
package com.zenlevio.ui.product;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.MyStringUtils;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.product.GetProductTermRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@ContentView(R.layout.activity_product_information)
public class ProductInformationActivity extends BaseActivity {
    @ViewInject(android.R.id.title)
    private TextView titleText;

    @ViewInject(R.id.back_btn)
    private Button backBtn;

    @ViewInject(R.id.content)
    private WebView contentWeb;

    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // The id is not checked here; a missing or blank one becomes null and is sent as is.
        id = StringUtils.trimToNull(getIntent().getStringExtra("id"));
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText.setText(R.string.product_information);
        WebSettings settings = contentWeb.getSettings();
        // A wide viewport with overview mode zooms the page out to the screen width, and
        // SINGLE_COLUMN reflows the text into one column.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        requestProductItem();
    }

    private void requestProductItem() {
        processShow();
        LogUtil.logError("requestProductDetail starting");
        GetProductTermRequest request = new GetProductTermRequest(this, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.logError("requestProductDetail finished");
                processDismiss();
                // The response is parsed as a plain map; only its html entry is used, and a blank
                // value becomes null.
                Map<String, Object> map = JSON.parseObject(responseInfo.result, Map.class);
                String html = MyStringUtils.trimToNull(map.get("html"));
                // Relative links and images in the HTML resolve against this base URL, and no
                // history URL is kept.
                contentWeb.loadDataWithBaseURL("http://www.product-site.example", html, "text/html", "UTF-8", null);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Progress is dismissed here as well as on success, then the user sees a
                // network-error toast.
                LogUtil.logError(msg, error);
                processDismiss();
                MLDialog.showToast(ProductInformationActivity.this, getString(R.string.network_error));
            }
        });
        request.setId(id);
        BaseHttpClient.doRequest(request);
    }
}
