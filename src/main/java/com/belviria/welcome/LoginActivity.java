/*
 * Shows the login screen and runs the login through a hidden WebView. It prefills the stored
 * credentials when the auto-login flag is on. Pressing login loads the login URL with the username
 * and the lowercased MD5 of the password as query parameters. The page's script returns its result
 * through the "android" bridge to JsInteration.showSource, which passes it to dealWithData on the
 * UI thread. dealWithData parses a JSON envelope, then the user data inside it, stores the user
 * fields in preferences and opens MainActivity. A loading dialog is shown while the page loads and
 * is closed on completion, on a web view error or on reply handling.
 */
package com.belviria.welcome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belviria.app.main.MainActivity;
import com.belviria.app.main.Setting;
import com.belviria.app.main.data.CommonData;
import com.belviria.app.main.data.UserData;
import com.belviria.app.util.FileTools;
import com.belviria.app.util.NetControl;
import com.belviria.app.webview.AppWebViewClientEx5;
import com.belviria.tools.utils.algorithm.MD5Util;
import com.belviria.tools.utils.diglog.LoadingDialog;
import com.belviria.zsy.R;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private static final String DYNAMICACTION = "njupt.zhb.sendpath";

	private static boolean isDebug = true;

	private FileTools fileTools;
	private String pfxFile = null;
	private String pfxPassFile = null;
	private String pfxPassNewFile = null;

	public final static int FLIE_RESAULT_CODE = 1;

	private String mPathResault = "";

	private EditText edit_username, edit_password;
	private ImageView login_auto;
	/**
	 * Mirrors the stored auto-login preference; the login_auto tap handler flips both together.
	 */
	private boolean isAuto = true;// 自动登录

	/**
	 * The clear-task and new-task flags make this screen the only activity in a fresh task. The
	 * cast requires the context to be an Activity.
	 */
	public static void showLoginActivity(Context activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		((Activity) activity).overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * 友盟自动更新接口
		 */
		super.onCreate(savedInstanceState);
		// Uses the silent update when the Wi-Fi update preference is set, and the interactive
		// update otherwise.
		if (Setting.getPreferences().getUpdataWifi()) {// 自动更新
			UmengUpdateAgent.silentUpdate(this);
		} else {
			UmengUpdateAgent.update(this);
		}

		setContentView(R.layout.loginpage);

		/** dialog **/
		dialog = new LoadingDialog(this, R.layout.view_tips_loading2, "登录中...",
				R.style.SelectorDialog);
		// The back key can cancel the dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// Dismisses the dialog whatever the message holds; onProgressChanged posts to it 100 ms
		// after loading completes.
		handlerProgress = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (dialog != null)
					dialog.dismiss();
			}
		};
		// The web view client is built with this handler; only messages with what 2 show the
		// server-error toast and close the dialog, and other codes are ignored.
		handlerWebViewError = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2) {
					Toast.makeText(LoginActivity.this, "服务器开了点小差，请稍后重新尝试。",
							Toast.LENGTH_SHORT).show();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		};
		/** dialog **/

		hideWebview = (WebView) findViewById(R.id.hideWebview);
		hideWebview.getSettings().setJavaScriptEnabled(true);
		// Skips the cache so every login load reaches the server instead of replaying an earlier
		// reply.
		hideWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		hideWebview
				.setWebViewClient(new AppWebViewClientEx5(handlerWebViewError));
		// The page script reaches JsInteration under the name "android", so that name and
		// showSource must match the server page.
		hideWebview.addJavascriptInterface(new JsInteration(), "android");
		hideWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the dismissal is posted 100 ms later. Any lower progress value shows the
				// dialog if it is hidden, so it appears on the first progress report.
				if (newProgress == 100) {
					handlerProgress.sendEmptyMessageDelayed(1, 100);
				} else {
					if (!dialog.isShowing())
						dialog.show();
				}
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DYNAMICACTION);

		initView();

		if (!NetControl.getNetState(this))
			Toast.makeText(this, "当前没有网络", Toast.LENGTH_LONG).show();

	}

	private void initView() {
		login_auto = (ImageView) findViewById(R.id.login_auto);
		edit_username = (EditText) findViewById(R.id.edit_username);

		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_username.clearFocus();
		edit_username.clearFocus();

		// Copied from the preference so that the first tap inverts the stored value.
		isAuto = Setting.getPreferences().getLoginAuto();

		// When on, the saved username and password refill the fields; otherwise both fields are
		// cleared.
		if (Setting.getPreferences().getLoginAuto()) {
			login_auto.setBackground(getResources().getDrawable(
					R.drawable.login02));
			edit_username.setText(Setting.getPreferences().getUserName());
			edit_password.setText(Setting.getPreferences().getPassWord());
		} else {
			login_auto.setBackground(getResources().getDrawable(
					R.drawable.login03));
			edit_username.setText("");
			edit_password.setText("");
		}

		login_auto.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Each tap flips the stored flag and the icon (login02 for on, login03 for off),
				// then flips isAuto to stay in step.
				if (!isAuto) {
					Setting.getPreferences().setLoginAuto(true);
					login_auto.setBackground(getResources().getDrawable(
							R.drawable.login02));
				} else {
					Setting.getPreferences().setLoginAuto(false);
					login_auto.setBackground(getResources().getDrawable(
							R.drawable.login03));
				}
				isAuto = !isAuto;
			}
		});

		findViewById(R.id.bn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches of the debug check call modifyLogin.
				if(!getString(R.string.debug).equals("true")){
					modifyLogin();
				}else{
					modifyLogin();
				}
			}
		});
	}

	private LoadingDialog dialog;
	private Handler handlerProgress;
	private Handler handlerWebViewError;

	private WebView hideWebview;

	private void modifyLogin() {
		// Both values are trimmed first, so whitespace-only input counts as empty and nothing is
		// sent.
		if (TextUtils.isEmpty(edit_username.getText().toString().trim())
				|| TextUtils.isEmpty(edit_password.getText().toString().trim())) {
			Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String username = edit_username.getText().toString().trim();
			String password = edit_password.getText().toString().trim();

			// areaCode is reset before each attempt.
			Setting.areaCode = "";
			// Only the hashed, lowercased password is sent; dealWithData later stores the typed
			// value.
			password = MD5Util.getMD5String(password).toLowerCase();
			Log.i("loginUrl", Setting.getAppUrl(getString(R.string.url_login)));
			// 登录请求通过隐藏的WebView发出，结果由JsInteration回调
			String postUrl = Setting.getAppUrl(getString(R.string.url_login))
					+ "?userName=" + Uri.encode(username) + "&passWord=" + password;
			// Loading fires the progress callbacks that show the dialog; the reply comes back
			// through JsInteration.showSource, not through this call.
			hideWebview.loadUrl(postUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("LoginActivity", "onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Ends the whole process after the activity closes.
		System.exit(0);
	}

	/**
	 * Turns the page source returned by the login request into either navigation to MainActivity
	 * or an error toast.
	 */
	private void dealWithData(String result) {
		// Closing the dialog first ensures it closes on every outcome below.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		JSONObject json = null;
		try {
			// Input that is not JSON, such as an HTML error page, shows the generic error toast
			// and stops here.
			json = new JSONObject(result);
			Log.v("JSON", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v("JSON", "公共JSON解析异常");
			Toast.makeText(LoginActivity.this, "登录异常！", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// A null envelope gives the generic toast, and a false status shows the server's own
		// message.
		CommonData commonData = CommonData.parser(json);
		if (commonData != null) {
			if (commonData.status) {
				try {
					// The envelope's data field is itself a JSON string holding the user record.
					json = new JSONObject(commonData.data);
					UserData userData = UserData.parser(json);
					// The org preference receives userName and the username preference receives
					// mobilePhone, so the next prefill shows the phone number.
					Setting.getPreferences().setUserOrg(
							userData.userName);// 用来传递userName
					Setting.getPreferences().setUserName(
							userData.mobilePhone);
					// With auto-login on, the trimmed typed password, not the hash, is saved for
					// initView to refill; otherwise the saved password is cleared.
					if (Setting.getPreferences().getLoginAuto())// 记住密码
						Setting.getPreferences().setPassWord(
								edit_password.getText().toString().trim());
					else
						Setting.getPreferences().setPassWord("");

					MainActivity.show(LoginActivity.this);
				} catch (Exception e) {
					Toast.makeText(this, "登录异常！", Toast.LENGTH_SHORT).show();
					Log.v("JSON", "用户JSON解析异常");
				}
			} else {
				Toast.makeText(this, commonData.message, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, "登录异常！", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * Receives the page source from JavaScript in the hidden login WebView.
	 */
	public class JsInteration {
		/**
		 * Called by the page script with its result text, on the bridge's own thread.
		 */
		@JavascriptInterface
		public void showSource(final String result) {
			Log.d("HTML", result);
			// The bridge calls in on its own thread; the answer is handled on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dealWithData(result);
				}
			});
		}
	}
}
