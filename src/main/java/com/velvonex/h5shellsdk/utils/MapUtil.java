/*
 * Signs a parameter map by hashing its entries, joined in key order, with the SDK's md5.
 */
package com.velvonex.h5shellsdk.utils;

import com.solnevio.sdk.utils.Utils;

import java.util.Map;
import java.util.TreeMap;

public class MapUtil {

    /**
     * 按 key 排序后拼成 k=v&k=v 取 md5
     */
    public static String getSign(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap copy sorts keys, e.g. {b=2, a=1} becomes a=1&b=2 whatever order the input
        // map iterates in.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return Utils.md5(builder.toString());
    }
}
