/*
 * Contract for an SDK wrapper covering setup, sign-in, payment described by a JSON object, and
 * pause and resume hooks.
 */
package com.tellaza.sdk;

import org.json.JSONObject;

/**
 * 渠道SDK接口
 */
public interface ISdk {
    void initSDK();

    void login();

    void pay(JSONObject obj);

    void onPause();

    void onResume();
}
