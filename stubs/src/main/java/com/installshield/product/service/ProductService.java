/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.product.service;

import com.installshield.product.Product;
import com.installshield.wizard.service.ServiceException;

/** Changes the product's properties. */
public class ProductService {
	public static final String NAME = "productService";

	private final Product product;

	public ProductService(Product product) {
		this.product = product;
	}

	public void setRetainedProductBeanProperty(String productUrl, String beanId, String property, Object value)
			throws ServiceException {
		if (value == null)
			throw new ServiceException("No value for " + property);
		product.setProperty(property, value.toString());
	}
}
