/*
 * Carries one order as a flat record that combines the order's own values with the driver's and
 * passenger's user details and the car's details, with no logic beyond getters and setters. Every
 * field starts at the Java default (null for strings, 0 for ints) until a setter or a deserializer
 * fills it, so callers must tolerate nulls and zero prices. The class implements Serializable, so
 * an instance can be written out and read back as a whole, and sc_orders carries a list of them.
 * The static viewname is shared by every instance and is not part of the serialized state.
 */
package com.melsator.txapp.model;

import java.io.Serializable;

public class c_view_order implements Serializable {

    /**
     * Fixed at 1L, so streams written before a compatible change such as an added field still read
     * back; removing a field or changing its type breaks reading older data.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public, static and non-final: a reassignment here or through setViewname changes the name
     * seen by every caller in the process, and as a static field it is never serialized with an
     * instance.
     */
    public static String viewname = "tx_app_view_order";
    
    /**
     * Order and request identifiers are kept as strings, so no numeric ordering or range check
     * applies to them.
     */
    private String id;
    private String request_id;
    private String driver_user_id;
    private String driver_line_id;
    /**
     * Line type is an int with no validation here; an unset value reads as 0, and the same holds
     * for passenger_line_type.
     */
    private int driver_line_type;
    private String passenger_user_id;
    private String passenger_line_id;
    private int passenger_line_type;
    
    /**
     * Build time is stored as an unparsed string, so a caller that compares two orders by time
     * must parse it first.
     */
    private String build_time;

    /**
     * price and price_max are ints with no check that price does not exceed price_max; both read
     * as 0 when the source omits them.
     */
    private int price;
    private int price_max;
    /**
     * params is an opaque string; nothing here parses or validates its contents.
     */
    private String params;
    
    /**
     * status is a raw int code with no validation; an unset order reads as 0.
     */
    private int status;
    
    private String comment;
    
    /**
     * Driver profile fields are plain strings held alongside the driver ids; nothing here keeps
     * them in step with driver_user_id.
     */
    private String driver_real_name;
    private String driver_sex;
    private String driver_mobile;
    private String driver_clientid;
    
    /**
     * Passenger profile fields likewise sit beside passenger_user_id with no link or consistency
     * check between them.
     */
    private String passenger_real_name;
    private String passenger_sex;
    private String passenger_mobile;
    private String passenger_clientid;
    
    /**
     * Car fields and the driver's photo are plain strings with no format check; province, city and
     * number are stored apart and never combined here.
     */
    private String car_model;
    private String car_province;
    private String car_city;
    private String car_number;
    private String driver_head_photo;
    
    
	public static String getViewname() {
		return viewname;
	}


	/**
	 * Static setter: it writes the shared class field rather than anything on an instance, so it
	 * affects all orders at once.
	 */
	public static void setViewname(String viewname) {
		c_view_order.viewname = viewname;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getRequest_id() {
		return request_id;
	}


	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}


	public String getDriver_user_id() {
		return driver_user_id;
	}


	public void setDriver_user_id(String driver_user_id) {
		this.driver_user_id = driver_user_id;
	}


	public String getDriver_line_id() {
		return driver_line_id;
	}


	public void setDriver_line_id(String driver_line_id) {
		this.driver_line_id = driver_line_id;
	}


	public int getDriver_line_type() {
		return driver_line_type;
	}


	public void setDriver_line_type(int driver_line_type) {
		this.driver_line_type = driver_line_type;
	}


	public String getPassenger_user_id() {
		return passenger_user_id;
	}


	public void setPassenger_user_id(String passenger_user_id) {
		this.passenger_user_id = passenger_user_id;
	}


	public String getPassenger_line_id() {
		return passenger_line_id;
	}


	public void setPassenger_line_id(String passenger_line_id) {
		this.passenger_line_id = passenger_line_id;
	}


	public int getPassenger_line_type() {
		return passenger_line_type;
	}


	public void setPassenger_line_type(int passenger_line_type) {
		this.passenger_line_type = passenger_line_type;
	}


	public String getBuild_time() {
		return build_time;
	}


	public void setBuild_time(String build_time) {
		this.build_time = build_time;
	}


	public int getPrice() {
		return price;
	}


	public void setPrice(int price) {
		this.price = price;
	}


	public int getPrice_max() {
		return price_max;
	}


	public void setPrice_max(int price_max) {
		this.price_max = price_max;
	}


	public String getParams() {
		return params;
	}


	public void setParams(String params) {
		this.params = params;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public String getComment() {
		return comment;
	}


	public void setComment(String comment) {
		this.comment = comment;
	}


	public String getDriver_real_name() {
		return driver_real_name;
	}


	public void setDriver_real_name(String driver_real_name) {
		this.driver_real_name = driver_real_name;
	}


	public String getDriver_sex() {
		return driver_sex;
	}


	public void setDriver_sex(String driver_sex) {
		this.driver_sex = driver_sex;
	}


	public String getDriver_mobile() {
		return driver_mobile;
	}


	public void setDriver_mobile(String driver_mobile) {
		this.driver_mobile = driver_mobile;
	}


	public String getDriver_clientid() {
		return driver_clientid;
	}


	public void setDriver_clientid(String driver_clientid) {
		this.driver_clientid = driver_clientid;
	}


	public String getPassenger_real_name() {
		return passenger_real_name;
	}


	public void setPassenger_real_name(String passenger_real_name) {
		this.passenger_real_name = passenger_real_name;
	}


	public String getPassenger_sex() {
		return passenger_sex;
	}


	public void setPassenger_sex(String passenger_sex) {
		this.passenger_sex = passenger_sex;
	}


	public String getPassenger_mobile() {
		return passenger_mobile;
	}


	public void setPassenger_mobile(String passenger_mobile) {
		this.passenger_mobile = passenger_mobile;
	}


	public String getPassenger_clientid() {
		return passenger_clientid;
	}


	public void setPassenger_clientid(String passenger_clientid) {
		this.passenger_clientid = passenger_clientid;
	}


	public String getCar_model() {
		return car_model;
	}


	public void setCar_model(String car_model) {
		this.car_model = car_model;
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


	public String getDriver_head_photo() {
		return driver_head_photo;
	}


	public void setDriver_head_photo(String driver_head_photo) {
		this.driver_head_photo = driver_head_photo;
	}
	
}
