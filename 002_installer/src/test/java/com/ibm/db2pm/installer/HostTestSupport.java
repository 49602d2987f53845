package com.ibm.db2pm.installer;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.win32.Win32RegistryService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the client and agent definitions through the installer host, as Windows against a registry
 * file, with a DB2 folder laid out in a temporary folder.
 */
public abstract class HostTestSupport {

	/**
	 * These paths are relative to the working folder, the installer module.
	 */
	protected static final String CLIENT = "../stubs/definitions/client.def";
	protected static final String AGENT = "../stubs/definitions/agent.def";
	/**
	 * Registry text giving .html a shell open command. The client tests seed it along with any DB2
	 * keys.
	 */
	protected static final String BROWSER = "[HKEY_CLASSES_ROOT\\.html]\n@=htmlfile\n"
			+ "[HKEY_CLASSES_ROOT\\htmlfile\\shell\\open\\command]\n@=\"C:\\Program Files\\Web\\browser.exe\" -nohome\n";
	protected static final String CURRENT = "SOFTWARE\\IBM\\Performance Expert Client\\CurrentVersion";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File registry;
	protected File db2;
	protected File install;
	protected String output;

	@Before
	public void setUp() throws Exception {
		registry = new File(tmp.getRoot(), "registry.txt");
		db2 = new File(tmp.getRoot(), "sqllib");
		install = new File(tmp.getRoot(), "install");
		// System properties are process-wide. Clearing ui and CODEROOT keeps one test's settings
		// from reaching the next.
		System.setProperty("installer.registry", registry.getPath());
		System.setProperty("installer.platform", "windows");
		System.clearProperty("installer.ui");
		System.clearProperty("installer.CODEROOT");
	}

	/** The registry keys of a DB2 in the sqllib folder; a null value is left out. */
	protected String db2Keys(String edition, String version) {
		// Release and Modification are always written, so version 8 shows as level 8.1.0.
		return "[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\DB2]\nDB2 Path Name=" + db2 + "\n[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\DB2\\CurrentVersion]\n"
				+ (edition == null ? "" : "ProductName=" + edition + "\n") + (version == null ? "" : "Version=" + version + "\n")
				+ "Release=1\nModification=0\n";
	}

	/** Seeds the registry and lays out the DB2 folder: java with two archives and a text file, tools with db2ve.jar. */
	protected void seed(String registryText, boolean tools) throws Exception {
		// A test may seed again; the registry file and the DB2 files are rewritten.
		write(registry, registryText);
		new File(db2, "java").mkdirs();
		write(new File(db2, "java/db2jcc.jar"), "");
		write(new File(db2, "java/db2java.zip"), "");
		write(new File(db2, "java/readme.txt"), "");
		if (tools) {
			new File(db2, "tools").mkdirs();
			write(new File(db2, "tools/db2ve.jar"), "");
		}
	}

	protected static void write(File file, String text) throws Exception {
		// Parent folders are created so files under install can be written before the host has
		// made them.
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	/** Runs the host on the definition with the install folder and the variables; keeps what it printed. */
	protected int run(String definition, String mode, String... variables) throws Exception {
		// The argument layout is: definition, mode, install folder, then NAME=value variables.
		String[] args = new String[variables.length + 3];
		args[0] = definition;
		args[1] = mode;
		args[2] = install.getPath();
		System.arraycopy(variables, 0, args, 3, variables.length);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The finally block restores System.out and echoes what was captured, so it reaches the
		// test log even when the run throws.
		System.setOut(new PrintStream(printed, true));
		try {
			return Wizard.run(args);
		} finally {
			System.setOut(out);
			output = printed.toString();
			System.out.print(output);
		}
	}

	protected String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(install, path).toPath()));
	}

	protected Properties properties(String path) throws Exception {
		Properties properties = new Properties();
		FileInputStream in = new FileInputStream(new File(install, path));
		properties.load(in);
		in.close();
		return properties;
	}

	protected String registryValue(String key, String name) throws Exception {
		// This reads the same registry file the host writes.
		return new Win32RegistryService(registry).getStringValue(Win32RegistryService.HKEY_LOCAL_MACHINE, key, name, false);
	}

	protected static String text(String key, Object... args) {
		// Expected messages come from the installer's own bundle, so the tests follow text
		// changes.
		return MessageFormat.format(ResourceBundle.getBundle(InstallService.BUNDLE).getString(key), args);
	}
}
