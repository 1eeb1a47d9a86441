/*
 * Stand-in for Umeng's push SDK (com.umeng.message), which no registry serves; its push service
 * can't be had. It only keeps whether push is enabled.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;
	private boolean enabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
