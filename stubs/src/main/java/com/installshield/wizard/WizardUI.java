/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.wizard;

/** The console user interface: messages are printed. */
public class WizardUI {
	public static final int WARNING = 1;
	public static final int ERROR = 2;

	public void displayUserMessage(String title, String message, int type) {
		System.out.println("=== " + title + " ===");
		System.out.println(message);
	}
}
