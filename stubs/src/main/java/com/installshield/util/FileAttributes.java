/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.util;

/** File mode bits: 1, 2, 4 owner read/write/execute; 8, 16, 32 group; 64, 128, 256 others. */
public class FileAttributes {
	private int bits;

	public FileAttributes(int bits) {
		this.bits = bits;
	}

	public boolean getAttributeState(int bit) {
		return (bits & bit) != 0;
	}

	public void setAttributeState(int bit, boolean on) {
		bits = on ? (bits | bit) : (bits & ~bit);
	}
}
