package com.ibm.db2pm.ccplugin.engine;

import com.ibm.db2pm.ccplugin.Messages;
import com.ibm.db2pm.ccplugin.Plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.net.Socket;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * <br>This is the main class of the plugin facility for the DB2PE Sample
 * Standalone Client. It provides methods for starting the client and to send
 * commands to it (via Socket communication).
 * 
 */
public class Engine {

	// Expected answer on a successful communication
	private static final String RESPONSE = "ACCE"; //$NON-NLS-1$

	private static final String BUSY = "BUSY"; //$NON-NLS-1$

	private static final String PROP_INSTDIR = "db2pm.installdir"; //$NON-NLS-1$

  private static final String PROP_PORT = "db2pm.port"; //$NON-NLS-1$

	private static final String SUBDIRECTORY = "bin"; //$NON-NLS-1$

	private static final String EXECNAME = "db2pe"; //$NON-NLS-1$

	private static final String OPTIONALEXT = ".bat"; //$NON-NLS-1$

  private static final String DEFAULTPORT = "31269"; //$NON-NLS-1$

  // Configuration for the client.
	private DB2PEConfiguration m_configuration = null;

	// Plugin calling the engine instance.
  private Plugin m_plugin = null;

	/**
	 * Constructor just stores the plugin.
	 * @param plugin The plugin instance using the engine instance.
	 */
	public Engine(Plugin plugin) {
		m_plugin = plugin;
	}

	/**
	 * <br>Start DB2PE if needed and force it to show itself as a window.
	 * 
	 * @return true if the DB2PE window is shown, false if some error occurs.
	 */
	public boolean startDB2PerformanceExpert() {

		boolean result = false;
		Plugin.log("Engine - startDB2PerformanceExpert called"); //$NON-NLS-1$

		// Check if the configuration is valid
		if (checkIfConfigurationValid()) {
			Plugin.log("Engine - Configurations are valid"); //$NON-NLS-1$

			// Try whether the client is running and is ready to accept connections
			if ((result = sendCommand("CC * RES"))) { //$NON-NLS-1$
				Plugin.log("Engine - Client was already started. Contact succeeded"); //$NON-NLS-1$
			} else {

				// Try to contact the client after starting it
				String installDir = getConfiguration().getProperties().getProperty(
						PROP_INSTDIR);

				Plugin.log("Engine - Sending restore/test command failed"); //$NON-NLS-1$

				// start if we have an install dir
				if (installDir != null) {

					// build client file object to start
					// start over the 'name'-exec or evtl. over the
					// 'name'-exec OPTIONALEXT
					File clientFile = null;
					installDir = installDir.trim();
					if (!installDir.endsWith(File.separator)) {
						installDir += File.separator;
					}
          String fileName = installDir + SUBDIRECTORY + File.separator + EXECNAME;
          clientFile = new File(fileName);
					// Falls back to the ".bat" launcher when no file named db2pe exists.
					if (!clientFile.exists()) {
            clientFile = new File(fileName + OPTIONALEXT);
					}

					// Try to start
					if (clientFile.exists() && clientFile.canRead()) {

						// get path elements for the client
						String newName = clientFile.getName();
						File newPath = new File(clientFile.getParent());

						// start the client
						Plugin.log("Engine - Try to start client: " + //$NON-NLS-1$
								clientFile.getAbsolutePath());
						try {

							// remember the time of the call
							long now = System.currentTimeMillis();
							// Runs the bare name with the bin directory as working directory
							// first; if that throws, falls back to the absolute path with the
							// inherited working directory. The client writes to the host's console,
							// so it never blocks on a full, unread pipe.
							try {

								// start with parameter: execute in path
								String[] cmd = { newName };
								new ProcessBuilder(cmd).directory(newPath).redirectOutput(Redirect.INHERIT)
										.redirectError(Redirect.INHERIT).start();
							} catch (Throwable t) {

								// try again
								Plugin.log("Failed to start the client with " + //$NON-NLS-1$
										"new exec."); //$NON-NLS-1$
								new ProcessBuilder(new String[] { clientFile.getAbsolutePath() })
										.redirectOutput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();
							}

							// try to contact the client
							while (System.currentTimeMillis() - now < 60000) {

								// check if communication is possible
								if (sendCommand("CC * RES")) { //$NON-NLS-1$
									Plugin.log("Engine - Managed to send restore/test command " + //$NON-NLS-1$
											"to new started client"); //$NON-NLS-1$
									result = true;
									break;
								} else {
									Plugin.log("Engine - Failed to contact new started client. " + //$NON-NLS-1$
											"Retry in 1 second."); //$NON-NLS-1$
									try {
										Thread.sleep(1000);
									} catch (InterruptedException ie) {
									}
								}
							}
						} catch (Throwable t) {
							Plugin.log("Engine - Error starting the client", //$NON-NLS-1$
									t);
							if (m_plugin != null) {
								m_plugin.showError(t);
							} else {
								t.printStackTrace();
							}
						}
					}
				} else {
					Plugin.log("Engine - The DB2PE Installation directory was not " + //$NON-NLS-1$
							"found!"); //$NON-NLS-1$
					showError(Messages.getString("ENGINE_DIRNOTFOUND")); //$NON-NLS-1$
				}
			}
		}

		// the boolean result contains now if the client is able to accept further
		// commands
		return result;
	}

	/**
	 * <br>Set a new focus to DB2PE and change a panel. Filter can be applied
	 * to the panels where supported.
	 * 
	 * @param subsystem Subsystem to focus on (Group attachment name for S/390
	 * systems, database name for UDB systems).
	 * @param panelIndex Index of the panel, one of:
	 * <DL><DT>1</DT><DD>Thread Panel.</DD>
	 * <DT>2</DT><DD>Statistics Panel.</DD>
	 * <DT>3</DT><DD>Ssytems Parameter for connected system Panel.</DD>
	 * <DT>4</DT><DD>Ssytems Parameter for central database system Panel.</DD>
	 * <DT>5</DT><DD>Lock resource Panel.</DD>
	 * <DT>6</DT><DD>Lock threads panel (to lock suspensions).</DD>
	 * <DT>7</DT><DD>Group bufferpool Panel.</DD>
	 * <DT>8</DT><DD>Class 3 suspensions Panel (Exceptions).</DD>
	 * <DT>9</DT><DD>Commands Panel.</DD>
	 * <DT>10</DT><DD>IFCID Trace Panel.</DD>
	 * </DL>
	 * @param location Location to look at.
	 * @param luName Luname to look at.
	 */
	public void invokeOperation(String subsystem, int panelIndex, String location,
			String luName) {

		if (startDB2PerformanceExpert()) {

			String panelName = null;
			final String[] panelArray = { "THD", "STA", "SYSPARM", //$NON-NLS-1$
					"SYSPARMDB", //$NON-NLS-1$
					"LOCK_RES", //$NON-NLS-1$
					"LOCK_THD", //$NON-NLS-1$
					"GRA", "EXC", "COM", "TRC" //$NON-NLS-1$ //$NON-NLS-2$
			};

			// determine panel to show
			if (panelIndex >= 1 && panelIndex <= panelArray.length) {
				panelName = panelArray[panelIndex - 1];
			}

			Plugin.log(MessageFormat.format("Engine - invokeOperation( {0}, " + //$NON-NLS-1$
					"{1}, {2}, {3}) called.", new Object[] { subsystem, //$NON-NLS-1$
							panelName, location, luName }));

			// send show command to DB2PE
			if (panelName != null) {

				// default location and luname to ALL
				if (location == null || luName == null) {
					location = luName = "*"; //$NON-NLS-1$
				}

				// Builds, for example, "CC MY\ DB THD * *"; the escaping keeps each argument a
				// single space-separated token.
				sendCommand(MessageFormat.format("CC {0} {1} {2} {3}", //$NON-NLS-1$
						new Object[] { addBackslashes(subsystem), panelName,
								addBackslashes(location), addBackslashes(luName) }));
			}
		}
	}

	/**
	 * <br>Send a programmed command to DB2PE. The communication tries up to
	 * twenty times to send the command with a success/failure check.
	 * 
	 * @param command Command to send to the client. If not ending with <NL> the
	 * NL is added.
	 * 
	 * @return true when the command is accepted, false otherwise.
	 */
	private boolean sendCommand(String command) {

		boolean sendOK = false;
		if (command != null) {
			Socket clientSocket = null;
			BufferedInputStream replyReader = null;
			BufferedOutputStream requestWriter = null;

			// check the length and end with newline
			if (!command.endsWith("\n")) { //$NON-NLS-1$
				command += "\n"; //$NON-NLS-1$
			}

			Plugin.log(MessageFormat.format("Engine - sendCommand( {0} ) called", //$NON-NLS-1$
					new Object[] { command }));

			// send with retries
			for (int i = 0; i < 20; i++) {

				// Log retry
				if (i > 0) {
					Plugin.log(MessageFormat.format("Engine - Send retry #{0} " + //$NON-NLS-1$
							"started.", new Object[] { new Integer(i) })); //$NON-NLS-1$
				}

				// the answer from the client
				byte[] replyBuffer = new byte[BUSY.length()];
				try {

					// open the communication
					clientSocket = new Socket("127.0.0.1", getComPort()); //$NON-NLS-1$
					replyReader = new BufferedInputStream(
							clientSocket.getInputStream());
					requestWriter = new BufferedOutputStream(
							clientSocket.getOutputStream());
					Plugin.log("Engine - Connection to client established"); //$NON-NLS-1$

					// send the command
					requestWriter.write(command.getBytes());
					requestWriter.flush();
					try {
						Thread.sleep(100);
					} catch (Throwable t1) {
					}
					Plugin.log("Engine - Command sent to client"); //$NON-NLS-1$

					// wait for an answer (reads block until data is available)
					replyReader.read(replyBuffer);
					Plugin.log("Engine - Client handshake answer read."); //$NON-NLS-1$

					// Test on the Accepted string.
					String response = new String(replyBuffer);
					if (response.startsWith(RESPONSE)) {
						sendOK = true;
						Plugin.log("Engine - Client accepted the command."); //$NON-NLS-1$
						break;
					} else if (response.startsWith(BUSY)) {

						// Log client busy state and wait for a short interval.
						sendOK = false;
						Plugin.log("Engine - Client reported busy state."); //$NON-NLS-1$
						try {
							Thread.sleep(300);
						} catch (InterruptedException ee) {
						}
					}
				} catch (Throwable t) {

					// Log the error with additional information
					String msg = String.valueOf(t.getMessage()).trim().toLowerCase();
					Plugin.log("Engine - Exchanging data with client failed", t); //$NON-NLS-1$
					// Only these connection-level errors are retried after 300 ms; any other
					// error, such as a refused connection, ends the loop at once.
					if (msg.indexOf("socket closed") != -1 //$NON-NLS-1$
							|| msg.indexOf("connection reset") != -1 //$NON-NLS-1$
							|| msg.indexOf("recv failed") != -1) { //$NON-NLS-1$
						try {
							Thread.sleep(300);
						} catch (InterruptedException ee) {
						}
					} else {
						break;
					}
				} finally {

					// close all links
					if (requestWriter != null) {
						try {
							requestWriter.close();
						} catch (Throwable t) {
						}
					}
					if (replyReader != null) {
						try {
							replyReader.close();
						} catch (Throwable t) {
						}
					}

					// close the socket
					if (clientSocket != null) {
						try {
							clientSocket.close();
						} catch (Throwable t) {

						}
					}
				}
			}
		}

		return sendOK;
	}

	/**
	 * <br>Read the COM port from the properties and return it.
	 * 
	 * @return Port to send the commands to.
	 */
	private int getComPort() {

		// get the port number from a property or use default
    String port = getConfiguration().getProperties().getProperty(PROP_PORT,
        DEFAULTPORT);

		// try to parse
		int portInt = 0;
		try {
			portInt = Integer.parseInt(port);
			Plugin.log("Engine - Using configured port " + portInt); //$NON-NLS-1$

		} catch (Throwable t) {

			// fall back
			portInt = Integer.parseInt(DEFAULTPORT);
			Plugin.log("Engine - Parsing of port failed, " + //$NON-NLS-1$
					"using default port " + portInt); //$NON-NLS-1$
		}

		return portInt;
	}

	/**
	 * <br>Return the configuration of DB2PE. Reload if needed.
	 * 
	 * @return Configuration of the engine.
	 */
  public DB2PEConfiguration getConfiguration() {

    // Create a new configuration object on demand. Open and parse all files.
    if (m_configuration == null) {
      m_configuration = new DB2PEConfiguration(m_plugin);
			Plugin.log("Engine - Creating configuration instance"); //$NON-NLS-1$

      // Error state?
      if (m_configuration.getState() != DB2PEConfiguration.CONFIG_LOADED) {
				String errMsg = (m_configuration.getState() == DB2PEConfiguration.ERR_NO_CONF) ?
            Messages.getString("ENGINE_SUBSYSTEM_NOTFOUND") : //$NON-NLS-1$
						Messages.getString("ENGINE_PROP_NOTFOUND"); //$NON-NLS-1$
				showError(errMsg + Messages.getString("ENGINE_CHECKINSTALLATION")); //$NON-NLS-1$
			}
		}

		return m_configuration;
	}

	/**
	 * <br>Ensure that the configuration is valid before working with it. Shows
	 * an error when the state of the configuration is bad.
	 * 
	 * @return true if the configuration is valid, false otherwise.
	 */
	public boolean checkIfConfigurationValid() {

		boolean result = true;

		// no configuration available?
    if (getConfiguration().getState() != DB2PEConfiguration.CONFIG_LOADED) {

			// invalidate the current configuration, so the next call reads the files again
			m_configuration = null;
			result = false;

			// show error and return
			showError(Messages.getString("ENGINE_REPEATCHECK")); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * <br>Show a message using the plugin object to show the message or
   * display it as a system.out message.
	 * @param message The message to show.
   */
	private void showError(String message) {
		
		if (m_plugin != null) {
			m_plugin.showMessage(Messages.getString("ENGINE_ERR_TITLE"), message, //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		} else {
			System.out.println("Error: " + message); //$NON-NLS-1$
		}
	}

	/**
	 * <br>Add backslashes in the correct places to transform a spaced string to
	 * a spaceless string (to make a single parameter out of it).
	 * 
	 * @param string The text to transform.
	 * 
	 * @return Boxed string ready for DB2PE
	 */
	private static String addBackslashes(String string) {

		StringBuffer sb = new StringBuffer();
		// Throws a NullPointerException when the input is null.
		for (int i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);
			// Backslashes are escaped too, so a literal backslash stays distinct from an escaped
			// space, for example "a\ b" becomes "a\\\ b".
			if (ch == ' ' || ch == '\\') {
				sb.append('\\');
			}
			sb.append(ch);
		}

		return sb.toString();
	}
}
