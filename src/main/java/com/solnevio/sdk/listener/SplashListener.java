/*
 * Called after the initialize splash has shown for its fixed 1500 ms and been dismissed.
 */
package com.solnevio.sdk.listener;

public interface SplashListener {
    void onSplashComplete();
}
