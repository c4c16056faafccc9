/*
 * Password prompt for an account reached through a bound phone number, whose user name comes from
 * the login data JSON given to the constructor. The constructor loads the layout, stores the
 * listener and data, installs back-key cancel handling and calls initView. initView wires the
 * login and close buttons and applies the cached title configuration. The login click reads
 * user.userName from the data and checks the typed password with FormVerifyUtils. It then either
 * shows a toast or starts a LoginTask against Api.LOGIN, without dismissing the dialog. The back
 * key and the close button report onCancel.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.response.ConfigurationResponse;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.ImageLoaderFactory;
import com.solnevio.sdk.utils.ResourceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OverHalfYearDialog extends BaseDialog implements Serializable {


	/**
	 * Field initializer that runs after super(context) and before the constructor body, so it is
	 * ready for initView. mLoginListener is read only at click time, after the constructor has set
	 * it.
	 */
	private View.OnClickListener mTitleCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "关闭");
			mLoginListener.onCancel();
			dismiss();
		}
	};
	private LoginListener mLoginListener;

	private EditText mLoginPassword;

	private TextView mLoginEntry;

	private TextView mTextView;

	/**
	 * Expected to carry a "user" object with a "userName" string; that name is the account used
	 * for login.
	 */
	private JSONObject mLoginData;


	public OverHalfYearDialog(Context context, JSONObject data, LoginListener loginListener
	) {
		super(context);
		this.setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_bindtel_overhalfyear"));
		mLoginListener = loginListener;
		mLoginData = data;
		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back consumes the key, dismisses and reports cancellation; other keys fall
				// through to default handling.
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					OverHalfYearDialog.this.dismiss();
					if (mLoginListener != null) {
						mLoginListener.onCancel();
					}
					return true;
				}
				return false;

			}

		});
		mImageLoader = ImageLoaderFactory.getImageLoader(getContext());
		this.initView();
	}


	private void initView() {
		mTitleIcon = this.findViewById(ResourceUtils.getId(mContext, "pj_main_title_icon"));
		mTitleText = this.findViewById(ResourceUtils.getId(mContext, "pj_main_title_text"));
		mTitleClose = this.findViewById(ResourceUtils.getId(mContext, "pj_main_title_close"));
		mLoginEntry = this.findViewById(ResourceUtils.getId(mContext, "pj_bindtel_overhalfyear_tellogin_entry"));
		mLoginPassword = this.findViewById(ResourceUtils.getId(mContext, "pj_overhalfyear_login_password"));
		mTextView = this.findViewById(ResourceUtils.getId(mContext, "overhalfyear_textView"));
		mTextView.setText(Html.fromHtml("忘记密码？请与 <font color='#ff0000'>人工客服</font> 联系，提供手机号绑定的账号全称或所玩过的游戏信息。"));
		mLoginEntry.setOnClickListener(mOverHalfYearLoginListener);
		mTitleClose.setOnClickListener(mTitleCloseListener);
		configurationView();
	}


	private View.OnClickListener mOverHalfYearLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String username = null;
			try {
				// If the data lacks user or userName, the JSONException is printed and username
				// stays null, which doLogin would then send.
				username = mLoginData.getJSONObject("user").getString("userName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String password = mLoginPassword.getText().toString();
			Log.d(TAG, "点击超过半年以上未登录界面的登录按钮");
			// The toast asks for a 6-30 character password, while the actual rule lives in
			// FormVerifyUtils.checkPassword. Only a passing password reaches doLogin.
			if (!FormVerifyUtils.checkPassword(password)) {
				Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
			} else {
				doLogin(username, password);
			}
		}
	};


	private void doLogin(String username, String password) {
		Map<String, String> params = new HashMap<String, String>();
		// Stores the name in the static Consts.LOGIN_USERNAME, shared with other code, before the
		// request. The params carry only userName and password, without the phone number.
		Consts.LOGIN_USERNAME = username;
		params.put("userName", username);
		params.put("password", password);
		LoginTask task = new LoginTask(mContext, Api.LOGIN, params, mLoginListener, this);
		// Unlike the account picker, this dialog stays open; this instance is passed to LoginTask
		// as its last argument.
		task.start();

	}


	private static String TAG = "solnevio";

	private TextView mTitleText;

	private ImageView mTitleIcon;

	private ImageButton mTitleClose;

	private ImageLoader mImageLoader;


	/**
	 * Same title rule as the picker dialog: a non-empty cached img is loaded into the icon, else a
	 * non-empty text is shown, else the layout title is left as is.
	 */
	private void configurationView() {
		Log.d(TAG, "超过半年未登录界面，更换dialog标题，设置是否有第三方登录等");
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(ResourceUtils.getDrawableId(mContext, "pj_icon_default")).build();
		String configText = AppCacheUtils.get(mContext).getString("configuration");
		Log.d(TAG, "超过半年未登录界面，configText:" + configText);
		if (!TextUtils.isEmpty(configText)) {
			Gson gson = new Gson();
			ConfigurationResponse response = gson.fromJson(configText, ConfigurationResponse.class);
			Log.d(TAG, "超过半年未登录界面，response:" + response);
			if (response != null && response.getData().title != null) {
				String img = response.getData().title.img;
				String text = response.getData().title.text;
				Log.d(TAG, "超过半年未登录界面，配置登录dialog标题,img:" + img + ",text:" + text);
				if (!TextUtils.isEmpty(img)) {
					mTitleIcon.setVisibility(View.VISIBLE);
					mTitleText.setVisibility(View.GONE);
					mImageLoader.displayImage(img, mTitleIcon, options);
				} else if (!TextUtils.isEmpty(text)) {
					mTitleText.setVisibility(View.VISIBLE);
					mTitleIcon.setVisibility(View.GONE);
					mTitleText.setText(text);
				}
			}

		}

	}

}
