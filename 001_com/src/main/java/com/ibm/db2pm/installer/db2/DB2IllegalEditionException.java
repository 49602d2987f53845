package com.ibm.db2pm.installer.db2;

/**
 * The registry gives no edition for the DB2.
 */
public class DB2IllegalEditionException extends Exception {

	/**
	 * The message is taken as given and is not looked up in a bundle.
	 */
	public DB2IllegalEditionException(String message) {
		super(message);
	}
}
