package com.belviria.printer2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;

/**
 * Starts Bluetooth discovery as soon as it is built and logs adapter state, scan mode, discovery
 * and bond broadcasts.
 */
public class MyBlueToothService {
	private static String TAG = "MyBlueToothService";
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private Handler mHandler;
    
    public MyBlueToothService(Context context,Handler handler){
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
       	if (!mBluetoothAdapter.isDiscovering()) {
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
            } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                Log.v(TAG, "### BT BluetoothDevice.ACTION_FOUND ##");
                // The device extra can be absent. getName can also be null when the remote name is
                // not known yet, so "null" may be logged.
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice != null) {
                    Log.v(TAG, "Name : " + btDevice.getName() + " Address: " + btDevice.getAddress());
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                Log.v(TAG, "### BT ACTION_BOND_STATE_CHANGED ##");
                // Missing bond extras are logged as BOND_NONE.
                int cur_bond_state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                int previous_bond_state = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                Log.v(TAG, "### cur_bond_state ##" + cur_bond_state+" ~~ previous_bond_state"+previous_bond_state);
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
	 * The result reflects only whether the address is well formed: upper-case, colon-separated hex
	 * such as "00:11:22:AA:BB:CC" passes, and lower-case fails.
	 */
	public boolean ConnectToDevice(String address) {
		boolean isSupport = false;
		if (BluetoothAdapter.checkBluetoothAddress(address)) {
			mBluetoothAdapter.getRemoteDevice(address);
			isSupport = true;
		}
		return isSupport;
	}
}
