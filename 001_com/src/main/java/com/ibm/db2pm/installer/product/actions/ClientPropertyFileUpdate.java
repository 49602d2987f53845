package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2VisualExplain;
import com.ibm.db2pm.installer.product.AbstractProductAction;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Writes browser, install directory, edition and Visual Explain settings into an existing
 * properties file below the install location.
 */
public class ClientPropertyFileUpdate extends AbstractProductAction
{
	/**
	 * The location of the properties file, which is changed
	 */
	private String propertyFile = "";

	/**
	 * The command to use for the Browser property
	 */
	private String browserCommand = "";

	/**
	 * Indicates that the file must be deleted on uninstall
	 */
	private boolean deleteFileOnUninstall = true;

	/**
	 * The contents of the property file
	 */
	private Properties properties = new Properties();

	/**
	 * Default constructor
	 */
	public ClientPropertyFileUpdate()
	{
		super();
	}

	/**
	 * @see com.ibm.db2pm.installer.product.AbstractProductAction#customBuild(com.installshield.product.ProductBuilderSupport)
	 */
	public void customBuild(ProductBuilderSupport support)
	{
		// An unset path is only logged at build time; the install will then fail when the file
		// check finds nothing.
		if (propertyFile.equals(""))
			support.logEvent(this, "err", "Property File not specified");
	}

	/**
	 * @see com.ibm.db2pm.installer.product.AbstractProductAction#customInstall(com.installshield.product.ProductActionSupport)
	 */
	public void customInstall(ProductActionSupport support) throws ProductException, ServiceException
	{
		support.getOperationState().setStatusDetail(localizeString("STX_PROPFILE"));
		resolvePropertyFile();
		// The file must already exist, because it is loaded and merged rather than created, and
		// keys not touched here are kept.
		if (!getFileService().fileExists(propertyFile))
			throw new ProductException(601, "err", "Property File not found!");
		browserCommand = resolveString(browserCommand);
		String installDir = resolveString("$PATH($P(absoluteInstallLocation))");
		String MonitoredSystems;
		String ProductID;
		// The order matters: PE_ZOS takes precedence, BPA reports product id db2pe, and only the
		// default edition monitors both "zos|uwo".
		if (getVariable("EDITION_PE_ZOS").equals("true"))
		{
			MonitoredSystems = "zos";
			ProductID = "db2pe";
		}
		else if (getVariable("EDITION_PM").equals("true"))
		{
			MonitoredSystems = "zos";
			ProductID = "db2pm";
		}
		else if (getVariable("EDITION_BPA").equals("true"))
		{
			MonitoredSystems = "zos";
			ProductID = "db2pe";
		}
		else
		{
			MonitoredSystems = "zos|uwo";
			ProductID = "db2pe";
		}
		try
		{
			// Store rewrites the file in Properties format, so existing comments in it are dropped.
			FileInputStream in = new FileInputStream(propertyFile);
			try
			{
				properties.load(in);
			}
			finally
			{
				in.close();
			}
			updateBrowserProperty(browserCommand);
			updateInstallDirectoryProperty(installDir);
			updateSystemProperty(MonitoredSystems);
			updateProductIdProperty(ProductID);

			DB2[] db2s = (DB2[]) getServices().getValue("DB2");
			// Visual Explain details are taken only for platform 7 with exactly one DB2; with
			// several DB2s they are recorded as absent.
			if ((currentOS() == 7) && (db2s.length == 1))
			{
				updateVisualExplainProperty(db2s[0].getVisualExplains()[0]);
			}
			else
			{
				// Passing null writes "no" for both Visual Explain kinds, but only on platform 7.
				updateVisualExplainProperty(null);
			}
			FileOutputStream out = new FileOutputStream(propertyFile);
			try
			{
				properties.store(out, null);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException ex)
		{
			throw new ProductException(601, "err", "Unable to change Property File!");
		}
		getInstallService().logEvent("LOG_PROPFILE", new String[] { propertyFile });
		support.getOperationState().setStatusDetail("");
	}

	/**
	 * @see com.ibm.db2pm.installer.product.AbstractProductAction#customReplace(ProductAction,
	 *      ProductActionSupport)
	 */
	public void customReplace(ProductAction action, ProductActionSupport support) throws ProductException
	{
		install(support);
	}

	/**
	 * @see com.ibm.db2pm.installer.product.AbstractProductAction#customUninstall(com.installshield.product.ProductActionSupport)
	 */
	public void customUninstall(ProductActionSupport support) throws ProductException, ServiceException
	{
		resolvePropertyFile();
		// Uninstall does not check that the file exists before deleting it.
		if (deleteFileOnUninstall)
			getFileService().deleteFile(propertyFile);
	}

	/**
	 * Overwrites the field with the resolved absolute path, for install and uninstall alike. An
	 * absolute name is kept as it is, so a second run on the same object finds the same file.
	 */
	private void resolvePropertyFile() throws ServiceException
	{
		propertyFile = resolveString(propertyFile);
		if (!getFileService().isAbsolute(propertyFile))
		{
			propertyFile = getFileService().createFileName(getParentComponent().getAbsoluteInstallLocation(), propertyFile);
		}
	}

	/**
	 * Update the browser property value.
	 */
	private void updateBrowserProperty(String browser)
	{
		properties.setProperty("browser", browser);
	}

	/**
	 * Update the installation directory property
	 */
	private void updateInstallDirectoryProperty(String installationLocation)
	{
		properties.setProperty("db2pm.installdir", installationLocation);
	}

	/**
	 * Update the system property
	 */
	private void updateSystemProperty(String systems)
	{
		properties.setProperty("db2pm.systems", systems);
	}

	/**
	 * Update the product id property
	 */
	private void updateProductIdProperty(String productID)
	{
		properties.setProperty("db2pm.product.id", productID);
	}

	/**
	 * Updates the VisualExplain properties for z/OS & DB2 UDB
	 * 
	 * @param ve
	 *            the DB2 VisualExplain definition
	 */
	private void updateVisualExplainProperty(DB2VisualExplain ve)
	{
		// visual EXplain can only be retrieved for Windows so we do not add
		// values for the other platforms
		if (currentOS() != 7)
			return;

		// Location keys are written only for the "yes" cases, so stale location values from an
		// earlier run can remain beside a "no".
		if (ve == null)
		{
			properties.setProperty("visualExplainv8.installed", "no");
			properties.setProperty("visualExplainUDB.installed", "no");
		}
		else
		{
			if (ve.isVisualExplainForZOS())
			{
				properties.setProperty("visualExplainv8.installed", "yes");
				properties.setProperty("visualExplain.location", ve.getLocationForZOS());
			}
			else
				properties.setProperty("visualExplainv8.installed", "no");

			if (ve.isVisualExplainForUDB())
			{
				properties.setProperty("visualExplainUDB.installed", "yes");
				properties.setProperty("visualExplainUDB.location", ve.getLocationForUDB());
			}
			else
				properties.setProperty("visualExplainUDB.installed", "no");
		}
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

	/**
	 * @return Returns the deleteFileOnUninstall.
	 */
	public boolean isDeleteFileOnUninstall()
	{
		return deleteFileOnUninstall;
	}

	/**
	 * @param deleteFileOnUninstall
	 *            The deleteFileOnUninstall to set.
	 */
	public void setDeleteFileOnUninstall(boolean deleteFileOnUninstall)
	{
		this.deleteFileOnUninstall = deleteFileOnUninstall;
	}

	/**
	 * @return Returns the propertyFile.
	 */
	public String getPropertyFile()
	{
		return propertyFile;
	}

	/**
	 * @param propertyFile
	 *            The propertyFile to set.
	 */
	public void setPropertyFile(String propertyFile)
	{
		this.propertyFile = propertyFile;
	}
}
