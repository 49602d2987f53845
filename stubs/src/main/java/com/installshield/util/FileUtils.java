/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.util;

import java.io.File;

/** Path helpers. */
public class FileUtils {
	public static boolean isAbsolute(String path) {
		return new File(path).isAbsolute();
	}

	public static String appendSeparator(String path) {
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
