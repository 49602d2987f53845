/*
 * Checks that naming a file in the db2pe.plugin.trace system property sends the plug-in's and the
 * engine's log lines to that file.
 */
package com.ibm.db2pm.ccplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

public class TraceTest {

	@Rule
	public TestClient client = new TestClient();

	@Test
	public void theTracePropertyWritesThePluginsLogToTheFile() throws Exception {
		File trace = new File(client.home, "trace.log");
		System.setProperty("db2pe.plugin.trace", trace.getPath());
		Plugin plugin = new Plugin();
		plugin.startPerformanceExpert();
		assertEquals("CC * RES", client.next());
		// Wait for the operation to end so its last log line is written before the file is read.
		TestClient.waitIdle(plugin);
		String text = new String(Files.readAllBytes(trace.toPath()));
		assertTrue(text.contains("Plugin - startPerformanceExpert() called"));
		assertTrue(text.contains("Engine - Client accepted the command."));
	}
}
