/*
 * Pairs a c_lines_ad line with the poster's display data: a photo, a user id, a name and a car
 * description string, with only getters and setters.
 */
package com.melsator.txapp.model;

public class sc_line_ad_detail {
	
	String head_photo;
	String bd_user_id;
	String user_name;
	String car_info;
	
	/**
	 * The line is held by reference and is null until setLine is called, so callers must check it
	 * before reading its fields.
	 */
	c_lines_ad line;

	public String getCar_info() {
		return car_info;
	}

	public void setCar_info(String car_info) {
		this.car_info = car_info;
	}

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

	public c_lines_ad getLine() {
		return line;
	}

	public void setLine(c_lines_ad line) {
		this.line = line;
	}

	public String getHead_photo() {
		return head_photo;
	}

	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}
	
	
}
