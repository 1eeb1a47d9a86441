package com.belviria.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppTools {

	/**
	 * The versionName from the manifest, or "" if it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
