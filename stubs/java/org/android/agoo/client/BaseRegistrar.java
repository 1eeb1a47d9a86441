/*
 * Stand-in for the registrar of Umeng's push SDK (org.android.agoo.client), which no registry
 * serves. There is no push service here, so no device is ever registered: the id is empty.
 */
package org.android.agoo.client;

import android.content.Context;

public class BaseRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
