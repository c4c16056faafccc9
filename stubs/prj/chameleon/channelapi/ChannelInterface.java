// Stand-in for the channel aggregator SDK's entry point: only the members H5GameActivity calls, plus
// setInitResult/setExitResult/reset for tests.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.ijunhai.sdk.common.util.SdkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONObject;

public class ChannelInterface {

    private static final String TAG = "ChannelInterface";

    /** Init succeeded. */
    private static final int CODE_SUCCESS = 0;
    /** Exit: the channel showed its own exit UI. */
    private static final int CODE_EXIT_WITH_UI = 25;
    /** Exit: the channel has no exit UI. */
    private static final int CODE_EXIT_NO_UI = 26;

    private static final Properties setting = new Properties();
    private static int initResult = CODE_SUCCESS;
    private static int exitResult = CODE_EXIT_NO_UI;
    private static JSONObject exitContent = null;

    /** Test hook: the code the next init calls report. */
    public static void setInitResult(int code) {
        initResult = code;
    }

    /** Test hook: the code and data the next exit calls report. */
    public static void setExitResult(int code, JSONObject content) {
        exitResult = code;
        exitContent = content;
    }

    /** Restores the defaults: init reports 0, exit reports 26 with null data. */
    public static void reset() {
        initResult = CODE_SUCCESS;
        exitResult = CODE_EXIT_NO_UI;
        exitContent = null;
    }

    public static void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        Log.d(TAG, "init");
        setting.clear();
        try (InputStream in = activity.getAssets().open("channel.properties")) {
            setting.load(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read channel.properties", e);
        }
        SdkInfo.getInstance().setGameId(setting.getProperty("game_id"));
        cb.onFinished(initResult, null);
    }

    public static String getChannelID() {
        return setting.getProperty("channel_id");
    }

    public static String getGameChannelId() {
        return setting.getProperty("game_channel_id");
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        Log.d(TAG, "exit");
        cb.onFinished(exitResult, exitContent);
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
            int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged");
    }
}
