/*
 * Generates the agent startup batch script. The pre-command sets folder and jar names and a DB2
 * setting, and the command starts at the :run label. The post-command dispatches on the exit code
 * to rerun after unpacking a new jar, apply an update, roll back to the old jar, or finish.
 * Subclasses change the startup check through prepareStartup, whose lines makePreCommand merges
 * after its own.
 */
package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2Location;
import com.installshield.wizard.service.ServiceException;

import java.util.Vector;

public class AgentStartupCreatorOnWindows extends DefaultStartupCreatorOnWindows {

	/**
	 * Name of the jar tool inside the JRE location; it must be set through setJarExecutable before
	 * makePostCommand builds the extract command.
	 */
	protected String jarExecutable;

	protected String[] makePreCommand() throws ServiceException {
		String newpreCommand[] = new String[] {
				"SET NEW_VERSION_FOLDER_NAME=newver",
				"SET OLD_VERSION_FOLDER_NAME=oldver",
				"SET JAR_FILE_NAME=e2e",
				"",
				"db2set DB2CONNECT_IN_APP_PROCESS=NO",
				"if errorlevel 9009 goto nodb2path",
				""};
		return mergeStringArrays(newpreCommand, prepareStartup());

	}

	/**
	 * Jumps to :nodb2instance when the DB2INSTANCE environment variable is empty.
	 */
	protected String[] prepareStartup() {
		return new String[] {
				"if \"%DB2INSTANCE%\"==\"\" goto nodb2instance",
				""
		};
	}

	protected String[] makeCommand() throws ServiceException {
		// The :run label is the target of "goto run" in the checkversion block, so the command
		// runs again after a new jar is unpacked.
		return mergeStringArrays(new String[]{":run"},super.makeCommand());
	}

	protected String[] makePostCommand() throws ServiceException {
		
		String jarTool = "\"" + createFilename(createAbsoluteLocation(jreLocation), jarExecutable) + "\"";
		String jarExtract = jarTool + " xf ";
		
		// Checks go from highest to lowest because "if errorlevel N" matches N or more. An exit
		// code of 3 passes 9009, 5 and 4 and jumps to rollback, while 2 unpacks the new jar and
		// reruns the command.
		String[] theCommand=new String[] {
				"if errorlevel 9009 goto finish",
				"if errorlevel 5 goto finish",
				"if errorlevel 4 goto update",
				"if errorlevel 3 goto rollback",
				"if errorlevel 2 goto checkversion",
				"if errorlevel 1 goto finish",
				"goto finish",
				"",
				":checkversion",
				"if exist .\\%NEW_VERSION_FOLDER_NAME%\\%JAR_FILE_NAME%.jar " + jarExtract + "%NEW_VERSION_FOLDER_NAME%\\%JAR_FILE_NAME%.jar",
				"echo " + localizeString("MSG_STARTUP_AGENT_NEW_VERSION"),
				"del %NEW_VERSION_FOLDER_NAME%\\%JAR_FILE_NAME%.jar",
				"rd %NEW_VERSION_FOLDER_NAME%",
				"goto run",
				"",
				":update",
				"if exist .\\%NEW_VERSION_FOLDER_NAME%\\%JAR_FILE_NAME%.jar " + jarExtract + "%NEW_VERSION_FOLDER_NAME%\\%JAR_FILE_NAME%.jar",
				"echo " + localizeString("MSG_STARTUP_AGENT_NEW_VERSION"),
				"del %NEW_VERSION_FOLDER_NAME%\\%JAR_FILE_NAME%.jar",
				"rd %NEW_VERSION_FOLDER_NAME%",
				"goto finish",
				"",
				":rollback",
				"if exist .\\%OLD_VERSION_FOLDER_NAME%\\%JAR_FILE_NAME%.jar " + jarExtract + "%OLD_VERSION_FOLDER_NAME%\\%JAR_FILE_NAME%.jar",
				"del %OLD_VERSION_FOLDER_NAME%\\%JAR_FILE_NAME%.jar",
				"rd %OLD_VERSION_FOLDER_NAME%",
				"echo " + localizeString("MSG_STARTUP_AGENT_RESTORED_VERSION"),
				"goto finish",
				"",
				":nodb2instance",
				"echo " + localizeString("ERR_STARTUP_AGENT_DB2_INSTANCE_NOT_SET"),
				"goto finish",
				"",
				":nodb2path",
				"echo " + localizeString("ERR_STARTUP_AGENT_DB2SET_UTILITY_MISSING"),
				"",
				":finish"
		};
		
		return theCommand;
	}

	protected String[] makeFooter()  throws ServiceException
	{
		return null;
	}

	/**
	 * @return Returns the jarExecutable.
	 */
	public String getJarExecutable()
	{
		return jarExecutable;
	}
	/**
	 * @param jarExecutable The jarExecutable to set.
	 */
	public void setJarExecutable(String jarExecutable)
	{
		this.jarExecutable = jarExecutable;
	}
	
	
	
	protected String[] customizeClasspath(String[] classpath)
	{
	  Vector newClasspathLines = new Vector();
	  DB2[] db2s = (DB2[]) getServices().getValue("DB2");  
	  
	  for(int i=0;i<classpath.length;i++)
	  {
	    newClasspathLines.add(classpath[i]);
	  }
	  
	  // DB2 classpath entries from the first location are added only when exactly one DB2 is
	  // registered; otherwise only the given lines are returned.
	  if(db2s.length == 1)
	  {
	    DB2Location db2Location = db2s[0].getLocations()[0];
	    if(db2Location != null)
	    {
	      String[] db2ClasspathLines = db2Location.getJavaClasspath();
	      for(int i=0;i<db2ClasspathLines.length;i++)
	      {
	        newClasspathLines.add(db2ClasspathLines[i]);
	      }
	    }
	  }
	  
	  return (String[]) newClasspathLines.toArray(new String[newClasspathLines.size()]);
	}
}
