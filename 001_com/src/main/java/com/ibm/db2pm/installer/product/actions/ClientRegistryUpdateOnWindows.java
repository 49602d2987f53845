package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.product.AbstractRegistryUpdateOnWindows;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;

/**
 * The installer-settings are stored on a Windows system in its registry - this
 * is handled by this class.<br>
 * This class creates the values of PM under windows registry on install or
 * replace and removes them on uninstall.
 * 
 * 
 */
public class ClientRegistryUpdateOnWindows extends AbstractRegistryUpdateOnWindows
{

	/**
	 * The command for executing the Browser
	 */
	private String browserCommand = "";

	/**
	 * Constructor for ClientRegistryUpdateOnWindows.
	 */
	public ClientRegistryUpdateOnWindows()
	{
		super();
	}

	/**
	 * @see com.ibm.db2pm.installer.product.AbstractRegistryUpdateOnWindows#customInstall(com.installshield.product.ProductActionSupport)
	 */
	public void customInstall(ProductActionSupport support) throws ProductException, ServiceException
	{
		// delete version to overwrite it
		try
		{
			// Old keys are cleared first so values left by an earlier install or edition do not
			// survive. A failure, such as nothing to delete, is ignored.
			deleteAllKeys();
		}
		catch (ServiceException e)
		{
			// ignored
		}

		// The version keys are created before the values that are stored under the current
		// version.
		insertKeyVersion();
		insertKeyCurrentVersion();
		insertGUID();
		insertInstallDir();
		insertVersion();
		insertBrowser();
		insertEdition();
	}

	/**
	 * @see com.ibm.db2pm.installer.product.AbstractProductAction#customReplace(ProductAction,
	 *      ProductActionSupport)
	 */
	public void customReplace(ProductAction action, ProductActionSupport support) throws ProductException, ServiceException
	{
		// A replace simply repeats the install, which wipes and rewrites all keys.
		customInstall(support);
	}

	/**
	 * @see com.ibm.db2pm.installer.product.AbstractProductAction#customUninstall(com.installshield.product.ProductActionSupport)
	 */
	public void customUninstall(ProductActionSupport support) throws ProductException, ServiceException
	{
		// remove all registry keys of the product
		try
		{
			deleteAllKeys();
		}
		catch (ServiceException e)
		{
			// ignored
		}
	}

	/**
	 * Insert the browser program
	 */
	protected void insertBrowser() throws ServiceException
	{
		insertValueAtCurrentVersion("Browser", resolveString(browserCommand));
	}

	/**
	 * Insert the installation edition
	 */
	protected void insertEdition() throws ServiceException
	{
		String edition;
		// Same edition precedence as the property file update; the fallback is recorded as PE_MP.
		if (getVariable("EDITION_PE_ZOS").equals("true"))
			edition = "PE_ZOS";
		else if (getVariable("EDITION_PM").equals("true"))
			edition = "PM";
		else if (getVariable("EDITION_BPA").equals("true"))
			edition = "BPA";
		else
			edition = "PE_MP";
		insertValueAtCurrentVersion("Edition", edition);
	}

	/**
	 * @return Returns the browserCommand.
	 */
	public String getBrowserCommand()
	{
		return browserCommand;
	}

	/**
	 * @param browserCommand
	 *            The browserCommand to set.
	 */
	public void setBrowserCommand(String browserCommand)
	{
		this.browserCommand = browserCommand;
	}
}
