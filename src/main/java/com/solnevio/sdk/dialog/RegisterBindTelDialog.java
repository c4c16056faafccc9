/*
 * After registration, offers to bind a phone number now or later. The constructor keeps the login
 * JSON, the two DAOs, the message and the listener. It then calls initView, which wires both
 * buttons and has configurationView set the title from cached configuration. "Later" finishes
 * login in this class: it builds a UserBean, sets global session values, notifies the listener,
 * saves tokens, notices and pop-up ads, and shows the floating view. "Bind now" passes the same
 * state to BindTelNumberDialog, and Back reports a cancel.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.solnevio.sdk.http.response.ConfigurationResponse;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.utils.AdDao;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.ImageLoaderFactory;
import com.solnevio.sdk.utils.NoticeDao;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *    - 注册成功后设置绑定手机对话框
 */

public class RegisterBindTelDialog extends BaseDialog implements Serializable {

    private TextView mLaterText, mBindTelText;
    private ImageView mTitleIcon;
    private TextView mTitleText;

    private AdDao mAdDao;
    private String mMsg;
    private JSONObject mLoginData;
    private LoginListener mLoginListener;
    private ImageLoader mImageLoader;
    private NoticeDao mNoticeDao;
    /**
     * Assigned from a primitive boolean, so it is never null. When true, the "later" path also
     * shows QuickRegisterSuccessDialog with the new credentials.
     */
    private Boolean mIsQuickLogin;

    public RegisterBindTelDialog(Context context, LoginListener loginListener, boolean isQuickLogin, JSONObject loginData, AdDao adDao, NoticeDao noticeDao, String msg) {
        super(context);
        setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_registered"));
        mLoginListener = loginListener;
        mLoginData = loginData;
        mAdDao = adDao;
        mMsg = msg;
        mNoticeDao = noticeDao;
        mIsQuickLogin = isQuickLogin;

        // Back is consumed by returning true, so it closes the dialog only through this handler,
        // which also tells the listener onCancel. Every other key returns false and keeps its
        // default handling.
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
         // mImageLoader has to be ready before initView, because configurationView may call
         // displayImage on it.
         mImageLoader = ImageLoaderFactory.getImageLoader(getContext());
        initView();
    }

    private void initView() {
        mTitleIcon = findViewById(ResourceUtils.getId(mContext, "pj_main_title_icon"));
        mTitleText = findViewById(ResourceUtils.getId(mContext, "pj_main_title_text"));
        mLaterText = findViewById(ResourceUtils.getId(mContext, "pj_later"));
        mBindTelText = findViewById(ResourceUtils.getId(mContext, "pj_registered"));
        mLaterText.setOnClickListener(mLaterTextListener);
        mBindTelText.setOnClickListener(mBindTelTextListener);
        configurationView();
    }

    /**
     * The title comes from the "configuration" JSON cached in AppCacheUtils. An image URL wins
     * over text. With no cache, no title object, or both fields empty, both views keep the
     * visibility set by the layout.
     */
    private void configurationView() {
        // Title images are cached in memory and on disk, and a failed load shows the
        // pj_icon_default drawable.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(ResourceUtils.getDrawableId(mContext, "pj_icon_default"))
                .build();
        String configText = AppCacheUtils.get(mContext).getString("configuration");
        if (!TextUtils.isEmpty(configText)) {
            Gson gson = new Gson();
            ConfigurationResponse configuration = gson.fromJson(configText, ConfigurationResponse.class);
            if (configuration != null && configuration.getData().title != null) {
                String img = configuration.getData().title.img;
                String text = configuration.getData().title.text;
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

    private View.OnClickListener mLaterTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            Log.d("vendorsdk","注册账号后，稍后再绑定手机号");
            Toast.makeText(mContext, mMsg, Toast.LENGTH_SHORT).show();
            UserBean userBean = new UserBean();
            // optString returns an empty string for a missing key, so absent login fields become
            // "" and never null.
            userBean.setUserName(mLoginData.optString("userName"));
            userBean.setToken(mLoginData.optString("token"));
            userBean.setUid(mLoginData.optString("uid"));
            userBean.setNickname(mLoginData.optString("niceName"));
            userBean.setEmail(mLoginData.optString("email"));
            userBean.setActiveTime(mLoginData.optString("activeTime"));
            userBean.setCreatedTime(mLoginData.optString("createdTime"));
            userBean.setMobile(mLoginData.optString("mobile"));
            userBean.setPassword(mLoginData.optString("password"));

            // The real-name auth flags are copied from the values held in Consts, not read from
            // the login data.
            userBean.setOpenRealNameAuth(Consts.OPEN_REALNAME_AUTH);
            userBean.setRealNameAuthStatus(Consts.REALNAME_AUTH_STATUS);
            PJSDK.setLogined(true);

            // This dialog has to be built before the password is cleared below, because it takes
            // the password from userBean.
            if (mIsQuickLogin){
                if (PJSDK.getContext() != null){
                    QuickRegisterSuccessDialog quickRegisterSuccessDialog = new QuickRegisterSuccessDialog(PJSDK.getContext(),userBean.getUserName(),userBean.getPassword());
                    quickRegisterSuccessDialog.show();
                }
            }

            // Cleared so the bean handed to onSuccess carries no password.
            userBean.setPassword("");

            // The session globals are set before onSuccess and before saveNotice, which stores
            // notices under Consts.CUR_USERNAME.
            Consts.CUR_USERNAME = userBean.getUserName();
            Consts.CUR_UID = userBean.getUid();
            Consts.TOKEN = userBean.getToken();
            if (mLoginListener != null) {
                mLoginListener.onSuccess(userBean);
            }

            // Saves a token for each entry in "accounts" and adds each name to the stored list.
            // For example, two entries store two tokens and two names. Entries that are not JSON
            // objects are skipped.
            JSONArray accounts = mLoginData.optJSONArray("accounts");
            if (accounts != null) {
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject object = accounts.optJSONObject(i);
                    if (object != null) {
                        String userName = object.optString("userName");
                        String token = object.optString("token");
                        Utils.saveUserToken(userName, token);
                        Utils.updateUserNameList(userName);
                    }
                }
            }
            // The current user's token is saved every time, but the name joins the stored list
            // only when IS_THIRD_PART is false.
            Utils.saveUserToken(userBean.getUserName(), userBean.getToken());
            if (!Consts.IS_THIRD_PART) {
                Utils.updateUserNameList(userBean.getUserName());
            }

            //找到消息提醒的资料
            JSONArray notices = mLoginData.optJSONArray("notices");
            Log.d("vendorsdk", "消息提醒_notices:" + notices);
            if (notices != null) {
                // Each notice keeps only its id, startTime and sdkNavId. saveNotice runs only when
                // at least one entry was an object.
                ArrayList<NoticeBean> noticeBeans = new ArrayList<>(notices.length());
                for (int i = 0; i < notices.length(); i++) {
                    JSONObject object = notices.optJSONObject(i);
                    if (object != null) {
                        NoticeBean bean = new NoticeBean();
                        bean.id = object.optString("id");
                        bean.time = object.optString("startTime");
                        bean.navId = object.optString("sdkNavId");
                        noticeBeans.add(bean);
                    }
                }
                if (noticeBeans.size() != 0) {
                    saveNotice(noticeBeans);
                }
            }

            JSONArray popwindowArray = mLoginData.optJSONArray("popWindow");
            // With org.json, isNull(0) is true for an empty array, so an empty list skips the
            // whole ad step, delOutData included. A list whose first entry is null is skipped the
            // same way.
            if (popwindowArray != null && !popwindowArray.isNull(0)) {
                int length = popwindowArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject adjsonObject = popwindowArray.optJSONObject(i);
                    if (adjsonObject != null) {
                        AdPopBean bean = new AdPopBean();
                        bean.setId(adjsonObject.optString("id"));
                        bean.setTitle(adjsonObject.optString("title"));
                        bean.setUrl(adjsonObject.optString("url"));
                        bean.setTitleIcon(adjsonObject.optString("titleIcon"));
                        // An ad whose id is already stored is not added again, so repeated logins
                        // do not duplicate rows.
                        if (mAdDao.queryExist(bean.id) <= 0) {
                            mAdDao.add(bean);
                        }
                    }
                }
                // After stale rows are pruned, only the first stored ad is offered. It is shown
                // only when canShow allows it for this context.
                mAdDao.delOutData();
                ArrayList<AdPopBean> queryArray = mAdDao.query();
                if (queryArray != null && queryArray.size() > 0) {
                    ADPopwindowDialog adDialog = new ADPopwindowDialog(PJSDK.getContext(), queryArray.get(0));
                    if (ADPopwindowDialog.canShow(mContext)) {
                        adDialog.show();
                    }
                }
            }
            // The floating view comes last, after the login state and listener callback are done.
            PJSDK.showFloatingView();
        }
    };

    private View.OnClickListener mBindTelTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("vendorsdk","注册账号后，立即绑定手机号");
            dismiss();
            // onSuccess is not called here. The message, DAOs, login data and listener go
            // unchanged to BindTelNumberDialog.
            BindTelNumberDialog bindTelDialog = new BindTelNumberDialog(mContext, mMsg, mAdDao, mNoticeDao, mLoginData, mLoginListener);
            bindTelDialog.show();
        }
    };

    /**
     * 消息提醒 保存提醒
     */
    private void saveNotice(ArrayList<NoticeBean> noticeBeans) {
        // Each notice is added only when the lookup by current username, navId, id and time finds
        // no match, so the same notice is not stored twice.
        Log.d("vendorsdk","saveNotice");
        for (NoticeBean bean : noticeBeans) {
            if (mNoticeDao.query(Consts.CUR_USERNAME, bean.navId, bean.id, bean.time) <= 0) {
                mNoticeDao.add(Consts.CUR_USERNAME, bean.id, bean.navId, bean.time);
            }
        }
    }
}
