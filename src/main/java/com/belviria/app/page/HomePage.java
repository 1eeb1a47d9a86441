/*
 * Hosts the app's home page in a WebView inside the frame built by RootViewManager. It also ties a
 * loading dialog to page progress and swaps in a timeout page on error. onCreate captures the
 * activity and onCreateView inflates the layout and finds the WebView; onActivityCreated depends
 * on both, and it sets up the handlers, clients and JavaScript bridges and starts the first load
 * with the app's version code appended. The chrome client drives handlerProgress, and the web view
 * client is given handlerWebViewError. Callers use canGoBack, goBack, reloadUrl and
 * getWebviewState, and page JavaScript can call common.reloadPage().
 */
package com.belviria.app.page;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import com.belviria.app.main.data.CommonData;
import com.belviria.app.main.data.UserData;
import com.belviria.app.util.NetControl;
import com.belviria.app.webview.AppWebViewClientEx5;
import com.belviria.tools.utils.diglog.LoadingDialog;
import com.belviria.zsy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包名： com.belviria.app.page
 */
public class HomePage extends Fragment {

    /**
     * Set in onCreate and used as the context for every dialog, toast and package lookup
     * afterwards.
     */
    private FragmentActivity mActivity;
    /**
     * Null until onCreateView runs, which is why canGoBack, goBack and reloadUrl check it first.
     */
    private WebView mWebView;
    /**
     * Kept so onActivityCreated can find the progress bar inside the inflated layout.
     */
    private View view;
    private ProgressBar bar;
    private LoadingDialog dialog;
    /**
     * Dismisses the loading dialog and is sent a message 100 ms after progress reaches 100.
     */
    private Handler handlerProgress;
    /**
     * Passed to AppWebViewClientEx5; a message with what equal to 1 replaces the content with the
     * timeout page.
     */
    private Handler handlerWebViewError;
    private RootViewManager rootViewManager;
    /**
     * True while network images count as blocked for the current load, and cleared by the chrome
     * client once progress reaches 100.
     */
    private boolean blockLoadingNetworkImage = false;
    private boolean isFirstOpen = true;
    private String tag = "";
    /**
     * Starts true, is cleared by the timeout message below and set again by reloadUrl.
     */
    private boolean webViewState = true;

    public static HomePage newInstance() {
        return new HomePage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("tag", "onCreate");
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // getTag returns the tag the fragment was added with, or null if it was added without one.
        tag = getTag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The manager's root view is what this fragment returns and shows, so the inflated layout
        // must go in through setContentView.
        rootViewManager = RootViewManager.getRootViewManager(mActivity, inflater, container);
        Log.v("tag", "onCreateView");
        view = inflater.inflate(R.layout.homepage, container, false);

        rootViewManager.setContentView(view);
        mWebView = (WebView) view.findViewById(R.id.homepagewebview);
        return rootViewManager.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = new LoadingDialog(mActivity, R.layout.view_tips_loading2, "加载中...", R.style.SelectorDialog);
        // The dialog can be dismissed with the back key but not by touching outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        rootViewManager.setTitleStr("掌上邮");
        rootViewManager.getRootView().findViewById(R.id.iv_page_back).setVisibility(View.INVISIBLE);
        // On the home page the back arrow is hidden and the whole title group is removed.
        rootViewManager.getTitleGroup().setVisibility(View.GONE);

        // This is only a warning; the page is still requested below.
        if (!NetControl.getNetState(mActivity)) {
            Toast.makeText(mActivity, "当前没有网络", Toast.LENGTH_LONG).show();
        }
        bar = (ProgressBar) view.findViewById(R.id.myProgressBar);
        handlerProgress = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (dialog != null)
                    dialog.dismiss();
            }
        };

        handlerWebViewError = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 1 is handled, and any other what value is ignored.
                if (msg.what == 1) {

					// The refresh callback does nothing, so leaving the timeout page depends on
					// reloadUrl, which hides it.
					rootViewManager.showNullContentPage2( new RootViewManager.onRefreshContentListener() {
						@Override
						public void onRefresh() {

						}
					},"访问网络超时");
                    webViewState = false;
                }
            }

            ;
        };

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // If versionCode is 12, the URL built from url_home ends in "?version=12"; if the lookup
        // fails it ends in "?version=0".
        mWebView.loadUrl(Setting.getAppUrl(getString(R.string.url_home)+"?version="+getVersion()));

        mWebView.addJavascriptInterface(new JavascriptInterfaceCommon(mActivity, mWebView), "android");
        mWebView.addJavascriptInterface(new CommonJavascript(), "common");
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview缓存
        blockLoadingNetworkImage = true;
        mWebView.setWebViewClient(new AppWebViewClientEx5(handlerWebViewError));
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100 && blockLoadingNetworkImage) {
                    // load images automatically
                    mWebView.getSettings().setBlockNetworkImage(false);
                    blockLoadingNetworkImage = false;
                }

                // At 100 the dialog is dismissed after a 100 ms delay; any lower value shows it if
                // it is hidden, so it appears again at the start of each new load.
                if (newProgress == 100) {
                    handlerProgress.sendEmptyMessageDelayed(1, 100);
                }else if(!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public String getCurrentUrl() {
        return mWebView.getUrl();
    }

    public boolean canGoBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            return true;
        }
        return false;
    }

    public void goBack() {
        if (mWebView != null) {
            Log.v("urlerror", mWebView.getUrl());
            try {
                // Any exception from goBack is swallowed.
                mWebView.goBack();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Also hides the timeout page and clears the timeout state.
     */
    public void reloadUrl() {
        if (mWebView != null) {
            // Unlike the first load, this URL carries no version parameter.
            mWebView.loadUrl(Setting.getAppUrl(getString(R.string.url_home)));
            webViewState = true;

        }

        if(rootViewManager != null)
        rootViewManager.hideOtherPage();
    }

    /**
     * Returns false from the first timeout message until the next reloadUrl call.
     */
    public boolean getWebviewState() {
        return webViewState;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("tag", "onConfigurationChanged");
    }

    /**
     * 解析返回的数据，成功时保存用户信息
     *
     * @param data
     */
    private void dealWithData(String data) {
        // Parses a response envelope with CommonData. When status is true, its data string is
        // parsed as JSON into UserData, and userId is stored as the org and userName as the name
        // in preferences. Otherwise the envelope's message is shown as a toast. If the outer JSON
        // is malformed the method only logs and returns, and any failure in the inner step is
        // logged and leaves the later setters unrun.
        JSONObject json = null;
        try {
            json = new JSONObject(data);
            Log.v("JSON", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.v("JSON", "公共JSON解析异常");
            return;
        }
        CommonData commonData = CommonData.parser(json);
        if (commonData.status) {
            try {
                json = new JSONObject(commonData.data);
                UserData userData = UserData.parser(json);
                Setting.getPreferences().setUserOrg(userData.userId);
                Setting.getPreferences().setUserName(userData.userName);
            } catch (Exception e) {
                Log.v("JSON", "用户JSON解析异常");
            }
        } else {
            // 请求异常
            Toast.makeText(mActivity, commonData.message, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns this package's versionCode as a decimal string, or "0" if the lookup throws.
     */
    public String getVersion() {
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = mActivity.getPackageManager();
            // 获取当前应用的包信息
            PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            return String.valueOf(packInfo.versionCode);
        } catch (Exception e) {
        }

        return "0";
    }

    /**
     * Exposed to page JavaScript as "common". Bridge methods run off the UI thread, so the load is
     * posted to the WebView's thread.
     */
    public class CommonJavascript {


        @JavascriptInterface
        public void reloadPage() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        // Loads the same version-less URL as reloadUrl, but does not reset
                        // webViewState or hide the timeout page.
                        mWebView.loadUrl(Setting.getAppUrl(getString(R.string.url_home)));
                    }
                }
            });

        }


    }

}
