/*
 * Holds the logged-in user's identity, token, type, verification states, profile, the bd_user_id
 * and bd_channel_id values, and main line ids as plain fields. Each accessor stores or returns its
 * value unchanged, with no checks, so the object carries exactly what was last set from the server
 * reply or the local row. Unset strings are null and unset ints are 0.
 */
package com.melsator.txapp.model;

/**
 * The logged-in user as sent by the server and stored in the local tb_user table.
 * driver_rerification / passenger_rerification keep the server's key spelling; DBUser maps
 * them to the driver_verification / passenger_verification columns.
 */
public class sc_user {

	private String id;
	private String mobile;
	/**
	 * The token and its build time are separate strings; replacing the token through setToken
	 * leaves token_build_time as it was, so a caller updating one should set both.
	 */
	private String token;
	private String token_build_time;
	/**
	 * An int with no range check here; 0 is both the default and a possible value.
	 */
	private int user_type;
	/**
	 * Ints that default to 0; the accessors carry the same spelling, getDriver_rerification and
	 * setDriver_rerification, so a rename has to change the field and both accessors together.
	 */
	private int driver_rerification;
	private int passenger_rerification;
	private String comment;
	private String head_photo;
	private String real_name;
	private String sex;
	private String bd_user_id;
	private String bd_channel_id;
	/**
	 * Kept as two fields, one per role, so setting one never clears the other; either stays null
	 * until set.
	 */
	private String main_line_id_driver;
	private String main_line_id_passenger;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken_build_time() {
		return token_build_time;
	}

	public void setToken_build_time(String token_build_time) {
		this.token_build_time = token_build_time;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public int getDriver_rerification() {
		return driver_rerification;
	}

	public void setDriver_rerification(int driver_rerification) {
		this.driver_rerification = driver_rerification;
	}

	public int getPassenger_rerification() {
		return passenger_rerification;
	}

	public void setPassenger_rerification(int passenger_rerification) {
		this.passenger_rerification = passenger_rerification;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getHead_photo() {
		return head_photo;
	}

	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBd_user_id() {
		return bd_user_id;
	}

	public void setBd_user_id(String bd_user_id) {
		this.bd_user_id = bd_user_id;
	}

	public String getBd_channel_id() {
		return bd_channel_id;
	}

	public void setBd_channel_id(String bd_channel_id) {
		this.bd_channel_id = bd_channel_id;
	}

	public String getMain_line_id_driver() {
		return main_line_id_driver;
	}

	public void setMain_line_id_driver(String main_line_id_driver) {
		this.main_line_id_driver = main_line_id_driver;
	}

	public String getMain_line_id_passenger() {
		return main_line_id_passenger;
	}

	public void setMain_line_id_passenger(String main_line_id_passenger) {
		this.main_line_id_passenger = main_line_id_passenger;
	}
}
