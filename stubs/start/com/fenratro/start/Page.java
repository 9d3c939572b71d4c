/*
 * The page's part in a web view (Robolectric's WebView runs no page): it reports each URL the app loads to
 * the Device and answers getTitle() with the title of the page last shown.
 */
package com.fenratro.start;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class Page extends ShadowWebView {
	@RealObject
	WebView view;
	String title;

	@Override
	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		Device.loaded(view, url);
	}

	@Override
	@Implementation
	protected void onPause() {
		super.onPause();
		Device.current.out.println("webview: paused");
	}

	@Override
	@Implementation
	protected void onResume() {
		super.onResume();
		Device.current.out.println("webview: resumed");
	}

	@Override
	@Implementation
	protected String getTitle() {
		return title;
	}
}
