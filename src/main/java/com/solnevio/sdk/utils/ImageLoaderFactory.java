/*
 * Hands out the process-wide ImageLoader, configured with default settings the first time it is
 * asked for.
 */
package com.solnevio.sdk.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderFactory {

    /**
     * 第一次使用时初始化全局的 ImageLoader
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // Only the first call configures it; later calls skip init and reuse that setup.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }
}
