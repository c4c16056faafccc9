/*
 * Mutable static login state shared across the SDK: LoginTask writes the current user, token and
 * real-name fields after a login succeeds, and PJSDK sends TOKEN with payment and real-name
 * requests.
 */
package com.solnevio.sdk;

/**
 * 登录状态与全局常量
 */
public class Consts {
    public static String CUR_USERNAME = "";
    public static String CUR_UID = "";
    public static String TOKEN = "";
    public static String LOGIN_USERNAME = "";
    public static boolean IS_REMEMBER_PASSWORD = true;
    public static boolean IS_THIRD_PART = false;
    public static String OPEN_REALNAME_AUTH = "";
    public static String REALNAME_AUTH_STATUS = "";
    /**
     * 第三方登录结果广播，extra 为 username 和 token
     */
    public static final String DO_THIRD_LOGIN = "com.solnevio.sdk.DO_THIRD_LOGIN";
}
