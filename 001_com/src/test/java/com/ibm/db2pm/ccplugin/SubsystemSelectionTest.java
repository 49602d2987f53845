/*
 * Drives the subsystem selection dialog end to end. open() starts an operation on a spare thread
 * and polls until the dialog shows. The tests then work the dialog's table and buttons on the
 * event dispatch thread. Results are checked in two places: the commands the test client receives
 * and the ccplugin.prop file the plug-in writes into the rule's home.
 */
package com.ibm.db2pm.ccplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.db2pm.ccplugin.gui.SelectSubsystemDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;

/** The selection dialog that opens when no configured subsystem matches the node; it needs a display. */
public class SubsystemSelectionTest {

	/**
	 * Before each test the rule makes a temporary home, listens on a free local port, writes the
	 * configuration there and makes that folder user.home.
	 */
	@Rule
	public TestClient client = new TestClient();
	/**
	 * JUnit builds this with the test instance, which happens before the rule's before() writes
	 * the configuration.
	 */
	private final Plugin plugin = new Plugin();

	/** Starts the operation, as a menu item does, and returns the dialog it opens. */
	private SelectSubsystemDialog open(final int operation, final String node) throws Exception {
		// The spare thread keeps this one free to find the dialog and press its buttons while the
		// operation runs.
		new Thread() {
			public void run() {
				plugin.performOperation(operation, node);
			}
		}.start();
		// The sleep sits in the update clause, so the first look is immediate and the search ends
		// after 100 looks, about ten seconds.
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++)
				if (windows[w] instanceof SelectSubsystemDialog && windows[w].isShowing())
					return (SelectSubsystemDialog) windows[w];
		}
		throw new AssertionError("no dialog");
	}

	private static Component find(Container container, Class type, String text) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			// With a non-null text the match is cast to a button to read its label, so text suits
			// only button types; the search is depth first and returns the first match.
			if (type.isInstance(children[i]) && (text == null || text.equals(((AbstractButton) children[i]).getText())))
				return children[i];
			Component found = (children[i] instanceof Container) ? find((Container) children[i], type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static void press(final SelectSubsystemDialog dialog, final String key) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) find(dialog, AbstractButton.class, Messages.getString(key))).doClick();
			}
		});
		// Without an owner the dialog hangs on Swing's shared frame, which disposes all its windows
		// when it sees this one closed: let that happen before the next dialog is built.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	private Properties saved() throws Exception {
		Properties properties = new Properties();
		FileInputStream in = new FileInputStream(new File(client.home, ".db2pev2/ccplugin.prop"));
		properties.load(in);
		in.close();
		return properties;
	}

	@Test
	public void selectSavesTheChoiceForTheNodeAndCancelSendsNothing() throws Exception {
		final SelectSubsystemDialog dialog = open(Plugin.UDBFLAG | Plugin.THREADS, "nowhere-inst");
		// Row 1 picks TEST, the second UDB entry in TestClient.SUBSYSTEMS, as the commands below
		// show.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				((JTable) find(dialog, JTable.class, null)).setRowSelectionInterval(1, 1);
			}
		});
		press(dialog, "SELECTDLG_BTNSELECT");
		assertEquals("CC * RES", client.next());
		assertEquals("CC TEST THD * *", client.next());
		// Let the operation end so the saved assignment is in the file before it is read.
		TestClient.waitIdle(plugin);
		assertEquals("TEST", saved().getProperty("UDBAssignment(nowhere-inst)"));

		// Called on this thread because the saved assignment for the node means no dialog should
		// open.
		plugin.performOperation(Plugin.UDBFLAG | Plugin.STATISTICS, "nowhere-inst");
		assertEquals("CC * RES", client.next());
		assertEquals("CC TEST STA * *", client.next());
		TestClient.waitIdle(plugin);

		// An assignment to a subsystem that is absent from the configuration still brings up the
		// dialog.
		plugin.getEngine().getConfiguration().setPluginProperty("S390Assignment(SYSY-GONE)", "GONE");
		press(open(Plugin.THREADS, "SYSY-GONE"), "SELECTDLG_BTNCANCEL");
		TestClient.waitIdle(plugin);
		assertNull(client.commands.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void sizeAndColumnOrderAreKept() throws Exception {
		final SelectSubsystemDialog first = open(Plugin.THREADS, "SYSY-NOPE");
		// Moving column 2 to the front gives the model order 2,0,1, which is the saved value
		// checked below.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				((JTable) find(first, JTable.class, null)).getColumnModel().moveColumn(2, 0);
				first.setSize(500, 300);
			}
		});
		press(first, "SELECTDLG_BTNCANCEL");
		assertEquals("500,300", saved().getProperty("SelectDlgSize"));
		assertEquals("2,0,1", saved().getProperty("SelectDlgColOrderS390"));

		SelectSubsystemDialog second = open(Plugin.THREADS, "SYSY-NOPE");
		assertEquals(500, second.getWidth());
		assertEquals(2, ((JTable) find(second, JTable.class, null)).getColumnModel().getColumn(0).getModelIndex());
		press(second, "SELECTDLG_BTNCANCEL");
	}
}
