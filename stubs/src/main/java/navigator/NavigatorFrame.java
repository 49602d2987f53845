/* Stand-in for the Control Center navigator frame, the host that loads the plug-in (the host cannot be had here). */
package navigator;

import com.ibm.db2.tools.cc.navigator.CCExtension;
import com.ibm.db2.tools.cc.navigator.CCMenuAction;
import com.ibm.db2.tools.cc.navigator.CCObject;
import com.ibm.db2.tools.cc.navigator.CCToolbarAction;
import com.ibm.db2.tools.cc.navigator.Separator;
import com.ibm.db2.tools.cc.navigator.SubMenuParent;

import db2_udb.DB2System;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Shows instance nodes (UWO type 3, z/OS type 47) with the context menus and toolbar buttons of the
 * plug-ins in tools/db2plug.zip, a status line and a progress bar.
 * Usage: NavigatorFrame tools-dir type:node-path[|protocol parms|user|password] ...
 */
public class NavigatorFrame extends JFrame {

	/**
	 * Unlike the Control Center, whose navigator is a tree of catalog objects, this stub shows
	 * only the instance nodes named on the command line, as a flat list with no children, and
	 * builds their context menus and toolbar buttons from every concrete extension class it finds
	 * in db2plug.zip.
	 */
	private final JLabel status = new JLabel(" ");
	private final JProgressBar progress = new JProgressBar();
	private final JToolBar toolbar = new JToolBar();
	private final DefaultListModel<Node> nodes = new DefaultListModel<Node>();
	private final JList<Node> tree = new JList<Node>(nodes);
	private final List<CCObject> objects = new ArrayList<CCObject>();

	private static class Node {
		int type;
		String path;
		DB2System system;

		public String toString() {
			return path + (type == 3 ? "  [UWO instance]" : "  [z/OS subsystem]");
		}
	}

	public NavigatorFrame(File tools, String[] nodeArgs) throws Exception {
		super("Control Center");
		for (int i = 0; i < nodeArgs.length; i++) {
			String[] parts = nodeArgs[i].split("\\|", -1);
			Node node = new Node();
			node.type = Integer.parseInt(parts[0].substring(0, parts[0].indexOf(':')));
			node.path = parts[0].substring(parts[0].indexOf(':') + 1);
			if (parts.length > 1)
				node.system = new DB2System(parts[1], parts.length > 2 ? parts[2] : null, parts.length > 3 ? parts[3] : null);
			nodes.addElement(node);
		}
		loadPlugins(new File(tools, "db2plug.zip"));
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
		});
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(status, BorderLayout.CENTER);
		bottom.add(progress, BorderLayout.EAST);
		progress.setVisible(false);
		getContentPane().add(toolbar, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(600, 400);
	}

	/** Loads every class of the archive through a loader of its own and creates the extensions. */
	private void loadPlugins(File archive) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] { archive.toURI().toURL() }, getClass().getClassLoader());
		ZipFile zip = new ZipFile(archive);
		try {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				String name = e.nextElement().getName();
				if (!name.endsWith(".class"))
					continue;
				Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
				if (CCExtension.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
					CCExtension extension = (CCExtension) c.newInstance();
					System.out.println("Navigator - loaded extension " + c.getName());
					CCObject[] found = extension.getObjects();
					if (found != null)
						objects.addAll(Arrays.asList(found));
					CCToolbarAction[] actions = extension.getToolbarActions();
					for (int i = 0; actions != null && i < actions.length; i++) {
						final CCToolbarAction action = actions[i];
						JButton button = new JButton(action.getIcon());
						button.setToolTipText(action.getHoverHelpText());
						button.addActionListener(ev -> action.actionPerformed(ev));
						toolbar.add(button);
					}
				}
			}
		} finally {
			zip.close();
		}
	}

	private void popup(MouseEvent e) {
		int index = tree.locationToIndex(e.getPoint());
		if (!e.isPopupTrigger() || index < 0)
			return;
		tree.setSelectedIndex(index);
		Node node = nodes.get(index);
		JPopupMenu menu = new JPopupMenu();
		for (CCObject object : objects)
			if (object.getType() == node.type)
				for (CCMenuAction action : object.getMenuActions())
					add(menu, action, node.path);
		menu.show(tree, e.getX(), e.getY());
	}

	private void add(Container menu, final CCMenuAction action, String path) {
		if (action instanceof Separator) {
			menu.add(new JPopupMenu.Separator());
		} else if (action instanceof SubMenuParent) {
			JMenu sub = new JMenu(action.getMenuText());
			for (CCMenuAction child : ((SubMenuParent) action).getSubMenuActions())
				add(sub, child, path);
			menu.add(sub);
		} else {
			JMenuItem item = new JMenuItem(action.getMenuText());
			item.setActionCommand(path);
			item.addActionListener(ev -> action.actionPerformed(ev));
			menu.add(item);
		}
	}

	public void showStatusInfo(String text) {
		status.setText(text);
		System.out.println("Navigator - status: " + text);
	}

	public void showProgressIndicator(String text, boolean on) {
		progress.setString(text);
		progress.setStringPainted(text != null);
		showProgressIndicator(on);
	}

	public void showProgressIndicator(boolean on) {
		progress.setIndeterminate(on);
		progress.setVisible(on);
		System.out.println("Navigator - progress " + (on ? "on" : "off"));
	}

	/** The catalog data of the selected node, or null. */
	public DB2System getCurrentSystem() {
		Node node = tree.getSelectedValue();
		return node == null ? null : node.system;
	}

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(() -> {
			try {
				new NavigatorFrame(new File(args[0]), Arrays.copyOfRange(args, 1, args.length)).setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
		});
	}
}
