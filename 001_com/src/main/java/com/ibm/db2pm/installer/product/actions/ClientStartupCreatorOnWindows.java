/*
 * Builds the Windows startup classpath by copying the given entries in order and, when the "DB2"
 * service value holds exactly one DB2, appending the Java classpath of its first location and then
 * the classpath of its first Visual Explain entry.
 */
package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2Location;

import java.util.Vector;

/**
 * Overwritten default action to create a startup procedure.
 * 
 */
public class ClientStartupCreatorOnWindows extends DefaultStartupCreatorOnWindows
{
	/**
	 * @see com.ibm.db2pm.installer.product.actions.DefaultStartupCreatorOnWindows#customizeClasspath(java.lang.String[])
	 */
	protected String[] customizeClasspath(String[] classPathes)
	{
		Vector completeClasspathes = new Vector();
		DB2[] db2s = (DB2[]) getServices().getValue("DB2");
		for (int i = 0; i < classPathes.length; i++)
		{
			completeClasspathes.add(classPathes[i]);
		}
		// If exactly one DB2 client exists, add its Java classpath and the
		// Visual Explain classpath.
		if (db2s.length == 1)
		{
			// Only the first location is read; a null there skips just the DB2 entries, not the
			// Visual Explain ones.
			DB2Location location = db2s[0].getLocations()[0];
			if (location != null)
			{
				String[] db2classPathes = location.getJavaClasspath();
				for (int i = 0; i < db2classPathes.length; i++)
				{
					completeClasspathes.add(db2classPathes[i]);
				}
			}

			if (db2s[0].getVisualExplains()[0] != null)
			{
				String[] visualExplainClasspathes = db2s[0].getVisualExplains()[0].getClasspath();
				for (int i = 0; i < visualExplainClasspathes.length; i++)
				{
					completeClasspathes.add(visualExplainClasspathes[i]);
				}
			}
		}
		// Order is kept: given entries, then DB2, then Visual Explain.
		return (String[]) completeClasspathes.toArray(new String[completeClasspathes.size()]);
	}
}
