package com.ibm.db2pm.installer.product;

import com.ibm.db2pm.installer.InstallService;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.IOException;

/**
 * Base of the product actions: install, uninstall, replace and build hand on to their custom
 * methods. A ServiceException becomes a ProductException; an IOException in build is logged and
 * cancels the build.
 */
public abstract class AbstractProductAction extends ProductAction {

	/**
	 * Created on first use and then kept for the life of the action.
	 */
	private InstallService installService = null;

	public void install(ProductActionSupport support) throws ProductException {
		try {
			customInstall(support);
		} catch (ServiceException e) {
			// Every ServiceException becomes a ProductException with the fixed code 601 and the
			// exception's text; a ProductException passes through unchanged.
			throw new ProductException(601, "err", e.toString());
		}
	}

	public void uninstall(ProductActionSupport support) throws ProductException {
		try {
			customUninstall(support);
		} catch (ServiceException e) {
			throw new ProductException(601, "err", e.toString());
		}
	}

	public void replace(ProductAction oldAction, ProductActionSupport support) throws ProductException {
		try {
			customReplace(oldAction, support);
		} catch (ServiceException e) {
			throw new ProductException(601, "err", e.toString());
		}
	}

	public void build(ProductBuilderSupport support) {
		try {
			customBuild(support);
		} catch (IOException e) {
			// An IOException does not escape build: it is logged against this action and the build
			// is marked canceled instead.
			support.logEvent(this, "err", e.toString());
			support.setBuildCanceled(true);
		}
	}

	public abstract void customInstall(ProductActionSupport support) throws ProductException, ServiceException;

	public abstract void customUninstall(ProductActionSupport support) throws ProductException, ServiceException;

	public abstract void customReplace(ProductAction action, ProductActionSupport support) throws ProductException, ServiceException;

	public abstract void customBuild(ProductBuilderSupport support) throws IOException;

	/**
	 * The text of the key in the Client language bundle.
	 */
	protected String localizeString(String key) {
		// Null args, so the text comes back without MessageFormat processing.
		return getInstallService().localize(key, null);
	}

	/**
	 * The value of an installer variable, "" when it is not set.
	 */
	protected String getVariable(String name) {
		// E.g. the name CURRENT_STARTUP resolves "$V(CURRENT_STARTUP)".
		return resolveString("$V(" + name + ")");
	}

	/**
	 * The platform code of the running system, 7 for Windows.
	 */
	protected int currentOS() {
		return getWizard().getPlatform();
	}

	protected InstallService getInstallService() {
		if (installService == null)
			installService = new InstallService(this);
		return installService;
	}

	protected FileService getFileService() throws ServiceException {
		// Looked up on each call rather than kept.
		return (FileService) getService(FileService.NAME);
	}
}
