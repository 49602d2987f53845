/*
 * Writes the agent's registry entries on Windows. Install clears existing keys, then inserts
 * version, GUID, install directory, service user and DB2 directory values. Replace repeats the
 * install, and uninstall deletes the keys.
 */
package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2Location;
import com.ibm.db2pm.installer.product.AbstractRegistryUpdateOnWindows;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;

public class AgentRegistryUpdateOnWindows extends AbstractRegistryUpdateOnWindows {

	public void customInstall(ProductActionSupport support) throws ProductException, ServiceException {
		// A delete failure is ignored, so a fresh install with no keys yet still goes on to
		// insert; on uninstall the same failure propagates.
		try {
			deleteAllKeys();
		} catch (ServiceException e) {
			// a first install has no keys to delete
		}
		insertKeyVersion();
		insertKeyCurrentVersion();
		insertGUID();
		insertInstallDir();
		insertVersion();
		insertServiceUser();
		insertDB2Dir();
	}

	public void customReplace(ProductAction action, ProductActionSupport support) throws ProductException, ServiceException {
		customInstall(support);
	}

	public void customUninstall(ProductActionSupport support) throws ProductException, ServiceException {
		deleteAllKeys();
	}

	protected void insertServiceUser() throws ServiceException {
		insertValueAtCurrentVersion("ServiceUser", resolveString("$V(SERVICE_USER)"));
	}

	protected void insertDB2Dir() throws ServiceException {
		DB2[] db2s = (DB2[]) getServices().getValue("DB2");

		// Only the first DB2 found and its first location are used; with no DB2 or no location, no
		// SQLLIBDIR value is written.
		if(db2s!=null && db2s.length>0){
			DB2Location db2Locations[] = db2s[0].getLocations();

			if(db2Locations!=null && db2Locations.length>0){
				insertValueAtCurrentVersion(
						"SQLLIBDIR",
						db2Locations[0].getLocation());
			}
		}
	}
}
