/*
 * Serializable bean for one order that links a request, a driver user and line, and a passenger
 * user and line. It also holds the build time, price, maximum price, a params string, an int
 * status and a comment, and it can be stored or passed as a whole. tablename holds the name of the
 * orders table.
 */
package com.melsator.txapp.model;

import java.io.Serializable;

public class c_order implements Serializable{

	/**
	 * A fixed 1L keeps earlier serialized orders readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so Java serialization never writes it; being public and not final, any code can
	 * reassign it for every order at once.
	 */
	public static String tablename = "tx_app_order";
	private String id;
	private String request_id;
	private String driver_user_id;
	private String driver_line_id;
	private int driver_line_type;
	private String passenger_user_id;
	private String passenger_line_id;
	private int passenger_line_type;
	private String build_time;
	/**
	 * price and price_max are ints, and nothing checks that price stays at or below price_max;
	 * both default to 0.
	 */
	private int price;
	private int price_max;
	private String params;
	private int status;
	private String comment;
	
	/**
	 * Explicit no-argument constructor, needed by bean mappers that create an empty instance and
	 * then call the setters.
	 */
	public c_order() {
		super();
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
	
}
