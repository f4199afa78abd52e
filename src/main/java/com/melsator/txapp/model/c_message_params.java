/*
 * Container for a message's possible payloads: a line, an order, payment info, an order request, a
 * request/answer line pair and a free-text string. Fields are package-private and default to null,
 * and nothing enforces that only one is set, so readers must null-check each.
 */
package com.melsator.txapp.model;

public class c_message_params {
	
	sc_line_info line;
	c_order order;
	c_pay_info pay;
	c_order_request request;
	c_order_request_lines request_lines;
	String other_params;
		
	public c_order_request getRequest() {
		return request;
	}
	public void setRequest(c_order_request request) {
		this.request = request;
	}
	public c_order getOrder() {
		return order;
	}
	public void setOrder(c_order order) {
		this.order = order;
	}
	
	public c_order_request_lines getRequest_lines() {
		return request_lines;
	}
	public void setRequest_lines(c_order_request_lines request_lines) {
		this.request_lines = request_lines;
	}
	public sc_line_info getLine() {
		return line;
	}
	public void setLine(sc_line_info line) {
		this.line = line;
	}
	public String getOther_params() {
		return other_params;
	}
	public void setOther_params(String other_params) {
		this.other_params = other_params;
	}
	
	public c_pay_info getPay() {
		return pay;
	}
	public void setPay(c_pay_info pay) {
		this.pay = pay;
	}
}
