/*
 * Stand-in for Cordova 1.x-2.x's DroidGap, the host activity of the web game (not served by any registry):
 * it holds the web view in root, loads URLs into it, and pauses and resumes it.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.impactjs.ejecta.EjectaGLSurfaceView;

public class DroidGap extends Activity {
	protected WebView appView;
	protected ViewGroup root;
	protected EjectaGLSurfaceView EjectaView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
		loadConfiguration();
	}

	protected void loadConfiguration() {
	}

	public void init(WebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
		appView = webView;
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		root.addView(appView, new LinearLayout.LayoutParams(-1, -1));
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	public void setRootViewMargin(int margin) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		params.topMargin = margin;
		params.bottomMargin = margin;
		root.setLayoutParams(params);
	}

	public void pause() {
		if (appView != null) {
			appView.onPause();
		}
	}

	public void resume() {
		if (appView != null) {
			appView.onResume();
		}
	}
}
