package com.tellaza.kxtf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tellaza.sdk.SdkTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Not a test: the app's start, as its host does it. It launches MainActivity under Robolectric, lets
 * its timers and main looper run for three seconds, then prints what the screen shows. The README's
 * start command runs it; surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These 60 rounds of 50 ms make about 3 s. Idling the main looper each round runs what the
        // timers posted.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("percent: " + ((TextView) activity.findViewById(R.id.textView2)).getText());
        System.out.println("tips: " + activity.mTips.getText());
        System.out.println("signed in: " + SdkTool.instance.loginInfo);
        // The WebView exists only if sign-in finished within those 3 s.
        if (activity.mWebView != null) {
            ShadowWebView web = shadowOf(activity.mWebView);
            System.out.println("WebView: " + web.getLastLoadedUrl()
                    + (activity.mWebView.getVisibility() == View.VISIBLE ? " (visible)" : " (hidden)"));
            System.out.println("JniTool bridge attached: " + (web.getJavascriptInterface("JniTool") != null));
        }
    }
}
