/*
 * Holds one carpool request's id, its price range in whole yuan and its request time as text, with
 * plain accessors that check nothing.
 */
package com.melsator.txapp.model;

/**
 * A carpool request as carried in a message's params. price and price_max are in yuan.
 */
public class c_order_request {

	private String id;
	private int price;
	private int price_max;
	/**
	 * Kept as a string, so any format the sender uses is stored unchanged and not parsed here.
	 */
	private String request_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getRequest_time() {
		return request_time;
	}

	public void setRequest_time(String request_time) {
		this.request_time = request_time;
	}
}
