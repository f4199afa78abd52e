/*
 * Pairs a c_lines_ap line with the poster's photo, user id and name; unlike sc_line_ad_detail it
 * has no car_info field.
 */
package com.melsator.txapp.model;

public class sc_line_ap_detail {
	
	String head_photo;
	String bd_user_id;
	String user_name;
	
	/**
	 * Held by reference and null until setLine runs, so readers must check it first.
	 */
	c_lines_ap line;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getBd_user_id() {
		return bd_user_id;
	}

	public void setBd_user_id(String bd_user_id) {
		this.bd_user_id = bd_user_id;
	}

	public c_lines_ap getLine() {
		return line;
	}

	public void setLine(c_lines_ap line) {
		this.line = line;
	}

	public String getHead_photo() {
		return head_photo;
	}

	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}
	
	
}
