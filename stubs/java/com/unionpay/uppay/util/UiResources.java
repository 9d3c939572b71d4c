/* Stand-in for UnionPay's UI constants used by its widgets. */
package com.unionpay.uppay.util;

public class UiResources {
	public static int buttonTextSize = 18;
	public static String expandText = "More";
}
