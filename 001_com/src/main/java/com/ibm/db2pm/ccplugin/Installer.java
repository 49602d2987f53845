/*
 * Rewrites a zip archive in a given directory so that it holds this package's own classes and
 * resources for one selected version, or none of them for uninstall. Every entry in the archive is
 * first copied over unless its name starts with the package root. Then the matching own items are
 * added from the classpath. The merged archive is built in memory and written back over the file,
 * or the file is deleted when no entry is left. install checks the directory and maps the version,
 * mergeWithArchive drives createCompositArchive, and readForeignContent and appendOwnContent both
 * write into the shared m_zipOutputStream, in that order.
 */
package com.ibm.db2pm.ccplugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Installer {

	/**
	 * V8ITEM and V7ITEM are bit flags. They are combined in InstallItem.version and tested against
	 * the requested version with &. NOTHING selects no own content, so only foreign entries are
	 * kept.
	 */
	private static final int V8ITEM = 1;
	private static final int V7ITEM = 2;	
	private static final int NOTHING = 0;
	/**
	 * UNINSTALL is a version code accepted by install, not a flag, and install maps it to NOTHING.
	 */
	private static final int UNINSTALL = -100;
	
	/**
	 * Entries whose names start with this prefix count as the plugin's own and are replaced on
	 * every run.
	 */
	private static final String PACKAGEROOT = "com/ibm/db2pm/ccplugin";
	private static final String ARCHIVE = "db2plug.zip";

	
	private ByteArrayOutputStream m_rawOutputStream = null;
	private ZipOutputStream m_zipOutputStream = null;
	/**
	 * One timestamp is shared by every own entry written by this instance.
	 */
	private long m_createDate = System.currentTimeMillis();
	/**
	 * The read buffer is reused by every readStreamToBuffer call, so calls on one instance must
	 * not overlap.
	 */
	private byte[] m_block = new byte[65536];

		
	/**
	 * Overwrites p_Archive with the merged bytes, or deletes the file when the result is null or
	 * empty. A write failure becomes code 5 and a failed delete becomes code 15.
	 */
	private void mergeWithArchive(String p_Archive, int p_Versions) throws InstallerException {
		
		// The whole result is built before the file is opened, because FileOutputStream truncates
		// the same file that readForeignContent reads from.
		byte[] l_result  = createCompositArchive(new File(p_Archive),p_Versions);
		if (l_result != null && l_result.length > 0){
			BufferedOutputStream l_out = null;
			try{
				l_out = new BufferedOutputStream(new FileOutputStream(p_Archive));
				l_out.write(l_result);
				// A write error of the buffered rest shows here, not in the quiet close below.
				l_out.flush();
			}catch (Throwable e){
				throw new InstallerException(5, e, 
								"Error writing the resulting archive " + p_Archive);
			}finally{
				if (l_out != null){
					try{
						l_out.close();
					}catch (Throwable e){}
				}
			}
		} else {
			// nothing left in the archive, so the plugin file is removed
			File l_EmptyZipFile = new File(p_Archive);
			// The code-15 exception thrown inside is caught below and rethrown with a message.
			try{
				if (l_EmptyZipFile.exists() && l_EmptyZipFile.isFile() ) {
					if (!l_EmptyZipFile.delete())
						throw new InstallerException(15);
				}
			}catch (Throwable epe){
					throw new InstallerException(15,epe,"Error deleting empty plugin file.");
			}
		}
	}
		
	/**
	 * Returns null when no entry was written, which tells mergeWithArchive to delete the archive.
	 */
	private byte[] createCompositArchive(File p_Archive, int p_Versions) throws InstallerException{
		
		byte[] l_ret = null;
		
		m_rawOutputStream = new ByteArrayOutputStream();
		m_zipOutputStream = new ZipOutputStream(m_rawOutputStream);
		
		// With STORED as the default method, each entry needs its size, compressed size and CRC
		// set before putNextEntry, so both readers set them.
		m_zipOutputStream.setMethod(ZipOutputStream.STORED);
		
		readForeignContent(p_Archive);
		// For uninstall (NOTHING) only the foreign entries are copied, which removes the plugin
		// from the archive.
		if ((p_Versions & (V7ITEM | V8ITEM)) != NOTHING)
			appendOwnContent(p_Versions);		
		 
		try{
			m_zipOutputStream.flush();
			if (m_rawOutputStream.size() > 0){
				m_zipOutputStream.close();
				
				// The bytes are taken after close, so the archive's closing directory records are
				// included.
				l_ret = m_rawOutputStream.toByteArray();
			}
		}
		catch (Throwable e){
			throw new InstallerException(2,e);
		}
		
		return l_ret;
	}
	
	/**
	 * A missing or unreadable archive is skipped, so a first install starts empty. Any failure
	 * while copying becomes code 1.
	 */
	private void readForeignContent(File p_Archive) throws InstallerException{
		ZipFile l_OriginalPlugin = null;
		if (p_Archive.exists() && p_Archive.canRead()){
			try{
				l_OriginalPlugin = new ZipFile(p_Archive); 
				Enumeration zipEntries = l_OriginalPlugin.entries();
				
				while (zipEntries.hasMoreElements()){
					
					// The entry is cloned so it can be switched to STORED without changing the
					// entry object held by the ZipFile.
					ZipEntry l_existingEntry = (ZipEntry)((ZipEntry)zipEntries.nextElement()).clone();
					
					// entries of this plugin are dropped, everything else is copied over
					if (!l_existingEntry.getName().startsWith(PACKAGEROOT)){
						
						byte[] l_result = readStreamToBuffer(l_OriginalPlugin.getInputStream(l_existingEntry));
						l_existingEntry.setMethod(ZipOutputStream.STORED);
						// The size and CRC come from the source entry. A deflated entry of 1,000
						// bytes stored as 400 therefore gets a compressed size of 1,000, matching
						// the uncompressed data written below.
						l_existingEntry.setCompressedSize(l_existingEntry.getSize());
						
						m_zipOutputStream.putNextEntry(l_existingEntry);
						
						// readStreamToBuffer returns null for an empty entry, so only the header
						// is written.
						if (l_result != null)
							m_zipOutputStream.write(l_result);
						m_zipOutputStream.closeEntry();
					}
				}
			}catch (Throwable e){
				throw new InstallerException(1, e);
			}finally{
				// Closed on every path, so a failed read leaves no open archive behind.
				if (l_OriginalPlugin != null){
					try{
						l_OriginalPlugin.close();
					}catch (Throwable e){}
				}
			}
		}
	}
	
	/**
	 * Every listed item whose bits meet p_Versions must exist on the classpath, or code 3 is
	 * thrown. For example, with V7ITEM (2), MenuAnchor (1) gives 1 & 2 = 0 and is skipped, while
	 * Plugin.class (3) and V7InstanceAnchor (2) are added.
	 */
	private void appendOwnContent(int p_Versions) throws InstallerException{
		
		Locale[] l_availableLocales = Locale.getAvailableLocales();
				
		InstallItem[] l_installItems = {
					new InstallItem("Messages.class",V8ITEM | V7ITEM),
					new InstallItem("Plugin.class",V8ITEM | V7ITEM),
					new InstallItem("Plugin$1.class",V8ITEM | V7ITEM),
					new InstallItem("Plugin$ClientOperationThread.class",V8ITEM | V7ITEM),
					new InstallItem("engine/DB2PEConfiguration.class",V8ITEM | V7ITEM),
					new InstallItem("engine/Engine.class",V8ITEM | V7ITEM),
					new InstallItem("gui/MenuAnchor.class",V8ITEM),
					new InstallItem("gui/MenuItem.class",V8ITEM | V7ITEM),
					new InstallItem("gui/MenuSeparator.class",V8ITEM),
					new InstallItem("gui/SelectSubsystemDialog.class",V8ITEM | V7ITEM),
					new InstallItem("gui/SelectSubsystemDialog$CustomTableModel.class",V8ITEM | V7ITEM),
					new InstallItem("gui/SelectSubsystemDialog$EventHandler.class",V8ITEM | V7ITEM),
					new InstallItem("gui/ToolBarAction.class",V8ITEM | V7ITEM),
					new InstallItem("gui/V7InstanceAnchor.class",V7ITEM),
					new InstallItem("gui/V8InstanceAnchor.class",V8ITEM),
					new InstallItem("resources/db2pe16.gif",V8ITEM | V7ITEM),
					new InstallItem("resources/messages.properties",V8ITEM | V7ITEM)
		};
		
		for (int i = 0; i < l_installItems.length; i++){
			InstallItem l_currentItem = l_installItems[i];
			if ((l_currentItem.version & p_Versions) != NOTHING){
				
				// The entry name carries the package root, so the next run's readForeignContent
				// drops it again.
				String l_resourceName = PACKAGEROOT + "/" + l_currentItem.name;
				
				if (this.getClass().getResource("/" + l_resourceName) == null){
					throw new InstallerException(3,"Was not able to locate plugin file " + l_currentItem.name);
				}else{
					readOwnContent(l_resourceName);
				}
			}
		}
		
		// translated message bundles are optional
		for (int i = 0; i < l_availableLocales.length; i++){
			// Builds suffixes such as "fr" or "fr_CA", where the latter gives
			// messages_fr_CA.properties. Bundles that are found are added and the rest are
			// ignored.
			String lang = l_availableLocales[i].getLanguage();
			if (l_availableLocales[i].getCountry().length() > 0){
				lang = lang + "_" + l_availableLocales[i].getCountry();
			}
			
			String l_resourceName = PACKAGEROOT + "/resources/messages_" + lang + ".properties";
			if (this.getClass().getResource("/" + l_resourceName) != null)
				readOwnContent(l_resourceName);
		}
	}
	
	/**
	 * Sets the size and CRC up front, as STORED requires, and stamps the entry with m_createDate.
	 * Any failure becomes code 4.
	 */
	private void readOwnContent(String p_resourceName) throws InstallerException{
		try {
				byte[] l_content = readStreamToBuffer(this.getClass().getResourceAsStream("/" + p_resourceName));
				
				CRC32 l_crc32 = new CRC32();
				ZipEntry l_ourItem = new  ZipEntry(p_resourceName);
				
				l_crc32.update(l_content);
				
				l_ourItem.setCompressedSize(l_content.length);
				l_ourItem.setSize(l_content.length);
				l_ourItem.setCrc(l_crc32.getValue());		
				
				l_ourItem.setTime(m_createDate);
				l_ourItem.setMethod(ZipOutputStream.STORED);
				
				m_zipOutputStream.putNextEntry(l_ourItem);
				m_zipOutputStream.write(l_content);
				m_zipOutputStream.closeEntry();
			}
			catch (Throwable e){
				throw new InstallerException(4, e, 
								"Error reading the plugin file: " + p_resourceName);
			}
	}
	
	/**
	 * Appends each chunk read into m_block to a growing array, so chunks of 65,536 and 4,464 bytes
	 * end as one 70,000-byte array. Reading stops when available() reports 0 or a read returns
	 * nothing. Returns null if nothing was read, and closes the stream.
	 */
	private byte[] readStreamToBuffer(InputStream p_in) throws IOException {
		byte[] l_ret = null;
		BufferedInputStream l_bin = new BufferedInputStream(p_in);
				
		int l_read = 0;
		while (l_bin.available() != 0)
			if ( (l_read = l_bin.read(m_block)) > 0){
				if  (l_ret == null){
					l_ret = new byte[l_read];
					System.arraycopy(m_block, 0, l_ret, 0, l_read);
				}
				else{
					byte[] l_new = new byte[l_ret.length + l_read];
					System.arraycopy(l_ret, 0, l_new, 0, l_ret.length);
					System.arraycopy(m_block, 0, l_new, l_ret.length, l_read);
					l_ret = l_new;
				}
			}
			else
				break;
				
		l_bin.close();
		return l_ret;
	}
	
	/**
	 * Validates p_Target and then resolves ARCHIVE inside it. The version is checked only after
	 * the directory.
	 */
	public static void install(String p_Target, int p_Version) throws InstallerException {
		
		String path = null;
		
		try{
			path = p_Target.trim();
			
			// The separator is appended so the archive name can be concatenated below.
			if (!path.endsWith(File.separator))
				path = path + File.separator;
			
			File l_path = new File(path);
					
			if (!l_path.exists())
				throw new InstallerException(11,"Wasn't able to locate directory " + p_Target);
			
			if (!l_path.isDirectory())
				throw new InstallerException(12,p_Target + " is not a directory");
			
			path = path + ARCHIVE;
						
			
		}catch (Throwable e){
			// Keeps codes 11 and 12 as they are. Any other failure, such as a null p_Target,
			// becomes code 13.
			if (e instanceof InstallerException)
				throw (InstallerException)e;
			
			throw new InstallerException(13,
				"Wasn't able to access directory " + p_Target);
		}
						
		// 7 maps to V7ITEM, 8 to V8ITEM, UNINSTALL to NOTHING, and any other value to code 14.
		int l_Version = 0;
		switch (p_Version){
			case 7:
				l_Version = V7ITEM;
				break;
			case 8:
				l_Version = V8ITEM;
				break;
			case UNINSTALL:
				l_Version = NOTHING;
				break;
			default:
				throw new InstallerException(14);
		}
		Installer l_install = new Installer();
		l_install.mergeWithArchive(path, l_Version);
	}
	

	public static void uninstall(String p_Target) throws InstallerException {

		// Runs the merge with no own items, which keeps the foreign entries and deletes the file
		// if none remain.
		install(p_Target, UNINSTALL);
	}
	
	/**
	 * Expects the directory and then "7", "8" or "uninstall" (case-insensitive). It exits with 10
	 * for a wrong argument count, 14 for a non-numeric version, and otherwise with the exception's
	 * code. A number such as 9 parses here but is rejected by install with code 14.
	 */
	public static void main (String[] p_Args){
		
		int l_Version = 0;
		
		if (p_Args.length != 2){
			System.err.println("Invalid parameter count!");
			System.err.println("Pass the Control Center directory and the DB2 version [7|8|uninstall] as parameters.");
			System.exit(10);
		}
			
		if (p_Args[1].trim().equalsIgnoreCase("uninstall"))
			l_Version = UNINSTALL;
		else{
			try{
				l_Version = Integer.parseInt(p_Args[1]);
			}catch (Throwable e){
				System.err.println("Invalid version number");
				System.exit(14);
			}
		}
			
		try{
			Installer.install(p_Args[0], l_Version);
		} catch (InstallerException ie){
			System.out.println(ie.getMessage());
			System.exit(ie.getReturnCode());
		}
	}
	
	/**
	 * Pairs a path relative to the package root with the version bits that include it.
	 */
	private static class InstallItem {
		
		public InstallItem(String p_name, int p_version){
			name = p_name;
			version = p_version;
		}
		
		public String name = null;
		public int version = 0;
		
	}
	
}
