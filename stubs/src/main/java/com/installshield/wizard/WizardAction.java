/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.wizard;

/** A bean that the wizard runs before the product is installed. */
public abstract class WizardAction extends WizardBean {
	public abstract void execute(WizardBeanEvent event);

	public abstract void build(WizardBuilderSupport support);
}
