/*
 * Shows a dialog that asks a newly registered user to bind a phone number, then completes the
 * login from the login data passed in. The get-code button validates the number, starts a
 * 60-second TimeCount that locks the button, and asks the server to send an SMS code. The submit
 * entry checks both fields and calls doBindTelLogin. If the bind succeeds, or if the user closes
 * the dialog to skip binding, the same steps run. Those steps build a UserBean from mLoginData,
 * publish the session to Consts, notify the LoginListener, cache account tokens, store notices
 * through saveNotice, and may show one pop-up ad.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.AdPopBean;
import com.solnevio.sdk.bean.NoticeBean;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.http.response.ConfigurationResponse;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.utils.AdDao;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.ImageLoaderFactory;
import com.solnevio.sdk.utils.NoticeDao;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindTelNumberDialog extends BaseDialog implements Serializable {
	private ImageView mTitleIcon;
	private TextView mTitleText;
	private ImageButton mTitleClose;
	private EditText mBindTelNumberEditText, mBindTelMsgCodeEditText;
	private Button mBindTelGetMsgCodeButton;
	private TextView mBindTelLoginEntry;
	private ImageLoader mImageLoader;
	private LoginListener mLoginListener;
	private AdDao mAdDao;
	/**
	 * Login response received by the constructor. The close path and the bind-success path both
	 * read user fields, "accounts", "notices" and "popWindow" from it, and doBindTelLogin reads
	 * "userId" from it.
	 */
	private JSONObject mLoginData;
	/**
	 * Replaced with a new timer on every accepted get-code press.
	 */
	private TimeCount time;
	/**
	 * Written by the click listeners and read later by doBindTelLogin and its callback, so they
	 * always hold the last submitted input.
	 */
	private String telNumber;
	private String msgCode;

	/**
	 * Toast text shown after the dialog is dismissed, on both the close path and the bind-success
	 * path.
	 */
	private String mMsg;
	private NoticeDao mNoticeDao;
	private static String TAG = "solnevio";

	private View.OnClickListener mBindTelLoginEntryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			telNumber = mBindTelNumberEditText.getText().toString();
			msgCode = mBindTelMsgCodeEditText.getText().toString();

			// The phone format is checked before the code field, so an invalid number is reported
			// even when the code is also empty.
			if (!FormVerifyUtils.checkMobile(telNumber)) {
				Toast.makeText(mContext, "格式有误，请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else {
				if (msgCode == null || TextUtils.isEmpty(msgCode)) {
					Toast.makeText(mContext, "请输入短信验证码", Toast.LENGTH_SHORT).show();
				} else {
					// Published before the request is sent, so it holds the typed number even if
					// the bind later fails.
					Consts.LOGIN_USERNAME = telNumber;
					doBindTelLogin();
				}

			}
		}
	};

	private View.OnClickListener mBindTelGetMsgCodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			telNumber = mBindTelNumberEditText.getText().toString();
			// An empty field is rejected here, before checkMobile runs, and shows the same format
			// message.
			if(telNumber==null || telNumber.isEmpty()){
				Toast.makeText(mContext, "格式有误，请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (FormVerifyUtils.checkMobile(telNumber)) {
				// 60000 ms in total with a tick every 1000 ms. The countdown starts before the
				// request is sent and runs whatever the server answers.
				time = new TimeCount(60000, 1000);
				time.start();

				Log.d(TAG, "获取手机验证码");
				Map<String, String> params = new HashMap<>();
				params.put("mobile", telNumber);
				// The same number is sent whether or not the SMS request later succeeds.
				params.put("type", "2");

				HttpUtils.post("https://api.example/api2/user/getSmsCode.do", params, new HttpListener() {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(JSONObject json, String msg) {
						super.onSuccess(json, msg);
						Log.d(TAG, "onSuccess,json:" + json + ",msg:" + msg);
						try {

							// Only code 1 counts as sent. A response without an integer "code"
							// throws JSONException, which is only printed, so the user sees no
							// toast.
							int responseCode = json.getInt("code");
							if (responseCode == 1) {
								Log.d(TAG, "短信发送成功");
								Toast.makeText(mContext, "短信发送成功", Toast.LENGTH_SHORT).show();
							} else {
								Log.d(TAG, "短信发送失败");
								Toast.makeText(mContext, "短信发送失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String code, String errorMsg) {
						super.onFailure(code, errorMsg);
					}

					@Override
					public void onExcetion(String errorMsg) {
						super.onExcetion(errorMsg);
					}
				});

			} else {
				Toast.makeText(mContext, "格式有误，请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Lets the user skip binding. It completes the login with exactly the steps of the
	 * bind-success branch, but it does not call the bind request.
	 */
	private View.OnClickListener mTitleCloseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "关闭");
			dismiss();
			Log.d("solnevio", "注册账号后，稍后再绑定手机号");
			Toast.makeText(mContext, mMsg, Toast.LENGTH_SHORT).show();

			UserBean userBean = new UserBean();
			userBean.setUserName(mLoginData.optString("userName"));
			// Every field is read with optString, so a missing key gives an empty string instead
			// of throwing.
			userBean.setToken(mLoginData.optString("token"));
			userBean.setUid(mLoginData.optString("uid"));
			userBean.setNickname(mLoginData.optString("niceName"));
			userBean.setEmail(mLoginData.optString("email"));
			userBean.setActiveTime(mLoginData.optString("activeTime"));
			userBean.setCreatedTime(mLoginData.optString("createdTime"));
			userBean.setMobile(mLoginData.optString("mobile"));
			userBean.setPassword(mLoginData.optString("password"));
			userBean.setOpenRealNameAuth(Consts.OPEN_REALNAME_AUTH);// 是否开启了实名认证
			userBean.setRealNameAuthStatus(Consts.REALNAME_AUTH_STATUS);// 实名认证状态
			// The password is copied from the data and then blanked before the bean reaches the
			// listener or the Consts globals. The listener never receives it.
			PJSDK.setLogined(true);
			userBean.setPassword("");
			// These globals must be set before saveNotice runs below, because saveNotice keys each
			// stored notice by Consts.CUR_USERNAME.
			Consts.CUR_USERNAME = userBean.getUserName();
			Consts.CUR_UID = userBean.getUid();
			Consts.TOKEN = userBean.getToken();

			if (mLoginListener != null) {
				mLoginListener.onSuccess(userBean);
			}
			JSONArray accounts = mLoginData.optJSONArray("accounts");
			if (accounts != null) {
				// Every linked account gets its token saved and its name added to the username
				// list. Entries that are not objects are skipped.
				for (int x = 0; x < accounts.length(); ++x) {
					JSONObject user = accounts.optJSONObject(x);
					if (user != null) {
						String accountName = user.optString("userName");
						String token = user.optString("token");
						Utils.saveUserToken(accountName, token);
						Utils.updateUserNameList(accountName);
					}
				}
			}

			Utils.saveUserToken(userBean.getUserName(), userBean.getToken());

			// Third-party logins get their token saved here but are not added to the username
			// list.
			if (!Consts.IS_THIRD_PART)
				Utils.updateUserNameList(userBean.getUserName());

			JSONArray notices = mLoginData.optJSONArray("notices");
			Log.d("solnevio", "消息提醒_notices:" + notices);
			if (notices != null) {
				ArrayList<NoticeBean> noticeBeans = new ArrayList<NoticeBean>(notices.length());
				for (int x = 0; x < notices.length(); ++x) {
					JSONObject notice = notices.optJSONObject(x);
					if (notice != null) {
						NoticeBean bean = new NoticeBean();
						bean.id = notice.optString("id");
						bean.time = notice.optString("startTime");
						bean.navId = notice.optString("sdkNavId");
						noticeBeans.add(bean);
					}
				}

				// saveNotice is called only when at least one entry was an object.
				if (noticeBeans.size() != 0) {
					saveNotice(noticeBeans);
				}
			}

			// 弹窗广告
			JSONArray popArray = mLoginData.optJSONArray("popWindow");
			// isNull(0) is also true for an empty array, so an empty "popWindow" list skips the
			// whole ad step.
			if (popArray != null && !popArray.isNull(0)) {
				int len = popArray.length();
				for (int x = 0; x < len; ++x) {
					JSONObject ad = popArray.optJSONObject(x);
					if (ad != null) {
						AdPopBean bean = new AdPopBean();
						bean.setId(ad.optString("id"));
						bean.setTitle(ad.optString("title"));
						bean.setUrl(ad.optString("url"));
						bean.setTitleIcon(ad.optString("titleIcon"));
						// An ad is inserted only when no stored row has its id, so repeated logins
						// do not duplicate ads.
						if (mAdDao.queryExist(bean.id) <= 0) {
							mAdDao.add(bean);
						}
					}
				}
				// delOutData runs before query, so only rows it keeps are candidates for display.
				mAdDao.delOutData();
				// 一次只显示一条
				ArrayList<AdPopBean> beans = mAdDao.query();
				if (beans != null && beans.size() > 0) {
					// Only the first remaining ad is built, and canShow decides whether it is
					// actually displayed.
					ADPopwindowDialog dialog = new ADPopwindowDialog(PJSDK.getContext(), beans.get(0));
					if (ADPopwindowDialog.canShow(mContext)) {
						dialog.show();
					}
				}
			}
			// Runs last on this path, whether or not any notices or ads were present.
			PJSDK.showFloatingView();
		}
	};

	public BindTelNumberDialog(Context context, String msg, AdDao adDao, NoticeDao noticeDao, JSONObject data,
			LoginListener loginListener) {
		super(context);
		setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_bindtel_main"));
		mLoginListener = loginListener;
		mLoginData = data;
		mAdDao = adDao;
		mMsg = msg;
		mNoticeDao = noticeDao;
		// Back is consumed (it returns true): it dismisses the dialog and reports onCancel. Unlike
		// the close button, it completes no login. Other keys return false and keep their default
		// handling.
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					if (mLoginListener != null) {
						mLoginListener.onCancel();
					}

					return true;
				}
				return false;
			}
		});

		// The loader is created before initView, because configurationView uses it to load the
		// title image.
		mImageLoader = ImageLoaderFactory.getImageLoader(getContext());
		initView();
	}

	private void initView() {
		Log.d(TAG, "绑定手机界面initView");
		mTitleIcon = findViewById(ResourceUtils.getId(mContext, "pj_main_title_icon"));
		mTitleText = findViewById(ResourceUtils.getId(mContext, "pj_main_title_text"));
		mTitleClose = findViewById(ResourceUtils.getId(mContext, "pj_main_title_close"));

		mBindTelNumberEditText = findViewById(ResourceUtils.getId(mContext, "pj_bindtel_tellogin_username"));
		mBindTelMsgCodeEditText = findViewById(ResourceUtils.getId(mContext, "pj_bindtel_input_telcode"));
		mBindTelGetMsgCodeButton = findViewById(ResourceUtils.getId(mContext, "pj_bindtel_getcode"));
		mBindTelLoginEntry = findViewById(ResourceUtils.getId(mContext, "pj_bindtel_tellogin_entry"));

		mBindTelGetMsgCodeButton.setOnClickListener(mBindTelGetMsgCodeListener);
		mBindTelLoginEntry.setOnClickListener(mBindTelLoginEntryListener);
		// All three listeners are attached before configurationView runs, so they work even if no
		// title configuration is cached.
		mTitleClose.setOnClickListener(mTitleCloseListener);
		configurationView();

	}

	private void configurationView() {
		Log.d(TAG, "绑定手机界面，更换dialog标题，设置是否有第三方登录等");
		// The title image is cached in memory and on disk, and the default icon is shown if
		// loading fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(ResourceUtils.getDrawableId(mContext, "pj_icon_default")).build();
		// Reads the configuration JSON from the app cache. If it is empty, the title shown by the
		// layout is left unchanged.
		String configText = AppCacheUtils.get(mContext).getString("configuration");
		Log.d(TAG, "绑定手机界面，configText:" + configText);
		if (!TextUtils.isEmpty(configText)) {
			Gson gson = new Gson();
			ConfigurationResponse response = gson.fromJson(configText, ConfigurationResponse.class);
			Log.d(TAG, "绑定手机界面，response:" + response);
			if (response != null) {
				if (response.getData().title != null) {
					String img = response.getData().title.img;
					String text = response.getData().title.text;
					Log.d(TAG, "绑定手机界面，配置登录dialog标题,img:" + img + ",text:" + text);
					// An image takes priority over text. When both are empty, neither view's
					// visibility is changed.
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

	private void doBindTelLogin() {
		Log.d(TAG, "账号绑定完手机号后登录逻辑");
		Map<String, String> params = new HashMap<>();
		try {
			params.put("mobile", telNumber);
			params.put("smsCode", msgCode);
			// If the data has no "userId", the exception is printed and the request is still sent
			// with only mobile and smsCode.
			params.put("userId", mLoginData.getString("userId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The code field is cleared before the response arrives, so a retry needs a newly entered
		// code.
		mBindTelMsgCodeEditText.setText("");
		Log.d(TAG, "绑定手机号请求,mobile:" + telNumber);

		HttpUtils.post("https://api.example/api2/user/bindMobile.do", params, new HttpListener() {

			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
				try {
					// The code is compared as a string here, so both numeric 1 and the text "1"
					// count as success.
					if (json.getString("code").equalsIgnoreCase("1")) {
						// Only a successful bind closes the dialog; after a failure the user can try again.
						dismiss();
						Log.d(TAG, "手机号绑定成功");
						Toast.makeText(mContext, "手机号绑定成功", Toast.LENGTH_SHORT).show();
						Log.d("solnevio", "注册账号后，稍后再绑定手机号");
						Toast.makeText(mContext, mMsg, Toast.LENGTH_SHORT).show();

						UserBean userBean = new UserBean();
						userBean.setUserName(mLoginData.optString("userName"));
						userBean.setToken(mLoginData.optString("token"));
						userBean.setUid(mLoginData.optString("uid"));
						userBean.setNickname(mLoginData.optString("niceName"));
						userBean.setEmail(mLoginData.optString("email"));
						userBean.setActiveTime(mLoginData.optString("activeTime"));
						userBean.setCreatedTime(mLoginData.optString("createdTime"));
						userBean.setMobile(mLoginData.optString("mobile"));
						userBean.setPassword(mLoginData.optString("password"));
						userBean.setOpenRealNameAuth(Consts.OPEN_REALNAME_AUTH);// 是否开启了实名认证
						userBean.setRealNameAuthStatus(Consts.REALNAME_AUTH_STATUS);// 实名认证状态
						PJSDK.setLogined(true);
						userBean.setPassword("");
						// As in the close path, these globals are set before saveNotice, which
						// stores notices under CUR_USERNAME.
						Consts.CUR_USERNAME = userBean.getUserName();
						Consts.CUR_UID = userBean.getUid();
						Consts.TOKEN = userBean.getToken();

						if (mLoginListener != null) {
							mLoginListener.onSuccess(userBean);
						}
						JSONArray accounts = mLoginData.optJSONArray("accounts");
						if (accounts != null) {
							for (int x = 0; x < accounts.length(); ++x) {
								JSONObject user = accounts.optJSONObject(x);
								if (user != null) {
									String accountName = user.optString("userName");
									String token = user.optString("token");
									Utils.saveUserToken(accountName, token);
									Utils.updateUserNameList(accountName);
								}
							}
						}

						Utils.saveUserToken(userBean.getUserName(), userBean.getToken());
						// 第三方登录不保存用户名
						if (!Consts.IS_THIRD_PART)
							Utils.updateUserNameList(userBean.getUserName());

						JSONArray notices = mLoginData.optJSONArray("notices");
						Log.d("solnevio", "消息提醒_notices:" + notices);
						if (notices != null) {
							ArrayList<NoticeBean> noticeBeans = new ArrayList<NoticeBean>(notices.length());
							for (int x = 0; x < notices.length(); ++x) {
								JSONObject notice = notices.optJSONObject(x);
								if (notice != null) {
									NoticeBean bean = new NoticeBean();
									bean.id = notice.optString("id");
									bean.time = notice.optString("startTime");
									bean.navId = notice.optString("sdkNavId");
									noticeBeans.add(bean);
								}
							}

							if (noticeBeans.size() != 0) {
								saveNotice(noticeBeans);
							}
						}

						// 弹窗广告
						JSONArray popArray = mLoginData.optJSONArray("popWindow");
						// An empty "popWindow" array also makes isNull(0) true, so no ad work is
						// done.
						if (popArray != null && !popArray.isNull(0)) {
							int len = popArray.length();
							for (int x = 0; x < len; ++x) {
								JSONObject ad = popArray.optJSONObject(x);
								if (ad != null) {
									AdPopBean bean = new AdPopBean();
									bean.setId(ad.optString("id"));
									bean.setTitle(ad.optString("title"));
									bean.setUrl(ad.optString("url"));
									bean.setTitleIcon(ad.optString("titleIcon"));
									if (mAdDao.queryExist(bean.id) <= 0) {
										mAdDao.add(bean);
									}
								}
							}
							// Ads that delOutData removes cannot be chosen by the query below.
							mAdDao.delOutData();
							// 一次只显示一条
							ArrayList<AdPopBean> beans = mAdDao.query();
							if (beans != null && beans.size() > 0) {
								// At most one ad is shown, beans.get(0), and only when canShow
								// allows it.
								ADPopwindowDialog dialog = new ADPopwindowDialog(PJSDK.getContext(), beans.get(0));
								if (ADPopwindowDialog.canShow(mContext)) {
									dialog.show();
								}
							}
						}
						PJSDK.showFloatingView();

					} else {
						Log.d(TAG, "手机号绑定失败");
						// The dialog stays open with its listener untouched, and the running
						// countdown still governs when a new code can be requested.
						Toast.makeText(mContext, "手机号绑定失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String code, String errorMsg) {
				super.onFailure(code, errorMsg);
				// A transport-level failure is only logged. The user gets no toast and the dialog
				// stays as it is.
				Log.d(TAG, "请求绑定手机号onFailure,code:" + code + ",errorMsg:" + errorMsg);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.d(TAG, "请求绑定手机号onFinish");
			}

		});

	}

	/**
	 * Adds each notice unless a row already matches it on the current username, navId, id and
	 * time. For example, two logins that return the same notice id and startTime store it once.
	 */
	private void saveNotice(ArrayList<NoticeBean> noticeBeans) {
		Log.d("solnevio", "saveNotice");
		for (NoticeBean bean : noticeBeans) {
			if (mNoticeDao.query(Consts.CUR_USERNAME, bean.navId, bean.id, bean.time) <= 0) {
				mNoticeDao.add(Consts.CUR_USERNAME, bean.id, bean.navId, bean.time);
			}
		}
	}

	/**
	 * Inner class that drives the get-code button label during the 60-second lock and restores the
	 * button when the lock ends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 总时长,计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Restyles the button and makes it unclickable on every tick, so it cannot start a
			// second request while counting.
			mBindTelGetMsgCodeButton.setTextSize(14);
			mBindTelGetMsgCodeButton.setBackgroundColor(Color.parseColor("#B6B6D8"));
			mBindTelGetMsgCodeButton.setClickable(false);
			// Whole seconds are found by integer division, so 45300 ms remaining shows "(45)
			// 秒后重发".
			mBindTelGetMsgCodeButton.setText("(" + millisUntilFinished / 1000 + ") 秒后重发");
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label, the clickability and the original color, so the user can request
			// another code.
			mBindTelGetMsgCodeButton.setText("获取验证码");
			mBindTelGetMsgCodeButton.setClickable(true);
			mBindTelGetMsgCodeButton.setBackgroundColor(Color.parseColor("#d70c19"));
		}
	}

}
