/*
 * Tests the Control Center plug-in against the TestClient rule. That rule provides a home folder
 * with configuration and a port whose received commands are read with next(). RecordingPlugin
 * records message texts instead of showing dialogs, and returns whatever DB2System a test sets as
 * the selected system. Every accepted operation first sends "CC * RES" and then its own command,
 * which sent() checks in that order. waitIdle lets the plug-in's background work finish before
 * messages or commands are checked.
 */
package com.ibm.db2pm.ccplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.db2.tools.cc.navigator.CCMenuAction;
import com.ibm.db2.tools.cc.navigator.CCObject;
import com.ibm.db2.tools.cc.navigator.CCToolbarAction;
import com.ibm.db2.tools.cc.navigator.Separator;
import com.ibm.db2.tools.cc.navigator.SubMenuParent;
import com.ibm.db2pm.ccplugin.engine.Engine;
import com.ibm.db2pm.ccplugin.gui.V7InstanceAnchor;

import db2_udb.DB2System;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;

public class PluginTest {

	/** The plug-in as the navigator joins it, with the dialogs and the selected node's catalog data of a test. */
	static class RecordingPlugin extends Plugin {
		/**
		 * Synchronized because messages may be added by the plug-in's background work while the
		 * test thread reads the list.
		 */
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Null means no system is selected; only uwoNodesMatchOnHostAndInstance sets it.
		 */
		DB2System system;

		public void showMessage(String title, String message, int type) {
			messages.add(message);
		}

		protected DB2System getCurrentSystem() {
			return system;
		}
	}

	@Rule
	public TestClient client = new TestClient();
	private RecordingPlugin plugin = new RecordingPlugin();

	private static CCMenuAction item(CCMenuAction[] actions, String text) {
		for (int i = 0; i < actions.length; i++)
			if (text.equals(actions[i].getMenuText()))
				return actions[i];
		fail("no item " + text);
		// fail always throws, so this return only satisfies the compiler.
		return null;
	}

	private void select(CCMenuAction item, String node) throws Exception {
		// The node name reaches the menu item as the event's action command.
		item.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, node));
	}

	/** The command that follows the client's start. */
	private String sent() throws Exception {
		// "CC * RES" comes first, the same command the toolbar button sends on its own.
		assertEquals("CC * RES", client.next());
		String command = client.next();
		TestClient.waitIdle(plugin);
		return command;
	}

	private String perform(int operation, String node) throws Exception {
		plugin.performOperation(operation, node);
		return sent();
	}

	@Test
	public void toolbarButtonBringsTheRunningClientForward() throws Exception {
		CCToolbarAction[] actions = plugin.getToolbarActions();
		assertEquals(1, actions.length);
		assertNotNull(actions[0].getIcon());
		assertEquals(Messages.getString("TBACTION_HOOVER"), actions[0].getHoverHelpText());
		actions[0].actionPerformed(null);
		assertEquals("CC * RES", client.next());
		TestClient.waitIdle(plugin);
		assertEquals(Collections.emptyList(), plugin.messages);
	}

	@Test
	public void toolbarButtonStartsTheClientWhenNothingAnswers() throws Exception {
		int port = client.getPort();
		// Closing the client leaves nothing answering on the port, so the button has to run
		// bin/db2pe, which the script records by touching a marker file.
		client.close();
		File launcher = new File(client.home, "bin/db2pe");
		launcher.getParentFile().mkdirs();
		TestClient.write(launcher, "#!/bin/sh\ntouch \"$0.started\"\n");
		launcher.setExecutable(true);
		plugin.getToolbarActions()[0].actionPerformed(null);
		// Polls up to 100 times at 100 ms, which is 10 seconds, for the launcher to run.
		for (int i = 0; i < 100 && !new File(launcher.getPath() + ".started").exists(); i++)
			Thread.sleep(100);
		// Listening again on the same port lets the plug-in's request after the launch be
		// received.
		client.listen(port);
		assertEquals("CC * RES", client.next());
		TestClient.waitIdle(plugin);
		assertEquals(Collections.emptyList(), plugin.messages);
	}

	@Test
	public void toolbarButtonWarnsWhileBusyAndReportsAMissingConfigurationUntilItIsFixed() throws Exception {
		// The one-second delay keeps the first request busy, so the second click only yields
		// PLUGIN_PROGRESS_RUNNING.
		client.delay = 1000;
		plugin.getToolbarActions()[0].actionPerformed(null);
		plugin.getToolbarActions()[0].actionPerformed(null);
		assertEquals(Collections.singletonList(Messages.getString("PLUGIN_PROGRESS_RUNNING")), plugin.messages);
		assertEquals("CC * RES", client.next());
		TestClient.waitIdle(plugin);

		// Without db2pm.prop, a new plug-in reports the missing file and sends nothing within a
		// second. After configure writes the file again, the same plug-in reaches the client.
		new File(client.home, ".db2pev2/db2pm.prop").delete();
		RecordingPlugin unconfigured = new RecordingPlugin();
		unconfigured.getToolbarActions()[0].actionPerformed(null);
		TestClient.waitIdle(unconfigured);
		assertTrue(unconfigured.messages.contains(Messages.getString("ENGINE_PROP_NOTFOUND") + Messages.getString("ENGINE_CHECKINSTALLATION")));
		assertNull(client.commands.poll(1, TimeUnit.SECONDS));
		TestClient.configure(client.home, client.getPort(), client.home.getPath(), null);
		unconfigured.getToolbarActions()[0].actionPerformed(null);
		assertEquals("CC * RES", client.next());
	}

	@Test
	public void aFailingEngineCallEndsTheOperation() throws Exception {
		RecordingPlugin failing = new RecordingPlugin() {
			protected Engine getEngine() {
				return new Engine(this) {
					public boolean startDB2PerformanceExpert() {
						throw new IllegalStateException("engine failed");
					}
				};
			}
		};
		failing.getToolbarActions()[0].actionPerformed(null);
		TestClient.waitIdle(failing);
		// The second click must also end without any message. The running warning would be
		// recorded here if the failed call had left the operation open.
		failing.getToolbarActions()[0].actionPerformed(null);
		TestClient.waitIdle(failing);
		assertEquals(Collections.emptyList(), failing.messages);
	}

	@Test
	public void v8MenusShowThePanelOfTheNodesSubsystem() throws Exception {
		CCObject[] objects = plugin.getObjects();
		assertEquals(3, objects[0].getType());
		assertEquals(47, objects[1].getType());
		CCMenuAction[] menu = objects[0].getMenuActions();
		assertTrue(menu[0] instanceof Separator);
		assertEquals(Messages.getString("MENU_SHOW"), menu[1].getMenuText());
		CCMenuAction[] uwo = ((SubMenuParent) menu[1]).getSubMenuActions();
		// Ten items, with a separator at index 4.
		assertEquals(10, uwo.length);
		assertTrue(uwo[4] instanceof Separator);
		// The host and instance of "box1-db2inst1" select the configured subsystem whose name is
		// in the sent command.
		select(item(uwo, Messages.getString("MENU_STATISTICS")), "box1-db2inst1");
		assertEquals("CC PROD\\ DB STA * *", sent());

		CCMenuAction[] zos = ((SubMenuParent) objects[1].getMenuActions()[1]).getSubMenuActions();
		select(item(zos, Messages.getString("MENU_TRACE")), "SYS1-DSN1(LOC1)");
		assertEquals("CC DSN1 TRC * *", sent());
	}

	@Test
	public void v7MenusAreFlatItems() throws Exception {
		// V7 menus are four flat items whose texts are MENU_PREFIX formatted around the item name.
		CCMenuAction[] items = new V7InstanceAnchor(plugin, false).getMenuActions();
		assertEquals(4, items.length);
		String health = MessageFormat.format(Messages.getString("MENU_PREFIX"), new Object[] { Messages.getString("MENU_HEALTH") });
		select(item(items, health), "SYS1-DSN1(LOC1)");
		assertEquals("CC DSN1 GRA * *", sent());
	}

	@Test
	public void uwoNodesMatchOnHostAndInstance() throws Exception {
		plugin.system = new DB2System("TCPIP, host name=BOX2 , port=50000", " ", "");
		// The node's host part is "other", yet the command names TEST, so the selected system's
		// host BOX2 is what matched.
		assertEquals("CC TEST THD * *", perform(Plugin.UDBFLAG | Plugin.THREADS, "other-db2inst2"));
		plugin.system = null;
		assertEquals("CC PROD\\ DB SYSPARM * *", perform(Plugin.UDBFLAG | Plugin.SYSPARMINST, "box1-node(db2inst1)"));
		// A node with an empty instance part gets DEFAULT.
		assertEquals("CC DEFAULT EXC * *", perform(Plugin.UDBFLAG | Plugin.EXCEPTION, "box3-"));
	}

	@Test
	public void zosNodesMatchOnSubsystemThenLocation() throws Exception {
		// "dsn1" in lower case still matches DSN1, although location LOC9 is unknown. "SYSX-LOC2"
		// matches DSN2 through its location.
		assertEquals("CC DSN1 LOCK_RES * *", perform(Plugin.LOCKCONF, "SYS1-dsn1(LOC9)"));
		assertEquals("CC DSN2 LOCK_THD * *", perform(Plugin.LOCKTHD, "SYSX-LOC2"));
	}

	@Test
	public void aSavedChoiceIsUsedWhenNothingMatches() throws Exception {
		plugin.getEngine().getConfiguration().setPluginProperty("S390Assignment(SYSY-NOPE)", "DSN2");
		// A new plug-in is built after saving, so DSN2 must come from the stored S390Assignment
		// property.
		plugin = new RecordingPlugin();
		assertEquals("CC DSN2 COM * *", perform(Plugin.DB2COMMAND, "SYSY-NOPE"));
	}

	@Test
	public void noConfiguredSystemsGiveAnError() throws Exception {
		// Both subsystem lists are written with no systems. Each operation then yields one
		// message, the second being PLUGIN_NOCONFMESSAGE, and no command reaches the client.
		TestClient.configure(client.home, client.getPort(), client.home.getPath(), "<uwosubsystems a=\"1\">\n<zossubsystems a=\"1\">\n");
		plugin.performOperation(Plugin.UDBFLAG | Plugin.THREADS, "nowhere-inst");
		plugin.performOperation(Plugin.THREADS, "SYSY-NOPE");
		assertEquals(2, plugin.messages.size());
		assertEquals(Messages.getString("PLUGIN_NOCONFMESSAGE"), plugin.messages.get(1));
		assertNull(client.commands.poll(1, TimeUnit.SECONDS));
	}
}
