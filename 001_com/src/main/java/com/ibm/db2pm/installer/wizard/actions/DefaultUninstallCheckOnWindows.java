package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2InstanceException;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

public class DefaultUninstallCheckOnWindows extends DefaultRequirementsCheckOnWindows {
	
	/**
	 * @see com.installshield.wizard.WizardListener#customExecute(WizardBeanEvent)
	 */
	public void customExecute(WizardBeanEvent evt) throws ServiceException {
		//search for a DB2 installation
		try {
			//not finding a DB2 installation is allowed here
			storeDB2(findDB2());
		} catch (DB2InstanceException cause) {
			// Storing an empty array lets later steps see that no DB2 was found instead of finding
			// nothing stored.
			storeDB2(new DB2[] {});
		}
	}
}
