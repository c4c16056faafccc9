/*
 * Static entry point the game calls. initialize stores the activity, app id and key in static
 * fields that the rest of this class reads, can show a timed splash, and posts the signed public
 * parameters to the open-game endpoint, caching the response JSON as 'configuration'. Login opens
 * MainDialog; a successful LoginTask sets the logged-in flag and calls showFloatingView. Pay and
 * real-name requests send Consts.TOKEN, so they need a login first. The floating view opens the
 * user center page, whose logout calls back into logout here.
 */
package com.solnevio.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.solnevio.sdk.bean.RoleInfo;
import com.solnevio.sdk.dialog.JurisdictionDialog;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.InitListener;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.listener.LogoutListener;
import com.solnevio.sdk.listener.PayListener;
import com.solnevio.sdk.listener.RealNameListener;
import com.solnevio.sdk.listener.SplashListener;
import com.solnevio.sdk.listener.UploadPlayInfoListener;
import com.solnevio.sdk.task.UploadPlayInfoTask;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * PJ SDK 入口：初始化、登录、支付、角色上报、实名认证、悬浮窗
 */
public class PJSDK {
    private static String TAG = "solnevio";
    private static final long SPLASH_TIME = 1500;

    /**
     * Host activity from initialize. doLogin, the splash, the floating view and the window manager
     * all use it, so initialize must run first.
     */
    private static Activity sContext;
    private static int sAppId;
    private static String sAppKey;
    /**
     * Set by LoginTask on success and cleared by logout and destroy; showFloatingView does nothing
     * while it is false.
     */
    private static boolean sLogined = false;
    /**
     * Keeps permission dialogs from stacking. It is cleared when the dialog reports over or when
     * onActivityResult gets the overlay request code.
     */
    private static boolean sAskingOverlay = false;
    /**
     * Non-null once the view has been added. hideFloatingView removes it and resets this to null,
     * which lets showFloatingView add it again.
     */
    private static View sFloatView;
    private static SplashListener sSplashListener;
    private static LogoutListener sLogoutListener;

    public static void initialize(Activity context, int appId, String appKey, boolean showSplash, final InitListener listener) {
        sContext = context;
        sAppId = appId;
        sAppKey = appKey;
        if (showSplash) {
            showSplash();
        }
        // Rebuilds the public parameter string as a form map, e.g. 'a=1&b=2' becomes {a=1, b=2}.
        // The split limit of 2 keeps any later '=' inside the value.
        String publicParams = Utils.getPublicParams();
        Map<String, String> params = new HashMap<>();
        for (String pair : publicParams.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue[1]);
        }
        // The sign is taken over the query form '?'+publicParams, the same shape H5WebViewActivity
        // signs; the sent map holds the pairs plus 'sign'.
        params.put("sign", Utils.getSignByParams("?" + publicParams));
        HttpUtils.post(Api.OPEN_GAME, params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                // The response is cached before success is reported, so the configuration is
                // already stored when the game's onSuccess runs.
                AppCacheUtils.get(sContext).put("configuration", json.toString());
                listener.onSuccess(msg);
            }

            // A server failure code and a network or parse error both reach the game as onFailure
            // with only the message.
            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                listener.onFailure(msg);
            }

            @Override
            public void onExcetion(String msg) {
                super.onExcetion(msg);
                listener.onFailure(msg);
            }
        });
    }

    private static void showSplash() {
        // A full-screen, non-cancelable dialog, so back cannot close it; only the delayed task
        // below dismisses it.
        final Dialog splash = new Dialog(sContext, android.R.style.Theme_NoTitleBar_Fullscreen);
        splash.setContentView(ResourceUtils.getLayoutId(sContext, "pj_dialog_splash"));
        splash.setCancelable(false);
        splash.show();
        // Posted on the activity's decor view, so it runs on the UI thread after 1500 ms. The
        // splash listener is read at that moment, so setSplashListener still works if called after
        // initialize but before the delay ends.
        sContext.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                splash.dismiss();
                if (sSplashListener != null) {
                    sSplashListener.onSplashComplete();
                }
            }
        }, SPLASH_TIME);
    }

    public static void setSplashListener(SplashListener listener) {
        sSplashListener = listener;
    }

    public static void setLogoutListener(LogoutListener listener) {
        sLogoutListener = listener;
    }

    /**
     * Uses the stored activity, so initialize must have run.
     */
    public static void doLogin(LoginListener listener) {
        new MainDialog(sContext, listener).show(false);
    }

    public static void doPay(String product, float price, String remark, String orderId, final PayListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("product", product);
        // The float is sent as text, e.g. 6.0f becomes '6.0'.
        params.put("price", String.valueOf(price));
        params.put("remark", remark);
        params.put("orderId", orderId);
        // Consts.TOKEN starts as '' and is only filled by a successful login.
        params.put("token", Consts.TOKEN);
        HttpUtils.post(Api.PAY, params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                listener.onPaySuccess();
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                listener.onPayFailure();
            }

            @Override
            public void onExcetion(String msg) {
                super.onExcetion(msg);
                listener.onPayFailure();
            }
        });
    }

    public static void uploadPlayInfo(RoleInfo roleInfo, UploadPlayInfoListener listener) {
        new UploadPlayInfoTask(roleInfo, listener).start();
    }

    public static void doReportRealNameInfo(final RealNameListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Consts.TOKEN);
        HttpUtils.post(Api.REALNAME, params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                // HttpUtils takes this branch only when code is '1', and optInt converts that
                // string, so the game gets 1 here.
                listener.onRealNameResult(json.optInt("code"), msg);
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                // A numeric failure code is passed through, e.g. '1003' gives 1003. An empty or
                // non-numeric code gives -1, the same value used for network errors.
                int result;
                try {
                    result = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    result = -1;
                }
                listener.onRealNameResult(result, msg);
            }

            @Override
            public void onExcetion(String msg) {
                super.onExcetion(msg);
                listener.onRealNameResult(-1, msg);
            }
        });
    }

    /**
     * 登录后显示悬浮窗；没有悬浮窗权限时先提示开启
     */
    public static void showFloatingView() {
        // Returns before login, before initialize, or when the view is already added, so repeated
        // calls add at most one view.
        if (!sLogined || sContext == null || sFloatView != null) {
            return;
        }
        // Without overlay permission it shows JurisdictionDialog once and returns. The view is
        // added later from onActivityResult if permission was granted.
        if (!Settings.canDrawOverlays(sContext)) {
            if (!sAskingOverlay) {
                sAskingOverlay = true;
                new JurisdictionDialog(sContext, new JurisdictionDialog.JurisdHintListener() {
                    @Override
                    public void open() {
                        Log.d(TAG, "去开启悬浮窗权限");
                    }

                    @Override
                    public void over() {
                        sAskingOverlay = false;
                    }
                }).initView();
            }
            return;
        }
        // Inflated with no parent because the window manager hosts it, not a view hierarchy.
        sFloatView = sContext.getLayoutInflater().inflate(ResourceUtils.getLayoutId(sContext, "pj_widget_float_view_new"), null);
        sFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(sContext, H5WebViewActivity.class);
                intent.putExtra("url", Api.UCENTER_URL);
                // '?' starts the query that H5WebViewActivity extends with the public parameters
                // and sign.
                intent.putExtra("params", "?");
                intent.putExtra("url_type", 1);
                intent.putExtra("title", "用户中心");
                sContext.startActivity(intent);
            }
        });
        // TYPE_APPLICATION_OVERLAY needs the permission checked above; FLAG_NOT_FOCUSABLE leaves
        // key input with the game window underneath.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        getWindowManager().addView(sFloatView, layoutParams);
    }

    public static void hideFloatingView() {
        if (sFloatView != null) {
            getWindowManager().removeView(sFloatView);
            sFloatView = null;
        }
    }

    /**
     * Both addView and removeView go through this same application-context window manager, so the
     * add and the remove stay paired.
     */
    private static WindowManager getWindowManager() {
        return (WindowManager) sContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The host activity must forward its onActivityResult here; any other request code is ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == JurisdictionDialog.OVERLAY_PERMISSION_REQ_CODE) {
            sAskingOverlay = false;
            if (Settings.canDrawOverlays(sContext)) {
                showFloatingView();
            }
        }
    }

    /**
     * 用户中心退出登录
     */
    public static void logout() {
        // Clearing the flag keeps showFloatingView a no-op until the next successful login.
        setLogined(false);
        hideFloatingView();
        if (sLogoutListener != null) {
            sLogoutListener.onLogout();
        }
    }

    /**
     * Same teardown as logout but without the listener. It also resets the permission-ask flag so
     * a later session can ask again.
     */
    public static void destroy() {
        hideFloatingView();
        setLogined(false);
        sAskingOverlay = false;
    }

    /**
     * LoginTask calls this with true after a successful login.
     */
    public static void setLogined(boolean logined) {
        sLogined = logined;
    }

    public static Activity getContext() {
        return sContext;
    }

    public static int getAppId() {
        return sAppId;
    }

    public static String getAppKey() {
        return sAppKey;
    }
}
