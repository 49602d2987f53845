/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.database;

/** The variables database failed. */
public class ISDatabaseException extends Exception {
	public ISDatabaseException(String message) {
		super(message);
	}
}
