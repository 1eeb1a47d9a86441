/*
 * A WebViewClient that loads http and https links in the same view and hands tel: links to the
 * activity. After each page it shows or hides a title-bar text view according to back history,
 * then sends the body HTML to window.android.showSource. Client-certificate requests are answered
 * from CertificateConfig's static key and chain, so
 * CertificateConfig.initPrivateKeyAndX509Certificate must run first or the request is cancelled.
 * SSL errors cancel the load; network errors may show a bundled error page and send message 2 to
 * the handler.
 */
package com.belviria.app.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belviria.app.main.RootViewManager;
import com.belviria.app.util.CertificateConfig;
import com.belviria.zsy.R;

@SuppressLint("NewApi")
public class AppWebViewClientEx5 extends WebViewClient {

	private Handler mhandler;

	private FragmentActivity mActivity;
	private RootViewManager rootViewManager;

	public AppWebViewClientEx5(Handler paraHandler) {
		mhandler = paraHandler;
	}

	/**
	 * The one-argument form leaves the activity and view manager null, which turns off tel:
	 * dialing and the title toggle.
	 */
	public AppWebViewClientEx5(Handler paraHandler, FragmentActivity activity) {
		mhandler = paraHandler;
		this.mActivity = activity;

	}

	public AppWebViewClientEx5(Handler paraHandler, FragmentActivity activity, RootViewManager rootViewManager) {
		mhandler = paraHandler;
		this.mActivity = activity;
		this.rootViewManager = rootViewManager;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// True tells the WebView this client handled the URL; only schemes other than tel, http
		// and https return false and are left to the WebView.
		boolean isOverRide = true;

		if (url.startsWith("tel:")) {
			Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			// Without an activity, a tel: link is still reported as handled, so nothing happens.
			if(mActivity != null)
				mActivity.startActivity(call);
		} else if (url.startsWith("http:") || url.startsWith("https:")) {
			view.loadUrl(url);
		} else {
			isOverRide = false;
		}
		return isOverRide;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		try {

            if (rootViewManager != null) {
                TextView tv = (TextView) rootViewManager.getTitleGroup().findViewById(R.id.fh15_title_right_textview);
                // The right title text is visible only while the WebView has a page to go back to.
                if (view.canGoBack()) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }
			// Any exception in this method, such as a missing title view, is swallowed.
			view.loadUrl("javascript:window.android.showSource(document.getElementsByTagName('body')[0].innerHTML);");
		} catch (Exception e) {

		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceivedClientCertRequest(WebView view, final ClientCertRequest request){
        Log.v("tag", "CertificateConfig.mPrivateKey调用方法");
        // Proceeds only with a key and a non-empty chain; otherwise the request is cancelled.
        if(CertificateConfig.mPrivateKey!=null&&CertificateConfig.mX509Certificates!=null &&CertificateConfig.mX509Certificates.length!=0){
            request.proceed(CertificateConfig.mPrivateKey, CertificateConfig.mX509Certificates);
            Log.v("tag", "CertificateConfig.mPrivateKey非空");
        } else {
            request.cancel();
            Log.v("tag", "CertificateConfig.mPrivateKey为空");
        }
    }

	@SuppressLint("NewApi")
	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error){

        // Cancelling stops loading of any page whose certificate check fails.
        handler.cancel();

        Log.v("onReceivedSslError", "ssl层加载异常");
	}


	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {

		Log.v("onReceivedError", "网络访问异常：" + description + " 错误代码：" + errorCode);

		// With no handler, neither the error page nor the message is produced.
		if(mhandler != null) {
			// Only timeout, connect and host-lookup errors switch to the bundled error page; other
			// codes only send the message.
			if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
				view.loadUrl("file:///android_asset/error.html");
			}

			Message msgNetError = new Message();
			msgNetError.what = 2;
			mhandler.sendMessage(msgNetError);
		}

	}
}
