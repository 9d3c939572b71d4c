/* Stand-in for UnionPay's ColorUtil: a text colour for the normal and the pressed state. */
package com.unionpay.uppay.util;

import android.content.res.ColorStateList;

public class ColorUtil {
	public static ColorStateList createColorStateList(int[] colors) {
		return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
				new int[] { colors[1], colors[0] });
	}
}
