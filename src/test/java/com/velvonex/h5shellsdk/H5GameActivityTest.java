/*
 * Exercises H5GameActivity, the game shell, under Robolectric against local servers, with
 * ChannelInterface's setInitResult and setExitResult choosing the channel's answers. setUp starts
 * the servers, resets ChannelInterface, sets the static isInit back to IS_NOT_INIT and sets the
 * web kernel's send-request-and-upload option to false, so that no outcome carries over from an
 * earlier test. The tests cover the game url shown after a successful init, the no-network prompt
 * and the check on return, init failure with retry and exit, lifecycle forwarding to the channel
 * and the page, and the back-button exit flow. waitForGame polls until the game WebView is visible
 * and then requires INIT_SUCCESS.
 */
package com.velvonex.h5shellsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.solnevio.TestSupport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import prj.chameleon.channelapi.ChannelInterface;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServers();
        ChannelInterface.reset();
        // isInit is static, so it has to be reset before each launch, or a success or failure from
        // an earlier test would carry over.
        H5GameActivity.isInit = H5GameActivity.IS_NOT_INIT;
        HashMap<String, Object> settings = new HashMap<>();
        settings.put(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false");
        QbSdk.initTbsSettings(settings);
    }

    private static ActivityController<H5GameActivity> launch() {
        return Robolectric.buildActivity(H5GameActivity.class).setup();
    }

    private static WebView gameView(Activity activity) {
        // Ids are looked up by name at run time in the activity's package resources.
        return activity.findViewById(activity.getResources().getIdentifier("mir_wv_h5", "id", activity.getPackageName()));
    }

    private static void waitForGame(Activity activity) {
        // The game view becoming visible is the signal that loading has finished.
        TestSupport.waitFor("the game url", () -> gameView(activity).getVisibility() == View.VISIBLE);
        assertEquals(H5GameActivity.INIT_SUCCESS, H5GameActivity.isInit);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button clicks post work to the main looper, and idling it runs that work before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // null means there is no active network; otherwise the active network is a connected Wi-Fi
        // network.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void startLoadsTheSignedGameUrl() {
        H5GameActivity activity = launch().get();
        waitForGame(activity);
        WebView webView = gameView(activity);
        // The url combines the game id with the channel and game-channel ids as query parameters.
        assertEquals("https://h5.velvonex.example/game/index.html?game_id=1001&channel_id=160&game_channel_id=160001",
                webView.getUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        TextView loading = activity.findViewById(activity.getResources().getIdentifier("mir_loading_text", "id", activity.getPackageName()));
        // Once the game shows, the loading text is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }

    @Test
    public void noNetworkAsksToCheckAndChecksAgainOnReturn() {
        setNetwork(false);
        H5GameActivity activity = launch().get();
        AlertDialog dialog = latestDialog();
        // Without a network a dialog appears, and its positive button opens the wireless settings
        // for a result.
        assertEquals("网络连接失败", message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());

        setNetwork(true);
        // Returning from settings checks the network again, and now that it is connected, the game
        // loads.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        waitForGame(activity);
    }

    @Test
    public void channelInitFailureOffersRetryAndExit() {
        // Init result 1 fails: a dialog appears and isInit becomes INIT_FAIL. The negative button
        // retries the init and the positive button exits.
        ChannelInterface.setInitResult(1);
        H5GameActivity activity = launch().get();
        AlertDialog dialog = latestDialog();
        assertEquals("初始化失败", message(dialog));
        assertEquals(H5GameActivity.INIT_FAIL, H5GameActivity.isInit);

        ChannelInterface.setInitResult(0);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        waitForGame(activity);

        ChannelInterface.setInitResult(1);
        activity = launch().get();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheChannelAndThePageOnceInitialised() {
        // Even while init fails, every lifecycle callback still reaches the channel, but nothing
        // logged under the H5Shell tag is a javascript: call to the page.
        ChannelInterface.setInitResult(1);
        ActivityController<H5GameActivity> controller = launch();
        H5GameActivity activity = controller.get();
        controller.pause().stop().restart().start().resume();
        activity.onWindowFocusChanged(true);
        controller.saveInstanceState(new Bundle()).newIntent(new Intent())
                .configurationChange(new Configuration(activity.getResources().getConfiguration()));
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Each forwarded callback is logged under the ChannelInterface tag; the loop checks only
        // that each one is present, not their order or count.
        List<String> calls = ShadowLog.getLogsForTag("ChannelInterface").stream().map(l -> l.msg).collect(Collectors.toList());
        for (String call : new String[]{"onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart",
                "onWindowFocusChanged", "onSaveInstanceState", "onNewIntent", "onConfigurationChanged", "onRequestPermissionsResult"}) {
            assertTrue(call, calls.contains(call));
        }
        assertFalse(ShadowLog.getLogsForTag("H5Shell").stream().anyMatch(l -> l.msg.startsWith("javascript:")));

        // After a successful init, pause and resume are passed to the page as javascript: calls,
        // which show up as the WebView's last url once the looper has run.
        ChannelInterface.setInitResult(0);
        controller = launch();
        waitForGame(controller.get());
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:mir_on_pause()", gameView(controller.get()).getUrl());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:mir_on_resume()", gameView(controller.get()).getUrl());
    }

    @Test
    public void backAsksTheChannelToExit() throws Exception {
        H5GameActivity activity = launch().get();
        waitForGame(activity);
        activity.onBackPressed();
        AlertDialog dialog = latestDialog();
        // On the exit prompt, the positive button keeps the game open and the negative button
        // finishes it.
        assertEquals("确定要退出游戏吗?", message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // With a channel exit result of code 25, content 33 keeps the activity open on back, while
        // content 34 finishes it at once.
        ChannelInterface.setExitResult(25, new JSONObject().put("content", 33));
        activity = launch().get();
        waitForGame(activity);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ChannelInterface.setExitResult(25, new JSONObject().put("content", 34));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
