/*
 * Holds one adjustable price row with a label, a description, a current value, its maximum and its
 * step size, all set and read through plain accessors.
 */
package com.melsator.txapp.model;

/**
 * One item of an order's price breakdown. price_type 0 is the plain line price;
 * value steps by value_step up to value_max.
 */
public class c_order_price_list_item {

	private String title;
	private String desc;
	/**
	 * Nothing here ties value to value_max or value_step; with value 10, step 5 and max 30, the
	 * reachable values are 10, 15, 20, 25 and 30.
	 */
	private int value;
	private int value_max;
	private int value_step;
	private int price_type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue_max() {
		return value_max;
	}

	public void setValue_max(int value_max) {
		this.value_max = value_max;
	}

	public int getValue_step() {
		return value_step;
	}

	public void setValue_step(int value_step) {
		this.value_step = value_step;
	}

	public int getPrice_type() {
		return price_type;
	}

	public void setPrice_type(int price_type) {
		this.price_type = price_type;
	}
}
