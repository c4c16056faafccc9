/*
 * Wraps a non-cancelable Dialog that explains the draw-over-other-apps permission and offers two
 * buttons. Open sends the host Activity to the system overlay-permission settings screen via
 * startActivityForResult; close just dismisses. Each button reports to the optional
 * JurisdHintListener. Nothing is shown until initView is called, which builds and shows the
 * dialog.
 */
package com.solnevio.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.sdk.utils.ResourceUtils;

/**
 * 权限提示框
 *
 * Prompt asking the user to grant the draw-over-other-apps permission; it wraps a plain Dialog
 * built in initView.
 */
public class JurisdictionDialog {


	private Activity mContext; //上下文

	private TextView mTextViweOpen;//立即开启
	private ImageView mImageViewDelete;//删除按钮
	private JurisdHintListener mJurisdHintListener;//权限提示监听器
	/**
	 * Request code passed to startActivityForResult, so the host Activity's onActivityResult can
	 * recognise the return from the settings screen.
	 */
	public static int OVERLAY_PERMISSION_REQ_CODE = 1;//申请权限码
	private Dialog mDialog; //提醒框

	public JurisdictionDialog(Activity context) {
		mContext = context;


	}

	public JurisdictionDialog(Activity context,JurisdHintListener jurisdHintListener) {
		mContext = context;
		mJurisdHintListener = jurisdHintListener;

	}

	//移除提醒框
	public void dismiss(){
		// mDialog exists only after initView and is cleared here, so this needs a prior initView,
		// and a second call throws NullPointerException.
		mDialog.dismiss();
		mDialog = null;
	}

	//页面初始化
	public void initView(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceUtils.getLayoutId(mContext,"pj_dialog_jurisdiction_hint"), null);
		mTextViweOpen = view.findViewById(ResourceUtils.getId(mContext,"tv_open"));
		mImageViewDelete = view.findViewById(ResourceUtils.getId(mContext,"iv_delete"));
		mDialog = new Dialog(mContext, ResourceUtils.getStyleId(mContext,"Dialog"));
		// Neither outside touches nor the back key can close it, so only the two buttons end the
		// prompt.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.setContentView(view);
		mDialog.show();

		//按钮点击事件
		mImageViewDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();//移除提醒框
				if(mJurisdHintListener != null){
					mJurisdHintListener.over();
				}
			}
		});

		mTextViweOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();//移除提醒框
				try{
					// The package: URI opens the settings page for this app. A failed launch is
					// only printed, and open() is still reported below.
					mContext.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName())), OVERLAY_PERMISSION_REQ_CODE);
				}catch (Exception e){
					e.printStackTrace();
				}
				if(mJurisdHintListener != null){
					mJurisdHintListener.open();
				}

			}
		});
	}


	public void setmJurisdHintListener(JurisdHintListener jurisdHintListener) {
		mJurisdHintListener = jurisdHintListener;
	}

	public interface JurisdHintListener{
		void open();//立即设置

		void over();//不开启
	}

}
