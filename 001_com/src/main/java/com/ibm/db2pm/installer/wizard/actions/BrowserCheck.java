package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

/**
 * Picks the command that starts the default browser: on Windows it is read from the .html file
 * association, elsewhere it is the fixed name netscape.
 */
public class BrowserCheck extends AbstractWizardAction {

	/**
	 * Holds value of property defaultBrowserCommand.
	 */
	private String defaultBrowserCommand = "";
	
    /**
	 * @see com.installshield.wizard.WizardListener#customBuild(WizardBuilderSupport)
	 */
	public void customBuild(WizardBuilderSupport builder) {
	}

	/**
	 * @see com.installshield.wizard.WizardListener#customExecute(WizardBeanEvent)
	 */
	public void customExecute(WizardBeanEvent evt) throws ServiceException {
		// 7 is the Windows operating system
		if (currentOS() == 7) {
			// On Windows the command comes from the registry association for .html.
			findBrowser_Windows(evt);
		} else {
			// All other systems get a fixed browser name; nothing is searched for.
			findBrowser(evt);
		}
	}

	/**
	 * search for the HTML/HTM browser
	 */
	private void findBrowser_Windows(WizardBeanEvent evt) throws ServiceException {
		// registry root 1 holds the file type associations
		if (!getWin32RegistryService().keyExists(1, ".html")) {
			getInstallService().displayError("ERR_BROWSER" , "MSG_EXIT");
			getWizard().exit(1003);
		}
		// The empty value name reads the key's default value, which names the file type handling
		// .html.
		String key = getWin32RegistryService().getStringValue(1, ".html", "", false);
		// Example: a file type of htmlfile gives the key htmlfile\shell\open\command.
		String shell = key + "\\shell\\open\\command";
		if (!getWin32RegistryService().keyExists(1, shell)) {
			getInstallService().displayError("ERR_BROWSER" , "MSG_EXIT");
			getWizard().exit(1003);
		}
		String command = getWin32RegistryService().getStringValue(1, shell, "", false);
		// A command that starts with a quoted path gives that path without its quotes and trailing
		// arguments, quoted ones such as "%1" too. Any other command is kept as it is.
		String trimmed = command.trim();
		int end = trimmed.startsWith("\"") ? trimmed.indexOf("\"", 1) : -1;
		setDefaultBrowserCommand((end != -1) ? trimmed.substring(1, end) : command);
		getInstallService().logEvent("LOG_BROWSER", new String[] {defaultBrowserCommand});
	}
    
	private void findBrowser(WizardBeanEvent evt) throws ServiceException {
	    setDefaultBrowserCommand("netscape");
	}
    
    /**
     * Getter for property defaultBrowserCommand.
     * @return Value of property defaultBrowserCommand.
     */
    public String getDefaultBrowserCommand() {
        return this.defaultBrowserCommand;
    }
    
    /**
     * Setter for property defaultBrowserCommand.
     * @param defaultBrowserCommand New value of property defaultBrowserCommand.
     */
    public void setDefaultBrowserCommand(String defaultBrowserCommand) {
        this.defaultBrowserCommand = defaultBrowserCommand;
    }
}
