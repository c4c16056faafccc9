/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.velvonex.h5shellsdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "H5Shell";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
