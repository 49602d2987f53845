package com.ibm.db2pm.installer.product;

import com.installshield.product.ProductBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.win32.Win32RegistryService;

/**
 * Writes the product's key below the software root of the Windows registry: a key for the
 * product version and one named CurrentVersion, which holds the values.
 */
public abstract class AbstractRegistryUpdateOnWindows extends AbstractProductAction {

	/**
	 * Every method uses this root, so changing it moves all keys and values together.
	 */
	private static final int ROOT = Win32RegistryService.HKEY_LOCAL_MACHINE;

	/**
	 * The product's key below the software root, e.g. SOFTWARE\Company\Product.
	 */
	private String productKey = "";

	/**
	 * Nothing to prepare at build time.
	 */
	public void customBuild(ProductBuilderSupport support) {
	}

	private Win32RegistryService getRegistry() throws ServiceException {
		return (Win32RegistryService) getService(Win32RegistryService.NAME);
	}

	/**
	 * Removes the product's key with everything below it.
	 * @throws ServiceException when the key is not there
	 */
	protected void deleteAllKeys() throws ServiceException {
		getRegistry().deleteKey(ROOT, productKey);
	}

	protected void insertKeyVersion() throws ServiceException {
		// E.g. version 2.1 creates productKey\2.1 beside CurrentVersion; the key holds no values.
		getRegistry().createKey(ROOT, productKey + "\\" + resolveString("$P(version)"));
	}

	protected void insertKeyCurrentVersion() throws ServiceException {
		// Call this before insertValueAtCurrentVersion, whose values all go into this key.
		getRegistry().createKey(ROOT, productKey + "\\CurrentVersion");
	}

	protected void insertValueAtCurrentVersion(String name, String value) throws ServiceException {
		getRegistry().setStringValue(ROOT, productKey + "\\CurrentVersion", name, value);
	}

	protected void insertGUID() throws ServiceException {
		insertValueAtCurrentVersion("GUID", resolveString("$P(uid)"));
	}

	protected void insertInstallDir() throws ServiceException {
		insertValueAtCurrentVersion("InstallDir", resolveString("$P(absoluteInstallLocation)"));
	}

	protected void insertVersion() throws ServiceException {
		insertValueAtCurrentVersion("Version", resolveString("$P(version)"));
	}

	public String getProductKey() {
		return productKey;
	}

	/**
	 * Set this before any insert or delete; with the empty default every path starts with a
	 * backslash.
	 */
	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}
}
