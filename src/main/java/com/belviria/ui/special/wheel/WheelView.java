package com.belviria.ui.special.wheel;

import android.content.Context;
import android.view.View;

/**
 * The view that the wheel listeners report on; no screen shows a wheel yet.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
