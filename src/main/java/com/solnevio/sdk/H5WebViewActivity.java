/*
 * Shows an SDK web page in a WebView. The intent's 'url' extra is extended with the 'params' query
 * prefix, the public parameters and a sign, and the result is loaded. Page scripts can call back
 * through the 'pjsdk' object to log the user out.
 */
package com.solnevio.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

/**
 * 打开 SDK 的网页：推荐详情、忘记密码、用户协议、用户中心、广告
 */
public class H5WebViewActivity extends Activity {
    private static String TAG = "solnevio";
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "pj_activity_h5_webview"));
        String url = getIntent().getStringExtra("url");
        String params = getIntent().getStringExtra("params");
        // url_type is only logged here; it does not change how the page loads.
        Log.d(TAG, "打开网页,url_type:" + getIntent().getIntExtra("url_type", 0));

        ((TextView) findViewById(ResourceUtils.getId(this, "pj_tv_title"))).setText(getIntent().getStringExtra("title"));
        findViewById(ResourceUtils.getId(this, "pj_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = findViewById(ResourceUtils.getId(this, "pj_webview"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new MyJavascriptInterface(), "pjsdk");
        // With no 'params' extra the query starts with '?'; the public parameters are then
        // appended directly to that prefix.
        url = url + (params == null ? "?" : params) + Utils.getPublicParams();
        // The sign covers the whole URL built so far, base and query included, and is appended
        // last, so anything added after this line is not signed.
        url += "sign=" + Utils.getSignByParams(url);
        Log.d(TAG, "loadUrl:" + url);
        mWebView.loadUrl(url);
    }

    public class MyJavascriptInterface {

        /**
         * 用户中心退出登录
         */
        @JavascriptInterface
        public void logout() {
            // JavaScript interface methods run on a WebView background thread, so the SDK logout
            // and finish are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PJSDK.logout();
                    finish();
                }
            });
        }
    }
}
