/*
 * Shows one AdPopBean as a dialog: the title, a banner loaded asynchronously with a default
 * drawable for a failed or empty URL, a close button and a checkbox. Checking the box stores
 * today's date in the 'pj_adpop' preferences. canShow compares that date with today, so the ad
 * stays hidden for the rest of the day; unchecking stores '' and lifts the hide. Tapping the
 * banner opens the ad URL in H5WebViewActivity and dismisses the dialog.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.bean.AdPopBean;
import com.solnevio.sdk.utils.ImageLoaderFactory;
import com.solnevio.sdk.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 登录后的弹窗广告，勾选"今日不再提示"后当天不再弹出
 */
public class ADPopwindowDialog extends BaseDialog {
    /**
     * Holds the 'yyyy-MM-dd' date on which the user chose to hide the ad, or '' when it is not
     * hidden.
     */
    private static final String KEY_HIDE_DATE = "hide_date";
    private AdPopBean mBean;

    public ADPopwindowDialog(Context context, AdPopBean bean) {
        super(context);
        // The layout must be set before any findViewById; otherwise the lookups return null.
        setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_adpop"));
        mBean = bean;
        TextView title = findViewById(ResourceUtils.getId(mContext, "pj_dialog_adpop_title"));
        ImageView banner = findViewById(ResourceUtils.getId(mContext, "pj_dialog_adpop_banner"));
        CheckBox checkBox = findViewById(ResourceUtils.getId(mContext, "pj_dialog_adpop_checkbox"));
        ImageButton close = findViewById(ResourceUtils.getId(mContext, "pj_dialog_adpop_close"));
        title.setText(bean.getTitle());
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(ResourceUtils.getDrawableId(mContext, "pj_image_defaultbanner"))
                .showImageForEmptyUri(ResourceUtils.getDrawableId(mContext, "pj_image_defaultbanner"))
                .build();
        ImageLoaderFactory.getImageLoader(mContext).displayImage(bean.getTitleIcon(), banner, options);
        // mBannerListener is an instance field, initialized right after super() and before this
        // constructor body runs, so it is already non-null here.
        banner.setOnClickListener(mBannerListener);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply saves in the background. '' never equals a formatted date, so unchecking
                // makes canShow true again.
                getPreferences(mContext).edit().putString(KEY_HIDE_DATE, isChecked ? today() : "").apply();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private View.OnClickListener mBannerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url", mBean.getUrl());
            intent.putExtra("params", "?");
            // H5WebViewActivity only logs this type.
            intent.putExtra("url_type", 5);
            intent.putExtra("title", mBean.getTitle());
            // NEW_TASK lets this start even when mContext is not an Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            dismiss();
        }
    };

    /**
     * True unless the stored date equals today's. With nothing stored, the default never matches a
     * date, so the ad can show.
     */
    public static boolean canShow(Context context) {
        return !today().equals(getPreferences(context).getString(KEY_HIDE_DATE, ""));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("pj_adpop", Context.MODE_PRIVATE);
    }

    /**
     * Formatted in the device's default time zone, so a hide lasts until local midnight.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
