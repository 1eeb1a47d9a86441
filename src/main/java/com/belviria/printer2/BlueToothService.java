package com.belviria.printer2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.UUID;

/**
 * Starts Bluetooth discovery as soon as it is built and logs adapter state, scan mode, discovery
 * and bond broadcasts. It also connects to one printer at a time over RFCOMM and reports connection
 * changes to the handler it was built with as MESSAGE_STATE_CHANGE with arg1 CONNECTED, LOST or
 * FAILED.
 */
public class BlueToothService {
	private static String TAG = "BlueToothService";
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private Handler mHandler;

    private static final int REQUEST_EX = 1;
    private static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int CONNECTED = 6;
    public static final int LOST = 4;
    public static final int FAILED = 5;

    private volatile int mState = STATE_NONE;
    private int mScanState = 0;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;
    private OnReceiveDataHandleEvent mOnReceive;
    private Handler mBondHandler;
    private String mBondAddress;

    /**
     * Each device found by a scan is handed to the listener set with setOnReceive.
     */
    public interface OnReceiveDataHandleEvent {
        void OnReceive(BluetoothDevice device);
    }

    public BlueToothService(Context context,Handler handler){
    	this.mContext = context;
    	this.mHandler = handler;  
    	
    	// Initialize bluetooth and register the receivers
    	initBlueToch();
    	
    	// Search for device
    	startScanBlue();
    }

    private void  initBlueToch() {
    	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
    	 	
        // Register for broadcasts when bluetooth state has changed
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        // Both receivers are registered on mContext, so they keep this object referenced for as
        // long as that registration lasts.
        mContext.registerReceiver(BluetoothReciever, stateFilter);

        // Register for broadcasts on discovery and bond state changes
        IntentFilter discoveryFilter = new IntentFilter();
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mContext.registerReceiver(BTDiscoveryReceiver, discoveryFilter); 
    }
    
    private void startScanBlue(){
       	// Discovery is started only when none is running, so building a second instance does not
       	// restart a scan already in progress.
       	if (mBluetoothAdapter != null && !mBluetoothAdapter.isDiscovering()) {
    		Log.i(TAG, "btCancelDiscovery ### the bluetooth dont't discovering");
            mBluetoothAdapter.startDiscovery();
        }
    }
    
    
    
    // The action listener for bluetooth state and scan mode changes.
    private BroadcastReceiver BluetoothReciever = new BroadcastReceiver(){
    	public void onReceive(Context context, Intent intent){
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {             
            	Log.v(TAG, "### Bluetooth State has changed ##");
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);          
        	} else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(intent.getAction())) {
        		Log.v(TAG, "### ACTION_SCAN_MODE_CHANGED##");
        		// A broadcast without these extras is logged as SCAN_MODE_NONE.
        		int cur_mode_state = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE,BluetoothAdapter.SCAN_MODE_NONE);
        		int previous_mode_state = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE,BluetoothAdapter.SCAN_MODE_NONE);
                Log.v(TAG, "### cur_mode_state ##" + cur_mode_state+" ~~ previous_mode_state"+previous_mode_state);
        	}
    	}
    };
    
    // The action listener for bluetooth scanning for devices.
    private BroadcastReceiver BTDiscoveryReceiver = new BroadcastReceiver(){
    	public void onReceive(Context context, Intent intent){
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                Log.v(TAG, "### BT ACTION_DISCOVERY_STARTED ##");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                Log.v(TAG, "### BT ACTION_DISCOVERY_FINISHED ##");
                mScanState = 0;
            } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                Log.v(TAG, "### BT BluetoothDevice.ACTION_FOUND ##");
                // The device extra can be absent. getName can also be null when the remote name is
                // not known yet, so "null" may be logged.
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice != null) {
                    Log.v(TAG, "Name : " + btDevice.getName() + " Address: " + btDevice.getAddress());
                    if (mOnReceive != null) {
                        mOnReceive.OnReceive(btDevice);
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                Log.v(TAG, "### BT ACTION_BOND_STATE_CHANGED ##");
                // Missing bond extras are logged as BOND_NONE.
                int cur_bond_state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                int previous_bond_state = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                Log.v(TAG, "### cur_bond_state ##" + cur_bond_state+" ~~ previous_bond_state"+previous_bond_state);
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The handler given to BondToDevice hears once that its device is bonded.
                if (cur_bond_state == BluetoothDevice.BOND_BONDED && mBondHandler != null
                        && btDevice != null && btDevice.getAddress().equals(mBondAddress)) {
                    mBondHandler.sendEmptyMessage(0);
                    mBondHandler = null;
                }
            }
    	}
    };
      
    /**
     * True only when the platform returned a default adapter.
     */
    public boolean hasBlueTouch(){
    	if(mBluetoothAdapter != null)
    		return true;
    	return false;
    }

	/**
	 * Only a well-formed address is tried: upper-case, colon-separated hex such as
	 * "00:11:22:AA:BB:CC" passes, and lower-case fails. The RFCOMM connection is then made on its
	 * own thread; the state is STATE_CONNECTING until it succeeds or fails, and the handler hears
	 * either way.
	 */
	public boolean ConnectToDevice(String address) {
		boolean isSupport = false;
		if (BluetoothAdapter.checkBluetoothAddress(address)) {
			final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			isSupport = true;
			mState = STATE_CONNECTING;
			new Thread() {
				public void run() {
					mBluetoothAdapter.cancelDiscovery();
					try {
						BluetoothSocket socket = device.createRfcommSocketToServiceRecord(MY_UUID);
						socket.connect();
						mSocket = socket;
						mOutStream = socket.getOutputStream();
						mState = STATE_CONNECTED;
						sendState(CONNECTED, device.getAddress());
					} catch (IOException e) {
						mState = STATE_NONE;
						sendState(FAILED, e.toString());
					}
				}
			}.start();
		}
		return isSupport;
	}

	private void sendState(int state, String info) {
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1, info).sendToTarget();
	}

	public void DisConnected() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.v(TAG, "close socket failed");
			}
		}
		mSocket = null;
		mOutStream = null;
		mState = STATE_NONE;
	}

	public int getState() {
		return mState;
	}

	/**
	 * A failed write means the printer went away: the link is dropped and reported as lost.
	 */
	public void write(byte[] out) {
		if (mOutStream == null) {
			return;
		}
		try {
			mOutStream.write(out);
			mOutStream.flush();
		} catch (IOException e) {
			DisConnected();
			sendState(LOST, e.toString());
		}
	}

	/**
	 * The printer takes Chinese text in GBK.
	 */
	public void PrintCharacters(String str) {
		write(str.getBytes(Charset.forName("GBK")));
	}

	public boolean IsOpen() {
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * Asks the user to switch Bluetooth on. From an activity the answer comes back to its
	 * onActivityResult with request code 1.
	 */
	public void OpenDevice(String tag, Context context) {
		Log.v(TAG, "OpenDevice " + tag);
		Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(enable, REQUEST_EX);
		} else {
			enable.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(enable);
		}
	}

	public void setOnReceive(OnReceiveDataHandleEvent onReceive) {
		mOnReceive = onReceive;
	}

	public void ScanDevice() {
		mScanState = 1;
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		mBluetoothAdapter.startDiscovery();
	}

	public void StopScan() {
		mBluetoothAdapter.cancelDiscovery();
		mScanState = 0;
	}

	/**
	 * 0 while no scan that ScanDevice started is running.
	 */
	public int GetScanState() {
		return mScanState;
	}

	public Set<BluetoothDevice> GetBondedDevice() {
		return mBluetoothAdapter.getBondedDevices();
	}

	/**
	 * Asks to bond with the device; once the bond broadcast says it is bonded, the handler gets
	 * what 0.
	 */
	public void BondToDevice(String address, Handler handler) {
		mBondHandler = handler;
		mBondAddress = address;
		mBluetoothAdapter.getRemoteDevice(address).createBond();
	}

	/**
	 * removeBond is hidden from apps, so it is reached by reflection.
	 */
	public boolean RemoveDevice(String address) {
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		try {
			return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
		} catch (Exception e) {
			Log.v(TAG, "removeBond failed " + e);
			return false;
		}
	}
}
