/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.util;

import java.io.InputStream;

/** Reads a process's output and error streams. */
public interface ProcessOutputHandler {
	void processOutputData(InputStream in);

	void processErrorData(InputStream err);
}
