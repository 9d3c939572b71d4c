/*
 * Checks the NativeJsCall actions run through exec lines, the status callbacks of short sounds,
 * and the Ejecta canvas layout and teardown. The first two tests start the game through GameTest.
 * The Ejecta test starts the Device with its second argument true and reads the frame layout's
 * children directly.
 */
package com.dorvivia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivia.util.config;
import com.fenratro.start.Device;
import com.impactjs.ejecta.EjectaGLSurfaceView;

import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

/** J19 to J21: the NativeJsCall plugin and short sounds as Cordova hosts them, and the Ejecta canvas. */
public class HostedPartsTest extends GameTest {
	@Test
	public void nativeJsCallRunsTheEngineActions() throws Exception {
		DroidGame game = start();
		// The signature is the md5 of the device id, user and password, two empty fields and a
		// fixed salt, joined by commas; the exec argument "cb&bob&pw" puts the callback name
		// first.
		String sign = Utils.md5(Utils.getDeviceId(game) + ",bob,pw,,,SIGN_SALT_PLACEHOLDER");
		assertEquals("js: cb('" + sign + "');\nresult: OK synch\n", act("exec makesign \"cb&bob&pw\""));
		// makesign with no argument answers JSON_EXCEPTION and makes no callback.
		assertEquals("result: JSON_EXCEPTION synch\n", act("exec makesign"));
		assertTrue(act("exec brow \"http://a.example/\"").contains("start: com.dorvivia.engine.BrowActivity LANGUAGE=zh PARAMS=http://a.example/"));
		act("back");
		assertTrue(act("exec address \"sms\"").contains("start: android.intent.action.PICK"));
		assertEquals("result: OK synch\n", act("exec payment \"p\", \"bob\", \"ref9\", \"alipay\""));
		// Only the last three payment arguments are checked: user, referral code and channel,
		// stored on the game's native call object.
		assertEquals(List.of("bob", "ref9", "alipay"), List.of(game.mNativeCall.payment_user,
				game.mNativeCall.payment_refercode, game.mNativeCall.payment_channel));
		// The three named actions answer OK with synch, while an unknown action answers OK without
		// it.
		assertEquals("result: OK synch\nresult: OK synch\nresult: OK synch\nresult: OK\n",
				act("exec resetbadge", "exec tapjoy", "exec sysupdate", "exec other"));
	}


	@Test
	public void shortSoundsLoadAndPlayWithThePagesStatus() throws Exception {
		start();
		String status = "js: cordova.require('cordova/plugin/Media').onStatus(";
		// A loaded sound gets one status call on load and one on play, and playing an id that was
		// never loaded still gets a status call.
		assertEquals(status + "\"boom\", 1, 4);\n" + status + "\"boom\", 1, 1);\n" + status + "\"never\", 9, 1);\n",
				act("sound load boom sounds/boom.ogg", "sound play boom", "sound play never"));
	}

	@Test
	public void ejectaCanvasLiesUnderTheTransparentWebViewUntilTheGameEnds() throws Exception {
		Device.exitThrows = true;
		// Passing true starts the game with the Ejecta canvas, without the static resets that
		// GameTest.start performs.
		device = Device.start(new PrintStream(printed, true), true);
		DroidGame game = device.game;
		ViewGroup frame = game.findViewById(R.id.com_dorvivia_engine_frameLayout1);
		EjectaGLSurfaceView ejecta = (EjectaGLSurfaceView) frame.getChildAt(0);
		// The canvas is the first child of two, under the WebView; the WebView and its parent both
		// have transparent backgrounds.
		assertEquals(2, frame.getChildCount());
		assertEquals(DroidGame.ejectaWidth, ejecta.getLayoutParams().width);
		assertEquals(DroidGame.ejectaHeight, ejecta.getLayoutParams().height);
		assertEquals(Color.TRANSPARENT, shadowOf(game.getWebView()).getBackgroundColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) ((View) game.getWebView().getParent()).getBackground()).getColor());
		// boot.js also tells the page that Ejecta is on.
		assertTrue(Utils.readFileData(config.ROOT_UPDATE + "data/boot.js").contains("window._enable_ejecta=true;"));
		assertFalse(ejecta.getRenderer() == null);
		game.finish();
		act("wait 0");
		// Finishing the game and letting pending work run clears the renderer.
		assertNull(ejecta.getRenderer());
	}
}
