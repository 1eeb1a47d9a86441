package com.belviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.Setting;
import com.belviria.app.main.common.CommonListAdapter;
import com.belviria.app.main.data.CommonData;
import com.belviria.app.main.data.PostSiteData;
import com.belviria.zsy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The rules that the jobs rest on: the server's answers, the site hand-over, the list marks, the
 * URLs and the certificate container's back press.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void commonDataTakesAnObjectOrAnArrayAndKeepsStatusWithoutData() throws Exception {
		assertEquals("{\"a\":1}", CommonData.parser(new JSONObject("{\"status\":true,\"message\":\"\",\"data\":{\"a\":1}}")).data);
		assertEquals("[1,2]", CommonData.parser(new JSONObject("{\"status\":true,\"message\":\"\",\"data\":[1,2]}")).data);
		CommonData failed = CommonData.parser(new JSONObject("{\"status\":false,\"message\":\"错误\"}"));
		assertFalse(failed.status);
		assertEquals("错误", failed.message);
		assertNull(failed.data);
	}

	@Test
	public void postSiteNeedsEveryKeyAndSurvivesAParcel() throws Exception {
		JSONObject json = new JSONObject("{\"sitename\":\"甲\",\"siteadress\":\"乙\",\"sitelatitude\":\"1\","
				+ "\"sitelontitude\":\"2\",\"sitephone\":\"3\",\"sitenum\":\"4\"}");
		PostSiteData site = PostSiteData.parser(json);
		Parcel parcel = Parcel.obtain();
		site.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		PostSiteData back = PostSiteData.CREATOR.createFromParcel(parcel);
		assertEquals(Arrays.asList("甲", "乙", "1", "2", "3", "4"), Arrays.asList(back.siteName, back.siteAddress,
				back.siteLatitude, back.siteLontitude, back.sitePhone, back.siteNum));
		json.remove("sitephone");
		assertNull(PostSiteData.parser(json));
	}

	@Test
	public void listMarksTheDefaultAndBoundRows() {
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		CommonListAdapter adapter = new CommonListAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList("a", "b", "c"), Arrays.asList("1", "2", "3"), Arrays.asList(1, 2, 0));
		TextView first = adapter.getView(0, null, parent).findViewById(R.id.text_isdefault);
		TextView second = adapter.getView(1, null, parent).findViewById(R.id.text_isdefault);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals("默认", first.getText().toString());
		assertEquals("已绑定", second.getText().toString());
		assertEquals(View.INVISIBLE, adapter.getView(2, null, parent).findViewById(R.id.text_isdefault).getVisibility());
	}

	@Test
	public void appUrlJoinsRootAreaAndPage() {
		Setting.indexUrl = "http://127.0.0.1:8080/";
		Setting.areaCode = "jl/";
		assertEquals("http://127.0.0.1:8080/jl/index.html", Setting.getAppUrl("index.html"));
		Setting.areaCode = "";
	}

	@Test
	public void backPressWaitsForADefaultCertificateAndMarksTheListAfterADetailChange() throws Exception {
		CommActivity.showSet(RuntimeEnvironment.getApplication());
		CommActivity activity = TestSupport.openStarted();
		Setting.getPreferences().setDefaultWhenHasOrther(1);
		activity.onBackPressed();
		assertEquals("请选择默认证书", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());

		Setting.getPreferences().setDefaultWhenHasOrther(0);
		Setting.getPreferences().setModifyDetialPage2(1);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(0, Setting.getPreferences().getModifyDetialPage2());
		assertEquals(1, Setting.getPreferences().getModifyPage());
		CommActivity.showSet(RuntimeEnvironment.getApplication());
		TestSupport.openStarted();
		assertEquals(1, Setting.getPreferences().getModifyPage());
	}
}
