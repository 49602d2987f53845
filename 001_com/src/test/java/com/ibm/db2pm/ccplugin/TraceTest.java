package com.ibm.db2pm.ccplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theTracePropertyWritesThePluginsLogToTheFile() throws Exception {
		File trace = new File(tmp.getRoot(), "trace.log");
		System.setProperty("db2pe.plugin.trace", trace.getPath());
		TestClient client = new TestClient(0);
		TestClient.configure(tmp.newFolder("home"), client.getPort(), "/nowhere", TestClient.SUBSYSTEMS);
		Plugin plugin = new Plugin();
		plugin.startPerformanceExpert();
		assertEquals("CC * RES", client.next());
		TestClient.waitIdle(plugin);
		String text = new String(Files.readAllBytes(trace.toPath()));
		assertTrue(text.contains("Plugin - startPerformanceExpert() called"));
		assertTrue(text.contains("Engine - Client accepted the command."));
		client.close();
	}
}
