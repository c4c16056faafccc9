/*
 * Base callback for HttpUtils.post whose defaults only log. Subclasses override what they need and
 * call super to keep the log line. onFinish runs after whichever of the other three fired.
 */
package com.solnevio.sdk.http;

import android.util.Log;

import org.json.JSONObject;

/**
 * HttpUtils 的回调，都在主线程执行：code 为 "1" 走 onSuccess，其它 code 走 onFailure，
 * 网络或解析异常走 onExcetion，最后总是 onFinish
 */
public class HttpListener {
    private static String TAG = "solnevio";

    public void onSuccess(JSONObject json, String msg) {
        Log.d(TAG, "请求成功,msg:" + msg);
    }

    public void onFailure(String code, String msg) {
        Log.d(TAG, "请求失败,code:" + code + ",msg:" + msg);
    }

    public void onExcetion(String msg) {
        Log.d(TAG, "请求异常:" + msg);
    }

    /**
     * Empty by default; override it for cleanup that must run on every outcome.
     */
    public void onFinish() {
    }
}
