/* Stand-in for the Control Center navigator API that loads the plug-in (the host cannot be had here). */
package com.ibm.db2.tools.cc.navigator;

import java.awt.event.ActionEvent;

/** An entry of a node's context menu; the event's action command is the node path. */
public interface CCMenuAction {
	String getMenuText();

	void actionPerformed(ActionEvent event);
}
