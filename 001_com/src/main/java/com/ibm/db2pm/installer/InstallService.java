package com.ibm.db2pm.installer;

import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardUI;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Shows and logs the installer's messages, localized from the Client language bundle; arguments
 * are filled in with MessageFormat.
 */
public class InstallService {

	/**
	 * The bundle is looked up again on every localize call, so a missing bundle or key fails when
	 * the message is needed, not when the service is built.
	 */
	public static final String BUNDLE = "com.ibm.db2pm.installer.languages.Client";

	/**
	 * The bean on whose behalf messages are shown and logged.
	 */
	private final WizardBean bean;

	public InstallService(WizardBean bean) {
		this.bean = bean;
	}

	public String localize(String key, String[] args) {
		String text = ResourceBundle.getBundle(BUNDLE).getString(key);
		// Without arguments the text is returned as it stands, so quotes and braces are not read
		// as MessageFormat syntax; e.g. "Copy {0}" with {"a"} gives "Copy a".
		return (args == null) ? text : MessageFormat.format(text, (Object[]) args);
	}

	public void logEvent(String key) {
		logEvent(key, null);
	}

	public void logEvent(String key, String[] args) {
		bean.logEvent(bean, "msg", localize(key, args));
	}

	public void displayError(String key, String msgKey) {
		display(WizardUI.ERROR, key, msgKey, null);
	}

	public void displayError(String key, String[] args) {
		display(WizardUI.ERROR, key, null, args);
	}

	public void displayWarning(String key, String msgKey) {
		display(WizardUI.WARNING, key, msgKey, null);
	}

	public void displayWarning(String key, String msgKey, String[] args) {
		display(WizardUI.WARNING, key, msgKey, args);
	}

	/**
	 * The text of key, followed by the text of msgKey on a line of its own; both get the
	 * arguments.
	 */
	private void display(int type, String key, String msgKey, String[] args) {
		String text = localize(key, args);
		if (msgKey != null)
			text = text + "\n" + localize(msgKey, args);
		// Only errors log as err; every other type logs as wrn.
		bean.logEvent(bean, (type == WizardUI.ERROR) ? "err" : "wrn", text);
		// The dialog title is always the product's display name.
		bean.getWizard().getUI().displayUserMessage(bean.resolveString("$P(displayName)"), text, type);
	}
}
