/*
 * Installs against a seeded DB2 and compares the batch scripts written under bin with the exact
 * expected text, down to CRLF line ends, quoting and class path order. The agent's uninstall must
 * then remove all four of its scripts.
 */
package com.ibm.db2pm.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The startup scripts of the client and the agent: their sections and class paths. */
public class StartupScriptTest extends HostTestSupport {

	/**
	 * Absolute path of a file below the install folder, in the form it takes inside the scripts.
	 */
	private String path(String relative) {
		return new File(install, relative).getPath();
	}

	@Test
	public void theClientScriptStartsTheEditionWithTheDB2AndVisualExplainClasspath() throws Exception {
		seed(BROWSER + db2Keys("ESE", "8"), true);
		// EDITION_BPA=true makes the client script db2bpa.bat, which starts the Buffer Pool
		// Analyzer main class.
		assertEquals(0, run(CLIENT, "install", "EDITION_BPA=true"));
		// The client jars come first, then DB2's java archives and db2ve.jar from tools; the
		// readme.txt that seed puts in java is left out.
		String classpath = path("lib/client.jar") + ";" + path("lib/help.jar") + ";" + new File(db2, "java/db2java.zip") + ";"
				+ new File(db2, "java/db2jcc.jar") + ";" + new File(db2, "tools/db2ve.jar");
		assertEquals("@echo off\r\nrem Buffer Pool Analyzer Client\r\n\"" + path("jre/bin/javaw.exe") + "\" -cp \"" + classpath
				+ "\" com.ibm.db2pm.bpa.framework.BpaMainFrame %*\r\n", read("bin/db2bpa.bat"));
	}

	@Test
	public void theAgentScriptsHaveTheSectionsOfTheirClasses() throws Exception {
		seed(BROWSER + db2Keys("ESE", "8"), true);
		assertEquals(0, run(AGENT, "install", "SERVICE_USER=db2"));
		// The console java.exe with e2e.jar and the two DB2 archives is shared by the agent and
		// service scripts; the configuration GUI below uses javaw.exe instead.
		String java = "\"" + path("jre/bin/java.exe") + "\" -cp \"" + path("e2e.jar") + ";" + new File(db2, "java/db2java.zip") + ";"
				+ new File(db2, "java/db2jcc.jar") + "\" ";

		assertEquals("@echo off\r\nrem Performance Expert Agent\r\n:run\r\n\"" + path("jre/bin/javaw.exe") + "\" -cp \"" + path("e2e.jar")
				+ ";" + new File(db2, "java/db2java.zip") + ";" + new File(db2, "java/db2jcc.jar") + "\" com.ibm.db2pm.e2e.ConfigGUI %*\r\n",
				read("bin/e2econfig.bat"));

		String agent = read("bin/e2e.bat");
		// Before its run section the agent script calls db2set and jumps away on errorlevel 9009,
		// or when DB2INSTANCE is empty.
		assertTrue(agent.contains("db2set DB2CONNECT_IN_APP_PROCESS=NO\r\nif errorlevel 9009 goto nodb2path\r\n\r\n"
				+ "if \"%DB2INSTANCE%\"==\"\" goto nodb2instance\r\n\r\n:run\r\n" + java + "com.ibm.db2pm.e2e.Agent %*\r\n"));
		assertTrue(agent.contains("\"" + path("jre/bin/jar.exe") + "\" xf %OLD_VERSION_FOLDER_NAME%\\%JAR_FILE_NAME%.jar\r\n"));
		assertTrue(agent.endsWith(":finish\r\n"));

		String service = read("bin/e2eservice.bat");
		assertTrue(service.contains("set E2E_HOMEDIR=%2\r\nshift\r\nshift\r\n:run\r\n" + java + "com.ibm.db2pm.e2e.AgentService %*\r\n"));
		assertTrue(service.endsWith("\r\n:done\r\nexit %errorlevel%\r\n\r\n"));

		String call = read("bin/e2ecall.bat");
		// The command script logs to %LOGFILE% and runs with e2e.jar alone, without the DB2
		// archives.
		assertTrue(call.contains("\r\n:run\r\necho " + text("MSG_STARTUP_AGENT_INVOKING_COMMAND") + "\r\necho "
				+ text("MSG_STARTUP_AGENT_INVOKING_COMMAND") + " >>%LOGFILE%\r\n\"" + path("jre/bin/java.exe") + "\" -cp \"" + path("e2e.jar")
				+ "\" com.ibm.db2pm.e2e.Command %* >>%LOGFILE%\r\nif errorlevel 9009 goto finish\r\n"));
		assertTrue(call.endsWith(":finish\r\necho " + text("MSG_STARTUP_AGENT_ENDED") + "\r\necho " + text("MSG_STARTUP_AGENT_ENDED")
				+ ">>%LOGFILE%\r\nexit 0\r\n\r\n"));

		assertEquals(0, run(AGENT, "uninstall"));
		assertFalse(new File(install, "bin/e2e.bat").exists() || new File(install, "bin/e2eservice.bat").exists()
				|| new File(install, "bin/e2econfig.bat").exists() || new File(install, "bin/e2ecall.bat").exists());
	}
}
