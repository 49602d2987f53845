/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.wizard.service.win32;

import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Windows registry, kept in a plain file that is read at start and written on every change:
 * a line [ROOT\key\path] opens a key, the lines name=value below it are its string values, and
 * the name @ is the key's default value.
 */
public class Win32RegistryService {
	/**
	 * Unlike the real service, which reads and writes the Windows registry, this stub holds keys
	 * and their string values in memory and knows only two roots; given a file, it rewrites the
	 * whole file after each change, and given null, it keeps nothing across runs.
	 */
	public static final String NAME = "win32RegistryService";
	public static final int HKEY_CLASSES_ROOT = 1;
	public static final int HKEY_LOCAL_MACHINE = 2;
	private static final String[] ROOTS = { null, "HKEY_CLASSES_ROOT", "HKEY_LOCAL_MACHINE" };

	private final Map<String, Map<String, String>> keys = new TreeMap<String, Map<String, String>>(String.CASE_INSENSITIVE_ORDER);
	private final File file;

	public Win32RegistryService(File file) throws IOException {
		this.file = file;
		if (file == null || !file.exists())
			return;
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			Map<String, String> values = null;
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("[") && line.endsWith("]")) {
					values = createPath(line.substring(1, line.length() - 1));
				} else if (values != null && line.indexOf('=') > 0) {
					String name = line.substring(0, line.indexOf('='));
					values.put(name.equals("@") ? "" : name, line.substring(line.indexOf('=') + 1));
				}
			}
		} finally {
			in.close();
		}
	}

	private Map<String, String> createPath(String path) {
		for (int i = path.indexOf('\\'); i > 0; i = path.indexOf('\\', i + 1))
			if (!keys.containsKey(path.substring(0, i)))
				keys.put(path.substring(0, i), new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER));
		if (!keys.containsKey(path))
			keys.put(path, new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER));
		return keys.get(path);
	}

	private static String path(int root, String key) {
		return ROOTS[root] + "\\" + key;
	}

	public boolean keyExists(int root, String key) {
		return keys.containsKey(path(root, key));
	}

	public String getStringValue(int root, String key, String name, boolean expand) throws ServiceException {
		Map<String, String> values = keys.get(path(root, key));
		if (values == null || !values.containsKey(name))
			throw new ServiceException("No value '" + name + "' in " + path(root, key));
		return values.get(name);
	}

	public void createKey(int root, String key) throws ServiceException {
		createPath(path(root, key));
		save();
	}

	public void setStringValue(int root, String key, String name, String value) throws ServiceException {
		Map<String, String> values = keys.get(path(root, key));
		if (values == null)
			throw new ServiceException("No key " + path(root, key));
		values.put(name, value);
		save();
	}

	/** Deletes the key with all keys below it. */
	public void deleteKey(int root, String key) throws ServiceException {
		String path = path(root, key);
		if (!keys.containsKey(path))
			throw new ServiceException("No key " + path);
		keys.keySet().removeIf(k -> k.equalsIgnoreCase(path) || k.regionMatches(true, 0, path + "\\", 0, path.length() + 1));
		save();
	}

	private void save() throws ServiceException {
		if (file == null)
			return;
		try {
			PrintWriter out = new PrintWriter(new FileWriter(file));
			for (Map.Entry<String, Map<String, String>> key : keys.entrySet()) {
				out.println("[" + key.getKey() + "]");
				for (Map.Entry<String, String> value : key.getValue().entrySet())
					out.println((value.getKey().isEmpty() ? "@" : value.getKey()) + "=" + value.getValue());
			}
			out.close();
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}
}
