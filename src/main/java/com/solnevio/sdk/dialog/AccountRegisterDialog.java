/*
 * A registration dialog that collects a username, a password and its confirmation, checks them one
 * rule at a time, and on success starts a LoginTask against the registration endpoint. A second
 * button skips the fields and starts a quick login with empty parameters. Both paths first dismiss
 * the dialog passed to the constructor and require the agreement checkbox. The constructor sets
 * the layout, swallows the back key, gets the image loader, and then calls initView. initView
 * wires the views and calls configurationView, which hides the quick button when the flag is true
 * and replaces the title with the cached configuration.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.H5WebViewActivity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号注册页面
 */
public class AccountRegisterDialog extends BaseDialog implements Serializable {

    /**
     * The caller's dialog, dismissed by doReg and doLogin before the task starts; this dialog is
     * passed to LoginTask separately.
     */
    private BaseDialog mDialog;
    private static String TAG = "solnevio";
    private ImageView mTitleIcon;
    private TextView mTitleText;
    private ImageButton mTitleClose;
    private EditText mRegistUserName;
    private EditText mRegistPassword;
    private EditText mRegistRePassword;
    private CheckBox mRegistAgreenment;
    private TextView mRegistProtect;
    private Button mRegistEntry;
    private Button mRegistOnkey;
    private LoginListener mLoginListener;
    /**
     * configurationView unboxes this; true hides the one-key registration button.
     */
    private Boolean mIsOneKeyRegist;
    private ImageLoader mImageLoader;

    public AccountRegisterDialog(Context context, LoginListener loginLister, Boolean isOneKeyRegist, BaseDialog dialog) {
        super(context);
        // The layout is looked up by name at runtime, so the host resources must contain it. It
        // has to be set before initView, whose findViewById calls depend on it.
        setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_account_register"));
        mLoginListener = loginLister;
        mIsOneKeyRegist = isOneKeyRegist;
        mDialog = dialog;
        // Returning true for KEYCODE_BACK consumes it, so the dialog can only close through the
        // close button or the registration flows. Every other key returns false and keeps its
        // default handling.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // 初始化  imageLoader
        mImageLoader = ImageLoaderFactory.getImageLoader(getContext());
        initView();
    }

    private void initView() {
        Log.d(TAG,"绑定手机界面initView");
        mTitleIcon = findViewById(ResourceUtils.getId(mContext, "pj_main_title_icon"));
        mTitleText = findViewById(ResourceUtils.getId(mContext, "pj_main_title_text"));
        mTitleClose = findViewById(ResourceUtils.getId(mContext, "pj_main_title_close"));
        mRegistUserName = findViewById(ResourceUtils.getId(mContext, "pj_main_regist_username"));
        mRegistPassword = findViewById(ResourceUtils.getId(mContext, "pj_main_regist_password"));
        mRegistRePassword = findViewById(ResourceUtils.getId(mContext, "pj_main_regist_repassword"));
        mRegistAgreenment = findViewById(ResourceUtils.getId(mContext, "pj_main_regist_agreement"));
        mRegistProtect = findViewById(ResourceUtils.getId(mContext, "pj_main_regist_protect"));
        mRegistOnkey = findViewById(ResourceUtils.getId(mContext, "pj_main_regist_onekey"));
        mRegistEntry = findViewById(ResourceUtils.getId(mContext, "pj_main_regist_entry"));
        // The listener fields are instance initializers, so they already hold their objects when
        // the constructor body reaches this point.
        mRegistOnkey.setOnClickListener(mRegistOnkeyListener);
        mTitleClose.setOnClickListener(mTitleCloseListener);
        mRegistEntry.setOnClickListener(mRegistEntryListener);
        mRegistProtect.setOnClickListener(mRegistProtectListener);
        //配置界面
        configurationView();
    }

    /**
     * 配置界面
     */
    private void configurationView() {

        if (mIsOneKeyRegist) {
            Log.d(TAG,"mIsOneKeyRegist:"+mIsOneKeyRegist+",已经一键注册过了，隐藏一键注册按钮");
            mRegistOnkey.setVisibility(View.GONE);
        }

        Log.d(TAG,"账号注册界面，更换dialog标题，设置是否有第三方登录等");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .showImageOnFail(ResourceUtils.getDrawableId(mContext, "pj_icon_default"))//设置图片加载/解码过程中错误时候显示的图片
                .build();
        // The configuration is read from the app cache as a JSON string. If it is missing or
        // empty, the layout's default title is kept.
        String configText = AppCacheUtils.get(mContext).getString("configuration");
        Log.d(TAG,"账号注册界面，configText:"+configText);
        if (!TextUtils.isEmpty(configText)) {
            Gson gson = new Gson();
            ConfigurationResponse response = gson.fromJson(configText, ConfigurationResponse.class);
            Log.d(TAG,"账号注册界面，response:"+response);
            // An image is preferred over text. With img set, the icon is shown and the text
            // hidden, whatever text holds. With img empty and text set, the text is shown instead.
            // If both are empty, neither view changes.
            if (response != null&&response.getData().title!=null) {
                String img = response.getData().title.img;
                String text = response.getData().title.text;
                Log.d(TAG,"账号注册界面，配置登录dialog标题,img:"+img+",text:"+text);
                if (!TextUtils.isEmpty(img)) {
                    mTitleIcon.setVisibility(View.VISIBLE);
                    mTitleText.setVisibility(View.GONE);
                    mImageLoader.displayImage(img, mTitleIcon,options);
                } else if (!TextUtils.isEmpty(text)) {
                    mTitleText.setVisibility(View.VISIBLE);
                    mTitleIcon.setVisibility(View.GONE);
                    mTitleText.setText(text);
                }
            }
        }
    }

    private View.OnClickListener mRegistEntryListener = new View.OnClickListener() {

        public void onClick(View v) {
            // All three inputs are trimmed, so surrounding spaces are neither counted nor
            // compared.
            String username = mRegistUserName.getText().toString().trim();
            String password = mRegistPassword.getText().toString().trim();
            String cfmPwd = mRegistRePassword.getText().toString().trim();
            // The checks run in a fixed order, and the first failure shows its toast and stops.
            // doReg runs only after length, characters, password length, password characters,
            // confirmation and agreement have all passed.
            if (!FormVerifyUtils.checkUserName(username)) {
                Toast.makeText(mContext, "请输入6-15位用户名", Toast.LENGTH_SHORT).show();
            } else {
                //账号只允许字母、数字及 , _ @ . -
                Pattern userNamePattern = Pattern.compile("[A-Za-z0-9,_@\\.-]+");
                //用Pattern的match方法
                Matcher userNameMatcher = userNamePattern.matcher(username);
                //如果不匹配
                if (!userNameMatcher.matches()) {
                    Toast.makeText(mContext, "账号包含不合法字符", Toast.LENGTH_SHORT).show();
                }else{
                    // Length rules are delegated to FormVerifyUtils. The toast text asks for 6 to
                    // 30 characters.
                    if (!FormVerifyUtils.checkPassword(password)) {
                        Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
                    } else {
                        //密码只允许字母和数字
                        Pattern pattern = Pattern.compile("[A-Za-z0-9]+");
                        //用Pattern的match方法
                        Matcher passwordMatcher = pattern.matcher(password);
                        //如果不匹配
                        if (!passwordMatcher.matches()) {
                            // Only ASCII letters and digits are accepted, so "abc123" passes and
                            // "abc12!" shows this toast.
                            Toast.makeText(mContext, "密码不能包含特殊字符", Toast.LENGTH_SHORT).show();
                        }else{
                            // TextUtils.equals compares content and accepts null on either side.
                            if (!TextUtils.equals(cfmPwd, password)) {
                                Toast.makeText(mContext, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                            } else {
                                if (!mRegistAgreenment.isChecked()) {
                                    Toast.makeText(mContext, "必须接受用户协议", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The entered name is stored in the shared Consts field before
                                    // the request starts.
                                    Consts.LOGIN_USERNAME = username;
                                    doReg(username, password);
                                }
                            }
                        }
                    }
                }
            }

        }
    };

    private View.OnClickListener mRegistOnkeyListener = new View.OnClickListener() {

        public void onClick(View v) {
                // Quick registration checks only the agreement box. None of the text fields are
                // read.
                if (!mRegistAgreenment.isChecked()) {
                    Toast.makeText(mContext, "必须接受用户协议", Toast.LENGTH_SHORT).show();
                } else {
                    doLogin(true, null, null);
                }
        }
    };

    private View.OnClickListener mRegistProtectListener = new View.OnClickListener() {

        public void onClick(View v) {
            // This opens the user agreement page in H5WebViewActivity, passing the URL, query
            // prefix, type code and title as extras.
            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url", "https://agreements.example/pages/agreement.htm");
            intent.putExtra("params", "?");
            intent.putExtra("url_type", 5);
            intent.putExtra("title", "用户协议");
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };

    private View.OnClickListener mTitleCloseListener = new View.OnClickListener() {

        public void onClick(View v) {
            Log.d(TAG, "关闭");
            // The close button dismisses only this dialog and leaves mDialog as it is.
            dismiss();
        }
    };

    /**
     * 注册
     */
    private void doReg(String username, String password) {
        // The parent dialog is closed before the request goes out, whatever the request's outcome.
        mDialog.dismiss();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", username);
        params.put("password", password);
        // This constructor call omits the quickLogin flag that doLogin passes.
        LoginTask task = new LoginTask(mContext, Api.REG, params, mLoginListener, this);
        task.start();
    }

    private void doLogin(boolean quickLogin, String username, String password) {
        mDialog.dismiss();
        Map<String, String> params = new HashMap<String, String>();
        // The endpoint defaults to Api.LOGIN and switches to Api.QUICK_LOGIN when quickLogin is
        // true.
        String apiUrl = Api.LOGIN;
        if (quickLogin) {
            apiUrl = Api.QUICK_LOGIN;
            // For quick login the shared username becomes the fixed label "游客", and params stay
            // empty.
            Consts.LOGIN_USERNAME = "游客";
        } else {
            // Otherwise the given credentials are stored and sent as userName and password.
            Consts.LOGIN_USERNAME = username;
            params.put("userName", username);
            params.put("password", password);
        }
        LoginTask task = new LoginTask(mContext, quickLogin, apiUrl, params, mLoginListener,
                this);
        task.start();
    }

}
