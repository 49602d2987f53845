/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.wizard.swing;

import com.installshield.wizard.WizardUI;

import javax.swing.JFrame;

/** The Swing user interface: a frame, shown while the wizard runs. */
public class SwingWizardUI extends WizardUI {
	private JFrame frame;

	public JFrame getCustomFrame() {
		if (frame == null) {
			frame = new JFrame("Installer");
			frame.setSize(500, 300);
			frame.setVisible(true);
		}
		return frame;
	}
}
