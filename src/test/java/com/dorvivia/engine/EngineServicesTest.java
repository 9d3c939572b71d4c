/*
 * Drives a started game through device lines and page calls to check local notification alarms,
 * nativeLoadFile, action tracking and third-party platform callbacks. Each act returns only what
 * was printed during it, so the asserts match line prefixes such as "notification:", "js:" and
 * "log:".
 */
package com.dorvivia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Base64;

import com.dorvivia.util.config;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** J11 to J14: notifications, native file loading, action tracking and the third-party platform. */
public class EngineServicesTest extends GameTest {
	@Test
	public void messagesSetAlarmsThatPostNotificationsUntilTheGameComesToFront() throws Exception {
		DroidGame game = start();
		long before = System.currentTimeMillis();
		// Three messages are scheduled and id 8 is cancelled, so only the alarms for ids 7 and 9
		// remain; putMessageWithUTC takes an absolute time, 90 seconds ahead here.
		act("droid.putMessage(60000, 7, \"Troops are back\")", "droid.putMessageWithUTC(" + (before + 90000) + ", 8, \"cancel me\")",
				"droid.cancelMessage(8)", "droid.putMessage(30000, 9, \"Harvest\", \"Crops are in\", true, true, true, false)");
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(2, alarms.size());
		// The later of the two alarms is id 7 at 60 seconds, since id 9 fires after 30 seconds.
		ScheduledAlarm troops = alarms.get(0).getTriggerAtMs() > alarms.get(1).getTriggerAtMs() ? alarms.get(0) : alarms.get(1);
		// The trigger lies between the schedule time plus 60000 ms and now plus 60000 ms, which
		// allows for the time spent scheduling.
		assertTrue(troops.getTriggerAtMs() >= before + 60000 && troops.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
		// The alarm intent's action ends with the message id 7.
		assertEquals("com.fenratro7", shadowOf(troops.operation).getSavedIntent().getAction());
		// Waiting 61000 ms with the screen off passes both trigger times; the notification for id
		// 9 also brings up a dialog.
		String out = act("screen off", "wait 61000", "ok", "screen on");
		assertTrue(out, out.contains("notification: 7 Fenratro: Troops are back\n"));
		assertTrue(out, out.contains("notification: 9 Harvest: Crops are in\n"));
		assertTrue(out, out.contains("dialog: Harvest: Crops are in [OK] [Cancel]\n"));
		assertTrue(out, out.contains("start: com.fenratro\n"));
		assertFalse(out, out.contains("cancel me"));
		// The notifications are cleared only after the game is started again.
		assertTrue(out, out.indexOf("notification: cleared") > out.indexOf("start: com.fenratro"));
	}

	@Test
	public void nativeLoadFileReadsBootSubPageAndCipheredFiles() throws Exception {
		start();
		Utils.writeFileData(config.ROOT_UPDATE + "sub.html", "<p>sub</p>");
		// The file under data is stored as Base64, and nativeLoadFile returns it decoded.
		Utils.writeFileData(config.ROOT_UPDATE + "data/game.js", Base64.encodeToString("var hp=3;".getBytes(), Base64.DEFAULT));
		String out = act("droid.nativeLoadFile(\"data/boot.js\")", "droid.nativeLoadFile(\"sub.html\")",
				"droid.nativeLoadFile(\"data/game.js\")", "droid.nativeLoadFile(\"gone.js\")");
		// boot.js returns the generated language and product globals; a missing file shows an info
		// message and returns an empty string.
		assertEquals("return: window._l=zh;window._p=fenratro_chs;\nreturn: <p>sub</p>\nreturn: var hp=3;\n"
				+ "js: showInfo(' load file gone.jsfailed. ');\nreturn: \n", out);
		assertEquals("secret text", Utils.decrypt(Utils.encrypt("secret text")));
	}

	@Test
	public void actionsAndLifecycleAreTrackedOnlyWhenEnabled() throws Exception {
		start();
		assertTrue(printed.toString().contains("log: LogTrack: com.fenratro session start\n"));
		assertTrue(printed.toString().contains("log: LogTrack: com.fenratro resume\n"));
		assertEquals("log: LogTrack: com.fenratro action tap_shop\n", act("js-call:actionTrack?tap_shop"));
		// With this static switch cleared, neither the action nor the screen-off lifecycle event
		// is logged.
		config.ENABLE_TRACK = false;
		assertFalse(act("js-call:actionTrack?tap_shop", "screen off").contains("LogTrack"));
	}

	@Test
	public void thirdPlatformAnswersReachThePageAndForcedUpdateExits() throws Exception {
		DroidGame game = start();
		assertTrue(printed.toString().contains("log: StandInPlatform: init app_id=fenratro\n"));
		String out = act("js-call:applyThirdPlatformAPI?{\"api\":\"login\"}", "js-call:applyThirdPlatformAPI?{\"api\":\"update\"}", "screen off", "screen on");
		assertTrue(out, out.contains("js: onThirdPlatformCallback({\"event\":\"login\",\"force\":\"false\",\"result\":\"0\"})\n"
				+ "js: onThirdPlatformCallback({\"event\":\"update\",\"force\":\"false\",\"result\":\"0\"})\n"));
		assertTrue(out, out.contains("log: StandInPlatform: pause\n") && out.contains("log: StandInPlatform: resume\n"));
		// A forced update answer from the platform opens a tips dialog on the next wait, and its
		// OK makes the game exit.
		game.onThirdPlatformCallback("{\"event\":\"update\",\"force\":\"true\"}");
		assertTrue(act("wait 0").contains("dialog: Tips: A new version is required. The game will exit. [OK]"));
		assertTrue(act("ok").contains("exit"));
	}
}
