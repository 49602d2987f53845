/* Stand-in for the Control Center navigator API that loads the plug-in (the host cannot be had here). */
package com.ibm.db2.tools.cc.navigator;

/** A plug-in: the navigator creates it and asks it for its node objects and toolbar actions. */
public interface CCExtension {
	CCObject[] getObjects();

	CCToolbarAction[] getToolbarActions();
}
