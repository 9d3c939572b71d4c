/* Stand-in for BaseHelper of Alipay's secure-payment demo SDK (not in any registry). */
package com.alipay.android.appDemo;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class BaseHelper {
	public static void log(String tag, String info) {
		Log.i(tag, info);
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
