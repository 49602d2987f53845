package com.ibm.db2pm.installer.wizard;

import com.ibm.db2pm.installer.InstallService;
import com.installshield.product.service.ProductService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.win32.Win32RegistryService;

/**
 * Base of the wizard actions: execute and build hand on to customExecute and customBuild; a
 * ServiceException is logged.
 */
public abstract class AbstractWizardAction extends WizardAction {

	/**
	 * Created on first use, one per action.
	 */
	private InstallService installService = null;

	public void execute(WizardBeanEvent evt) {
		try {
			customExecute(evt);
		} catch (ServiceException e) {
			// A ServiceException only reaches the log; the wizard goes on and nothing is shown to
			// the user. Other exceptions are not caught.
			logEvent(this, "err", e.toString());
		}
	}

	public void build(WizardBuilderSupport builder) {
		// Unlike execute, no exception is caught here.
		customBuild(builder);
	}

	public abstract void customExecute(WizardBeanEvent evt) throws ServiceException;

	public abstract void customBuild(WizardBuilderSupport builder);

	/**
	 * The platform code of the running system, 7 for Windows.
	 */
	protected int currentOS() {
		return getWizard().getPlatform();
	}

	/**
	 * The value of an installer variable, "" when it is not set.
	 */
	protected String getVariable(String name) {
		return resolveString("$V(" + name + ")");
	}

	protected InstallService getInstallService() {
		if (installService == null)
			installService = new InstallService(this);
		return installService;
	}

	protected Win32RegistryService getWin32RegistryService() throws ServiceException {
		// Looked up on each call rather than kept.
		return (Win32RegistryService) getService(Win32RegistryService.NAME);
	}

	protected ProductService getProductService() throws ServiceException {
		return (ProductService) getService(ProductService.NAME);
	}
}
