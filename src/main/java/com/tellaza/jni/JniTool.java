/*
 * Two-way bridge between JavaScript in the game's WebView and the Android activity. The static
 * result methods call a named global JavaScript function, passing the JSON parameter serialized
 * and quoted as a string literal. initJSCallAndroid registers an object named JniTool whose
 * annotated methods parse the incoming JSON strings with stringToJson and forward them to
 * MainActivity.instance, or return values taken from SdkTool.instance. Every path goes through
 * MainActivity.instance and its mWebView, so both must exist before any call.
 */
package com.tellaza.jni;

import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tellaza.kxtf.MainActivity;
import com.tellaza.kxtf.WebViewJavaScriptFunction;
import com.tellaza.sdk.SdkTool;

import org.json.JSONException;
import org.json.JSONObject;

public class JniTool {

    private static final String TAG = "JniTools";

/**
     * Android主动调用js方法
     */
    
    public static void loginStateResult(JSONObject param) {
        // The page must define a global function of this name; it receives the JSON as a string,
        // not as an object.
        AndroidCallJS("__loginState_result", param);
    }
    public static void loginResult(JSONObject param) {
        AndroidCallJS("__login_result" ,param);
    }
    public static void testPay(JSONObject param)
    {
    	// Same delivery path as the other result calls, under the __testpay function name.
    	AndroidCallJS("__testpay" ,param);
    }
    public static void payResult(JSONObject param)
    {
        AndroidCallJS("__pay_result" ,param);
    }
    public static void showADResult(JSONObject param)
    {
    	AndroidCallJS("__showAD_result" ,param);
    }
    
    public static void pageVisibility(JSONObject param)
    {
    	AndroidCallJS("__pageVisibility" ,param);
    }
    //通知js切换账号
    public static void switchAccount(JSONObject param){
    	AndroidCallJS("__switchAccount" ,param);
    }
    
	public static void initJSCallAndroid(final WebView mWebView) {

        // JS调用Android方法
        mWebView.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            public void onJsFunctionCalled(String tag) {

            }

            //进入游戏
            @JavascriptInterface
            public void enterGame(String jsonstr) {
                Log.d(TAG, "-----------enterGame");
                // stringToJson returns null for null or malformed input, and that null is
                // forwarded unchanged.
                MainActivity.instance.enterGame(stringToJson(jsonstr));
            }


            @JavascriptInterface
            public void loginState(String jsonstr) {
                MainActivity.instance.loginState(stringToJson(jsonstr));
            }
            
            
            
            @JavascriptInterface
            public void login(String jsonstr) {
                MainActivity.instance.login(stringToJson(jsonstr));
            }

            @JavascriptInterface
            public void logout(String jsonstr) {
                MainActivity.instance.logout(stringToJson(jsonstr));
            }

            @JavascriptInterface
            public void pay(String jsonstr) {
                MainActivity.instance.pay(stringToJson(jsonstr));
            }

            @JavascriptInterface
            public void report(String jsonstr) {
                MainActivity.instance.report(stringToJson(jsonstr));
            }

        
            
            //打开链接
            @JavascriptInterface
            public void openURL(String jsonstr) {
                MainActivity.instance.openURL(stringToJson(jsonstr));
            }
            
            
         // 打开华为游戏论坛
            @JavascriptInterface
            public void openHuaweiGameBBS() {
                Log.d(TAG, "-----------openHuaweiGameBBS");
                MainActivity.instance.openHuaweiGameBBS();
            }
            
                       
            // 删除平台账号
            @JavascriptInterface
            public void deletePlatformAccount() {                
                Log.d(TAG, "-----------deletePlatformAccount");            	
                MainActivity.instance.deletePlatformAccount();
            }
            
            
                 
            // 获得aid
            @JavascriptInterface
            public String getSDKAID()
            {
                // Returned as-is, so the page gets whatever aid holds at call time.
                return SdkTool.instance.aid;
            }
            
            
            // 获得平台
            @JavascriptInterface
            public String getSDKPlatformID()
            {
            	return SdkTool.instance.getChannelType();
            }
            
            
            // 获得openid
            @JavascriptInterface
            public String getOpenid()
            {
                // Reads the puid key of the stored login info; when the key is absent the
                // JSONException is caught and an empty string is returned.
                JSONObject loginInfo = SdkTool.instance.loginInfo;
                String  openid="";
                try {
                    openid = loginInfo.getString("puid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return openid;
            }

            // 获得UserName
            @JavascriptInterface
            public String getUserName()
            {
            	JSONObject loginInfo = SdkTool.instance.loginInfo;
                String  userName="";
                try {
                    // Same pattern as getOpenid, using the userName key and an empty string as
                    // fallback.
                    userName = loginInfo.getString("userName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return userName;
            }

            // 获得token
            @JavascriptInterface
            public String getToken()
            {
                JSONObject loginInfo = SdkTool.instance.loginInfo;
                String  token="";
                try {
                    // Same pattern again for the token key.
                    token = loginInfo.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return token;
            }

            // 获得设备信息
            @JavascriptInterface
            public String getPhoneInfo() {
                return MainActivity.instance.getPhoneInfo();
            }

            //获得系统类型
            @JavascriptInterface
            public int getSDKPlatformSystem() {
                // Always returns 1, independent of any device or SDK state.
                return 1;
            }

            @JavascriptInterface
            public void tips(final String text){

                Log.d(TAG, "-----------tips---" + text);

                // Bridge calls arrive off the UI thread, so the view and its counters are changed there.
                MainActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.tipsText = text;

                        MainActivity.instance.loadSection++;

                        // Gravity.START aligns the tips text to the start edge for the current
                        // layout direction.
                        MainActivity.instance.mTips.setGravity(Gravity.START);
                    }
                });
            }



        }, "JniTool");
    }

    /**

     * Android调用Js方法
     */

    public static void AndroidCallJS(final String method,final JSONObject param) {

        Log.d(TAG, "AndroidCallJS--" + method);
        Log.d(TAG, "param--" + param);

        // All calls go to the activity's single WebView, so results reach whichever page is loaded
        // at that moment.
        final WebView mWebView = MainActivity.instance.mWebView;


    int sdkVersion = Build.VERSION.SDK_INT;
    // evaluateJavascript exists only from KitKat (API 19), so older devices use a javascript: URL,
    // issued directly on the calling thread.
    if (sdkVersion < Build.VERSION_CODES.KITKAT) {
    	 Log.d(TAG, "version < 19-----"+sdkVersion);
        // 参数作为转义后的字符串字面量传入
        mWebView.loadUrl("javascript:"+method+"(" + JSONObject.quote(String.valueOf(param)) + ")");
    } else {

        // evaluateJavascript must run on the WebView's thread, so the call is posted to it.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // In evaluateJavascript the javascript: prefix is parsed as a statement label, so
                // the function call still runs.
                String callBack = "javascript:" + method + "(" + JSONObject.quote(String.valueOf(param)) + ")";
                Log.d(TAG, callBack);
                // The script's return value is ignored.
                mWebView.evaluateJavascript(callBack, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    	}
    }

    /**
     * 字符串转JSON
     */

    public static JSONObject stringToJson(String jsonstr) {

        // Stays null when the input is null or cannot be parsed, so callers must accept null.
        JSONObject paramJSON = null;

        try {
            Log.d(TAG, "stringToJson:" + jsonstr);
            if(jsonstr!=null){
            paramJSON = new JSONObject(jsonstr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs either the parsed object or a null marker, making failed parses visible in the log.
        JniLog(paramJSON);

        return paramJSON;

    }

    public static void JniLog(JSONObject param) {

        if(param!=null){
            Log.d(TAG, param.toString());
        }else{
            Log.d(TAG, "obj is null!!!");
        }
    }
}
