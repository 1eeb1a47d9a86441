package com.belviria.tools.utils.diglog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belviria.zsy.R;

/**
 * A dialog showing the given layout, with the message in its tips_loading_msg text.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int layout, String message, int style) {
		super(context, style);
		setContentView(layout);
		((TextView) findViewById(R.id.tips_loading_msg)).setText(message);
	}
}
