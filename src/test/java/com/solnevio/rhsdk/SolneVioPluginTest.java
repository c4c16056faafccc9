/*
 * Drives the RH plug-in through the example game against PJServer and checks what it hands back.
 * Each test starts the game with launchGame or loggedIn, calls the plug-in's user object or
 * SolneVioSDK directly, then runs the main looper until a numbered onResult line appears or
 * inspects dialogs and overlay views; tearDown resets the SDK between tests.
 */
package com.solnevio.rhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.solnevio.TestSupport;
import com.solnevio.rhsdk.bean.PayParams;
import com.solnevio.rhsdk.bean.SDKParams;
import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.utils.Utils;

import java.security.Permission;
import java.time.Duration;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import standin.PJServer;

@RunWith(RobolectricTestRunner.class)
public class SolneVioPluginTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void initShowsTheSplashCachesTheConfigurationAndReportsOne() {
        TestSupport game = TestSupport.launchGame();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The splash closes by itself within two seconds of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(splash.isShowing());

        game.user.login();
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("PJ游戏中心", TestSupport.text(login, "pj_main_title_text").getText().toString());

        // An app id the server does not know makes init fail, and with PJ_ShowSplash false no new
        // dialog appears, so the login dialog stays the latest.
        Properties unknownApp = new Properties();
        unknownApp.setProperty("PJ_AppID", "999");
        unknownApp.setProperty("PJ_AppKey", "x");
        unknownApp.setProperty("PJ_ShowSplash", "false");
        SolneVioSDK.getInstance().initSDK(new SDKParams(unknownApp));
        game.await("onResult 2 初始化失败");
        assertSame("no splash without PJ_ShowSplash", login, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginBeforeInitHasFinishedOpensTheDialogOnceInitSucceeds() {
        TestSupport game = TestSupport.launchGame();
        // A second init is started and login is called before it finishes; the dialog must still
        // open once init succeeds.
        SolneVioSDK.getInstance().initSDK(RHSDK.getInstance().getSDKParams());
        game.user.login();
        TestSupport.waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof MainDialog);
    }

    @Test
    public void loginReportsFourAndTheUsersToken() {
        TestSupport game = TestSupport.loggedIn(true);
        String uid = Consts.CUR_UID;
        // The login result carries the same uid as suid, uid and udid, with real-name auth enabled
        // but not yet passed.
        assertTrue(game.results().stream().anyMatch(r -> r.startsWith("onLoginResult UToken{success=true")
                && r.contains("suid=" + uid + ", uid=" + uid + ", udid=" + uid + ", openRealNameAuth=1, realNameAuthStatus=0")));
        // The token is stored under the user name for later token logins.
        assertEquals(Consts.TOKEN, Utils.getTokenByUserName("player01"));
    }

    @Test
    public void payNeedsALoginAndFollowsTheBillingAnswer() {
        TestSupport game = TestSupport.launchGame();
        PayParams params = new PayParams();
        params.setProductName("60元宝");
        params.setPrice(6f);
        params.setOrderID("order-1");
        // Before any login, pay reports code 2 with the not-inited message.
        SolneVioSDK.getInstance().pay(params);
        assertTrue(game.results().contains("onResult 2 The sdk is not inited."));

        PJServer.addAccount("player01", "secret01", null);
        game.login("player01", "secret01");
        game.await("onResult 4 player01");
        // After login the answer follows whether the server treats the order as paid: 11 before
        // setPaid, 10 after.
        SolneVioSDK.getInstance().pay(params);
        game.await("onResult 11 pay onPayFailure");
        PJServer.setPaid(true);
        SolneVioSDK.getInstance().pay(params);
        game.await("onResult 10 pay success");
    }

    /**
     * Builds role data with the given type and level and a fixed name, server and money.
     */
    private static UserExtraData role(int type, String level) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setRoleName("剑圣");
        data.setRoleLevel(level);
        data.setServerName("一区");
        data.setMoneyNum("100");
        return data;
    }

    @Test
    public void submitExtraDataSendsTypeThreeRolesOnly() {
        TestSupport game = TestSupport.loggedIn(true);
        // Only the last of these three reaches the server: the type-1 submit and the non-numeric
        // level are not recorded.
        game.user.submitExtraData(role(1, "12"));
        game.user.submitExtraData(role(3, "十二"));
        game.user.submitExtraData(role(3, "12"));
        game.await("onResult 25 --user info submit onSuccess--");
        assertEquals(1, PJServer.roles().size());
        // The level travels under the key roleLever.
        assertEquals("12", PJServer.roles().get(0).get("roleLever"));

        // Replacing the stored token with one the server does not know turns the next submit into
        // code 26.
        Utils.saveUserToken(Consts.CUR_USERNAME, "unknown-token");
        game.user.submitExtraData(role(3, "13"));
        game.await("onResult 26 --user info submit onFailure--");
    }

    @Test
    public void realNameWalksInitLoginThenTheReport() {
        TestSupport game = TestSupport.launchGame();
        SolneVioSDK.getInstance().initSDK(RHSDK.getInstance().getSDKParams());
        // Asking for real-name info before login opens the login dialog first.
        game.user.getRealNameInfo();
        TestSupport.waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof MainDialog);
        PJServer.addAccount("player01", "secret01", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.text(dialog, "pj_main_login_username").setText("player01");
        TestSupport.text(dialog, "pj_main_login_password").setText("secret01");
        TestSupport.click(dialog, "pj_main_login_entry");
        game.await("onResult 4 player01");

        // After login the answer follows the server's real-name code for the user: 2 before it is
        // set, 1 after.
        game.user.getRealNameInfo();
        game.await("onRealNameResult 2 未实名认证");
        PJServer.setRealNameCode("player01", 1);
        game.user.getRealNameInfo();
        game.await("onRealNameResult 1 已实名认证");
    }

    @Test
    public void exitAsksAndEitherTearsDownOrCarriesOn() {
        TestSupport game = TestSupport.loggedIn(true);
        assertEquals(1, TestSupport.overlayViews().size());
        game.user.exit();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the dialog and reports onCancelQuit without leaving.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.results().contains("onCancelQuit"));
        assertFalse(dialog.isShowing());

        game.user.exit();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        SecurityManager previous = System.getSecurityManager();
        // This manager turns System.exit into a SecurityException and permits everything else, so
        // the test survives the exit and can put the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if the positive button never calls System.exit.
            fail("System.exit was not reached");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // These checks run after the exit was caught, so the quit result, the finish and the
        // overlay removal all happen before System.exit.
        assertTrue(game.results().contains("onSureQuit"));
        assertTrue(game.game.isFinishing());
        assertTrue(TestSupport.overlayViews().isEmpty());
    }

    @Test
    public void supportsItsFourMethodsOnly() {
        SolneVioUser user = TestSupport.launchGame().game.user;
        for (String method : new String[]{"login", "submitExtraData", "exit", "getRealName"}) {
            assertTrue(method, user.isSupportMethod(method));
        }
        assertFalse(user.isSupportMethod("pay"));
    }

    @Test
    public void floatingViewFollowsTheGameOnceLoggedIn() {
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport game = TestSupport.launchGame();
        // Lifecycle changes before login never add the floating view.
        game.controller.pause().stop().restart().start().resume();
        assertTrue(TestSupport.overlayViews().isEmpty());

        PJServer.addAccount("player01", "secret01", null);
        game.login("player01", "secret01");
        game.await("onResult 4 player01");
        assertEquals(1, TestSupport.overlayViews().size());
        // Once logged in, stop removes the floating view, restart adds it back and destroy removes
        // it for good.
        game.controller.pause().stop();
        assertTrue(TestSupport.overlayViews().isEmpty());
        game.controller.restart();
        assertEquals(1, TestSupport.overlayViews().size());

        game.controller.pause().stop().destroy();
        assertTrue(TestSupport.overlayViews().isEmpty());
    }
}
