/*
 * Carries a numeric code, which Installer.main uses as the process exit code, together with an
 * optional message and cause.
 */
package com.ibm.db2pm.ccplugin;

public class InstallerException extends Exception {

	
	
	private int m_errCode = 0;
	private String m_message = null;

	
	
	public InstallerException (int p_errCode){
		this(p_errCode, null, null);
	}
	public InstallerException (int p_errCode, String p_message){
		this(p_errCode, null, p_message);
	}
	
	public InstallerException (int p_errCode, Throwable p_forwardedException){
		this(p_errCode, p_forwardedException, null);
	}
	
	public InstallerException (int p_errCode, Throwable p_forwardedException, String p_message) {
		// The cause goes to Exception, but the text callers see comes from the overridden
		// getMessage.
		super(p_forwardedException);
		m_errCode = p_errCode;
		m_message = p_message;
	}
	
	public int getReturnCode() {
		return m_errCode;
	}
	
	/**
	 * An explicit message wins. Otherwise a default text for the code is cached in m_message, and
	 * unknown codes such as 0 return null.
	 */
	public String getMessage(){
		
		if (m_message == null){
			switch (m_errCode){
				case 1:
					m_message = "Error reading the original db2plug.zip file: ";
					break;
				case 2:
					m_message = "Error receiving the composit result";
					break;
				case 4:
					m_message = "Error reading the plugin file";
					break;
				case 5:
					m_message = "Error writing the resulting archive";
					break;
				case 3:
					m_message = "Was not able to locate plugin file";
					break;
				case 11:
					m_message = "Wasn't able to locate the TOOLS directory";
					break;
				case 12:
					m_message = "Specified target location is not a directory";
					break;
				case 13:
					m_message = "Wasn't able to access the specified target location";
					break;
				case 14:
					m_message = "Invalid version. Only 7 and 8 allowed";
					break;
				case 15:
					m_message = "Error deleting empty plugin file.";
					break;
				default:
					break;
			}
		}
		return m_message;
	}

}
