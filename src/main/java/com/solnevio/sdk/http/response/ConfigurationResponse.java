/*
 * Shape of the open-game response: the code and msg strings plus a data object holding the login
 * title configuration, named after the JSON keys code, msg and data.
 */
package com.solnevio.sdk.http.response;

import com.solnevio.sdk.bean.ConfigurationBean;

/**
 * openGame 接口的返回，缓存在 AppCacheUtils 的 "configuration" 下
 */
public class ConfigurationResponse {
    public String code;
    public String msg;
    public ConfigurationBean data;

    public ConfigurationBean getData() {
        return data;
    }
}
