/* Stand-in for the Control Center navigator API that loads the plug-in (the host cannot be had here). */
package com.ibm.db2.tools.cc.navigator;

/** A menu action that asks for a slot in the host's menu. */
public interface Positionable {
	int getPosition();
}
