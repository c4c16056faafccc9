/*
 * Account-picker dialog for a phone number bound to several accounts. The user selects or types
 * one account name, and doLogin sends it with that number to the select-login endpoint through a
 * LoginTask. The constructor loads the layout, stores the listener, number and candidate list, and
 * installs back-key cancel handling. It then calls initView, which wires the views and applies the
 * cached title configuration. With a list, the first name is prefilled and a toggled dropdown
 * offers the rest; with null, the user types the name and the dropdown arrow is hidden. The back
 * key and the close button both report onCancel to the LoginListener.
 */
package com.solnevio.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnevio.sdk.http.response.ConfigurationResponse;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.ImageLoaderFactory;
import com.solnevio.sdk.utils.ResourceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseAccountDialog extends BaseDialog implements Serializable {

	private ArrayAdapter<String> mAccountsAdapter;

	private EditText mAccountName;

	private TextView mLoginEntry;

	private ImageView mLoginExpand;

	private ListView mAccountsHistory;

	private TextView mTextView;

	private LoginListener mLoginListener;

	/**
	 * Null selects typed-name mode. When non-null, initData prefills its first entry and uses the
	 * whole list as adapter data, so it must hold at least one name or get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private List<String> mAccountsList;

	private String mTelNumber;

	/**
	 * Written only by the watcher added in initData, so it stays null in typed-name mode and until
	 * the user edits or picks a name; in that case doLogin reads the EditText instead.
	 */
	private String userName;


	public ChooseAccountDialog(Context context, String telNumber, LoginListener listener, List accountsList) {
		super(context);
		this.setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_bindtel_manyaccounts"));
		mLoginListener = listener;
		mAccountsList = accountsList;
		mTelNumber = telNumber;
		// Back consumes the key (returns true), dismisses and reports cancellation; any other key
		// returns false so default handling goes on.
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					ChooseAccountDialog.this.dismiss();
					if (mLoginListener != null) {
						mLoginListener.onCancel();
					}
					return true;
				}
				return false;

			}

		});
		// Assigned before initView because configurationView, called from there, uses the loader
		// to fetch the title image. The listener fields wired in initView are instance
		// initializers, which run after super(context) and before this body, so they are already
		// set.
		mImageLoader = ImageLoaderFactory.getImageLoader(getContext());
		this.initView();
	}


	private void initView() {
		mTitleIcon = this.findViewById(ResourceUtils.getId(mContext, "pj_main_title_icon"));
		mTitleText = this.findViewById(ResourceUtils.getId(mContext, "pj_main_title_text"));
		mTitleClose = this.findViewById(ResourceUtils.getId(mContext, "pj_main_title_close"));
		mAccountName = this.findViewById(ResourceUtils.getId(mContext, "pj_main_login_username"));
		mLoginExpand = this.findViewById(ResourceUtils.getId(mContext, "pj_main_login_expand"));
		mLoginEntry = this.findViewById(ResourceUtils.getId(mContext, "pj_main_login_entry"));
		mAccountsHistory = this.findViewById(ResourceUtils.getId(mContext, "pj_main_login_userlist"));
		mTextView = this.findViewById(ResourceUtils.getId(mContext, "textView"));
		mLoginEntry.setOnClickListener(mChooseAccountLoginListener);
		mTitleClose.setOnClickListener(mTitleCloseListener);
		mLoginExpand.setOnClickListener(mLoginExpandListener);
		mAccountsHistory.setOnItemClickListener(mLoginItemListener);
		configurationView();
		// Picks the mode: a list gives select-or-edit with the dropdown, while null keeps the
		// typed-name prompt with a game-account hint and no expand arrow.
		if (mAccountsList != null) {
			initData();
		} else {
			mTextView.setText(Html.fromHtml("         您的手机绑定多个账号，请输入您要登录的账号，如果没有您要绑定的账号请与 <font color='#FF0000'>人工客服 </font>联系解绑手机号/找回账号。（找回请提供所玩的游戏及角色名）"));
			mAccountName.setHint("请输入游戏账号");
			mLoginExpand.setVisibility(View.GONE);
		}

	}

	@SuppressLint("SetTextI18n")
	private void initData() {
		String lastUserName = mAccountsList.get(0);
		// The prefill happens before the watcher is added below, so it does not set userName;
		// doLogin still sends this name through its EditText fallback.
		mAccountName.setText(lastUserName);
		mLoginExpand.setVisibility(View.VISIBLE);
		mTextView.setText(Html.fromHtml("         您的手机绑定多个账号，请选择您要登录的账号，如果没有您要绑定的账号请与 <font color='#FF0000'>人工客服 </font>联系解绑手机号/找回账号。（找回请提供所玩的游戏及角色名）"));
		mAccountsAdapter = new ArrayAdapter<String>(mContext, ResourceUtils.getLayoutId(mContext, "pj_adapter_account_choose_item"), mAccountsList);
		mAccountName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}


			@Override
			public void afterTextChanged(Editable s) {
				userName = s.toString();
			}
		});
		mAccountsHistory.setAdapter(mAccountsAdapter);
	}


	/**
	 * Toggles the history list; the arrow shows the expand drawable while the list is hidden and
	 * the collapse drawable while it is shown.
	 */
	private View.OnClickListener mLoginExpandListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mAccountsHistory.getVisibility() == View.VISIBLE) {
				mAccountsHistory.setVisibility(View.GONE);
				mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
			} else {
				mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_collapse_large_holo_light"));
				mAccountsHistory.setVisibility(View.VISIBLE);
			}
		}
	};

	private AdapterView.OnItemClickListener mLoginItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String accountName = (String) parent.getItemAtPosition(position);
			// setText fires the watcher from initData, so userName becomes the picked name; the
			// list then closes and the arrow resets to expand.
			mAccountName.setText(accountName);
			mAccountsHistory.setVisibility(View.GONE);
			mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
		}
	};

	private View.OnClickListener mChooseAccountLoginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doLogin();
		}
	};

	private View.OnClickListener mTitleCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "关闭");
			mLoginListener.onCancel();
			dismiss();
		}
	};

	private static String TAG = "solnevio";

	private TextView mTitleText;

	private ImageView mTitleIcon;

	private ImageButton mTitleClose;

	private ImageLoader mImageLoader;


	/**
	 * Takes the title from the JSON cached under "configuration", parsed into
	 * ConfigurationResponse. A non-empty img wins and is loaded into the icon, cached in memory
	 * and on disk, with a default drawable on failure. Otherwise a non-empty text is shown. An
	 * empty cache or both values empty leave the layout's title untouched.
	 */
	private void configurationView() {
		Log.d(TAG, "选择账号界面，更换dialog标题，设置是否有第三方登录等");
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(ResourceUtils.getDrawableId(mContext, "pj_icon_default")).build();
		String configText = AppCacheUtils.get(mContext).getString("configuration");
		Log.d(TAG, "选择账号界面，configText:" + configText);
		if (!TextUtils.isEmpty(configText)) {
			Gson gson = new Gson();
			ConfigurationResponse response = gson.fromJson(configText, ConfigurationResponse.class);
			Log.d(TAG, "选择账号界面，response:" + response);
			if (response != null && response.getData().title != null) {
				String img = response.getData().title.img;
				String text = response.getData().title.text;
				Log.d(TAG, "选择账号界面，配置登录dialog标题,img:" + img + ",text:" + text);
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


	private void doLogin() {
		Map<String, String> params = new HashMap<String, String>();
		String apiUrl = "https://api.game-sdk.example/api2/user/selectLogin.do";
		params.put("mobile", mTelNumber);
		// Example: list ["a","b"] and the user taps login without editing. userName is null, so
		// "a" is read from the field and params become mobile=<number>, userName=a.
		if (userName == null) {
			userName = mAccountName.getText().toString();
		}
		params.put("userName", userName);
		Log.d(TAG, "选择一个账号登录,params:" + params.toString());
		LoginTask task = new LoginTask(mContext, apiUrl, params, mLoginListener, this);
		task.start();
		// The dialog closes once task.start() returns; this same instance was handed to LoginTask
		// as its last argument.
		this.dismiss();

	}

}
