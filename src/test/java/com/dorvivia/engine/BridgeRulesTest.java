/*
 * Checks three helpers the page bridge uses. The first is reflective method lookup across a class
 * and its parent. The second is the in-app browser's rewriting of help links. The third is the
 * device id built from the phone id, the Wi-Fi MAC or a saved random value.
 */
package com.dorvivia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dorvivia.util.config;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.fenratro.start.HostRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the page bridge rests on. */
@RunWith(HostRunner.class)
public class BridgeRulesTest {
	static class Base {
		List<String> calls = new ArrayList<>();

		/**
		 * Private and declared in the parent, so the invoke test shows the lookup reaching a
		 * parent's private method from a Sub instance.
		 */
		private void inherited() {
			calls.add("inherited");
		}
	}

	static class Sub extends Base {
		void declared() {
			calls.add("declared");
		}
	}

	@Test
	public void invokeFindsDeclaredAndInheritedMethods() throws Exception {
		Sub sub = new Sub();
		Utils.invokeParentOrSubclassMethod(sub, "declared", null, null);
		Utils.invokeParentOrSubclassMethod(sub, "inherited", null, null);
		// An unknown name surfaces as NoSuchMethodException and records no call.
		assertThrows(NoSuchMethodException.class, () -> Utils.invokeParentOrSubclassMethod(sub, "unknown", null, null));
		assertEquals(List.of("declared", "inherited"), sub.calls);
	}

	@Test
	public void browserCheckAddsLanguageAndProductToHelpPages() {
		Intent intent = new Intent().putExtra("PARAMS", "http://a.example/").putExtra("LANGUAGE", "en").putExtra("PRODUCT", "p1");
		BrowActivity brow = Robolectric.buildActivity(BrowActivity.class, intent).setup().get();
		// A help URL with no query gets "?&" before _l and _p. One with a query gets them appended
		// after "&". One already carrying _l and _p is left as it is, and a non-help URL is
		// unchanged.
		assertEquals("http://a.example/help?&_l=en&_p=p1", brow.check("http://a.example/help"));
		assertEquals("http://a.example/help?x=1&_l=en&_p=p1", brow.check("http://a.example/help?x=1"));
		assertEquals("http://a.example/help?_l=de&_p=p2", brow.check("http://a.example/help?_l=de&_p=p2"));
		assertEquals("http://a.example/news", brow.check("http://a.example/news"));
		// The empty URL comes back empty, and the activity reports finishing after it.
		assertEquals("", brow.check(""));
		assertTrue(brow.isFinishing());
	}

	@Test
	public void deviceIdComesFromPhoneMacOrASavedRandomId() {
		Application app = RuntimeEnvironment.getApplication();
		// Both flags are static and shared across tests, so they are set here; the last line
		// resets OLD_GAME_SUPPORT.
		config.OLD_GAME_SUPPORT = false;
		config.DEBUG = false;
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("12:34:56:78:9a:bc");
		// With a MAC and no readable phone id, the id is "droid-" plus the md5 of the MAC without
		// colons followed by md5("ifree"); "12:34:56:78:9a:bc" is hashed as "123456789abc".
		assertEquals("droid-" + Utils.md5("123456789abc" + Utils.md5("ifree")), Utils.getDeviceId(app));

		shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
		String random = Utils.getDeviceId(app);
		// Without a MAC, a random value is saved under macRandom in the macdata preferences, so
		// the second call gives the same id.
		assertEquals(random, Utils.getDeviceId(app));
		String saved = app.getSharedPreferences("macdata", Context.MODE_PRIVATE).getString("macRandom", "");
		assertEquals("droid-" + Utils.md5(saved + Utils.md5("ifree")), random);

		// Once phone state can be read, the phone's device id is used in place of the MAC.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35012");
		assertEquals("droid-" + Utils.md5("35012" + Utils.md5("ifree")), Utils.getDeviceId(app));
		config.OLD_GAME_SUPPORT = true;
		// With OLD_GAME_SUPPORT the id takes the other form, and here "35012" gives
		// "android-350120000".
		assertEquals("android-350120000", Utils.getDeviceId(app));
		config.OLD_GAME_SUPPORT = false;
	}
}
