/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.wizard;

/** Hands a running wizard bean its wizard and user interface. */
public class WizardBeanEvent {
	private final Wizard wizard;

	public WizardBeanEvent(Wizard wizard) {
		this.wizard = wizard;
	}

	public Wizard getWizard() {
		return wizard;
	}

	public WizardUI getUserInterface() {
		return wizard.getUI();
	}
}
