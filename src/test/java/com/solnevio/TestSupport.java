package com.solnevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnevio.rhsdk.SolneVioUser;
import com.solnevio.rhsdk.example.GameActivity;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.PJServer;
import standin.StandInServer;

/** Shared by the tests: the stand-in servers, the plug-in's example game, and waiting on the main looper. */
public class TestSupport {
    public ActivityController<GameActivity> controller;
    public GameActivity game;
    public SolneVioUser user;

    public static void startServers() {
        StandInServer.start();
    }

    /** Starts the example game as the aggregator would, records what RHSDK hands on, and waits for init. */
    public static TestSupport launchGame() {
        startServers();
        PJServer.reset();
        Consts.IS_THIRD_PART = false;
        Consts.IS_REMEMBER_PASSWORD = true;
        TestSupport support = new TestSupport();
        support.controller = Robolectric.buildActivity(GameActivity.class).setup();
        support.game = support.controller.get();
        support.user = support.game.user;
        support.await("onResult 1 初始化成功");
        return support;
    }

    /** Starts the example game and logs player01 in, with or without the overlay permission. */
    public static TestSupport loggedIn(boolean overlayAllowed) {
        ShadowSettings.setCanDrawOverlays(overlayAllowed);
        TestSupport game = launchGame();
        PJServer.addAccount("player01", "secret01", null);
        game.login("player01", "secret01");
        game.await("onResult 4 player01");
        return game;
    }

    /** Tears down what the SDK keeps between tests. */
    public static void tearDown() {
        PJSDK.destroy();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** What the example game printed of each result RHSDK handed on, e.g. "onResult 4 player01". */
    public List<String> results() {
        List<String> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameActivity")) {
            results.add(item.msg);
        }
        return results;
    }

    public void await(String result) {
        waitFor(result, () -> results().contains(result));
    }

    /** Opens the login dialog and logs in with a name and password. */
    public Dialog login(String userName, String password) {
        user.login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        text(dialog, "pj_main_login_username").setText(userName);
        text(dialog, "pj_main_login_password").setText(password);
        click(dialog, "pj_main_login_entry");
        return dialog;
    }

    /** The views added over the game through the window manager (the floating view). */
    public static List<View> overlayViews() {
        Object windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    public static TextView text(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    public static void click(Dialog dialog, String name) {
        View view = dialog.findViewById(id(name));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a view into a PNG (needs @GraphicsMode(NATIVE)); a view not yet laid out gets at most 1080x1920. */
    public static void saveScreenshot(View view, String path) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("screenshot " + path + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
