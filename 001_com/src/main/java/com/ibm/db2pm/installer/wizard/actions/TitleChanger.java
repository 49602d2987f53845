package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.swing.SwingWizardUI;

/**
 * Sets the title after DOM-substitution
 */
public class TitleChanger extends AbstractWizardAction {
    
	/**
	 * Title to set, resolved before use.
	 */
	private String title;
	
	/**
	 * @see com.installshield.wizard.WizardListener#customBuild(WizardBuilderSupport)
	 */
	public void customBuild(WizardBuilderSupport builder) {
	}

	/**
	 * @see com.installshield.wizard.WizardListener#customExecute(WizardBeanEvent)
	 */
	public void customExecute(WizardBeanEvent evt) {
		// Only the Swing interface has a frame whose title can be set; under other interfaces
		// nothing happens.
		WizardUI ui = evt.getUserInterface();
		// The title is resolved each time the action runs, so variables in it take their values at
		// that moment.
		if (ui instanceof SwingWizardUI) {
			((SwingWizardUI)ui).getCustomFrame().setTitle(resolveString(title));
		}
	}
	
	/**
	 * title of frame
	 */
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * set the title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
