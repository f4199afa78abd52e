/*
 * Holds one car with its owner's user id, its own id, brand, model, colour, car province, city and
 * number, the owner's name and sex, and two fuel codes. Every field has a getter and setter that
 * store and return the value without checks; unset strings stay null and the two codes stay 0.
 */
package com.melsator.txapp.model;

/**
 * The driver's car as sent to and read from the server. car_oil and car_oil_type are
 * codes for the car's fuel use and fuel kind.
 */
public class sc_car_info {

	private String user_id;
	/**
	 * user_id is the owner and car_id the car; the class keeps both and never derives one from the
	 * other.
	 */
	private String car_id;
	private String car_brand;
	private String car_model;
	private String car_color;
	private String car_province;
	private String car_city;
	/**
	 * Stored as given, so spacing or letter case in the number is kept exactly as the caller set
	 * it.
	 */
	private String car_number;
	private String car_owner_name;
	private String car_owner_sex;
	/**
	 * Both codes are ints that default to 0, so an unset code reads as 0; which numbers are valid
	 * is not defined in this class.
	 */
	private int car_oil;
	private int car_oil_type;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getCar_brand() {
		return car_brand;
	}

	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}

	public String getCar_model() {
		return car_model;
	}

	public void setCar_model(String car_model) {
		this.car_model = car_model;
	}

	public String getCar_color() {
		return car_color;
	}

	public void setCar_color(String car_color) {
		this.car_color = car_color;
	}

	public String getCar_province() {
		return car_province;
	}

	public void setCar_province(String car_province) {
		this.car_province = car_province;
	}

	public String getCar_city() {
		return car_city;
	}

	public void setCar_city(String car_city) {
		this.car_city = car_city;
	}

	public String getCar_number() {
		return car_number;
	}

	public void setCar_number(String car_number) {
		this.car_number = car_number;
	}

	public String getCar_owner_name() {
		return car_owner_name;
	}

	public void setCar_owner_name(String car_owner_name) {
		this.car_owner_name = car_owner_name;
	}

	public String getCar_owner_sex() {
		return car_owner_sex;
	}

	public void setCar_owner_sex(String car_owner_sex) {
		this.car_owner_sex = car_owner_sex;
	}

	public int getCar_oil() {
		return car_oil;
	}

	public void setCar_oil(int car_oil) {
		this.car_oil = car_oil;
	}

	public int getCar_oil_type() {
		return car_oil_type;
	}

	public void setCar_oil_type(int car_oil_type) {
		this.car_oil_type = car_oil_type;
	}
}
