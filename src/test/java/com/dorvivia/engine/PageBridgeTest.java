/*
 * Sends js-call lines and device events to a started game and checks what it prints. The tests
 * cover signatures, browser start and close results, outside links, contact picks, mute and pause,
 * back-key handling by page, and exit.
 */
package com.dorvivia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welteno.IPayPlugin;
import com.welteno.PayPluginManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J4 to J10: what the game page asks of the engine, from the start's lines. */
public class PageBridgeTest extends GameTest {
	@Test
	public void makesignSendsTheSignatureOrTheInvalidParameterText() throws Exception {
		DroidGame game = start();
		// The signature fields run device id, user, password, email, referral code, salt, while
		// the js-call gives callback, user, password, referral code, email.
		String sign = Utils.md5(Utils.getDeviceId(game) + ",bob,secret,bob@mail.example,ref7,SIGN_SALT_PLACEHOLDER");
		assertTrue(act("js-call:makesign?cb&bob&secret&ref7&bob@mail.example").contains("js: cb('" + sign + "');"));
		// A callback name with no fields shows the invalid-parameter message.
		assertTrue(act("js-call:makesign?cb").contains("js: showInfo('Invalid parameter.');"));
	}

	@Test
	public void browserOpensWithLanguageAndProductAndClosesWithItsResult() throws Exception {
		start();
		String out = act("js-call:brow?http://help.example/help.html", "js-call:close?paysuccess");
		assertTrue(out, out.contains("start: com.dorvivia.engine.BrowActivity LANGUAGE=zh PARAMS=http://help.example/help.html PRODUCT=fenratro_chs"));
		assertTrue(out, out.contains("load: http://help.example/help.html?&_l=zh&_p=fenratro_chs"));
		// paysuccess finishes the browser with result 2, payfailed with 1, and an empty brow URL
		// with 0.
		assertTrue(out, out.contains("finish: BrowActivity result 2"));
		assertTrue(act("js-call:url?http://news.example/a", "js-call:close?payfailed").contains("finish: BrowActivity result 1"));
		// A plain http line, not a js-call, also opens the browser.
		assertTrue(act("http://forum.example/", "back").contains("start: com.dorvivia.engine.BrowActivity LANGUAGE=zh PARAMS=http://forum.example/"));
		assertTrue(act("js-call:brow?").contains("finish: BrowActivity result 0"));
		out = act("js-call:brow?http://help.example/help.html", "js-call:onStop");
		// onStop only shows a toast and leaves the browser open.
		assertTrue(out, out.contains("toast: NOT Supported in Current Version") && !out.contains("finish: BrowActivity"));
	}

	@Test
	public void outsideLinksOpenInOtherApps() throws Exception {
		start();
		String out = act("js-call:openBrower?http://www.example.com", "js-call:openBrower", "js-call:showReview",
				"js-call:link", "tel:12345");
		// Five calls give four lines: openBrower without a URL opens the store page for the
		// package, and only one toast line appears for the two calls before the tel link.
		assertEquals("start: android.intent.action.VIEW http://www.example.com\n"
				+ "start: android.intent.action.VIEW market://details?id=com.fenratro\n"
				+ "toast: NOT Supported in Current Version\n"
				+ "start: android.intent.action.VIEW tel:12345\n", out);
	}

	@Test
	public void pickedContactReachesThePage() throws Exception {
		start();
		String out = act("js-call:address?sms", "pick Ann 555-1234 ann@mail.example");
		assertTrue(out, out.contains("start: android.intent.action.PICK content://com.android.contacts/contacts"));
		assertTrue(out, out.contains("js: addsms(\"Ann\",\"555-1234\");"));
		assertTrue(act("js-call:address?mail", "pick Bob 555-9 bob@mail.example").contains("js: addemail(\"Bob\",\"bob@mail.example\");"));
	}

	@Test
	public void muteAndScreenPauseAndResumeTheGame() throws Exception {
		start();
		assertEquals("sound: music muted\nsound: music unmuted\n", act("droid.setMute(true)", "droid.setMute(false)"));
		String out = act("screen off", "screen on");
		// Screen off pauses the WebView before screen on resumes it; a second screen on does not
		// pause it again.
		assertTrue(out, out.indexOf("webview: paused") < out.indexOf("webview: resumed"));
		assertFalse(act("screen on").contains("webview: paused"));
		device.game.finish();
		// Once pending work runs, finishing the game mutes the music.
		assertTrue(act("wait 0").contains("sound: music muted"));
	}

	@Test
	public void backKeyFollowsThePage() throws Exception {
		start();
		String out = act("page main", "droid.setCurrentView(\"f_city.html\")", "back", "ok", "back");
		// Two backs give two exit questions, and the ok between them leads to one shortcut dialog
		// and the install-shortcut broadcast.
		assertEquals(2, out.split("showYesNo\\('Are you sure you want to exit the game\\?'").length - 1);
		assertEquals(1, out.split("dialog: Tips: Add a shortcut").length - 1);
		assertTrue(out, out.contains("broadcast: com.android.launcher.action.INSTALL_SHORTCUT"));
		// With an empty view, back asks through the page's LNG text; on Emross it shows the city,
		// on another page it calls no show function, and on login it exits.
		assertTrue(act("droid.setCurrentView(\"\")", "back").contains("js: showYesNo(LNG.CONFIRM_EXIT,"));
		assertTrue(act("page Emross", "back").contains("js: showCity();"));
		assertFalse(act("page other", "back").contains("js: show"));
		assertTrue(act("page login", "back").contains("exit"));
	}

	@Test
	public void exitFinishesPlatformAndPayPluginsAndEndsTheProcess() throws Exception {
		start();
		List<String> calls = new ArrayList<>();
		// A proxy plugin records the name of each method called on it, so the exit can be seen
		// calling finishPlatform.
		PayPluginManager.plugins.add((IPayPlugin) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPayPlugin.class }, (proxy, method, args) -> calls.add(method.getName())));
		String out = act("droid.exit()");
		// The plugin list is static, so the proxy is removed before the asserts.
		PayPluginManager.plugins.remove(PayPluginManager.plugins.size() - 1);
		assertTrue(out, out.contains("exit") && out.contains("log: StandInPlatform: finish"));
		assertTrue(calls.contains("finishPlatform"));
		assertTrue(device.exited && device.game.isFinishing());
	}
}
