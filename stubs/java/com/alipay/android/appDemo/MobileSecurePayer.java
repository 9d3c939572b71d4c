/*
 * Stand-in for MobileSecurePayer of Alipay's demo SDK, a billing service: it takes no payment. Like
 * Alipay's app it answers later, on the caller's handler, with the signed order and success="false";
 * only a test may set paid to make it answer success="true".
 */
package com.alipay.android.appDemo;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {
	static boolean paid = false;

	public boolean pay(String orderInfo, final Handler handler, final int what, Activity activity) {
		String result = orderInfo + "&success=\"" + paid + "\"";
		result += "&sign=\"" + Integer.toHexString(result.hashCode()) + "\"";
		final String answer = "resultStatus={" + (paid ? 9000 : 6001) + "};memo={"
				+ (paid ? "paid" : "not paid") + "};result={" + result + "}";
		new Thread(new Runnable() {
			public void run() {
				handler.sendMessage(Message.obtain(handler, what, answer));
			}
		}).start();
		return true;
	}
}
