/*
 * Opens a URL under a given title inside the shared title frame. newInstance stores both in
 * arguments and onCreate reads them back. onCreateView builds the frame and finds the WebView and
 * progress bar. onActivityCreated wires the title buttons, the JavaScript bridge, the page client
 * and the progress listener before loading the URL.
 */
package com.belviria.app.page;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belviria.app.main.RootViewManager;
import com.belviria.app.main.common.JavascriptInterfaceCommonWebview;
import com.belviria.app.webview.AppWebViewClientEx5;
import com.belviria.zsy.R;

/**
 * A web page with a title and a back button. The title-bar text on the right shows while the
 * page has history and takes it back.
 */
public class CommonWebviewPage extends Fragment {

	private FragmentActivity mActivity;
	private RootViewManager rootManager;
	private WebView mWebView;
	private ProgressBar bar;
	private String title;
	private String url;

	public static CommonWebviewPage newInstance(String title, String url) {
		CommonWebviewPage page = new CommonWebviewPage();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("url", url);
		page.setArguments(b);
		return page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Read in onCreate so both are ready before onActivityCreated sets the title and loads the
		// page.
		title = getArguments().getString("title");
		url = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootManager = RootViewManager.getRootViewManager(mActivity, inflater, container);
		View view = inflater.inflate(R.layout.commonwebviewpage, container, false);
		rootManager.setContentView(view);
		mWebView = (WebView) view.findViewById(R.id.commonwebview);
		bar = (ProgressBar) view.findViewById(R.id.myProgressBar_commonwebview);
		return rootManager.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootManager.setTitleStr(title);
		rootManager.setBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
		// Steps back through the WebView's own history; when there is none, a tap does nothing.
		rootManager.setRightButton("上一页", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		// AppWebViewClientEx5 shows it once the page can go back.
		rootManager.getTitleGroup().findViewById(R.id.fh15_title_right_textview).setVisibility(View.GONE);

		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches this bridge under the name android.
		mWebView.addJavascriptInterface(new JavascriptInterfaceCommonWebview(mActivity, mWebView), "android");
		mWebView.setWebViewClient(new AppWebViewClientEx5(new Handler(), mActivity, rootManager));
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setProgress(newProgress);
				// The bar hides at 100 and shows again as soon as a new load reports less, e.g. 35
				// after a link is followed.
				bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		mWebView.loadUrl(url);
	}
}
