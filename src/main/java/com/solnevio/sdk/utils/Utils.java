/*
 * Keeps per-user login data in the pj_users preferences, reached through PJSDK's context, and
 * builds the request pieces the SDK signs. The name list is stored as one JSON array string and
 * each token under token_ plus the user name; getPublicParams gives the query prefix and
 * getSignByParams its md5 signature with the app key appended.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.solnevio.sdk.PJSDK;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 登录记录、token、公共参数与签名
 */
public class Utils {
    private static final String KEY_USER_NAMES = "user_names";
    private static final String KEY_TOKEN = "token_";

    private static SharedPreferences getUserPreferences() {
        return PJSDK.getContext().getSharedPreferences("pj_users", Context.MODE_PRIVATE);
    }

    /**
     * 登录过的用户名，最近登录的在最前
     */
    public static List<String> getUserNameList() {
        List<String> names = new ArrayList<>();
        JSONArray array;
        try {
            // A missing key parses as an empty array, and unparsable stored text yields an empty
            // list instead of an error.
            array = new JSONArray(getUserPreferences().getString(KEY_USER_NAMES, "[]"));
        } catch (Exception e) {
            return names;
        }
        for (int i = 0; i < array.length(); i++) {
            names.add(array.optString(i));
        }
        return names;
    }

    public static void updateUserNameList(String userName) {
        List<String> names = getUserNameList();
        // Removing first keeps each name once, e.g. [b, a] updated with a becomes [a, b].
        names.remove(userName);
        names.add(0, userName);
        getUserPreferences().edit().putString(KEY_USER_NAMES, new JSONArray(names).toString()).apply();
    }

    public static String getTokenByUserName(String userName) {
        // Unknown users get an empty string, not null.
        return getUserPreferences().getString(KEY_TOKEN + userName, "");
    }

    public static void saveUserToken(String userName, String token) {
        getUserPreferences().edit().putString(KEY_TOKEN + userName, token).apply();
    }

    public static void showToast(String msg) {
        Toast.makeText(PJSDK.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 公共参数，形如 appId=1&time=2& ，以 & 结尾
     */
    public static String getPublicParams() {
        // Seconds, not milliseconds: 12345 ms gives time=12.
        return "appId=" + PJSDK.getAppId() + "&time=" + System.currentTimeMillis() / 1000 + "&";
    }

    /**
     * url 中 ? 之后的参数串加上 appKey 的 md5
     */
    public static String getSignByParams(String url) {
        // With no ? in the url indexOf is -1, so the whole url is hashed.
        return md5(url.substring(url.indexOf('?') + 1) + PJSDK.getAppKey());
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // %032x pads leading zeros so the hex string is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
