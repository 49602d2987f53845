package com.ibm.db2pm.installer.wizard.actions;

import com.ibm.db2pm.installer.wizard.AbstractWizardAction;
import com.installshield.database.ISDatabaseException;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

/**
 * bean for the change of the edition-specific properties
 */
public class ClientEditionChanger extends AbstractWizardAction {
	
	/**
	 * Holds value of property mainClassForPerformanceExpert.
	 */
	private String mainClassForPerformanceExpert = "com.ibm.db2pm.sysovw.main.SystemOverview";
	
	/**
	 * Holds value of property mainClassForPerformanceMonitor.
	 */
	private String mainClassForPerformanceMonitor = "com.ibm.db2pm.sysovw.main.SystemOverview";
	
	/**
	 * Holds value of property mainClassForBufferPoolAnalyzer.
	 */
	private String mainClassForBufferPoolAnalyzer = "com.ibm.db2pm.bpa.framework.BpaMainFrame";
	
	/**
	 * Holds value of property startupNameForPerformanceExpert.
	 */
	private String startupNameForPerformanceExpert = "db2pe";
	
	/**
	 * Holds value of property startupNameForPerformanceMonitor.
	 */
	private String startupNameForPerformanceMonitor = "db2pm";
	
	/**
	 * Holds value of property startupNameForBufferPoolAnalyzer.
	 */
	private String startupNameForBufferPoolAnalyzer = "db2bpa";
	
	/**
     * @see com.installshield.wizard.WizardListener#customBuild(WizardBuilderSupport)
     */
	public void customBuild(WizardBuilderSupport builder) {
	}

    /**
	 * @see com.installshield.wizard.WizardListener#customExecute(WizardBeanEvent)
	 */
	public void customExecute(WizardBeanEvent evt) throws ServiceException {
		//set the displayName, main class and startup name
		if (getVariable("EDITION_PE_ZOS").equals("true")) {
			// The first edition flag equal to "true" wins, so Performance Expert is checked before
			// Performance Monitor and Buffer Pool Analyzer.
			setProductDisplayName("PRODUCT_NAME_PE");
			setMainClass(mainClassForPerformanceExpert);
			setStartupName(startupNameForPerformanceExpert);
		} else if (getVariable("EDITION_PM").equals("true")) {
			setProductDisplayName("PRODUCT_NAME_PM");
			setMainClass(mainClassForPerformanceMonitor);
			setStartupName(startupNameForPerformanceMonitor);
		} else if (getVariable("EDITION_BPA").equals("true")) {
			setProductDisplayName("PRODUCT_NAME_BPA");
			setMainClass(mainClassForBufferPoolAnalyzer);
			setStartupName(startupNameForBufferPoolAnalyzer);
		} else {
			// With no edition flag set, the Performance Expert values are the default.
			setProductDisplayName("PRODUCT_NAME_PE");
			setMainClass(mainClassForPerformanceExpert);
			setStartupName(startupNameForPerformanceExpert);
		}
	}

	/**
	 * customise the display name
	 */
	private void setProductDisplayName(String key) throws ServiceException {
		// The key is looked up in the Client language bundle, so the display name follows the
		// installer's locale.
		String displayName = resolveString("$L(com.ibm.db2pm.installer.languages.Client," + key + ")");
		// Stored as a retained property of the product bean in /product.xml, so the chosen
		// edition's name stays recorded with the installed product.
		getProductService().setRetainedProductBeanProperty("/product.xml", null, "displayName", displayName);
		getInstallService().logEvent("LOG_EDITION", new String[] { displayName });
	}
	
	/**
	 * customize the main class
	 */
	private void setMainClass(String clazz) throws ServiceException {
		// CURRENT_MAINCLASS and CURRENT_STARTUP are written as InstallShield database variables so
		// later steps can substitute the edition's main class and startup name.
		try {
			getServices().getISDatabase().setVariableValue("CURRENT_MAINCLASS", clazz);
		} catch (ISDatabaseException cause) {
			// Wrapped so that callers only have to deal with ServiceException.
			throw new ServiceException(cause);	
		}
	}
	
	/**
	 * customize the name of the startup file
	 */
	private void setStartupName(String name) throws ServiceException {
		try {
			// Holds the startup file name, for example db2pe for Performance Expert.
			getServices().getISDatabase().setVariableValue("CURRENT_STARTUP", name);
		} catch (ISDatabaseException cause) {
			throw new ServiceException(cause);	
		}
	}
	
    /**
     * Getter for property mainClassForBufferPoolAnalyzer.
     * @return Value of property mainClassForBufferPoolAnalyzer.
     */
    public String getMainClassForBufferPoolAnalyzer() {
        return this.mainClassForBufferPoolAnalyzer;
    }
    
    /**
     * Setter for property mainClassForBufferPoolAnalyzer.
     * @param mainClassForBufferPoolAnalyzer New value of property mainClassForBufferPoolAnalyzer.
     */
    public void setMainClassForBufferPoolAnalyzer(String mainClassForBufferPoolAnalyzer) {
        this.mainClassForBufferPoolAnalyzer = mainClassForBufferPoolAnalyzer;
    }
    
    /**
     * Getter for property mainClassForPerformanceExpert.
     * @return Value of property mainClassForPerformanceExpert.
     */
    public String getMainClassForPerformanceExpert() {
        return this.mainClassForPerformanceExpert;
    }
    
    /**
     * Setter for property mainClassForPerformanceExpert.
     * @param mainClassForPerformanceExpert New value of property mainClassForPerformanceExpert.
     */
    public void setMainClassForPerformanceExpert(String mainClassForPerformanceExpert) {
        this.mainClassForPerformanceExpert = mainClassForPerformanceExpert;
    }
    
    /**
     * Getter for property mainClassForPerformanceMonitor.
     * @return Value of property mainClassForPerformanceMonitor.
     */
    public String getMainClassForPerformanceMonitor() {
        return this.mainClassForPerformanceMonitor;
    }
    
    /**
     * Setter for property mainClassForPerformanceMonitor.
     * @param mainClassForPerformanceMonitor New value of property mainClassForPerformanceMonitor.
     */
    public void setMainClassForPerformanceMonitor(String mainClassForPerformanceMonitor) {
        this.mainClassForPerformanceMonitor = mainClassForPerformanceMonitor;
    }
    
    /**
     * Getter for property startupNameForBufferPoolAnalyzer.
     * @return Value of property startupNameForBufferPoolAnalyzer.
     */
    public String getStartupNameForBufferPoolAnalyzer() {
        return this.startupNameForBufferPoolAnalyzer;
    }
    
    /**
     * Setter for property startupNameForBufferPoolAnalyzer.
     * @param startupNameForBufferPoolAnalyzer New value of property startupNameForBufferPoolAnalyzer.
     */
    public void setStartupNameForBufferPoolAnalyzer(String startupNameForBufferPoolAnalyzer) {
        this.startupNameForBufferPoolAnalyzer = startupNameForBufferPoolAnalyzer;
    }
    
    /**
     * Getter for property startupNameForPerformanceExpert.
     * @return Value of property startupNameForPerformanceExpert.
     */
    public String getStartupNameForPerformanceExpert() {
        return this.startupNameForPerformanceExpert;
    }
    
    /**
     * Setter for property startupNameForPerformanceExpert.
     * @param startupNameForPerformanceExpert New value of property startupNameForPerformanceExpert.
     */
    public void setStartupNameForPerformanceExpert(String startupNameForPerformanceExpert) {
        this.startupNameForPerformanceExpert = startupNameForPerformanceExpert;
    }
    
    /**
     * Getter for property startupNameForPerformanceMonitor.
     * @return Value of property startupNameForPerformanceMonitor.
     */
    public String getStartupNameForPerformanceMonitor() {
        return this.startupNameForPerformanceMonitor;
    }
    
    /**
     * Setter for property startupNameForPerformanceMonitor.
     * @param startupNameForPerformanceMonitor New value of property startupNameForPerformanceMonitor.
     */
    public void setStartupNameForPerformanceMonitor(String startupNameForPerformanceMonitor) {
        this.startupNameForPerformanceMonitor = startupNameForPerformanceMonitor;
    }
    
}
