/*
 * Reads connectivity from the platform's active network; getActiveNetworkInfo returns null when
 * there is no default network, which counts as offline.
 */
package com.belviria.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetControl {

	/**
	 * True while a network is connected.
	 */
	public static boolean getNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
