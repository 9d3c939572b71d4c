/*
 * Stand-in for Cordova 1.x-2.x's CordovaWebViewClient: URLs the game hands up (tel:, mailto:, market: ...)
 * open in the app that shows them.
 */
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	protected final DroidGap ctx;

	public CordovaWebViewClient(DroidGap ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every URL, file: too, goes to an outside app here; Cordova keeps file: and whitelisted
		// URLs in the web view.
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
