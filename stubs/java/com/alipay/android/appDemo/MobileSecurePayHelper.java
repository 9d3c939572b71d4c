/* Stand-in for MobileSecurePayHelper of Alipay's demo SDK: is Alipay's secure-payment app installed. */
package com.alipay.android.appDemo;

import android.content.Context;
import android.content.pm.PackageManager;

public class MobileSecurePayHelper {
	public static final String PACKAGE = "com.alipay.android.app";
	private final Context context;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	public boolean detectMobile_sp() {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
