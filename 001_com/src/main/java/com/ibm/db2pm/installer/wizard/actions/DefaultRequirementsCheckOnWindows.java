package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.db2.DB2;
import com.ibm.db2pm.installer.db2.DB2IllegalEditionException;
import com.ibm.db2pm.installer.db2.DB2InstanceException;
import com.ibm.db2pm.installer.db2.DB2Location;
import com.ibm.db2pm.installer.db2.DB2VisualExplain;
import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.win32.Win32RegistryService;

import java.io.File;
import java.io.PrintStream;

/**
 * Finds the DB2 of a Windows machine in the registry, checks its edition and version and stores it
 * under "DB2" in the services, where the product actions read it.
 */
public abstract class DefaultRequirementsCheckOnWindows extends AbstractWizardAction {

	private static final int ROOT = Win32RegistryService.HKEY_LOCAL_MACHINE;
	private static final String DB2_KEY = "SOFTWARE\\IBM\\DB2";
	private static final String VERSION_KEY = DB2_KEY + "\\CurrentVersion";
	private static final String VISUAL_EXPLAIN_KEY = "SOFTWARE\\IBM\\DB2 Visual Explain";

	/**
	 * The DB2s found, as stored by storeDB2.
	 */
	protected DB2[] allDB2s = new DB2[0];

	/**
	 * An empty list is stored first, so the product actions find one even when the search fails.
	 */
	public void execute(WizardBeanEvent evt) {
		// This also resets allDB2s, so a repeated run does not keep the result of an earlier
		// search.
		storeDB2(new DB2[0]);
		super.execute(evt);
	}

	public void customBuild(WizardBuilderSupport builder) {
	}

	/**
	 * @return the DB2 of this machine, or an empty array when the registry names none
	 * @throws DB2InstanceException when its version values are missing or not numbers
	 */
	protected DB2[] findDB2() throws DB2InstanceException, ServiceException {
		Win32RegistryService registry = getWin32RegistryService();
		// No DB2 key means no DB2 on the machine; that is an empty result, not an error.
		if (!registry.keyExists(ROOT, DB2_KEY))
			return new DB2[0];
		// The folders come as one value separated by ";", e.g. "a;b" gives two folders. This read
		// is not wrapped by value, so a missing value throws ServiceException.
		String folders = registry.getStringValue(ROOT, DB2_KEY, "DB2 Path Name", false);
		String[] names = { "Version", "Release", "Modification" };
		int[] level = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			try {
				// A missing value gives null, and its trim throws NullPointerException; that and
				// NumberFormatException both become ERR_DB2_LEVEL, with the folders and the name
				// of the failing value.
				level[i] = Integer.parseInt(value(registry, VERSION_KEY, names[i]).trim());
			} catch (RuntimeException e) {
				throw new DB2InstanceException("ERR_DB2_LEVEL", new String[] { folders, names[i] });
			}
		}
		String visualExplain = value(registry, VISUAL_EXPLAIN_KEY, "Path");
		// A Visual Explain path that is not an existing folder counts as absent.
		if ((visualExplain != null) && !new File(visualExplain).isDirectory())
			visualExplain = null;
		// A missing ProductName leaves the edition null, which validateDB2Type rejects.
		String edition = value(registry, VERSION_KEY, "ProductName");
		// There is always exactly one DB2, with one folder for each ";"-separated entry.
		return new DB2[] { new DB2(edition, level[0], level[1], level[2], folders.split(";"), visualExplain) };
	}

	/**
	 * @return the registry value, or null when it is not there
	 */
	private String value(Win32RegistryService registry, String key, String name) {
		try {
			return registry.getStringValue(ROOT, key, name, false);
		} catch (ServiceException e) {
			return null;
		}
	}

	protected void storeDB2(DB2[] db2s) {
		allDB2s = db2s;
		// Stored under the fixed name "DB2", and readers must use that same name.
		getServices().setValue("DB2", db2s);
	}

	protected boolean hasDB2() {
		return allDB2s.length > 0;
	}

	/**
	 * @return false when the DB2 has a folder without tools: an edition without Control Center
	 * @throws DB2IllegalEditionException when the edition is missing or blank
	 */
	protected boolean validateDB2Type(DB2 db2) throws DB2IllegalEditionException {
		if ((db2.getEdition() == null) || (db2.getEdition().trim().length() == 0))
			throw new DB2IllegalEditionException("No DB2 edition");
		DB2Location[] locations = db2.getLocations();
		for (int i = 0; i < locations.length; i++) {
			if (locations[i] == null)
				return false;
		}
		// No folders at all also fails.
		return locations.length > 0;
	}

	/**
	 * @return true for the supported versions 7 and 8
	 */
	protected boolean validateDB2Signature(DB2 db2) {
		// Exactly 7 or 8; getRecommendation maps every other version to one of these.
		return (db2.getVersion() == 7) || (db2.getVersion() == 8);
	}

	/**
	 * Marks each DB2 used when it passes both checks; an illegal edition does not pass.
	 * @return true when every DB2 passes
	 */
	protected boolean validateDB2() {
		boolean valid = true;
		for (int i = 0; i < allDB2s.length; i++) {
			boolean used;
			try {
				used = validateDB2Type(allDB2s[i]) && validateDB2Signature(allDB2s[i]);
			} catch (DB2IllegalEditionException e) {
				// An illegal edition only marks this DB2 unused; the loop goes on with the rest.
				used = false;
			}
			allDB2s[i].setUsed(used);
			// Every DB2 is still marked after the first failure. With no DB2 at all the result
			// stays true, so hasDB2 is needed to tell that case apart.
			valid = valid && used;
		}
		return valid;
	}

	protected void printDB2(PrintStream out) {
		for (int i = 0; i < allDB2s.length; i++)
			out.println(describe(allDB2s[i]));
		if (allDB2s.length == 0)
			out.println("No DB2 found");
	}

	protected void logDB2() {
		for (int i = 0; i < allDB2s.length; i++)
			logEvent(this, "msg", describe(allDB2s[i]));
	}

	private String describe(DB2 db2) {
		StringBuffer text = new StringBuffer().append("DB2 ").append(db2.getEdition()).append(", level ").append(db2.getLevel())
				.append(", used: ").append(db2.isUsed());
		for (int i = 0; i < db2.getLocations().length; i++) {
			DB2Location location = db2.getLocations()[i];
			// The indexes match because DB2 fills both arrays per folder.
			DB2VisualExplain ve = db2.getVisualExplains()[i];
			text.append("\n  folder ").append((location == null) ? "without tools" : location.getLocation());
			// A missing entry prints as "null".
			text.append(", Visual Explain for z/OS: ").append((ve == null) ? null : ve.getLocationForZOS());
			text.append(", for UDB: ").append((ve == null) ? null : ve.getLocationForUDB());
		}
		return text.toString();
	}
}
