/*
 * Walks the PJ dialogs through password and phone login, registration, phone binding, third-party
 * login and the pop-ups after login, driving views by their resource names against PJServer.
 * Helpers type into fields, click and pick names from the account list, each click idling the main
 * looper; results are checked by counting the game's onResult lines and by looking at the latest
 * dialog and toasts. Every test grants the overlay permission through game() before launching, and
 * tearDown resets the SDK after each one.
 */
package com.solnevio.sdk;

import static com.solnevio.TestSupport.click;
import static com.solnevio.TestSupport.text;
import static com.solnevio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solnevio.TestSupport;
import com.solnevio.sdk.dialog.ADPopwindowDialog;
import com.solnevio.sdk.dialog.AccountRegisterDialog;
import com.solnevio.sdk.dialog.BindTelNumberDialog;
import com.solnevio.sdk.dialog.ChooseAccountDialog;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.dialog.OverHalfYearDialog;
import com.solnevio.sdk.dialog.QuickRegisterSuccessDialog;
import com.solnevio.sdk.dialog.RegisterBindTelDialog;
import com.solnevio.sdk.utils.NoticeDao;
import com.solnevio.sdk.utils.Utils;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.PJServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private static TestSupport game() {
        ShadowSettings.setCanDrawOverlays(true);
        return TestSupport.launchGame();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog awaitDialog(Class<? extends Dialog> type) {
        // Checks isShowing too, since a dialog of the right type may be the latest while already
        // closed.
        waitFor(type.getSimpleName(), () -> type.isInstance(latest()) && latest().isShowing());
        return latest();
    }

    private static long count(TestSupport game, String result) {
        // Counts exact matches so repeated logins of one user can be told apart, e.g. 2 after the
        // second.
        return game.results().stream().filter(result::equals).count();
    }

    private static String field(Dialog dialog, String name) {
        return text(dialog, name).getText().toString();
    }

    private static void enter(Dialog main, String name, String password) {
        text(main, "pj_main_login_username").setText(name);
        text(main, "pj_main_login_password").setText(password);
        click(main, "pj_main_login_entry");
    }

    /** Opens the list under the name field and picks the name from it. */
    private static void pick(Dialog dialog, String name) {
        // Clicks every row whose item equals the name, normally one; a name not in the list clicks
        // nothing and leaves the field as it was.
        click(dialog, "pj_main_login_expand");
        ListView list = dialog.findViewById(TestSupport.id("pj_main_login_userlist"));
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Phone tab: gets the code (checking the countdown), types what the phone received and logs in. */
    private static void phoneLogin(TestSupport game, String mobile) {
        game.user.login();
        Dialog main = latest();
        click(main, "pj_main_title_tel_login");
        text(main, "pj_main_tellogin_username").setText(mobile);
        click(main, "pj_main_getcode");
        // After one second the countdown button reads between 50 and 59 seconds and cannot be
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(field(main, "pj_main_getcode"), field(main, "pj_main_getcode").matches("\\(5\\d\\) 秒后重发"));
        assertFalse(main.findViewById(TestSupport.id("pj_main_getcode")).isClickable());
        // The code is read from PJServer only once it exists, since sending it is not immediate.
        waitFor("the SMS", () -> PJServer.smsCode(mobile) != null);
        text(main, "pj_main_input_telcode").setText(PJServer.smsCode(mobile));
        click(main, "pj_main_tellogin_entry");
    }

    private static Dialog openRegister(TestSupport game) {
        game.user.login();
        click(latest(), "pj_account_register_textview");
        // The register link makes AccountRegisterDialog the latest dialog.
        assertTrue(latest() instanceof AccountRegisterDialog);
        return latest();
    }

    private static void fillRegister(Dialog dialog, String name, String password, String again) {
        text(dialog, "pj_main_regist_username").setText(name);
        text(dialog, "pj_main_regist_password").setText(password);
        text(dialog, "pj_main_regist_repassword").setText(again);
    }

    @Test
    public void passwordLoginReportsFourAndAWrongPasswordShowsTheMessageAndClearsThePassword() {
        TestSupport game = game();
        PJServer.addAccount("player01", "secret01", null);
        Dialog main = game.login("player01", "wrong999");
        // A wrong password gives code 5, a toast, an emptied password field and a dialog that
        // stays open for another try.
        game.await("onResult 5 Login onFailure...");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(main, "pj_main_login_password"));
        assertFalse(game.results().contains("onResult 4 player01"));
        assertTrue(main.isShowing());

        // Retyping only the password on the same dialog succeeds and closes it.
        text(main, "pj_main_login_password").setText("secret01");
        click(main, "pj_main_login_entry");
        game.await("onResult 4 player01");
        assertFalse(main.isShowing());
    }

    @Test
    public void rememberedAccountLogsInByTokenWhileAnUntickedOneMustTypeItsPasswordAgain() {
        TestSupport game = game();
        PJServer.addAccount("player01", "secret01", null);
        PJServer.addAccount("player02", "secret02", null);
        game.user.login();
        // launchGame turns remember on, so this click unticks it: the login succeeds but the name
        // is not kept and the next dialog opens empty.
        click(latest(), "pj_main_login_remember");
        enter(latest(), "player01", "secret01");
        game.await("onResult 4 player01");
        assertEquals(Collections.emptyList(), Utils.getUserNameList());

        game.user.login();
        assertEquals("", field(latest(), "pj_main_login_username"));
        assertEquals("", field(latest(), "pj_main_login_password"));
        // Remember is in effect again here, so this login and player02's are both kept, newest
        // first.
        enter(latest(), "player01", "secret01");
        waitFor("second login", () -> count(game, "onResult 4 player01") == 2);
        game.login("player02", "secret02");
        game.await("onResult 4 player02");
        assertEquals(Arrays.asList("player02", "player01"), Utils.getUserNameList());

        game.user.login();
        Dialog main = latest();
        // The dialog prefills the most recent name.
        assertEquals("player02", field(main, "pj_main_login_username"));
        pick(main, "player01");
        assertEquals("player01", field(main, "pj_main_login_username"));
        // A remembered account shows the PJSDKPWD placeholder instead of a password, and entering
        // logs in with the stored token.
        assertEquals("PJSDKPWD", field(main, "pj_main_login_password"));
        click(main, "pj_main_login_entry");
        waitFor("token login", () -> count(game, "onResult 4 player01") == 3);
        // The token login moves player01 back to the front.
        assertEquals(Arrays.asList("player01", "player02"), Utils.getUserNameList());
    }

    @Test
    public void phoneLoginCountsDownAndHandlesNewManyAndLongIdleAccounts() {
        TestSupport game = game();
        // A number with no account logs in under the number itself.
        phoneLogin(game, "13800000001");
        game.await("onResult 4 13800000001");

        PJServer.addAccount("alpha001", "secret01", "13800000002");
        PJServer.addAccount("beta0002", "secret02", "13800000002");
        phoneLogin(game, "13800000002");
        // Two accounts on one number bring up a chooser, and only the picked one logs in.
        Dialog choose = awaitDialog(ChooseAccountDialog.class);
        pick(choose, "beta0002");
        click(choose, "pj_main_login_entry");
        game.await("onResult 4 beta0002");
        assertFalse(game.results().contains("onResult 4 alpha001"));

        PJServer.addAccount("oldie001", "oldpw001", "13800000003");
        // An account last used 200 days ago must confirm its password before logging in.
        PJServer.setLastLogin("oldie001", System.currentTimeMillis() - Duration.ofDays(200).toMillis());
        phoneLogin(game, "13800000003");
        Dialog overHalfYear = awaitDialog(OverHalfYearDialog.class);
        // The password typed here is the account's own, not an SMS code.
        text(overHalfYear, "pj_overhalfyear_login_password").setText("oldpw001");
        click(overHalfYear, "pj_bindtel_overhalfyear_tellogin_entry");
        game.await("onResult 4 oldie001");
        assertFalse(overHalfYear.isShowing());
    }

    @Test
    public void registerToastsEachFailedCheckOnceThenRegistersAndLogsInLater() {
        TestSupport game = game();
        Dialog register = openRegister(game);
        // Each row corrects what the row before broke and breaks one new rule, so each click
        // should fail on exactly that rule.
        String[][] checks = {
                {"abc", "secret01", "secret01", "请输入6-15位用户名"},
                {"new user!", "secret01", "secret01", "账号包含不合法字符"},
                {"newuser01", "abc", "abc", "请输入6-30位密码"},
                {"newuser01", "secret#01", "secret#01", "密码不能包含特殊字符"},
                {"newuser01", "secret01", "secret02", "两次输入的密码不一致"},
                {"newuser01", "secret01", "secret01", "必须接受用户协议"},
        };
        for (String[] check : checks) {
            fillRegister(register, check[0], check[1], check[2]);
            // The agreement starts ticked, so one click unticks it for the last row and the click
            // after the loop ticks it again.
            if (check[3].equals("必须接受用户协议")) {
                click(register, "pj_main_regist_agreement");
            }
            int before = ShadowToast.shownToastCount();
            click(register, "pj_main_regist_entry");
            // The count must rise by exactly one, so a second toast from the same click fails the
            // test.
            assertEquals(check[3], before + 1, ShadowToast.shownToastCount());
            assertEquals(check[3], ShadowToast.getTextOfLatestToast());
        }
        // No failed check may create the account on the server.
        assertFalse(PJServer.hasAccount("newuser01"));

        click(register, "pj_main_regist_agreement");
        click(register, "pj_main_regist_entry");
        // A successful register offers phone binding before logging in; choosing later logs in and
        // toasts the success.
        Dialog bindTel = awaitDialog(RegisterBindTelDialog.class);
        assertTrue(PJServer.hasAccount("newuser01"));
        click(bindTel, "pj_later");
        game.await("onResult 4 newuser01");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertFalse(bindTel.isShowing());
    }

    @Test
    public void oneKeyRegisterShowsTheNewAccountWhichCanBeSentToAPhone() {
        TestSupport game = game();
        // One-key register also passes through the bind offer, and later leads to a dialog showing
        // the generated account.
        click(openRegister(game), "pj_main_regist_onekey");
        click(awaitDialog(RegisterBindTelDialog.class), "pj_later");
        Dialog quick = latest();
        assertTrue(quick instanceof QuickRegisterSuccessDialog);
        String name = field(quick, "pj_quick_regist_username");
        // Generated names are J plus nine digits, and passwords are eight characters.
        assertTrue(name, name.matches("J\\d{9}"));
        assertEquals(8, field(quick, "pj_quick_regist_password").length());
        game.await("onResult 4 " + name);

        text(quick, "pj_quick_regist_phone").setText("13900000009");
        click(quick, "pj_quick_regist_send");
        // The server keeps sent messages as number:name, and the dialog closes after the toast.
        waitFor("the account sent", () -> PJServer.sentMessages().contains("13900000009:" + name));
        waitFor("the toast", () -> "账号信息已发送您的手机，请注意查收并保管！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(quick.isShowing());
    }

    @Test
    public void bindNowAfterRegisteringBindsThePhoneWithItsCodeAndLogsIn() {
        TestSupport game = game();
        Dialog register = openRegister(game);
        fillRegister(register, "binder01", "secret01", "secret01");
        click(register, "pj_main_regist_entry");
        // Choosing to bind now opens the bind dialog for the account just registered.
        click(awaitDialog(RegisterBindTelDialog.class), "pj_registered");
        Dialog bind = latest();
        assertTrue(bind instanceof BindTelNumberDialog);

        text(bind, "pj_bindtel_tellogin_username").setText("13700000007");
        click(bind, "pj_bindtel_getcode");
        waitFor("the SMS", () -> PJServer.smsCode("13700000007") != null);
        text(bind, "pj_bindtel_input_telcode").setText(PJServer.smsCode("13700000007"));
        click(bind, "pj_bindtel_tellogin_entry");
        game.await("onResult 4 binder01");
        assertFalse(bind.isShowing());
        assertTrue(ShadowToast.showedToast("手机号绑定成功"));
        // The used code is gone from the server afterwards.
        assertNull(PJServer.smsCode("13700000007"));
    }

    @Test
    public void thirdPartyLoginBroadcastLogsInWithItsToken() {
        TestSupport game = game();
        PJServer.addAccount("player01", "secret01", null);
        game.login("player01", "secret01");
        game.await("onResult 4 player01");
        String token = Utils.getTokenByUserName("player01");

        game.user.login();
        Dialog main = latest();
        // The dialog's receiver must be registered as not exported, so broadcasts from other apps
        // cannot reach it.
        assertTrue(shadowOf(game.game.getApplication()).getRegisteredReceivers().stream().anyMatch(w ->
                w.broadcastReceiver instanceof MainDialog.DoThirdLoginReceiver && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        Intent broadcast = new Intent(Consts.DO_THIRD_LOGIN).putExtra("username", "player01").putExtra("token", token);
        game.game.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast's name and token log in without the password.
        waitFor("token login", () -> count(game, "onResult 4 player01") == 2);
        assertFalse(main.isShowing());

        // With the dialog closed, the same broadcast causes no second token login.
        game.game.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(game, "onResult 4 player01"));
    }

    @Test
    public void loginStoresNoticesAndShowsThePopUpAdUntilTickedForToday() {
        TestSupport game = game();
        PJServer.addAccount("player01", "secret01", null);
        // One notice and one pop-up ad are served with the first login.
        PJServer.addNotice("n1", "2024-05-01 10:00:00", "3");
        PJServer.addPopWindow("ad1", "周末活动", "https://sdk.example/ad1.html", "");
        game.login("player01", "secret01");
        game.await("onResult 4 player01");
        // Right after login the latest dialog is the ad, titled from the server's data.
        Dialog ad = latest();
        assertTrue(ad instanceof ADPopwindowDialog);
        assertTrue(ad.isShowing());
        assertEquals("周末活动", field(ad, "pj_dialog_adpop_title"));
        NoticeDao notices = new NoticeDao(game.game);
        // The notice is stored once for that user, nav and time.
        assertEquals(1, notices.query("player01", "3", "n1", "2024-05-01 10:00:00"));

        // Ticking the checkbox stops the ad for today, as canShow reports at once.
        click(ad, "pj_dialog_adpop_checkbox");
        assertFalse(ADPopwindowDialog.canShow(game.game));
        click(ad, "pj_dialog_adpop_close");
        assertFalse(ad.isShowing());

        game.login("player01", "secret01");
        waitFor("second login", () -> count(game, "onResult 4 player01") == 2);
        // Only one ad dialog was ever shown and the notice was not stored twice, so a repeat login
        // adds neither.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ADPopwindowDialog).count());
        assertEquals(1, notices.query("player01", "3", "n1", "2024-05-01 10:00:00"));
    }
}
