/*
 * Checks the command lines that Engine sends to the test client. Each operation first sends CC *
 * RES and then its panel command.
 */
package com.ibm.db2pm.ccplugin.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.db2pm.ccplugin.TestClient;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;

public class EngineTest {

	@Rule
	public TestClient client = new TestClient();
	private Engine engine = new Engine(null);

	@Test
	public void commandsEscapeSpacesAndBackslashesAndNameThePanel() throws Exception {
		engine.invokeOperation("A B\\C", 1, null, "LU");
		assertEquals("CC * RES", client.next());
		// A space becomes backslash-space, a backslash is doubled, and null arguments become *.
		assertEquals("CC A\\ B\\\\C THD * *", client.next());
		String[] panels = { "THD", "STA", "SYSPARM", "SYSPARMDB", "LOCK_RES", "LOCK_THD", "GRA", "EXC", "COM", "TRC" };
		for (int i = 0; i < panels.length; i++) {
			engine.invokeOperation("S", i + 1, "LOC 1", "LU");
			assertEquals("CC * RES", client.next());
			assertEquals("CC S " + panels[i] + " LOC\\ 1 LU", client.next());
		}
		// Operation 11 is past the panel table, so only the first command goes out.
		engine.invokeOperation("S", 11, null, null);
		assertEquals("CC * RES", client.next());
		assertNull(client.commands.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void aBusyClientIsAskedAgain() throws Exception {
		// ACCE answers CC * RES and BUSY answers the first panel command; the queue is then empty,
		// so the client answers ACCE and the panel command goes out exactly twice.
		client.answers.add("ACCE");
		client.answers.add("BUSY");
		engine.invokeOperation("S", 2, null, null);
		assertEquals("CC * RES", client.next());
		assertEquals("CC S STA * *", client.next());
		assertEquals("CC S STA * *", client.next());
	}
}
