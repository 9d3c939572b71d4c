/* Stand-in for Cordova 1.x-2.x's plugin base class: ctx is the running game. */
package org.apache.cordova.api;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;

public abstract class Plugin {
	public DroidGap ctx;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public boolean isSynch(String action) {
		return false;
	}

	public void sendJavascript(String statement) {
		ctx.loadUrl("javascript:" + statement);
	}
}
