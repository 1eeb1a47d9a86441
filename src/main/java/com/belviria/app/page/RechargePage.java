/*
 * Hosts the url_hfdj page in a WebView inside the RootViewManager frame, following the home page's
 * pattern of a progress-tied loading dialog and a timeout page driven by message 1. Here the title
 * bar stays visible, and the clients and bridges are attached before the first load. That load
 * uses the bundled error.html when there is no network. Each time progress reaches 100, the dialog
 * is dismissed, the current URL is recorded and numLoad is increased. numLoad is reset by
 * onHiddenChanged and reloadUrl.
 */
package com.belviria.app.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belviria.app.main.RootViewManager;
import com.belviria.app.main.Setting;
import com.belviria.app.main.common.JavascriptInterfaceCommon;
import com.belviria.app.util.NetControl;
import com.belviria.app.webview.AppWebViewClientEx5;
import com.belviria.tools.utils.diglog.LoadingDialog;
import com.belviria.zsy.R;

/**
 * 
 * 包名： com.belviria.app.page
 */
public class RechargePage extends Fragment{
	private FragmentActivity mActivity;  
	private WebView mWebView;
	private View view;
	private ProgressBar bar;
    private boolean blockLoadingNetworkImage = false;	
    private Handler handlerProgress;
    private Handler handlerWebViewError;
    private LoadingDialog dialog;
    /**
     * Counts progress callbacks at 100 since the last reset, not distinct pages, and is exposed
     * through getNumLoad.
     */
    private int numLoad=0;
    /**
     * Holds the WebView's URL as read 100 ms after the latest load reached 100.
     */
    private String middleUrl = "";
    private RootViewManager rootManager;
    private boolean webViewState=true;
	public static RechargePage newInstance() {
		return new RechargePage();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("tag", "onCreate");
		mActivity = getActivity();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.service, container,false);

        rootManager = RootViewManager.getRootViewManager(mActivity, inflater, container);
        rootManager.setContentView(view);
		mWebView = (WebView) view.findViewById(R.id.servicewebview);
		return rootManager.getRootView();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dialog = new LoadingDialog(mActivity, R.layout.view_tips_loading2, "加载中...", R.style.SelectorDialog);
		dialog.setCancelable(true);
		// Unlike on the home page, touching outside the dialog also cancels it.
		dialog.setCanceledOnTouchOutside(true);
		handlerProgress = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only the bar hiding depends on this check; the dialog dismissal and the URL
				// capture below run on their own.
				if (bar != null)
					bar.setVisibility(View.INVISIBLE);
					if (dialog!=null)
						dialog.dismiss();
				if(mWebView!=null)
				{
					Log.v("tagurl", mWebView.getUrl());
					middleUrl = mWebView.getUrl();
				}
			}
		};

        handlerWebViewError = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {

					rootManager.showNullContentPage2( new RootViewManager.onRefreshContentListener() {
						@Override
						public void onRefresh() {

						}
					},"访问网络超时");
                    webViewState = false;
                }
            }

            ;
        };

		rootManager.setTitleStr(getString(R.string.xml_str_tab02show));
		bar = (ProgressBar) view.findViewById(R.id.myProgressBar);
        rootManager.getRootView().findViewById(R.id.iv_page_back).setVisibility(View.INVISIBLE);
        // This page keeps the title group visible, with the tab's title string.
        rootManager.getTitleGroup().setVisibility(View.VISIBLE);
	
		 mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
	        mWebView.getSettings().setBlockNetworkImage(false);
	        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭webview缓存
	        mWebView.getSettings().setJavaScriptEnabled(true);
	        blockLoadingNetworkImage = true;
		mWebView.setWebViewClient(new AppWebViewClientEx5(handlerWebViewError));
		mWebView.addJavascriptInterface(new JavascriptInterfaceCommon(mActivity, mWebView),"android");
		mWebView.addJavascriptInterface(new CommonJavascript(), "common");
		mWebView.setWebChromeClient(new WebChromeClient() {  
	            public void onProgressChanged(WebView view, int newProgress) {
	            	if (newProgress >= 100 && blockLoadingNetworkImage) {
	                    // load images automatically
	                    mWebView.getSettings().setBlockNetworkImage(false);
	                    blockLoadingNetworkImage = false;
	                }
	            	if(newProgress == 100){
						handlerProgress.sendEmptyMessageDelayed(1, 100);
						numLoad++;
						Log.v("numLoad", String.valueOf(numLoad));
						
					}else	if(!dialog.isShowing())
						dialog.show();  
	            	}
		});
		// Network state is checked only once, here, and only chooses between the local error page
		// and the remote one.
		if (!NetControl.getNetState(mActivity)) {
			Toast.makeText(mActivity, "当前没有网络", Toast.LENGTH_LONG).show();
			mWebView.loadUrl("file:///android_asset/error.html");
		}else
		{
			mWebView.loadUrl(Setting.getAppUrl(getString(R.string.url_hfdj)));
		}
	}
	
    public String getCurrentUrl(){
        return mWebView.getUrl();
    }
	
	public boolean getWebviewState(){
        return webViewState;
    }
	
	public int getNumLoad() {
		return numLoad;
	}
	
	public boolean canGoBack() {
		if (mWebView!=null&&mWebView.canGoBack()) {
			return true;
		}
		return false;
	}

	public class CommonJavascript{


		@JavascriptInterface
		public void reloadPage() {

			mWebView.post(new Runnable() {
				@Override
				public void run() {
					if (mWebView!=null) {
						// Reloads the same remote URL but leaves numLoad and webViewState
						// unchanged.
						mWebView.loadUrl(Setting.getAppUrl(getString(R.string.url_hfdj)));
					}
				}
			});

		}


	}
	public void goBack() {
		if (mWebView!=null) {
			Log.v("urlerror", mWebView.getUrl());
				mWebView.goBack();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.v("onResume", "onResume()");
	}
	@Override
    public void onHiddenChanged(boolean hidden) {  
        super.onHiddenChanged(hidden); //隐藏/显示  
        Log.v("onHiddenChanged", "onHiddenChanged()");
        // The counter restarts each time the fragment is hidden or shown.
        numLoad=0;
    }
	/**
	 * Resets numLoad and webViewState only when the WebView exists, and leaves any timeout page
	 * shown by the manager in place.
	 */
	public void reloadUrl() {
		if (mWebView!=null) {
			mWebView.loadUrl(Setting.getAppUrl(getString(R.string.url_hfdj)));
			numLoad=0;
			webViewState=true;
	
		}
	}
}
