package com.belviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.MainActivity;
import com.belviria.app.main.Setting;
import com.belviria.welcome.LoginActivity;
import com.belviria.zsy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	private MainActivity main;

	@Before
	public void setUp() {
		// The static URL is set before the activity is built so the pages it loads during setup
		// use this host.
		Setting.indexUrl = "http://127.0.0.1:8080/";
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private WebView web(int id) {
		return main.findViewById(id);
	}

	/**
	 * Robolectric removes each intent as it is returned, so consecutive calls see consecutive
	 * starts; the row loop relies on this.
	 */
	private Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}

	private static Object bridge(WebView webView, String name) {
		return shadowOf(webView).getJavascriptInterface(name);
	}

	@Test
	public void tabsShowTheirPages() {
		// The first tab is selected on start; choosing the second deselects it and loads hfdj.html
		// in the service view.
		assertTrue(main.findViewById(R.id.layout_tab01).isSelected());
		main.findViewById(R.id.layout_tab02).performClick();
		TestSupport.idle();
		assertTrue(main.findViewById(R.id.layout_tab02).isSelected());
		assertFalse(main.findViewById(R.id.layout_tab01).isSelected());
		assertEquals("http://127.0.0.1:8080/hfdj.html", shadowOf(web(R.id.servicewebview)).getLastLoadedUrl());
		main.findViewById(R.id.layout_tab03).performClick();
		TestSupport.idle();
		// The me tab shows its settings rows and hides the service web view.
		assertTrue(main.findViewById(R.id.set_line05).isShown());
		assertFalse(web(R.id.servicewebview).isShown());
	}

	@Test
	public void rechargeTabOfflineShowsTheErrorPage() {
		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the recharge tab loads the
		// bundled error page.
		shadowOf(manager).setActiveNetworkInfo(null);
		main.findViewById(R.id.layout_tab02).performClick();
		TestSupport.idle();
		assertEquals("file:///android_asset/error.html", shadowOf(web(R.id.servicewebview)).getLastLoadedUrl());
	}

	@Test
	public void backOnTheHomeTabAwayFromItsStartPageGoesBack() {
		WebView home = web(R.id.homepagewebview);
		home.loadUrl("http://127.0.0.1:8080/news.html");
		// With the home view away from its start page and able to go back, the back key calls
		// goBack once and keeps the activity open.
		shadowOf(home).setCanGoBack(true);
		main.onBackPressed();
		assertEquals(1, shadowOf(home).getGoBackInvocations());
		assertFalse(main.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsOnTheMeTabExits() {
		main.findViewById(R.id.layout_tab03).performClick();
		TestSupport.idle();
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// Waiting 2.1 seconds lets the two-second window lapse, so the next press counts as a
		// first press again and does not exit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());

		// The manager turns System.exit into an exception carrying the status; checkPermission
		// allows everything else, which also lets finally remove the manager.
		SecurityManager exitGuard = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(exitGuard);
		try {
			// This third press comes within the window after the second, so the activity exits
			// with status 0.
			main.onBackPressed();
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The activity is already finishing when the exit is attempted.
		assertTrue(main.isFinishing());
	}

	@Test
	public void pageBridgesOpenPagesLoginAndReload() throws Exception {
		WebView home = web(R.id.homepagewebview);
		Object android = bridge(home, "android");
		// A relative page name is prefixed with Setting.indexUrl, while the absolute URL on the
		// next call is passed on unchanged.
		android.getClass().getMethod("showWebView", String.class, String.class).invoke(android, "帮助", "help.html");
		Intent page = started();
		assertEquals(CommActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("帮助", page.getStringExtra("title"));
		assertEquals("http://127.0.0.1:8080/help.html", page.getStringExtra("url"));

		android.getClass().getMethod("showWebView", String.class, String.class).invoke(android, "外部", "https://example.org/a");
		assertEquals("https://example.org/a", started().getStringExtra("url"));

		// showLoginView toasts its message and starts LoginActivity.
		android.getClass().getMethod("showLoginView", String.class).invoke(android, "请重新登录");
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

		Object common = bridge(home, "common");
		// On the home view, reloadPage loads index.html without the version parameter.
		common.getClass().getMethod("reloadPage").invoke(common);
		TestSupport.idle();
		assertEquals("http://127.0.0.1:8080/index.html", shadowOf(home).getLastLoadedUrl());

		main.findViewById(R.id.layout_tab02).performClick();
		TestSupport.idle();
		WebView recharge = web(R.id.servicewebview);
		// The recharge view is moved to another page first, yet reloadPage brings it back to
		// hfdj.html.
		recharge.loadUrl("http://127.0.0.1:8080/other.html");
		common = bridge(recharge, "common");
		common.getClass().getMethod("reloadPage").invoke(common);
		TestSupport.idle();
		assertEquals("http://127.0.0.1:8080/hfdj.html", shadowOf(recharge).getLastLoadedUrl());
	}

	@Test
	public void mePageRowsOpenTheirPages() {
		main.findViewById(R.id.layout_tab03).performClick();
		TestSupport.idle();
		// The three arrays run in parallel; the first two rows both open user.html under the same
		// title.
		int[] rows = { R.id.linear_user, R.id.linear_me_line01, R.id.linear_account, R.id.linear_message,
				R.id.set_line01, R.id.set_line02, R.id.set_line03 };
		String[] titles = { "个人中心", "个人中心", "常用寄件人", "常用收件人", "意见反馈", "系统帮助", "关于" };
		String[] pages = { "user.html", "user.html", "contacts1.html", "contacts2.html", "feedback.html", "help.html",
				"about.html" };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent page = started();
			assertEquals(titles[i], page.getStringExtra("title"));
			assertEquals("http://127.0.0.1:8080/" + pages[i], page.getStringExtra("url"));
		}
		main.findViewById(R.id.set_line05).performClick();
		// The settings row is started by an action ending in "set" rather than by a class name.
		assertTrue(started().getAction().endsWith("set"));

		main.findViewById(R.id.text_exit).performClick();
		// Confirming the exit dialog returns to LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void commonWebPageGoesBackAndCloses() throws Exception {
		CommActivity.showCommonWebView(main, "关于", "http://127.0.0.1:8080/about.html");
		CommActivity page = TestSupport.openNext(main);
		assertEquals("关于", ((TextView) page.findViewById(R.id.fh_page_title)).getText().toString());
		WebView web = page.findViewById(R.id.commonwebview);
		assertEquals("http://127.0.0.1:8080/about.html", shadowOf(web).getLastLoadedUrl());

		View right = page.findViewById(R.id.fh15_title_right_textview);
		// The right title text stays hidden until a page finishes loading while the view can go
		// back; clicking it then calls goBack once.
		assertFalse(right.isShown());
		web.loadUrl("http://127.0.0.1:8080/more.html");
		shadowOf(web).setCanGoBack(true);
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:8080/more.html");
		assertTrue(right.isShown());
		page.findViewById(R.id.fh_page_title_right_group).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		Object android = bridge(web, "android");
		// The page's closePage bridge call finishes the activity, and so does the back button in
		// the title on a second page.
		android.getClass().getMethod("closePage").invoke(android);
		assertTrue(page.isFinishing());

		CommActivity.showCommonWebView(main, "关于", "http://127.0.0.1:8080/about.html");
		page = TestSupport.openNext(main);
		page.findViewById(R.id.fh_page_back).performClick();
		assertTrue(page.isFinishing());
	}
}
