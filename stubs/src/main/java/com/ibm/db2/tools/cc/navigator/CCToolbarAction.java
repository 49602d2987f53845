/* Stand-in for the Control Center navigator API that loads the plug-in (the host cannot be had here). */
package com.ibm.db2.tools.cc.navigator;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/** A button on the navigator's toolbar. */
public interface CCToolbarAction {
	String getHoverHelpText();

	ImageIcon getIcon();

	void actionPerformed(ActionEvent event);
}
