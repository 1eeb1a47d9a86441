package com.belviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.MyApplication;
import com.belviria.app.main.Setting;
import com.belviria.welcome.LoginActivity;
import com.belviria.zsy.R;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.zcw.togglebutton.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.publish(null);
	}

	private CommActivity settings() throws Exception {
		CommActivity.showSet(app);
		return TestSupport.openStarted();
	}

	private static String text(CommActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void pageShowsVersionCacheSizeAndSavedSwitches() throws Exception {
		Setting.getPreferences().setPushAgent(true);
		CommActivity page = settings();
		assertEquals("1.0", text(page, R.id.text_version));
		assertTrue(text(page, R.id.viewCacheDataSize).matches("清除缓存\\(\\d+B\\)"));
		assertTrue(((ToggleButton) page.findViewById(R.id.toogle_button01)).isToggleOn());
		assertFalse(((ToggleButton) page.findViewById(R.id.toogle_button02)).isToggleOn());
	}

	@Test
	public void pushSwitchSavesAndIsAppliedAtTheNextStart() throws Exception {
		PushAgent push = ((MyApplication) app).getmPushAgent();
		CommActivity page = settings();
		ToggleButton toggle = page.findViewById(R.id.toogle_button01);
		toggle.performClick();
		assertTrue(push.isEnabled());
		assertTrue(Setting.getPreferences().getPushAgent());
		toggle.performClick();
		assertFalse(push.isEnabled());
		assertFalse(Setting.getPreferences().getPushAgent());

		Setting.getPreferences().setPushAgent(true);
		app.onCreate();
		assertTrue(push.isEnabled());
	}

	@Test
	public void wifiSwitchMakesTheLoginCheckSilently() throws Exception {
		UmengUpdateAgent.publish(new UpdateResponse("2.0", "新版本"));
		CommActivity page = settings();
		page.findViewById(R.id.toogle_button02).performClick();
		assertTrue(Setting.getPreferences().getUpdataWifi());
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		page.findViewById(R.id.toogle_button02).performClick();
		assertFalse(Setting.getPreferences().getUpdataWifi());
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals("发现新版本 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void clearCacheEmptiesTheCacheFolders() throws Exception {
		File cached = new File(app.getCacheDir(), "pages/a.html");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[1536]);
		cached.setLastModified(System.currentTimeMillis() - 60000);
		CommActivity page = settings();
		String shown = text(page, R.id.viewCacheDataSize);
		assertTrue(shown, shown.matches("清除缓存\\(1\\.5\\dKB\\)"));
		page.findViewById(R.id.set_line05).performClick();
		assertFalse(cached.exists());
		assertEquals("清除缓存", text(page, R.id.viewCacheDataSize));
		assertEquals("清理" + shown.substring(5, shown.length() - 1) + "缓存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkForUpdatesAnswersWithWhatWasPublished() throws Exception {
		CommActivity page = settings();
		page.findViewById(R.id.set_line07).performClick();
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		UmengUpdateAgent.publish(new UpdateResponse("1.0.1", "修复打印"));
		page.findViewById(R.id.set_line07).performClick();
		assertEquals("修复打印", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void printerSettingsOpensThePrinterList() throws Exception {
		CommActivity page = settings();
		page.findViewById(R.id.set_line02).performClick();
		assertTrue(shadowOf(page).getNextStartedActivity().getAction().endsWith("printer"));
	}
}
