/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.wizard.service.file;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/** Works on the real files; either kind of separator is taken. */
public class FileService {
	public static final String NAME = "fileService";

	/** PosixFilePermission in the order of the attribute bits 1, 2, 4, ... 256. */
	private static final PosixFilePermission[] BITS = { PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE,
			PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE,
			PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE,
			PosixFilePermission.OTHERS_EXECUTE };

	public static String nativeForm(String path) {
		return path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
	}

	public String createFileName(String folder, String name) {
		return new File(nativeForm(folder), nativeForm(name)).getPath();
	}

	public boolean isAbsolute(String path) {
		return new File(nativeForm(path)).isAbsolute();
	}

	public boolean fileExists(String path) throws ServiceException {
		return new File(nativeForm(path)).exists();
	}

	public void deleteFile(String path) throws ServiceException {
		if (!new File(nativeForm(path)).delete())
			throw new ServiceException("Could not delete " + path);
	}

	public FileAttributes getFileAttributes(String path) throws ServiceException {
		try {
			Set<PosixFilePermission> mode = Files.getPosixFilePermissions(Paths.get(nativeForm(path)));
			int bits = 0;
			for (int i = 0; i < BITS.length; i++)
				if (mode.contains(BITS[i]))
					bits |= 1 << i;
			return new FileAttributes(bits);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	public void setFileAttributes(String path, FileAttributes attributes) throws ServiceException {
		Set<PosixFilePermission> mode = new HashSet<PosixFilePermission>();
		for (int i = 0; i < BITS.length; i++)
			if (attributes.getAttributeState(1 << i))
				mode.add(BITS[i]);
		try {
			Files.setPosixFilePermissions(Paths.get(nativeForm(path)), mode);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}
}
