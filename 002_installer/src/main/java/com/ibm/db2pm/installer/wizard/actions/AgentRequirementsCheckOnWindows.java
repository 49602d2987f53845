/*
 * Checks on Windows that a supported DB2 is installed before the agent install goes on. It finds
 * and stores the DB2 installations, shows an error and exits the wizard with code 1003 when none
 * exists or one fails the edition or signature check. An instance problem is downgraded to a
 * warning.
 */
package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2IllegalEditionException;
import com.ibm.db2pm.installer.db2.DB2InstanceException;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

public class AgentRequirementsCheckOnWindows extends DefaultRequirementsCheckOnWindows {

  public void customExecute(WizardBeanEvent evt) throws ServiceException {
    try {
        /* find installed DB2 */
      storeDB2(findDB2());
        /* check if DB2 is installed at all */
      if (!hasDB2()) {
        getInstallService().displayError("ERR_DB2_MISSING", "MSG_DB2_MISSING_AGE");
        evt.getWizard().exit(1003);
      } else {
          /* check each found DB2 if the validation fails */
        if (!validateDB2()) {
          // Per-DB2 checks run only when the overall validation fails; each failing installation's
          // edition or recommendation is shown in its error dialog.
          try {
            for (int i=0; i<allDB2s.length; i++) {
              DB2 db2 = allDB2s[i];
                /* check DB2 edition */
              if (!validateDB2Type(db2)) {
                getInstallService().displayError("ERR_DB2_NOTSUP", new String[] { db2.getEdition() });
                evt.getWizard().exit(1003);
              }
                /* check for DB2 signature */
              if (!validateDB2Signature(db2)) {
                getInstallService().displayError("ERR_DB2_VERSION", new String[] {
                  resolveString("$P(displayName)"),
                  db2.getRecommendation()
                  });
                evt.getWizard().exit(1003);
              }
            }
          } catch (DB2IllegalEditionException e) {
            getInstallService().displayError("ERR_DB2_ILLEGAL", "MSG_EXIT");
            evt.getWizard().exit(1003);
          }
        }
      }
    } catch (DB2InstanceException e) {
      e.printStackTrace();
      getInstallService().displayWarning(e.getKey(), "MSG_DB2_GUESS_AGE", e.getArgs());
    }
    printDB2(System.out);
    logDB2();
  }
}
