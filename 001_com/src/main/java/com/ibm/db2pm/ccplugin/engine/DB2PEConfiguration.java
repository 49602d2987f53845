package com.ibm.db2pm.ccplugin.engine;

import com.ibm.db2pm.ccplugin.Plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * <br>A class for holding and retrieving the configuration details of the
 * DB2PE client installed.
 *
 */
public class DB2PEConfiguration {

	// States that can be returned by the getState() method.
	public static final int CONFIG_LOADED = 0;

  public static final int ERR_NO_PROP = 1;

	public static final int ERR_NO_CONF = 2;

	// Standard tokens
	private static final String DB2PE_DATA_DIR = ".db2pev2"; //$NON-NLS-1$

  private static final String HOME = "user.home"; //$NON-NLS-1$

  private static final String DGOKDATA = "dgokdata"; //$NON-NLS-1$

  private static final String SUBSYSTEMCONF = "subsystems.xml"; //$NON-NLS-1$

  private static final String PROPERTIES = "db2pm.prop"; //$NON-NLS-1$

  private static final String PLUGINCONF = "ccplugin.prop"; //$NON-NLS-1$

  private static final String UDBIDENT = "<uwosubsystems "; //$NON-NLS-1$

	private static final String S390IDENT = "<zossubsystems "; //$NON-NLS-1$

	private static final String SYSTEMIDENT = "<subsystem "; //$NON-NLS-1$

  // Classwide variables
  private Plugin m_plugin = null;

	/**
	 * Stays -1 when the properties load but the subsystems file cannot be parsed, and it is never
	 * changed by the reloads after the constructor.
	 */
	private int m_state = -1;

  private String m_dataRoot = null;

  private Properties m_properties = new Properties();

	private Properties m_pluginConf = null;

	private Vector m_udbSystems = new Vector();

	private Vector m_S390Systems = new Vector();

  private long m_lastPropChange = 0;

	private long m_lastXMLChange = 0;

	/**
	 * Constructor that kicks off the reading of the configuration.
	 * @param plugin The plugin using the instance of the configuration.
	 */
	public DB2PEConfiguration(Plugin plugin) {

		m_plugin = plugin;

		// Try to read the configuration at startup
		if (loadProperties()) {
			// The subsystems file is read only after the properties load, so ERR_NO_PROP hides any
			// problem with the subsystems file.
			if (loadSystemConfiguration()) {
				m_state = CONFIG_LOADED;
			}
		}
	}

  /**
   * Provides a data root for configurations
   * @return Data root, if it exists.
   */
  private String getDataRoot() {

    // Computed once and cached; with no user.home the directory falls back to ".db2pev2" relative
    // to the working directory.
    if (m_dataRoot == null) {
      String home = System.getProperty(HOME);
      String root = (home != null) ? (home + File.separator) : "";
      m_dataRoot = root + DB2PE_DATA_DIR + File.separator;
      Plugin.log("DB2PEConfig - Using " + m_dataRoot + //$NON-NLS-1$
          " as data root."); //$NON-NLS-1$
  }
    
    return m_dataRoot;
	}

	/**
	 * Load the properties file needed.
	 * @return true if the file is loaded, false otherwise.
	 */
	private boolean loadProperties() {

		String propName = getDataRoot() + PROPERTIES;
    File propFile = new File(propName);
		boolean result = false;

    // Give up when the file not available.
    if (!propFile.exists() || !propFile.canRead()) {
			m_state = ERR_NO_PROP;
			Plugin.log("DB2PEConfig - DB2PE Properties file " + //$NON-NLS-1$
					"doesn't exist or isn't readable"); //$NON-NLS-1$
			return result;
		}

		// only load the file on changes
		if (m_lastPropChange == propFile.lastModified()) {
			return result;
		}

		m_lastPropChange = propFile.lastModified();
		Plugin.log("DB2PEConfig - DB2PE Properties needs to be (re-)read."); //$NON-NLS-1$

		// Load the properties
		BufferedInputStream inStream = null;
		Plugin.log("DB2PEConfig - Using " + propName + //$NON-NLS-1$
				" as name for DB2PE properties."); //$NON-NLS-1$
		try {
			inStream = new BufferedInputStream(new FileInputStream(propFile));
			// The old values are cleared only once the file has opened, so a file that fails to
			// open keeps the previous properties; a failure inside load can leave them partly
			// filled.
			m_properties.clear();
			m_properties.load(inStream);
			Plugin.log("DB2PEConfig - DB2PE Properties loaded"); //$NON-NLS-1$
			result = true;
		} catch (Throwable t) {
			// Forget the time stamp, so the next call tries again.
			m_lastPropChange = 0;
			Plugin.log("DB2PEConfig - DB2PE Error loading the properties", t); //$NON-NLS-1$
			if (m_plugin != null) {
				m_plugin.showError(t);
			} else {
				t.printStackTrace();
			}
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Throwable t1) {
				}
			}
		}
    
    return result;
	}

  /**
   * Load the subsystems configuration. The state of the configuration XML
   * is checked, and if needed, it is loaded and parsed.
   * @return true if the configuration is loaded, false otherwise.
   */
  private boolean loadSystemConfiguration() {

		// check for existence
    String configFileName = getDataRoot() + DGOKDATA + File.separator +
			SUBSYSTEMCONF;
    File subsystemFile = new File(configFileName);
		boolean result = false;

    if (!subsystemFile.exists() || !subsystemFile.canRead()) {
			Plugin.log("DB2PEConfig - Configurations file " + //$NON-NLS-1$
					"doesn't exist or can't be read."); //$NON-NLS-1$
			m_state = ERR_NO_CONF;
			return result;
		}

		// file is not changed since the last check
		if (subsystemFile.lastModified() == m_lastXMLChange) {
			return result;
		}
		
		LineNumberReader lineReader = null;
		m_lastXMLChange = subsystemFile.lastModified();
		Plugin.log("DB2PEConfig - Configurations file needs to be (re-)read."); //$NON-NLS-1$
		Plugin.log("DB2PEConfig - Using " + configFileName + //$NON-NLS-1$
				" as configurations file."); //$NON-NLS-1$

		try {
			String currentLine = null;
			int currentState = 0;
			
			// delete the old systems
			m_udbSystems.removeAllElements();
			m_S390Systems.removeAllElements();

			lineReader = new LineNumberReader(new FileReader(subsystemFile));
			// Set before parsing, so a read error after this line still returns true with only
			// part of the systems stored.
			result = true;

			// loop through the lines in the file
			while ((currentLine = lineReader.readLine()) != null) {
				// The trimmed line keeps its case for the attribute parsing below, while the
				// lowercase copy is used only to match the section and entry markers, so
				// "<SUBSYSTEM " is recognized as well as "<subsystem ".
				String lowerCase = (currentLine = currentLine.trim()).toLowerCase();

				// switch to UDB systems?
				if (lowerCase.startsWith(UDBIDENT)) {
					currentState = 0;
					continue;
				}

				// switch to S390 systems?
				if (lowerCase.startsWith(S390IDENT)) {
					currentState = 1;
					continue;
				}

				// inside a subsystem description?
				if (lowerCase.startsWith(SYSTEMIDENT)) {
					Hashtable currentSystem = new Hashtable();
					// Scanning starts right after the "<subsystem " marker, and currentParamIndex
					// moves forward past each '=' and on to its closing quote, so every '=' found
					// starts the next attribute.
					int currentParamIndex = SYSTEMIDENT.length();
					int currentEqIndex = -1;
					while ((currentEqIndex = currentLine.indexOf('=', currentParamIndex)) != -1) {

						// prepare the variables
						StringBuffer sbName = new StringBuffer();
						StringBuffer sbValue = new StringBuffer();
						boolean readValue = false;

						// go back until the space or the start of the search is reached to
						// get the name of the parameter
						for (int i = currentEqIndex - 1; i >= currentParamIndex; i--) {
							char ch = currentLine.charAt(i);
							if (ch == ' ') {
								break;
							} else {
								sbName.insert(0, ch);
							}
						}
						currentParamIndex = currentEqIndex + 1;

						// look for the quotes
						for (int i = currentEqIndex + 1; i < currentLine.length(); i++) {
							char ch = currentLine.charAt(i);
							if (ch == '"') {
								if (!readValue) {
									readValue = true;
									continue;
								} else {
									currentParamIndex = i;
									break;
								}
							}
							// copy the value
							if (readValue) {
								sbValue.append(ch);
								currentParamIndex = i;
							}
						}

						// store the data
						String name = sbName.toString();
						String value = sbValue.toString();
						// Attributes with an empty name or an empty value (name="") are dropped,
						// and a later duplicate name overwrites the earlier one in the hashtable.
						if (name.length() > 0 && value.length() > 0) {
							currentSystem.put(name, value);
						}
					}

					// store it in the vector
					if (currentSystem.size() > 0) {
						Plugin.log("DB2PEConfig - " + //$NON-NLS-1$
								"Configuration added: " + currentSystem); //$NON-NLS-1$

						// Entries before any section marker are counted as UDB, because
						// currentState starts at 0.
						if (currentState == 0) {
							m_udbSystems.addElement(currentSystem);
						} else {
							m_S390Systems.addElement(currentSystem);
						}
					}
				}
			}
		} catch (Throwable t) {
			// Forget the time stamp, so the next call tries again.
			m_lastXMLChange = 0;
			Plugin.log("DB2PEConfig - Error loading the configurations file", t); //$NON-NLS-1$
			if (m_plugin != null) {
				m_plugin.showError(t);
			} else {
				t.printStackTrace();
			}
		} finally {
			if (lineReader != null) {
				try {
					lineReader.close();
				} catch (Throwable t1) {
				}
			}
		}

		return result;
	}

  /**
   * <br>Return the DB2PE properties as read from the properties file.
   * 
   * @return Properties from the DB2PE properties file.
   */
	public Properties getProperties() {
    // Attempt to (re-)load the properties
		loadProperties();
    return m_properties;
	}

  /**
   * <br>Return a vector of hashtables containing the configuration of the
   * UDB systems. Each hashtable maps the attribute names of a subsystem
   * entry to their values.
   * 
   * @return Vector of hashtables containing the configuration of the UDB
   *  systems.
   */
	public Vector getUDBSystems() {
    // Attempt to (re-)load the systems
		loadSystemConfiguration();
    return m_udbSystems;
	}

  /**
   * <br>Return a vector of hashtables containing the configuration of the
   * S/390 systems. Each hashtable maps the attribute names of a subsystem
   * entry to their values.
   * 
   * @return Vector of hashtables containing the configuration of the S/390
   *  systems.
   */
	public Vector getS390Systems() {
    // Attempt to (re-)load the systems
		loadSystemConfiguration();
    return m_S390Systems;
	}

	/**
	 * <br>Return the reading state of the configuration.
	 * 
	 * @return One of:
	 * <DL><DT><b>DB2PEConfiguration.CONFIG_LOADED</b></DT>
	 * The configuration is loaded completely.</DD>
	 * <DT><b>DB2PEConfiguration.ERR_NO_PROP</b></DT>
	 * The properties file has not been loaded or could not be read.</DD>
	 * <DT><b>DB2PEConfiguration.ERR_NO_CONF</b></DT>
	 * The subsystems configuration has not been loaded or could not be read.
	 * </DD>
	 * </DL>
	 */
  public int getState() {
    return m_state;
	}

	/**
	 * <br>Return a property from the plugin properties file
   * (ccplugin.prop).
   * 
   * @param name Name of the property to retrieve.
   * 
   * @return Value of the property.
   */
	public String getPluginProperty(String name) {
		return getPluginProperties().getProperty(name);
	}

	/**
	 * <br>Set a property in the plugin properties file and store it immediately.
   * 
   * @param name Name of the property to set.
   * @param value Value of the property to set.
   */
	public void setPluginProperty(String name, String value) {

		String fileName = getDataRoot() + PLUGINCONF;
    File pluginFile = new File(fileName);
		BufferedOutputStream outStream = null;

		// Store the property in the properties
		getPluginProperties().put(name, value);
		Plugin.log("DB2PEConfig - setPluginProperty( " + name + ", " + //$NON-NLS-1$ //$NON-NLS-2$
				value + " )"); //$NON-NLS-1$

		try {
			// Rewrites the whole ccplugin.prop from the cached properties, so changes made to the
			// file by others since it was first read are lost.
			outStream = new BufferedOutputStream(new FileOutputStream(pluginFile));
			getPluginProperties().store(outStream, "Settings of the DB2 Control " + //$NON-NLS-1$
					"Center plugin for DB2PE"); //$NON-NLS-1$
			Plugin.log("DB2PEConfig - Plugin Properties file saved"); //$NON-NLS-1$
		} catch (Throwable t) {
			Plugin.log("DB2PEConfig - Error saving the plugin properties file", t); //$NON-NLS-1$
			if (m_plugin != null) {
				m_plugin.showError(t);
			} else {
				t.printStackTrace();
			}
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Throwable t1) {
				}
			}
		}
	}

	/**
	 * <br>Return the properties from the <i>ccplugin.prop</i> file.
   * 
   * @return Plugin properties
   */
	private Properties getPluginProperties() {

		// Loaded only once; later changes to ccplugin.prop on disk are not picked up.
		if (m_pluginConf == null) {

      String propFileName = getDataRoot() + PLUGINCONF;
      File propFile = new File(propFileName);

			Plugin.log("DB2PEConfig - Using " + propFileName + //$NON-NLS-1$
					" as Plugin properties file."); //$NON-NLS-1$

      if (propFile.exists() && propFile.canRead()) {

				BufferedInputStream inStream = null;
				Plugin.log("DB2PEConfig - Plugin Properties file exists and is " + //$NON-NLS-1$
						"readable"); //$NON-NLS-1$
				m_pluginConf = new Properties();
				try {
					inStream = new BufferedInputStream(new FileInputStream(propFile));
					m_pluginConf.load(inStream);
					Plugin.log("DB2PEConfig - Plugin Properties file loaded."); //$NON-NLS-1$

				} catch (Throwable t) {
					Plugin.log("DB2PEConfig - Error loading Plugin Properties " + //$NON-NLS-1$
							"file", t); //$NON-NLS-1$
					if (m_plugin != null) {
						m_plugin.showError(t);
					} else {
						t.printStackTrace();
					}
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (Throwable t1) {
						}
					}
				}
      }
      
			// use default properties when reading them fails
			if (m_pluginConf == null) {
				m_pluginConf = new Properties();
				Plugin.log("DB2PEConfig - No Plugin Properties file loaded, " + //$NON-NLS-1$
						"using defaults."); //$NON-NLS-1$
			}
		}

		return m_pluginConf;
	}
}
