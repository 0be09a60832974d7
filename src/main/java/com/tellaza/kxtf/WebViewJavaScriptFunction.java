/*
 * Declares one callback that receives a single string tag.
 */
package com.tellaza.kxtf;

/**
 * 注入WebView的JS桥对象
 */
public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
