/*
 * Keeps one process-wide list of registered payment plugins and one shared result callback. Both
 * are static, so every manager instance and Paycenter see the same state. Requests reach plugins
 * by channel id. Pay center lifecycle events go to all plugins in registration order, and their
 * bit positions are folded into a support string.
 */
package com.welteno;

import java.util.ArrayList;
import java.util.Iterator;

public class PayPluginManager {
	public static IPayPluginCallback mCallback = null;
	public static ArrayList<IPayPlugin> plugins = new ArrayList<IPayPlugin>();

	public PayPluginManager() {
	}

	public void init(IPayPluginCallback callback) {
		mCallback = callback;
	}

	public static void register(IPayPlugin channel) {
		plugins.add(channel);
	}

	/**
	 * Every plugin whose id equals channelId is launched, so duplicate ids all fire; a null id
	 * launches none.
	 */
	public void launchChannel(String channelId, String params) {
		IPayPlugin pc;
		Iterator<IPayPlugin> i = plugins.iterator();
		while (i.hasNext()) {
			pc = i.next();
			if (channelId != null && channelId.equals(pc.getChannelId())) {
				pc.launch(params);
			}
		}
	}

	/**
	 * Example: positions 2 and 4 give max 4, start "10000", then "10100", then "10101". Positions
	 * must not be negative, as setCharAt would throw.
	 */
	public static String getNativeSupportString() {
		// 前1位永远为1
		String n_supports = "1";
		for (int i = 1; i <= getMaxNativeSupportNumber(); i++) {
			n_supports += "0";
		}
		IPayPlugin pc;
		int n_pos;
		Iterator<IPayPlugin> i = plugins.iterator();
		while (i.hasNext()) {
			pc = i.next();
			n_pos = pc.getNativeSupportBitPos();
			if (n_pos < n_supports.length()) {
				StringBuffer sb = new StringBuffer(n_supports);
				sb.setCharAt(n_pos, '1');
				n_supports = sb.toString();
			}
		}
		return n_supports;
	}

	/**
	 * Returns 0 on an empty list, which makes the support string just "1".
	 */
	private static int getMaxNativeSupportNumber() {
		int result = 0;
		IPayPlugin pc;
		Iterator<IPayPlugin> i = plugins.iterator();
		while (i.hasNext()) {
			pc = i.next();
			if (result < pc.getNativeSupportBitPos()) {
				result = pc.getNativeSupportBitPos();
			}
		}
		return result;
	}

	protected void onCreate() {

	}

	protected void onStart() {

	}

	protected void onResume() {
		IPayPlugin pc;
		Iterator<IPayPlugin> i = plugins.iterator();
		while (i.hasNext()) {
			pc = i.next();
			pc.onPayCenterResume();
		}
	}

	protected void onPause() {
		IPayPlugin pc;
		Iterator<IPayPlugin> i = plugins.iterator();
		while (i.hasNext()) {
			pc = i.next();
			pc.onPayCenterPause();
		}
	}

	protected void onStop() {

	}

	protected void onDestroy() {

	}
}
