/*
 * Drives the SDK's web pages under Robolectric through the login dialog and the floating view. A
 * page opens as an H5WebViewActivity started from the game activity: openPage takes that next
 * started intent, checks its target class and builds the activity from it, while title, webView
 * and back read or operate the page's views. The tests cover the signed recommend url, that the
 * recommend tab keeps a page the user navigated to, the titles and urls of the forgot-password,
 * agreement and user-centre pages, the overlay-permission prompt, and logout travelling from the
 * user centre back to the game.
 */
package com.solnevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnevio.TestSupport;
import com.solnevio.sdk.dialog.JurisdictionDialog;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.http.Api;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Opens the page the game was asked to start, as Android would. */
    private static Activity openPage(TestSupport game) {
        // Consumes the next started intent, so each call sees the page started since the previous
        // call.
        Intent intent = shadowOf(game.game).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the page has already loaded its url by the
        // time the caller reads it.
        return Robolectric.buildActivity(H5WebViewActivity.class, intent).setup().get();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(TestSupport.id("pj_tv_title"))).getText().toString();
    }

    private static WebView webView(Activity page) {
        return page.findViewById(TestSupport.id("pj_webview"));
    }

    private static void back(Activity page) {
        page.findViewById(TestSupport.id("pj_iv_back")).performClick();
        // The back button finishes the whole activity rather than stepping back inside the web
        // view.
        assertTrue(page.isFinishing());
    }

    @Test
    public void recommendTabLoadsItsSignedPageOnceAndOpensDetails() throws Exception {
        TestSupport game = TestSupport.launchGame();
        game.user.login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView recommend = dialog.findViewById(TestSupport.id("pj_main_recommend_webview"));
        TestSupport.click(dialog, "pj_main_title_recommend");
        // Clicking the tab triggers the load; the url carries appId, time and a final sign
        // parameter.
        String url = shadowOf(recommend).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://sdk.example/wap/sdk4/recomand.do?appId=10001&time="));
        // The signed text is everything between '?' and 'sign=', including the trailing '&'; for
        // example, with ...?appId=10001&time=T&sign=S the signed text is appId=10001&time=T&
        // followed by the fixed key.
        String query = url.substring(url.indexOf('?') + 1, url.indexOf("sign="));
        // Sign is the MD5 of that text with a fixed key appended, encoded as UTF-8.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((query + "a3f5c2e8b1d94f7a8c6e2b0d5f1a9c3e").getBytes("UTF-8"));
        // The %032x format keeps leading zeros and gives 32 lowercase hex digits; endsWith also
        // proves that sign is the last parameter.
        assertTrue(url.endsWith("&sign=" + String.format("%032x", new BigInteger(1, md5))));

        // Navigating inside the tab and then switching away and back must not reload the signed
        // url, so the last loaded url stays the detail page.
        recommend.loadUrl("https://sdk.example/wap/game/7.htm");
        TestSupport.click(dialog, "pj_main_title_login");
        TestSupport.click(dialog, "pj_main_title_recommend");
        assertEquals("https://sdk.example/wap/game/7.htm", shadowOf(recommend).getLastLoadedUrl());

        ((MainDialog.MyJavascriptInterface) shadowOf(recommend).getJavascriptInterface("pjsdk"))
                .openDetail("https://sdk.example/wap/game/7.htm");
        // openDetail, called through the page's pjsdk JavaScript interface, starts a details page
        // that appends appId and further parameters to the url it was given.
        Activity detail = openPage(game);
        assertEquals("推荐详情", title(detail));
        assertTrue(shadowOf(webView(detail)).getLastLoadedUrl().startsWith("https://sdk.example/wap/game/7.htm?appId=10001&"));
    }

    @Test
    public void forgotPasswordAndAgreementOpenTitledPagesThatCloseFromBack() {
        TestSupport game = TestSupport.launchGame();
        game.user.login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The forgot-password link opens its page directly from the login screen.
        TestSupport.click(dialog, "pj_main_login_forget");
        Activity forgot = openPage(game);
        assertEquals("忘记密码", title(forgot));
        assertTrue(shadowOf(webView(forgot)).getLastLoadedUrl().contains("/wap/user/findPassword.do?appId=10001&"));
        back(forgot);

        // The agreement link is reached through the phone-login tab and then its register screen,
        // which appears as a new dialog, so the latest dialog is fetched again.
        TestSupport.click(dialog, "pj_main_title_tel_login");
        TestSupport.click(dialog, "pj_account_register_textview");
        TestSupport.click(ShadowDialog.getLatestDialog(), "pj_main_regist_protect");
        Activity agreement = openPage(game);
        assertEquals("用户协议", title(agreement));
        // The agreement page is served from a different host than the other SDK pages.
        assertTrue(shadowOf(webView(agreement)).getLastLoadedUrl().startsWith("https://agreements.example/pages/agreement.htm?appId=10001&"));
        back(agreement);
    }

    @Test
    public void withoutOverlayPermissionTheDialogAsksAndAGrantBringsTheView() {
        // loggedIn(false) logs in without overlay permission, which makes the permission dialog
        // show.
        TestSupport game = TestSupport.loggedIn(false);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        TestSupport.click(ask, "tv_open");
        // tv_open asks for overlay permission with JurisdictionDialog's request code, and no
        // floating view is added before the result returns.
        ShadowActivity.IntentForResult settings = shadowOf(game.game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(JurisdictionDialog.OVERLAY_PERMISSION_REQ_CODE, settings.requestCode);
        assertTrue(TestSupport.overlayViews().isEmpty());

        // Granting permission and then delivering the activity result adds exactly one floating
        // view.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(game.game).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(1, TestSupport.overlayViews().size());

        // After permission is revoked and the activity restarts, the prompt shows again, and
        // closing it with iv_delete leaves no floating view.
        ShadowSettings.setCanDrawOverlays(false);
        game.controller.pause().stop().restart();
        ask = ShadowDialog.getLatestDialog();
        TestSupport.click(ask, "iv_delete");
        assertFalse(ask.isShowing());
        assertTrue(TestSupport.overlayViews().isEmpty());
    }

    @Test
    public void floatingViewOpensTheUserCentreWhoseLogoutReachesTheGame() {
        TestSupport game = TestSupport.loggedIn(true);
        // The click posts its work to the main looper, so idling the looper lets the user-centre
        // page start.
        TestSupport.overlayViews().get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity centre = openPage(game);
        assertEquals("用户中心", title(centre));
        assertTrue(shadowOf(webView(centre)).getLastLoadedUrl().startsWith(Api.UCENTER_URL + "?appId=10001&"));

        ((H5WebViewActivity.MyJavascriptInterface) shadowOf(webView(centre)).getJavascriptInterface("pjsdk")).logout();
        // logout() from the page's JavaScript interface reaches the game as onLogout, finishes the
        // page and removes the floating view.
        game.await("onLogout");
        assertTrue(centre.isFinishing());
        assertTrue(TestSupport.overlayViews().isEmpty());
        // A full restart after logout does not bring the floating view back.
        game.controller.pause().stop().restart().start().resume();
        assertTrue(TestSupport.overlayViews().isEmpty());
    }
}
