/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which no registry serves; its update server
 * can't be had. A check answers "no update" (status 1) unless a newer version than the installed
 * versionName was published here with publish(), which only a test calls; then status 0 with it.
 * Without a listener, update() and forceUpdate() show the update dialog for status 0 while
 * auto popup is on; silentUpdate() never shows it.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class UmengUpdateAgent {

	private static UpdateResponse published;
	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;

	public static void publish(UpdateResponse response) {
		published = response;
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		check(context, true);
	}

	public static void forceUpdate(Context context) {
		check(context, true);
	}

	public static void silentUpdate(Context context) {
		check(context, false);
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("以后再说", null).show();
	}

	private static void check(Context context, boolean mayShow) {
		boolean newer = published != null && isNewer(published.version, installedVersion(context));
		int status = newer ? 0 : 1;
		UpdateResponse response = newer ? published : null;
		if (listener != null) {
			listener.onUpdateReturned(status, response);
		} else if (newer && mayShow && autoPopup) {
			showUpdateDialog(context, response);
		}
	}

	private static String installedVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/**
	 * Compares dotted numbers part by part: "1.10" is newer than "1.9".
	 */
	static boolean isNewer(String version, String installed) {
		String[] a = version.split("\\.");
		String[] b = installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
