/*
 * Builds service endpoint URLs by appending paths to one base address.
 */
package com.velvonex.h5shellsdk.utils;

public class UrlInfo {
    private static final String BASE_URL = "https://h5.velvonex.example/";

    /**
     * 获取游戏地址的接口
     */
    public static String getGetH5gameUrl() {
        return BASE_URL + "h5/game/url";
    }
}
