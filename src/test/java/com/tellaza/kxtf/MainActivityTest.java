package com.tellaza.kxtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quicksdk.User;
import com.tellaza.sdk.SdkTool;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void launch() {
        SdkTool.instance = null;
        MainActivity.isFirstEnterGame = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopTimers() {
        activity.mTimer.cancel();
        activity.tipsTimer.cancel();
    }

    /** Runs the main looper until the condition holds; the app's timers tick on their own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private ShadowWebView web() {
        return shadowOf(activity.mWebView);
    }

    @Test
    public void startShowsLoadingThenLoadsGameWithBridgeAfterSignIn() throws Exception {
        ProgressBar bar = activity.findViewById(R.id.progressBar1);
        assertTrue(bar.getProgress() >= 100 && bar.getProgress() < 500);
        assertTrue(((TextView) activity.findViewById(R.id.textView2)).getText().toString().matches("\\d+\\.0%"));

        waitFor(() -> activity.mWebView != null);
        assertNotNull(User.getInstance().user);
        assertTrue(web().getLastLoadedUrl().startsWith("https://h5-game.example/game/index.html"));
        assertNotNull(web().getJavascriptInterface("JniTool"));
        assertEquals(View.INVISIBLE, activity.mWebView.getVisibility());
        assertTrue(bar.getProgress() >= 500);
    }
}
