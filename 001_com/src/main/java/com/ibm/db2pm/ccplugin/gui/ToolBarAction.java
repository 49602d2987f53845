package com.ibm.db2pm.ccplugin.gui;

import com.ibm.db2.tools.cc.navigator.CCToolbarAction;
import com.ibm.db2pm.ccplugin.Messages;
import com.ibm.db2pm.ccplugin.Plugin;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Toolbar action starting the Performance Expert
 *
 */
public class ToolBarAction implements CCToolbarAction {
  
  // the plugin to be triggered
  private Plugin m_plugin = null;
  
  // the icon to be displayed
  private ImageIcon m_icon = null;
  
  /**
   * Create new instance (CONSTRUCTOR)
   * @param plugin CC plugin triggered upon toolbar selection
   */
  public ToolBarAction (Plugin plugin) {
    super();
    m_plugin = plugin;
  }
  
  /**
   * Get the hover help text of this toolbar entry (CCToolbarAction)
   * @return String hover help text
   */
  public String getHoverHelpText () {
    return Messages.getString("TBACTION_HOOVER");
  }
  
  /**
   * Get the icon to be displayed (CCToolbarAction)
   * @return ImageIcon icon to de displayed in toolbar
   */
  public ImageIcon getIcon () {
    
    // The icon is loaded the first time it is needed and then cached. When loading fails, the
    // error is shown and null is returned, and a later call tries again.
    if (m_icon == null)  try {
      
      // load icon from the plugin resources
      m_icon = new ImageIcon (getClass().getResource ("/com/ibm/db2pm/ccplugin/resources/db2pe16.gif"));
      
    } catch (Throwable t) { m_plugin.showError (t); }
    
    return m_icon;
    
  }
  
  /**
   * Action performed if toolbar item selected (CCToolbarAction)
   * @param event action event
   */
  public void actionPerformed (ActionEvent event) {
    
    // The toolbar item simply starts the product, and it carries no operation code.
    m_plugin.startPerformanceExpert();
    
  }
  
} // ToolBarAction
