/*
 * Holds a driver's vehicle and identity details as strings and turns them, together with the
 * logged-in user's id and token, into loopj RequestParams through InitPamas. Every field starts as
 * an empty string, so anything the caller never sets is still sent under its key, as an empty
 * value.
 */
package com.melsator.txapp.InitParams;

import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;

public class InitDriverVPamas 
{
	/**
	 * Must be set through SetApp before InitPamas, which reads the current user from it without a
	 * null check; if it is left null, InitPamas throws NullPointerException.
	 */
	private TXApplication m_app = null;
	private String owner_name = "";
	private String car_id = "";
	private String car_brand = "";
	private String car_model = "";
	private String car_color = "";
	private String car_province = "";
	private String car_city = "";
	private String car_number = "";
	private String car_oil = "";
	private String car_oil_type = "";
	private String user_sex = "";
	
	public void SetApp(TXApplication app)
    {
    	this.m_app = app;
    }
	
	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}
	public String getOwner_name() {
		return owner_name;
	}
	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
	public String getCar_id() {
		return car_id;
	}
	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}
	public String getCar_brand() {
		return car_brand;
	}
	public void setCar_model(String car_model) {
		this.car_model = car_model;
	}
	public String getCar_model() {
		return car_model;
	}
	public void setCar_color(String car_color) {
		this.car_color = car_color;
	}
	public String getCar_color() {
		return car_color;
	}
	public void setCar_province(String car_province) {
		this.car_province = car_province;
	}
	public String getCar_province() {
		return car_province;
	}
	public void setCar_city(String car_city) {
		this.car_city = car_city;
	}
	public String getCar_city() {
		return car_city;
	}
	public void setCar_number(String car_number) {
		this.car_number = car_number;
	}
	public String getCar_number() {
		return car_number;
	}
	public void setCar_oil(String car_oil) {
		this.car_oil = car_oil;
	}
	public String getCar_oil() {
		return car_oil;
	}
	public void setCar_oil_type(String car_oil_type) {
		this.car_oil_type = car_oil_type;
	}
	public String getCar_oil_type() {
		return car_oil_type;
	}
	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}
	public String getUser_sex() {
		return user_sex;
	}
	
	/**
	 * Maps each field to a form key that matches the field name, except the owner name, which goes
	 * under car_owner_name. Each call returns a new RequestParams, so the object can be reused
	 * after a setter changes a value.
	 */
	public RequestParams InitPamas()
    {
    	RequestParams params = new RequestParams();
		params.put("car_owner_name", getOwner_name());
		params.put("car_id", getCar_id());
		params.put("car_brand", getCar_brand());
		params.put("car_model", getCar_model());
		params.put("car_color", getCar_color());
		params.put("car_province", getCar_province());
		params.put("car_city", getCar_city());
		params.put("car_number", getCar_number());
		params.put("car_oil", getCar_oil());
		params.put("car_oil_type", getCar_oil_type());
		params.put("user_sex", getUser_sex());
		// The user is read when this method runs, so the id and token are those of whoever is the
		// app's user at that moment.
		params.put("userid", m_app.GetUser().getId());
		params.put("token", m_app.GetUser().getToken());
    	
		return params;
    }
}
