package com.ibm.db2pm.installer.db2;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * A folder of a DB2 copy that has a tools folder.
 */
public class DB2Location {

	private final String location;

	public DB2Location(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public String getToolsLocation() {
		return new File(location, "tools").getPath();
	}

	/**
	 * The .jar and .zip files of the java folder, sorted.
	 */
	public String[] getJavaClasspath() {
		return listFiles(new File(location, "java"), true);
	}

	/**
	 * The sorted paths of the .jar files in the folder, and of the .zip files if asked for; an
	 * empty array when the folder cannot be read.
	 */
	static String[] listFiles(File folder, boolean zipToo) {
		// list gives null when the folder is missing, is not a folder or cannot be read.
		String[] names = folder.list();
		if (names == null)
			return new String[0];
		// The raw names are sorted, case-sensitively, so the class path order stays the same on
		// every run.
		Arrays.sort(names);
		Vector found = new Vector();
		for (int i = 0; i < names.length; i++) {
			// The extension matches in any case, e.g. DB2JAVA.ZIP, but the path keeps the name as
			// it is.
			String name = names[i].toLowerCase();
			if (name.endsWith(".jar") || (zipToo && name.endsWith(".zip")))
				found.add(new File(folder, names[i]).getPath());
		}
		return (String[]) found.toArray(new String[found.size()]);
	}
}
