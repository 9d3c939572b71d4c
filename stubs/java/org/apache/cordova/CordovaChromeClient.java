/* Stand-in for Cordova 1.x-2.x's CordovaChromeClient. */
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {
	public CordovaChromeClient(Context ctx) {
	}
}
