/*
 * Runs the CLIENT definition through install and uninstall on a seeded host, then checks what the
 * product beans leave behind. The browser command shows up in bin/db2pm.prop, the registry and the
 * log. The edition variables choose the launch script, product id, systems and registry edition.
 * Each test seeds host keys and calls run with the command and VARIABLE=value arguments. It then
 * reads the written files, registry values and captured output through the HostTestSupport
 * helpers.
 */
package com.ibm.db2pm.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/** The browser, edition and title choices, seen in what the product beans write. */
public class WizardBeansTest extends HostTestSupport {

	@Test
	public void theBrowserIsTheUnquotedHtmlOpenCommandOnWindows() throws Exception {
		seed(BROWSER + db2Keys("ESE", "8"), true);
		assertEquals(0, run(CLIENT, "install"));
		assertEquals("C:\\Program Files\\Web\\browser.exe", properties("bin/db2pm.prop").getProperty("browser"));
		assertEquals("C:\\Program Files\\Web\\browser.exe", registryValue(CURRENT, "Browser"));
		assertTrue(output.contains("[log msg] BrowserCheck: " + text("LOG_BROWSER", "C:\\Program Files\\Web\\browser.exe")));
	}

	@Test
	public void anUnquotedCommandIsKeptAndQuotedArgumentsAreDropped() throws Exception {
		// This must match the command text inside BROWSER exactly; otherwise replace changes
		// nothing and each case would still see the seeded quoted command.
		String quoted = "\"C:\\Program Files\\Web\\browser.exe\" -nohome";
		// Pairs of seeded command and expected browser: an unquoted command is written as it
		// stands, arguments and all, while a quoted one keeps only the path between the quotes.
		String[][] commands = { { "C:\\Web\\browser.exe -nohome", "C:\\Web\\browser.exe -nohome" },
				{ "\"C:\\Web\\browser.exe\" -url \"%1\"", "C:\\Web\\browser.exe" } };
		for (int i = 0; i < commands.length; i++) {
			seed(BROWSER.replace(quoted, commands[i][0]) + db2Keys("ESE", "8"), true);
			assertEquals(0, run(CLIENT, "install"));
			assertEquals(commands[i][1], properties("bin/db2pm.prop").getProperty("browser"));
		}
	}

	@Test
	public void noHtmlAssociationEndsTheInstall() throws Exception {
		seed(db2Keys("ESE", "8"), true);
		// Without the HTML association keys the run ends with code 1003, and the install folder is
		// never created.
		assertEquals(1003, run(CLIENT, "install"));
		assertTrue(output.contains(text("ERR_BROWSER") + "\n" + text("MSG_EXIT")));
		assertFalse(install.exists());
	}

	@Test
	public void elsewhereTheBrowserIsNetscape() throws Exception {
		// With installer.platform cleared, the Wizard reports UNIX unless os.name itself starts
		// with Windows, which is why this case expects netscape.
		System.clearProperty("installer.platform");
		seed(db2Keys("ESE", "8"), true);
		assertEquals(0, run(CLIENT, "install"));
		assertEquals("netscape", properties("bin/db2pm.prop").getProperty("browser"));
	}

	@Test
	public void theEditionSetsNameMainClassAndStartupInItsOrder() throws Exception {
		seed(BROWSER + db2Keys("ESE", "8"), true);
		// Each row holds the edition variable, display name, script base name, main class, product
		// id, systems and registry edition, in that order.
		String[][] editions = {
				{ "EDITION_NONE=true", "Performance Expert Client", "db2pe", "SystemOverview", "db2pe", "zos|uwo", "PE_MP" },
				{ "EDITION_PE_ZOS=true", "Performance Expert Client", "db2pe", "SystemOverview", "db2pe", "zos", "PE_ZOS" },
				{ "EDITION_PM=true", "Performance Monitor Client", "db2pm", "SystemOverview", "db2pm", "zos", "PM" },
				{ "EDITION_BPA=true", "Buffer Pool Analyzer Client", "db2bpa", "BpaMainFrame", "db2pe", "zos", "BPA" } };
		for (int i = 0; i < editions.length; i++) {
			String[] e = editions[i];
			// The second row also sets EDITION_PM, so PE_ZOS still winning shows the order in
			// which editions are checked. The other rows add EDITION_OTHER, which none of their
			// expectations depend on.
			assertEquals(0, run(CLIENT, "install", e[0], i == 1 ? "EDITION_PM=true" : "EDITION_OTHER=true"));
			String script = read("bin/" + e[2] + ".bat");
			assertTrue(script, script.startsWith("@echo off\r\nrem " + e[1] + "\r\n"));
			assertTrue(script, script.contains(e[3] + " %*\r\n"));
			assertEquals(e[4], properties("bin/db2pm.prop").getProperty("db2pm.product.id"));
			assertEquals(e[5], properties("bin/db2pm.prop").getProperty("db2pm.systems"));
			assertEquals(e[6], registryValue(CURRENT, "Edition"));
			assertTrue(output.contains(text("LOG_EDITION", e[1])));
			// Uninstalling after each row and checking that the script is gone keeps one edition's
			// script from being read by the next row's checks.
			assertEquals(0, run(CLIENT, "uninstall"));
			assertFalse(Files.exists(install.toPath().resolve("bin/" + e[2] + ".bat")));
		}
	}

	@Test
	public void theTitleOfTheSwingWizardFrameIsResolved() throws Exception {
		// installer.ui=swing makes the Wizard create a SwingWizardUI, and run prints that frame's
		// title once the install finishes.
		System.setProperty("installer.ui", "swing");
		seed(BROWSER + db2Keys("ESE", "8"), true);
		assertEquals(0, run(CLIENT, "install", "EDITION_PM=true"));
		assertTrue(output.contains("Frame title: Performance Monitor Client 2.2.0 - Installation\n"));
	}
}
