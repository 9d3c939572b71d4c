/*
 * Checks PayPluginManager's static plugin registry and PaycenterActivity's URL parameter parser.
 * The plugins are dynamic proxies that report a channel and a bit position and record every other
 * call in launched, so the test can see which plugin launchChannel reached. The registry is static
 * and shared, so the first test empties it before and after it runs.
 */
package com.welteno;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.fenratro.start.HostRunner;

@RunWith(HostRunner.class)
public class PayRulesTest {
	/**
	 * Each entry is the channel and the first argument of one recorded call, such as "B
	 * price_id=1".
	 */
	final List<String> launched = new ArrayList<>();

	IPayPlugin plugin(String channel, int bit) {
		// Any method but getChannelId and getNativeSupportBitPos is recorded and returns null.
		return (IPayPlugin) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IPayPlugin.class },
				(proxy, method, args) -> method.getName().equals("getChannelId") ? channel
						: method.getName().equals("getNativeSupportBitPos") ? (Object) bit
						: launched.add(channel + " " + args[0]) ? null : null);
	}

	@Test
	public void supportStringMarksEachChannelsBitAndLaunchReachesOnlyTheMatchingChannel() {
		PayPluginManager.plugins.clear();
		// With nothing registered the string is just "1", position 0 being set in every case.
		assertEquals("1", PayPluginManager.getNativeSupportString());
		PayPluginManager.register(plugin("A", 3));
		PayPluginManager.register(plugin("B", 5));
		// Bits 3 and 5 set those positions counted from the left, with 0 already set: 1 0 0 1 0 1,
		// six characters as the highest bit is 5.
		assertEquals("100101", PayPluginManager.getNativeSupportString());
		new PayPluginManager().launchChannel("B", "price_id=1");
		// A null channel matches no plugin, so only the B launch is recorded.
		new PayPluginManager().launchChannel(null, "price_id=2");
		assertEquals(List.of("B price_id=1"), launched);
		PayPluginManager.plugins.clear();
	}

	@Test
	public void urlParametersAreDecodedAndEmptyKeysOrValuelessPairsDropped() {
		// Built but not created, since the parser needs no lifecycle.
		PaycenterActivity activity = Robolectric.buildActivity(PaycenterActivity.class).get();
		Map<String, String> expected = new HashMap<>();
		expected.put("channel_id", "UPMP_NATIVE");
		expected.put("user name", "bob & ann");
		// "+" becomes a space and %26 becomes "&"; "price_id" with no "=" and "=x" with an empty
		// key are dropped.
		assertEquals(expected, activity.getUrlParameters("channel_id=UPMP_NATIVE&user+name=bob+%26+ann&price_id&=x"));
	}
}
