/*
 * Adds nothing to RelativeLayout; its two-argument constructor is the one layout inflation calls.
 */
package com.velvonex.h5shellsdk.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * h5_main_activity 的根布局
 */
public class MyRelativeLayout extends RelativeLayout {

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
