package com.ibm.db2pm.installer.db2;

import java.io.File;

/**
 * A DB2 copy as the registry describes it: edition, level, its folders and the Visual Explain
 * found beside each of them.
 */
public class DB2 {

	private final String edition;
	private final int version;
	private final int release;
	private final int modification;

	/**
	 * One entry per folder; null where the folder has no tools folder.
	 */
	private final DB2Location[] locations;

	/**
	 * One entry per folder; null where neither kind of Visual Explain is there.
	 */
	private final DB2VisualExplain[] visualExplains;

	/**
	 * Set by the validation: true when the installer works with this DB2.
	 */
	private boolean used = false;

	/**
	 * @param visualExplainForZOS the folder of Visual Explain for z/OS, or null
	 */
	public DB2(String edition, int version, int release, int modification, String[] folders, String visualExplainForZOS) {
		this.edition = edition;
		this.version = version;
		this.release = release;
		this.modification = modification;
		// Both arrays follow the order of folders, so index i of one belongs to index i of the
		// other.
		locations = new DB2Location[folders.length];
		visualExplains = new DB2VisualExplain[folders.length];
		for (int i = 0; i < folders.length; i++) {
			File tools = new File(folders[i], "tools");
			if (tools.isDirectory())
				locations[i] = new DB2Location(folders[i]);
			// Visual Explain for UDB is the tools folder itself, and counts only when db2ve.jar is
			// a file there.
			String udb = new File(tools, "db2ve.jar").isFile() ? tools.getPath() : null;
			// A z/OS folder, when given, goes into the entry of every folder, so each folder gets
			// an entry even without db2ve.jar.
			if ((udb != null) || (visualExplainForZOS != null))
				visualExplains[i] = new DB2VisualExplain(visualExplainForZOS, udb);
		}
	}

	public String getEdition() {
		return edition;
	}

	public int getVersion() {
		return version;
	}

	public String getLevel() {
		// E.g. 8, 1 and 4 give "8.1.4".
		return version + "." + release + "." + modification;
	}

	public DB2Location[] getLocations() {
		return locations;
	}

	public DB2VisualExplain[] getVisualExplains() {
		return visualExplains;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	/**
	 * The supported version nearest to this one: "7" up to version 7, else "8".
	 */
	public String getRecommendation() {
		// E.g. 6 gives "7", and 9 gives "8".
		return (version < 8) ? "7" : "8";
	}
}
