/*
 * Hosts an HTML5 game in an X5 WebView and passes each activity lifecycle event on to a channel
 * SDK. On creation it checks the network, sending the user to the wireless settings screen until a
 * connection is found. It then initialises the channel SDK, posts a signed request for the game
 * address and loads the returned address into the WebView. The static isInit flag records the
 * outcome and decides whether pause and resume are also passed to the page's script. Back presses
 * go through the channel's exit flow, and destroying the activity ends the whole process.
 */
package com.velvonex.h5shellsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.google.gson.Gson;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.TimeUtil;
import com.velvonex.h5shellsdk.utils.LogUtil;
import com.velvonex.h5shellsdk.utils.MapUtil;
import com.velvonex.h5shellsdk.utils.MyRelativeLayout;
import com.velvonex.h5shellsdk.utils.NetWorkUtil;
import com.velvonex.h5shellsdk.utils.ResourceUtils;
import com.velvonex.h5shellsdk.utils.UrlInfo;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;

public class H5GameActivity extends Activity {
    private TextView mLoadingText;

    //状态 未初始化
    public static final int IS_NOT_INIT = 0;

    //初始化成功
    public static final int INIT_SUCCESS = 1;

    //初始化失败
    public static final int INIT_FAIL = 2;
    /**
     * Static, so its value is shared by every instance and stays for the life of the process. It
     * becomes INIT_FAIL when the channel SDK init fails and INIT_SUCCESS only once a game address
     * has been loaded.
     */
    public static int isInit = IS_NOT_INIT;

    private WebView mH5GameWebView;

    /**
     * Request code for the settings screen; onActivityResult matches it to run the network check
     * again.
     */
    public static int NETWORK_ACTIVITY_BACK = 9999;

    private String mGameUrl;

    /**
     * Starts the startup chain. With no network it opens a dialog that cannot be cancelled, so the
     * settings button is the only way on; the return from settings calls this method again,
     * repeating until a connection exists.
     */
    private void checkNetworkStatus() {
        LogUtil.d("H5GameActivity checkNetworkStatus");
        String status = NetWorkUtil.getCurrentNetworkType(this);
        if ("unavailable".equals(status)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setPositiveButton("检查网络", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), NETWORK_ACTIVITY_BACK);
                }
            }).setMessage("网络连接失败").show();
        } else {
            initSDK();
        }
    }

    private void initSDK() {
        LogUtil.d("H5GameActivity initSDK");
        // Only a result code of 0 continues to fetching the game address; any other code shows the
        // retry-or-exit dialog.
        ChannelInterface.init(this, true, new IDispatcherCb() {

            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                if (i == 0) {//初始化成功
                    LogUtil.d("SDK init success");
                    getGameUrl();
                } else {
                    LogUtil.d("SDK init fail");
                    showInitFailedDialog();
                    isInit = INIT_FAIL;

                }
            }
        });
    }

    private void getGameUrl() {
        LogUtil.d("H5GameActivity getGameUrl");
        // A TreeMap keeps its keys sorted, so the signature and the JSON body both see the order
        // channel_id, game_channel_id, game_id, time.
        Map<String, String> params = new TreeMap<>();
        params.put("channel_id", ChannelInterface.getChannelID());
        params.put("game_id", SdkInfo.getInstance().getGameId());
        params.put("game_channel_id", ChannelInterface.getGameChannelId());
        params.put("time", TimeUtil.unixTime());
        // The signature is computed from the four fields before it is added, so it does not cover
        // itself; after insertion it sorts between game_id and time.
        params.put("sign", MapUtil.getSign(params));
        LogUtil.d("getGameUrl params = " + params);
        String data = new Gson().toJson(params);

        StringEntity entity = new StringEntity(data, "utf-8");
        AsyncHttpClient client = new AsyncHttpClient();
        // The body is the JSON form of the signed map. The callbacks use mH5GameWebView and
        // mLoadingText, which onCreate sets after starting this chain.
        client.post(this, UrlInfo.getGetH5gameUrl(), entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.d("getGameUrl onSuccess response = " + response);
                try {
                    // Only ret == 1 carries a content object with game_url; other values carry a
                    // message string in content, which is only logged.
                    int ret = response.getInt("ret");
                    if (ret == 1) {
                        LogUtil.d("getGameUrl onSuccess");
                        JSONObject content = response.getJSONObject("content");
                        mGameUrl = content.getString("game_url");
                        LogUtil.d("game url: " + mGameUrl);
                        // The WebView is shown and the loading text hidden only after the address
                        // is loaded, and only then is isInit set to success.
                        mH5GameWebView.loadUrl(mGameUrl);
                        mH5GameWebView.setVisibility(View.VISIBLE);
                        mLoadingText.setVisibility(View.INVISIBLE);
                        isInit = INIT_SUCCESS;
                    } else {
                        String errMsg = response.getString("content");
                        LogUtil.d("content :" + errMsg);
                    }
                } catch (JSONException e) {
                    // A malformed body offers the same retry or exit as a failed init.
                    LogUtil.d("Json解析有误");
                    showInitFailedDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                LogUtil.d("getGameUrl onFailure");
                // Each transport failure sends the same request again straight away, with no delay
                // or count.
                getGameUrl();
            }
        });
    }


    private void initView() {
        LogUtil.d("H5GameActivity initView");
        // On Android P and later the decor view first gets full-screen layout flags;
        // hideBottomUIMenu then ORs its own flags onto these.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        hideBottomUIMenu();
        // Layout and view ids are looked up by name at runtime, so these names must exist in the
        // app's resources.
        setContentView(ResourceUtils.getLayoutId(this,"h5_main_activity"));
        MyRelativeLayout rootView = findViewById(ResourceUtils.getId(this,"root_view"));
        rootView.setFitsSystemWindows(true);
        mLoadingText = findViewById(ResourceUtils.getId(this,"mir_loading_text"));
    }

    private void initX5Environment() {
        LogUtil.d("H5GameActivity initX5Environment");
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        // Passing null means no callback reports when the X5 core is ready.
        QbSdk.initX5Environment(getApplicationContext(), null);


    }
    private void initWebview(){
        LogUtil.d("H5GameActivity initWebview");
        mH5GameWebView = findViewById(ResourceUtils.getId(this,"mir_wv_h5"));
        LogUtil.d("mH5GameWebView : " + mH5GameWebView);
        // The extension is null when the X5 core is not in use, and then the disk cache size is
        // left unchanged. Example: 80 * 1024 * 1024 = 83,886,080 bytes.
        if (mH5GameWebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            //为webView开启缓存机制
            data.putInt("maxSize", 80 * 1024 * 1024);
            LogUtil.d("当前浏览器内核为: " + mH5GameWebView.getX5WebViewExtension());

            mH5GameWebView.getX5WebViewExtension().invokeMiscMethod("setDiskCacheSize", data);
        }
        //设置屏幕常亮
        mH5GameWebView.setKeepScreenOn(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("H5GameActivity onCreate");
        ChannelInterface.onCreate(this);
        // The network check starts the async chain before the views exist; the chain's HTTP
        // callbacks need the views that the following three calls set up.
        checkNetworkStatus();
        initView();
        initX5Environment();
        initWebview();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("H5GameActivity onStart");
        ChannelInterface.onStart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("H5GameActivity onNewIntent");
        ChannelInterface.onNewIntent(this, intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.d("H5GameActivity onRestart");
        ChannelInterface.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("H5GameActivity onResume");
        ChannelInterface.onResume(this);
        // The page's mir_on_resume script function is called only after the game address has
        // loaded. Posting it queues the call on the view's message queue instead of running it
        // inline.
        if (isInit == INIT_SUCCESS) {
            mH5GameWebView.post(new Runnable() {
                @Override
                public void run() {
                    String mir_on_resume = "javascript:mir_on_resume()";
                    LogUtil.d(mir_on_resume);
                    mH5GameWebView.loadUrl(mir_on_resume);
                }
            });
        }
        // Runs on every resume, whatever the value of isInit, so the WebView must already exist
        // from onCreate.
        mH5GameWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("H5GameActivity onPause");
        ChannelInterface.onPause(this);
        if (isInit == INIT_SUCCESS) {
            mH5GameWebView.post(new Runnable() {
                @Override
                public void run() {
                    String mir_on_pause = "javascript:mir_on_pause()";
                    LogUtil.d(mir_on_pause);
                    mH5GameWebView.loadUrl(mir_on_pause);

                }
            });
        }
        // Pauses the WebView itself; the script call queued above runs later on the view's message
        // queue.
        mH5GameWebView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("H5GameActivity onStop");
        ChannelInterface.onStop(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d("H5GameActivity onSaveInstanceState");
        ChannelInterface.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("H5GameActivity onDestroy");
        ChannelInterface.onDestroy(this);
        mH5GameWebView.destroy();
        // Ends the whole process after the channel and WebView are torn down, so static state such
        // as isInit does not carry over into a later launch.
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("H5GameActivity onBackPressed");
        ChannelInterface.exit(this, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                // Codes other than 25 and 26 do nothing, and the activity stays open.
                switch (code) {
                    case 25:
                        LogUtil.d("channel has exit ui");
                        // A missing content key defaults to 33. Example: code 25 with no content
                        // gives 33, so nothing happens; code 25 with content 1 finishes the
                        // activity.
                        int content = jsonObject.optInt("content", 33);
                        if (content == 33) {
                            break;
                        } else {
                            finish();
                            break;
                        }
                    // For this code the activity shows its own confirmation dialog.
                    case 26:
                        LogUtil.d("channel has not exit ui");
                        showExitDialog();
                        break;
                }
            }
        });
    }

    /**
     * Only the negative button closes the activity; the positive button and a normal cancel just
     * dismiss the dialog.
     */
    private void showExitDialog() {
        LogUtil.d("H5GameActivity showExitDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setMessage("确定要退出游戏吗?");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showInitFailedDialog(){
        LogUtil.d("H5GameActivity showInitFailedDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must choose to exit or retry.
        builder.setCancelable(false);
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton("初始化重试", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry restarts at SDK init, not at the address request, even when the dialog
                // came from a bad response body.
                initSDK();
                dialog.dismiss();
            }
        }).setMessage("初始化失败");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d("H5GameActivity onConfigurationChanged");
        ChannelInterface.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.d("H5GameActivity onRequestPermissionsResult");
        ChannelInterface.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("H5GameActivity onActivityResult");
        // Coming back from the wireless settings screen runs the network check again; all results
        // still go on to the channel SDK.
        if (requestCode == NETWORK_ACTIVITY_BACK) {
            checkNetworkStatus();
        }
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.d("H5GameActivity onWindowFocusChanged : " + hasFocus);
        // Immersive flags are applied again each time the window regains focus, for example after
        // a dialog closes.
        if (hasFocus) {
            hideBottomUIMenu();
        }
        ChannelInterface.onWindowFocusChanged(this, hasFocus);

    }

    /**
     * 隐藏底部虚拟键盘
     */
    protected void hideBottomUIMenu() {
        LogUtil.d("H5GameActivity hideBottomUIMenu");
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // Below KitKat the flags are replaced outright with this value rather than combined
            // with the existing ones.
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else {
            // From KitKat on, the new flags are ORed onto the current ones, so flags set earlier,
            // such as those from initView, are kept.
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        }
    }
}
