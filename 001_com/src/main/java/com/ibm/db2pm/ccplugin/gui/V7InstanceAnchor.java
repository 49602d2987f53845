package com.ibm.db2pm.ccplugin.gui;

import com.ibm.db2.tools.cc.navigator.CCMenuAction;
import com.ibm.db2.tools.cc.navigator.CCObject;
import com.ibm.db2pm.ccplugin.Messages;
import com.ibm.db2pm.ccplugin.Plugin;

import java.text.MessageFormat;

/**
 * OS/390 and UDB anchor icon - holds the plugin
 * and the marker for OS/390 or UDB instance
 *
 */
public class V7InstanceAnchor implements CCObject {
  
  // the plugin to be triggered
  private Plugin m_plugin = null;
  
  // flag if UDB (true) or OS/390 (false)
  private boolean m_uwo = false;
  
  /**
   * Create new instance (CONSTRUCTOR)
   * @param plugin CC plugin triggered upon menu selection
   * @param uwo flag if UDB (true) or OS/390 (false) object
   */
  public V7InstanceAnchor (Plugin plugin,
                           boolean uwo) {
                             
    super();
    
    m_plugin = plugin;
    m_uwo = uwo;
    
  }
  
  /**
   * Get object name of this instance anchor (CCObject)
   * @return String name
   */
  public String getName () {
    return null;
  }
  
  /**
   * Get type of this instance anchor (CCObject)
   * @return int type
   */
  public int getType () {
    // The two node types are told apart by the same numeric codes used in V8InstanceAnchor, which
    // must therefore stay in step.
    return (m_uwo) ? 3 : 47;
  }
  
  /**
   * Get menu actions provided by this instance (CCObject)
   * @return CCMenuAction[] list of menu actions for this instance
   */
  public CCMenuAction[] getMenuActions () {
    
    // This pattern is filled with the localized item name in place of argument {0}, producing each
    // menu entry's label.
    String MESSAGE_PATTERN = Messages.getString("MENU_PREFIX");
    
    CCMenuAction items [];
    
    // This is a flat subset of the entries from MenuAnchor, with the same operation codes. UDB
    // codes begin at 257 and OS/390 codes at 1, so they never collide.
    if (m_uwo) {
      // MenuItems for uwo
      items = new CCMenuAction[] {
        new MenuItem (m_plugin, MessageFormat.format (MESSAGE_PATTERN, new Object[] {Messages.getString ("MENU_APPLICATION")}), Plugin.UDBFLAG | Plugin.THREADS),
        new MenuItem (m_plugin, MessageFormat.format (MESSAGE_PATTERN, new Object[] {Messages.getString ("MENU_STATISTICS")}), Plugin.UDBFLAG | Plugin.STATISTICS),
        new MenuItem (m_plugin, MessageFormat.format (MESSAGE_PATTERN, new Object[] {Messages.getString ("MENU_SYSPARMINST")}), Plugin.UDBFLAG | Plugin.SYSPARMINST),
        new MenuItem (m_plugin, MessageFormat.format (MESSAGE_PATTERN, new Object[] {Messages.getString ("MENU_HEALTH")}), Plugin.UDBFLAG | Plugin.HEALTH) };
    } else  {
      // MenuItems for OS/390
      items = new CCMenuAction [] {
        new MenuItem (m_plugin, MessageFormat.format (MESSAGE_PATTERN, new Object[] {Messages.getString ("MENU_THREAD")}), Plugin.THREADS),
        new MenuItem (m_plugin, MessageFormat.format (MESSAGE_PATTERN, new Object[] {Messages.getString ("MENU_STATISTICS")}), Plugin.STATISTICS),
        new MenuItem (m_plugin, MessageFormat.format (MESSAGE_PATTERN, new Object[] {Messages.getString ("MENU_SYSPARM")}), Plugin.SYSPARMINST),
        new MenuItem (m_plugin, MessageFormat.format (MESSAGE_PATTERN, new Object[] {Messages.getString ("MENU_HEALTH")}), Plugin.HEALTH) };
    }
    
    return items;
    
  }
  
  /**
   * Is this node editable
   * @return true
   */
  public boolean isEditable () {
    return true;
  }
  
  /**
   * Is this node configurable
   * @return true
   */
  public boolean isConfigurable () {
    return true;
  }
  
} // V7InstanceAnchor
