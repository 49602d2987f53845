/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.archive;

/** Takes every entry of an archive. */
public class AllArchiveFilter {
	public boolean accept(String entryName) {
		return true;
	}
}
