/*
 * Pairs an sc_header with c_message content; both are held by reference and are null until set.
 */
package com.melsator.txapp.model;

public class sc_message {
	
	sc_header header;
	c_message content;
	
	public sc_header getHeader() {
		return header;
	}
	public void setHeader(sc_header header) {
		this.header = header;
	}
	public c_message getContent() {
		return content;
	}
	public void setContent(c_message content) {
		this.content = content;
	}
	
	
}
