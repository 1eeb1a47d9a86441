/*
 * Tests Bluetooth printer screens and printing with Robolectric's shadow adapter. setUp enables
 * the adapter and creates two devices by MAC, and each test chooses which devices are bonded
 * before opening the printer list with CommActivity.showPrinter. Saved names and the default
 * printer live in Setting's preferences; the list test writes a saved name in the form
 * "name,mac,". Print output is read back through the shadow socket sink for MAC, decoded as GBK
 * until a job's end marker. The tests cover the list, scanning and naming, the detail actions, a
 * test print, page printing of a waybill record and the settings test print.
 */
package com.belviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.MainActivity;
import com.belviria.app.main.MyApplication;
import com.belviria.app.main.Setting;
import com.belviria.zsy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

	private static final String MAC = "00:11:22:33:44:55";
	private static final String MAC2 = "66:77:88:99:AA:BB";
	/**
	 * Pipe-separated record. The page-print test expects the first field as the barcode, fields
	 * four to seven joined after the address label, and 500, 1.0 and 12.0 in the weight,
	 * packing-fee and postage line.
	 */
	private static final String WAYBILL = "1100000000001|李四|13700000000|广东省|广州市|天河区|体育西路3号"
			+ "|王二|13600000000|北京市东城区示例路4号|500|书|张三|1.0|12.0|2016-06-01 10:00:00|0|1";

	private Application app;
	private BluetoothAdapter adapter;
	private BluetoothDevice printer;
	private BluetoothDevice printer2;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter must report enabled; the page-print test turns it off to reach the enable
		// request.
		shadowOf(adapter).setEnabled(true);
		printer = device(MAC, "QR380A");
		printer2 = device(MAC2, "QR380B");
	}

	private BluetoothDevice device(String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		// Marks the device so that a later createBond call reports success, which the scan test
		// relies on.
		shadowOf(device).setCreatedBond(true);
		return device;
	}

	private void bonded(BluetoothDevice... devices) {
		// A LinkedHashSet keeps the given order, so list rows follow the argument order.
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
	}

	private CommActivity printerList() throws Exception {
		CommActivity.showPrinter(app, "打印");
		return TestSupport.openStarted();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Presses the positive button of the newest dialog and then idles the main looper, so the
	 * action's effects can be asserted at once.
	 */
	private static void clickYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	/**
	 * Reads what the printer received until the end of a job.
	 */
	private static String printed(String end) throws Exception {
		// Reaches the shadow output sink for the MAC device, where printing code wrote its bytes.
		InputStream sink = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
				.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		StringBuilder text = new StringBuilder();
		byte[] buffer = new byte[4096];
		long deadline = System.currentTimeMillis() + 10000;
		// The loop polls until the end marker appears or ten seconds pass; on timeout it returns
		// what it has, and the caller's assertions then fail.
		while (!text.toString().contains(end) && System.currentTimeMillis() < deadline) {
			// Sleeping while nothing is available avoids a read that would block past the
			// deadline.
			if (sink.available() == 0) {
				Thread.sleep(10);
				continue;
			}
			int count = sink.read(buffer);
			text.append(new String(buffer, 0, count, Charset.forName("GBK")));
		}
		return text.toString();
	}

	@Test
	public void printerListShowsBondedPrintersWithSavedNamesAndTheDefault() throws Exception {
		// Three devices are bonded, but the headset gets no row; the saved name for MAC2 replaces
		// its device name.
		bonded(printer, device("AA:BB:CC:DD:EE:FF", "Headset"), printer2);
		Setting.getPreferences().setGloblePrinter("仓库," + MAC2 + ",");
		ListView list = TestSupport.find(printerList().findViewById(R.id.fh_page_content), ListView.class);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("QR380A", text(row(list, 0), R.id.text_pfxname));
		assertEquals("仓库", text(row(list, 1), R.id.text_pfxname));
		// With no default set, opening the list makes the first printer the default and marks only
		// row 0.
		assertEquals(MAC, Setting.getPreferences().getDefaultPrinterMac());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.text_isdefault).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.text_isdefault).getVisibility());
	}

	@Test
	public void noBondedPrinterSaysSo() throws Exception {
		bonded();
		CommActivity list = printerList();
		TextView error = list.findViewById(R.id.error_loading_text);
		// With nothing bonded, the error text is shown in place of a list.
		assertEquals("当前无可用打印机", error.getText().toString());
		assertTrue(error.isShown());
	}

	@Test
	public void addingAPrinterBondsItAndSavesItsName() throws Exception {
		bonded();
		CommActivity scan = printerList();
		// from Android 6 on, a discovery finds nothing without this permission
		assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
		scan.findViewById(R.id.fh_page_title_right_group).performClick();
		TestSupport.idle();
		// A printer and an unnamed device are reported as found; only the printer gets a row,
		// showing its MAC.
		for (BluetoothDevice found : new BluetoothDevice[] { printer, adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF") }) {
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		}
		TestSupport.idle();
		// The scan results appear as a second child added over the activity's content.
		View added = ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(1);
		ListView list = TestSupport.find(added, ListView.class);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(MAC, text(row(list, 0), R.id.text_pfxdate));

		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(BluetoothDevice.BOND_BONDED, printer.getBondState());
		// The bond-state broadcast is what opens the naming dialog.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, printer)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		TestSupport.idle();
		AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = TestSupport.find(naming.getWindow().getDecorView(), EditText.class);
		// An empty name is refused with a toast, the dialog stays open and nothing is saved.
		name.setText("");
		clickYes();
		assertEquals("打印机名称不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(naming.isShowing());
		assertEquals("", Setting.getPreferences().getGloblePrinter());

		name.setText("前台");
		clickYes();
		// A valid name closes the scan screen, and the reopened list shows that name.
		assertTrue(scan.isFinishing());
		bonded(printer);
		list = TestSupport.find(printerList().findViewById(R.id.fh_page_content), ListView.class);
		assertEquals("前台", text(row(list, 0), R.id.text_pfxname));
	}

	@Test
	public void printerListDropsPrintersUnbondedWhileAway() throws Exception {
		bonded(printer);
		CommActivity.showPrinter(app, "打印");
		ActivityController<CommActivity> controller = Robolectric.buildActivity(CommActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		ListView list = TestSupport.find(controller.get().findViewById(R.id.fh_page_content), ListView.class);
		assertEquals(1, list.getCount());
		// Unbonding while paused takes the row away on resume, so the list is rebuilt then.
		controller.pause();
		bonded();
		controller.resume();
		assertEquals(0, list.getCount());
	}

	@Test
	public void withoutBluetoothTheScanPageAndItsRefreshSayThereIsNone() throws Exception {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// onCreate is run again after Bluetooth is made unsupported and before the scan page
		// opens.
		app.onCreate();
		CommActivity.showGloablePrinter(app);
		CommActivity scan = TestSupport.openStarted();
		assertEquals("当前无可用蓝牙打印机设备", ShadowToast.getTextOfLatestToast());
		// Clearing toasts ensures the next assertion sees a toast from the refresh click, not the
		// one from opening.
		ShadowToast.reset();
		scan.findViewById(R.id.fh_page_title_right_group).performClick();
		assertEquals("当前无可用蓝牙打印机设备", ShadowToast.getTextOfLatestToast());
	}

	private CommActivity detail(int position) throws Exception {
		CommActivity activity = printerList();
		ListView list = TestSupport.find(activity.findViewById(R.id.fh_page_content), ListView.class);
		list.performItemClick(row(list, position), position, position);
		TestSupport.idle();
		return activity;
	}

	@Test
	public void detailSetsTheDefaultAndUnbinds() throws Exception {
		bonded(printer, printer2);
		// Row 1 is printer2. The test-print button stays hidden until it becomes the default;
		// after that the set-default button is disabled.
		CommActivity activity = detail(1);
		View setDefault = activity.findViewById(R.id.text_isdefault_detial_setdefault_printer);
		View testPrint = activity.findViewById(R.id.text_isdefault_detial_setdefault_hehe);
		assertFalse(testPrint.isShown());
		setDefault.performClick();
		clickYes();
		assertEquals(MAC2, Setting.getPreferences().getDefaultPrinterMac());
		assertTrue(testPrint.isShown());
		assertFalse(setDefault.isEnabled());

		// Unbinding removes the bond, clears the default MAC and closes the detail.
		activity.findViewById(R.id.text_isdefault_detial_delete_printer).performClick();
		clickYes();
		assertEquals(BluetoothDevice.BOND_NONE, printer2.getBondState());
		assertEquals("", Setting.getPreferences().getDefaultPrinterMac());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void testPrintPrintsTheSampleWaybill() throws Exception {
		bonded(printer);
		CommActivity activity = detail(0);
		activity.findViewById(R.id.text_isdefault_detial_setdefault_hehe).performClick();
		// Advancing three seconds runs the delayed print work before the output is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String label = printed("PRINT\r\n");
		assertTrue(label.startsWith("! 0 200 200 1400 1\r\n"));
		assertTrue(label.contains("TEXT 24 3 262 160 9976104009511\r\n"));
		assertTrue(label.contains("王五  13800000000"));
		assertTrue(label.contains("重量:2000克  苹果  快递员:已验视"));
		// The sample waybill's label is 1400 high and has no packing-fee line, while a page
		// waybill's label is 1800 high.
		assertFalse(label.contains("包装费"));
	}

	private Object pageBridge(MainActivity main) {
		return shadowOf((WebView) main.findViewById(R.id.homepagewebview)).getJavascriptInterface("android");
	}

	private void printText(MainActivity main, String record) throws Exception {
		Object android = pageBridge(main);
		android.getClass().getMethod("printText", String.class).invoke(android, record);
	}

	@Test
	public void pagePrintsAWaybillOnTheDefaultPrinter() throws Exception {
		// The default must be stored before MainActivity is built and the record is printed.
		Setting.getPreferences().setDefaultPrinterMac(MAC);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		printText(main, WAYBILL);
		String label = printed("PRINT\r\n");
		assertTrue(label.startsWith("! 0 200 200 1800 1\r\n"));
		assertTrue(label.contains("BARCODE 128 3 1 150 187 5 1100000000001\r\n"));
		assertTrue(label.contains("地址:广东省广州市天河区体育西路3号"));
		assertTrue(label.contains("重量:500克 包装费:1.0元 邮费:12.0元"));
	}

	@Test
	public void pagePrintRefusesWhatCannotBePrinted() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Checks run in this sequence: an empty record, a record with too few fields, then no
		// default printer, which also starts the printer-choosing screen by action.
		printText(main, "");
		assertEquals("打印内容不能为空！", ShadowToast.getTextOfLatestToast());

		printText(main, "1|2|3");
		assertEquals("打印异常!", ShadowToast.getTextOfLatestToast());

		printText(main, WAYBILL);
		assertEquals("当前无默认打印机", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(main).getNextStartedActivity().getAction().endsWith("gloablprinter"));

		// With the adapter off, an enable request is started for a result even though no default
		// is set.
		shadowOf(adapter).setEnabled(false);
		printText(main, WAYBILL);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void settingsPrinterTestPrintsOnceConnected() throws Exception {
		Setting.getPreferences().setDefaultPrinterMac(MAC);
		CommActivity.showSet(app);
		CommActivity settings = TestSupport.openStarted();
		// The settings test print connects elsewhere, so the loop sleeps and idles until the
		// connected toast appears, for at most ten seconds.
		settings.findViewById(R.id.set_line09).performClick();
		MyApplication application = (MyApplication) app;
		long deadline = System.currentTimeMillis() + 10000;
		while (!"打印机已连接".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			TestSupport.idle();
		}
		assertEquals("打印机已连接", ShadowToast.getTextOfLatestToast());
		assertTrue(printed("掌上邮").contains("-----------打印机测试----------\n掌上邮"));
		// After the job, the application's print string is empty.
		assertEquals("", application.getPrintStr());
	}
}
