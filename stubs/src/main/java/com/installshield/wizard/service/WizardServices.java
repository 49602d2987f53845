/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.wizard.service;

import com.installshield.database.ISDatabase;

import java.util.HashMap;
import java.util.Map;

/** Values shared between beans, the variables database, the log and the named services. */
public class WizardServices {
	private final Map<String, Object> values = new HashMap<String, Object>();
	private final Map<String, Object> services = new HashMap<String, Object>();
	private final ISDatabase database = new ISDatabase();

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public ISDatabase getISDatabase() {
		return database;
	}

	public void addService(String name, Object service) {
		services.put(name, service);
	}

	public Object getService(String name) throws ServiceException {
		Object service = services.get(name);
		if (service == null)
			throw new ServiceException("No service " + name);
		return service;
	}

	public void logEvent(Object source, String type, String message) {
		System.out.println("[log " + type + "] " + source.getClass().getSimpleName() + ": " + message);
	}
}
