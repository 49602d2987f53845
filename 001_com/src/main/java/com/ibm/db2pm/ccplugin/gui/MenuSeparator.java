package com.ibm.db2pm.ccplugin.gui;

import com.ibm.db2.tools.cc.navigator.CCMenuAction;
import com.ibm.db2.tools.cc.navigator.Positionable;
import com.ibm.db2.tools.cc.navigator.Separator;

import java.awt.event.ActionEvent;

/**
 * Used as an menu separator displayed in the
 * navigator tree
 *
 */
class MenuSeparator implements CCMenuAction, Separator, Positionable {
  
  private int m_position = 0;
  
  public MenuSeparator (int position) {
    super();
    m_position = position;
  }
  
  /**
   * Leave empty in case of separator (CCMenuAction)
   * @return String menu entry name
   */
  public String getMenuText() {
    // A separator has no label, and null is returned for it.
    return null;
  }
  
  
  /**
   * Action performed if menu item selected (CCMenuAction)
   * @param event action event
   */
  public void actionPerformed (ActionEvent event) {
  }
  
  /**
   * Position of the item to help plugin determine location in menu (Positionable)
   * @return position where the separator belongs to.
   */
  public int getPosition () {
    // This is the slot passed to the constructor. MenuAnchor passes 4 and 7, placing the
    // separators between its groups of items.
    return m_position;
  }
  
}
