/*
 * Holds the endpoint URLs that the SDK's HTTP calls are sent to, split between a user-center host
 * and an SDK host.
 */
package com.solnevio.sdk.http;

public class Api {
    public static final String UC_BASE_URL = "https://uc.provider.example/";
    public static final String BASE_URL = "https://sdk.provider.example/";
    /**
     * The full URLs below are written out as literals rather than built from UC_BASE_URL or
     * BASE_URL, so editing a base constant does not move them.
     */
    public static final String SEND_ACCOUNT_INFO = "https://uc.provider.example/sms/sendUserInfo.do";
    public static final String RESET_PWD = "https://uc.provider.example/wap/user/findPassword.do";
    public static final String UCENTER_URL = "https://uc.provider.example/wap/index.do";
    public static final String BINDMOBILE = "https://sdk.provider.example/api2/user/bindMobile.do";
    public static final String GETSMSCODE = "https://sdk.provider.example/api2/user/getSmsCode.do";
    public static final String EXIT_STAT_URL = "https://sdk.provider.example/stat/exit.do";
    public static final String STAT_URL = "https://sdk.provider.example/stat/boot.do";
    public static final String PAY = "https://sdk.provider.example/pay/payGame.do";
    public static final String REALNAME = "https://sdk.provider.example/api2/user/toRealNameAuth.do";
    public static final String OPEN_GAME = "https://sdk.provider.example/api/sdk4/openGame.do";
    public static final String SELECTLOGIN = "https://sdk.provider.example/api2/user/selectLogin.do";

    /**
     * These login endpoints are non-final and are built from BASE_URL once, at class
     * initialization; if other code reassigns one, only that field changes.
     */
    public static String QUICK_LOGIN = BASE_URL + "api/user/random4.do";
    public static String TOKEN_VERIFY = BASE_URL + "api/user/token4.do";
    public static String REG = BASE_URL + "api/user/reg4.do";
    public static String LOGIN = BASE_URL + "api/user/login4.do";
    public static String TelLOGIN = BASE_URL + "api2/user/mobileLogin.do";
}
