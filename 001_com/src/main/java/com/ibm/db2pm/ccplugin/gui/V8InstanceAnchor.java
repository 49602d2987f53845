package com.ibm.db2pm.ccplugin.gui;

import com.ibm.db2.tools.cc.navigator.CCMenuAction;
import com.ibm.db2.tools.cc.navigator.CCObject;
import com.ibm.db2pm.ccplugin.Plugin;

/**
 * OS/390 and UDB anchor icon - holds the plugin
 * and the marker for OS/390 or UDB instance
 *
 */
public class V8InstanceAnchor implements CCObject {
  
  // the plugin to be triggered
  private Plugin m_plugin = null;
  
  // flag if UDB (true) or OS/390 (false)
  private boolean m_uwo = false;
  
  /**
   * Create new instance (CONSTRUCTOR)
   * @param plugin CC plugin triggered upon menu selection
   * @param uwo flag if UDB (true) or OS/390 (false) object
   */
  public V8InstanceAnchor (Plugin plugin,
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
    // This uses the same type codes as V7InstanceAnchor, so either anchor class binds to the same
    // kind of node.
    return (m_uwo) ? 3 : 47;
  }
  
  /**
   * Get menu actions provided by this instance (CCObject)
   * @return CCMenuAction[] list of menu actions for this instance
   */
  public CCMenuAction[] getMenuActions () {
    // Position 16 puts the separator just ahead of MenuAnchor at 17, keeping them next to each
    // other in the host menu.
    return new CCMenuAction[] { new MenuSeparator (16),
                                new MenuAnchor (m_plugin, m_uwo) };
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
  
} // V8InstanceAnchor
