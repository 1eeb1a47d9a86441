/*
 * Tests login, the welcome screen and remembered passwords against a local AppServer that is
 * started before each test and stopped after it. login() fills the name and password fields and
 * clicks the button. The hidden WebView then loads a login URL built from Setting.indexUrl, and
 * TestSupport.answerPage delivers the server's reply to it. Other tests call the page's "android"
 * JavaScript interface by reflection, using showSource to feed replies directly, once from a
 * thread other than the main one.
 */
package com.belviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belviria.app.main.MainActivity;
import com.belviria.app.main.Setting;
import com.belviria.welcome.LoginActivity;
import com.belviria.welcome.WelcomeActivity;
import com.belviria.zsy.R;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.webkit.WebView;

import java.time.Duration;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private AppServer server;

	@Before
	public void setUp() throws Exception {
		// A server per test keeps replies and state from leaking between tests; tearDown stops it.
		server = TestSupport.startServer();
		UmengUpdateAgent.setUpdateListener(null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private LoginActivity login(String user, String password) throws Exception {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before the fields are filled.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_username)).setText(user);
		((EditText) activity.findViewById(R.id.edit_password)).setText(password);
		activity.findViewById(R.id.bn_login).performClick();
		return activity;
	}

	@Test
	public void loginWithAUserOfTheServerOpensTheHomeTab() throws Exception {
		LoginActivity activity = login("zhangsan", "123456");
		WebView hidden = activity.findViewById(R.id.hideWebview);
		// The exact login URL is pinned; the passWord parameter carries a fixed string in place of
		// the typed text.
		assertEquals(Setting.indexUrl + "login?userName=zhangsan&passWord=e14fcd72fc01736928c70c08a0328de5",
				shadowOf(hidden).getLastLoadedUrl());
		TestSupport.answerPage(hidden);

		// The MainActivity started by a successful login is taken up, and its home tab loads
		// index.html with version=1.
		MainActivity main = TestSupport.openNext(activity);
		WebView home = main.findViewById(R.id.homepagewebview);
		assertEquals(Setting.indexUrl + "index.html?version=1", shadowOf(home).getLastLoadedUrl());
		main.findViewById(R.id.layout_tab03).performClick();
		TestSupport.idle();
		// The me tab shows a phone number from the server's reply above the user name.
		assertEquals("13800000001", ((TextView) main.findViewById(R.id.textType01)).getText().toString());
		assertEquals("zhangsan", ((TextView) main.findViewById(R.id.textType02)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		LoginActivity activity = login("zhangsan", "654321");
		TestSupport.answerPage(activity.findViewById(R.id.hideWebview));
		// A reply with a false status shows the server's message and starts no activity.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anAnswerThatIsNotJsonIsALoginError() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Object android = shadowOf((WebView) activity.findViewById(R.id.hideWebview)).getJavascriptInterface("android");
		// The bridge object's class is not typed here, so showSource is found by name and its one
		// String parameter; an HTML error page must give the generic login-error toast.
		android.getClass().getMethod("showSource", String.class).invoke(android, "<h1>502</h1>");
		assertEquals("登录异常！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anAnswerFromTheBridgeThreadIsHandledOnTheUiThread() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final Object android = shadowOf((WebView) activity.findViewById(R.id.hideWebview)).getJavascriptInterface("android");
		final String answer = "{\"status\":false,\"message\":\"用户名或密码错误\"}";
		// An array lets the anonymous thread hand back any exception, since its captured locals
		// must be effectively final.
		final Throwable[] failure = new Throwable[1];
		Thread bridge = new Thread() {
			public void run() {
				try {
					android.getClass().getMethod("showSource", String.class).invoke(android, answer);
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		};
		bridge.start();
		// After join, the call must have returned without throwing; idling the main looper then
		// runs the work the bridge posted, which shows the toast.
		bridge.join();
		assertNull(failure[0]);
		TestSupport.idle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backingOutOfTheWelcomeScreenOpensNoLogin() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		welcome.get().onBackPressed();
		welcome.pause().stop().destroy();
		// Advancing the clock two seconds runs any start the welcome screen had delayed; after a
		// back press and destroy, none may open an activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void emptyNameOrPasswordLoadsNothing() throws Exception {
		// A password of one space counts as empty, so nothing is loaded and the last loaded URL
		// stays null.
		LoginActivity activity = login("zhangsan", " ");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) activity.findViewById(R.id.hideWebview)).getLastLoadedUrl());
	}

	@Test
	public void rememberedPasswordFillsTheNextLoginScreen() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ImageView auto = activity.findViewById(R.id.login_auto);
		int off = shadowOf(auto.getBackground()).getCreatedFromResId();
		// Clicking the auto-login image switches its background from login03 to login02.
		auto.performClick();
		int on = shadowOf(auto.getBackground()).getCreatedFromResId();
		assertEquals(R.drawable.login03, off);
		assertEquals(R.drawable.login02, on);

		activity = login("zhangsan", "123456");
		TestSupport.answerPage(activity.findViewById(R.id.hideWebview));
		Activity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The next login screen fills the name field with the phone number from the reply, not the
		// typed user name.
		assertEquals("13800000001", ((EditText) next.findViewById(R.id.edit_username)).getText().toString());
		assertEquals("123456", ((EditText) next.findViewById(R.id.edit_password)).getText().toString());
		next.findViewById(R.id.bn_login).performClick();
		TestSupport.answerPage(next.findViewById(R.id.hideWebview));
		assertEquals(MainActivity.class.getName(),
				shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}
}
