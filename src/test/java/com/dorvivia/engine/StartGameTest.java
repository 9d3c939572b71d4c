/*
 * Starts the game once and checks the start. It covers sensor landscape and full screen, the base
 * files copied under ROOT_UPDATE, and boot.js with language, product and WebView size. It also
 * covers the droid JavaScript interface, the start page load, and the syscode and version info
 * sent to that page.
 */
package com.dorvivia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorvivia.util.config;
import com.fenratro.chs.GameActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartGameTest extends GameTest {
	@Test
	public void startShowsSplashCopiesBaseVersionAndLoadsTheGame() throws Exception {
		DroidGame game = start();
		String out = printed.toString();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(new File(config.ROOT_UPDATE + "start.html").isFile());
		String boot = Utils.readFileData(config.ROOT_UPDATE + "data/boot.js");
		assertTrue(boot, boot.contains("window._l='zh';window._p='fenratro_chs';") && boot.contains("window.webviewsize="));
		assertNotNull(shadowOf(game.getWebView()).getJavascriptInterface("droid"));
		assertTrue(out, out.contains("load: file://" + config.ROOT_UPDATE + "start.html"));
		assertTrue(out, out.contains("js: var syscode = '" + Utils.getSyscode(game) + "'; var sysmac = '"));
		assertTrue(out, out.contains("displayVerInfo('20130301-1')"));
		ViewGroup frame = game.findViewById(R.id.com_dorvivia_engine_frameLayout1);
		// Without Ejecta the frame holds one child, a container whose first child is the WebView.
		assertEquals(1, frame.getChildCount());
		assertSame(game.getWebView(), ((ViewGroup) frame.getChildAt(0)).getChildAt(0));
		// An activity that is only built, not created, has no WebView yet.
		assertNull(Robolectric.buildActivity(GameActivity.class).get().getWebView());
	}
}
