/*
 * Holds one driver line as a plain bean: every field has a getter and a setter and nothing else,
 * so the class makes no checks and derives no values. With fastjson_helper the JSON keys come from
 * the accessor names, for example getUser_id gives "user_id", so renaming an accessor changes the
 * key that is written or read.
 */
package com.melsator.txapp.txstructs;

/**
 * A holiday one-off driver line (line_type 16) as published to release/releasespod.htm.
 * start_date is "yyyy-MM-dd"; seats offered; pet, luggage and smoke hold the label text picked;
 * price is in yuan per person.
 */
public class tx_app_lines_sp_od {

	private String user_id;
	private String user_mobile;
	/**
	 * Any int can be stored here, so the 16 named in the class comment holds only when the caller
	 * sets it.
	 */
	private int line_type;
	/**
	 * An int, so only whole yuan can be stored; it is 0 until set.
	 */
	private int price;
	/**
	 * Start and end share one layout: province, city, district, a place title, a street address
	 * and a latitude/longitude pair.
	 */
	private String start_province;
	private String start_city;
	private String start_district;
	private String start_title;
	private String start_address;
	/**
	 * Coordinates are doubles that default to 0.0, so an unset point reads as 0,0 rather than as
	 * missing.
	 */
	private double start_lat;
	private double start_lng;
	private String end_province;
	private String end_city;
	private String end_district;
	private String end_title;
	private String end_address;
	private double end_lat;
	private double end_lng;
	/**
	 * Kept as text, not as a Date; nothing here checks its shape, so the "yyyy-MM-dd" form rests
	 * on whoever sets it.
	 */
	private String start_date;
	/**
	 * Defaults to 0 when never set.
	 */
	private int seats;
	/**
	 * String fields stay null until set, and fastjson_helper.serialize leaves null fields out, so
	 * an unset label is absent from the JSON rather than empty.
	 */
	private String pet;
	private String luggage;
	private String smoke;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}

	public int getLine_type() {
		return line_type;
	}

	public void setLine_type(int line_type) {
		this.line_type = line_type;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getStart_province() {
		return start_province;
	}

	public void setStart_province(String start_province) {
		this.start_province = start_province;
	}

	public String getStart_city() {
		return start_city;
	}

	public void setStart_city(String start_city) {
		this.start_city = start_city;
	}

	public String getStart_district() {
		return start_district;
	}

	public void setStart_district(String start_district) {
		this.start_district = start_district;
	}

	public String getStart_title() {
		return start_title;
	}

	public void setStart_title(String start_title) {
		this.start_title = start_title;
	}

	public String getStart_address() {
		return start_address;
	}

	public void setStart_address(String start_address) {
		this.start_address = start_address;
	}

	public double getStart_lat() {
		return start_lat;
	}

	public void setStart_lat(double start_lat) {
		this.start_lat = start_lat;
	}

	public double getStart_lng() {
		return start_lng;
	}

	public void setStart_lng(double start_lng) {
		this.start_lng = start_lng;
	}

	public String getEnd_province() {
		return end_province;
	}

	public void setEnd_province(String end_province) {
		this.end_province = end_province;
	}

	public String getEnd_city() {
		return end_city;
	}

	public void setEnd_city(String end_city) {
		this.end_city = end_city;
	}

	public String getEnd_district() {
		return end_district;
	}

	public void setEnd_district(String end_district) {
		this.end_district = end_district;
	}

	public String getEnd_title() {
		return end_title;
	}

	public void setEnd_title(String end_title) {
		this.end_title = end_title;
	}

	public String getEnd_address() {
		return end_address;
	}

	public void setEnd_address(String end_address) {
		this.end_address = end_address;
	}

	public double getEnd_lat() {
		return end_lat;
	}

	public void setEnd_lat(double end_lat) {
		this.end_lat = end_lat;
	}

	public double getEnd_lng() {
		return end_lng;
	}

	public void setEnd_lng(double end_lng) {
		this.end_lng = end_lng;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public int getSeats() {
		return seats;
	}

	public void setSeats(int seats) {
		this.seats = seats;
	}

	public String getPet() {
		return pet;
	}

	public void setPet(String pet) {
		this.pet = pet;
	}

	public String getLuggage() {
		return luggage;
	}

	public void setLuggage(String luggage) {
		this.luggage = luggage;
	}

	public String getSmoke() {
		return smoke;
	}

	public void setSmoke(String smoke) {
		this.smoke = smoke;
	}
}
