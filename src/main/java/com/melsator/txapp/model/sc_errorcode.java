/*
 * Holds a reply's error code and message as two strings with plain accessors.
 */
package com.melsator.txapp.model;

/**
 * Error part of a server reply. errorcode is kept as text ("0" means success where a
 * caller checks it); it is null when the reply carries no errorcode.
 */
public class sc_errorcode {

	/**
	 * Since this is text, "0".equals(errorcode) is the null-safe check: it is false for null,
	 * where errorcode.equals("0") would throw.
	 */
	private String errorcode;
	private String errormsg;

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}
}
