/*
 * Shows Bluetooth devices found by a live scan whose names begin with a fixed model prefix, and
 * lets the user bond to one and give it a printer name. The scan runs on a background thread
 * through the shared BlueToothService, whose receive callback fills three parallel lists that back
 * the list adapter. Tapping an entry starts bonding with bondToDeviceHandler as the reply target.
 * When that handler gets message 0 it opens a naming dialog, which saves the name and address in
 * Setting, opens the printer screen and finishes the activity.
 */
package com.belviria.printer2;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.MyApplication;
import com.belviria.app.main.RootViewManager;
import com.belviria.app.main.Setting;
import com.belviria.app.main.common.CommonListAdapter;
import com.belviria.zsy.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GloablPrintFragment extends Fragment {

	private ListView contentView;
	private RootViewManager rootManager;
	private FragmentActivity activity;
	private boolean isDebug = true;
	private CommonListAdapter comAdapter;
	private Set<BluetoothDevice> devices;
	private BlueToothService mBTService = null;
	private static final int REQUEST_EX = 1;

	public Handler handler = null;
	public Handler mhandler;
	/**
	 * Addresses already added to the list, so a device reported more than once by the scan appears
	 * only once.
	 */
	private ArrayList<String> currentBlueTouchList = null;
	/**
	 * printerName, printerMac and printerIsdefault are kept index-aligned: entry i in each
	 * describes the same device, and the adapter reads all three by position.
	 */
	private List<String> printerName = null;
	private List<String> printerMac = null;
	private List<Integer> printerIsdefault = null;
	private int deviceNum = 0;

	/**
	 * Address passed to the last BondToDevice call; the naming dialog saves the name against it.
	 */
	private String bondAddress;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	private Thread mThread;
	private String tag;
	
	/**
	 * Receives the bonding reply; only what == 0 opens the naming dialog, and every other code is
	 * ignored.
	 */
	private Handler bondToDeviceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showDialog();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Position of the entry being bonded, or -1 before any tap; refreshData uses it to drop that
	 * row.
	 */
	private int currentItem = -1;
	private static final String TAG = "com.belviria.printer.GloablPrintFragment";

	public static GloablPrintFragment newInstance() {
		return new GloablPrintFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		currentBlueTouchList = new ArrayList<String>();
		printerName = new ArrayList<String>();
		printerMac = new ArrayList<String>();
		printerIsdefault = new ArrayList<Integer>();
		// UI feedback handler: code 1 (MESSAGE_STATE_CHANGE) also stops the scan before its toast,
		// while codes 0 and 2 only show the connecting or scanning toast.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MESSAGE_STATE_CHANGE:
					mBTService.StopScan();
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.str_scanover), 2000).show();
					break;
				case 0:
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.str_connecting), 2000).show();
					break;
				case 2:
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.str_scaning), 2000).show();
					break;
				}
			};

		};
		mBTService = ((MyApplication) activity.getApplication())
				.getBlueToothService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootManager = RootViewManager.getRootViewManager(activity, inflater,
				container);
		contentView = new ListView(activity);
		contentView.setPadding(0, 10, 0, 0);
		rootManager.setContentView(contentView);
		return rootManager.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		comAdapter = new CommonListAdapter(activity, printerName, printerMac,
				printerIsdefault);
		contentView.setAdapter(comAdapter);
		// The onCreate lists are created before this adapter, so rows added by the scan callback
		// show up after notifyDataSetChanged.
		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Set<BluetoothDevice> bondlist;

				// With Bluetooth off a tap only asks the service to open it; nothing is bonded on
				// that tap.
				if (!mBTService.IsOpen()) {
					mBTService.OpenDevice(TAG, activity);
				} else {
					if (mBTService.GetScanState() == 0) // 未扫描
					{
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg); // 输出信息
					}
					// While a connection is in progress the tap only reports it; bonding is tried
					// only when the service is not connecting.
					if (mBTService.getState() == BlueToothService.STATE_CONNECTING) // 正在连接
					{
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg); // 输出信息
					} else {
						bondlist = mBTService.GetBondedDevice();
						// An address already in the bonded set ends the tap with a toast, so an
						// existing bond is never redone.
						for (BluetoothDevice device : bondlist) {
							if (device.getAddress().equals(
									printerMac.get(position))) {
								Toast.makeText(activity, "当前打印机已绑定", 2000)
										.show();
								return;
							}
						}
						// Drops any current connection before bonding, then records the address
						// and row so the dialog and refreshData can use them.
						if (printerMac.get(position) != null) {
							mBTService.DisConnected();
							mBTService.BondToDevice(
									printerMac.get(position),
									bondToDeviceHandler);
							bondAddress = printerMac.get(position);
							currentItem = position;
						}
					}

				}
			}
		});
		rootManager.setTitleStr("全部打印设备");
		rootManager.setBackClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.onBackPressed();
			}
		});
		rootManager.setRightButton("刷新", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No scanning thread yet means Bluetooth was off or is missing: start over as on
				// opening, which asks to open it or says there is none.
				if (mThread == null) {
					initBlueTooch();
					return;
				}
				// The old scan thread is only interrupted, not joined, before initBlueToochView
				// starts a new one.
				if (mThread.isAlive()) {
					mThread.interrupt();
				}
				initBlueToochView();
				Toast.makeText(activity, "开始扫描设备，请稍等...", Toast.LENGTH_SHORT)
						.show();
			}
		});
		Toast.makeText(activity, "开始扫描设备，请稍等...", Toast.LENGTH_SHORT).show();
		initBlueTooch();
	}

	private void initBlueTooch() {
		// Registered before the scan starts so no result is missed. The callback reads comAdapter,
		// so this method must run after onActivityCreated has created it.
		mBTService
				.setOnReceive(new BlueToothService.OnReceiveDataHandleEvent() {

					public void OnReceive(BluetoothDevice device) {
						if (device == null)
							return;
						if (isDebug) {
							Log.v("扫描到新设备device.getAddress()+tag",
									device.getAddress());
						}
						if (device.getName() != null) {
							if (device.getName().startsWith("QR380")) {
								// Adds to all three lists together to keep them aligned, then
								// refreshes the adapter. For example, a second report of an
								// address already listed is skipped.
								if (!currentBlueTouchList.contains(device
										.getAddress())) {
									deviceNum++;
									printerName.add(device.getName());
									printerMac.add(device.getAddress());
									printerIsdefault.add(0);
									comAdapter.notifyDataSetChanged();
									currentBlueTouchList.add(device
											.getAddress());
								}
							}
						} else {
							if (isDebug) {
								Log.v("tag", "不能识别设备mac");
							}
						}
					}

				});

		// Starts scanning at once only if Bluetooth is present and already on; otherwise scanning
		// starts from onActivityResult after OpenDevice.
		if (mBTService.hasBlueTouch()) // 检测当前设备是否支持蓝牙
		{
			if (mBTService.IsOpen()) {
				Toast.makeText(activity, "蓝牙已打开", Toast.LENGTH_SHORT).show();
				initBlueToochView();
			}else {
				mBTService.OpenDevice(TAG, activity);
			}
		} else {
			Toast.makeText(activity, "当前无可用蓝牙打印机设备", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isDebug) {
			Log.v("print-onActivityResult", String.valueOf(requestCode));
		}
		initBlueToochView();

	}

	private void initBlueToochView() {
		// Each call makes a new scanning thread and keeps it in mThread; the refresh button starts
		// another one.
		mThread = new Thread() {
			public void run() {
				mBTService.ScanDevice(); // 开始扫描
			}
		};
		mThread.start();
	}

	@Override
	public void onDestroy() {
		// Clears the service callback so later scan results do not reach this fragment's lists and
		// adapter after it is gone.
		mBTService.setOnReceive(null);
		super.onDestroy();
	}

	/**
	 * The positive button keeps the dialog open on empty input by setting mShowing to false, and
	 * sets it back to true to let it close once a name is saved.
	 */
	private void showDialog() {
		final EditText et = new EditText(activity);
		et.setText("蓝牙打印机");
		new AlertDialog.Builder(activity).setTitle("自定义打印机名称").setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						Field field;
						try {
							// 通过反射修改 mShowing 控制对话框是否关闭
							field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							// The check is on the untrimmed text, and the early return also skips
							// opening the printer screen and finishing.
							if (input.equals("")) {
								Toast.makeText(activity,
										"打印机名称不能为空！" + input,
										Toast.LENGTH_SHORT).show();
								field.setAccessible(true);
								field.set(dialog, false);
								return;
							}
							// Stores one "name,address," pair, and the value is replaced on each
							// call. For example, " Desk " with address "00:11" gives
							// "Desk,00:11,", which MatchedPrintFragment splits back into name and
							// address.
							Setting.getPreferences().setGloblePrinter(
									input.trim() + "," + bondAddress + ",");
							if (isDebug) {
								Log.v("tag",Setting.getPreferences().getGloblePrinter());
							}
							field.setAccessible(true);
							field.set(dialog, true);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when the reflection step throws, so a saved name still leads
						// to the printer screen.
						CommActivity.showPrinter(activity, "tag");
						activity.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Field field;
						try {
							field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// Cancel only lets the dialog close; the fragment stays open.
							field.set(dialog, true);
							
						} catch (Exception e) {
							// If reflection fails, Cancel falls back to the same exit as a saved
							// name: open the printer screen and finish.
							e.printStackTrace();
							CommActivity.showPrinter(activity, "tag");
							activity.finish();
						}
					}
				}).show();
	}

	/**
	 * Removes the row at currentItem from all three lists together, keeping them aligned, then
	 * shows the empty page when no printer is left.
	 */
	private void refreshData() {
		if (currentItem == -1 || comAdapter == null) {				// 当选项不为空时更新列表
			return;
		}
		printerIsdefault.remove(currentItem);
		printerName.remove(currentItem);
		printerMac.remove(currentItem);
		comAdapter.notifyDataSetChanged();
		if (isDebug) {
			Log.v("tag","refreshData()");
		}
		if (printerMac.size() == 0) {
			rootManager.showNullContentPage(
					new RootViewManager.onRefreshContentListener() {

						@Override
						public void onRefresh() {
						}
					}, "当前无可用打印机");
		}
		
	}
}
