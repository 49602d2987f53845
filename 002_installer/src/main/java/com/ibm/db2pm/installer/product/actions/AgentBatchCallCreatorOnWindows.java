/*
 * Builds the lines of a Windows batch script that checks its log file, DB2 instance and command
 * arguments, then sets the DB2 instance. It runs the inherited command with that command's output
 * appended to the log, and ends through labelled error and finish blocks. The pre-command's goto
 * lines target labels defined in makePostCommand, so the label names in both must match.
 */
package com.ibm.db2pm.installer.product.actions;

import com.installshield.wizard.service.ServiceException;

public class AgentBatchCallCreatorOnWindows extends DefaultStartupCreatorOnWindows {

	protected String[] makeHeader() throws ServiceException {
		String[] superString = super.makeHeader();

		String newString[] = new String[] {
				"",
				"rem Uncatalogs the agent services",
				"",
				"rem Parameters: 1 - log file", 
				"rem             2 - instance, which should be uncataloged",
				""};
		return mergeStringArrays(superString,newString);
	}

	/**
	 * Arguments are checked in order: log file (%1), instance (%2), command (%3). After the first
	 * shift the instance is at %1, and after the second shift the command argument is at %1.
	 */
	protected String[] makePreCommand() throws ServiceException {
		String newString[] = new String[] {
				"",
				"rem Check, if the logfile has been supplied.",
				"set LOGFILE=%1",
				"if \"%LOGFILE%\"==\"\" goto nologfile", 
				"",
				"rem check, if the db2 instance has been supplied",
				"if \"%2\"==\"\" goto nodb2instance",
				"", 
				"rem check, if a command has been specified",
				"if \"%3\"==\"\" goto nocommand",
				"", 
				"db2set DB2CONNECT_IN_APP_PROCESS=NO",
				"if errorlevel 9009 goto nodb2path", 
				"",
				"shift",
				"set DB2INSTANCE=%1",
				"shift",
				"",
				"rem Write status to screen and logfile", 
				"echo " + localizeString("MSG_STARTUP_AGENT_CALLING_AGENT"), 
				"echo " + localizeString("MSG_STARTUP_AGENT_CALLING_AGENT") + " >>%LOGFILE%",
				"echo.",
				"echo. >>%LOGFILE%",
				"echo DB2INSTANCE=%DB2INSTANCE%",
				"echo DB2INSTANCE=%DB2INSTANCE% >>%LOGFILE%", 
				"echo.",
				"echo. >>%LOGFILE%",
				""
		}; 
		return newString;
	}


	protected String[] makeCommand() throws ServiceException {

		String[] superString = super.makeCommand();
		String[] newBeginning = new String[] {
				":run",
				"echo " + localizeString("MSG_STARTUP_AGENT_INVOKING_COMMAND"),
				"echo " + localizeString("MSG_STARTUP_AGENT_INVOKING_COMMAND") + " >>%LOGFILE%"
		};

		// Appends the log redirect to each line longer than one character, so empty lines stay
		// empty; for example "java Main" becomes "java Main >>%LOGFILE%".
		for (int i = 0; i < superString.length; i++) 
		{
			if (superString[i].length() > 1) //i.e. it isn't a void string
			{
				superString[i] += " >>%LOGFILE%";
			}
		}
		superString=mergeStringArrays(newBeginning,superString);
		return superString;
	}

	protected String[] makePostCommand() throws ServiceException{

		// "if errorlevel N" holds for any code of N or more, so the checks run from highest to
		// lowest. Every branch reaches :finish, which logs the end message and exits 0. The
		// missing-argument labels exit with -1, -2 or -3 instead.
		String[] newpostCommand = new String[] {
				"if errorlevel 9009 goto finish", 
				"if errorlevel 5 goto finish", 
				"if errorlevel 1 goto finish",
				"goto finish",
				"",
				":nologfile",
				"echo " + localizeString("ERR_STARTUP_AGENT_NO_LOG_FILE"),
				"echo " + localizeString("ERR_STARTUP_AGENT_NO_LOG_FILE") + ">>%LOGFILE%",
				"exit -1",
				"",
				":nodb2instance",
				"echo " + localizeString("ERR_STARTUP_AGENT_NO_DB2INSTANCE"),
				"echo " + localizeString("ERR_STARTUP_AGENT_NO_DB2INSTANCE") + ">>%LOGFILE%",
				"exit -1",
				"",
				":nodb2path",
				"echo " + localizeString("ERR_STARTUP_AGENT_DB2SET_UTILITY_MISSING"),
				"echo " + localizeString("ERR_STARTUP_AGENT_DB2SET_UTILITY_MISSING") + ">>%LOGFILE%",			
				"exit -2",
				"",
				":nocommand",
				"echo " + localizeString("ERR_STARTUP_AGENT_NO_COMMAND"),
				"echo " + localizeString("ERR_STARTUP_AGENT_NO_COMMAND") + ">>%LOGFILE%",
				"exit -3",
				"",
				":finish",
				"echo " + localizeString("MSG_STARTUP_AGENT_ENDED"),
				"echo " + localizeString("MSG_STARTUP_AGENT_ENDED") + ">>%LOGFILE%",
				"exit 0",
				""	



		};
		return newpostCommand;

	}

	protected String[] makeFooter() throws ServiceException {
		return null;
	}

}
