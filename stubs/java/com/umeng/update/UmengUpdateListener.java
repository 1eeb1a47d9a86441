/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which no registry serves.
 * Status 0: an update, 1: no update, 2: not on Wi-Fi, 3: timed out.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
