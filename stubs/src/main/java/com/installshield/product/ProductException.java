/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.product;

/** A product bean failed; the code says how. */
public class ProductException extends Exception {
	private final int code;

	public ProductException(int code, String message) {
		super(message);
		this.code = code;
	}

	public ProductException(int code, String type, String message) {
		this(code, type + ": " + message);
	}

	public int getCode() {
		return code;
	}
}
