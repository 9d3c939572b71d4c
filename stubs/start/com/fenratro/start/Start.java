/*
 * The start: runs the game under Robolectric (see Device) and reads the page's actions from standard input,
 * one a line, printing what the app does.
 */
package com.fenratro.start;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

@RunWith(HostRunner.class)
public class Start {
	/** Runs the start, or the Robolectric class named in args (an example). */
	public static void main(String[] args) throws ClassNotFoundException {
		Result result = new JUnitCore().run(args.length > 0 ? Class.forName(args[0]) : Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.out.flush();
		Runtime.getRuntime().halt(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Device device = Device.start(System.out, Boolean.getBoolean("ejecta"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				device.act(line.trim());
			} catch (Exception e) {
				System.err.println("error: " + line + ": " + e);
			}
		}
	}
}
