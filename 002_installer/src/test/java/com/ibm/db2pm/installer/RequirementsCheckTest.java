/*
 * Checks how the client and agent installs judge the DB2 found in the seeded registry. It covers
 * which editions and levels are used, which cases only warn with exit 0, and which end the install
 * with 1003.
 */
package com.ibm.db2pm.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class RequirementsCheckTest extends HostTestSupport {

	@Test
	public void aSupportedDB2IsFoundPrintedLoggedAndUsed() throws Exception {
		seed(BROWSER + db2Keys("ESE", "8"), true);
		assertEquals(0, run(CLIENT, "install"));
		// The level 8.1.0 joins Version 8 with the Release 1 and Modification 0 that db2Keys
		// always writes.
		assertTrue(output.contains("DB2 ESE, level 8.1.0, used: true\n  folder " + db2));
		assertTrue(output.contains("[log msg] ClientRequirementsCheckOnWindows: DB2 ESE, level 8.1.0, used: true"));
		assertTrue(new File(db2, "tools/db2plug.zip").isFile());
	}

	@Test
	public void theClientWarnsAboutAnUnsupportedDB2AndGoesOn() throws Exception {
		// No tools folder is laid out here, which is why the folder without tools line appears.
		seed(BROWSER + db2Keys("Runtime Client", "8"), false);
		assertEquals(0, run(CLIENT, "install"));
		assertTrue(output.contains(text("ERR_DB2_NOTSUP", "Runtime Client")));
		assertTrue(output.contains("folder without tools"));

		// Reseeding goes over the same folders; level 6 is below the 7 named in the warning, so no
		// plug-in is placed.
		seed(BROWSER + db2Keys("ESE", "6"), true);
		assertEquals(0, run(CLIENT, "install"));
		assertTrue(output.contains(text("ERR_DB2_VERSION", "Performance Expert Client", "7") + "\n" + text("MSG_DB2_VERSION_CLI")));
		assertTrue(output.contains("used: false"));
		assertFalse(new File(db2, "tools/db2plug.zip").exists());
	}

	@Test
	public void noDB2IsAWarningForTheClientAndAnErrorForTheAgent() throws Exception {
		seed(BROWSER, true);
		assertEquals(0, run(CLIENT, "install"));
		assertTrue(output.contains(text("MSG_DB2_MISSING_CLI")));
		assertTrue(output.contains("No DB2 found"));
		assertEquals(1003, run(AGENT, "install"));
		assertTrue(output.contains(text("MSG_DB2_MISSING_AGE")));
	}

	@Test
	public void aBlankEditionEndsBothInstallers() throws Exception {
		// A blank edition, and a missing one below, both end the install.
		seed(BROWSER + db2Keys(" ", "8"), true);
		assertEquals(1003, run(CLIENT, "install"));
		assertTrue(output.contains(text("ERR_DB2_ILLEGAL")));
		seed(BROWSER + db2Keys(null, "8"), true);
		assertEquals(1003, run(AGENT, "install"));
	}

	@Test
	public void anUnreadableLevelIsAWarningAndNoDB2IsUsed() throws Exception {
		// An unreadable Version puts the folder and the value name into the warning; a missing
		// Version for the agent only warns.
		seed(BROWSER + db2Keys("ESE", "eight"), true);
		assertEquals(0, run(CLIENT, "install"));
		assertTrue(output.contains(text("ERR_DB2_LEVEL", db2, "Version") + "\n" + text("MSG_DB2_GUESS_CLI")));
		assertFalse(new File(db2, "tools/db2plug.zip").exists());
		seed(BROWSER + db2Keys("ESE", null), true);
		assertEquals(0, run(AGENT, "install", "SERVICE_USER=db2"));
		assertTrue(output.contains(text("MSG_DB2_GUESS_AGE")));
	}

	@Test
	public void theUninstallGoesOnWithoutADB2() throws Exception {
		seed(BROWSER + db2Keys("ESE", "8"), true);
		assertEquals(0, run(CLIENT, "install"));
		// The registry loses its DB2 keys before the uninstall, which still removes the property
		// file but leaves the archive in the DB2 tools folder.
		write(registry, BROWSER);
		assertEquals(0, run(CLIENT, "uninstall"));
		assertFalse(new File(install, "bin/db2pm.prop").exists());
		assertTrue(new File(db2, "tools/db2plug.zip").isFile());
	}
}
