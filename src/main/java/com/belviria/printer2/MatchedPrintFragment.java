/*
 * Lists bonded Bluetooth devices whose names begin with a fixed model prefix, showing a stored
 * custom name where one exists and flagging the default printer. onCreateView builds the three
 * parallel lists and the adapter, and onResume rebuilds them from the current bond set and
 * settings. The first matching device becomes the default printer when none is stored. Tapping a
 * row opens PrinterDetialFragment with that row's name and address, and the right-hand button
 * pushes GloablPrintFragment to find and bond new printers.
 */
package com.belviria.printer2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belviria.app.main.RootViewManager;
import com.belviria.app.main.Setting;
import com.belviria.app.main.common.CommonListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MatchedPrintFragment extends Fragment {

	private ListView contentView;
	private RootViewManager rootManager;
	private boolean isDebug = true;
	/**
	 * Addresses already listed in the current pass; each rebuild clears it first so a device is
	 * listed once.
	 */
	private ArrayList<String> currentBlueTouchList = null;

	private int deviceNum = 0;

	private Set<BluetoothDevice> devices;
	private BluetoothAdapter adapter;
	private List<String> printerName;
	private List<String> printerMac;
	private List<Integer> printerIsdefault;
	private FragmentActivity activity;
	private CommonListAdapter comAdapter;
	
	/**
	 * Setting's stored printer string split on commas: even indexes hold names and odd indexes
	 * hold the matching addresses.
	 */
	private String[] printerList;
	private static final String TAG = "com.pocketcampus.tools.utils.diglog.SmallDialogFragment";

	public static MatchedPrintFragment newInstance() {
		return new MatchedPrintFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		currentBlueTouchList = new ArrayList<String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootManager = RootViewManager.getRootViewManager(activity, inflater,
				container);
		contentView = new ListView(activity);
		contentView.setPadding(0, 10, 0, 0);
		adapter = BluetoothAdapter.getDefaultAdapter();
		devices = adapter.getBondedDevices();
		printerName = new ArrayList<String>();
		printerMac = new ArrayList<String>();
		printerIsdefault = new ArrayList<Integer>();
		currentBlueTouchList.clear();
		String tempPrinterName = null;
		printerList = Setting.getPreferences().getGloblePrinter().split(",");
		if (devices.size() > 0) {
			for (BluetoothDevice device : devices) {
				Log.v("deviceName", String.valueOf(device.getName()));
				if (device.getName() != null && device.getName().startsWith("QR380")) {
					if (!currentBlueTouchList.contains(device
							.getAddress())) {
						rootManager.hideOtherPage();
						deviceNum++;
						tempPrinterName = null;
						// Checks only the odd (address) slots and takes the name just before the
						// match. For example, "Desk,00:11,Shelf,00:22," splits to four items, and
						// device 00:22 gets "Shelf". If several pairs match, the last one wins;
						// with no match, the device's own name is used.
						for (int i = 1; i < printerList.length; i=i+2) {
							if (device.getAddress().equals(printerList[i])) {
								tempPrinterName = printerList[i - 1];
							}
						}
						
						if (tempPrinterName == null) {
							printerName.add(device.getName());
						} else {
							printerName.add(tempPrinterName);
						}
						printerMac.add(device.getAddress());
						// When no default is stored, the first matching device in bond-set order
						// becomes the default, so the check below marks it with 1.
						if (Setting.getPreferences().getDefaultPrinterMac()
								.equals("")) {
							Setting.getPreferences().setDefaultPrinterMac(device.getAddress().trim());
						}
						if (Setting.getPreferences().getDefaultPrinterMac()
								.equals(device.getAddress().trim())) {
							printerIsdefault.add(1);
						}else {
							printerIsdefault.add(0);
						}
						
						currentBlueTouchList.add(device.getAddress());
					}
				}
			}
		}
		comAdapter = new CommonListAdapter(activity, printerName, printerMac,
				printerIsdefault);
		contentView.setAdapter(comAdapter);

		rootManager.setContentView(contentView);
		return rootManager.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		rootManager.setTitleStr("已绑定打印设备");
		// Adds the scan-and-bond fragment over this one on the back stack, so Back returns here.
		rootManager.setRightButton("添加", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(android.R.id.content, GloablPrintFragment.newInstance());
				ft.addToBackStack("");
				ft.commit();
			}
		});
		rootManager.setBackClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.onBackPressed();
			}
		});
		// The empty page appears here only when nothing is bonded at all; onResume covers bonded
		// devices that lack the prefix.
		if (devices.size() == 0) {
			rootManager.showNullContentPage(
					new RootViewManager.onRefreshContentListener() {

						@Override
						public void onRefresh() {
						}
					}, "当前无可用打印机");
		}
		initView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isDebug) {
			Log.v("print-onActivityResult", String.valueOf(requestCode));
		}
	}

	private void initView() {
		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Reads the row's name and address from the parallel lists at the tapped position.
				ft.add(android.R.id.content,
						PrinterDetialFragment.newInstance(
								printerName.get(position),
								printerMac.get(position)));
				ft.addToBackStack("");
				ft.commit();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isDebug) {
			Log.v("MatchedPrintFragment", "onPrintResume()");
		}

		// onResume also runs after onCreateView, so the lists are emptied first; otherwise every
		// device would be listed twice. The rebuild then picks up new bonds and names saved
		// elsewhere.
		printerName.clear();
		printerMac.clear();
		printerIsdefault.clear();
		currentBlueTouchList.clear();
		comAdapter.notifyDataSetChanged();
		devices = adapter.getBondedDevices();
		printerList = Setting.getPreferences().getGloblePrinter().split(",");
		String tempPrinterName = null;
		if (devices.size() >0) {
			// The count is reset only when bonds exist, and then it counts only devices that pass
			// the prefix check.
			deviceNum = 0;
			for (BluetoothDevice device : devices) {
				if (device.getName() != null && device.getName().startsWith("QR380")) {
					if (!currentBlueTouchList.contains(device
							.getAddress())) {
						deviceNum++;
						rootManager.hideOtherPage();
						tempPrinterName = null;
						for (int i = 1; i < printerList.length; i=i+2) {
							if (device.getAddress().equals(printerList[i])) {
								tempPrinterName = printerList[i - 1];
							}
						}
						
						if (tempPrinterName == null) {
							printerName.add(device.getName());
						} else {
							printerName.add(tempPrinterName);
						}
						printerMac.add(device.getAddress());
						if (Setting.getPreferences().getDefaultPrinterMac()
								.equals("")) {
							Setting.getPreferences().setDefaultPrinterMac(device.getAddress().trim());
						}
						if (Setting.getPreferences().getDefaultPrinterMac()
								.equals(device.getAddress().trim())) {
							printerIsdefault.add(1);
						}else {
							printerIsdefault.add(0);
						}
						currentBlueTouchList.add(device
								.getAddress());
					}
				}
			}
			// With bonds present but none matching the prefix, the empty page is shown instead of
			// the list.
			if (deviceNum != 0) {
				if (isDebug) {
					Log.v("deviceNum", String.valueOf(deviceNum));
				}
				comAdapter.notifyDataSetChanged();
			}else {
				rootManager.showNullContentPage(
						new RootViewManager.onRefreshContentListener() {

							@Override
							public void onRefresh() {
							}
						}, "当前无可用打印机");
			}
			
		}
	}
}
