/*
 * Generates the agent service script: it reads the instance and home directory from %1 and %2,
 * shifts both away, and ends with a :done label that exits with the last errorlevel.
 */
package com.ibm.db2pm.installer.product.actions;

import com.installshield.wizard.service.ServiceException;

public class AgentServiceCreatorOnWindows extends AgentStartupCreatorOnWindows {

	protected  String[] prepareStartup() {
		return new String[] {
				"set E2E_INSTANCE=%1",
				"set E2E_HOMEDIR=%2",
				"shift",
				"shift"
		};	
	}

	protected  String[] makeFooter()  throws ServiceException {
		String[] footerStrings = new String[] {
				"",
				"echo " + localizeString("MSG_STARTUP_AGENT_ENDED"), 
				"",
				":done",
				"exit %errorlevel%",
				""
		};
		return footerStrings;
	}
}
