/*
 * Reuses the agent startup script generator but returns null for the pre-command,
 * startup-preparation and post-command sections, keeping the inherited command and footer hooks.
 */
package com.ibm.db2pm.installer.product.actions;

import com.installshield.wizard.service.ServiceException;

public class AgentConfigGUIStartupCreatorOnWindows extends AgentStartupCreatorOnWindows {
  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.product.actions.DefaultStartupCreatorOnWindows#makePreCommand()
   */
  @Override
  protected String[] makePreCommand() throws ServiceException
  {
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.product.actions.AgentStartupCreatorOnWindows#prepareStartup()
   */
  @Override
  protected String[] prepareStartup()
  {
    // The only shown caller of this hook is the inherited makePreCommand, which is overridden here
    // as well.
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.db2pm.installer.product.actions.AgentStartupCreatorOnWindows#makePostCommand()
   */
  @Override
  protected String[] makePostCommand() throws ServiceException
  {
    return null;
  }
}
