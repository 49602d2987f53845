/*
 * Reads localized strings from a bundle loaded once at class initialization. A missing key yields
 * "!key!", for example "!title!", instead of an exception.
 */
package com.ibm.db2pm.ccplugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.db2pm.ccplugin.resources.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String p_key) {
		try {
			return RESOURCE_BUNDLE.getString(p_key);
		} catch (MissingResourceException e) {
			return "!" + p_key + "!";
		}
	}
}
