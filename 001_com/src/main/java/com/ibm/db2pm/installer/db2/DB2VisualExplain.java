package com.ibm.db2pm.installer.db2;

import java.io.File;

/**
 * The Visual Explain found for a DB2 folder: for z/OS in its own folder, for UDB as db2ve.jar in
 * the tools folder.
 */
public class DB2VisualExplain {

	private final String locationForZOS;
	private final String locationForUDB;

	/**
	 * @param locationForZOS the folder of Visual Explain for z/OS, or null
	 * @param locationForUDB the folder that holds db2ve.jar, or null
	 */
	public DB2VisualExplain(String locationForZOS, String locationForUDB) {
		this.locationForZOS = locationForZOS;
		this.locationForUDB = locationForUDB;
	}

	public boolean isVisualExplainForZOS() {
		return locationForZOS != null;
	}

	public String getLocationForZOS() {
		return locationForZOS;
	}

	public boolean isVisualExplainForUDB() {
		return locationForUDB != null;
	}

	public String getLocationForUDB() {
		return locationForUDB;
	}

	/**
	 * The .jar files of Visual Explain for z/OS, then db2ve.jar of Visual Explain for UDB.
	 */
	public String[] getClasspath() {
		// Only .jar files are listed here; a missing z/OS folder gives no entries rather than an
		// error.
		String[] zos = isVisualExplainForZOS() ? DB2Location.listFiles(new File(locationForZOS), false) : new String[0];
		if (!isVisualExplainForUDB())
			return zos;
		// One extra slot for db2ve.jar, which always comes last; whether it exists is not checked
		// here.
		String[] all = new String[zos.length + 1];
		System.arraycopy(zos, 0, all, 0, zos.length);
		all[zos.length] = new File(locationForUDB, "db2ve.jar").getPath();
		return all;
	}
}
