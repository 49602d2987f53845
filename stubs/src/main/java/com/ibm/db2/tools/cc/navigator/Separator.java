/* Stand-in for the Control Center navigator API that loads the plug-in (the host cannot be had here). */
package com.ibm.db2.tools.cc.navigator;

/** Marks a menu action that is shown as a separator. */
public interface Separator {
}
