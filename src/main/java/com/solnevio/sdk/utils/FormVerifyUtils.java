/*
 * Three null-safe checks that return false for bad input rather than throw.
 */
package com.solnevio.sdk.utils;

/**
 * 表单校验：手机号 11 位且以 1 开头，用户名 6-15 位，密码 6-30 位
 */
public class FormVerifyUtils {

    public static boolean checkMobile(String mobile) {
        // matches needs the whole string to fit, so 12345678901x fails.
        return mobile != null && mobile.matches("1[0-9]{10}");
    }

    public static boolean checkUserName(String userName) {
        return userName != null && userName.length() >= 6 && userName.length() <= 15;
    }

    public static boolean checkPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 30;
    }
}
