package com.ibm.db2pm.ccplugin.gui;

import com.ibm.db2.tools.cc.navigator.CCMenuAction;
import com.ibm.db2pm.ccplugin.Plugin;

import java.awt.event.ActionEvent;

/**
 * Used as a menu entry for triggering context specifc
 * submenu items like "Application list", "Statistics", etc.
 *
 */
class MenuItem implements CCMenuAction {
  
  // the plugin to be triggered
  private Plugin m_plugin = null;
  
  // the text of this menu entry
  private String m_text = null;
  
  // operation to be triggered upon selection
  private int m_operation = 0;
  
  /**
   * Create new instance (CONSTRUCTOR)
   * @param plugin CC plugin triggered upon menu selection
   * @param text menu text
   * @param operation operation to be triggered
   */
  public MenuItem (Plugin plugin,
                   String text,
                   int operation) {
                     
    super();
    
    // Nothing is checked at this point, so a null plugin shows up only later, when the item gets
    // selected.
    m_plugin = plugin;
    m_text = text;
    m_operation = operation;
    
  }
  
  /**
   * Get the name of this menu entry (CCMenuAction)
   * @return String menu entry name
   */
  public String getMenuText () {
    // The text is already localized by whoever creates the item. This class does no lookup of its
    // own.
    return m_text;
  }
  
  /**
   * Action performed if menu item selected (CCMenuAction)
   * @param event action event
   */
  public void actionPerformed (ActionEvent event) {
    
    // The operation code chosen at build time decides the action. The event's action command is
    // just forwarded along, so a null event throws here.
    m_plugin.performOperation (m_operation, event.getActionCommand());
    
  }
  
} // class menuItem
