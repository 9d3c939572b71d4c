/*
 * Exercises updates against a temporary server folder that Servers.updateDir points at. It covers
 * full updates through sysupdate, stage updates through updateStage, the md5 list that picks
 * changed files, folder copying and the base version check. server() builds version 3, where only
 * a.html and data/b.js differ from the local files.
 */
package com.dorvivia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvivia.util.config;
import com.fenratro.start.Servers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J2 and J3 against the update-server stand-in, and the rules they rest on. */
public class UpdateTest extends GameTest {
	/** A server folder: version 3 with start.html unchanged (listed with the local md5), a.html new, data/b.js changed. */
	File server() throws Exception {
		File dir = Files.createTempDirectory("server").toFile();
		// server_ver.dat gives version 3 and its base URL; each md5 list entry is "md5,path;", and
		// md5.dat1 and md5.dat2 list the stage files.
		Utils.writeFileData(dir + "/server_ver.dat", "3,http://localhost/update/v3/;");
		Utils.writeFileData(dir + "/v3/start.html", "<title>not fetched</title>");
		Utils.writeFileData(dir + "/v3/a.html", "A");
		Utils.writeFileData(dir + "/v3/data/b.js", "B");
		Utils.writeFileData(dir + "/v3/s1.html", "S1");
		Utils.writeFileData(dir + "/v3/s2.html", "S2");
		String local = Utils.readFileData(config.ROOT_UPDATE + "md5.dat");
		// The copied first local entry keeps start.html unchanged, so its server copy is not
		// fetched; data/b.js and ver.dat get md5 1, and ver.dat is then skipped as a version file.
		Utils.writeFileData(dir + "/v3/md5.dat", local.substring(0, local.indexOf(';') + 1) + Utils.md5("A") + ",a.html;1,data/b.js;1,ver.dat;");
		Utils.writeFileData(dir + "/v3/md5.dat1", Utils.md5("S1") + ",s1.html;");
		Utils.writeFileData(dir + "/v3/md5.dat2", Utils.md5("S2") + ",s2.html;");
		// Clears the static versionInfo buffer, as GameTest.start does.
		DroidGame.versionInfo.setLength(0);
		return dir;
	}

	@Test
	public void newerServerVersionUpdatesChangedFilesAndOffersRestart() throws Exception {
		start();
		assertEquals("1,\n", Utils.readFileData(config.ROOT_UPDATE + "ver.dat"));
		Servers.updateDir = server();
		File missing = new File(Servers.updateDir, "v3/a.html");
		// With a.html missing on the server, the update does nothing visible: no dialog, no
		// a.html, and ver.dat still 1.
		missing.delete();
		assertFalse(act("page main", "js-call:sysupdate").contains("dialog:"));
		assertFalse(new File(config.ROOT_UPDATE + "a.html").exists());
		assertEquals("1,\n", Utils.readFileData(config.ROOT_UPDATE + "ver.dat"));
		Utils.writeFileData(missing.getPath(), "A");
		// Deleting boot.js shows the update writes it again with the product.
		new File(config.ROOT_UPDATE + "data/boot.js").delete();
		String out = act("page main", "js-call:sysupdate");
		assertTrue(out, out.contains("dialog: : The game has been updated. Restart now? [OK] [Cancel]"));
		assertEquals("A", Utils.readFileData(config.ROOT_UPDATE + "a.html"));
		assertEquals("B", Utils.readFileData(config.ROOT_UPDATE + "data/b.js"));
		// start.html keeps its local content because its md5 matched.
		assertTrue(Utils.readFileData(config.ROOT_UPDATE + "start.html").contains("<title>login</title>"));
		// No a.html is left under temp/ after the update.
		assertFalse(new File(config.ROOT_UPDATE + "temp/a.html").exists());
		assertEquals("3", Utils.readFileData(config.ROOT_UPDATE + "ver.dat"));
		assertTrue(Utils.readFileData(config.ROOT_UPDATE + "data/boot.js").contains("window._p='fenratro_chs'"));
		assertTrue(act("ok").contains("load: file://" + config.ROOT_UPDATE + "start.html"));
		// At version 3, a second sysupdate shows no dialog.
		assertFalse(act("page main", "js-call:sysupdate").contains("dialog:"));
	}

	@Test
	public void updateStageTakesStageFilesInOnce() throws Exception {
		start();
		Servers.updateDir = server();
		// Asking for stage 2 also takes in the stage 1 file and saves 2 as CURRENTSTAGE; asking
		// for stage 2 or 1 again shows nothing.
		assertTrue(act("page main", "js-call:updateStage?2").contains("The game has been updated."));
		assertEquals("S2", Utils.readFileData(config.ROOT_UPDATE + "s2.html"));
		assertEquals("S1", Utils.readFileData(config.ROOT_UPDATE + "s1.html"));
		assertEquals(2, Utils.saveStage.getInt("CURRENTSTAGE", 0));
		assertFalse(act("js-call:updateStage?2", "js-call:updateStage?1").contains("dialog:"));
	}

	@Test
	public void md5ListKeepsOnlyChangedFilesAndSkipsVersionFiles() throws Exception {
		start();
		Servers.updateDir = server();
		// getMD5FileList builds its URLs from serverURL, which is set directly here.
		DroidGame.serverURL = "http://localhost/update/v3/";
		Map<String, String> files = new TreeMap<>();
		for (Map.Entry<URL, File> entry : Utils.getMD5FileList(RuntimeEnvironment.getApplication()).entrySet()) {
			files.put(entry.getKey().toString(), entry.getValue().getPath());
		}
		// Each changed file maps from its server URL to the same path under ROOT_UPDATE's temp/;
		// start.html and ver.dat are left out.
		assertEquals(Map.of("http://localhost/update/v3/a.html", config.ROOT_UPDATE + "temp/a.html",
				"http://localhost/update/v3/data/b.js", config.ROOT_UPDATE + "temp/data/b.js"), files);
	}

	@Test
	public void copyFilesCopiesSubfoldersAndSkipsVersionAndMd5Files() throws Exception {
		File from = Files.createTempDirectory("from").toFile(), to = Files.createTempDirectory("to").toFile();
		for (String name : new String[] { "a.html", "sub/b.js", "ver.dat", "md5.dat", "server_ver.dat" }) {
			Utils.writeFileData(from + "/" + name, name);
		}
		// copyFiles skips the file named by PATH_LOCAL_SERVER_VER, as well as ver.dat and md5.dat.
		config.PATH_LOCAL_SERVER_VER = "server_ver.dat";
		assertTrue(Utils.copyFiles(from + "/", to + "/"));
		assertEquals("sub/b.js", Utils.readFileData(to + "/sub/b.js"));
		assertEquals("a.html", Utils.readFileData(to + "/a.html"));
		// readFileData returns null for these skipped files.
		assertNull(Utils.readFileData(to + "/ver.dat"));
		assertNull(Utils.readFileData(to + "/md5.dat"));
		assertNull(Utils.readFileData(to + "/server_ver.dat"));
	}

	@Test
	public void baseVersionIsCopiedWhenMissingOrOlderAndLocalVersionParses() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Update update = new Update(context, null);
		File ver = new File(context.getFilesDir(), "ver.dat");
		// isClear is true when ver.dat is missing or holds 0 and false for 1, and it stores the
		// parsed version in DroidGame.localVer.
		assertTrue(update.isClear(ver.getPath()));
		Utils.writeFileData(ver.getPath(), "0,");
		assertTrue(update.isClear(ver.getPath()));
		assertEquals(0, DroidGame.localVer);
		Utils.writeFileData(ver.getPath(), "1,\n");
		assertFalse(update.isClear(ver.getPath()));
		assertEquals(1, DroidGame.localVer);
	}
}
