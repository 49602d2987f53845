/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a command with its arguments and hands its streams to the handler. */
public class ProcessExec {
	private final List<String> command = new ArrayList<String>();
	private ProcessOutputHandler handler;

	public ProcessExec(String program, String[] args) {
		command.add(program);
		command.addAll(Arrays.asList(args));
	}

	public void setProcessOutputHandler(ProcessOutputHandler handler) {
		this.handler = handler;
	}

	public int executeProcess() throws ProcessExecException {
		try {
			Process process = new ProcessBuilder(command).start();
			if (handler != null) {
				handler.processOutputData(process.getInputStream());
				handler.processErrorData(process.getErrorStream());
			}
			return process.waitFor();
		} catch (Exception e) {
			throw new ProcessExecException(e);
		}
	}
}
