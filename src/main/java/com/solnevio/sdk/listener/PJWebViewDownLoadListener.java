/*
 * Turns a WebView download request into an ACTION_VIEW intent for its URL, so another app handles
 * it; the user agent, headers, MIME type and length are not used.
 */
package com.solnevio.sdk.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载交给系统浏览器处理
 */
public class PJWebViewDownLoadListener implements DownloadListener {
    private Context mContext;

    public PJWebViewDownLoadListener(Context context) {
        mContext = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start even when the stored context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
