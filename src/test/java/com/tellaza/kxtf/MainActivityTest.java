package com.tellaza.kxtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.tellaza.sdk.SdkTool;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page's pay argument uses relaxed JSON syntax (unquoted keys, single quotes), which
     * org.json accepts. objJson is itself a JSON object passed as a string. With rmb '600', the
     * tests expect an order with amount 6.0 and count 60.
     */
    private static final String PAY = "{serverID:'s1',rmb:'600',chargeId:'c6',buyTitle:'60 gems',buyName:'gems',"
            + "goodNum:'1',roleLevel:'10',roleName:'hero',roleID:'r1',serverName:'S1',vipLevel:'2',"
            + "roleCreateTime:'1700000000',gold:'50',armyName:'army',objJson:\"{gameorder:'o-1',ext1:'x1'}\"}";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // Both fields are static, so without this reset each test would start with the previous
        // test's SDK wrapper and first-entry flag.
        SdkTool.instance = null;
        MainActivity.isFirstEnterGame = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopTimers() {
        activity.mTimer.cancel();
        activity.tipsTimer.cancel();
        if (activity.newTimer != null) activity.newTimer.cancel(); // a sign-in's pending new_init
    }

    /** Runs the main looper until the condition holds; the app's timers tick on their own threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
        // Every argument is passed as a String, so the lookup wants one String parameter per
        // argument; page("getSDKAID") finds the no-argument method.
        Arrays.fill(types, String.class);
        Method exposed = bridge.getClass().getMethod(method, types);
        // Only methods carrying this annotation are callable from page scripts, so a missing
        // annotation fails here.
        assertTrue(exposed.isAnnotationPresent(JavascriptInterface.class));
        // This lets invoke succeed even when the bridge object's class is not public.
        exposed.setAccessible(true);
        return exposed.invoke(bridge, (Object[]) args);
    }

    /** What the page's function got last: the app passes it a JSON object as a string. */
    private JSONObject pageGot(String function) throws Exception {
        // Idling first runs any evaluateJavascript call the activity posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        String js = web().getLastEvaluatedJavascript();
        String call = "javascript:" + function + "(";
        assertTrue(js, js.startsWith(call));
        // The argument is a quoted JS string. For example,
        // javascript:__login_result("{\"puid\":\"ab\"}") loses its prefix and the closing ')',
        // JSONTokener reads the quoted literal as the string {"puid":"ab"}, and that string is
        // then parsed as an object.
        return new JSONObject((String) new JSONTokener(js.substring(call.length(), js.length() - 1)).nextValue());
    }

    private void signedIn() throws InterruptedException {
        waitFor(() -> activity.mWebView != null);
    }

    @Test
    public void startShowsLoadingThenLoadsGameWithBridgeAfterSignIn() throws Exception {
        ProgressBar bar = activity.findViewById(R.id.progressBar1);
        // Before sign-in, the loading bar sits between 100 and 499 and the label shows a
        // percentage such as "12.0%".
        assertTrue(bar.getProgress() >= 100 && bar.getProgress() < 500);
        assertTrue(((TextView) activity.findViewById(R.id.textView2)).getText().toString().matches("\\d+\\.0%"));

        signedIn();
        assertNotNull(User.getInstance().user);
        assertTrue(web().getLastLoadedUrl().startsWith("https://h5-game.example/game/index.html"));
        assertNotNull(web().getJavascriptInterface("JniTool"));
        // The game stays hidden until the page calls enterGame.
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
        // The key plantform is spelled as the activity sends it.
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
        // A logout through the bridge must already have signed in a different guest by the time
        // the looper is idle.
        assertNotEquals(firstUid, User.getInstance().user.getUID());

        // Logout through the page replaces the WebView with a new instance, unlike the SDK's own
        // logout, which reloads the existing one.
        waitFor(() -> activity.mWebView != firstGame);
        assertTrue(web().getLastLoadedUrl().startsWith("https://h5-game.example/game/index.html"));
        page("login", "{}");
        assertEquals(User.getInstance().user.getUID(), pageGot("__login_result").getString("puid"));
    }

    @Test
    public void enterGameFillsTheBarAndShowsTheGameOnlyOnTheFirstCall() throws Exception {
        signedIn();
        page("enterGame", "{}");
        waitFor(() -> activity.mWebView.getVisibility() == View.VISIBLE);
        // The bar's full value is 1000, so it reads 100.0%.
        assertEquals(1000, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
        assertEquals("100.0%", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        int tips = activity.tipsIndex;
        // If the tips timer were still running, the index would move during this pause.
        Thread.sleep(300);
        assertEquals("the loading tips stop", tips, activity.tipsIndex);

        Timer timer = activity.mTimer;
        page("enterGame", "{}");
        // A repeated enterGame call leaves the timer unchanged, showing the first-call-only branch
        // is skipped.
        assertSame(timer, activity.mTimer);

        // a new screen in the same process shows its own game
        activity = controller.recreate().get();
        signedIn();
        page("enterGame", "{}");
        waitFor(() -> activity.mWebView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void loginAnswersTheAccountAndWaitsForASignInUnderWay() throws Exception {
        signedIn();
        page("login", "{}");
        JSONObject login = pageGot("__login_result");
        UserInfo user = User.getInstance().user;
        assertEquals(user.getUID(), login.getString("puid"));
        assertEquals(user.getToken(), login.getString("token"));
        assertEquals(user.getUserName(), login.getString("userName"));
        assertEquals("403", login.getString("plantform"));

        // Firing the logout notifier directly starts a new sign-in; the login call right after
        // must be answered with the new account, not the old one.
        QuickSDK.getInstance().logoutNotifier.onSuccess();
        page("login", "{}");
        assertEquals(User.getInstance().user.getUID(), pageGot("__login_result").getString("puid"));
        assertNotEquals(user.getUID(), User.getInstance().user.getUID());
    }

    @Test
    public void payBecomesOrderAndRoleAndIsAnsweredUnpaid() throws Exception {
        signedIn();
        page("pay", PAY);
        // The order takes cpOrderID from objJson's gameorder and extrasParams from its ext1; the
        // role takes partyName from armyName.
        assertEquals("o-1", Payment.getInstance().order.cpOrderID);
        assertEquals("60 gems", Payment.getInstance().order.goodsName);
        assertEquals(60, Payment.getInstance().order.count);
        assertEquals(6.0, Payment.getInstance().order.amount, 0);
        assertEquals("x1", Payment.getInstance().order.extrasParams);
        assertEquals("hero", Payment.getInstance().role.gameRoleName);
        assertEquals("army", Payment.getInstance().role.partyName);
        JSONObject result = pageGot("__pay_result");
        assertEquals(0, result.getInt("result"));
        assertEquals("o-1", result.getString("cpOrderID"));
        assertTrue(result.has("message") && result.has("trace"));
    }

    @Test
    public void payIsAnsweredPaidOnlyWhenSetAndCancelWhenCancelled() throws Exception {
        signedIn();
        Payment.getInstance().setPaid(true);
        try {
            page("pay", PAY);
        } finally {
            Payment.getInstance().setPaid(false);
        }
        JSONObject paid = pageGot("__pay_result");
        assertEquals(1, paid.getInt("result"));
        assertEquals("o-1", paid.getString("cpOrderID"));
        assertEquals("x1", paid.getString("extrasParams"));
        assertFalse(paid.getString("sdkOrderID").isEmpty());

        // A cancel for the same order reaches the page as result 3.
        QuickSDK.getInstance().payNotifier.onCancel("o-1");
        JSONObject cancelled = pageGot("__pay_result");
        assertEquals(3, cancelled.getInt("result"));
        assertEquals("o-1", cancelled.getString("cpOrderID"));
    }

    @Test
    public void payWithoutGameorderStillReachesTheSdkWithAnEmptyOrderId() throws Exception {
        signedIn();
        page("pay", PAY.replace("gameorder:'o-1',", ""));
        // Without gameorder, the order id is the empty string rather than null.
        assertEquals("", Payment.getInstance().order.cpOrderID);
        assertEquals("60 gems", Payment.getInstance().order.goodsName);
        assertEquals("", pageGot("__pay_result").getString("cpOrderID"));
    }

    @Test
    public void reportSetsTheRoleAndCreatesOnlyForTypeThree() throws Exception {
        signedIn();
        // The page spells the key roleCreatTime, and the role's roleCreateTime is read from it. A
        // type of 3 marks the role as newly created; any other type tested here does not.
        String role = "{serverID:'s1',serverName:'S1',roleID:'r1',roleName:'hero',roleLevel:'10',roleCreatTime:'1700000000',"
                + "roleLevelChangeTime:'1700000001',vipLevel:'2',type:3,gold:'50',armyName:'army',armyID:'a1',"
                + "roleGender:'1',power:'999',oldZoneId:1,openId:'o'}";
        page("report", role);
        GameRoleInfo reported = User.getInstance().roleInfo;
        assertEquals("s1", reported.serverID);
        assertEquals("r1", reported.gameRoleID);
        assertEquals("hero", reported.gameRoleName);
        assertEquals("a1", reported.partyId);
        assertEquals("999", reported.gameRolePower);
        assertEquals("1700000000", reported.roleCreateTime);
        assertTrue(User.getInstance().roleCreate);

        page("report", role.replace("type:3", "type:2"));
        assertFalse(User.getInstance().roleCreate);
    }

    @Test
    public void openUrlStartsAViewIntent() throws Exception {
        signedIn();
        page("openURL", "{url:'https://example.org/news'}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/news"), started.getData());
    }

    @Test
    public void queriesAnswerTheSdkAndTheSignedInAccount() throws Exception {
        signedIn();
        UserInfo user = User.getInstance().user;
        // getSDKPlatformSystem answers the integer 1, not a string, while the other queries answer
        // strings.
        assertEquals("1", page("getSDKAID"));
        assertEquals("403", page("getSDKPlatformID"));
        assertEquals(user.getUID(), page("getOpenid"));
        assertEquals(user.getUserName(), page("getUserName"));
        assertEquals(user.getToken(), page("getToken"));
        assertTrue(new JSONObject((String) page("getPhoneInfo")).has("IMEI"));
        assertEquals(1, page("getSDKPlatformSystem"));
    }

    @Test
    public void tipsShowTheTextWithAModuleThenAResourceName() throws Exception {
        signedIn();
        TextView tips = activity.findViewById(R.id.tips);
        page("tips", "加载模块");
        // A tip of 加载模块 shows that text, a colon and a name from codeNamelist; 加载资源 draws its name
        // from resNamelist instead.
        waitFor(() -> Arrays.asList(activity.codeNamelist).contains(tips.getText().toString().replace("加载模块:", "")));
        page("tips", "加载资源");
        waitFor(() -> Arrays.asList(activity.resNamelist).contains(tips.getText().toString().replace("加载资源:", "")));
    }

    @Test
    public void pageHearsOfPauseAndResumeOnlyAfterEnterGame() throws Exception {
        signedIn();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Before enterGame, pausing and resuming evaluates no JavaScript on the page.
        assertNull(web().getLastEvaluatedJavascript());

        page("enterGame", "{}");
        controller.pause();
        // After enterGame, each pause and resume tells the page through __pageVisibility.
        assertFalse(pageGot("__pageVisibility").getBoolean("visible"));
        controller.resume();
        assertTrue(pageGot("__pageVisibility").getBoolean("visible"));
    }

    @Test
    public void switchAccountReplacesTheSignIn() throws Exception {
        signedIn();
        // The switched account replaces the signed-in one and is also pushed to the page.
        QuickSDK.getInstance().switchAccountNotifier.onSuccess(new UserInfo("u2", "second", "t2"));
        assertEquals("u2", page("getOpenid"));
        JSONObject switched = pageGot("__switchAccount");
        assertEquals("u2", switched.getString("puid"));
        assertEquals("second", switched.getString("userName"));
    }

    @Test
    public void sdkLogoutSignsInAgainAndReloadsTheGame() throws Exception {
        signedIn();
        WebView game = activity.mWebView;
        String firstUid = User.getInstance().user.getUID();
        QuickSDK.getInstance().logoutNotifier.onSuccess();
        // The reload happens on the same WebView, synchronously and exactly once, before the new
        // sign-in completes on the looper.
        assertEquals(1, shadowOf(game).getReloadInvocations());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(firstUid, User.getInstance().user.getUID());
        assertEquals(User.getInstance().user.getUID(), page("getOpenid"));
    }

    @Test
    public void backKeyAsksBeforeExitAndCancelKeepsTheGame() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void smallerWindowOnOppoMovesTheGameBelowTheStatusBar() throws Exception {
        ShadowBuild.setBrand("OPPO");
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        Rect screen = config.windowConfiguration.getMaxBounds();
        config.windowConfiguration.setBounds(new Rect(0, 0, screen.width(), screen.height() / 2));
        // A configuration change before the WebView exists must not fail.
        controller.configurationChange(config); // before the game exists
        signedIn();
        controller.configurationChange(config);
        // On this brand with a half-height window, the status bar height is sent to the page and
        // then used as the WebView's top margin and the image's top padding.
        int barHeight = pageGot("__showAD_result").getInt("barHeight");
        assertTrue(barHeight > 0);
        assertEquals(barHeight, ((ViewGroup.MarginLayoutParams) activity.mWebView.getLayoutParams()).topMargin);
        assertEquals(barHeight, activity.findViewById(R.id.imageView0).getPaddingTop());
    }
}
