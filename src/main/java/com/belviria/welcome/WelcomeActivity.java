/*
 * Splash screen that picks the root URL by the debug string resource, then opens the login screen
 * after two seconds.
 */
package com.belviria.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belviria.app.main.Setting;
import com.belviria.zsy.R;

public class WelcomeActivity extends Activity {

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoginActivity.showLoginActivity(WelcomeActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomepage);
		
		// Any debug value other than "true" selects the release root URL.
		if(!getString(R.string.debug).equals("true")){
			Setting.indexUrl = getString(R.string.url_root);
		}else{
			Setting.indexUrl = getString(R.string.url_root_debug);
		}
		
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		// 延迟两秒进入登录界面
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending message stops a splash closed early from still opening the login
		// screen.
		mHandler.removeMessages(1);
		super.onDestroy();
	}
}
