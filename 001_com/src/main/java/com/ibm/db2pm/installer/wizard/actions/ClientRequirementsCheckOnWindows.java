/*
 * Checks the DB2 installations found on Windows before a client install. The result of findDB2 is
 * stored first. If no DB2 is found, one warning is shown. If validateDB2 fails, each stored
 * installation is checked for its edition type and signature, and each failed check shows its own
 * warning. An illegal edition shows an error and exits the wizard with code 1003. A failed
 * instance lookup only shows a warning, built from the exception's own key and arguments.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2IllegalEditionException;
import com.ibm.db2pm.installer.db2.DB2InstanceException;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

public class ClientRequirementsCheckOnWindows extends DefaultRequirementsCheckOnWindows {

    /**
     * @see com.installshield.wizard.WizardListener#customExecute(WizardBeanEvent)
     */
    public void customExecute(WizardBeanEvent event) throws ServiceException {
        //search for a DB2 installation
        try {
            storeDB2(findDB2());
            if (!hasDB2()) {
                getInstallService().displayWarning("ERR_DB2_MISSING", "MSG_DB2_MISSING_CLI");
            } else if (!validateDB2()) {
                try {
                    //check of each DB2 with the DB2 checker
                    for (int i = 0; i < allDB2s.length; i++) {
                        DB2 db2 = allDB2s[i];
                        // Both checks run for every installation, so one installation can raise
                        // two warnings.
                        if (!validateDB2Type(db2)) {
                            getInstallService().displayWarning("ERR_DB2_NOTSUP", "MSG_DB2_NOTSUP_CLI", new String[] { db2.getEdition()});                            
                        }
                        if (!validateDB2Signature(db2)) {
                            getInstallService().displayWarning("ERR_DB2_VERSION", "MSG_DB2_VERSION_CLI", new String[] { resolveString("$P(displayName)"), db2.getRecommendation() });
                        }
                    }
                } catch (DB2IllegalEditionException cause) {
                    getInstallService().displayError("ERR_DB2_ILLEGAL", "MSG_EXIT");
                    event.getWizard().exit(1003);
                }
            }
        } catch (DB2InstanceException cause) {
            cause.printStackTrace();
            // The failed lookup only gives a warning, so the method still goes on to the printing
            // and logging below.
            getInstallService().displayWarning(cause.getKey(), "MSG_DB2_GUESS_CLI", cause.getArgs());
        }
        printDB2(System.out);
        logDB2();
    }
}
