/*
 * Exposes a single JavaScript-callable method, closePage, which lets a page shown in the WebView
 * finish the activity hosting it.
 */
package com.belviria.app.main.common;

import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

//定义JavaScript与HTML进行交互的类    这里的类对应的要在HTML中的JavaScipt使用到
public class JavascriptInterfaceCommonWebview {
	
	private FragmentActivity mActivity;
	private WebView webView;
	
	public JavascriptInterfaceCommonWebview(FragmentActivity mActivity, WebView webView){
		this.mActivity = mActivity;
		this.webView = webView;
	}
	
	//关闭当前页面
	@JavascriptInterface
	public void closePage(){
		mActivity.finish();
	}
}
