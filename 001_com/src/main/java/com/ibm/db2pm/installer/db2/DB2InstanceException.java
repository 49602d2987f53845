package com.ibm.db2pm.installer.db2;

/**
 * The registry names a DB2 whose level cannot be read; the key and arguments make the message.
 */
public class DB2InstanceException extends Exception {

	private final String key;
	private final String[] args;

	public DB2InstanceException(String key, String[] args) {
		// The key is also the exception message; null args count as no arguments in localize.
		super(key);
		this.key = key;
		this.args = args;
	}

	public String getKey() {
		return key;
	}

	public String[] getArgs() {
		return args;
	}
}
