/*
 * Wraps the private pj_cache SharedPreferences for string reads and writes; get builds a new
 * wrapper on each call, but every wrapper reads the same file.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的键值缓存
 */
public class AppCacheUtils {
    private SharedPreferences mPreferences;

    private AppCacheUtils(Context context) {
        mPreferences = context.getSharedPreferences("pj_cache", Context.MODE_PRIVATE);
    }

    public static AppCacheUtils get(Context context) {
        return new AppCacheUtils(context);
    }

    public String getString(String key) {
        // Null means the key was never stored.
        return mPreferences.getString(key, null);
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
