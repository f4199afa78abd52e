/*
 * Pairs a c_header with tb_notify content; its header type differs from the sc_header used in
 * sc_message.
 */
package com.melsator.txapp.model;

public class sc_notify {
	 
	c_header header;
	tb_notify content;
	
	public c_header getHeader() {
		return header;
	}
	public void setHeader(c_header header) {
		this.header = header;
	}
	public tb_notify getContent() {
		return content;
	}
	public void setContent(tb_notify content) {
		this.content = content;
	}
	
}
