/*
 * Carries one user's profile as a flat record: identity and contact fields, the ids of two main
 * lines, a head photo, a type code, and birthday, industry, hometown and current location details,
 * plus build, update and comment strings. It only stores values through getters and setters;
 * nothing is parsed or validated, and sc_user_center holds one of these. Some fields are private
 * and others package-private, so code in this package can also reach the latter directly without
 * the setters.
 */
package com.melsator.txapp.model;

public class sc_user_detail {

	/**
	 * user_id is package-private, unlike user_name below, so same-package code may read or write
	 * it without the getter.
	 */
	String user_id;
	private String user_name;
	private String user_sex;
	private String mobile;

	/**
	 * Two separate main line ids, one per role name; each is a plain string and may be null
	 * independently of the other.
	 */
	private String main_line_id_passenger;
	private String main_line_id_driver;
	
	private String head_photo;
	
    /**
     * user_type is a raw int code with no validation; it reads 0 when unset.
     */
    private int user_type;
    String user_degree;
    /**
     * user_birthday is an unparsed string, so whatever date format the source sends is kept as is.
     */
    String user_birthday;
    /**
     * birthday_secret is an int kept apart from user_birthday; nothing in this class consults it
     * when the birthday is read.
     */
    int birthday_secret;
    String user_industry;
    /**
     * Hometown is stored as an id plus province, city and district strings; nothing keeps the id
     * and the names consistent.
     */
    String user_hometown_id;
    String user_hometown_province;
    String user_hometown_city;
    String user_hometown_district;
    /**
     * The current location follows the same id-plus-three-names layout as the hometown and is held
     * independently of it.
     */
    String user_current_id;
    String user_current_province;
    String user_current_city;
    String user_current_district;
    /**
     * build_time and update_time are unparsed strings, so a caller that orders records by them
     * must parse them first.
     */
    String build_time;
    String update_time;
    String comment;
	
    
    public String getUser_id() {
    	return user_id;
    }
    
    public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
    
	public String getUser_name() {
		return user_name;
	}
	
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	public String getUser_sex() {
		return user_sex;
	}
	
	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}
	
	
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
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
	public String getHead_photo() {
		return head_photo;
	}
	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}

	
	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getUser_degree() {
		return user_degree;
	}

	public void setUser_degree(String user_degree) {
		this.user_degree = user_degree;
	}

	public String getUser_birthday() {
		return user_birthday;
	}



	public void setUser_birthday(String user_birthday) {
		this.user_birthday = user_birthday;
	}



	public int getBirthday_secret() {
		return birthday_secret;
	}



	public void setBirthday_secret(int birthday_secret) {
		this.birthday_secret = birthday_secret;
	}



	public String getUser_industry() {
		return user_industry;
	}



	public void setUser_industry(String user_industry) {
		this.user_industry = user_industry;
	}



	public String getUser_hometown_id() {
		return user_hometown_id;
	}



	public void setUser_hometown_id(String user_hometown_id) {
		this.user_hometown_id = user_hometown_id;
	}



	public String getUser_hometown_province() {
		return user_hometown_province;
	}



	public void setUser_hometown_province(String user_hometown_province) {
		this.user_hometown_province = user_hometown_province;
	}



	public String getUser_hometown_city() {
		return user_hometown_city;
	}



	public void setUser_hometown_city(String user_hometown_city) {
		this.user_hometown_city = user_hometown_city;
	}



	public String getUser_hometown_district() {
		return user_hometown_district;
	}



	public void setUser_hometown_district(String user_hometown_district) {
		this.user_hometown_district = user_hometown_district;
	}



	public String getUser_current_id() {
		return user_current_id;
	}



	public void setUser_current_id(String user_current_id) {
		this.user_current_id = user_current_id;
	}



	public String getUser_current_province() {
		return user_current_province;
	}



	public void setUser_current_province(String user_current_province) {
		this.user_current_province = user_current_province;
	}



	public String getUser_current_city() {
		return user_current_city;
	}



	public void setUser_current_city(String user_current_city) {
		this.user_current_city = user_current_city;
	}



	public String getUser_current_district() {
		return user_current_district;
	}



	public void setUser_current_district(String user_current_district) {
		this.user_current_district = user_current_district;
	}



	public String getBuild_time() {
		return build_time;
	}



	public void setBuild_time(String build_time) {
		this.build_time = build_time;
	}



	public String getUpdate_time() {
		return update_time;
	}



	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}



	public String getComment() {
		return comment;
	}



	public void setComment(String comment) {
		this.comment = comment;
	}
	
	
}
