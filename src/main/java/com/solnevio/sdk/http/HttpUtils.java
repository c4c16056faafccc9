/*
 * Sends a form-encoded POST on a new thread and delivers the parsed JSON to an HttpListener
 * through a main-looper Handler. Any exception while requesting or parsing becomes onExcetion with
 * its message; this includes the IOException HttpURLConnection throws for an HTTP error status.
 * Otherwise the response's 'code' field chooses onSuccess or onFailure.
 */
package com.solnevio.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 表单 POST：在子线程请求，在主线程回调 HttpListener
 */
public class HttpUtils {
    private static String TAG = "solnevio";
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void post(final String url, final Map<String, String> params, final HttpListener listener) {
        // Each call gets its own thread, because Android forbids network work on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                String error = null;
                try {
                    json = new JSONObject(request(url, params));
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text 'null', so onExcetion
                    // always gets a non-null string.
                    error = String.valueOf(e.getMessage());
                }
                // Copied into finals because json and error are reassigned, and the anonymous
                // Runnable can only capture effectively final variables.
                final JSONObject result = json;
                final String errorMsg = error;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onExcetion(errorMsg);
                        } else if ("1".equals(result.optString("code"))) {
                            listener.onSuccess(result, result.optString("msg"));
                        } else {
                            listener.onFailure(result.optString("code"), result.optString("msg"));
                        }
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the body by UTF-8 URL-encoding each key and value and joining the pairs with '&',
     * e.g. {a='x y'} gives a=x+y. A null value is sent as an empty string. Pair order follows the
     * map's iteration order.
     */
    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        Log.d(TAG, "post:" + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read timeouts of 10 s each; exceeding either throws and ends in onExcetion.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        // The body is written before the response is read; getInputStream then waits for the
        // reply.
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads in 1 KB chunks until end of stream and decodes once at the end, so UTF-8
        // characters split across chunks still decode correctly.
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        conn.disconnect();
        return bytes.toString("UTF-8");
    }
}
