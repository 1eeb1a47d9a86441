/*
 * An empty WebChromeClient subclass, so every callback keeps the platform default behaviour.
 */
package com.belviria.app.webview;

import android.webkit.WebChromeClient;

public class AppWebChromeClient extends WebChromeClient {

}
