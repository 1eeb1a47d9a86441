/*
 * Saves the text on the application object, then opens a Bluetooth link to the default printer
 * through the BlueToothService that the application object supplies. This class sends no bytes to
 * the printer itself. If Bluetooth is off, it only asks the user to switch it on. If no default
 * printer MAC is stored, it shows a notice and calls CommActivity.showGloablePrinter.
 */
package com.belviria.printer2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.MyApplication;
import com.belviria.app.main.Setting;

import java.util.Set;

public class PrintUtil2 {
	private boolean isDebug = true;
	private Context mContext;
	private BlueToothService mBTService = null;
	public Handler mhandler;
	private Set<BluetoothDevice> devices;
	private String mStr;
	
    private static final int REQUEST_EX = 1;

	// Handler message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
	

	public PrintUtil2(Context context) {
		this.mContext = context;
		mBTService = ((MyApplication) context.getApplicationContext()).getBlueToothService();

	}
	
	public void printString(String str, String tag) {
		
		mStr = str;
		((MyApplication) mContext.getApplicationContext()).setPrintStr(str);
		
		
		if (!mBTService.IsOpen()) {
			mBTService.OpenDevice(tag,mContext);
		} else {
			if (!Setting.getPreferences().getDefaultPrinterMac().equals("")) {
				if(isDebug)Log.v("tag","开始尝试连接默认打印机");
					try {
						
						// ConnectToDevice sets STATE_CONNECTING before its thread starts, so a
						// second tap while a connection is opening only shows a notice and does
						// not start a second connect thread.
						if (mBTService.getState() == BlueToothService.STATE_CONNECTING) {
							Toast.makeText(mContext, "正在连接打印机请稍后", Toast.LENGTH_LONG).show();
						}else{
							// Closing any old socket first puts the service back in STATE_NONE, so
							// the new link replaces the old one. ConnectToDevice's result goes to
							// the service's own handler as CONNECTED or FAILED, not to this class.
							mBTService.DisConnected();
							
							if(isDebug)Log.v("默认打印机mac地址:device.getAddress()",
									Setting.getPreferences().getDefaultPrinterMac());
							
							
							mBTService.ConnectToDevice(Setting.getPreferences().getDefaultPrinterMac());
						}
					} catch (Exception e) {
						Toast.makeText(mContext,
								"打印异常，请检查打印设备", Toast.LENGTH_LONG).show();
					}

			} else {
				Toast.makeText(mContext, "当前无默认打印机", Toast.LENGTH_LONG).show();
				CommActivity.showGloablePrinter(mContext);
			}
		}
		
		
		
	}
}
