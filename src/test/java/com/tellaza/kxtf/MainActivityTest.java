package com.tellaza.kxtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quicksdk.User;
import com.tellaza.sdk.SdkTool;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.json.JSONTokener;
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

    /** Calls a method of the bridge object that the WebView holds, as the page does. */
    private Object page(String method, String... args) throws Exception {
        Object bridge = web().getJavascriptInterface("JniTool");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method exposed = bridge.getClass().getMethod(method, types);
        assertTrue(exposed.isAnnotationPresent(JavascriptInterface.class));
        exposed.setAccessible(true);
        return exposed.invoke(bridge, (Object[]) args);
    }

    /** What the page's function got last: the app passes it a JSON object as a string. */
    private JSONObject pageGot(String function) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = web().getLastEvaluatedJavascript();
        String call = "javascript:" + function + "(";
        assertTrue(js, js.startsWith(call));
        return new JSONObject((String) new JSONTokener(js.substring(call.length(), js.length() - 1)).nextValue());
    }

    private void signedIn() throws InterruptedException {
        waitFor(() -> activity.mWebView != null);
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

    @Test
    public void loginStateAnswersTheSignedInAccount() throws Exception {
        signedIn();
        page("loginState", "{}");
        JSONObject state = pageGot("__loginState_result");
        assertEquals(User.getInstance().user.getUID(), state.getString("puid"));
        assertEquals(User.getInstance().user.getToken(), state.getString("token"));
        assertEquals("403", state.getString("plantform"));
    }

    @Test
    public void logoutBringsBackLoadingAndSignsInAgainWithANewGame() throws Exception {
        signedIn();
        WebView firstGame = activity.mWebView;
        String firstUid = User.getInstance().user.getUID();
        page("logout", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, firstGame.getVisibility());
        assertTrue(((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress() < 500);
        assertNotEquals(firstUid, User.getInstance().user.getUID());

        waitFor(() -> activity.mWebView != firstGame);
        assertTrue(web().getLastLoadedUrl().startsWith("https://h5-game.example/game/index.html"));
        page("login", "{}");
        assertEquals(User.getInstance().user.getUID(), pageGot("__login_result").getString("puid"));
    }
}
