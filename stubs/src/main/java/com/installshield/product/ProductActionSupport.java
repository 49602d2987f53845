/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.product;

/** What an installing bean reports its progress to. */
public class ProductActionSupport {
	private final OperationState state = new OperationState();

	public OperationState getOperationState() {
		return state;
	}

	public static class OperationState {
		public void setStatusDetail(String detail) {
			if (detail.length() > 0)
				System.out.println("[status] " + detail);
		}
	}
}
