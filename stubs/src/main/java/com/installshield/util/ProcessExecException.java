/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.util;

/** A process could not be run. */
public class ProcessExecException extends Exception {
	public ProcessExecException(Throwable cause) {
		super(cause);
	}
}
