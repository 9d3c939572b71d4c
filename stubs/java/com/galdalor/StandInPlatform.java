/*
 * Stand-in for the third-party sign-in platform named in res/xml/thirdplatform.xml (a sign-in service
 * not in the project): no one is signed in and no update is forced; it answers through the game's callback.
 */
package com.galdalor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StandInPlatform implements ThirdPlatformImpl2 {
	public static final String LOG_TAG = "StandInPlatform";
	private ThirdPlatformCallback callback;

	private void answer(String event) {
		callback.onThirdPlatformCallback("{\"event\":\"" + event + "\",\"force\":\"false\",\"result\":\"0\"}");
	}

	public void initPlatform(String parms) {
		Log.i(LOG_TAG, "init " + parms);
	}

	public void startPlatform(Context context, ThirdPlatformCallback callback, int orient) {
		this.callback = callback;
	}

	public void login(String parms) {
		answer("login");
	}

	public void update(String parms) {
		answer("update");
	}

	public void message(String parms) {
		Log.i(LOG_TAG, "message " + parms);
	}

	public void onResume() {
		Log.i(LOG_TAG, "resume");
	}

	public void onPause() {
		Log.i(LOG_TAG, "pause");
	}

	public void enterPlatform() {
		Log.i(LOG_TAG, "enterPlatform");
	}

	public void finishPlatform() {
		Log.i(LOG_TAG, "finish");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "activity result " + requestCode);
	}

	public boolean onExit() {
		return false;
	}

	public void UserFeedback() {
		Log.i(LOG_TAG, "UserFeedback");
	}

	public void EnterAppBBS() {
		Log.i(LOG_TAG, "EnterAppBBS");
	}
}
