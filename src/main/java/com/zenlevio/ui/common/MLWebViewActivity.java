/*
 * Shows a titled web page chosen by intent extras. A URL extra is loaded directly; with no URL, a
 * type of 1 or 2 fetches about-us or disclaimer HTML from the server and renders it. The title
 * comes from its extra or falls back to a string resource, and a successful fetch replaces it with
 * the server's "name" field. Links open inside the view, and the back key steps through page
 * history before the activity closes.
 */
package com.zenlevio.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.more.GetAboutUsRequest;
import com.zenlevio.internal.request.more.GetDisclaimerRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@ContentView(R.layout.activity_product_information)
public class MLWebViewActivity extends BaseActivity {

    /**
     * Intent extra keys; when both URL and TYPE are given, the URL wins.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String TYPE = "type";
    @ViewInject(android.R.id.title)
    private TextView titleText;
    @ViewInject(R.id.back_btn)
    private Button backBtn;
    @ViewInject(R.id.content)
    private WebView contentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // trimToNull turns a missing or blank extra into null so the fallbacks below apply; for
        // example, a title of " " shows the default title.
        String title = StringUtils.trimToNull(intent.getStringExtra(TITLE));
        String url = StringUtils.trimToNull(intent.getStringExtra(URL));
        // Defaults to -1 when absent, which matches neither 1 nor 2, so with no URL the page stays
        // empty.
        int type = intent.getIntExtra(TYPE, -1);
        LogUtil.logWarn("url:%s", url);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (title != null) {
            titleText.setText(title);
        } else {
            titleText.setText(R.string.detail_title);
        }
        WebSettings settings = contentWeb.getSettings();
        // Wide viewport together with overview mode zooms the page out to fit the screen width;
        // SINGLE_COLUMN reflows text to that width.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        if (url != null) {
            contentWeb.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            if (url != null) {
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                contentWeb.loadUrl(url);
            }
        } else if (type == 1) {
            requestGetAboutUs();
        } else if (type == 2) {
            requestGetDisclaimer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only on the first page does the default handling run,
        // which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && contentWeb.canGoBack()) {
            contentWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void requestGetAboutUs() {
        // The dialog stays up until one of the callbacks dismisses it.
        processShow();
        GetAboutUsRequest request = new GetAboutUsRequest(this, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                processDismiss();
                LogUtil.logError("%s", responseInfo.result);
                // The body is parsed as a flat JSON object; a null result leaves the title and
                // page unchanged.
                Map<String, String> result = JSON.parseObject(responseInfo.result, Map.class);
                if (result != null) {
                    titleText.setText(result.get("name"));
                    // The "content" HTML is rendered against this base URL, so relative links and
                    // image paths resolve from it.
                    contentWeb.loadDataWithBaseURL("http://www.medicalapp.example", result.get("content"), "text/html", "UTF-8", null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                processDismiss();
                // On failure an error dialog is shown and the page stays blank.
                MLDialog.showDialog(MLWebViewActivity.this, R.string.message_title,
                        getString(R.string.network_error));
            }
        });
        BaseHttpClient.doRequest(request);
    }

    private void requestGetDisclaimer() {
        processShow();
        // Follows the same flow as requestGetAboutUs, except that the response body is not logged.
        GetDisclaimerRequest request = new GetDisclaimerRequest(this, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                processDismiss();
                Map<String, String> result = JSON.parseObject(responseInfo.result, Map.class);
                if (result != null) {
                    titleText.setText(result.get("name"));
                    contentWeb.loadDataWithBaseURL("http://www.medicalapp.example", result.get("content"), "text/html", "UTF-8", null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                processDismiss();
                MLDialog.showDialog(MLWebViewActivity.this, R.string.message_title,
                        getString(R.string.network_error));
            }
        });
        BaseHttpClient.doRequest(request);
    }
}
