package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.ccplugin.Installer;
import com.ibm.db2pm.ccplugin.InstallerException;
import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2Location;
import com.ibm.db2pm.installer.product.AbstractProductAction;
import com.installshield.archive.AllArchiveFilter;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

/**
 * <p>
 * This action installs/uninstalls the DB2 Command Center plugin on each found
 * DB2 instance.
 * </p>
 * 
 */
public class ClientCCPluginInstallAction extends AbstractProductAction
{

	/**
	 * Indicates whether the Command Center should be updated in a Performance
	 * Expert
	 */
	private boolean installOnPerformanceExpert = true;

	/**
	 * Indicates whether the Command Center should be updated in a Performance
	 * Monitor
	 */
	private boolean installOnPerformanceMonitor = true;

	/**
	 * Indicates whether the Command Center should be updated in a Buffer pool
	 * Analyzer
	 */
	private boolean installOnBufferPoolAnalyzer = true;

	/**
	 * @see com.ibm.db2pm.installer.product.AbstractProductAction#customBuild(com.installshield.product.ProductBuilderSupport)
	 */
	public void customBuild(ProductBuilderSupport support) throws IOException
	{
		// Packs the plugin installer jar into the product archive so that Installer is on hand at
		// install time.
		support.putArchive(resolveString("$A(CODEROOT)/beans/lib/ccplugininstaller.jar"), new AllArchiveFilter());
	}

	/**
	 * @see com.ibm.db2pm.installer.product.AbstractProductAction#customInstall(com.installshield.product.ProductActionSupport)
	 */
	public void customInstall(ProductActionSupport support) throws ProductException
	{
		try
		{
			// Editions whose flag is false skip the plugin entirely, so the completion event below
			// is not logged either.
			if (!checkEdition())
				return;

			support.getOperationState().setStatusDetail(localizeString("STX_CC_INSTALL"));

			// Only instances marked as used get the plugin. An InstallerException from any of them
			// aborts the rest of the loop.
			DB2[] db2s = (DB2[]) getServices().getValue("DB2");
			DB2 db2;
			for (int i = 0; i < db2s.length; i++)
			{
				db2 = db2s[i];
				if (db2.isUsed())
					installPlugin(db2);
			}
		}
		catch (InstallerException e)
		{
			// Every plugin failure is reported under the one error code 601, and the
			// InstallerException detail is not passed on.
			throw new ProductException(601, localizeString("ERR_CC_INSTALL"));
		}
		getInstallService().logEvent("LOG_CC_INSTALL");
		support.getOperationState().setStatusDetail("");
	}

	/**
	 * @see com.ibm.db2pm.installer.product.AbstractProductAction#customReplace(ProductAction,
	 *      ProductActionSupport)
	 */
	public void customReplace(ProductAction action, ProductActionSupport support) throws ProductException
	{
		// A replace runs the full install again through the base install path.
		install(support);
	}

	/**
	 * @see com.ibm.db2pm.installer.product.AbstractProductAction#customUninstall(com.installshield.product.ProductActionSupport)
	 */
	public void customUninstall(ProductActionSupport support) throws ProductException
	{
		support.getOperationState().setStatusDetail(localizeString("STX_CC_UNINSTALL"));
		// Uninstall covers every DB2 instance, not only the ones marked as used, so it also
		// reaches instances that were never set up.
		DB2[] db2s = (DB2[]) getServices().getValue("DB2");

		// A folder without a tools directory is skipped, so the later ones still lose the plugin.
		try
		{
			for (int i = 0; i < db2s.length; i++)
				uninstallPlugin(db2s[i]);
		}
		catch (InstallerException e)
		{
			throw new ProductException(601, localizeString("ERR_CC_UNINSTALL"));
		}
		catch (NullPointerException e)
		{
			// Unable to find tools dir for db2
		}
		getInstallService().logEvent("LOG_CC_UNINSTALL");
		support.getOperationState().setStatusDetail("");
	}

	/**
	 * <p>
	 * Returns true, if the Command Center Plugin should be updated for the
	 * given edition type.
	 * 
	 * @return true if the plugin should be installed for the current edition
	 */
	private boolean checkEdition()
	{
		// Edition flags are checked in a fixed order, PM before BPA, and anything else counts as
		// Performance Expert. getVariable must not return null here.
		if (getVariable("EDITION_PM").equals("true"))
			return installOnPerformanceMonitor;
		else if (getVariable("EDITION_BPA").equals("true"))
			return installOnBufferPoolAnalyzer;
		else
			return installOnPerformanceExpert;
	}

	/**
	 * Installs the plugin in every tools location of the given DB2 instance.
	 */
	protected void installPlugin(DB2 db2) throws InstallerException
	{
		DB2Location[] locations = db2.getLocations();
		for (int i = 0; i < locations.length; i++)
		{
			// Each tools location gets the plugin built for that instance's DB2 version.
			Installer.install(locations[i].getToolsLocation(), db2.getVersion());

			try
			{
				// Platform code 7 is Windows, where the file mode is not changed.
				if (currentOS() != 7)
				{
					// A failed mode change is ignored, so the plugin still counts as installed
					// even if db2plug.zip keeps its old mode.
					chmod(locations[i].getToolsLocation() + "/db2plug.zip");
				}
			}
			catch (ServiceException ex)
			{
				// NOP
			}

		}
	}

	/**
	 * <p>
	 * Change the file mode of the specified file.
	 * </p>
	 * 
	 */
	protected void chmod(String fileName) throws ServiceException
	{
		// Each attribute flag is set one bit at a time (1 through 256), and the result is written
		// back in one call.
		FileAttributes attr = getFileService().getFileAttributes(fileName);
		attr.setAttributeState(1, true);
		attr.setAttributeState(2, true);
		attr.setAttributeState(4, false);
		attr.setAttributeState(8, true);
		attr.setAttributeState(16, false);
		attr.setAttributeState(32, false);
		attr.setAttributeState(64, true);
		attr.setAttributeState(128, false);
		attr.setAttributeState(256, false);
		getFileService().setFileAttributes(fileName, attr);
	}

	/**
	 * Uninstalls the PM-plugin on a given DB2 instance.
	 * 
	 * @param db2
	 *            DB2 instance
	 * @throws InstallerException
	 */
	protected void uninstallPlugin(DB2 db2) throws InstallerException
	{
		DB2Location[] locations = db2.getLocations();

		for (int i = 0; i < locations.length; i++)
		{
			if (locations[i] != null)
				Installer.uninstall(locations[i].getToolsLocation());
		}
	}

	/**
	 * @return Returns the installOnBufferPoolAnalyser.
	 */
	public boolean isInstallOnBufferPoolAnalyzer()
	{
		return installOnBufferPoolAnalyzer;
	}

	/**
	 * @param installOnBufferPoolAnalyzer
	 *            The installOnBufferPoolAnalyser to set.
	 */
	public void setInstallOnBufferPoolAnalyzer(boolean installOnBufferPoolAnalyzer)
	{
		this.installOnBufferPoolAnalyzer = installOnBufferPoolAnalyzer;
	}

	/**
	 * @return Returns the installOnPerformanceExpert.
	 */
	public boolean isInstallOnPerformanceExpert()
	{
		return installOnPerformanceExpert;
	}

	/**
	 * @param installOnPerformanceExpert
	 *            The installOnPerformanceExpert to set.
	 */
	public void setInstallOnPerformanceExpert(boolean installOnPerformanceExpert)
	{
		this.installOnPerformanceExpert = installOnPerformanceExpert;
	}

	/**
	 * @return Returns the installOnPerformanceMonitor.
	 */
	public boolean isInstallOnPerformanceMonitor()
	{
		return installOnPerformanceMonitor;
	}

	/**
	 * @param installOnPerformanceMonitor
	 *            The installOnPerformanceMonitor to set.
	 */
	public void setInstallOnPerformanceMonitor(boolean installOnPerformanceMonitor)
	{
		this.installOnPerformanceMonitor = installOnPerformanceMonitor;
	}
}
