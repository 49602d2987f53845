/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.product;

import com.installshield.wizard.WizardBean;

/** A bean that installs, replaces and uninstalls a part of the product. */
public abstract class ProductAction extends WizardBean {
	public abstract void install(ProductActionSupport support) throws ProductException;

	public abstract void uninstall(ProductActionSupport support) throws ProductException;

	public void replace(ProductAction oldAction, ProductActionSupport support) throws ProductException {
		install(support);
	}

	public abstract void build(ProductBuilderSupport support);

	/** The product this bean belongs to. */
	public Product getParentComponent() {
		return getWizard().getProduct();
	}
}
