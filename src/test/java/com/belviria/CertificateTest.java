/*
 * Drives the certificate screens under Robolectric. Each test first clears the local broadcast
 * singleton and copies four resource files into a "certs" folder on external storage. It then
 * opens the certificate list through CommActivity.showModify and imports files through the file
 * explorer reached from the list's title button. The helpers are used in a fixed order: importFile
 * opens the explorer, pick walks into "certs" and clicks a file, and row or openDetail read the
 * list afterwards. Results are checked as files under Setting.dataPath plus "/certificate/", as
 * values in Setting's preferences, and through a recording ClientCertRequest.
 */
package com.belviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.widget.ListView;
import android.widget.TextView;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.Setting;
import com.belviria.app.util.CertificateConfig;
import com.belviria.app.util.FileExplorer;
import com.belviria.app.webview.AppWebViewClientEx5;
import com.belviria.welcome.LoginActivity;
import com.belviria.zsy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

	/**
	 * Folder on the emulated external storage that the explorer is steered into; setUp fills it
	 * and the import test checks which files remain in it.
	 */
	private File picked;

	@Before
	public void setUp() throws Exception {
		// The local broadcasts outlive a test, with the receivers of its lists never destroyed.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// The field is static, so null is passed as the target; the next getInstance call then
		// builds a manager with no receivers left over from an earlier test.
		instance.set(null, null);
		picked = new File(Environment.getExternalStorageDirectory(), "certs");
		// The mkdirs result is ignored because the folder may already exist; Files.copy below
		// takes no options and throws if a target file is already present, so each test needs the
		// folder free of these names.
		picked.mkdirs();
		// Each .pfx comes with a .txt of the same base name. The import test shows the pair is
		// consumed together, and a .pfx copied under a name with no .txt fails to load.
		for (String name : new String[] { "courier.pfx", "courier.txt", "lisi.pfx", "lisi.txt" }) {
			// The leading slash resolves the name from the classpath root; a missing resource
			// yields a null stream and makes the copy throw.
			try (InputStream in = getClass().getResourceAsStream("/" + name)) {
				Files.copy(in, new File(picked, name).toPath());
			}
		}
	}

	private CommActivity certificateList() throws Exception {
		// The screen is started from the application context, and the started activity is taken up
		// as the list under test.
		CommActivity.showModify(RuntimeEnvironment.getApplication());
		return TestSupport.openStarted();
	}

	/**
	 * Items are read as maps and matched on their "name" entry; the first match is clicked with
	 * the position doubling as the id. A name that is not listed fails the test here with that
	 * name instead of leaving the explorer open.
	 */
	private static void pick(FileExplorer explorer, String name) {
		ListView list = explorer.findViewById(R.id.itemlist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private void importFile(CommActivity list, String name) throws Exception {
		// The title's right group on the list opens the file explorer.
		list.findViewById(R.id.fh_page_title_right_group).performClick();
		FileExplorer explorer = TestSupport.openNext(list);
		// Two picks are needed: the first enters the "certs" folder and the second chooses the
		// file; a successful pick closes the explorer.
		pick(explorer, "certs");
		pick(explorer, name);
		assertTrue(explorer.isFinishing());
		// Lets work posted by the import finish before callers read toasts, rows or files.
		TestSupport.idle();
	}

	/**
	 * A row is built fresh through getView with no recycled view, so it shows the adapter's
	 * current data even if nothing was laid out on screen.
	 */
	private static View row(CommActivity list, int position) {
		ListView view = list.findViewById(R.id.pfx_listview);
		return view.getAdapter().getView(position, null, view);
	}

	/**
	 * The detail buttons are looked up on the same activity afterwards, so the list activity
	 * itself is returned.
	 */
	private static CommActivity openDetail(CommActivity list, int position) {
		ListView view = list.findViewById(R.id.pfx_listview);
		view.performItemClick(null, position, position);
		TestSupport.idle();
		return list;
	}

	private static void clickAndConfirm(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Relies on the click having opened an AlertDialog; with no dialog the latest one is null
		// and this line throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	private static File stored(String name) {
		return new File(Setting.dataPath + "/certificate/" + name);
	}

	@Test
	public void importStoresTheCertificateEncryptedAndListsIt() throws Exception {
		CommActivity list = certificateList();
		// Before any import, the list shows the text saying no certificate is available.
		assertEquals("当前无可用证书。", ((TextView) list.findViewById(R.id.error_loading_text)).getText().toString());
		importFile(list, "courier.pfx");
		assertEquals("用户证书加载成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("Zhang San", ((TextView) row(list, 0).findViewById(R.id.text_pfxname)).getText().toString());
		assertEquals("2126/11/23", ((TextView) row(list, 0).findViewById(R.id.text_pfxdate)).getText().toString());
		assertTrue(stored("courier.dat").isFile());
		assertTrue(stored("courier.pass").isFile());
		// The .pass file must not hold the text courier123 as plain characters.
		assertFalse(new String(Files.readAllBytes(stored("courier.pass").toPath())).contains("courier123"));
		// A successful import removes both the .pfx and its companion .txt from the picked folder.
		assertFalse(new File(picked, "courier.pfx").exists());
		assertFalse(new File(picked, "courier.txt").exists());

		// Choosing the .txt instead of a .pfx gives the cancelled toast.
		importFile(list, "lisi.txt");
		assertEquals("操作已取消。", ShadowToast.getTextOfLatestToast());

		// The copy has no nopass.txt beside it, so loading fails, the source stays where it was
		// and nothing is stored.
		Files.copy(new File(picked, "lisi.pfx").toPath(), new File(picked, "nopass.pfx").toPath());
		importFile(list, "nopass.pfx");
		assertEquals("用户证书加载失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(picked, "nopass.pfx").exists());
		assertFalse(stored("nopass.dat").exists());
	}

	@Test
	public void defaultCertificateAnswersTheServersRequest() throws Exception {
		// With the static key cleared and no default set, the first request must be cancelled.
		CertificateConfig.mPrivateKey = null;
		Request request = new Request();
		new AppWebViewClientEx5(null).onReceivedClientCertRequest(null, request);
		assertTrue(request.cancelled);

		CommActivity list = certificateList();
		importFile(list, "courier.pfx");
		// Row 0 is courier, the only certificate; setting it as default finishes the screen and
		// records "courier" as the default name.
		openDetail(list, 0);
		clickAndConfirm(list, R.id.text_isdefault_detial_setdefault);
		assertEquals("默认证书设置成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
		assertEquals("courier", Setting.getPreferences().getDefaultPfxName());

		request = new Request();
		new AppWebViewClientEx5(null).onReceivedClientCertRequest(null, request);
		assertNotNull(request.key);
		// The request must get the very key object now held in CertificateConfig.mPrivateKey.
		assertSame(CertificateConfig.mPrivateKey, request.key);
		// The part before the first comma of each subject name is compared; the chain is checked
		// as the user certificate followed by the test CA.
		assertEquals("CN=Zhang San", request.chain[0].getSubjectX500Principal().getName().split(",")[0]);
		assertEquals("CN=Belviria Test CA", request.chain[1].getSubjectX500Principal().getName().split(",")[0]);

		list = certificateList();
		// Reopening the list marks row 0 as the default.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.text_isdefault).getVisibility());
	}

	@Test
	public void deletingTheDefaultAsksForAnotherAndTheLastOpensTheLogin() throws Exception {
		CommActivity list = certificateList();
		importFile(list, "courier.pfx");
		importFile(list, "lisi.pfx");
		// Row 0 is courier ("Zhang San"), which becomes the default before the next list is
		// opened.
		openDetail(list, 0);
		clickAndConfirm(list, R.id.text_isdefault_detial_setdefault);

		list = certificateList();
		openDetail(list, 0);
		// Deleting the default removes both stored files and moves the global name to the
		// remaining "Li Si"; the old subject's stored content reads back as empty.
		clickAndConfirm(list, R.id.text_isdefault_detial_delete);
		assertTrue(list.isFinishing());
		assertFalse(stored("courier.dat").exists());
		assertFalse(stored("courier.pass").exists());
		assertEquals("Li Si", Setting.getPreferences().getGloablePfxFileName());
		assertEquals("", Setting.getPreferences().getPfxContent("Zhang San"));

		list = certificateList();
		// Opening the list with a certificate left but none marked default asks for one by toast.
		assertEquals("请设置默认证书", ShadowToast.getTextOfLatestToast());
		openDetail(list, 0);
		// Deleting the last certificate empties the global name and starts LoginActivity.
		clickAndConfirm(list, R.id.text_isdefault_detial_delete);
		assertEquals("", Setting.getPreferences().getGloablePfxFileName());
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Backing out of the login handoff leaves the list with no rows.
		list.onBackPressed();
		TestSupport.idle();
		assertEquals(0, ((ListView) list.findViewById(R.id.pfx_listview)).getCount());
	}

	/**
	 * Records how the web view client answers: proceed stores the key and chain, cancel sets the
	 * flag, and ignore records nothing. Host and port are fixed; key types and principals are
	 * null.
	 */
	private static class Request extends ClientCertRequest {
		PrivateKey key;
		X509Certificate[] chain;
		boolean cancelled;

		@Override
		public String[] getKeyTypes() {
			return null;
		}

		@Override
		public Principal[] getPrincipals() {
			return null;
		}

		@Override
		public String getHost() {
			return "127.0.0.1";
		}

		@Override
		public int getPort() {
			return 443;
		}

		@Override
		public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
			this.key = privateKey;
			this.chain = chain;
		}

		@Override
		public void ignore() {
		}

		@Override
		public void cancel() {
			cancelled = true;
		}
	}
}
