/*
 * Holds the login dialog title sent in the configuration, as an image or as text.
 */
package com.solnevio.sdk.bean;

/**
 * 初始化时下发的配置：登录框标题（图片或文字）
 */
public class ConfigurationBean {
    public Title title;

    public static class Title {
        public String img;
        public String text;
    }
}
