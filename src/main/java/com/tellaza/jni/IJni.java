/*
 * Declares the native actions a web game can request, each taking a JSON parameter object except
 * the two no-argument platform account actions.
 */
package com.tellaza.jni;

import org.json.JSONObject;

public interface IJni {
    //进入游戏
    void enterGame(JSONObject info);

    //登录状态
    void loginState(JSONObject info);

    //登录
    void login(JSONObject paramJSON);

    //充值
    void pay(JSONObject params);

    //打开url
    void openURL(JSONObject params);

    //注销登录
    void logout(JSONObject params);

    // GameSDK
    void openHuaweiGameBBS();
    void deletePlatformAccount();

    //上报
    void report(JSONObject param);
}
