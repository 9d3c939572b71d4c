package com.dorvivia.engine;

import com.fenratro.start.Device;
import com.welteno.PayPluginManager;
import com.welteno.Paycenter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.runner.RunWith;
import com.fenratro.start.HostRunner;

/** Starts the game as the start command does and keeps what it prints. */
@RunWith(HostRunner.class)
public abstract class GameTest {
	protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	protected Device device;

	protected DroidGame start() throws Exception {
		// Pay center, plugins and version state are static and survive the previous test, so they
		// are reset before each start.
		Device.exitThrows = true;
		Paycenter._paycenter = null;
		PayPluginManager.plugins.clear();
		DroidGame.versionInfo.setLength(0);
		DroidGame.serverVer = 0;
		device = Device.start(new PrintStream(printed, true), false);
		return device.game;
	}

	/** Acts on the lines and returns what the app printed meanwhile. */
	protected String act(String... lines) throws Exception {
		// Only output printed after this offset is returned, so earlier lines never leak into the
		// result.
		int from = printed.size();
		for (String line : lines) {
			device.act(line);
		}
		return printed.toString().substring(from);
	}
}
