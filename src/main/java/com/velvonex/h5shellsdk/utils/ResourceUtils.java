package com.velvonex.h5shellsdk.utils;

/**
 * 按名字查找资源 id，与 SDK 的同名工具一致
 */
public class ResourceUtils extends com.solnevio.sdk.utils.ResourceUtils {
}
