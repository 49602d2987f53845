/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/** Base of the wizard and product beans: the wizard that runs them and what it offers. */
public class WizardBean {
	private Wizard wizard;
	private String beanId;

	public Wizard getWizard() {
		return wizard;
	}

	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	public WizardServices getServices() {
		return wizard.getServices();
	}

	public Object getService(String name) throws ServiceException {
		return getServices().getService(name);
	}

	public String resolveString(String text) {
		return wizard.resolveString(text);
	}

	public void logEvent(Object source, String type, String message) {
		getServices().logEvent(source, type, message);
	}
}
