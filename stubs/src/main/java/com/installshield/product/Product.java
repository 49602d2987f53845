/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.product;

import java.util.Properties;

/** The product's properties: displayName, absoluteInstallLocation, version, uid. */
public class Product {
	private final Properties properties = new Properties();

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public Properties getProperties() {
		return properties;
	}

	public String getAbsoluteInstallLocation() {
		return getProperty("absoluteInstallLocation");
	}
}
