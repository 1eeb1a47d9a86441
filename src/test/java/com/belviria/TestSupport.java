package com.belviria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belviria.app.main.Setting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import appserver.AppServer;

/**
 * What the tests share: the server stand-in on a free port with the app's URLs pointed at it, and
 * the part of a WebView that Robolectric leaves out.
 */
public class TestSupport {

	public static AppServer startServer() throws Exception {
		AppServer server = new AppServer(0, new File("stubs/data"));
		Setting.indexUrl = "http://127.0.0.1:" + server.getPort() + "/";
		Setting.areaCode = "";
		return server;
	}

	/**
	 * Fetches the page the WebView loaded and hands its body to the "android" interface's
	 * showSource, as the script that AppWebViewClientEx5.onPageFinished injects would.
	 */
	public static void answerPage(WebView webView) throws Exception {
		String page;
		try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String body = page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
		Object bridge = shadowOf(webView).getJavascriptInterface("android");
		bridge.getClass().getMethod("showSource", String.class).invoke(bridge, body);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the activity last started from the application, as the system would.
	 */
	public static <T extends Activity> T openStarted() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return open(next);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent next) throws Exception {
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * The first view of that type in the tree, depth first.
	 */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Opens the activity that the given one started last, as the system would.
	 */
	public static <T extends Activity> T openNext(Activity from) throws Exception {
		return open(shadowOf(from).getNextStartedActivity());
	}
}
