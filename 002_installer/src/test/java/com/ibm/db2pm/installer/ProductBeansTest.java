/*
 * Each test seeds the registry file and the DB2 folder, then runs the host on the client
 * definition, the agent definition or a small definition written on the spot. It checks exit
 * codes, files, registry values and printed output. Install and uninstall runs share the same
 * folders, so each later run sees what the earlier ones left.
 */
package com.ibm.db2pm.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** The plug-in install, property file, registry values and symbolic link of the client and agent. */
public class ProductBeansTest extends HostTestSupport {

	private static final String AGENT_KEY = "SOFTWARE\\IBM\\Performance Expert Agent\\CurrentVersion";

	@Test
	public void thePluginGoesIntoTheToolsOfAUsedDB2ForItsVersionAndLeavesEveryFolder() throws Exception {
		// Clears the Windows platform that setUp sets.
		System.clearProperty("installer.platform");
		seed(db2Keys("ESE", "7"), true);
		// The archive starts with one unrelated entry and owner-only permissions, so the test sees
		// both what the install adds and how it leaves the file mode.
		File archive = new File(db2, "tools/db2plug.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
		zip.putNextEntry(new ZipEntry("other/plugin.txt"));
		zip.close();
		Files.setPosixFilePermissions(archive.toPath(), PosixFilePermissions.fromString("rw-------"));
		assertEquals(0, run(CLIENT, "install"));
		ZipFile installed = new ZipFile(archive);
		// DB2 version 7 gets the V7 anchor class and not the V8 one.
		assertTrue(installed.getEntry("com/ibm/db2pm/ccplugin/gui/V7InstanceAnchor.class") != null);
		assertNull(installed.getEntry("com/ibm/db2pm/ccplugin/gui/V8InstanceAnchor.class"));
		installed.close();
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(archive.toPath())));
		// The path name now lists a new folder before the DB2 one, separated by a semicolon; the
		// uninstall still reaches the archive and leaves only the unrelated entry.
		write(registry, db2Keys("ESE", "7").replace("Name=" + db2, "Name=" + tmp.newFolder("old") + ";" + db2));
		assertEquals(0, run(CLIENT, "uninstall"));
		ZipFile left = new ZipFile(archive);
		assertEquals(1, left.size());
		left.close();
	}

	@Test
	public void anEditionWithItsFlagOffSkipsThePlugin() throws Exception {
		seed(BROWSER + db2Keys("ESE", "8"), true);
		// The definition holds only a check and the plug-in action, with the plug-in turned off
		// for the Performance Monitor edition.
		File definition = tmp.newFile("plugin.def");
		write(definition, "wizard check com.ibm.db2pm.installer.wizard.actions.ClientRequirementsCheckOnWindows\n"
				+ "product plugin com.ibm.db2pm.installer.product.actions.ClientCCPluginInstallAction\n  installOnPerformanceMonitor=false\n");
		// EDITION_PM=true skips the plug-in, while EDITION_BPA=true below installs it into the
		// same tools folder.
		assertEquals(0, run(definition.getPath(), "install", "EDITION_PM=true"));
		assertFalse(new File(db2, "tools/db2plug.zip").exists());
		assertEquals(0, run(definition.getPath(), "install", "EDITION_BPA=true"));
		assertTrue(new File(db2, "tools/db2plug.zip").exists());
	}

	@Test
	public void thePropertyFileGetsTheClientsSettings() throws Exception {
		seed(BROWSER + db2Keys("ESE", "8") + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\DB2 Visual Explain]\nPath=" + db2 + "\n", true);
		// A property already in the file survives the install.
		write(new File(install, "bin/db2pm.prop"), "kept=yes\n");
		assertEquals(0, run(CLIENT, "install"));
		Properties properties = properties("bin/db2pm.prop");
		assertEquals("yes", properties.getProperty("kept"));
		assertEquals(install.getPath(), properties.getProperty("db2pm.installdir"));
		assertEquals("yes", properties.getProperty("visualExplainv8.installed"));
		// visualExplain.location comes from the Visual Explain registry path; the UDB location is
		// the tools folder that holds db2ve.jar.
		assertEquals(db2.getPath(), properties.getProperty("visualExplain.location"));
		assertEquals("yes", properties.getProperty("visualExplainUDB.installed"));
		assertEquals(new File(db2, "tools").getPath(), properties.getProperty("visualExplainUDB.location"));
		// The uninstall removes the whole file, including the kept property.
		assertEquals(0, run(CLIENT, "uninstall"));
		assertFalse(new File(install, "bin/db2pm.prop").exists());

		File definition = tmp.newFile("properties.def");
		// A property file that does not exist makes the bean fail with exit 1 and code 601.
		write(definition, "product properties com.ibm.db2pm.installer.product.actions.ClientPropertyFileUpdate\n  propertyFile=missing.prop\n");
		assertEquals(1, run(definition.getPath(), "install"));
		assertTrue(output.contains("Product bean failed (601)"));
	}

	@Test
	public void theRegistryKeyIsClearedThenWritten() throws Exception {
		// A stale 1.0 subkey and a stale value under CurrentVersion; the install removes both.
		String stale = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Performance Expert Client\\1.0]\n[HKEY_LOCAL_MACHINE\\" + CURRENT + "]\nStale=yes\n";
		seed(BROWSER + db2Keys("ESE", "8") + stale, true);
		assertEquals(0, run(CLIENT, "install"));
		String text = new String(Files.readAllBytes(registry.toPath()));
		assertFalse(text.contains("Stale") || text.contains("Client\\1.0"));
		assertTrue(text.contains("[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Performance Expert Client\\2.2.0]"));
		assertEquals("7c1d4a6e-client", registryValue(CURRENT, "GUID"));
		assertEquals(install.getPath(), registryValue(CURRENT, "InstallDir"));
		assertEquals("2.2.0", registryValue(CURRENT, "Version"));

		// SERVICE_USER becomes the ServiceUser value, and SQLLIBDIR is the seeded DB2 folder.
		assertEquals(0, run(AGENT, "install", "SERVICE_USER=db2admin"));
		assertEquals("db2admin", registryValue(AGENT_KEY, "ServiceUser"));
		assertEquals(db2.getPath(), registryValue(AGENT_KEY, "SQLLIBDIR"));
		assertEquals("3e9b0f52-agent", registryValue(AGENT_KEY, "GUID"));
		assertEquals(0, run(AGENT, "uninstall"));
		assertFalse(new String(Files.readAllBytes(registry.toPath())).contains("Agent"));
	}

	@Test
	public void theSymbolicLinkIsMadeAndRemoved() throws Exception {
		seed(BROWSER, true);
		assertEquals(0, run(CLIENT, "install", "EDITION_PM=true"));
		assertEquals("bin/db2pm.bat", Files.readSymbolicLink(new File(install, "db2pm").toPath()).toString());
		assertEquals(0, run(CLIENT, "uninstall"));
		// NOFOLLOW_LINKS tests the link itself, since a plain exists() follows the link and
		// reports false when its target is gone.
		assertFalse(Files.exists(new File(install, "db2pm").toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
	}

	@Test
	public void theBuildRunsEveryBeansChecks() throws Exception {
		// The code root is relative to the working folder and points at the 001_com build output.
		System.setProperty("installer.CODEROOT", "../001_com/target");
		assertEquals(0, run(CLIENT, "build"));
		assertTrue(output.contains("ccplugininstaller.jar (") && output.contains("Build finished"));
		assertEquals(0, run(AGENT, "build"));
		System.clearProperty("installer.CODEROOT");
		assertEquals(1, run(CLIENT, "build"));
		assertTrue(output.contains("Build cancelled"));

		// Both beans lack a required setting, and both errors appear in one run's output.
		File definition = tmp.newFile("empty.def");
		write(definition, "product properties com.ibm.db2pm.installer.product.actions.ClientPropertyFileUpdate\n"
				+ "product link com.installshield.extras.product.UnixSymbolicLink\n  target=bin\n");
		assertEquals(1, run(definition.getPath(), "build"));
		assertTrue(output.contains("Property File not specified") && output.contains("Link Name field can not be null"));
	}
}
