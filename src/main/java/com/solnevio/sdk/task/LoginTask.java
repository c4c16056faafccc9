/*
 * Posts a login-type request and, on success, routes on the response's data object. Quick login or
 * registration goes to RegisterBindTelDialog, a manyAccounts flag to ChooseAccountDialog, an
 * overHalfYear flag to OverHalfYearDialog, and anything else straight to loginSuccess. The calling
 * dialog is dismissed and the real-name fields are stored in Consts before branching. loginSuccess
 * builds the UserBean, sets the global login state, reports to the listener, saves tokens and user
 * names, records new notices and ads, may show the ad pop-up, and ends by asking PJSDK to show the
 * floating view.
 */
package com.solnevio.sdk.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.AdPopBean;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.dialog.ADPopwindowDialog;
import com.solnevio.sdk.dialog.BaseDialog;
import com.solnevio.sdk.dialog.ChooseAccountDialog;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.dialog.OverHalfYearDialog;
import com.solnevio.sdk.dialog.RegisterBindTelDialog;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.utils.AdDao;
import com.solnevio.sdk.utils.NoticeDao;
import com.solnevio.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录、注册、token 验证等请求：成功后按返回的内容继续（绑定手机、选择账号、超过半年未登录）或完成登录
 */
public class LoginTask implements BaseTask {
    private static String TAG = "solnevio";
    private Context mContext;
    /**
     * When true, success always goes to RegisterBindTelDialog, whatever the URL.
     */
    private boolean mQuickLogin;
    private String mUrl;
    private Map<String, String> mParams;
    private LoginListener mListener;
    /**
     * Optional dialog that started the request. It is dismissed on success and, if it is a
     * MainDialog, has its password cleared on failure.
     */
    private BaseDialog mDialog;

    /**
     * Normal login: quickLogin is false, so only the Api.REG URL leads to the bind-phone dialog.
     */
    public LoginTask(Context context, String url, Map<String, String> params, LoginListener listener, BaseDialog dialog) {
        this(context, false, url, params, listener, dialog);
    }

    public LoginTask(Context context, boolean quickLogin, String url, Map<String, String> params, LoginListener listener, BaseDialog dialog) {
        mContext = context;
        mQuickLogin = quickLogin;
        mUrl = url;
        mParams = params;
        mListener = listener;
        mDialog = dialog;
    }

    @Override
    public void start() {
        HttpUtils.post(mUrl, mParams, new HttpListener() {
            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                // A missing or non-object data becomes an empty object, so later opt calls give
                // '', false or null instead of throwing.
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Stored before branching, so every path, the dialogs included, sees the current
                // values; loginSuccess later copies them into the UserBean.
                Consts.OPEN_REALNAME_AUTH = data.optString("openRealNameAuth");
                Consts.REALNAME_AUTH_STATUS = data.optString("realNameAuthStatus");
                AdDao adDao = new AdDao(mContext);
                NoticeDao noticeDao = new NoticeDao(mContext);
                // The registration check is tested first, so a registration response never reaches
                // the manyAccounts or overHalfYear branches.
                if (mQuickLogin || Api.REG.equals(mUrl)) {
                    Log.d(TAG, "注册成功，提示绑定手机");
                    new RegisterBindTelDialog(mContext, mListener, mQuickLogin, data, adDao, noticeDao, msg).show();
                } else if (data.optBoolean("manyAccounts")) {
                    Log.d(TAG, "手机绑定了多个账号，选择账号登录");
                    JSONArray names = data.optJSONArray("userNames");
                    List<String> userNames = null;
                    // An absent or empty userNames array is passed as null rather than as an empty
                    // list.
                    if (names != null && names.length() > 0) {
                        userNames = new ArrayList<>();
                        for (int i = 0; i < names.length(); i++) {
                            userNames.add(names.optString(i));
                        }
                    }
                    new ChooseAccountDialog(mContext, data.optString("mobile"), mListener, userNames).show();
                } else if (data.optBoolean("overHalfYear")) {
                    Log.d(TAG, "超过半年未登录，需输入密码");
                    new OverHalfYearDialog(mContext, data, mListener).show();
                } else {
                    loginSuccess(data, adDao, noticeDao);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                loginFailure(msg);
            }

            @Override
            public void onExcetion(String msg) {
                super.onExcetion(msg);
                // Network and parse errors show a fixed message instead of the exception text.
                loginFailure("网络异常，请稍后重试");
            }
        });
    }

    private void loginFailure(String msg) {
        // HttpUtils delivers callbacks on the main thread, which Toast needs.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        if (mListener != null) {
            mListener.onFailure();
        }
        if (mDialog instanceof MainDialog) {
            ((MainDialog) mDialog).cleanPassword();
        }
    }

    private void loginSuccess(JSONObject data, AdDao adDao, NoticeDao noticeDao) {
        Log.d(TAG, "登录成功");
        UserBean userBean = new UserBean();
        userBean.setUserName(data.optString("userName"));
        userBean.setToken(data.optString("token"));
        userBean.setUid(data.optString("uid"));
        userBean.setNickname(data.optString("niceName"));
        userBean.setEmail(data.optString("email"));
        userBean.setActiveTime(data.optString("activeTime"));
        userBean.setCreatedTime(data.optString("createdTime"));
        userBean.setMobile(data.optString("mobile"));
        userBean.setOpenRealNameAuth(Consts.OPEN_REALNAME_AUTH);
        userBean.setRealNameAuthStatus(Consts.REALNAME_AUTH_STATUS);
        // Global state is set before the listener runs, so the game can call doPay or
        // doReportRealNameInfo from onSuccess with the new token.
        PJSDK.setLogined(true);
        Consts.CUR_USERNAME = userBean.getUserName();
        Consts.CUR_UID = userBean.getUid();
        Consts.TOKEN = userBean.getToken();
        if (mListener != null) {
            mListener.onSuccess(userBean);
        }

        JSONArray accounts = data.optJSONArray("accounts");
        // Each account entry that is an object gets its token saved and its name added to the
        // list; other entries are skipped.
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account != null) {
                Utils.saveUserToken(account.optString("userName"), account.optString("token"));
                Utils.updateUserNameList(account.optString("userName"));
            }
        }
        // The current token is saved even for third-party logins and when the password is not
        // remembered; only the name list below depends on those flags.
        Utils.saveUserToken(userBean.getUserName(), userBean.getToken());
        // 第三方登录不保存用户名；不记住密码时也不进登录记录，下次需要输入密码
        if (!Consts.IS_THIRD_PART && Consts.IS_REMEMBER_PASSWORD) {
            Utils.updateUserNameList(userBean.getUserName());
        }

        JSONArray notices = data.optJSONArray("notices");
        for (int i = 0; notices != null && i < notices.length(); i++) {
            JSONObject notice = notices.optJSONObject(i);
            // A notice is added only when the query for this user, nav id, id and start time
            // returns 0 or less, so a notice seen on an earlier login is not stored twice.
            if (notice != null && noticeDao.query(Consts.CUR_USERNAME, notice.optString("sdkNavId"),
                    notice.optString("id"), notice.optString("startTime")) <= 0) {
                noticeDao.add(Consts.CUR_USERNAME, notice.optString("id"), notice.optString("sdkNavId"), notice.optString("startTime"));
            }
        }

        JSONArray popWindow = data.optJSONArray("popWindow");
        // isNull(0) is true both for an empty array and for a null first element, and either case
        // skips the whole ad block.
        if (popWindow != null && !popWindow.isNull(0)) {
            for (int i = 0; i < popWindow.length(); i++) {
                JSONObject ad = popWindow.optJSONObject(i);
                // Ads whose id already returns a positive count are skipped, so only new ones are
                // added.
                if (ad != null && adDao.queryExist(ad.optString("id")) <= 0) {
                    AdPopBean bean = new AdPopBean();
                    bean.setId(ad.optString("id"));
                    bean.setTitle(ad.optString("title"));
                    bean.setUrl(ad.optString("url"));
                    bean.setTitleIcon(ad.optString("titleIcon"));
                    adDao.add(bean);
                }
            }
            // Runs before query, so the pop-up uses what is left; the first bean returned is the
            // one shown.
            adDao.delOutData();
            ArrayList<AdPopBean> beans = adDao.query();
            // canShow must also hold, so a hide chosen today suppresses the pop-up. PJSDK's
            // activity is the dialog context.
            if (beans.size() > 0 && ADPopwindowDialog.canShow(mContext)) {
                new ADPopwindowDialog(PJSDK.getContext(), beans.get(0)).show();
            }
        }
        // Runs last, after setLogined(true). It still returns early if the view already exists,
        // and asks for overlay permission if that is missing.
        PJSDK.showFloatingView();
    }
}
