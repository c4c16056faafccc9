/*
 * Runs the SDK login dialog. It switches between account-and-password login, SMS phone login, a
 * pair of password-recovery panels and a recommendation web page by toggling the visibility of
 * sibling layouts in one window. The constructor inflates the layout and routes the back key to
 * dismiss plus the listener's onCancel. initView then looks up views, binds click listeners,
 * applies the cached server configuration to the title, sets up the WebView and fills the login
 * history. Each login route first stores a name in Consts.LOGIN_USERNAME, then starts a LoginTask
 * with an endpoint, a parameter map, the listener and this dialog. show registers a broadcast
 * receiver for third-party token logins and dismiss unregisters it, so the two calls must stay
 * paired.
 */
package com.solnevio.sdk.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ParseException;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.http.response.ConfigurationResponse;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.listener.PJWebViewDownLoadListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.ImageLoaderFactory;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.StringUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views of every panel, looked up once in initView; the title bar radio buttons decide
 * which single panel is visible.
 */
public class MainDialog extends BaseDialog implements Serializable {

    private String imgUrl = "";
    private String captchaKey;
    private String imagePath;

    private LinearLayout mTitleContent;
    private ImageView mTitleIcon;
    private TextView mTitleText;
    private ImageButton mTitleClose;
    private RadioButton mLoginButton;
    private RadioButton mRecommendButton;
    private RadioButton mTelLoginButton;

    private RelativeLayout mTelLoginLayout;
    private EditText mTelLoginUserName;
    private EditText mTelLoginMsgCode;
    private TextView mTelLoginEntry;
    private Button mTelLoginGetMsgButton;
    /**
     * Countdown for the SMS resend button; each valid request for a code creates and starts a
     * fresh one.
     */
    private TimeCount time;
    /**
     * Shared by the get-code and SMS login listeners, and each of them overwrites it from the
     * phone field before use.
     */
    private String telNumber;

    private RelativeLayout mLoginLayout;
    private EditText mLoginUserName;
    private EditText mLoginPassword;
    private TextView mLoginEntry;
    private TextView mLoginForget;
    private CheckBox mLoginRemeber;
    private ListView mLoginHistory;
    private LinearLayout mThirdPartLogin;
    private TextView mThirdPartTips;
    private ImageView mLoginExpand;
    private TextView mAccountRegister;

    private RelativeLayout mFindLayout;
    private EditText mFindPhone;
    private EditText mFindAuthcode;
    private Button mFindGetCode;
    private Button mFindCheckPhone;

    private RelativeLayout mMotifyLayout;
    private EditText mMotifyPassword;
    private EditText mMotifyRepassword;
    private Button mMotifyEntry;

    private RelativeLayout mRecommendLayout;
    private ProgressBar mRecommendProgressBar;
    private WebView mRecommendWebView;

    /**
     * Saved user names, with index 0 prefilled as the last user. The login button checks it to
     * choose token verification over a password login, and it is the backing list of the history
     * adapter.
     */
    private List<String> mHistoryUserNameList;
    private ArrayAdapter<String> mHistoryUserNameAdapter;
    private LoginListener mLoginListener;
    private ImageLoader mImageLoader;

    /**
     * Created in show and unregistered in dismiss; the same instance must reach both calls.
     */
    private DoThirdLoginReceiver mReceiver;
    private static String TAG = "gamesdk";

    /**
     * Lets the recommendation page load only on the first switch to that tab, so later switches
     * keep whatever page the user had navigated to.
     */
    private boolean isFirstShowRecommend = true;

    /**
     * Set true in initData when any saved name matches the one-key pattern; handed on to the
     * registration dialog.
     */
    private Boolean isOneKeyRegist = false;

    public MainDialog(Context context, final LoginListener listener) {

        super(context);

        setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_main"));
        this.mLoginListener = listener;

        // Back closes the dialog and reports onCancel. Returning true consumes the key so the
        // default cancel handling does not also run. The title close button, by contrast,
        // dismisses without calling onCancel.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (mLoginListener != null)
                        mLoginListener.onCancel();
                    return true;
                }
                return false;
            }

        });
        // Must be set before initView, because configurationView uses the loader to show the title
        // image.
        mImageLoader = ImageLoaderFactory.getImageLoader(getContext());
        initView();
    }

    /**
     * Order matters here: configurationView needs the title views and the image loader, and
     * initData needs the login views that are looked up first.
     */
    private void initView() {
        //初始化标题栏
        mTitleIcon = findViewById(ResourceUtils.getId(mContext, "pj_main_title_icon"));
        mTitleText = findViewById(ResourceUtils.getId(mContext, "pj_main_title_text"));
        mTitleClose = findViewById(ResourceUtils.getId(mContext, "pj_main_title_close"));
        mLoginButton = findViewById(ResourceUtils.getId(mContext, "pj_main_title_login"));
        mTelLoginButton = findViewById(ResourceUtils.getId(mContext, "pj_main_title_tel_login"));
        mRecommendButton = findViewById(ResourceUtils.getId(mContext, "pj_main_title_recommend"));

        mTitleClose.setOnClickListener(mTitleCloseListener);
        mLoginButton.setOnClickListener(mLoginButtonListener);
        mTelLoginButton.setOnClickListener(mTelLoginButtonListener);
        mRecommendButton.setOnClickListener(mRecommendButtonListener);

        //初始化登录页
        mLoginLayout = findViewById(ResourceUtils.getId(mContext, "pj_main_login_layout"));
        mLoginUserName = findViewById(ResourceUtils.getId(mContext, "pj_main_login_username"));
        mLoginExpand = findViewById(ResourceUtils.getId(mContext, "pj_main_login_expand"));
        mLoginPassword = findViewById(ResourceUtils.getId(mContext, "pj_main_login_password"));
        mLoginEntry = findViewById(ResourceUtils.getId(mContext, "pj_main_login_entry"));
        mLoginForget = findViewById(ResourceUtils.getId(mContext, "pj_main_login_forget"));
        mLoginRemeber = findViewById(ResourceUtils.getId(mContext, "pj_main_login_remember"));
        mLoginHistory = findViewById(ResourceUtils.getId(mContext, "pj_main_login_userlist"));
        mThirdPartLogin = findViewById(ResourceUtils.getId(mContext, "pj_main_login_third"));
        mThirdPartTips = findViewById(ResourceUtils.getId(mContext, "pj_main_login_third_tips"));

        mLoginEntry.setOnClickListener(mLoginEntryListener);
        mLoginForget.setOnClickListener(mLoginForgetListener);
        mLoginExpand.setOnClickListener(mLoginExpandListener);
        mLoginHistory.setOnItemClickListener(mLoginItemListener);

        //初始化手机快捷登录页
        mTelLoginLayout = findViewById(ResourceUtils.getId(mContext, "pj_main_tellogin_layout"));
        mTelLoginUserName = findViewById(ResourceUtils.getId(mContext, "pj_main_tellogin_username"));
        mTelLoginMsgCode = findViewById(ResourceUtils.getId(mContext, "pj_main_input_telcode"));
        mTelLoginEntry = findViewById(ResourceUtils.getId(mContext, "pj_main_tellogin_entry"));
        mTelLoginGetMsgButton = findViewById(ResourceUtils.getId(mContext, "pj_main_getcode"));
        mAccountRegister = findViewById(ResourceUtils.getId(mContext, "pj_account_register_textview"));

        mTelLoginEntry.setOnClickListener(mTelLoginEntryListener);
        mTelLoginGetMsgButton.setOnClickListener(mTelLoginGetMsgButtonListener);
        mAccountRegister.setOnClickListener(mAccountRegisterListener);

        //初始化修改密码页
        mMotifyLayout = findViewById(ResourceUtils.getId(mContext, "pj_main_motify_layout"));
        mMotifyPassword = findViewById(ResourceUtils.getId(mContext, "pj_main_motify_password"));
        mMotifyRepassword = findViewById(ResourceUtils.getId(mContext, "pj_main_motify_repassword"));
        mMotifyEntry = findViewById(ResourceUtils.getId(mContext, "pj_main_motify_entry"));

        mMotifyEntry.setOnClickListener(mMotifyEntryListener);

        //初始化忘记密码页
        mFindLayout = findViewById(ResourceUtils.getId(mContext, "pj_main_find_layout"));
        mFindPhone = findViewById(ResourceUtils.getId(mContext, "pj_main_find_phone"));
        mFindAuthcode = findViewById(ResourceUtils.getId(mContext, "pj_main_find_authcode"));
        mFindGetCode = findViewById(ResourceUtils.getId(mContext, "pj_main_find_getcode"));
        mFindCheckPhone = findViewById(ResourceUtils.getId(mContext, "pj_main_find_check"));

        mFindCheckPhone.setOnClickListener(mFindCheckPhoneListener);
        mFindGetCode.setOnClickListener(mFindGetCodeListener);

        // The login tab click is posted with a 50 ms delay. It runs on the main loop after
        // initView returns, by which time mRecommendLayout, assigned further down, is set; the tab
        // listener hides that layout and would otherwise touch a null field.
        mLoginButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoginButton.performClick();
            }
        }, 50);

        //初始化推荐页
        mRecommendLayout = findViewById(ResourceUtils.getId(mContext, "pj_main_recommend_layout"));
        mRecommendWebView = findViewById(ResourceUtils.getId(mContext, "pj_main_recommend_webview"));
        mRecommendProgressBar = findViewById(ResourceUtils.getId(mContext, "pj_main_recommend_load"));

        // Title configuration, WebView setup and history data run only after every view reference
        // above is in place.
        configurationView();
        configWebview();
        initData();
    }

    /**
     * 更换dialog标题，设置是否有第三方登录等
     */
    private void configurationView() {

        Log.d(TAG, "更换dialog标题，设置是否有第三方登录等");

        // The title image is cached in memory and on disk, and the default icon is shown if
        // loading fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(ResourceUtils.getDrawableId(mContext, "pj_icon_default"))
                .build();

        // Reads the configuration JSON cached under the "configuration" key; when it is empty, the
        // layout's default title stays unchanged.
        String configText = AppCacheUtils.get(mContext).getString("configuration");

        Log.d(TAG, "configText:" + configText);

        if (!TextUtils.isEmpty(configText)) {

            Gson gson = new Gson();
            ConfigurationResponse response = gson.fromJson(configText, ConfigurationResponse.class);

            Log.d(TAG, "response:" + response);

            if (response != null) {

                // Without a title block nothing changes. An image URL wins over text, so a config
                // with both shows only the image; if both are empty the defaults remain.
                if (response.getData().title == null)
                    return;

                String img = response.getData().title.img;
                String text = response.getData().title.text;

                Log.d(TAG, "配置登录dialog标题,img:" + img + ",text:" + text);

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

    /**
     * Loads the saved names, prefills the newest one, marks whether a one-key account exists and
     * hooks up the history dropdown.
     */
    private void initData() {

        mHistoryUserNameList = Utils.getUserNameList();

        Log.d(TAG, "initData_mHistoryUserNameList:" + mHistoryUserNameList);

        if (mHistoryUserNameList.size() > 0) {

            // Names such as "J123456789" match, because String.matches needs the whole string to
            // fit: J followed by exactly nine digits. "J12345678" or "J1234567890" do not match.
            String regexp = "J[0-9]{9}";

            for (int i = 0; i < mHistoryUserNameList.size(); i++) {

                String userName = mHistoryUserNameList.get(i);

                // One match is enough; the loop stops at the first hit and only logs the names
                // that fail.
                if (userName.matches(regexp)) {
                    isOneKeyRegist = true;
                    break;
                } else {
                    Log.d(TAG, "str:" + userName + "，和正则表达式匹配的是:" + userName.matches(regexp));
                }
            }

            // Entry 0 is treated as the most recent login and placed in the user name field.
            String lastLoginUsername = mHistoryUserNameList.get(0);
            Log.d(TAG, "lastLoginUsername:" + lastLoginUsername);

            mLoginExpand.setVisibility(View.VISIBLE);
            mLoginUserName.setText(lastLoginUsername);

            String token = Utils.getTokenByUserName(lastLoginUsername);
            Log.d(TAG, "token:" + (TextUtils.isEmpty(token) ? "" : "***"));

            // When a token is stored for that name, the password field gets the placeholder text
            // "PJSDKPWD" instead of a real password. The login button treats that exact text as a
            // request for token verification.
            if (!TextUtils.isEmpty(token)) {
                mLoginPassword.setText("PJSDKPWD");
            }

            mLoginExpand.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "登录列表小于0，这里账号下拉按钮不显示");
            mLoginExpand.setVisibility(View.GONE);
        }

        // The adapter wraps the history list itself, so the dropdown shows the same names that the
        // login check consults.
        mHistoryUserNameAdapter = new ArrayAdapter<>(mContext,
                ResourceUtils.getLayoutId(mContext, "pj_adapter_account_choose_item"),
                mHistoryUserNameList);

        mLoginUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d(TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged_editable:" + editable);
                // Clearing the user name also clears the password, so the placeholder cannot stay
                // attached to a different name typed afterwards.
                if(StringUtils.isEmpty(editable.toString())){
                    mLoginPassword.setText("");
                }
            }
        });
        mLoginHistory.setAdapter(mHistoryUserNameAdapter);
    }

    /**
     * Registers the third-party login receiver before the window appears, so a broadcast arriving
     * while the dialog is open reaches doTokenVerify.
     */
    public void show(boolean autoLogin) {

        mReceiver = new DoThirdLoginReceiver();
        // Not exported: only this app's own broadcasts may log a player in. Below API 33 a
        // signature permission that only this app holds does the same.
        IntentFilter filter = new IntentFilter(Consts.DO_THIRD_LOGIN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter, mContext.getPackageName() + ".permission.DO_THIRD_LOGIN", null);
        }

        super.show();
    }

    /**
     * Configures the recommendation WebView once during initView: JavaScript on, page scaled to
     * fit, no caching, and a bridge object for opening details.
     */
    private void configWebview() {
        Log.d(TAG, "configWebview");
        mRecommendWebView.getSettings().setJavaScriptEnabled(true);                         //支持javascript
        mRecommendWebView.getSettings().setUseWideViewPort(true);                           //将图片调整到适合webview的大小
        mRecommendWebView.getSettings().setLoadWithOverviewMode(true);                      // 缩放至屏幕的大小
        mRecommendWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mRecommendWebView.setVerticalScrollBarEnabled(false);

        mRecommendWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading_url:" + url);
                // Every link is loaded inside this same WebView, and returning true keeps the
                // system from handing it to an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                Log.d(TAG, "onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished");
                // Hides the spinner when the page finishes, as a second path alongside the
                // progress callback reaching 100.
                mRecommendProgressBar.setVisibility(View.GONE);
            }
        });

        mRecommendWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The spinner is visible for progress 0 to 99 and hidden at exactly 100.
                if (newProgress == 100) {
                    Log.d(TAG, "progress等于100");
                    mRecommendProgressBar.setVisibility(View.GONE);
                } else {
                    Log.d(TAG, "progress小于100");
                    mRecommendProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Page scripts reach the bridge under the name pjsdk, for example pjsdk.openDetail(url).
        mRecommendWebView.addJavascriptInterface(new MyJavascriptInterface(), "pjsdk");
        mRecommendWebView.setDownloadListener(new PJWebViewDownLoadListener(mContext));
    }

    /**
     * Bridge exposed to the recommendation page; only methods annotated with JavascriptInterface
     * are callable from JavaScript.
     */
    public class MyJavascriptInterface {

        @JavascriptInterface
        public void openDetail(String url) {

            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("params", "?");
            intent.putExtra("url_type", 5);
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("title", "推荐详情");

            mContext.startActivity(intent);
        }
    }

    private void writeToLocal(String imagePath, InputStream inputStream) throws IOException {

        int readLength = 0;
        byte[] buffer = new byte[1024];

        FileOutputStream downloadFile = new FileOutputStream(imagePath);
        Log.d(TAG, "path:" + imagePath);
        while ((readLength = inputStream.read(buffer)) != -1) {
            downloadFile.write(buffer, 0, readLength);
            downloadFile.flush();
        }

        downloadFile.close();
        inputStream.close();
    }

    private String autoKey() {

        Date orderId = null;
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateText = format.format(date);
        Random random = new Random();

        int x = random.nextInt(900) + 100;

        try {
            orderId = format.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(orderId.getTime()) + x;
    }

    private View.OnClickListener mTitleCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "关闭");
            dismiss();
        }
    };

    /**
     * Each tab listener shows exactly one panel and hides the others listed.
     */
    private View.OnClickListener mLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "显示登录页");
            mLoginLayout.setVisibility(View.VISIBLE);
            mTelLoginLayout.setVisibility(View.GONE);
            mFindLayout.setVisibility(View.GONE);
            mMotifyLayout.setVisibility(View.GONE);
            mRecommendLayout.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener mTelLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "显示手机登录页");
            mLoginLayout.setVisibility(View.GONE);
            mTelLoginLayout.setVisibility(View.VISIBLE);
            mFindLayout.setVisibility(View.GONE);
            mMotifyLayout.setVisibility(View.GONE);
            mRecommendLayout.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener mRecommendButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoginLayout.setVisibility(View.GONE);
            mTelLoginLayout.setVisibility(View.GONE);
            mFindLayout.setVisibility(View.GONE);
            mMotifyLayout.setVisibility(View.GONE);
            mRecommendLayout.setVisibility(View.VISIBLE);

            if (isFirstShowRecommend) {
                // The signature is computed over the URL as it stands just before "sign=" is
                // appended, so the sign value never covers itself.
                String url = "https://sdk.example/wap/sdk4/recomand.do?" + Utils.getPublicParams();
                url += "sign=" + Utils.getSignByParams(url);

                Log.d(TAG, "显示推荐页,url:" + url + "sign=" + Utils.getSignByParams(url));
                mRecommendWebView.loadUrl(url);
            }

            // Cleared after the first visit, so later clicks only switch panels and do not reload
            // the page.
            isFirstShowRecommend = false;
        }
    };

    private View.OnClickListener mTelLoginGetMsgButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Accepts only a non-empty number that passes FormVerifyUtils.checkMobile; any other
            // input gets a toast and no request.
            telNumber = mTelLoginUserName.getText().toString();
            if (telNumber == null || telNumber.isEmpty() || !FormVerifyUtils.checkMobile(telNumber)) {
                Toast.makeText(mContext, "格式有误，请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                // The 60 s countdown with 1 s ticks starts before the request is sent, so the
                // button is locked whether or not the SMS succeeds.
                time = new TimeCount(60000, 1000);
                time.start();
                Log.d(TAG, "获取手机验证码");
                Map<String, String> params = new HashMap<>();
                params.put("mobile", telNumber);
                params.put("type", "1");
                HttpUtils.post("https://sdk.example/api2/user/getSmsCode.do", params, new HttpListener() {
                    @Override
                    public void onSuccess(JSONObject json, String msg) {
                        super.onSuccess(json, msg);
                        try {
                            // A "code" field equal to "1", compared ignoring case, means the SMS
                            // was sent; any other value shows the failure toast. A missing field
                            // throws JSONException, which is only printed, so no toast appears.
                            if (json.getString("code").equalsIgnoreCase("1")) {
                                Log.d(TAG, "短信验证码发送成功");
                                Toast.makeText(mContext, "短信发送成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.d(TAG, "短信验证码发送失败");
                                Toast.makeText(mContext, "短信发送失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();

                        Log.d(TAG, "获取短信验证码请求失败,errorCode:" + errorCode + ",errorMsg:" + errorMsg);

                        // After showing the error toast, this callback pauses 500 ms before it
                        // returns.
                        try {
                            TimeUnit.MILLISECONDS.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.d(TAG, "获取短信验证码onFinish");
                    }
                });
            }
        }
    };

    /**
     * The phone number is checked first and the SMS code second, and the name is stored in Consts
     * only when both pass.
     */
    private View.OnClickListener mTelLoginEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            telNumber = mTelLoginUserName.getText().toString();
            String msgCode = mTelLoginMsgCode.getText().toString();

            if (!FormVerifyUtils.checkMobile(telNumber)) {
                Toast.makeText(mContext, "格式有误，请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                if (msgCode == null || TextUtils.isEmpty(msgCode)) {
                    Toast.makeText(mContext, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                } else {
                    Consts.LOGIN_USERNAME = telNumber;
                    doTelLogin(telNumber, msgCode);
                }
            }
        }
    };

    /**
     * Opens the password recovery page in H5WebViewActivity as url_type 4 with "?" as the
     * parameter prefix.
     */
    private View.OnClickListener mLoginForgetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url_type", 4);
            intent.putExtra("url", "https://uc.example/wap/user/findPassword.do");
            intent.putExtra("title", "忘记密码");
            intent.putExtra("params", "?");

            mContext.startActivity(intent);
        }
    };

    /**
     * Toggles the history dropdown and swaps the arrow icon to match the new state.
     */
    private View.OnClickListener mLoginExpandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mLoginHistory.getVisibility() == View.VISIBLE) {
                mLoginHistory.setVisibility(View.GONE);
                mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
            } else {
                mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_collapse_large_holo_light"));
                mLoginHistory.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Picking a saved name fills it in and sets the password field to the placeholder if a token
     * exists, otherwise clears it. It then collapses the dropdown and resets the arrow.
     */
    private AdapterView.OnItemClickListener mLoginItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String userName = (String) parent.getItemAtPosition(position);
            mLoginUserName.setText(userName);

            String token = Utils.getTokenByUserName(userName);

            if (!TextUtils.isEmpty(token)) {
                mLoginPassword.setText("PJSDKPWD");
            } else {
                mLoginPassword.setText("");
            }

            mLoginHistory.setVisibility(View.GONE);
            mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
        }
    };

    /**
     * Validates both fields, records the remember-password choice, then takes one of two paths. A
     * saved name with the untouched placeholder and a stored token goes to token verification.
     * Anything else, including the placeholder typed for a name without a token, goes to a normal
     * password login.
     */
    private View.OnClickListener mLoginEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String username = mLoginUserName.getText().toString();
            String password = mLoginPassword.getText().toString();

            if (!FormVerifyUtils.checkUserName(username)) {
                // The toast texts give the expected lengths: 6 to 15 characters for user names and
                // 6 to 30 for passwords.
                Toast.makeText(mContext, "请输入6-15位用户名", Toast.LENGTH_SHORT).show();
            } else if (!FormVerifyUtils.checkPassword(password)) {
                Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
            } else {

                String token = Utils.getTokenByUserName(username);
                Log.d(TAG, "登录token:" + (TextUtils.isEmpty(token) ? "" : "***"));

                // Recorded globally before either path starts, so the login task sees the current
                // checkbox state.
                Consts.IS_REMEMBER_PASSWORD = mLoginRemeber.isChecked();
                Log.d(TAG, "是否记住密码:" + Consts.IS_REMEMBER_PASSWORD);

                // Example: picking "J123456789" from history with a stored token leaves "PJSDKPWD"
                // in the field, so token verification runs. Typing a real password instead makes
                // the equals check fail and sends a normal login.
                if (mHistoryUserNameList.contains(username) && TextUtils.equals(password, "PJSDKPWD") && !StringUtils.isEmpty(token)) {
                    Log.d(TAG, "判断登录记录里是否有该username以及登录密码（token），都有的话做token验证");
                    Consts.LOGIN_USERNAME = username;
                    doTokenVerify(token);
                } else {
                    doLogin(false, username, password);
                }
            }
        }
    };

    private View.OnClickListener mAccountRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            doAccountRegister();
        }
    };

    private View.OnClickListener mMotifyEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Moves from the recovery panel to the new-password panel; the login, find and recommend
     * panels are hidden and the SMS panel is not touched.
     */
    private View.OnClickListener mFindCheckPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoginLayout.setVisibility(View.GONE);
            mFindLayout.setVisibility(View.GONE);
            mMotifyLayout.setVisibility(View.VISIBLE);
            mRecommendLayout.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener mFindGetCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String phone = mFindPhone.getText().toString().trim();
            if (!FormVerifyUtils.checkMobile(phone)) {
                Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Drives the SMS button: each tick greys it out, blocks clicks and shows the remaining
     * seconds, and finishing restores its label, colour and clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            mTelLoginGetMsgButton.setText("获取验证码");
            mTelLoginGetMsgButton.setClickable(true);
            mTelLoginGetMsgButton.setBackgroundColor(Color.parseColor("#d70c19"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTelLoginGetMsgButton.setTextSize(16);
            mTelLoginGetMsgButton.setBackgroundColor(Color.parseColor("#B6B6D8"));
            mTelLoginGetMsgButton.setClickable(false);
            // Integer division drops the fraction: 59500 ms left shows "(59) 秒后重发", and 999 ms
            // shows "(0) 秒后重发".
            mTelLoginGetMsgButton.setText("(" + millisUntilFinished / 1000 + ") 秒后重发");

        }
    }

    /**
     * 打开账号注册对话框
     */
    private void doAccountRegister() {
        // Passes the one-key flag and this dialog along, so the registration flow can use the same
        // login listener.
        AccountRegisterDialog accountRegisterDialog = new AccountRegisterDialog(mContext, mLoginListener, isOneKeyRegist, this);
        accountRegisterDialog.show();
    }

    /**
     * 请求接口，手机验证码登陆
     */
    private void doTelLogin(String telNumber, String msgCode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", telNumber);
        params.put("smsCode", msgCode);
        // The phone number and SMS code go to the phone login endpoint; the caller has already
        // stored the number in Consts.LOGIN_USERNAME.
        LoginTask loginTask = new LoginTask(mContext, Api.TelLOGIN, params, mLoginListener, this);
        loginTask.start();
        // The code field is cleared once the task starts, so the same code is not sent again by a
        // second tap.
        mTelLoginMsgCode.setText("");
    }

    /**
     * 请求接口，登陆
     */
    private void doLogin(boolean quickLogin, String username, String password) {
        Map<String, String> params = new HashMap<>();

        String url = Api.LOGIN;

        if (quickLogin) {
            url = Api.QUICK_LOGIN;
            Consts.LOGIN_USERNAME = "游客";
        } else {
            Consts.LOGIN_USERNAME = username;
            params.put("userName", username);
            params.put("password", password);
        }

        LoginTask loginTask = new LoginTask(mContext, quickLogin, url, params, mLoginListener, this);
        loginTask.start();
    }

    /**
     * 做token验证，验证成功即登录成功
     *
     * @param token
     */
    private void doTokenVerify(String token) {

        Log.d(TAG, "开始做登录验证,token:" + (TextUtils.isEmpty(token) ? "" : "***"));

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        LoginTask loginTask = new LoginTask(mContext, Api.TOKEN_VERIFY, params, mLoginListener, this);
        loginTask.start();
    }

    /**
     * Clears the password field, including the placeholder, when it exists.
     */
    public void cleanPassword() {
        if (mLoginPassword != null)
            mLoginPassword.setText("");
    }

    /**
     * Handles the third-party login broadcast: it takes the username and token extras, sets the
     * third-party flag and runs the same token verification as a saved login.
     */
    public class DoThirdLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Consts.LOGIN_USERNAME = intent.getStringExtra("username");
            Consts.IS_THIRD_PART = true;
            String token = intent.getStringExtra("token");
            doTokenVerify(token);
        }
    }

    /**
     * Unregisters the receiver that show registered. show must have run first, because
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; back key and close button both arrive here.
     */
    @Override
    public void dismiss() {
        mContext.unregisterReceiver(mReceiver);
        super.dismiss();
    }
}
