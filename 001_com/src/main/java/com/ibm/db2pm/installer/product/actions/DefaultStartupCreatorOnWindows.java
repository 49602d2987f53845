package com.ibm.db2pm.installer.product.actions;

import com.ibm.db2pm.installer.product.AbstractProductAction;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes a Windows startup script: header, pre command, command, post command and footer, each a
 * list of lines that subclasses change; a null list adds nothing.
 */
public class DefaultStartupCreatorOnWindows extends AbstractProductAction {

	/**
	 * The script, relative to the install location, e.g. bin\$V(CURRENT_STARTUP).bat
	 */
	private String startupFile = "";

	/**
	 * The main class that the script starts, e.g. $V(CURRENT_MAINCLASS)
	 */
	private String mainClass = "";

	/**
	 * The class path entries, relative to the install location
	 */
	private String[] classpath = new String[0];

	/**
	 * The Java runtime folder, relative to the install location
	 */
	protected String jreLocation = "";

	/**
	 * The java executable inside the Java runtime folder, e.g. bin\java.exe
	 */
	private String javaExecutable = "";

	/**
	 * Nothing to prepare at build time.
	 */
	public void customBuild(ProductBuilderSupport support) {
	}

	public void customInstall(ProductActionSupport support) throws ServiceException {
		// The nesting keeps the order header, pre command, command, post command, footer; any
		// regrouping must keep that order.
		String[] lines = mergeStringArrays(mergeStringArrays(makeHeader(), makePreCommand()),
				mergeStringArrays(mergeStringArrays(makeCommand(), makePostCommand()), makeFooter()));
		File script = new File(getScriptName());
		// The result of mkdirs is not checked; if the folder cannot be made, the FileWriter fails
		// and that IOException is reported.
		script.getParentFile().mkdirs();
		try {
			Writer out = new FileWriter(script);
			for (int i = 0; i < lines.length; i++)
				out.write(lines[i] + "\r\n");
			out.close();
		} catch (IOException e) {
			// Wrapped so that the base class turns it into a ProductException.
			throw new ServiceException(e);
		}
	}

	public void customUninstall(ProductActionSupport support) throws ServiceException {
		// Only the script is removed; folders made by mkdirs stay.
		getFileService().deleteFile(getScriptName());
	}

	public void customReplace(ProductAction action, ProductActionSupport support) throws ServiceException {
		// Replacing rewrites the script from this action's settings; the old action is not
		// consulted.
		customInstall(support);
	}

	private String getScriptName() throws ServiceException {
		// startupFile is resolved first, so $V(...) variables are filled in before it is made
		// absolute.
		return createAbsoluteLocation(resolveString(startupFile));
	}

	protected String[] makeHeader() throws ServiceException {
		// @echo off stops cmd from echoing each command; the rem line names the product.
		return new String[] { "@echo off", "rem " + resolveString("$P(displayName)") };
	}

	protected String[] makePreCommand() throws ServiceException {
		return null;
	}

	/**
	 * The quoted java executable, the class path and the main class, passing on all arguments.
	 */
	protected String[] makeCommand() throws ServiceException {
		String[] entries = new String[classpath.length];
		for (int i = 0; i < classpath.length; i++)
			entries[i] = createAbsoluteLocation(classpath[i]);
		// Subclasses get absolute entries here, e.g. lib\a.jar becomes a path below the install
		// location.
		entries = customizeClasspath(entries);
		StringBuffer path = new StringBuffer();
		for (int i = 0; i < entries.length; i++)
			path.append((i > 0) ? ";" : "").append(entries[i]);
		String java = createFilename(createAbsoluteLocation(jreLocation), javaExecutable);
		// The quotes keep paths with spaces together; the java path is jreLocation made absolute
		// with javaExecutable below it.
		return new String[] { "\"" + java + "\" -cp \"" + path + "\" " + resolveString(mainClass) + " %*" };
	}

	protected String[] makePostCommand() throws ServiceException {
		return null;
	}

	protected String[] makeFooter() throws ServiceException {
		return null;
	}

	/**
	 * Changes the absolute class path entries; by default they stay as they are.
	 */
	protected String[] customizeClasspath(String[] classPathes) {
		return classPathes;
	}

	/**
	 * The lines of a followed by those of b; null counts as empty.
	 */
	protected String[] mergeStringArrays(String[] a, String[] b) {
		String[] first = (a == null) ? new String[0] : a;
		String[] second = (b == null) ? new String[0] : b;
		// Always a new array, even when one side is empty.
		String[] merged = new String[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		return merged;
	}

	/**
	 * The path, taken relative to the install location.
	 */
	protected String createAbsoluteLocation(String path) throws ServiceException {
		// The path is resolved against the parent component's absolute install location.
		return createFilename(getParentComponent().getAbsoluteInstallLocation(), path);
	}

	protected String createFilename(String folder, String name) throws ServiceException {
		return getFileService().createFileName(folder, name);
	}

	public String getStartupFile() {
		return startupFile;
	}

	public void setStartupFile(String startupFile) {
		this.startupFile = startupFile;
	}

	public String getMainClass() {
		return mainClass;
	}

	public void setMainClass(String mainClass) {
		this.mainClass = mainClass;
	}

	public String[] getClasspath() {
		return classpath;
	}

	public void setClasspath(String[] classpath) {
		this.classpath = classpath;
	}

	public String getJreLocation() {
		return jreLocation;
	}

	public void setJreLocation(String jreLocation) {
		this.jreLocation = jreLocation;
	}

	public String getJavaExecutable() {
		return javaExecutable;
	}

	public void setJavaExecutable(String javaExecutable) {
		this.javaExecutable = javaExecutable;
	}
}
