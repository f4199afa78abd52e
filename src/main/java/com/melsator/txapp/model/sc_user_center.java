/*
 * Bundles a params string with an sc_user_detail, an sc_car_info and a c_user_lines so they can be
 * read from one object. Each part is independent and null until set, and the getters and setters
 * do nothing else.
 */
package com.melsator.txapp.model;

public class sc_user_center {
    private String params;
    private sc_user_detail userdetail;
    private sc_car_info carinfo;
    private c_user_lines userlines;
    
	public sc_car_info getCarinfo() {
		return carinfo;
	}
	public void setCarinfo(sc_car_info carinfo) {
		this.carinfo = carinfo;
	}
	
	public sc_user_detail getUserdetail() {
		return userdetail;
	}
	public void setUserdetail(sc_user_detail userdetail) {
		this.userdetail = userdetail;
	}
	public c_user_lines getUserlines() {
		return userlines;
	}
	public void setUserlines(c_user_lines userlines) {
		this.userlines = userlines;
	}
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}
	
}
