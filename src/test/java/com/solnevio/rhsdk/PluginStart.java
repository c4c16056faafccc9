/*
 * Launches the example game, opens the login dialog and prints what shows, asserting nothing. The
 * game's logged results and the dialog's visible texts go to standard output, and both windows are
 * saved as PNG files under target.
 */
package com.solnevio.rhsdk;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevio.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the RH plug-in's example game and opens the PJ login dialog:
 * mvn -q test -Dtest=PluginStart (screenshots in target/plugin-game.png and target/plugin-login.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginStart {

    @After
    public void tearDown() {
        // Releases the SDK and the image loader so the next test starts fresh.
        TestSupport.tearDown();
    }

    @Test
    public void start() {
        TestSupport game = TestSupport.launchGame();
        // Init has already succeeded, since launchGame waited for its result.
        game.user.login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("game results: " + game.results());
        System.out.println("login dialog (" + dialog.getClass().getSimpleName() + ") shows: "
                + texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
        TestSupport.saveScreenshot(game.game.getWindow().getDecorView(), "target/plugin-game.png");
        TestSupport.saveScreenshot(dialog.getWindow().getDecorView(), "target/plugin-login.png");
    }

    /** The texts and hints of the visible TextViews under a view. */
    private static List<String> texts(View view, List<String> out) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead, so input boxes list their placeholder text.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.add(shown.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
