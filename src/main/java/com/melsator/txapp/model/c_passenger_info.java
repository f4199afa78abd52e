/*
 * Holds a passenger's real name and sex as two strings, each set and read unchanged and null until
 * set.
 */
package com.melsator.txapp.model;

/**
 * Passenger details sent with the passenger's first line.
 */
public class c_passenger_info {

	private String real_name;
	private String sex;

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
}
