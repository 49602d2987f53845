/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.wizard;

import com.installshield.archive.AllArchiveFilter;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipFile;

/** What the beans' build checks use: a log, the cancel flag and what they pack. */
public class WizardBuilderSupport {
	private boolean buildCanceled;

	public void logEvent(Object source, String type, String message) {
		System.out.println("[build " + type + "] " + source.getClass().getSimpleName() + ": " + message);
	}

	public void setBuildCanceled(boolean canceled) {
		buildCanceled = canceled;
	}

	public boolean isBuildCanceled() {
		return buildCanceled;
	}

	public void putClass(String name) throws IOException {
		try {
			Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IOException("Class not found: " + name);
		}
		System.out.println("[build] packs class " + name);
	}

	public void putArchive(String path, AllArchiveFilter filter) throws IOException {
		int count = 0;
		ZipFile archive = new ZipFile(new File(path));
		try {
			for (Enumeration<?> e = archive.entries(); e.hasMoreElements();)
				if (filter.accept(e.nextElement().toString()))
					count++;
		} finally {
			archive.close();
		}
		System.out.println("[build] packs archive " + path + " (" + count + " entries)");
	}

	public void putRequiredService(String name) {
		System.out.println("[build] requires service " + name);
	}
}
