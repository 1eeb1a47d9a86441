/*
 * Tests the post-site list. Settings and the home page's bridge both open it. Its hidden WebView
 * loads Setting.indexUrl plus "map" from a local AppServer started for each test, and the reply
 * fills a ListView whose row click opens a detail screen. A reply with a false status shows its
 * message and leaves the list empty.
 */
package com.belviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.MainActivity;
import com.belviria.app.main.Setting;
import com.belviria.zsy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private AppServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsAndPagesOpenTheSiteListAndASitesDetail() throws Exception {
		// The settings row is checked only by the action of the intent it starts; the list itself
		// is opened through the home page's showMapView bridge.
		CommActivity.showSet(RuntimeEnvironment.getApplication());
		CommActivity settings = TestSupport.openStarted();
		settings.findViewById(R.id.set_line10).performClick();
		Intent fromSettings = shadowOf(settings).getNextStartedActivity();
		assertTrue(fromSettings.getAction().endsWith("map"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Object android = shadowOf((WebView) main.findViewById(R.id.homepagewebview)).getJavascriptInterface("android");
		android.getClass().getMethod("showMapView").invoke(android);
		CommActivity map = TestSupport.openNext(main);
		WebView hidden = map.findViewById(R.id.maplisthidewebview);
		assertEquals(Setting.indexUrl + "map", shadowOf(hidden).getLastLoadedUrl());
		// The server's reply yields two rows, and row 1 shows its site name and address.
		TestSupport.answerPage(hidden);

		ListView list = map.findViewById(R.id.maplistview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("辽源市龙山区邮政所", text(row, R.id.text_site_name));
		assertEquals("吉林省辽源市龙山区西宁大路20号", text(row, R.id.text_site_address));

		// Clicking row 1 opens a detail screen; its fields are read from the window's decor view
		// and repeat the row's name and address plus a phone number.
		list.performItemClick(row, 1, 1);
		CommActivity detail = TestSupport.openNext(map);
		assertEquals("辽源市龙山区邮政所", text(detail.getWindow().getDecorView(), R.id.text_postsite_detial_line01));
		assertEquals("吉林省辽源市龙山区西宁大路20号", text(detail.getWindow().getDecorView(), R.id.text_postsite_detial_line02));
		assertEquals("0437-33330002", text(detail.getWindow().getDecorView(), R.id.text_postsite_detial_line03));
	}

	@Test
	public void anAnswerWithStatusFalseShowsItsMessage() throws Exception {
		CommActivity.showMap(RuntimeEnvironment.getApplication());
		CommActivity map = TestSupport.openStarted();
		Object android = shadowOf((WebView) map.findViewById(R.id.maplisthidewebview)).getJavascriptInterface("android");
		// The reply is fed straight to the bridge; the idle lets the posted toast run, and the
		// list stays empty.
		android.getClass().getMethod("showSource", String.class)
				.invoke(android, "{\"status\":false,\"message\":\"暂无网点\"}");
		TestSupport.idle();
		assertEquals("暂无网点", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) map.findViewById(R.id.maplistview)).getAdapter().getCount());
	}
}
