/*
 * Checks the pay center against a started game. The tests cover the channel plugins loaded at
 * start, the initpaycenter parameters, the pay page URL and its close results, the UPMP channels
 * and the ALIPAY_NATIVE channel. PAGE holds the expected start of the pay page load line, and the
 * tests append the syscode and price id to it.
 */
package com.dorvivia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorvivia.util.config;
import com.welteno.IPayPlugin;
import com.welteno.PayPluginManager;
import com.welteno.Paycenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J15 to J18: the pay center, its page and its channels, against the paygate stand-in. */
public class PayCenterTest extends GameTest {
	/**
	 * PAGE ends with "navcode=", so a test appends the syscode directly after it.
	 */
	static final String PAGE = "load: https://paygate.example/web/nav.php?product_id=fenratro_chs&user_id=7&user_name=bob&lng=zh"
			+ "&sdk_version=1.1.0&n_supports=100100000000000000000000000000000010001&navcode=";

	@Test
	public void payCenterIsSetUpFromThePageWithTheChannelsOfPaychannelXml() throws Exception {
		DroidGame game = start();
		List<String> channels = new ArrayList<>();
		for (IPayPlugin plugin : PayPluginManager.plugins) {
			channels.add(plugin.getChannelId());
		}
		// The order follows the static plugin list filled at start.
		assertEquals(List.of("ALIPAY_NATIVE", "UPMP_NATIVE", "UPMP2_NATIVE"), channels);
		// Without user_name, initpaycenter shows the null params error.
		assertEquals("js: showInfo(' error: null params ');\n", act("js-call:initpaycenter?user_id=7&lng=zh"));
		act("js-call:initpaycenter?user_id=7&user_name=bob&lng=en");
		// lng comes from the call, en here, not from config.LANGUAGE, which is zh, and the user
		// code is the syscode.
		assertEquals(List.of("fenratro_chs", "7", "bob", "en", Utils.getSyscode(game)), List.of(Paycenter.getProductId(),
				Paycenter.getUserId(), Paycenter.getUserName(), Paycenter.getLng(), Paycenter.getUserCode()));
		config.ENABLE_PAYCENTER = false;
		// With the pay center switched off, only the page's loading panel is hidden.
		assertEquals("js: pnlLoading.hide()\n", act("js-call:initpaycenter?user_id=8&user_name=ann&lng=zh"));
	}

	@Test
	public void payPageOpensWithEveryFieldAndClosesWithTheResult() throws Exception {
		DroidGame game = start();
		String out = act("js-call:initpaycenter?user_id=7&user_name=bob&lng=zh", "js-call:paycenter?price_id=3");
		// The pay page URL is PAGE followed by the syscode and the price id taken from the call.
		assertTrue(out, out.contains("start: com.welteno.PaycenterActivity PARAMS=price_id=3\n" + PAGE + Utils.getSyscode(game) + "&price_id=3\n"));
		out = act("js-call:close?paysuccess");
		// paysuccess makes the page resync user info and passes the success result to
		// onPaycenterCallback.
		assertTrue(out, out.contains("js: resyncUserInfo();showInfo('Payment succeeded.');\njs: onPaycenterCallback({\"event\":\"pay\",\"result\":\"sucess\"})\n"));
		assertTrue(out, out.contains("finish: PaycenterActivity"));
		out = act("js-call:paycenter?price_id=5", "js-call:close?payfailed");
		assertTrue(out, out.contains("js: showInfo(\"Payment failed. <br> { unkown error }\");\njs: onPaycenterCallback({\"event\":\"pay\",\"result\":\"fail\"})\n"));
		// A close with no result still finishes the pay page, while onStop only shows a toast.
		assertTrue(act("js-call:paycenter?price_id=5", "js-call:close").contains("finish: PaycenterActivity"));
		assertTrue(act("js-call:paycenter?price_id=5", "js-call:onStop?").contains("toast: NOT Supported in Current Version"));
	}

	@Test
	public void unionPayChannelsStartPayActivityWithThePaygatesTradeNumber() throws Exception {
		start();
		String out = act("js-call:initpaycenter?user_id=7&user_name=bob&lng=zh", "js-call:paycenter?price_id=3",
				"js-call:payment?channel_id=UPMP_NATIVE&price_id=3");
		// The trade number here is the channel, user id and price id joined by hyphens, as
		// UPMP_NATIVE-7-3, and the pay activity finishes with result -1 and pay_result fail.
		assertTrue(out, out.contains("start: com.unionpay.uppay.PayActivity mode=00 tn=UPMP_NATIVE-7-3\nfinish: PayActivity result -1 pay_result=fail\n"));
		out = act("js-call:paycenter?price_id=4", "js-call:payment?channel_id=UPMP2_NATIVE&price_id=4");
		assertTrue(out, out.contains("start: com.unionpay.uppay.PayActivity mode=00 tn=UPMP2_NATIVE-7-4\n"));
		// With no price id, payment fails at once and no pay activity starts.
		out = act("js-call:paycenter?", "js-call:payment?channel_id=UPMP_NATIVE");
		assertTrue(out, out.contains("js: showInfo(\"Payment failed. <br> { unkown error }\");"));
		assertTrue(out, !out.contains("PayActivity mode"));
	}

	@Test
	public void alipayChannelShowsProgressAndTheUnpaidAnswerAsFailure() throws Exception {
		DroidGame game = start();
		String out = act("js-call:initpaycenter?user_id=7&user_name=bob&lng=zh", "js-call:paycenter?price_id=6",
				"js-call:payment?channel_id=ALIPAY_NATIVE&price_id=6");
		// A progress dialog with an empty title shows while paying, and the fail answer reaches
		// the page as single-quoted JSON.
		assertTrue(out, out.contains("dialog: : 正在支付"));
		assertTrue(out, out.contains("js: showInfo(\"Payment failed. <br> { unkown error }\");\njs: onPaycenterCallback({'event':'pay','result':'fail'})"));
		// After the wallet package is removed, payment still ends in a fail callback.
		shadowOf(game.getPackageManager()).removePackage("com.alipay.android.app");
		out = act("js-call:paycenter?price_id=6", "js-call:payment?channel_id=ALIPAY_NATIVE&price_id=6");
		assertTrue(out, out.contains("js: onPaycenterCallback({'event':'pay','result':'fail'})"));
	}
}
