/*
 * Wraps WebView.getSettings() in a null check, so passing no WebView returns null instead of
 * throwing.
 */
package com.belviria.app.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView设置工具类
 */
public class WebSettingsUtil {


    /**
     * 获取WebView Settings
     *
     * @param webView 为null时返回null
     */
    public WebSettings getWebSettings(WebView webView) {
        WebSettings webSettings = null;
        if (webView != null) {
            webSettings = webView.getSettings();
        }
        return webSettings;
    }
}
