/*
 * Carries one line as a flat record: its status, id, type and table string, start and end titles,
 * the owning user, prices, schedule and size, followed by the owner's profile fields. It is only a
 * holder with getters and setters, and sc_lines, sc_request_lines and sc_order_params all carry
 * instances of it. Ints default to 0 and strings to null until set, so a value missing from the
 * source shows up as 0 rather than as absent.
 */
package com.melsator.txapp.model;

public class sc_line_info {

	/**
	 * line_status and line_type are raw int codes with no validation here.
	 */
	private int line_status;
	private String line_id;
	private int line_type;
	/**
	 * line_table is a free string; nothing here checks it against a known set, so callers that
	 * branch on it must handle unexpected values.
	 */
	private String line_table;
	
	private String line_start_title;
	private String line_end_title;
	
	/**
	 * line_user_id is a string id; the profile fields below are not checked against it.
	 */
	private String line_user_id;
	
	/**
	 * line_price and line_price_max are ints with no check that the first is not above the second.
	 */
	private int line_price;
	private int line_price_max;
	
	/**
	 * Start and back dates and times are four separate unparsed strings; combining or comparing
	 * them is left to callers, and an unset one reads as null.
	 */
	private String start_date;
	private String start_time;
	private String back_date;
	private String back_time;
	/**
	 * cycle is an unparsed string; nothing here interprets it.
	 */
	private String cycle;
	/**
	 * seats and line_distance are ints with no lower bound, and both default to 0 when unset.
	 */
	private int seats;
	private int line_distance;
	private String line_build_time;
	
	/**
	 * Profile fields are plain strings; sex is text rather than a numeric code, so values are
	 * compared as strings.
	 */
	private String head_photo;
	private String mobile;
	private String nick_name;
	private String sex;
	private String real_name;
	
	
	public int getLine_status() {
		return line_status;
	}
	public void setLine_status(int line_status) {
		this.line_status = line_status;
	}
	public String getLine_id() {
		return line_id;
	}
	public void setLine_id(String line_id) {
		this.line_id = line_id;
	}
	public int getLine_type() {
		return line_type;
	}
	public void setLine_type(int line_type) {
		this.line_type = line_type;
	}
	public String getLine_table() {
		return line_table;
	}
	public void setLine_table(String line_table) {
		this.line_table = line_table;
	}
	public String getLine_start_title() {
		return line_start_title;
	}
	public void setLine_start_title(String line_start_title) {
		this.line_start_title = line_start_title;
	}
	public String getLine_end_title() {
		return line_end_title;
	}
	public void setLine_end_title(String line_end_title) {
		this.line_end_title = line_end_title;
	}
	public String getLine_user_id() {
		return line_user_id;
	}
	public void setLine_user_id(String line_user_id) {
		this.line_user_id = line_user_id;
	}
	public int getLine_price() {
		return line_price;
	}
	public void setLine_price(int line_price) {
		this.line_price = line_price;
	}
	public int getLine_price_max() {
		return line_price_max;
	}
	public void setLine_price_max(int line_price_max) {
		this.line_price_max = line_price_max;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getBack_date() {
		return back_date;
	}
	public void setBack_date(String back_date) {
		this.back_date = back_date;
	}
	public String getBack_time() {
		return back_time;
	}
	public void setBack_time(String back_time) {
		this.back_time = back_time;
	}
	public String getCycle() {
		return cycle;
	}
	public void setCycle(String cycle) {
		this.cycle = cycle;
	}
	public int getSeats() {
		return seats;
	}
	public void setSeats(int seats) {
		this.seats = seats;
	}
	public int getLine_distance() {
		return line_distance;
	}
	public void setLine_distance(int line_distance) {
		this.line_distance = line_distance;
	}
	public String getLine_build_time() {
		return line_build_time;
	}
	public void setLine_build_time(String line_build_time) {
		this.line_build_time = line_build_time;
	}
	public String getHead_photo() {
		return head_photo;
	}
	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	
	
	
}
