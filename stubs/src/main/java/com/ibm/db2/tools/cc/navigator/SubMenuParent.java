/* Stand-in for the Control Center navigator API that loads the plug-in (the host cannot be had here). */
package com.ibm.db2.tools.cc.navigator;

/** A menu action that opens a submenu. */
public interface SubMenuParent {
	CCMenuAction[] getSubMenuActions();
}
