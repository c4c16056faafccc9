/*
 * Result of PJSDK.initialize; onFailure covers both a server failure code and a network or parse
 * error.
 */
package com.solnevio.sdk.listener;

public interface InitListener {
    void onSuccess(String msg);
    void onFailure(String msg);
}
