/*
 * Checks SDK rules under Robolectric: the length and prefix bounds of the form validators, the
 * order of HTTP listener callbacks for a good login, a rejected login, a missing endpoint and an
 * unreachable host, and how saved login history is ordered and de-duplicated in the login dialog.
 * The post helper records each callback in a list and blocks through TestSupport.waitFor until
 * onFinish arrives, so each assertion compares a complete sequence. The HTTP test must start the
 * servers and register the account before it posts, and tearDown runs after every test.
 */
package com.solnevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.solnevio.TestSupport;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PJServer;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void formChecksHoldAtTheirBounds() {
        // Mobile numbers with 11 digits that start with 1 pass; 10 or 12 digits, or a leading 2,
        // fail.
        assertTrue(FormVerifyUtils.checkMobile("13800138000"));
        assertFalse(FormVerifyUtils.checkMobile("1380013800"));
        assertFalse(FormVerifyUtils.checkMobile("138001380000"));
        assertFalse(FormVerifyUtils.checkMobile("23800138000"));
        // User names pass at 6 and 15 characters and fail at 5 and 16, which pins the accepted
        // length range to 6 through 15 inclusive.
        assertTrue(FormVerifyUtils.checkUserName("a".repeat(6)));
        assertTrue(FormVerifyUtils.checkUserName("a".repeat(15)));
        assertFalse(FormVerifyUtils.checkUserName("a".repeat(5)));
        assertFalse(FormVerifyUtils.checkUserName("a".repeat(16)));
        // Passwords pass at 6 and 30 characters and fail at 5 and 31, so the range is 6 through 30
        // inclusive.
        assertTrue(FormVerifyUtils.checkPassword("a".repeat(6)));
        assertTrue(FormVerifyUtils.checkPassword("a".repeat(30)));
        assertFalse(FormVerifyUtils.checkPassword("a".repeat(5)));
        assertFalse(FormVerifyUtils.checkPassword("a".repeat(31)));
    }

    /** Posts a login and returns the callbacks it got, in order. */
    private static List<String> post(String url, String password) {
        // Each listener callback appends here, and the list is returned only after onFinish is
        // recorded, so it holds the whole sequence in the order received.
        List<String> calls = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("userName", "player01");
        params.put("password", password);
        HttpUtils.post(url, params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject json, String msg) {
                calls.add("onSuccess " + msg);
            }

            @Override
            public void onFailure(String code, String msg) {
                calls.add("onFailure " + code + " " + msg);
            }

            @Override
            public void onExcetion(String msg) {
                // The message is left out so that exception outcomes compare equal whatever the
                // underlying error text is.
                calls.add("onExcetion");
            }

            @Override
            public void onFinish() {
                calls.add("onFinish");
            }
        });
        // Blocks until onFinish has been recorded, with the url serving only as the wait's label;
        // every case below ends in onFinish, which is what lets this wait end.
        TestSupport.waitFor(url, () -> calls.contains("onFinish"));
        return calls;
    }

    @Test
    public void httpAnswersSuccessFailureOrExceptionThenFinish() {
        // The servers must be running and the account must exist before the first post, or the
        // success case could not pass.
        TestSupport.startServers();
        PJServer.addAccount("player01", "secret01", null);
        // A correct password gives onSuccess with the server's message, then onFinish.
        assertEquals(Arrays.asList("onSuccess 登录成功", "onFinish"), post(Api.LOGIN, "secret01"));
        // A wrong password is reported as a business failure, onFailure with code 0 and the
        // server's message, not as an exception.
        assertEquals(Arrays.asList("onFailure 0 用户名或密码错误", "onFinish"), post(Api.LOGIN, "wrong01"));
        // An unknown path on the known base url and a host under the reserved .invalid domain,
        // which cannot resolve, both end in onExcetion followed by onFinish.
        assertEquals(Arrays.asList("onExcetion", "onFinish"), post(Api.BASE_URL + "api/user/missing.do", "secret01"));
        assertEquals(Arrays.asList("onExcetion", "onFinish"), post("https://unknown.host.invalid/api/user/login4.do", "secret01"));
    }

    @Test
    public void loginHistoryShowsTheLastLoginFirstWithoutDuplicates() {
        TestSupport game = TestSupport.launchGame();
        // Saving player01 again after player02 moves it to the front instead of adding a second
        // entry.
        Utils.updateUserNameList("player01");
        Utils.updateUserNameList("player02");
        Utils.updateUserNameList("player01");
        game.user.login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The username field is prefilled with the most recently saved name.
        assertEquals("player01", TestSupport.text(dialog, "pj_main_login_username").getText().toString());
        ListView history = dialog.findViewById(TestSupport.id("pj_main_login_userlist"));
        // Two entries remain, newest first: player01, then player02.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("player01", history.getAdapter().getItem(0));
        assertEquals("player02", history.getAdapter().getItem(1));
    }
}
