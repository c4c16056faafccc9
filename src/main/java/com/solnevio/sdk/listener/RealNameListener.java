/*
 * Result of PJSDK.doReportRealNameInfo: 1 on success, the server code on failure, and -1 for a
 * network error or a non-numeric code.
 */
package com.solnevio.sdk.listener;

public interface RealNameListener {
    void onRealNameResult(int code, String msg);
}
