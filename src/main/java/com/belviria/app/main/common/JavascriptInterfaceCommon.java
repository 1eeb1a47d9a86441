/*
 * Bridges page JavaScript to native screens: once this object is registered on a WebView, its
 * annotated methods let a page show a message and open login, open another page in the common web
 * screen, show the map, or print text.
 */
package com.belviria.app.main.common;

import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.Setting;
import com.belviria.print.PrintUtil;
import com.belviria.welcome.LoginActivity;

//定义JavaScript与HTML进行交互的类    这里的类对应的要在HTML中的JavaScipt使用到
public class JavascriptInterfaceCommon {
	
	private FragmentActivity mActivity;
	private WebView webView;
	
	public JavascriptInterfaceCommon(FragmentActivity mActivity, WebView webView){
		this.mActivity = mActivity;
		this.webView = webView;
	}
	
	//方法用来给HTML进行页面跳转交互
	@JavascriptInterface
	public void showLoginView(String message){
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
		LoginActivity.showLoginActivity(mActivity);
	}
	
	//页面跳转
	@JavascriptInterface
	public void showWebView(String titleName, String showurl){
		String realUrl = showurl;
		// Anything not starting with "http" (which also covers "https") is treated as a page path
		// and expanded through Setting.getAppUrl; a null showurl throws here.
		if(!showurl.startsWith("http")){
			realUrl = Setting.getAppUrl(showurl);
		}
		
		CommActivity.showCommonWebView(mActivity, titleName, realUrl);
	}
	
	//显示地图
	@JavascriptInterface
	public void showMapView(){
		CommActivity.showMap(mActivity);
	}
	
	//打印
	@JavascriptInterface
	public void printText(String val){
		// Null and empty text are rejected with a toast; otherwise a new PrintUtil is built for
		// each call.
		if(val ==null || "".equals(val)){
			Toast.makeText(mActivity, "打印内容不能为空！", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mActivity, "开始打印，请稍等...", Toast.LENGTH_SHORT).show();
			PrintUtil print = new PrintUtil(mActivity);
			print.printString(val);
		}
	}
	
}
