/* Stand-in for UnionPay's DeviceInfo. */
package com.unionpay.uppay.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DeviceInfo {
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
