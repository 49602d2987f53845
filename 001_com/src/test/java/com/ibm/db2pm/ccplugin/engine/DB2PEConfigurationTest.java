/*
 * Checks how DB2PEConfiguration loads db2pm.prop and subsystems.xml from the home that
 * TestClient.configure writes. It also checks which state the configuration reports when one of
 * those files is missing.
 */
package com.ibm.db2pm.ccplugin.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.db2pm.ccplugin.TestClient;

import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DB2PEConfigurationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsBothSectionsWithTheirAttributes() throws Exception {
		TestClient.configure(tmp.getRoot(), 4711, "/opt/client", TestClient.SUBSYSTEMS);
		DB2PEConfiguration configuration = new DB2PEConfiguration(null);
		assertEquals(DB2PEConfiguration.CONFIG_LOADED, configuration.getState());
		assertEquals("4711", configuration.getProperties().getProperty("db2pm.port"));
		assertEquals(3, configuration.getUDBSystems().size());
		// Entries keep file order, so index 0 is PROD DB.
		Hashtable prod = (Hashtable) configuration.getUDBSystems().get(0);
		assertEquals("PROD DB", prod.get("name"));
		assertEquals("db2inst1", prod.get("i_instance_name"));
		assertEquals(2, configuration.getS390Systems().size());
		// Index 1 is DSN2, which is written with an upper-case SUBSYSTEM tag yet is still counted;
		// its empty attribute is left out.
		Hashtable dsn2 = (Hashtable) configuration.getS390Systems().get(1);
		assertEquals("LOC2", dsn2.get("location"));
		assertFalse(dsn2.containsKey("empty"));
	}

	@Test
	public void theStateTellsWhichFileIsMissing() throws Exception {
		// Port 0 makes configure skip db2pm.prop, and a null text below skips subsystems.xml; each
		// call also moves user.home to its own new folder.
		TestClient.configure(tmp.newFolder("none"), 0, null, TestClient.SUBSYSTEMS);
		assertEquals(DB2PEConfiguration.ERR_NO_PROP, new DB2PEConfiguration(null).getState());
		TestClient.configure(tmp.newFolder("props"), 4711, "/opt/client", null);
		assertEquals(DB2PEConfiguration.ERR_NO_CONF, new DB2PEConfiguration(null).getState());
	}
}
