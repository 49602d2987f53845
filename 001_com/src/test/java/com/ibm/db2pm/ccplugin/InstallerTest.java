/*
 * Tests the plug-in installer on a temporary tools folder. Installing for version 8 or 7 writes
 * that version's plug-in classes into db2plug.zip and keeps entries that were already there.
 * Uninstalling removes only the plug-in's own entries, and deletes the archive when nothing else
 * is left. Bad input ends in an InstallerException that carries a return code. entries reads an
 * archive back as a map from entry name to bytes, which the assertions compare.
 */
package com.ibm.db2pm.ccplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerTest {

	private static final String ROOT = "com/ibm/db2pm/ccplugin/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Map<String, byte[]> entries(File archive) throws Exception {
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		ZipFile zip = new ZipFile(archive);
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			InputStream in = zip.getInputStream(entry);
			// The buffer is sized from the entry's recorded size, so each value holds the whole
			// entry.
			byte[] data = new byte[(int) entry.getSize()];
			// read may return fewer bytes than asked for, so the loop adds each count to n until
			// the buffer is full.
			for (int n = 0; n < data.length; n += in.read(data, n, data.length - n))
				;
			entries.put(entry.getName(), data);
		}
		zip.close();
		return entries;
	}

	@Test
	public void installKeepsForeignEntriesAndUninstallLeavesOnlyThem() throws Exception {
		File tools = tmp.newFolder("tools");
		File archive = new File(tools, "db2plug.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
		zip.putNextEntry(new ZipEntry("other/plugin.txt"));
		zip.write("foreign".getBytes());
		zip.close();

		// Version 8 and then version 7 are installed into the same archive. The second install
		// must replace the version-8 classes rather than add to them, and the foreign entry must
		// survive both.
		Installer.install(tools.getPath(), 8);
		Map<String, byte[]> v8 = entries(archive);
		assertEquals("foreign", new String(v8.get("other/plugin.txt")));
		assertTrue(v8.containsKey(ROOT + "gui/V8InstanceAnchor.class"));
		assertTrue(v8.containsKey(ROOT + "gui/MenuAnchor.class"));
		assertFalse(v8.containsKey(ROOT + "gui/V7InstanceAnchor.class"));
		// The packed messages.properties must match the test class path's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get(getClass().getResource("/" + ROOT + "resources/messages.properties").toURI())),
				v8.get(ROOT + "resources/messages.properties"));

		Installer.install(tools.getPath(), 7);
		Map<String, byte[]> v7 = entries(archive);
		assertEquals("foreign", new String(v7.get("other/plugin.txt")));
		assertTrue(v7.containsKey(ROOT + "gui/V7InstanceAnchor.class"));
		assertTrue(v7.containsKey(ROOT + "Plugin.class"));
		assertFalse(v7.containsKey(ROOT + "gui/V8InstanceAnchor.class"));
		assertFalse(v7.containsKey(ROOT + "gui/MenuAnchor.class"));
		assertFalse(v7.containsKey(ROOT + "gui/MenuSeparator.class"));

		Installer.uninstall(tools.getPath());
		// After uninstall, the foreign entry is the only name left.
		assertEquals(Collections.singleton("other/plugin.txt"), entries(archive).keySet());
	}

	@Test
	public void uninstallDeletesAnArchiveWithNothingElseLeft() throws Exception {
		File tools = tmp.newFolder("tools");
		// With no archive beforehand, install creates one; uninstall must then delete the file,
		// not leave an empty archive.
		Installer.install(tools.getPath(), 8);
		assertTrue(new File(tools, "db2plug.zip").isFile());
		Installer.uninstall(tools.getPath());
		assertFalse(new File(tools, "db2plug.zip").exists());
	}

	private static void assertCode(int code, String target, int version) {
		try {
			Installer.install(target, version);
			fail("no error " + code);
		} catch (InstallerException e) {
			assertEquals(code, e.getReturnCode());
		}
	}

	@Test
	public void errorsGiveTheirExitCodes() throws Exception {
		// Return codes: 11 for a missing target, 12 for a plain file, and 14 for version 9 in an
		// existing folder.
		assertCode(11, new File(tmp.getRoot(), "missing").getPath(), 8);
		assertCode(12, tmp.newFile("plain").getPath(), 8);
		assertCode(14, tmp.getRoot().getPath(), 9);
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The exit status can only be observed from another process, so a child JVM runs
		// Installer's main with the test class path and the single argument "one", and must exit
		// with 10.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Installer.class.getName(), "one")
				.start();
		assertEquals(10, process.waitFor());
	}
}
