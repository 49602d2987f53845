package com.ibm.db2pm.ccplugin.gui;

import com.ibm.db2.tools.cc.navigator.CCMenuAction;
import com.ibm.db2.tools.cc.navigator.Positionable;
import com.ibm.db2.tools.cc.navigator.SubMenuParent;
import com.ibm.db2pm.ccplugin.Messages;
import com.ibm.db2pm.ccplugin.Plugin;

import java.awt.event.ActionEvent;

/**
 * Used as a menu entry for triggering context specifc
 * submenu items like "Application list", "Statistics", etc.
 *
 */
class MenuAnchor implements CCMenuAction,
                            SubMenuParent,
                            Positionable {
  
  // the plugin to be triggered
  private Plugin m_plugin = null;
  
  // flag if OS/390 instance (false) or UDB instance(true)
  private boolean m_uwo = false;
  
  /**
   * Create new instance (CONSTRUCTOR)
   * @param plugin CC plugin triggered upon menu selection
   * @param uwo flag if UDB (true) or OS/390 or (false) object
   */
  public MenuAnchor (Plugin plugin,
                     boolean uwo) {
                     
    super();
    
    // The plugin is passed on unchanged to every MenuItem in the sub menu. When it is null, each
    // item fails on selection, not when it is built.
    m_plugin = plugin;
    m_uwo = uwo;
  }
  
  /**
   * Get the name of this menu entry (CCMenuAction)
   * @return String menu entry name
   */
  public String getMenuText () {
    // Only the label of the parent entry is given here, because selecting it does nothing and the
    // sub menu carries the work.
    return Messages.getString("MENU_SHOW");
  }
  
  /**
   * Action performed if menu item selected (CCMenuAction)
   * @param event action event
   */
  public void actionPerformed (ActionEvent event) {
    
    // intentionally left blank
    
  }
  
  /**
   * Get sub menu entries (SubMenuParent)
   * @return CCMenuAction[] list of sub items
   */
  public CCMenuAction[] getSubMenuActions () {
    
    CCMenuAction items [];
    
    // Both branches end up with a non-empty array, and a new set of items is built on every call,
    // so none of them are shared between menus.
    if (m_uwo) {
      // MenuItems for uwo
      items = new CCMenuAction[] {
        new MenuItem (m_plugin, Messages.getString("MENU_APPLICATION"), Plugin.UDBFLAG | Plugin.THREADS),
        new MenuItem (m_plugin, Messages.getString("MENU_STATISTICS"), Plugin.UDBFLAG | Plugin.STATISTICS),
        new MenuItem (m_plugin, Messages.getString("MENU_SYSPARMINST"), Plugin.UDBFLAG | Plugin.SYSPARMINST),
        new MenuItem (m_plugin, Messages.getString("MENU_SYSPARMDB"), Plugin.UDBFLAG | Plugin.SYSPARMDB),
        new MenuSeparator (4),
        new MenuItem (m_plugin, Messages.getString("MENU_LOCKRES"), Plugin.UDBFLAG | Plugin.LOCKCONF),
        new MenuItem (m_plugin, Messages.getString("MENU_LOCKAPP"), Plugin.UDBFLAG | Plugin.LOCKTHD),
        new MenuSeparator (7),
        new MenuItem (m_plugin, Messages.getString("MENU_HEALTH"), Plugin.UDBFLAG | Plugin.HEALTH),
        new MenuItem (m_plugin, Messages.getString("MENU_EXCPROC"), Plugin.UDBFLAG | Plugin.EXCEPTION) };
    } else  {
      // MenuItems for OS/390
      items = new CCMenuAction [] {
        new MenuItem (m_plugin, Messages.getString("MENU_THREAD"),  Plugin.THREADS),
        new MenuItem (m_plugin, Messages.getString("MENU_STATISTICS"), Plugin.STATISTICS),
        new MenuItem (m_plugin, Messages.getString("MENU_SYSPARM"), Plugin.SYSPARMINST),
        new MenuSeparator (4),
        new MenuItem (m_plugin, Messages.getString("MENU_LOCKRES"), Plugin.LOCKCONF),
        new MenuItem (m_plugin, Messages.getString("MENU_LOCKTHD"), Plugin.LOCKTHD),
        new MenuSeparator (7),
        new MenuItem (m_plugin, Messages.getString("MENU_HEALTH"), Plugin.HEALTH),
        new MenuItem (m_plugin, Messages.getString("MENU_EXCPROC"), Plugin.EXCEPTION),
        new MenuItem (m_plugin, Messages.getString("MENU_DB2COMMAND"), Plugin.DB2COMMAND),
        new MenuItem (m_plugin, Messages.getString("MENU_TRACE"), Plugin.TRACE) };
    }
    
    return items;
    
  }
  
  /**
   * Position of the item to help plugin determine location in menu (Positionable)
   * @return position where this entry belongs to.
   */
  public int getPosition () {
    // This is a fixed slot in the host menu. V8InstanceAnchor places a MenuSeparator at 16 just
    // ahead of this anchor, so changing one without the other splits them apart.
    return 17;
  } 
  
} // class MenuAnchor
