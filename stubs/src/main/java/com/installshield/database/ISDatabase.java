/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.database;

import java.util.Properties;

/** The installer variables, as $V(name) resolves them. */
public class ISDatabase {
	private final Properties variables = new Properties();

	public void setVariableValue(String name, String value) throws ISDatabaseException {
		if (name == null)
			throw new ISDatabaseException("A variable needs a name");
		variables.setProperty(name, value);
	}

	public String getVariableValue(String name) {
		return variables.getProperty(name);
	}

	public Properties getVariables() {
		return variables;
	}
}
