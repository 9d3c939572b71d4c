/*
 * Checks that loadConfig reads the test app's config XML and language string into the static
 * fields, and that it returns false for a package with no such resource. A game activity in that
 * package then prints exit when it is created.
 */
package com.dorvivia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;

import com.dorvivia.util.config;
import com.fenratro.chs.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ConfigTest extends GameTest {
	public static class ElsewhereGame extends GameActivity {
		@Override
		public String getPackageName() {
			return "com.elsewhere";
		}
	}

	@Test
	public void configIsReadFromConfigXmlAndTheGameExitsWithoutIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(config.loadConfig(app));
		// These values come from the XML; LANGUAGE comes from the language string resource.
		assertTrue(config.ENABLE_PAYCENTER && config.ENABLE_FULLSCREEN && !config.ENABLE_PORTRAIT);
		assertEquals("fenratro_chs", config.PRODUCT);
		assertEquals("zh", config.LANGUAGE);
		assertEquals("http://localhost/update", config.SERVER_VALUE);
		assertEquals(app.getFilesDir().getPath() + "/update/", config.ROOT_UPDATE);
		assertFalse(config.loadConfig(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.elsewhere";
			}
		}));

		start();
		try {
			// start sets Device.exitThrows, so the game's exit surfaces as a RuntimeException,
			// which is swallowed here; only the printed exit line is checked.
			Robolectric.buildActivity(ElsewhereGame.class).create();
		} catch (RuntimeException exit) {
		}
		assertTrue(printed.toString().endsWith("exit\n"));
	}
}
