/*
 * Base for SDK dialogs: it applies the 'Dialog' style resource looked up by name and keeps the
 * context in mContext, which subclasses use to find resources and start activities.
 */
package com.solnevio.sdk.dialog;

import android.app.Dialog;
import android.content.Context;

import com.solnevio.sdk.utils.ResourceUtils;

/**
 * SDK 各对话框的基类，使用 "Dialog" 样式
 */
public class BaseDialog extends Dialog {
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "Dialog"));
        mContext = context;
    }
}
