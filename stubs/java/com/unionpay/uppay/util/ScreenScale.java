/* Stand-in for UnionPay's ScreenScale: sizes of its 480x800 design scaled to this screen. */
package com.unionpay.uppay.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenScale {
	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int scaleWidth(int width) {
		return width * Math.min(metrics().widthPixels, metrics().heightPixels) / 480;
	}

	public static int scaleHeight(int height) {
		return height * Math.max(metrics().widthPixels, metrics().heightPixels) / 800;
	}

	public static int scaleTextSize(int size) {
		return scaleWidth(size);
	}
}
