package com.velvonex.h5shellsdk;

import android.view.View;
import android.widget.TextView;

import com.solnevio.TestSupport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the H5 game app from its launcher and shows what the screen holds:
 * mvn -q test -Dtest=H5GameStart (screenshot in target/h5-game.png; no X5 core draws the game page
 * on the JVM, so the picture is the shell's black background once the loading text is hidden).
 * The activity is never destroyed: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5GameStart {

    @Test
    public void start() {
        TestSupport.startServers();
        HashMap<String, Object> settings = new HashMap<>();
        settings.put(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false");
        QbSdk.initTbsSettings(settings);

        H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        TestSupport.waitFor("the game url", () -> H5GameActivity.isInit == H5GameActivity.INIT_SUCCESS);

        TextView loading = activity.findViewById(id(activity, "mir_loading_text"));
        WebView game = activity.findViewById(id(activity, "mir_wv_h5"));
        System.out.println("loading text \"" + loading.getText() + "\": "
                + (loading.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        System.out.println("game WebView: " + (game.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                + ", url " + game.getUrl());
        TestSupport.saveScreenshot(activity.getWindow().getDecorView(), "target/h5-game.png");
    }

    private static int id(H5GameActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
