/*
 * Each tracked event goes to Log.i under the tag LogTrack, prefixed with the package name taken
 * from the context of the first getInstance call. Until getInstance has run, the static callbacks
 * log nothing, whatever config.ENABLE_TRACK holds.
 */
package com.dorvivia.util;

import android.content.Context;
import android.util.Log;

/**
 * 日志追踪: 开启 ENABLE_TRACK 时把会话事件和游戏行为逐条记入日志
 */
public class LogTrack {
	public static final String LOG_TAG = "LogTrack";

	private static LogTrack instance = null;
	private final String product;

	private LogTrack(Context context) {
		product = context.getPackageName();
	}

	public static LogTrack getInstance(Context context) {
		// Later contexts are ignored once the instance exists.
		if (instance == null) {
			instance = new LogTrack(context);
		}
		return instance;
	}

	private static void record(String event) {
		if (config.ENABLE_TRACK && instance != null) {
			Log.i(LOG_TAG, instance.product + " " + event);
		}
	}

	public static void startLogTrack() {
		record("session start");
	}

	public static void onStart() {
		record("start");
	}

	public static void onResume() {
		record("resume");
	}

	public static void onPause() {
		record("pause");
	}

	public static void onStop() {
		record("stop");
	}

	public static void trackAction(String action, String label, String value) {
		record("action " + action);
	}
}
