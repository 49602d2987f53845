/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.wizard;

/** Thrown by Wizard.exit: ends the run with the code; the host catches it. */
public class WizardExitException extends RuntimeException {
	private final int code;

	public WizardExitException(int code) {
		super("Wizard exit " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
