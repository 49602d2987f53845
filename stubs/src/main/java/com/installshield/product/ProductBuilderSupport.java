/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.product;

import com.installshield.wizard.WizardBuilderSupport;

/** The build support that product beans get. */
public class ProductBuilderSupport extends WizardBuilderSupport {
}
