/*
 * Holds two sc_line_info records, one under line_request and one under line_answer, so both can be
 * read from one object; either may be null until set.
 */
package com.melsator.txapp.model;

public class sc_order_params {
	
	sc_line_info line_request;
	sc_line_info line_answer;
	
	public sc_line_info getLine_request() {
		return line_request;
	}
	public void setLine_request(sc_line_info line_request) {
		this.line_request = line_request;
	}
	public sc_line_info getLine_answer() {
		return line_answer;
	}
	public void setLine_answer(sc_line_info line_answer) {
		this.line_answer = line_answer;
	}

	

}
