/*
 * Pairs an sc_active with an int read value kept alongside it; both are plain bean properties.
 */
package com.melsator.txapp.model;

public class c_active {
	
	private sc_active scActive;
	private int read;

	public sc_active getScActive() {
		return scActive;
	}

	public void setScActive(sc_active scActive) {
		this.scActive = scActive;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
