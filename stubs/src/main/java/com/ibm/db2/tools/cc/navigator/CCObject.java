/* Stand-in for the Control Center navigator API that loads the plug-in (the host cannot be had here). */
package com.ibm.db2.tools.cc.navigator;

/** Adds menu actions to the navigator nodes of one type. */
public interface CCObject {
	String getName();

	int getType();

	CCMenuAction[] getMenuActions();

	boolean isEditable();

	boolean isConfigurable();
}
